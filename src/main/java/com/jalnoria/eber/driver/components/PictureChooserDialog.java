/*
 * Offers camera and gallery icons in an undimmed dialog with a transparent background. A tap on
 * either icon calls onCameraClick or onGalleryClick, and the dialog stays open until the subclass
 * dismisses it or the user backs out.
 */
package com.jalnoria.eber.driver.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zaincar.partner.R;

public abstract class PictureChooserDialog extends Dialog implements View.OnClickListener {

    private ImageView ivCamera, ivGallery;

    public PictureChooserDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_choose_picture);
        ivCamera = (ImageView) findViewById(R.id.ivCamera);
        ivGallery = (ImageView) findViewById(R.id.ivGallery);
        ivGallery.setOnClickListener(this);
        ivCamera.setOnClickListener(this);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setDimAmount(0);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public abstract void onCameraClick();

    public abstract void onGalleryClick();

    @Override
    public void onClick(View v) {
        // Routing is by view id; taps on any other view do nothing.
        switch (v.getId()) {
            case R.id.ivCamera:
                onCameraClick();
                break;

            case R.id.ivGallery:
                onGalleryClick();
                break;
        }

    }

}
