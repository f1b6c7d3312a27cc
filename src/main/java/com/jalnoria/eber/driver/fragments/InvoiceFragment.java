/*
 * Shows the fare invoice for the session's current trip and lets the provider confirm it before
 * giving feedback. onActivityCreated prepares the currency format, marks the session trip
 * inactive, wires both the toolbar icon and the submit button to confirmInvoice, and calls
 * loadInvoice. loadInvoice fetches the trip with its city pricing, renders them through
 * showInvoice and updates the points. If the trip is not yet ended it calls submitPayment, which
 * reloads the invoice when the reply carries no payment method. confirmInvoice posts the
 * confirmation and opens feedback, and showInvoice copies time, distance and unit into the
 * CurrentTrip singleton that FeedbackFragment reads.
 */
package com.jalnoria.eber.driver.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.github.rahatarmanahmed.cpv.CircularProgressViewAdapter;
import com.jalnoria.eber.driver.adapter.InvoiceAdapter;
import com.jalnoria.eber.driver.api.ApiClient;
import com.jalnoria.eber.driver.api.DataManager;
import com.jalnoria.eber.driver.api.ProviderApi;
import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.components.MyFontTextViewMedium;
import com.jalnoria.eber.driver.models.datamodels.CityType;
import com.jalnoria.eber.driver.models.datamodels.Trip;
import com.jalnoria.eber.driver.models.responsemodels.InvoiceResponse;
import com.jalnoria.eber.driver.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.driver.models.responsemodels.PaymentResponse;
import com.jalnoria.eber.driver.models.singleton.CurrentTrip;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.AppUtils;
import com.zaincar.partner.R;

import java.text.NumberFormat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceFragment extends BaseFragment {
    private Button submitButton;
    private RecyclerView invoiceList;
    private ImageView paymentImage;
    private TextView paymentWithText;
    private TextView invoiceNumberText;
    private MyFontTextViewMedium tripTypeText;
    private MyFontTextView minFareText;
    private TextView pointsMessageText;
    private TextView distanceText;
    private TextView tripTimeText;
    private TextView totalText, totalLabelText;
    /**
     * Full-screen progress dialog owned by this fragment, separate from the shared AppUtils
     * dialog. showProgress creates it and dismissProgress closes it.
     */
    private Dialog progressDialog;
    private CircularProgressView progressView;
    /**
     * Currency format for the wallet currency with at most two decimals. It is built in
     * onActivityCreated and must exist before showInvoice runs.
     */
    private NumberFormat numberFormat;

    /**
     * Distance unit label for the invoice being shown, refreshed on each showInvoice.
     */
    private String distanceUnit;

    /**
     * Fetches the invoice using the trip id, token and provider id from the session.
     */
    private void loadInvoice() {
        // Hides any shared AppUtils dialog, such as one shown by submitPayment, so the two
        // spinners never overlap.
        AppUtils.hideProgressDialog();
        showProgress(mainActivity);
        JSONObject parameters = new JSONObject();
        try {
            parameters.put("trip_id", mainActivity.session.getTripId());
            parameters.put("token", mainActivity.session.getSessionToken());
            parameters.put("provider_id", mainActivity.session.getProviderId());
            Call<InvoiceResponse> responseCall = ApiClient.getRetrofit().create(ProviderApi.class).getProviderInvoice(ApiClient.createJsonBody(parameters));
            responseCall.enqueue(new Callback<InvoiceResponse>() {
                @Override
                public void onResponse(Call<InvoiceResponse> call, Response<InvoiceResponse> response) {
                    if (DataManager.getInstance().isResponseSuccessful(response)) {
                        if (response.body().isSuccess()) {
                            // The fragment's own spinner is dismissed in every reply branch and on
                            // failure.
                            dismissProgress();
                                Trip invoice = response.body().getTrip();

                            // The trip and its CityType pricing from getTripService drive every
                            // rendered field.
                            showInvoice(invoice,response.body().getTripService());

                            // The resource text's "$$" placeholder is replaced with the trip's
                            // points; with 20 points, 20 stands where "$$" was.
                            String msg = mainActivity.getResources().getString(R.string.ponits_invoice).replace("$$", String.valueOf(invoice.getPonits()));
                            pointsMessageText.setText(msg);
                            // The session's point balance comes from the response root, not from
                            // the trip, and the activity's points label is then refreshed from it.
                            mainActivity.session.setUserPoints(response.body().getPonits());
                            mainActivity.refreshPointsText();

                            // isTripEnd 0 triggers payment. submitPayment may call loadInvoice
                            // again, so the cycle repeats while the server keeps reporting 0 and
                            // returning no payment method.
                            if (invoice.getIsTripEnd() == 0) {
                                submitPayment();
                            } else {
                                invoice.getPaymentStatus();
                            }
                        } else {
                            dismissProgress();
                            AppUtils.showErrorToast(response.body().getErrorCode(), mainActivity);
                        }
                    } else {
                        // A rejected response only dismisses the spinner here.
                        dismissProgress();
                    }
                }

                @Override
                public void onFailure(Call<InvoiceResponse> call, Throwable t) {
                    dismissProgress();
                    // Closes both this fragment's spinner and any shared dialog before showing the
                    // network error.
                    AppUtils.hideProgressAndShowNetworkError(mainActivity);
                    AppLogger.handleException(InvoiceFragment.class.getSimpleName(), t);
                }
            });

        } catch (JSONException e) {
            AppLogger.handleException("invoice_fragment", e);
        }
    }

    /**
     * Settles payment for a trip the server reports as not ended, sending a tip of 0, and may then
     * reload the invoice.
     */
    private void submitPayment() {
        // Shows the shared AppUtils dialog; it is hidden when the reply is accepted, or by the
        // network-error helper.
        AppUtils.showProgressDialog(mainActivity, "", false, null);
        JSONObject parameters = new JSONObject();
        try {
            parameters.put("provider_id", mainActivity.session.getProviderId());
            parameters.put("token", mainActivity.session.getSessionToken());
            parameters.put("trip_id", mainActivity.session.getTripId());
            parameters.put("tip_amount", 0);
            Call<PaymentResponse> paymentResponseCall = ApiClient.getRetrofit().create(ProviderApi.class).payPayment(ApiClient.createJsonBody(parameters));
            paymentResponseCall.enqueue(new Callback<PaymentResponse>() {
                @Override
                public void onResponse(Call<PaymentResponse> call, Response<PaymentResponse> response) {
                    if (DataManager.getInstance().isResponseSuccessful(response)) {
                        AppUtils.hideProgressDialog();
                        if (response.body().isSuccess()) {
                            // A successful reply with an empty payment method triggers a fresh
                            // loadInvoice so the figures are reloaded. A non-empty method leaves
                            // the invoice as shown.
                            if (TextUtils.isEmpty(response.body().getPaymentMethod())) {
                                loadInvoice();
                            }
                        } else {
                            AppUtils.showErrorToast(response.body().getErrorCode(), mainActivity);
                        }
                        // This runs whatever isSuccess says, so a failed reply can produce both
                        // the error-code toast and this message.
                        if (!TextUtils.isEmpty(response.body().getError())) {
                            AppUtils.showToast(response.body().getError(), mainActivity);
                        }
                    }
                }

                @Override
                public void onFailure(Call<PaymentResponse> call, Throwable t) {
                    AppUtils.hideProgressAndShowNetworkError(mainActivity);
                    AppLogger.handleException(TripFragment.class.getSimpleName(),t);
                }
            });
        } catch (JSONException e) {
            AppLogger.handleException("MainDrawerActivity",e);
        }
    }


    /**
     * Confirms the shown invoice to the server; only a successful reply moves on to the feedback
     * screen.
     */
    private void confirmInvoice() {
        AppUtils.showProgressDialog(mainActivity, mainActivity.getResources().getString(R.string.msg_waiting_for_invoice), false, null);

        JSONObject parameters = new JSONObject();
        try {
            parameters.put("trip_id", mainActivity.session.getTripId());
            parameters.put("token", mainActivity.session.getSessionToken());
            parameters.put("provider_id", mainActivity.session.getProviderId());
            Call<IsSuccessResponse> responseCall=ApiClient.getRetrofit().create(ProviderApi.class)
                    .submitProviderInvoice(ApiClient.createJsonBody(parameters));

            responseCall.enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                    if (DataManager.getInstance().isResponseSuccessful(response)) {
                        AppUtils.hideProgressDialog();
                        if (response.body().isSuccess()) {
                            // The reply may arrive after the fragment is detached, so feedback
                            // opens only while it is attached.
                            if (isAdded()) {
                                mainActivity.openFeedback();
                            }
                        } else {
                            AppUtils.showErrorToast(response.body().getErrorCode(), mainActivity);
                            }
                    }
                }

                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    AppUtils.hideProgressAndShowNetworkError(mainActivity);
                    AppLogger.handleException(InvoiceFragment.class.getSimpleName(),t);
                }
            });
        } catch (JSONException e) {
            AppLogger.handleException("invoice_fragment",e);
        }
    }

    /**
     * Renders one invoice into the views, then builds the fare rows from the trip and its city
     * pricing.
     */
    private void showInvoice(Trip invoiceTrip, CityType city ) {
        distanceUnit = AppUtils.getDistanceUnit(mainActivity, invoiceTrip.getUnit());
        // The minimum-fare note is made visible only when the trip used the minimum fare and its
        // type is 0. For example, a city minimum fare of 5 renders as the start text, then 5 in
        // the currency format, then the applied text.
        if (invoiceTrip.getIsMinFareUsed() == 1 && invoiceTrip.getTripType() == 0) {
            minFareText.setVisibility(View.VISIBLE);
            minFareText.setText(mainActivity.getResources().getString(R.string.start_min_fare) +
                    " " + numberFormat.format(
                            city.getMinFare()) +
                    " " + mainActivity.getResources().getString(R.string.text_applied));
        }

        // Payment mode 1 shows the cash icon and text; every other value shows the card ones.
        if (invoiceTrip.getPaymentMode() == 1) {
            paymentImage.setImageDrawable(AppCompatResources.getDrawable(mainActivity, R.drawable.cash));
            paymentWithText.setText(mainActivity.getResources().getString(R.string.text_payment_with_cash));
        } else {
            paymentImage.setImageDrawable(AppCompatResources.getDrawable(mainActivity, R.drawable.card));
            paymentWithText.setText(mainActivity.getResources().getString(R.string.text_payment_with_card));
        }
        invoiceNumberText.setText(invoiceTrip.getInvoiceNumber());
        // Distance uses DataManager's priceFormat and time uses its ratioFormat, followed by the
        // unit label and the minutes label.
        distanceText.setText(DataManager.getInstance().priceFormat.format(invoiceTrip.getTotalDistance()) + " " + distanceUnit);
        tripTimeText.setText(DataManager.getInstance().ratioFormat.format(invoiceTrip.getTotalTime()) + " " + mainActivity.getResources().getString(R.string.text_unit_mins));

        // The total shown is the trip's provider-have-cash amount in the wallet currency. Both
        // total views stay hidden from onActivityCreated until this point.
        totalText.setText(numberFormat.format(invoiceTrip.getProviderHaveCash()));
        totalText.setVisibility(View.VISIBLE);
        totalLabelText.setVisibility(View.VISIBLE);
        // Copies time, distance and unit into the CurrentTrip singleton so FeedbackFragment can
        // show them later.
        CurrentTrip.getInstance().setTotalTime(invoiceTrip.getTotalTime());
        CurrentTrip.getInstance().setTotalDistance(invoiceTrip.getTotalDistance());
        CurrentTrip.getInstance().setUnit(invoiceTrip.getUnit());
        // Types 13, 12 and 11 map to the city, zone and airport labels. Any other type shows the
        // fixed-price label only for fixed-fare trips and otherwise hides the label.
        switch (invoiceTrip.getTripType()) {
            case 13: {
                tripTypeText.setVisibility(View.VISIBLE);
                tripTypeText.setText(mainActivity.getResources().getString(R.string.text_city_trip));
            }
            break;
            case 12: {
                tripTypeText.setVisibility(View.VISIBLE);
                tripTypeText.setText(mainActivity.getResources().getString(R.string.text_zone_trip));
            }
            break;
            case 11: {
                tripTypeText.setVisibility(View.VISIBLE);
                tripTypeText.setText(mainActivity.getResources().getString(R.string.text_airport_trip));
            }
            break;
            default: {
                if (invoiceTrip.isFixedFare()) {
                    tripTypeText.setVisibility(View.VISIBLE);
                    tripTypeText.setText(mainActivity.getResources().getString(R.string.text_fixed_price));
                } else {
                    tripTypeText.setVisibility(View.GONE);
                }
            }
        }
        if (invoiceList != null) {
            // Rows come from responseChecker.createTripInvoice, which gets the trip, the city
            // pricing and the same currency format used for the total.
            invoiceList.setAdapter(
                    new InvoiceAdapter(mainActivity.responseChecker.createTripInvoice(mainActivity,
                            invoiceTrip, city, numberFormat)));
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The format must be ready before loadInvoice, whose reply passes it on to showInvoice.
        numberFormat=mainActivity.helper.getCurrencyFormat(mainActivity.session.getWalletCurrencyCode());
        numberFormat.setMaximumFractionDigits(2);
        // The totals stay hidden until showInvoice fills them.
        totalLabelText.setVisibility(View.GONE);
        totalText.setVisibility(View.GONE);
        mainActivity.setToolbarBackground(false, R.color.color_white, 0);
        // Opening the invoice marks the session trip inactive with status 0, even before the
        // invoice has loaded.
        mainActivity.session.setTripActive(false);
        mainActivity.session.setTripStatus(0);
        mainActivity.setToolbarTitle(mainActivity.getResources().getString(R.string.text_invoice));
        // The toolbar's done icon and the submit button below both call confirmInvoice.
        mainActivity.setToolbarIcon(AppCompatResources.getDrawable(mainActivity, R.drawable.ic_done_black_24dp),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmInvoice();
                    }
                });

        invoiceList.setLayoutManager(new LinearLayoutManager(mainActivity));
        invoiceList.setNestedScrollingEnabled(false);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmInvoice();
            }
        });

        loadInvoice();
    }

    @Override
    public void onClick(View view) {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invoice, container, false);
        submitButton = (Button) view.findViewById(R.id.invoiceSubmitBtn);
        paymentImage = (ImageView) view.findViewById(R.id.ivPaymentImage);
        paymentWithText = (TextView) view.findViewById(R.id.tvPaymentWith);
        invoiceNumberText = (TextView) view.findViewById(R.id.tvInvoiceNumber);
        tripTypeText = (MyFontTextViewMedium) view.findViewById(R.id.tvInvoiceTripType);
        minFareText = (MyFontTextView) view.findViewById(R.id.tvInvoiceMinFareApplied);
        pointsMessageText = (TextView) view.findViewById(R.id.tvPonitMessage);
        distanceText = (TextView) view.findViewById(R.id.tvInvoiceDistance);
        tripTimeText = (TextView) view.findViewById(R.id.tvInvoiceTripTime);
        totalText = (TextView) view.findViewById(R.id.tvInvoiceTotal);
        totalLabelText = (TextView) view.findViewById(R.id.tvTotalText);
        invoiceList = (RecyclerView) view.findViewById(R.id.rcvInvoice);
        return view;
    }

    /**
     * Closes this fragment's own dialog. The null checks make it a no-op before showProgress has
     * run, and any exception from dismissing is logged under the class tag.
     */
    public void dismissProgress() {
        try {
            if (progressDialog != null && progressView != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            AppLogger.handleException(tag,e);
        }
    }

    public void showProgress(Context context) {
        // The context must be an AppCompatActivity. Nothing is shown while it is finishing, and a
        // dialog already showing is kept instead of stacking a second one.
        if (!((AppCompatActivity) context).isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                return;
            }
            progressDialog = new Dialog(context);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.circuler_progerss_bar_two);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            progressView = progressDialog.findViewById(R.id.ivProgressBarTwo);
            progressView.addListener(new CircularProgressViewAdapter() {
                @Override
                public void onAnimationReset() {
                }

                @Override
                public void onProgressUpdate(float currentProgress) {
                }

                @Override
                public void onProgressUpdateEnd(float currentProgress) {
                }

                @Override
                public void onModeChanged(boolean isIndeterminate) {
                }
            });
            progressView.startAnimation();
            // The dialog cannot be cancelled by the user; it stays until dismissProgress closes
            // it.
            progressDialog.setCancelable(false);
            WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
            // A full-height window with zero dim and a transparent background lets the spinner sit
            // over the screen without darkening it.
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            progressDialog.getWindow().setAttributes(lp);
            progressDialog.getWindow().setDimAmount(0);
            progressDialog.show();
        }
    }
}
