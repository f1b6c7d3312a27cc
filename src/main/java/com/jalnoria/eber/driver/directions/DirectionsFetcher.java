/*
 * Requests a route between two points from a directions service and turns the answer into map
 * polyline options for the caller. drawRoute sends origin, destination and the stored API key to
 * the URL held in SessionManager, using the shared Retrofit client. A successful body goes to
 * RouteParseTask, which parses it off the main thread with DirectionsParser. Back on the main
 * thread, the task builds PolylineOptions and hands them to RouteCallback. The parser field is
 * shared and is replaced on every task run.
 */
package com.jalnoria.eber.driver.directions;

import android.app.Activity;
import android.os.AsyncTask;

import androidx.core.content.res.ResourcesCompat;

import com.jalnoria.eber.driver.api.ApiClient;
import com.jalnoria.eber.driver.api.DirectionsParser;
import com.jalnoria.eber.driver.api.ProviderApi;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.SessionManager;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.zaincar.partner.R;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONObject;

public class DirectionsFetcher {

    /**
     * Used only for its resources, to read the path colour.
     */
    private Activity activity;
    private DirectionsParser parser;
    private RouteCallback callback;
    private SessionManager preferences;

    /**
     * The API key and directions URL are read from SessionManager on each drawRoute call, not
     * here.
     */
    public DirectionsFetcher(Activity activity, RouteCallback callback) {

        this.callback = callback;
        this.activity = activity;
        preferences = SessionManager.getInstance(activity);
    }

    public void drawRoute(LatLng pickupLocation, LatLng destinationLocation, boolean shouldDraw) {
        // The operands are plain booleans, so & gives the same result as &&: nothing happens
        // unless drawing is wanted and both points are present.
        if (shouldDraw & (destinationLocation != null & pickupLocation != null)) {
            AppLogger.log("API_DIRECTION", "called");
            // Coordinates are joined as lat,lng with Java's default double formatting, so 12.5 and
            // 77.25 become 12.5,77.25.
            String origin = pickupLocation.latitude + "," + pickupLocation.longitude;
            String destination = destinationLocation.latitude + "," + destinationLocation.longitude;

            HashMap<String, String> directionParams = new HashMap<String, String>();
            directionParams.put("origin", origin);
            directionParams.put("destination", destination);

            directionParams.put("key", preferences.getGoogleApiKey());

            ApiClient.getRetrofit().create(ProviderApi.class)
                    .getDirections(preferences.getDirectionsUrl(), directionParams)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            // Only a response that passes isSuccessful() is parsed. Other responses and
                            // network failures never reach the callback.
                            if (response.isSuccessful()) {
                                try {
                                    // The 7 here reaches the callback as lineWidth. The polyline's
                                    // own width is set to 15 separately.
                                    RouteParseTask routeParseTask = new RouteParseTask(7);
                                    // Callbacks run on the main thread, so parsing is handed to
                                    // the task to keep that thread free.
                                    routeParseTask.execute(response.body().string());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            AppLogger.handleException(DirectionsFetcher.class.getSimpleName(), t);
                        }
                    });
        }
    }


    public interface RouteCallback {
        void onRouteReady(PolylineOptions polylineOptions, String jsonRoute, int lineWidth);
    }

    /**
     * Takes raw JSON strings and yields a list of routes, each route being a list of point maps
     * keyed by lat and lng.
     */
    public class RouteParseTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {
        int lineWidth;
        String routeJson;

        public RouteParseTask(int lineWidth) {
            this.lineWidth = lineWidth;
        }

        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {

            // Stays null when parsing throws, and onPostExecute then skips the callback.
            List<List<HashMap<String, String>>> routes = null;
            JSONObject jObject;
            try {
                // Kept on this task so onPostExecute passes its own raw JSON along with the
                // polyline, whatever a later drawRoute's task reads.
                routeJson = jsonData[0];
                jObject = new JSONObject(routeJson);
                // Stored in the outer parser field, replacing the parser of any earlier run.
                parser = new DirectionsParser();
                routes = parser.parseDirections(jObject);
            } catch (Exception e) {
                AppLogger.handleException("PathDrawOnMap", e);
            }
            return routes;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            super.onPostExecute(result);
            // Stays null when result is an empty list, and the callback is still invoked in that
            // case with null options.
            PolylineOptions polylineOptions = null;
            if (result != null) {
                AppLogger.log("ROUTE", "" + result);
                ArrayList<LatLng> points;
                // Each route gets fresh PolylineOptions and only the last survives the loop. With
                // two routes, only the second reaches the callback.
                for (int i = 0, l = result.size(); i < l; i++) {
                    points = new ArrayList<>();
                    polylineOptions = new PolylineOptions();
                    List<HashMap<String, String>> path = result.get(i);

                    for (int j = 0, r = path.size(); j < r; j++) {
                        HashMap<String, String> point = path.get(j);

                        // Each point map is expected to hold numeric strings under lat and lng.
                        double lat = Double.parseDouble(point.get("lat"));
                        double lng = Double.parseDouble(point.get("lng"));
                        points.add(new LatLng(lat, lng));
                    }
                    polylineOptions.addAll(points);
                    // Width is fixed at 15 whatever lineWidth was given to the constructor.
                    polylineOptions.width(15.0F);
                    polylineOptions.color(ResourcesCompat.getColor(activity.getResources(), R.color.color_app_path, null));

                }
                // Passes the last route's options, the raw JSON this task parsed and lineWidth.
                callback.onRouteReady(polylineOptions, routeJson, lineWidth);
            }
        }
    }
}
