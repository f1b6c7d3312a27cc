/*
 * Feeds hand-written Distance Matrix and Geocoding JSON answers to DataManager's two parsers and
 * checks the flat string maps they return. An answer whose status is not OK gives null instead of
 * a map, and the Distance Matrix parser also shows the answer's error_message as a toast.
 */
package com.jalnoria.eber.driver.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/** Distance/ETA and address parsing of Distance Matrix and Geocoding answers. */
@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

    @Test
    public void parsesDistanceMatrixAndGeocodeAnswers() {
        DataManager data = DataManager.getInstance();
        // The context is attached before parsing because the refused answer below is shown as a
        // toast.
        data.attachContext(ApplicationProvider.getApplicationContext());
        // Values come back as strings of the raw numbers, here 5230 metres and 840 seconds,
        // unconverted.
        HashMap<String, String> eta = data.parseDistanceMatrix("{\"status\":\"OK\",\"destination_addresses\":"
                + "[\"Rainbow St, Amman\"],\"rows\":[{\"elements\":[{\"distance\":{\"value\":5230},"
                + "\"duration\":{\"value\":840}}]}]}");
        assertEquals("Rainbow St, Amman", eta.get("destination_addresses"));
        assertEquals("5230", eta.get("distance"));
        assertEquals("840", eta.get("duration"));
        assertNull(data.parseDistanceMatrix("{\"status\":\"REQUEST_DENIED\",\"error_message\":\"Key refused\"}"));
        assertEquals("Key refused", ShadowToast.getTextOfLatestToast());

        // lat and lng come from geometry.location, locality from the long_name of the locality
        // component, and country_code from the short_name of the country component, so "JO" rather
        // than "Jordan".
        HashMap<String, String> address = data.parseGeocodeAddress("{\"status\":\"OK\",\"results\":[{"
                + "\"formatted_address\":\"Irbid, Jordan\",\"geometry\":{\"location\":{\"lat\":32.55,\"lng\":35.85}},"
                + "\"address_components\":[{\"long_name\":\"Irbid\",\"short_name\":\"Irbid\",\"types\":[\"locality\"]},"
                + "{\"long_name\":\"Jordan\",\"short_name\":\"JO\",\"types\":[\"country\",\"political\"]}]}]}");
        assertEquals("Irbid, Jordan", address.get("formatted_address"));
        assertEquals("32.55", address.get("lat"));
        assertEquals("35.85", address.get("lng"));
        assertEquals("Irbid", address.get("locality"));
        assertEquals("JO", address.get("country_code"));
        // A ZERO_RESULTS answer with an empty results array gives null, not an empty map.
        assertNull(data.parseGeocodeAddress("{\"status\":\"ZERO_RESULTS\",\"results\":[]}"));
    }
}
