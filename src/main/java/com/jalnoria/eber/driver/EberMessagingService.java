package com.jalnoria.eber.driver;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.SessionManager;

/**
 * Receives the server's push messages and passes each on as the broadcast its receivers listen
 * for: "type" PROVIDER_APPROVED / PROVIDER_DECLINE to the screens (BaseActivity), USER_CANCEL_TRIP
 * locally to the screens and EberUpdateService. Other types are ignored. A new token the library
 * issues becomes the session's device token, which sign-in and register send.
 */
public class EberMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        SessionManager.getInstance(this).putDeviceToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String type = remoteMessage.getData().get("type");
        AppLogger.log(EberMessagingService.class.getSimpleName(), "push " + type);
        if ("PROVIDER_APPROVED".equals(type) || "PROVIDER_DECLINE".equals(type)) {
            Intent intent = new Intent("zaincar.partner." + type);
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        } else if ("USER_CANCEL_TRIP".equals(type)) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("zaincar.partner." + type));
        }
    }
}
