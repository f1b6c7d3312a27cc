/*
 * Lists languages in a dialog and reports the tapped row's name and code through
 * onLanguageSelected. Names and codes come from two parallel resource arrays read by row position,
 * while a LanguageAdapter built from the context draws the rows. The tap listener is attached in
 * onCreate, so taps work once the dialog is first shown.
 */
package com.jalnoria.eber.driver.components;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.adapter.LanguageAdapter;
import com.jalnoria.eber.driver.listeners.RecyclerClickListener;
import com.jalnoria.eber.driver.listeners.RecyclerTouchListener;
import com.zaincar.partner.R;

public abstract class LanguageDialog extends Dialog {
    /**
     * Both arrays are read with the same index, so they must keep the same order and length as the
     * rows the adapter shows.
     */
    private TypedArray languageCodes, languageName;
    private RecyclerView rcvLanguage;
    private TextView tvLanguageDialogTitle;
    private LanguageAdapter languageAdapter;
    private Context context;

    public LanguageDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_language);
        languageCodes = context.getResources().obtainTypedArray(R.array.language_code);
        languageName = context.getResources().obtainTypedArray(R.array.language_name);
        // The layout reuses ids named for a country list; these are the views that hold the
        // language list and its title.
        rcvLanguage = (RecyclerView) findViewById(R.id.rcvCountryCode);
        tvLanguageDialogTitle = (TextView) findViewById(R.id.tvCountryDialogTitle);
        tvLanguageDialogTitle.setText(context.getResources().getString(R.string.text_change_language));
        rcvLanguage.setLayoutManager(new LinearLayoutManager(context));
        languageAdapter = new LanguageAdapter(context);
        rcvLanguage.setAdapter(languageAdapter);
        rcvLanguage.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        // Kept for onCreate, which builds the touch listener after the constructor has returned.
        this.context = context;
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
    }

    public abstract void onLanguageSelected(String languageName, String languageCode);


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Row taps arrive through this touch listener. The position it reports indexes both
        // arrays, so row 0 yields the first name and the first code.
        rcvLanguage.addOnItemTouchListener(new RecyclerTouchListener(context, rcvLanguage, new RecyclerClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                onLanguageSelected(languageName.getString(position), languageCodes.getString(position));
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
    }

}
