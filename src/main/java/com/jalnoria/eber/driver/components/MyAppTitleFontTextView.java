package com.jalnoria.eber.driver.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view of toolbar and dialog titles, inflated from layouts.
 */
public class MyAppTitleFontTextView extends AppCompatTextView {

    public MyAppTitleFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
