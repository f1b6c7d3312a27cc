/*
 * Builds a full-screen, undimmed permission dialog whose list of PermissionItem rows depends on
 * checkType and the device SDK level. The rows go to a PermissionAdapter together with the
 * Activity and the PermissionChecker, which handle each row. This class only fills the list, hides
 * two cards of the layout and routes the Next button to onNextClick. The list is fixed once the
 * constructor has run.
 */
package com.jalnoria.eber.driver.components;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.permission.PermissionAdapter;
import com.jalnoria.eber.driver.permission.PermissionChecker;
import com.jalnoria.eber.driver.permission.PermissionItem;
import com.zaincar.partner.R;

import java.util.ArrayList;
import java.util.List;

public abstract class PermissionDialog extends Dialog implements View.OnClickListener {
    /**
     * Filled only in the constructor's switch, before the adapter receives it. It can be empty
     * when checkType matches no case or an SDK check fails.
     */
    List<PermissionItem> permissionItems = new ArrayList<>();
    private CardView firstCard;
    private CardView secondCard;
    private MyAppTitleFontTextView tvTitle;
    private RecyclerView rc_perm;
    private MyFontButton btn_next;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.Adapter permissionAdapter;

    public PermissionDialog(Context context, int checkType, PermissionChecker permissionChecker) {
        super(context);
        // Read once, so each SDK-gated case compares against the same value.
        int sdk = Build.VERSION.SDK_INT;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_permission);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setDimAmount(0);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Only 1, 2, 3, 4 and 10 add rows; any other value falls to default and the list stays
        // empty.
        switch (checkType) {
            case 1:
                // Type 1 always adds the foreground location row, with both fine and coarse
                // location.
                permissionItems.add(new PermissionItem(context.getResources().getString(R.string.permission_location_title),
                        context.getResources().getString(R.string.permission_location_rationable_message),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        R.drawable.ic_perm_not_listed_location_24px,false,false, 2,true));

                // Background location is a separate runtime permission from API 29 (Q), so this
                // second row exists only there; its array also repeats the foreground location
                // permissions.
                if (sdk >= Build.VERSION_CODES.Q) {
                    permissionItems.add(new PermissionItem(context.getResources().getString(R.string.permission_background_location_title),
                            context.getResources().getString(R.string.permission_background_location_message), new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                            Manifest.permission.USE_FULL_SCREEN_INTENT, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                            R.drawable.ic_my_location_black_24dp,false,false, 229,true));

                }

                break;

            case 2:
                // Type 2 groups the camera and external-storage read permissions into one row.
                permissionItems.add(new PermissionItem(context.getResources().getString(R.string.permission_media_title),
                        context.getResources().getString(R.string.permission_media_message),
                        new String[]{Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE,}, R.drawable.menu_document,false,false, 3,true));
                break;
            case 3:

                // The overlay and battery rows carry a marker string in place of a Manifest
                // permission, since neither is granted through the normal runtime permission
                // request.
                permissionItems.add(new PermissionItem(context.getResources().getString(R.string.title_app_overlay_permission),
                        context.getResources().getString(R.string.msg_app_overlay_permission),
                        new String[]{"ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE"},
                        R.drawable.menu_settings,false,false, 304,false));
                break;

            case 4:
                permissionItems.add(new PermissionItem(context.getResources().getString(R.string.text_background_restriction),
                        context.getResources().getString(R.string.msg_background_restriction),
                        new String[]{"ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS"},
                        R.drawable.ic_battery,false,true, 15971,false));
                break;
            case 10:
                /*need api level=33  */
                if (sdk >= Build.VERSION_CODES.TIRAMISU) {
                    permissionItems.add(new PermissionItem(context.getResources().getString(R.string.txt_notification),
                            context.getResources().getString(R.string.txt_notification_body),
                            new String[]{Manifest.permission.POST_NOTIFICATIONS}, R.drawable.ic_baseline_notifications_24, false, false, 10, true));
                }
                break;
            default:
                break;
        }
        rc_perm = findViewById(R.id.rc_perm);
        btn_next = findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
        layoutManager = new LinearLayoutManager(context);
        rc_perm.setLayoutManager(layoutManager);
        // The context is cast to Activity, so this dialog must be created with an Activity
        // context, or construction throws ClassCastException.
        permissionAdapter = new PermissionAdapter(permissionItems, (Activity) context, permissionChecker);
        rc_perm.setAdapter(permissionAdapter);
        setupViews();
    }

    /**
     * Runs after the adapter is set. It titles the dialog and hides the two cards with ids
     * cardView and cardView2.
     */
    private void setupViews() {
        tvTitle = (MyAppTitleFontTextView) findViewById(R.id.tvTitle);
        tvTitle.setText(getContext().getResources().getString(R.string.permissions));
        firstCard = findViewById(R.id.cardView);
        firstCard.setVisibility(View.GONE);
        secondCard = findViewById(R.id.cardView2);
        secondCard.setVisibility(View.GONE);
    }


    public abstract void onNextClick();

    @Override
    public void onClick(View v) {

        // Next only reports the tap: whether permissions were granted is not checked here, and
        // dismissing is left to onNextClick.
        switch (v.getId()) {
            case R.id.btn_next:
                onNextClick();
                break;
        }
    }
}
