/*
 * Shows one row per PermissionItem, with a toggle that shows whether that runtime permission or
 * special setting is currently granted and starts the matching request when tapped.
 * onCreateViewHolder captures the parent's context, the session preferences and the enclosing
 * Activity, and registers this adapter as the PermissionChecker's listener, so it must run before
 * any bind or click. Runtime permissions go through requestPermissionsWithCheck. The overlay item
 * (304) and the battery optimization item (15971) go through their own dialogs. When the hosting
 * activity forwards a result through the checker, onPermissionsResult rebinds every row so each
 * toggle re-reads the live state.
 */
package com.jalnoria.eber.driver.permission;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.MainDrawerActivity;
import com.jalnoria.eber.driver.components.ConfirmDialog;
import com.jalnoria.eber.driver.components.EnableConfirmDialog;
import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.utils.AppConfig;
import com.jalnoria.eber.driver.utils.AppUtils;
import com.jalnoria.eber.driver.utils.SessionManager;
import com.zaincar.partner.R;

import java.util.List;

public class PermissionAdapter extends RecyclerView.Adapter<PermissionAdapter.PermissionViewHolder> implements PermissionChecker.PermissionResultListener {

    List<PermissionItem> items;
    /**
     * Replaced by the RecyclerView parent's context in onCreateViewHolder, so the context given to
     * the constructor is only used until the first holder is created.
     */
    Context context;
    PermissionChecker permissionChecker;
    /**
     * Unwrapped from the parent's context in onCreateViewHolder. The click handlers and the
     * battery check in onBindViewHolder rely on it being set there.
     */
    Activity activity;
    /**
     * Null until onCreateViewHolder runs. requestBatteryOptimization dereferences it, which is
     * safe only because a click can only come from a created holder.
     */
    private SessionManager preferences;

    /**
     * Only stores the list and the checker. The listener registration, preferences and activity
     * are deferred to onCreateViewHolder, where a view context is available.
     */
    public PermissionAdapter(List<PermissionItem> items, Context context, PermissionChecker permissionChecker) {
        this.items = items;
        this.context = context;
        this.permissionChecker = permissionChecker;


    }


    /**
     * Runs once per session flag. It offers the first resolvable intent from
     * AppConfig.batteryIntents behind a confirm dialog. If none resolves, it goes straight to the
     * system request to ignore battery optimizations. Once the flag is set, later taps only
     * refresh the rows.
     */
    private void requestBatteryOptimization() {
        if (!preferences.isBatteryOptimizationRequested()) {
            boolean isSkipped = false;
            // Stops at the first intent the package manager can resolve, so at most one dialog is
            // shown per tap.
            for (final Intent intent : AppConfig.batteryIntents) {
                if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    Dialog dialog = new ConfirmDialog(context, context.getString(R.string.text_background_restriction), context.getString(R.string.msg_background_restriction), context.getString(R.string.text_ok), context.getString(R.string.text_cancel)) {
                        @Override
                        public void onNegativeClick() {
                            // Cancelling leaves the requested flag unset, so the next tap shows
                            // this dialog again.
                            dismiss();
                        }

                        @Override
                        public void onPositiveClick() {
                            // The flag is set before launching, so a launch that throws and only
                            // shows a toast still counts as requested.
                            preferences.setBatteryOptimizationRequested(true);
                            try {

                                context.startActivity(intent);

                            } catch (Exception e) {
                                AppUtils.showToast(e.getMessage(), context);
                            }

                            dismiss();

                        }
                    };
                    dialog.show();
                    dialog.setCancelable(false);
                    isSkipped = true;
                    break;
                }
            }

            // No entry of AppConfig.batteryIntents resolved, so it marks the request as done and
            // falls back to the platform's own battery optimization prompt.
            if (!isSkipped) {
                preferences.setBatteryOptimizationRequested(true);
                try {
                    // Above LOLLIPOP_MR1 means API 23 or later, where
                    // PowerManager.isIgnoringBatteryOptimizations and the request action exist.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        String packageName = context.getApplicationContext().getPackageName();
                        PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
                        if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
                                    .setData(Uri.parse("package:" + packageName));
                            // NEW_TASK is needed because the activity is started from the
                            // application context, not from an Activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.getApplicationContext().startActivity(intent);
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        } else {
            // Already requested, so it only rebinds the rows. The battery row then re-reads
            // PowerManager and shows whatever the user chose.
            notifyDataSetChanged();
        }
    }

    /**
     * Guards the background location request, code 229: it needs foreground location first. For
     * example, tapping the background row while ACCESS_COARSE_LOCATION is still denied shows the
     * "enable location first" toast and returns without any system dialog.
     */
    public static void requestPermissionsWithCheck(Context context, String[] permissions, int requestCode) {
        // background location needs foreground location first
        if (requestCode == 229) {
            if (!PermissionChecker.hasPermissions(context, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                AppUtils.showToast(context.getString(R.string.txt_enable_first, context.getString(R.string.permission_location_title)), context);
                return;
            }
        }
        // The cast requires an Activity context. The adapter always passes the activity it
        // unwrapped in onCreateViewHolder.
        ActivityCompat.requestPermissions((Activity) context, permissions, requestCode);
    }


    /**
     * Walks down the ContextWrapper chain until it reaches an Activity, for example from a theme
     * wrapper around the hosting activity to the activity itself.
     */
    private static Activity findActivity(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper)
            context = ((ContextWrapper) context).getBaseContext();
        return (Activity) context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public void onPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The arguments are ignored. Every row is rebound and re-queries the system, so any
        // request code, including settings returns forwarded by the activity, simply refreshes the
        // list.
        notifyDataSetChanged();
    }

    /**
     * Picks one of two visual states for the toggle. Granted means checked, disabled and blue with
     * the enabled icon. Not granted means unchecked, clickable and bordered. Unsupported items are
     * decided by request code, supported ones by PermissionChecker.hasPermissions.
     */
    @SuppressLint({"UseCompatLoadingForDrawables", "RecyclerView"})
    @Override
    public void onBindViewHolder(@NonNull PermissionViewHolder holder, int position) {
        final int currentApiVersion = Build.VERSION.SDK_INT;
        // Unsupported items hold a placeholder string instead of manifest permissions, so their
        // state is read from the specific system service instead.
        if (!items.get(position).isSupported()) {
            switch (items.get(position).getRequestCode()) {

                // overlay permission
                case 304:
                    // Below API 23 the overlay check is unavailable, so the holder's toggle is
                    // left as it was.
                    if (currentApiVersion < Build.VERSION_CODES.M) {
                        break;
                    }
                    if (!Settings.canDrawOverlays(context)) {
                        holder.toggle.setChecked(false);
                        holder.toggle.setClickable(true);
                        holder.toggle.setEnabled(true);
                        holder.toggle.setBackground(context.getResources().getDrawable(R.drawable.tripborder, context.getTheme()));
                        holder.toggle.setTextColor(context.getResources().getColor(R.color.colorPrimary, context.getTheme()));
                        holder.enabledIcon.setVisibility(View.GONE);
                    } else {
                        holder.enabledIcon.setVisibility(View.VISIBLE);
                        holder.toggle.setChecked(true);
                        holder.toggle.setBackground(context.getResources().getDrawable(R.drawable.selector_round_rect_shape_blue,context.getTheme()));
                        holder.toggle.setClickable(false);
                        holder.toggle.setEnabled(false);
                        holder.toggle.setTextColor(context.getResources().getColor(R.color.white, context.getTheme()));
                    }
                    break;

                // battery optimization
                case 15971:
                    if (currentApiVersion < Build.VERSION_CODES.M) {
                        break;
                    }
                    // Uses the activity captured in onCreateViewHolder. If the power service is
                    // unavailable, the row is left unchanged.
                    PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
                    if (powerManager == null) {
                        break;
                    }
                    boolean isIgnoring = powerManager.isIgnoringBatteryOptimizations(activity.getPackageName());
                    if (!isIgnoring) {
                        holder.toggle.setChecked(false);
                        holder.toggle.setClickable(true);
                        holder.toggle.setEnabled(true);
                        holder.toggle.setBackground(context.getResources().getDrawable(R.drawable.tripborder, context.getTheme()));
                        holder.toggle.setTextColor(context.getResources().getColor(R.color.colorPrimary, context.getTheme()));
                        holder.enabledIcon.setVisibility(View.GONE);

                    } else {
                        holder.enabledIcon.setVisibility(View.VISIBLE);
                        holder.toggle.setChecked(true);
                        holder.toggle.setBackground(context.getResources().getDrawable(R.drawable.selector_round_rect_shape_blue, context.getTheme()));
                        holder.toggle.setClickable(false);
                        holder.toggle.setEnabled(false);
                        holder.toggle.setTextColor(context.getResources().getColor(R.color.white, context.getTheme()));

                    }
                    break;
            }

        } else if (PermissionChecker.hasPermissions(context, items.get(position).getPermissions())) {

            // Every permission of the item is granted: for example, both fine and coarse location
            // for the location row.
            holder.enabledIcon.setVisibility(View.VISIBLE);
            holder.toggle.setChecked(true);
            holder.toggle.setBackground(context.getResources().getDrawable(R.drawable.selector_round_rect_shape_blue));
            holder.toggle.setClickable(false);
            holder.toggle.setEnabled(false);
            holder.toggle.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            // At least one permission of the item is missing, so the toggle stays tappable.
            holder.toggle.setChecked(false);
            holder.toggle.setClickable(true);
            holder.toggle.setEnabled(true);
            holder.toggle.setBackground(context.getResources().getDrawable(R.drawable.tripborder));
            holder.toggle.setTextColor(context.getResources().getColor(R.color.colorPrimary));

            holder.enabledIcon.setVisibility(View.GONE);
        }

        holder.titleView.setText(items.get(position).getTitle());
        holder.icon.setImageResource(items.get(position).iconRes);
        holder.descriptionView.setText(items.get(position).getDescription());

        // The listener reads the item at the position given to this bind, and dispatches by the
        // same supported flag and request code as the state logic above.
        holder.toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (items.get(position).isSupported()) {
                    // Supported items use the item's own request code, so the activity's
                    // onRequestPermissionsResult can tell the rows apart (2, 3, 229 and so on).
                    requestPermissionsWithCheck(activity, items.get(position).getPermissions(), items.get(position).getRequestCode());
                } else {
                    switch (items.get(position).getRequestCode()) {
                        case 304:
                            showOverlayPermissionDialog();
                            break;
                        case 15971:
                            requestBatteryOptimization();
                            break;
                    }


                }
            }
        });

    }

    @NonNull
    @Override
    public PermissionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The assignment inside the call replaces the stored context with the parent's before
        // preferences and activity are derived from it.
        preferences = SessionManager.getInstance(context = parent.getContext());
        activity = findActivity(context);
        // Re-registered for each new holder, which is harmless since the checker keeps only a
        // single listener.
        permissionChecker.setResultListener(this);
        return new PermissionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_permission, parent, false));

    }

    /**
     * Only acts on API 23 or later and only while overlay drawing is not yet allowed. Otherwise a
     * tap does nothing.
     */
    void showOverlayPermissionDialog() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;
        if (!Settings.canDrawOverlays(activity)) {
            Dialog dialog = new EnableConfirmDialog(activity,
                    context.getText(R.string.msg_app_overlay_permission),
                    context.getString(R.string.text_no), context.getString(R.string.text_yes)) {
                @Override
                public void onDisableClick() {

                }

                @Override
                public void onEnableClick() {
                    // On devices where MainDrawerActivity's device check is true, it tries two
                    // vendor permission editor activities in turn, then falls back to this app's
                    // details settings screen.
                    if (MainDrawerActivity.isXiaomiDevice()) {
                        try {
                            final Intent miuiIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                            miuiIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                            miuiIntent.putExtra("extra_pkgname", context.getPackageName());
                            activity.startActivity(miuiIntent);
                        } catch (Exception e) {
                            try {
                                final Intent miuiIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                                miuiIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                                miuiIntent.putExtra("extra_pkgname", context.getPackageName());
                                activity.startActivity(miuiIntent);
                            } catch (Exception ex) {
                                final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                                activity.startActivity(intent);
                            }
                        }
                    } else {

                        final Intent intent = new Intent(
                                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + context.getPackageName()));

                        // Started for result with 304, so the activity's onActivityResult forwards
                        // it through the checker and the overlay row is rebound.
                        activity.startActivityForResult(intent, 304);
                    }


                }
            };
            dialog.show();
        }
    }


    /**
     * Holds the row's views, looked up once from item_permission so binding does not search the
     * layout again.
     */
    public class PermissionViewHolder extends RecyclerView.ViewHolder {

        ImageView icon, enabledIcon;
        MyFontTextView titleView, descriptionView;
        ToggleButton toggle;

        public PermissionViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.img_permmion);
            enabledIcon = (ImageView) itemView.findViewById(R.id.permissionEnabledIcon);
            titleView = (MyFontTextView) itemView.findViewById(R.id.TitlePermissions);
            descriptionView = (MyFontTextView) itemView.findViewById(R.id.DescriptionPermissions);
            toggle = itemView.findViewById(R.id.perToggle);

        }
    }
}
