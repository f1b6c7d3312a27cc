package com.jalnoria.eber.driver.utils;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Addresses and fixed settings. The server addresses here are the defaults that AppSetup seeds
 * into the session; the session values are the ones in use.
 */
public class AppConfig {

    public static final String DEFAULT_BASE_URL = "https://backend.example/";
    public static final String DEFAULT_DIRECTIONS_URL = "https://maps.googleapis.com/maps/api/directions/json";

    public static final String TERMS_URL = DEFAULT_BASE_URL + "terms";
    public static final String PRIVACY_URL = DEFAULT_BASE_URL + "privacy";

    /**
     * Prefix of relative picture paths. AppSetup sets it to the base URL; the admin settings
     * replace it when they carry one.
     */
    public static String imageBaseUrl = DEFAULT_BASE_URL;

    /**
     * Socket address and port written into the session with the settings. AppSetup loads the
     * session's address here, so the settings keep it.
     */
    public static String websocketUrl = "https://backend.example";
    public static String socketPort = "";

    /**
     * Settings screens where the device maker lets an app run in the background or start on its
     * own; the first one the device has is offered.
     */
    public static final Intent[] batteryIntents = {
            new Intent().setComponent(new ComponentName("com.miui.securitycenter",
                    "com.miui.permcenter.autostart.AutoStartManagementActivity")),
            new Intent().setComponent(new ComponentName("com.letv.android.letvsafe",
                    "com.letv.android.letvsafe.AutobootManageActivity")),
            new Intent().setComponent(new ComponentName("com.huawei.systemmanager",
                    "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity")),
            new Intent().setComponent(new ComponentName("com.huawei.systemmanager",
                    "com.huawei.systemmanager.optimize.process.ProtectActivity")),
            new Intent().setComponent(new ComponentName("com.coloros.safecenter",
                    "com.coloros.safecenter.permission.startup.StartupAppListActivity")),
            new Intent().setComponent(new ComponentName("com.oppo.safe",
                    "com.oppo.safe.permission.startup.StartupAppListActivity")),
            new Intent().setComponent(new ComponentName("com.iqoo.secure",
                    "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity")),
            new Intent().setComponent(new ComponentName("com.vivo.permissionmanager",
                    "com.vivo.permissionmanager.activity.BgStartUpManagerActivity")),
            new Intent().setComponent(new ComponentName("com.samsung.android.lool",
                    "com.samsung.android.sm.ui.battery.BatteryActivity")),
            new Intent().setComponent(new ComponentName("com.asus.mobilemanager",
                    "com.asus.mobilemanager.MainActivity")),
            new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS),
            new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(Uri.parse("package:com.zaincar.partner"))
    };
}
