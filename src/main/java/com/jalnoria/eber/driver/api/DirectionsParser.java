/*
 * Converts a directions JSON response into drawable paths. Each route's legs and steps are walked
 * in order, and each step's encoded polyline is decoded into coordinates appended to one flat list
 * per route. Points are returned as string maps keyed "lat" and "lng".
 */
package com.jalnoria.eber.driver.api;

import com.jalnoria.eber.driver.utils.AppLogger;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectionsParser {

    /**
     * Each character is worth its code minus 63. The low five bits are payload, assembled least
     * significant chunk first, and a set 0x20 bit means another chunk follows.
     */
    private List<LatLng> decodePolyline(String encodedPolyline) {
        List<LatLng> listPolyPoints = new ArrayList<>();
        int index = 0, len = encodedPolyline.length();
        int lat = 0, lng = 0;

        while (index < len) {
            int shift = 0, result = 0, b;

            do {
                b = encodedPolyline.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // Signed values are folded: an odd result becomes ~(result >> 1) and an even one
            // result >> 1, so 3 decodes to -2 and 4 to 2. The decoded value is a delta added to
            // the running total.
            lat += (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));

            shift = 0;
            result = 0;
            do {
                b = encodedPolyline.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            lng += (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
            // Running totals are in units of 1E-5 degrees, so a latitude total of 3712345 becomes
            // 37.12345.
            LatLng p = new LatLng(lat / 1E5, lng / 1E5);
            listPolyPoints.add(p);
        }
        return listPolyPoints;
    }

    /**
     * Points of every step are appended in order as "lat"/"lng" strings, one path per route. Any
     * exception is logged and ends parsing, which returns what was collected so far.
     */
    public List<List<HashMap<String, String>>> parseDirections(JSONObject jPlaceObject) {
        List<List<HashMap<String, String>>> routes = new ArrayList<>();
        JSONArray jRoutes;
        JSONArray jLegs;
        JSONArray jSteps;
        try {
            jRoutes = jPlaceObject.getJSONArray("routes");
           /* Traversing all routes*/
            for (int i = 0; i < jRoutes.length(); i++) {
                jLegs = ((JSONObject) jRoutes.get(i)).getJSONArray("legs");
                List<HashMap<String, String>> path = new ArrayList<>();
                /* Traversing all legs */
                for (int j = 0; j < jLegs.length(); j++) {
                    jSteps = ((JSONObject) jLegs.get(j)).getJSONArray("steps");
                   /* Traversing all steps */
                    for (int k = 0; k < jSteps.length(); k++) {
                      /* Decoding the step's polyline */
                        List<LatLng> listPolyPoints = decodePolyline((String) ((JSONObject) ((JSONObject) jSteps
                                .get(k)).get("polyline")).get("points"));

                        for (int l = 0, size = listPolyPoints.size(); l < size; l++) {
                            HashMap<String, String> hm = new HashMap<>();
                            hm.put("lat",
                                    Double.toString((listPolyPoints.get(l)).latitude));
                            hm.put("lng",
                                    Double.toString((listPolyPoints.get(l)).longitude));
                            path.add(hm);
                        }
                    }
                }
                routes.add(path);
            }

        } catch (JSONException e) {
            // The catches sit outside every loop, so one malformed step or a polyline that ends
            // mid-value stops all parsing; the route being built at that moment is not added.
            AppLogger.handleException("ParserPathJSON", e);
        } catch (Exception e) {
            AppLogger.handleException("ParserPathJSON", e);
        }
        return routes;
    }
}
