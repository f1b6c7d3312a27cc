/*
 * Drives one accepted trip through its server-side steps. Opening the screen asks the server for
 * the current step; each press of the status button asks it to move one step further. Every answer
 * passes through showTripStatus, which refreshes the rider, relabels the button, fetches the route
 * once, and either starts trip tracking, returns to the map for a step that is still 0, or
 * completes the trip for 4 and above. While the trip is started, each location fix reports the
 * stored trip locations over the socket and deletes them once the server acknowledges them. A
 * cancel flag set elsewhere is checked on every fix and ends the screen.
 */
package com.jalnoria.eber.driver.fragments;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.jalnoria.eber.driver.ChatActivity;
import com.jalnoria.eber.driver.MainDrawerActivity;
import com.jalnoria.eber.driver.api.ApiClient;
import com.jalnoria.eber.driver.api.ProviderApi;
import com.jalnoria.eber.driver.components.MyFontButton;
import com.jalnoria.eber.driver.directions.DirectionsFetcher;
import com.jalnoria.eber.driver.models.responsemodels.ProviderLocationResponse;
import com.jalnoria.eber.driver.models.responsemodels.TripStatusResponse;
import com.jalnoria.eber.driver.models.singleton.CurrentTrip;
import com.jalnoria.eber.driver.roomdata.LocationRepository;
import com.jalnoria.eber.driver.roomdata.SuccessCallback;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.AppUtils;
import com.jalnoria.eber.driver.utils.SocketManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.zaincar.partner.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.Timer;

import io.socket.client.Ack;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The trip screen: the rider, the trip's steps as the server knows them (1 accepted, 2 arrived,
 * 3 started, 4 completed), the route, the trip timer and the trip's locations.
 */
public class TripFragment extends BaseFragment implements MainDrawerActivity.LocationListener,
        DirectionsFetcher.RouteCallback, OnMapReadyCallback {

    /**
     * An alias of mainActivity taken in onCreate; every later method reads it, so nothing here may
     * run before onCreate.
     */
    MainDrawerActivity activity;
    TextView timerView;
    String logTag = "trip_fragment";
    /**
     * Kept so onMapReady can draw a route that arrived before the map; while it is non-null,
     * showTripStatus does not fetch it again.
     */
    PolylineOptions route;
    /**
     * The last step the server reported; it starts at 0 until the first answer arrives.
     */
    private int tripStatus;
    /**
     * A java.util.Timer runs its task on a background thread; it exists only between startTrip and
     * stopTimer.
     */
    private Timer timer;
    private GoogleMap googleMap;
    private TextView userNameText;
    private ImageView userImage;
    private MyFontButton statusButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = mainActivity;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trip, container, false);
        timerView = view.findViewById(R.id.tvTripTime);
        userNameText = view.findViewById(R.id.tvTripUserName);
        userImage = view.findViewById(R.id.ivTripUserImage);
        statusButton = view.findViewById(R.id.btnTripStatus);
        statusButton.setOnClickListener(this);
        view.findViewById(R.id.btnCallUser).setOnClickListener(this);
        view.findViewById(R.id.btnChatUser).setOnClickListener(this);
        SupportMapFragment mapView = SupportMapFragment.newInstance();
        getChildFragmentManager().beginTransaction().replace(R.id.tripMapFrame, mapView).commit();
        mapView.getMapAsync(this);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity.setToolbarTitle(getString(R.string.text_trip));
        activity.setLocationCallback(this);
        // The timer shows every count above this.
        timerView.setTag(0d);
        // Step 0 never changes the trip; it only reads the current step from the server.
        updateTripStatus(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnTripStatus:
                // Asks for the step after the last one reported; for example, after step 2
                // (arrived), a press requests 3 (started).
                updateTripStatus(tripStatus + 1);
                break;
            case R.id.btnCallUser:
                // The country code and the number are joined with no separator.
                activity.dialPhone(CurrentTrip.getInstance().getPhoneCountryCode() + CurrentTrip.getInstance().getUserPhone());
                break;
            case R.id.btnChatUser:
                startActivity(new Intent(activity, ChatActivity.class));
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
        }
    }

    /**
     * 0 reads the trip's step from the server; another value asks the server to move to it.
     */
    private void updateTripStatus(int newStatus) {
        try {
            JSONObject parameters = new JSONObject();
            parameters.put("provider_id", activity.session.getProviderId());
            parameters.put("token", activity.session.getSessionToken());
            parameters.put("trip_id", activity.session.getTripId());
            ProviderApi api = ApiClient.getRetrofit().create(ProviderApi.class);
            Call<TripStatusResponse> call;
            // Only reads skip trip_status and the progress dialog; writes add both.
            if (newStatus == 0) {
                call = api.getTripStatus(ApiClient.createJsonBody(parameters));
            } else {
                parameters.put("trip_status", newStatus);
                if (newStatus == 4) {
                    // The stopped time the bubble service counted, in minutes as the trip keeps it.
                    parameters.put("waiting_time", activity.session.getTripStopDuration() / 60000d);
                }
                AppUtils.showProgressDialog(activity, "", false, null);
                call = api.setTripStatus(ApiClient.createJsonBody(parameters));
            }
            call.enqueue(new Callback<TripStatusResponse>() {
                @Override
                public void onResponse(Call<TripStatusResponse> call, Response<TripStatusResponse> response) {
                    // Hidden before the isAdded check, so the dialog is dismissed even when the
                    // fragment has already left.
                    AppUtils.hideProgressDialog();
                    if (isAdded() && activity.responseChecker.isResponseSuccessful(response)) {
                        if (response.body().isSuccess()) {
                            showTripStatus(response.body());
                        } else {
                            AppUtils.showErrorToast(response.body().getErrorCode(), activity);
                            // The trip is gone (cancelled or unknown): the map takes over.
                            if (response.body().getErrorCode() == 415) {
                                activity.openMapFragment(false);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<TripStatusResponse> call, Throwable t) {
                    AppUtils.hideProgressDialog();
                    AppLogger.handleException(logTag, t);
                }
            });
        } catch (JSONException e) {
            AppLogger.handleException(logTag, e);
        }
    }

    private void showTripStatus(TripStatusResponse response) {
        activity.responseChecker.updateTripUser(response.getUser());
        userNameText.setText(CurrentTrip.getInstance().getUserFirstName() + " " + CurrentTrip.getInstance().getUserLastName());
        Glide.with(activity).load(CurrentTrip.getInstance().getUserProfileImage()).error(R.drawable.ellipse).into(userImage);
        // Taken before tripStatus is overwritten, so it is true only on a move into step 3:
        // previous 2 and new 3 gives true, while 3 again gives false. Because tripStatus starts at
        // 0, reopening the screen during a started trip also counts as a start.
        boolean isStarting = tripStatus != 3 && response.getTripStatus() == 3;
        tripStatus = response.getTripStatus();
        switch (tripStatus) {
            case 0:
                // Not accepted yet: the request is answered on the map.
                activity.getIntent().putExtra("is_from_notification", true);
                activity.openMapFragment(true);
                return;
            case 1:
                statusButton.setText(R.string.text_arrived);
                break;
            case 2:
                statusButton.setText(R.string.text_start_trip);
                break;
            case 3:
                statusButton.setText(R.string.text_end_trip);
                if (isStarting) {
                    startTrip();
                }
                break;
            // Step 4 and any higher value end the trip here, without fetching a route.
            default:
                completeTrip();
                return;
        }
        // The route is fetched once per screen, from the trip's source to its destination, with
        // the session's provider-path setting.
        if (route == null) {
            new DirectionsFetcher(activity, this).drawRoute(
                    new LatLng(response.getSourceLatitude(), response.getSourceLongitude()),
                    new LatLng(response.getDestinationLatitude(), response.getDestinationLongitude()),
                    activity.session.getIsProviderPath());
        }
    }

    /**
     * From the start the trip's locations are stored and sent, and the timer runs.
     */
    private void startTrip() {
        // Marks the session's trip as running and wipes locations left from an earlier trip; the
        // reporter passed to deleteAll runs once the wipe finishes. The timer starts at the trip
        // time already counted.
        activity.session.setTripActive(true);
        // 6 is the started status the bubble service counts stopped time in.
        activity.session.setTripStatus(6);
        LocationRepository.getInstance(activity).deleteAll(new LocationReporter(this));
        timer = new Timer();
        // getTotalTime is in minutes: 2.5 becomes 150 seconds, the starting count for the task,
        // which runs at once and then every 1000 ms.
        timer.schedule(new TripTimerTask(this, (int) (CurrentTrip.getInstance().getTotalTime() * 60)), 0, 1000);
    }

    private void completeTrip() {
        // The timer stops before the broadcast and the invoice screen, so it does not keep running
        // behind them.
        stopTimer();
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("zaincar.partner.ACTION_ALERT_TRIP_COMPLTE"));
        activity.openInvoice();
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Minutes are not wrapped into hours: 125 shows "02:05" and 3725 shows "62:05". Locale.US
     * keeps the digits ASCII.
     */
    void showElapsedTime(int seconds) {
        timerView.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
    }

    /**
     * Sends the stored trip locations; once the server has them they are deleted.
     */
    void sendLocationToServer(JSONObject payload) {
        // Without a socket connection nothing is sent, and the stored locations wait for a later
        // fix.
        if (!SocketManager.getInstance().isConnected()) {
            return;
        }
        SocketManager.getInstance().getSocket().emit(SocketManager.UPDATE_LOCATION_EVENT, payload, new Ack() {
            @Override
            public void call(Object... args) {
                // The acknowledgement's first argument is the server's JSON reply; a missing reply
                // changes nothing.
                if (args != null && args.length > 0) {
                    ProviderLocationResponse response = ApiClient.getGson().fromJson(args[0].toString(), ProviderLocationResponse.class);
                    if (response.isSuccess()) {
                        CurrentTrip.getInstance().setTotalDistance(response.getTotalDistance());
                        CurrentTrip.getInstance().setTotalTime(response.getTotalTime());
                        // Advanced only after an acknowledged send, so each accepted batch is
                        // followed by a new id.
                        activity.session.setLocationUniqueId(activity.session.getLocationUniqueId() + 1);
                        // Deleted only after the server confirms, so a lost send leaves the
                        // locations to go with the next one.
                        LocationRepository.getInstance(activity).deleteAll(new SuccessCallback() {
                            @Override
                            public void onSuccess() {
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void onLocationChanged(Location location) {
        // Stored first, so the last location is kept even when the trip turns out to be cancelled.
        activity.setLastLocation(location);
        // While this screen is open, a rider's cancel only sets the flag (BaseActivity): it is seen here.
        if (activity.session.getIsTripCancelled()) {
            // Cleared before the dialog, so later fixes do not show it again.
            activity.session.putIsTripCancelled(false);
            stopTimer();
            activity.showTripCancelledDialog();
            activity.openMapFragment(false);
            return;
        }
        // Reports only while the trip is started and its timer is running, so fixes before the
        // start or after completion send nothing.
        if (tripStatus == 3 && timer != null) {
            new LocationReporter(this).onSuccess();
        }
    }

    @Override
    public void onRouteReady(PolylineOptions polylineOptions, String jsonRoute, int lineWidth) {
        // A failed route is ignored; route stays null, so the next status answer fetches it again.
        if (polylineOptions == null) {
            return;
        }
        route = polylineOptions;
        // Whichever arrives last, the map or the route, draws the line.
        if (googleMap != null) {
            googleMap.addPolyline(route);
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        if (route != null) {
            googleMap.addPolyline(route);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The flag is true only between onStart and onStop, while this screen is visible.
        activity.session.putIsTripScreenOpen(true);
    }

    @Override
    public void onStop() {
        // Cleared before super.onStop, so the flag is already false while the fragment stops.
        activity.session.putIsTripScreenOpen(false);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Stops the timer task so it does not keep running after the view is gone.
        stopTimer();
        super.onDestroyView();
    }
}
