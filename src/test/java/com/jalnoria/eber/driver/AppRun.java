package com.jalnoria.eber.driver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.jalnoria.eber.driver.utils.SessionManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Runs the app as its host would: the backend stand-in on this machine, the app's own settings
 * pointed at it, activities started from their intents, frames advanced in real time.
 */
public final class AppRun {
    private static BackendServer backend;

    private AppRun() {
    }

    /** The backend stand-in of this test run; started once, since the app keeps its Retrofit. */
    public static synchronized BackendServer backend() {
        if (backend == null) {
            try {
                backend = BackendServer.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return backend;
    }

    /** Points the session's server settings at the stand-in, as a run's settings would. */
    public static SessionManager session() {
        Context context = ApplicationProvider.getApplicationContext();
        if (com.google.firebase.FirebaseApp.getApps(context).isEmpty()
                || com.google.firebase.FirebaseApp.getInstance().getApplicationContext() != context) {
            // The host starts the manifest's providers with the process; Firebase's initializes it.
            com.google.firebase.FirebaseApp.clearInstancesForTest();
            try { // and messaging's pending-topics store, kept once per process
                java.lang.reflect.Field topics = Class.forName("com.google.firebase.messaging.TopicsStore")
                        .getDeclaredField("topicsStoreWeakReference");
                topics.setAccessible(true);
                topics.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            context.getContentResolver().acquireContentProviderClient(context.getPackageName() + ".firebaseinitprovider").close();
        }
        SessionManager session = SessionManager.getInstance(context);
        session.putBaseUrl(backend().baseUrl());
        session.putWebsocketUrl(backend().socketUrl());
        session.putDirectionsUrl(backend().directionsUrl());
        return session;
    }

    public static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(ApplicationProvider.getApplicationContext(), type));
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        controller.setup();
        return controller.get();
    }

    /** Starts the activity that the given one started last, as the host would. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return start(type, intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Advances frames (draw, main looper, real time) until the condition holds or time runs out. */
    public static boolean until(Activity activity, BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        Bitmap frame = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            if (activity != null && activity.getWindow() != null) {
                View root = activity.getWindow().getDecorView();
                root.draw(new Canvas(frame));
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            try {
                Thread.sleep(16);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    /** The texts of the visible TextViews (buttons and fields included), in layout order. */
    public static StringBuilder texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
        return out;
    }

    /** Taps the middle of the view as a finger would: a down and an up event through its window. */
    public static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now,
                android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50,
                android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs a seed driver in through the stand-in's login; keeps its answer and the server settings as the app does. */
    public static SessionManager signIn(String phone, String password) {
        SessionManager session = session();
        com.jalnoria.eber.driver.api.ApiClient.setBaseUrl(session.getBaseUrl());
        com.jalnoria.eber.driver.api.ProviderApi api = com.jalnoria.eber.driver.api.ApiClient.getRetrofit()
                .create(com.jalnoria.eber.driver.api.ProviderApi.class);
        try {
            org.json.JSONObject body = new org.json.JSONObject();
            body.put("phone", phone);
            body.put("password", password);
            body.put("country_phone_code", "+962");
            body.put("login_by", "manual");
            body.put("device_type", "android");
            com.jalnoria.eber.driver.api.DataManager data = com.jalnoria.eber.driver.api.DataManager.getInstance();
            data.attachContext(ApplicationProvider.getApplicationContext());
            if (!data.saveProviderData(api.login(
                    com.jalnoria.eber.driver.api.ApiClient.createJsonBody(body)).execute().body(), true)) {
                throw new IllegalStateException("login refused for " + phone);
            }
            // The server settings as the next launch loads them for this session.
            org.json.JSONObject launch = new org.json.JSONObject();
            launch.put("provider_id", session.getProviderId());
            launch.put("token", session.getSessionToken());
            launch.put("device_type", "android");
            data.saveSettings(api.getAppSettings(
                    com.jalnoria.eber.driver.api.ApiClient.createJsonBody(launch)).execute().body());
        } catch (IOException | org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return session();
    }

    /** Taps a drawer item of the main screen (as its listener would get it) and starts the screen it opens. */
    public static Activity drawer(int itemId) {
        MainDrawerActivity main = start(MainDrawerActivity.class);
        com.google.android.material.navigation.NavigationView navigation =
                main.findViewById(com.zaincar.partner.R.id.nav_view);
        main.onNavigationItemSelected(navigation.getMenu().findItem(itemId));
        return next(main);
    }

    /** Taps a control of the main screen's map (shown once location is granted) and starts the screen it opens. */
    public static Activity map(int controlId) {
        shadowOf((android.app.Application) ApplicationProvider.getApplicationContext()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        MainDrawerActivity main = start(MainDrawerActivity.class);
        tap(main.findViewById(controlId));
        return next(main);
    }

    /** Taps the shown row of a list as a finger would (down and up on it). */
    public static void tapRow(androidx.recyclerview.widget.RecyclerView list, int index) {
        View row = list.getChildAt(index);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long time = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time,
                android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + 50,
                android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Runs the step with the network down: each REST request the app makes fails. */
    public static void offline(Runnable step) {
        backend().setReachable(false);
        try {
            step.run();
        } finally {
            backend().setReachable(true);
        }
    }

    /** Runs the step with the network down; its request then tells so and leaves no progress dialog up. */
    public static void failsOffline(Runnable step) {
        String noNetwork = ApplicationProvider.getApplicationContext().getString(com.zaincar.partner.R.string.error_network);
        org.robolectric.shadows.ShadowToast.reset();
        offline(() -> {
            step.run();
            until(null, () -> org.robolectric.shadows.ShadowToast.showedToast(noNetwork), 10000);
        });
        org.junit.Assert.assertEquals(noNetwork, org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        org.junit.Assert.assertTrue(dialog == null || !dialog.isShowing());
    }
}
