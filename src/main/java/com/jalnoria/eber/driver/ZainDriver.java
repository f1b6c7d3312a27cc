/*
 * Application subclass that stores the app's signing-certificate hash in the session at startup,
 * tracks whether an activity is resumed, and subscribes to a per-provider socket event for new
 * requests once MainDrawerActivity is created. Socket callbacks pass the JSON payload to
 * TripHandler, which stores the trip id and countdown and sends a local new-trip broadcast that
 * BaseActivity's receiver handles. onCreate must run before subscribeToNewRequests, because it
 * creates the handler and session that method uses.
 */
package com.jalnoria.eber.driver;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDex;

import com.jalnoria.eber.driver.models.singleton.CurrentTrip;
import com.jalnoria.eber.driver.utils.SessionManager;
import com.jalnoria.eber.driver.utils.SocketManager;

import com.google.common.io.BaseEncoding;

import io.socket.emitter.Emitter;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class ZainDriver extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Both static fields are set in onCreate and are null before it runs.
     */
    private static ZainDriver mInstance;
    private static Context mContext;
    private TripHandler tripHandler;
    /**
     * Starts true, becomes false on any resume and true on any pause, so it briefly reads true
     * while the app moves between activities.
     */
    private boolean inBackground = true;
    private SessionManager session;
    /**
     * Prevents the socket listener from being registered twice; nothing in this class resets it.
     */
    private boolean tripRequested;

    public static synchronized ZainDriver getInstance() {
        return mInstance;
    }


    public static String getSignatureHash(PackageManager pm, String packageName) {
        PackageInfo info;
        try {
            // Only the first signature is hashed; null is returned when the package is not found
            // or has no signatures.
            info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (info == null || info.signatures == null || info.signatures.length == 0 || info.signatures[0] == null) {
                return null;
            }
            Log.i("sig", hashSignature(info.signatures[0]));
            return hashSignature(info.signatures[0]);

        } catch (PackageManager.NameNotFoundException e) {
        }
        return null;
    }

    public static Context getAppContext() {
        return ZainDriver.mContext;
    }

    // SHA-1 digest of the signing certificate, encoded as text
    private static String hashSignature(Signature sig) {
        final byte[] rawCert = sig.toByteArray();
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] certDigest = md.digest(rawCert);
            // A 20-byte SHA-1 digest becomes 40 lowercase hex characters; the method returns null
            // if no SHA1 provider exists.
            return BaseEncoding.base16().lowerCase().encode(certDigest);
        } catch (NoSuchAlgorithmException e1) {
        }
        return null;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes from secondary dex files can be loaded early.
        MultiDex.install(this);
    }

    public boolean isInBackground() {
        return inBackground;
    }

    public void subscribeToNewRequests() {
        // Returns without setting tripRequested when the token or provider id is empty, so a later
        // call can still subscribe.
        if (TextUtils.isEmpty(session.getSessionToken()) || TextUtils.isEmpty(session.getProviderId()))
            return;
        if (tripRequested)
            return;
        tripRequested = true;
        SocketManager.getInstance().connectSocket();
        // Example: provider id "42" gives the event name 'get_new_request_42', including the
        // single quotes.
        String eventName = String.format("'%s%s'", "get_new_request_", session.getProviderId());
        SocketManager.getInstance().getSocket().on(eventName, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // The listener runs on the socket's thread; sending a message through tripHandler
                // moves the work to the thread that created the handler.
                if (args != null) {
                    JSONObject object = (JSONObject) args[0];
                    Message message = tripHandler.obtainMessage();
                    message.obj = object;
                    tripHandler.sendMessage(message);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Only the creation of MainDrawerActivity starts the subscription.
        if (activity instanceof MainDrawerActivity) {
            subscribeToNewRequests();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        inBackground = false;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        inBackground = true;
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        mInstance = (ZainDriver) getApplicationContext();
        // Created in onCreate on the main thread, so its messages are handled on the main looper.
        tripHandler = new TripHandler(this);
        session = SessionManager.getInstance(this);
        MultiDex.install(this);
        String packageName = getPackageName();
        // The stored hash is null if the lookup or the digest fails.
        session.setAppSignature(getSignatureHash(getPackageManager(), packageName));
        registerActivityLifecycleCallbacks(this);

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    private static class TripHandler extends Handler {
        private ZainDriver app;

        public TripHandler(ZainDriver app) {
            this.app = app;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject object = (JSONObject) msg.obj;
            // A missing trip_id gives "" and a missing countdown gives 0.
            String tripId = object.optString("trip_id", "");
            int timeLeft = object.optInt("time_left_to_responds_trip", 0);
            CurrentTrip.getInstance().setTimeLeft(timeLeft);
            app.session.putTripId(tripId);
            // The id is saved first and then read back from the session; the broadcast goes out
            // only when that id and the session token are both non-empty, so an empty trip_id
            // sends nothing.
            if (!TextUtils.isEmpty(app.session.getTripId()) && !TextUtils.isEmpty(app.session.getSessionToken())) {
                LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("zaincar.partner.PROVIDER_HAVE_NEW_TRIP"));

            }
        }
    }
}
