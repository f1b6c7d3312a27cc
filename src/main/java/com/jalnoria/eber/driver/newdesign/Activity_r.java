/*
 * Lets the provider redeem points at one of three tiers. onCreate shows the stored balance and a
 * personalised welcome, saves the device id, wires the three tier layouts and the history button,
 * and then loadPointsData fetches points, rating and the tier thresholds. A tap on a tier checks
 * the shown balance against that tier's threshold and a five-second click guard before asking for
 * confirmation. Confirming calls redeemPoints with the tier number, and a successful reply writes
 * the new balance to the screen and to the session. The history button opens Act_Ponits_History.
 */
package com.jalnoria.eber.driver.newdesign;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnoria.eber.driver.BaseActivity;
import com.jalnoria.eber.driver.PaymentActivity;
import com.jalnoria.eber.driver.api.ApiClient;
import com.jalnoria.eber.driver.api.DataManager;
import com.jalnoria.eber.driver.api.ProviderApi;
import com.jalnoria.eber.driver.components.ConfirmDialog;
import com.jalnoria.eber.driver.components.MyFontButton;
import com.jalnoria.eber.driver.models.datamodels.dataappandponit;
import com.jalnoria.eber.driver.models.responsemodels.ponitwallet;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.AppUtils;
import com.jalnoria.eber.driver.utils.SessionManager;
import com.tapadoo.alerter.Alerter;
import com.zaincar.partner.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_r extends BaseActivity {
    /**
     * balanceView's text is the balance that onClick compares against the tier thresholds.
     */
    TextView balanceView, welcomeView, p1dView, p2dView, p3dView;
    SessionManager sessionManager;
    private LinearLayout li1Layout, li2Layout, li3Layout;
    /**
     * These defaults apply until loadPointsData replaces them with the server's P1 to P3 values.
     */
    private int p1Points = 1800, p2Points = 3400, p3Points = 8200;
    private MyFontButton ponitsHistoryButton;
    private ConfirmDialog confirmDialog;
    // time of the last accepted redeem click, used to ignore repeated clicks within 5 seconds
    long lastClickTime = 0;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.li1:
                // The balance text must parse as an int, and Integer.parseInt throws on text such
                // as empty or decimal values. A balance below the threshold shows error toast
                // 45923 instead of the dialog.
                if (Integer.parseInt(balanceView.getText().toString()) >= p1Points) {
                    // Example: lastClickTime starts at 0, so the first tap passes. If a tap is
                    // accepted at 10000 ms, a tap at 14000 fails because 14000 > 15000 is false,
                    // and it shows the spam toast. A tap at 15001 passes.
                    if (System.currentTimeMillis() > lastClickTime + 5000) {
                        showConfirmDialog(1);
                        lastClickTime = System.currentTimeMillis();
                    } else
                        Toast.makeText(Activity_r.this, R.string.spam_protection, Toast.LENGTH_SHORT).show();

                } else
                    AppUtils.showErrorToast(45923, this);
                break;
            case R.id.li2:

                if (Integer.parseInt(balanceView.getText().toString()) >= p2Points) {
                    // The li2 and li3 branches record the time before opening the dialog, and li1
                    // records it after. Both orders give the same five-second window.
                    if (System.currentTimeMillis() > lastClickTime + 5000) {
                        lastClickTime = System.currentTimeMillis();

                        showConfirmDialog(2);
                    } else
                        Toast.makeText(Activity_r.this, R.string.spam_protection, Toast.LENGTH_SHORT).show();
                } else
                    AppUtils.showErrorToast(45923, this);

                break;
            case R.id.li3:

                if (Integer.parseInt(balanceView.getText().toString()) >= p3Points) {
                    if (System.currentTimeMillis() > lastClickTime + 5000) {
                        lastClickTime = System.currentTimeMillis();
                        showConfirmDialog(3);
                    } else
                        Toast.makeText(Activity_r.this, R.string.spam_protection, Toast.LENGTH_SHORT).show();
                } else
                    AppUtils.showErrorToast(45923, this);
                break;
            case R.id.btn_ponits_history:
                openPointsHistory();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_r);
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.ponit_title_history));
        sessionManager = SessionManager.getInstance(this);
        balanceView = (TextView) findViewById(R.id.balance);
        welcomeView = (TextView) findViewById(R.id.welcome_ponit);
        ponitsHistoryButton = (MyFontButton) findViewById(R.id.btn_ponits_history);

        p1dView = (TextView) findViewById(R.id.p1d);
        p2dView = (TextView) findViewById(R.id.p2d);
        p3dView = (TextView) findViewById(R.id.p3d);

        li1Layout = (LinearLayout) findViewById(R.id.li1);
        li2Layout = (LinearLayout) findViewById(R.id.li2);
        li3Layout = (LinearLayout) findViewById(R.id.li3);

        li3Layout.setOnClickListener(this);
        li2Layout.setOnClickListener(this);
        li1Layout.setOnClickListener(this);

        ponitsHistoryButton.setOnClickListener(this);

        // The device id is stored in the session before loadPointsData runs, because that request
        // sends it as "serial". If reading it throws, the trace is printed and the session keeps
        // its previous value.
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
            sessionManager.setAndroidId(androidId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Shows the points saved in the session right away. loadPointsData refreshes the session
        // value but does not rewrite this view.
        balanceView.setText(sessionManager.getUserPoints());
        // Fills the "%123%" placeholder in the welcome text with the provider's first name.
        String welcomeString = getResources().getString(R.string.ponit_welcome).replace("%123%", sessionManager.getFirstName());
        welcomeView.setText(welcomeString);

        loadPointsData();
    }

    private void openPointsHistory() {
        Intent intent = new Intent(Activity_r.this, Act_Ponits_History.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Shows no progress dialog. On an accepted reply it saves points and rating to the session,
     * replaces the three thresholds and labels each tier with its value followed by "Ponit". On a
     * failure it only logs, so the thresholds keep their previous values.
     */
    void loadPointsData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", sessionManager.getProviderId());
            jsonObject.put("token", sessionManager.getSessionToken());
            jsonObject.put("device_token", sessionManager.getDeviceToken());
            jsonObject.put("serial", sessionManager.getAndroidId());
            ApiClient.getRetrofit()
                    .create(ProviderApi.class)
                    .getProviderInfos(ApiClient.createJsonBody(jsonObject))
                    .enqueue(new Callback<dataappandponit>() {
                        // Suppresses the lint warning for building the tier labels by
                        // concatenation.
                        @SuppressLint("SetTextI18n")
                        @Override
                        public void onResponse(
                                Call<dataappandponit> call,
                                Response<dataappandponit> response) {
                            if (responseChecker.isResponseSuccessful(response)) {
                                sessionManager.setUserPoints(String.valueOf(response.body().getUser_ponit()));
                                sessionManager.setUserRating(String.valueOf(response.body().getUser_rating()));
                                p1Points = response.body().getP1();
                                p2Points = response.body().getP2();
                                p3Points = response.body().getP3();
                                p1dView.setText(response.body().getP1() + " " + "Ponit");
                                p2dView.setText(response.body().getP2() + " " + "Ponit");
                                p3dView.setText(response.body().getP3() + " " + "Ponit");

                            }
                        }

                        @Override
                        public void onFailure(Call<dataappandponit> t, Throwable throwable) {
                            AppLogger.handleException(Activity_r.class.getSimpleName(), throwable);
                        }
                    });

        } catch (JSONException e) {
            AppLogger.handleException(Activity_r.class.getSimpleName(), e);
        }
    }

    @Override
    public void onProviderApproved() {
        goOnline();
    }

    @Override
    public void onProviderDeclined() {
        goOffline();
    }

    @Override
    public void onNavigationClicked() {
        onBackPressed();
    }

    @Override
    public void onGpsStateChanged(boolean state) {
        if (state) {
            dismissGpsDialog();
        } else {
            showGpsDialog();
        }
    }

    @Override
    public void onInternetStateChanged(boolean isAvailable) {
        if (isAvailable) {
            dismissInternetDialog();
        } else {
            showInternetDialog();
        }
    }


    /**
     * The type is the tier number, 1 to 3, and is sent as "method" along with the provider id and
     * token.
     */
    private void redeemPoints(int type) {
        AppUtils.showProgressDialog(
                Activity_r.this,
                getResources().getString(R.string.msg_loading),
                true,
                null);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", sessionManager.getProviderId());
            jsonObject.put("token", sessionManager.getSessionToken());
            jsonObject.put("method",type);

            Call<ponitwallet> call =
                    ApiClient.getRetrofit()
                            .create(ProviderApi.class)
                            .getPointsWallet(ApiClient.createJsonBody(jsonObject));
            call.enqueue(
                    new Callback<ponitwallet>() {
                        @Override
                        public void onResponse(
                                Call<ponitwallet> call,
                                Response<ponitwallet> response) {
                            // This uses DataManager's check rather than responseChecker; a
                            // rejected response hides the progress dialog there.
                            if (DataManager.getInstance().isResponseSuccessful(response)) {
                                // On success this shows an Alerter banner and the server's
                                // message, then writes the returned value to balanceView and to
                                // the session, so later tier checks use the new balance.
                                if (response.body().isSuccess()) {
                                    Alerter alertDialog;
                                    alertDialog = Alerter.create(Activity_r.this);
                                    alertDialog.setText(getResources().getString(R.string.payment_c_added));
                                    alertDialog.setIcon(R.drawable.wallet_icon);
                                    alertDialog.setIconColorFilter(0);
                                    alertDialog.show();
                                    AppUtils.showToast(
                                            response.body().getMessage(),
                                            getApplicationContext());

                                    String balance = response.body().getValue();
                                    balanceView.setText(balance.toString());
                                    sessionManager.setUserPoints(balance);

                                    // The dialog is hidden after the balance update, and then a
                                    // second "added" toast follows.
                                    AppUtils.hideProgressDialog();
                                    AppUtils.showToast(getString(R.string.payment_c_added), Activity_r.this);
                                } else {

                                    // A reply with success set to false shows a toast chosen by
                                    // the error code, then hides the dialog.
                                    AppUtils.showErrorToast(
                                            response.body().getErrorCode(),
                                            getApplicationContext());

                                    AppUtils.hideProgressDialog();
                                }
                            }

                        }

                        @Override
                        public void onFailure(Call<ponitwallet> call, Throwable throwable) {
                            // On a transport failure this hides the dialog, shows the network
                            // error and logs under PaymentActivity's name.
                            AppUtils.hideProgressAndShowNetworkError(Activity_r.this);
                            AppLogger.handleException(PaymentActivity.class.getSimpleName(), throwable);
                        }
                    });
        } catch (JSONException e) {
            AppLogger.handleException("trip_fragment", e);
        }
    }


    /**
     * type is final so the anonymous dialog can capture it. Yes dismisses and then redeems that
     * tier, and No only dismisses. The dialog is kept in a field so both overrides can dismiss it.
     */
    void showConfirmDialog(final int type){
        confirmDialog =
                new ConfirmDialog(
                        this,
                        getString(R.string.ponit_title_history),
                        getString(R.string.msg_are_you_sure),
                        getString(R.string.text_yes),
                        getString(R.string.text_no)) {
                    @Override
                    public void onNegativeClick() {
                        confirmDialog.dismiss();
                    }

                    @Override
                    public void onPositiveClick() {
                        confirmDialog.dismiss();
                        redeemPoints(type);
                    }
                };
        confirmDialog.show();
    }

}
