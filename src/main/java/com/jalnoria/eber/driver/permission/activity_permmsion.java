package com.jalnoria.eber.driver.permission;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.BaseActivity;
import com.jalnoria.eber.driver.components.ConfirmDialog;
import com.jalnoria.eber.driver.components.MyFontButton;
import com.zaincar.partner.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the permission list. onCreate builds the PermissionItems for the running API level, wires
 * a PermissionChecker into a PermissionAdapter, and shows them. System permission results and
 * returns from settings screens both flow through the checker so the adapter rebinds. Denied
 * location, background location or media results can also open a dialog pointing to the app's
 * settings. The Next button records in the session that permissions were requested and leaves.
 */
public class activity_permmsion extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {


    /**
     * At most one settings dialog is shown at a time. The reference is cleared when it is
     * dismissed.
     */
    private ConfirmDialog settingsDialog;
    private MyFontButton nextButton;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private PermissionChecker permissionChecker;
    List<PermissionItem> permissionItems = new ArrayList<>();

    private void dismissSettingsDialog() {
        // Dismisses only while showing and not finishing. Clearing the reference lets
        // showSettingsDialog build a fresh dialog next time.
        if ((settingsDialog != null && settingsDialog.isShowing()) && !isFinishing()) {
            settingsDialog.dismiss();
            settingsDialog = null;
        }
    }

    /**
     * Decides whether a denied request should send the user to app settings. A non-zero
     * settingsRequest selects both the dialog and the request code used on return. titleId names
     * the permission in the message.
     */
    private void handlePermissionResult(int[] grantResults, int requestedPermission) {
        int settingsRequest = 0;
        int titleId = 0;

        switch (requestedPermission) {
            // camera and media
            case 3:
                // Granted on the first result, so the media row is simply refreshed.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    adapter.notifyDataSetChanged();
                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED
                        || grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // If the system will not show a rationale for storage read or camera, the
                    // request path is exhausted, so the settings dialog is offered.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.READ_EXTERNAL_STORAGE)
                            || !ActivityCompat.shouldShowRequestPermissionRationale(
                            this,
                            Manifest.permission.CAMERA)) {
                        settingsRequest = 3;
                        titleId = R.string.permission_media_title;

                    }
                }

                break;

            // location
            case 2:
                if (grantResults.length > 0
                        && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {
                    adapter.notifyDataSetChanged();
                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    // No rationale for either location permission means asking again would not
                    // show a system dialog, so the settings route is used.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.ACCESS_COARSE_LOCATION)
                            || !ActivityCompat.shouldShowRequestPermissionRationale(
                            this,
                            Manifest.permission.ACCESS_FINE_LOCATION)) {
                        settingsRequest = 2;
                        titleId = R.string.permission_location_title;
                    }
                }
                break;
            // background location
            case 229:
                if (grantResults.length > 0
                        && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {
                    adapter.notifyDataSetChanged();
                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    // Checks the actual state instead of the rationale: if either background
                    // location or the full-screen intent permission is still missing, the settings
                    // dialog is offered.
                    if (!PermissionChecker.hasPermissions(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.USE_FULL_SCREEN_INTENT)) {
                        settingsRequest = 229;
                        titleId = R.string.permission_background_location_title;
                    }
                }
        }

        // 0 means no settings dialog was chosen, either because the result was granted or because
        // a rationale can still be shown.
        if (settingsRequest != 0) {
            showSettingsDialog(settingsRequest, getString(titleId));
        }


    }

    /**
     * Skips showing if a dialog is already up or the activity is finishing. Otherwise the positive
     * button opens the app settings for result under the same request code, so onActivityResult
     * can refresh the matching row.
     */
    private void showSettingsDialog(final int requestCode, String message) {
        if ((settingsDialog != null && settingsDialog.isShowing()) || isFinishing()) {
            return;
        }

        settingsDialog = new ConfirmDialog(this, message,
                getResources().getString(R.string.permission_type_settings_message, message),
                getResources().getString(R.string.text_settings), getResources().getString(R.string.text_exit_caps)) {
            @Override
            public void onNegativeClick() {
                dismissSettingsDialog();
            }

            @Override
            public void onPositiveClick() {
                dismissSettingsDialog();
                startActivityForResult(getAppSettingsIntent(), requestCode);
            }
        };

        settingsDialog.show();
    }


    @Override
    public void onProviderApproved() {
        // Records in the session that permissions were requested, while the decline callback
        // clears that flag.
        session.setPermissionsRequested(true);
    }

    @Override
    public void onProviderDeclined() {
        session.setPermissionsRequested(false);
    }

    @Override
    public void onNavigationClicked() {
        // The toolbar's navigation button behaves like the back key.
        onBackPressed();
    }


    @Override
    public void onGpsStateChanged(boolean isEnable) {
        // Shows the GPS dialog while GPS is off and removes it once it is on again.
        if (isEnable) {
            dismissGpsDialog();
        } else {
            showGpsDialog();
        }
    }


    @Override
    public void onInternetStateChanged(boolean isConnected) {
        // Same pattern for connectivity: the dialog stays up only while there is no connection.
        if (isConnected) {
            dismissInternetDialog();
        } else {
            showInternetDialog();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every code handled here returns from a settings screen started for result. The adapter,
        // as the checker's listener, ignores the arrays and only rebinds, so any row changed in
        // settings shows its new state.
        switch (requestCode) {
            // location, camera and media, and overlay
            case 2:
            case 3:
            case 304: {
                permissionChecker.dispatchPermissionResult(requestCode, new String[]{"asd", "asd"}, new int[]{1, 1});
                permissionChecker.dispatchPermissionResult(requestCode, new String[]{"asd", "asd"}, new int[]{1, 1});
                break;
            }

            // background location
            case 229: {
                permissionChecker.dispatchPermissionResult(requestCode, new String[]{"asd", "asd"}, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
                break;

            }

            // battery optimization
            case 15971: {
                permissionChecker.dispatchPermissionResult(requestCode, new String[]{"asd", "asd"}, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
                break;

            }


        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_next) {
            // Marks permissions as requested whatever was granted, then leaves the screen.
            session.setPermissionsRequested(true);
            onBackPressed();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);

        // The notification permission exists only from API 33, so the row is added only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionItems.add(new PermissionItem(getResources().getString(R.string.txt_notification), getResources().getString(R.string.txt_notification_body), new String[]{Manifest.permission.POST_NOTIFICATIONS}, R.drawable.ic_baseline_notifications_24, false, false, 10, true));
        }

        permissionItems.add(new PermissionItem(getResources().getString(R.string.permission_location_title), getResources().getString(R.string.permission_location_rationable_message), new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, R.drawable.ic_perm_not_listed_location_24px, false, false, 2, true));

        // Background location is a separate permission from API 29. Its row is shown only there
        // and relies on the foreground location check in requestPermissionsWithCheck.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissionItems.add(new PermissionItem(getResources().getString(R.string.permission_background_location_title), getResources().getString(R.string.permission_background_location_message), new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.USE_FULL_SCREEN_INTENT}, R.drawable.ic_my_location_black_24dp, false, false, 229, true));

        }
        // Unsupported item: the adapter handles it by code 304 with the overlay dialog instead of
        // a runtime request.
        permissionItems.add(new PermissionItem(getResources().getString(R.string.title_app_overlay_permission), getResources().getString(R.string.msg_app_overlay_permission), new String[]{"ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE"}, R.drawable.menu_settings, false, false, 304, false));

        // Unsupported item keyed by 15971: the adapter checks PowerManager and runs its battery
        // optimization flow. It is the only row constructed with required set.
        permissionItems.add(new PermissionItem(getResources().getString(R.string.text_background_restriction), getResources().getString(R.string.msg_background_restriction), new String[]{"ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS"}, R.drawable.ic_battery, false, true, 15971, false));

        // From API 33 image access uses READ_MEDIA_IMAGES, while earlier versions use
        // READ_EXTERNAL_STORAGE alongside the camera.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionItems.add(new PermissionItem(getResources().getString(R.string.permission_media_title), getResources().getString(R.string.permission_media_message), new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES}, R.drawable.menu_document, false, false, 3, true));
        } else {
            permissionItems.add(new PermissionItem(getResources().getString(R.string.permission_media_title), getResources().getString(R.string.permission_media_message), new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, R.drawable.menu_document, false, false, 3, true));
        }


        // INTERNET and ACCESS_NETWORK_STATE are granted at install, so this row is normally shown
        // as enabled.
        permissionItems.add(new PermissionItem(getResources().getString(R.string.permission_internet_title), getResources().getString(R.string.permission_internet_message), new String[]{Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE}, R.drawable.ic_perm_data_setting_24px, false, false, 15, true));

        initToolbar();

        recyclerView = findViewById(R.id.rc_perm);
        nextButton = findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
        layoutManager = new LinearLayoutManager(this);
        // Created before the adapter so the adapter can register itself as its listener when its
        // first holder is created.
        permissionChecker = new PermissionChecker();

        recyclerView.setLayoutManager(layoutManager);

        adapter = new PermissionAdapter(permissionItems, this, permissionChecker);

        recyclerView.setAdapter(adapter);

        setToolbarTitle(getResources().getString(R.string.permission_all));
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array is ignored entirely, so the list is not refreshed and no settings
        // dialog is considered.
        if (grantResults.length > 0) {
            // Refreshes every row first, then the settings dialog logic runs only for location,
            // background location and media.
            permissionChecker.dispatchPermissionResult(requestCode, permissions, grantResults);
            switch (requestCode) {
                case 3:
                case 2:
                case 229:

                    handlePermissionResult(grantResults, requestCode);
                    break;
            }
        }
    }


}
