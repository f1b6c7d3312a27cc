/*
 * Checks two session rules that the screens rely on. Server addresses written into SessionManager
 * before AppSetup.setup are still there after it, and AppConfig takes them over. clearSession
 * removes the token, the provider id and the trip flag, but keeps the base URL and the language
 * code.
 */
package com.jalnoria.eber.driver.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The session rules the screens rest on: the server addresses a run sets survive the first start,
 * and logout keeps the device
 * settings.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionValuesTest {

    @Test
    public void serverAddressesSetBeforeStartAreKept() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        SessionManager session = SessionManager.getInstance(activity);
        // Cleared first so that values from other tests do not affect the check. Per the second
        // test, the base URL survives clearing, so it is written again right after.
        session.clearSession();
        session.putBaseUrl("http://localhost:8081/");
        session.putWebsocketUrl("http://localhost:8082");
        session.putDirectionsUrl("http://localhost:8081/directions");

        // Setup runs after the addresses are written, which is the order the check depends on.
        AppSetup.setup(activity);

        assertEquals("http://localhost:8081/", session.getBaseUrl());
        assertEquals("http://localhost:8082", session.getWebsocketUrl());
        assertEquals("http://localhost:8081/directions", session.getDirectionsUrl());
        // The settings response writes AppConfig.websocketUrl back into the session.
        assertEquals("http://localhost:8082", AppConfig.websocketUrl);
        // The image base URL follows the base URL that was set.
        assertEquals("http://localhost:8081/", AppConfig.imageBaseUrl);
    }

    @Test
    public void logoutClearsTheProviderAndKeepsDeviceSettings() {
        Context context = Robolectric.buildActivity(Activity.class).create().get();
        SessionManager session = SessionManager.getInstance(context);
        session.putBaseUrl("http://localhost:8081/");
        session.setLanguageCode("ar");
        session.putSessionToken("token-1");
        session.putProviderId("42");
        session.setTripActive(true);

        session.clearSession();

        // After clearing, the token reads as null but the provider id reads as an empty string, so
        // callers must handle both forms.
        assertNull(session.getSessionToken());
        assertEquals("", session.getProviderId());
        assertFalse(session.isTripActive());
        // The base URL and the language are device settings and stay after logout.
        assertEquals("http://localhost:8081/", session.getBaseUrl());
        assertEquals("ar", session.getLanguageCode());
    }
}
