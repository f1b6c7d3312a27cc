// Stand-in for com.freshchat.consumer.sdk.Freshchat, the Freshchat support-chat SDK, which no
// registry here serves. Only the members the app calls. It keeps the user it is given and logs
// each call with what it was given (tag "Freshchat"); there is no chat service here, so sending
// delivers nothing and showing the conversations opens no screen.
package com.freshchat.consumer.sdk;

import android.content.Context;
import android.util.Log;

import com.freshchat.consumer.sdk.exception.MethodNotAllowedException;

public class Freshchat {

    private static final String TAG = "Freshchat";
    private static Freshchat instance;

    private FreshchatUser user;

    private Freshchat() {
    }

    public static synchronized Freshchat getInstance(Context context) {
        if (instance == null) {
            instance = new Freshchat();
        }
        return instance;
    }

    public void init(FreshchatConfig config) {
        Log.i(TAG, "init " + config);
    }

    /** The user kept so far (an empty one before any is set). */
    public synchronized FreshchatUser getUser() {
        if (user == null) {
            user = new FreshchatUser();
        }
        return user;
    }

    public synchronized void setUser(FreshchatUser user) throws MethodNotAllowedException {
        this.user = user;
        Log.i(TAG, "setUser " + user);
    }

    public void setPushRegistrationToken(String token) {
        Log.i(TAG, "setPushRegistrationToken " + token);
    }

    public void identifyUser(String externalId, String restoreId) throws MethodNotAllowedException {
        getUser().identify(externalId, restoreId);
        Log.i(TAG, "identifyUser " + externalId + " " + restoreId);
    }

    public static void sendMessage(Context context, FreshchatMessage message) {
        Log.i(TAG, "sendMessage " + message);
    }

    public static void showConversations(Context context) {
        Log.i(TAG, "showConversations");
    }
}
