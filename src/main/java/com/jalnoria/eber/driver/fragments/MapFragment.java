/*
 * Runs the driver's home screen: a Google map with a marker that follows and rotates with each
 * location fix, an online/offline toggle, and a panel for a pending trip request. On creation it
 * syncs the saved online status, loads the provider's profile for the header, and resets the
 * session's trip flags. When opened from a notification it fetches the request for the stored trip
 * id and shows it with a countdown in the activity's toolbar. Accepting, rejecting or letting the
 * countdown run out all go through respondTrip or clearTripRequest, which stop the timer, hide the
 * panel and either open the trip screen or clear the stored trip. The fragment registers itself
 * with the activity for location and connection-status callbacks.
 */
package com.jalnoria.eber.driver.fragments;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.jalnoria.eber.driver.MainDrawerActivity;
import com.jalnoria.eber.driver.api.ApiClient;
import com.jalnoria.eber.driver.api.ProviderApi;
import com.jalnoria.eber.driver.components.MyFontButton;
import com.jalnoria.eber.driver.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.driver.models.responsemodels.ProviderResponse;
import com.jalnoria.eber.driver.models.responsemodels.TripsResponse;
import com.jalnoria.eber.driver.models.singleton.CurrentTrip;
import com.jalnoria.eber.driver.servicelocation;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.AppUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zaincar.partner.R;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The driver's main screen: the map with the driver's position, going online or offline, and a
 * new trip request with its answer countdown in the toolbar.
 */
public class MapFragment extends BaseFragment implements MainDrawerActivity.LocationListener,
        MainDrawerActivity.StatusListener, OnMapReadyCallback {

    /**
     * Read once in onCreate; onActivityCreated uses it to choose between loading the pending
     * request and clearing the stored trip id.
     */
    private boolean isFromNotification;
    /**
     * Set only by a successful profile response; while it is false, each reconnect in
     * onStatusChanged tries the profile again.
     */
    private boolean isProfileLoaded;
    private GoogleMap googleMap;
    private Marker driverMarker;
    private MyFontButton onlineButton;
    private LinearLayout requestView;
    private TextView userNameText, userRateText;
    private ImageView userImage;
    /**
     * One countdown at a time: showTripRequest cancels any earlier one before creating the next.
     */
    private CountDownTimer requestTimer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the screen counts as opened normally, not from a notification.
        isFromNotification = getArguments() != null && getArguments().getBoolean("is_from_notification");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        onlineButton = view.findViewById(R.id.btnGoOnline);
        requestView = view.findViewById(R.id.llTripRequest);
        userNameText = view.findViewById(R.id.tvUserName);
        userRateText = view.findViewById(R.id.tvUserRate);
        userImage = view.findViewById(R.id.ivUserImage);
        onlineButton.setOnClickListener(this);
        view.findViewById(R.id.btnAccept).setOnClickListener(this);
        view.findViewById(R.id.btnReject).setOnClickListener(this);
        view.findViewById(R.id.btnShippingCenters).setOnClickListener(this);
        view.findViewById(R.id.btnTelegram).setOnClickListener(this);
        // A fresh map fragment is added with each view. The map arrives later in onMapReady; until
        // then googleMap is null and location fixes are only stored.
        SupportMapFragment mapView = SupportMapFragment.newInstance();
        getChildFragmentManager().beginTransaction().replace(R.id.mapFrame, mapView).commit();
        mapView.getMapAsync(this);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mainActivity.setToolbarTitle("Map");
        // Registering here routes the activity's location fixes and connection changes to this
        // fragment's onLocationChanged and onStatusChanged.
        mainActivity.setLocationCallback(this);
        mainActivity.setStatusListener(this);
        // The location service sends the driver's position while the status is 1. onStop writes
        // savedStatus back, so both follow the online state.
        mainActivity.savedStatus = mainActivity.session.getIsActive();
        mainActivity.session.putStatus(mainActivity.savedStatus);
        // An active value of 1 means the driver is online, so the button offers the opposite
        // action.
        onlineButton.setText(mainActivity.session.getIsActive() == 1 ? R.string.text_go_offline : R.string.text_go_online);
        loadProviderDetail();
        // On the map no trip runs: one the rider cancelled ends here, as a completed one does on
        // the invoice.
        mainActivity.session.setTripActive(false);
        mainActivity.session.setTripStatus(0);
        if (isFromNotification) {
            onNewIntentReceived();
        } else {
            // Without a request the map has no trip: a finished or refused one is over.
            mainActivity.session.putTripId("");
        }
    }

    /**
     * Each button id maps to one action; accept and reject differ only in the flag sent to
     * respondTrip.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnGoOnline:
                if (mainActivity.session.getIsActive() == 1) {
                    mainActivity.goOffline();
                } else {
                    // The foreground location service is started before goOnline, so fixes can
                    // flow as soon as the status turns online. ContextCompat uses
                    // startForegroundService on Android 8 and later and startService below it.
                    ContextCompat.startForegroundService(mainActivity, new Intent(mainActivity, servicelocation.class));
                    mainActivity.goOnline();
                }
                break;
            case R.id.btnAccept:
                respondTrip(1);
                break;
            case R.id.btnReject:
                respondTrip(0);
                break;
            case R.id.btnShippingCenters:
                mainActivity.openWalletForShipping();
                break;
            case R.id.btnTelegram:
                mainActivity.openTelegram();
                break;
        }
    }

    /**
     * Loads the request whose trip id the socket stored, if there is one.
     */
    public void onNewIntentReceived() {
        // Null or "" both count as no trip, so no call is made and the panel stays hidden.
        if (TextUtils.isEmpty(mainActivity.session.getTripId())) {
            return;
        }
        try {
            JSONObject parameters = new JSONObject();
            parameters.put("provider_id", mainActivity.session.getProviderId());
            parameters.put("token", mainActivity.session.getSessionToken());
            parameters.put("trip_id", mainActivity.session.getTripId());
            ApiClient.getRetrofit().create(ProviderApi.class).getTripRequest(ApiClient.createJsonBody(parameters))
                    .enqueue(new Callback<TripsResponse>() {
                        @Override
                        public void onResponse(Call<TripsResponse> call, Response<TripsResponse> response) {
                            // The answer can arrive after the fragment has left its activity;
                            // isAdded keeps it from touching views or session state then.
                            if (isAdded() && mainActivity.responseChecker.isResponseSuccessful(response)) {
                                // A request that is no longer open clears the stored trip id.
                                if (mainActivity.responseChecker.saveTripResponse(response.body())) {
                                    showTripRequest();
                                } else {
                                    clearTripRequest();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<TripsResponse> call, Throwable t) {
                            // A network failure is only logged; the panel and the stored trip id
                            // stay as they were.
                            AppLogger.handleException(tag, t);
                        }
                    });
        } catch (JSONException e) {
            AppLogger.handleException(tag, e);
        }
    }

    /**
     * Fills the panel from the CurrentTrip singleton, then starts the answer countdown.
     */
    private void showTripRequest() {
        CurrentTrip trip = CurrentTrip.getInstance();
        userNameText.setText(trip.getUserFirstName() + " " + trip.getUserLastName());
        userRateText.setText(mainActivity.responseChecker.ratioFormat.format(trip.getUserRate()));
        Glide.with(mainActivity).load(trip.getUserProfileImage()).error(R.drawable.ellipse).into(userImage);
        requestView.setVisibility(View.VISIBLE);
        // Cancels a countdown left from an earlier request so two timers never write the toolbar
        // text or clear the request twice.
        if (requestTimer != null) {
            requestTimer.cancel();
        }
        // getTimeLeft counts seconds and CountDownTimer takes milliseconds: 15 becomes 15000 ms,
        // ticking each second. The shown value truncates, so a tick with 9400 ms left shows 9. A
        // zero or negative time makes start() call onFinish at once, which clears the request.
        requestTimer = new CountDownTimer(trip.getTimeLeft() * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mainActivity.remainingTimeView.setText(String.valueOf(millisUntilFinished / 1000));
                mainActivity.remainingTimeView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                // An unanswered request expires locally, with no call to the server, just as a
                // rejected one is cleared.
                clearTripRequest();
            }
        }.start();
    }

    /**
     * Hides the toolbar countdown even when no timer exists, so it is always safe to call.
     */
    private void stopRequestTimer() {
        if (requestTimer != null) {
            requestTimer.cancel();
            requestTimer = null;
        }
        mainActivity.remainingTimeView.setVisibility(View.GONE);
    }

    /**
     * Stopping the timer first keeps a late tick from showing the countdown again after the panel
     * is hidden. Then the stored trip id and the CurrentTrip data are dropped together.
     */
    private void clearTripRequest() {
        stopRequestTimer();
        requestView.setVisibility(View.GONE);
        mainActivity.session.putTripId("");
        CurrentTrip.getInstance().clearData();
    }

    /**
     * 1 accepts the request and opens the trip screen, 0 rejects it.
     */
    private void respondTrip(final int isAccepted) {
        // The progress dialog blocks further taps until an answer or a failure comes back.
        AppUtils.showProgressDialog(mainActivity, "", false, null);
        try {
            JSONObject parameters = new JSONObject();
            parameters.put("provider_id", mainActivity.session.getProviderId());
            parameters.put("token", mainActivity.session.getSessionToken());
            parameters.put("trip_id", mainActivity.session.getTripId());
            parameters.put("is_provider_accepted", isAccepted);
            ApiClient.getRetrofit().create(ProviderApi.class).respondsTrip(ApiClient.createJsonBody(parameters))
                    .enqueue(new Callback<IsSuccessResponse>() {
                        @Override
                        public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                            if (isAdded() && mainActivity.responseChecker.isResponseSuccessful(response)) {
                                AppUtils.hideProgressDialog();
                                // Only a successful accept opens the trip screen. For example, a
                                // rejection (0) that succeeds and an accept (1) that fails both
                                // reach clearTripRequest; only the failure shows an error toast.
                                if (response.body().isSuccess() && isAccepted == 1) {
                                    stopRequestTimer();
                                    // The launch extra would bring the map back on the next resume.
                                    mainActivity.getIntent().removeExtra("is_from_notification");
                                    mainActivity.openTripFragment();
                                } else {
                                    if (!response.body().isSuccess()) {
                                        AppUtils.showErrorToast(response.body().getErrorCode(), mainActivity);
                                    }
                                    clearTripRequest();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                            // On a network failure the panel and its countdown stay up, so the
                            // driver can answer again before time runs out.
                            AppUtils.hideProgressDialog();
                            AppLogger.handleException(tag, t);
                        }
                    });
        } catch (JSONException e) {
            AppLogger.handleException(tag, e);
        }
    }

    /**
     * The driver's rating, trips and wallet for the toolbar and the drawer header.
     */
    private void loadProviderDetail() {
        // Sends only the provider id and token; the result goes to the activity's header through
        // updateProfileInfo.
        try {
            JSONObject parameters = new JSONObject();
            parameters.put("provider_id", mainActivity.session.getProviderId());
            parameters.put("token", mainActivity.session.getSessionToken());
            ApiClient.getRetrofit().create(ProviderApi.class).getProviderDetail(ApiClient.createJsonBody(parameters))
                    .enqueue(new Callback<ProviderResponse>() {
                        @Override
                        public void onResponse(Call<ProviderResponse> call, Response<ProviderResponse> response) {
                            if (isAdded() && mainActivity.responseChecker.isResponseSuccessful(response)) {
                                if (response.body().isSuccess()) {
                                    // Marks the header as loaded so later reconnects do not
                                    // request it again.
                                    isProfileLoaded = true;
                                    mainActivity.updateProfileInfo(response.body().getProvider());
                                } else {
                                    AppUtils.showErrorToast(response.body().getErrorCode(), mainActivity);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ProviderResponse> call, Throwable t) {
                            AppLogger.handleException(tag, t);
                        }
                    });
        } catch (JSONException e) {
            AppLogger.handleException(tag, e);
        }
    }

    /**
     * The marker is created on the first fix after the map is ready and moved on later ones. Its
     * rotation is the bearing from the previous stored location to this one, so setLastLocation
     * must run after the bearing is taken. The camera follows at zoom 16.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (googleMap != null) {
            LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
            if (driverMarker == null) {
                driverMarker = googleMap.addMarker(new MarkerOptions().position(position).flat(true));
            } else {
                driverMarker.setPosition(position);
            }
            driverMarker.setRotation(mainActivity.bearingBetween(mainActivity.lastLocation, location));
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 16));
        }
        // Stored even without a map, so the next fix has a previous point to take its bearing
        // from.
        mainActivity.setLastLocation(location);
    }

    @Override
    public void onStatusChanged(boolean isConnected) {
        // A header that could not load offline is loaded once the connection is back.
        if (isConnected && !isProfileLoaded && isAdded()) {
            loadProviderDetail();
        }
    }

    /**
     * Draws a location the activity already holds at once, instead of waiting for the next fix.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        if (mainActivity.currentLocation != null) {
            onLocationChanged(mainActivity.currentLocation);
        }
    }

    @Override
    public void onDestroyView() {
        // Cancelling keeps onTick and onFinish from touching the toolbar or the destroyed panel
        // after the view is gone.
        if (requestTimer != null) {
            requestTimer.cancel();
        }
        super.onDestroyView();
    }
}
