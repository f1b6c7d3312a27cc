/*
 * Collects a star rating and optional comment for the finished trip inside MainDrawerActivity.
 * onCreateView binds the views and sets the toolbar title. onActivityCreated then fills in the
 * trip time and distance from the CurrentTrip singleton, and the user's photo and name from
 * mainActivity.currentTrip. Pressing done requires a non-zero rating before submitFeedback posts
 * the provider id, trip id, review text, token and rating. On success the current trip data is
 * cleared and the map screen opens.
 */
package com.jalnoria.eber.driver.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.jalnoria.eber.driver.api.ApiClient;
import com.jalnoria.eber.driver.api.DataManager;
import com.jalnoria.eber.driver.api.ProviderApi;
import com.jalnoria.eber.driver.components.MyFontButton;
import com.jalnoria.eber.driver.components.MyFontEdittextView;
import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.driver.models.singleton.CurrentTrip;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.AppUtils;
import com.zaincar.partner.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackFragment extends BaseFragment {

    private MyFontTextView tripDistanceText, tripTimeText,driverNameText;
    /**
     * Shows the trip user's profile image, which is loaded in onActivityCreated.
     */
    private ImageView driverImage;
    private RatingBar ratingBar;
    private MyFontEdittextView commentInput;
    private MyFontButton doneButton;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Switches the toolbar to the rounded-bottom background with elevation for this screen.
        mainActivity.setToolbarBackground(true, R.drawable.toolbar_bg_rounded_bottom, R.dimen.toolbar_elevation);
        mainActivity.setToolbarTitle(mainActivity.getResources().getString(R.string.text_feed_back));
        // Time and distance come from the CurrentTrip singleton, which InvoiceFragment.showInvoice
        // fills. ratioFormat formats the minutes and priceFormat formats the distance.
        tripTimeText.setText(mainActivity.responseChecker.ratioFormat.format(CurrentTrip.getInstance().getTotalTime())
                + " " + mainActivity.getResources().getString(R.string.text_unit_mins));
        tripDistanceText.setText(
                mainActivity.responseChecker.priceFormat.format(CurrentTrip.getInstance().getTotalDistance())
                        + " " + AppUtils.getDistanceUnit(mainActivity, CurrentTrip.getInstance().getUnit()));
        // Loads the user's photo scaled to 200 by 200 and center-cropped. The ellipse drawable
        // shows while loading and when the load fails.
        Glide.with(mainActivity)
                .load(mainActivity.currentTrip.getUserProfileImage())
                .placeholder(R.drawable.ellipse)
                .error(R.drawable.ellipse)
                .override(200, 200)
                .centerCrop()
                .into(driverImage);

        driverNameText.setText(mainActivity.currentTrip.getUserFirstName()
                + " " + mainActivity.currentTrip.getUserLastName());

        doneButton.setOnClickListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);
        // mainActivity is already set here, because BaseFragment.onCreate runs before
        // onCreateView.
        mainActivity.setToolbarTitle(mainActivity.getResources().getString(R.string.text_feed_back));
        tripDistanceText = (MyFontTextView) view.findViewById(R.id.tvTripDistance);
        tripTimeText = (MyFontTextView) view.findViewById(R.id.tvTripTime);
        driverImage = (ImageView) view.findViewById(R.id.ivDriverImage);
        commentInput = (MyFontEdittextView) view.findViewById(R.id.etComment);
        ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
        driverNameText=(MyFontTextView) view.findViewById(R.id.tvDriverFullName);
        doneButton = (MyFontButton) view.findViewById(R.id.btnFeedBackDone);
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnFeedBackDone: {
                // An untouched bar reports 0, so feedback cannot be sent until at least some
                // rating is chosen.
                if (ratingBar.getRating() != 0.0) {
                    submitFeedback();
                } else {
                    AppUtils.showToast(mainActivity.getResources().getString(R.string.msg_give_ratting), mainActivity);
                }
            }
            // The break sits after the case block's braces but still ends the case.
            break;
        }
    }

    public void submitFeedback() {
        JSONObject parameters = new JSONObject();
        // Waiting dialog. It is hidden in both response branches, or by the network-error helper
        // on failure.
        AppUtils.showProgressDialog(mainActivity, mainActivity.getResources().getString(R.string.msg_waiting_for_ratting), false, null);
        try {
            parameters.accumulate("provider_id", mainActivity.session.getProviderId());
            parameters.accumulate("trip_id", mainActivity.session.getTripId());
            // The comment may be empty; it is sent as typed.
            parameters.accumulate("review", commentInput.getText().toString());
            parameters.accumulate("token", mainActivity.session.getSessionToken());
            // Sent as the float value the RatingBar reports.
            parameters.accumulate("rating", ratingBar.getRating());
            Call<IsSuccessResponse> responseCall = ApiClient.getRetrofit().create(ProviderApi.class).giveProviderRating(ApiClient.createJsonBody(parameters));
            responseCall.enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                    if (DataManager.getInstance().isResponseSuccessful(response)) {
                        if (response.body().isSuccess()) {
                            // Trip data is cleared first. The map then opens only if this fragment
                            // is still attached, because the reply may arrive after it was
                            // removed.
                            mainActivity.currentTrip.clearData();
                            if (isAdded()) {
                                mainActivity.openMapFragment(false);
                            }
                            AppUtils.hideProgressDialog();
                        } else {
                            AppUtils.hideProgressDialog();
                            // Error code 437 also leads back to the map, with no toast and without
                            // clearing currentTrip; any other code is shown as a toast.
                            if (response.body().getErrorCode() == 437) {
                                mainActivity.openMapFragment(false);
                            } else {
                                AppUtils.showErrorToast(response.body().getErrorCode(), mainActivity);
                            }
                        }

                    }
                }

                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    // Network failure: the dialog is hidden and the network error is shown,
                    // leaving the user on this screen to press done again.
                    AppUtils.hideProgressAndShowNetworkError(mainActivity);
                    AppLogger.handleException(FeedbackFragment.class.getSimpleName(), t);
                }
            });

        } catch (JSONException e) {
            AppLogger.handleException("FeedbackFragment", e);
        }
    }
}
