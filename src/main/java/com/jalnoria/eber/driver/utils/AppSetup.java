package com.jalnoria.eber.driver.utils;

import android.app.Activity;
import android.text.TextUtils;

/**
 * Run once by the splash screen before the first request: gives the session its server
 * addresses (the defaults, unless a value is already stored) and makes the app-wide addresses
 * follow the session.
 */
public class AppSetup {

    public static void setup(Activity activity) {
        SessionManager session = SessionManager.getInstance(activity);
        if (TextUtils.isEmpty(session.getBaseUrl())) {
            session.putBaseUrl(AppConfig.DEFAULT_BASE_URL);
        }
        if (TextUtils.isEmpty(session.getWebsocketUrl())) {
            session.putWebsocketUrl(AppConfig.websocketUrl);
            session.putSocketPort(AppConfig.socketPort);
        } else {
            AppConfig.websocketUrl = session.getWebsocketUrl();
        }
        if (TextUtils.isEmpty(session.getDirectionsUrl())) {
            session.putDirectionsUrl(AppConfig.DEFAULT_DIRECTIONS_URL);
        }
        AppConfig.imageBaseUrl = session.getBaseUrl();
    }
}
