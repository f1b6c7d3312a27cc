/*
 * Shows the provider's wallet balance and lets them apply a 12-digit card code, transfer an amount
 * picked from a spinner to another driver's phone, or open a support chat. onCreate binds the
 * views, installs a dash formatter on the card input and calls loadCreditCards, which fetches the
 * balance and stores the server's currency code for later balance text. The card flow runs from
 * the formatter through isCardNumberValid and a ten-second throttle to applyPromoCard. The
 * transfer flow runs from confirmTransfer's server phone check through a confirm dialog to
 * transferBalance. All four requests open a progress dialog first, and card and transfer replies
 * rewrite walletBalanceView.
 */
package com.jalnoria.eber.driver;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.jalnoria.eber.driver.api.ApiClient;
import com.jalnoria.eber.driver.api.DataManager;
import com.jalnoria.eber.driver.api.ProviderApi;
import com.jalnoria.eber.driver.components.ConfirmDialog;
import com.jalnoria.eber.driver.components.MyFontButton;
import com.jalnoria.eber.driver.components.MyFontEdittextView;
import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.fragments.TripFragment;
import com.jalnoria.eber.driver.models.datamodels.Card;
import com.jalnoria.eber.driver.models.responsemodels.CardsResponse;
import com.jalnoria.eber.driver.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.driver.models.responsemodels.codeCard;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.AppUtils;
import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatMessage;
import com.freshchat.consumer.sdk.exception.MethodNotAllowedException;
import com.zaincar.partner.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are written in onCreate and then read by the click handler and the Retrofit callbacks,
 * which run on the main thread and update the same views.
 */
public class PaymentActivity extends BaseActivity {
    private MyFontTextView walletBalanceView, submitButton;
    private MyFontEdittextView walletAmountInput;
    private LinearLayout submitWalletLayout;
    private String currencyCode = "JOD";
    private MyFontButton addCardButton, walletHistoryButton;
    /**
     * Its selected item, as trimmed text, is both the amount shown in the transfer prompt and the
     * value transferBalance sends under "method".
     */
    Spinner gatewaySpinner;
    private ConfirmDialog confirmDialog;

    /**
     * Read only by the submit branch of onClick, which asks the user to add a card while this is
     * null.
     */
    private Card selectedCard;
    /**
     * Milliseconds of the last sent card request; starting at 0 lets the first tap through the
     * ten-second throttle.
     */
    long lastApplyTime = 0;
    private Button applyCardButton;
    private Button applySendButton;
    private MyFontEdittextView cardNumberInput, phoneNumberInput;
    private MyFontButton salesButton;
    private ConstraintLayout sellerLayout, spinnerLayout;

    /**
     * Fetches the wallet balance and currency for the signed-in provider and shows them as
     * formatted text in walletBalanceView.
     */
    private void loadCreditCards() {
        AppUtils.showProgressDialog(this,
                getResources().getString(
                        R.string.msg_waiting_for_getting_credit_cards), false,
                null);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("type", 11);
            // The provider is identified by id and session token, the same pair the transfer and
            // card requests send.
            jsonObject.put("user_id", session.getProviderId());
            jsonObject.put("token",
                    session.getSessionToken());
            ApiClient
                    .getRetrofit()
                    .create(ProviderApi.class)
                    .getCards(ApiClient.createJsonBody(jsonObject))
                    .enqueue(new Callback<CardsResponse>() {
                        @Override
                        public void onResponse(
                                Call<CardsResponse> call,
                                Response<CardsResponse> response) {
                            // A failed check leaves the progress dialog to the checker, since
                            // hiding happens only inside this branch.
                            if (responseChecker.isResponseSuccessful(response)) {
                                CardsResponse cardsResponse = response.body();
                                if (cardsResponse.isSuccess()) {
                                    // Gives the formatted amount, one space, then the server's
                                    // currency code.
                                    String price = responseChecker.priceFormat
                                            .format(cardsResponse.getWallet()) + " " + cardsResponse.getWalletCurrencyCode();
                                    // This stores the server's wallet currency. transferBalance and
                                    // applyPromoCard append it to balances they format later.
                                    // Until this response arrives, the field default is used.
                                    currencyCode = cardsResponse
                                            .getWalletCurrencyCode();
                                    walletBalanceView.setText(price);
                                }
                                // Runs whether or not the body reports success, so a server-side
                                // refusal leaves the old balance text in place.
                                AppUtils.hideProgressDialog();
                            }
                        }

                        @Override
                        public void onFailure(
                                Call<CardsResponse> call,
                                Throwable throwable) {
                            // A network failure hides the progress dialog and shows the shared
                            // network error instead of changing the balance.
                            AppUtils.hideProgressAndShowNetworkError(PaymentActivity.this);
                            AppLogger.handleException(PaymentActivity.class.getSimpleName(),
                                    throwable);
                        }
                    });

        } catch (JSONException e) {
            AppLogger.handleException("ViewPaymentActivity", e);
        }

    }



    /**
     * Opens the history screen with the same slide animation pair that onBackPressed reverses.
     */
    private void openWalletHistory() {
        Intent walletHistoryIntent = new Intent(this, WalletHistoryActivity.class);
        startActivity(walletHistoryIntent);
        overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);
    }

    /**
     * Switches between the balance display and the amount entry panel; the submit view doubles as
     * "add" when closed and "submit" when open.
     */
    private void setWalletPanelVisible(boolean visible) {
        if (visible) {
            submitWalletLayout.setVisibility(View.VISIBLE);
            // Clearing and focusing here means each opening starts with an empty amount field.
            walletAmountInput.getText().clear();
            walletAmountInput.requestFocus();
            walletBalanceView.setVisibility(View.GONE);
            submitButton.setText(R.string.text_submit);
        } else {
            submitWalletLayout.setVisibility(View.GONE);
            walletBalanceView.setVisibility(View.VISIBLE);
            submitButton.setText(R.string.text_add);
        }
    }


    /**
     * Sends a wallet transfer of the given amount to the given phone, then shows the new balance.
     * confirmTransfer passes the selected spinner item as amount and the checked phone number.
     */
    private void transferBalance(String amount, String phone) {
        AppUtils.showProgressDialog(this, getResources().getString(R.string.msg_loading), true, null);
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            // The phone goes under "numberca" and the amount under "method", the same keys
            // applyPromoCard uses for the card code and a fixed tag.
            jsonObject.put("numberca",phone);
            jsonObject.put("id", session.getProviderId());
            jsonObject.put("token", session.getSessionToken());
            jsonObject.put("method", amount);
            ApiClient.getRetrofit().create(ProviderApi.class).walletTransfer(ApiClient.createJsonBody(jsonObject)).enqueue(new Callback<codeCard>() {
                @Override
                public void onResponse(Call<codeCard> call, Response<codeCard> response) {
                    if (DataManager.getInstance().isResponseSuccessful(response)) {

                        // Both branches try to show the returned value as the new balance; only
                        // this one shows the success toast.
                        if (response.body().isSuccess()) {
                            AppUtils.hideProgressDialog();
                            String value =response.body().getValue();
                            AppUtils.showToast(getString(R.string.payment_c_added), PaymentActivity.this);
                            try {
                                // A numeric value is formatted like loadCreditCards output; a
                                // non-numeric or null value throws and the catch shows the raw
                                // text instead.
                                double balance = Double.parseDouble(value);
                                String price = responseChecker.priceFormat.format(balance) + " " + currencyCode;
                                walletBalanceView.setText(price);

                            } catch (Exception e) {
                                walletBalanceView.setText(value);
                            }


                        } else {
                            // On refusal the server value is still written as the balance before
                            // the server message is shown.
                            String value =response.body().getValue();
                            try {
                                double balance = Double.parseDouble(value);
                                String price = responseChecker.priceFormat.format(balance) + " " + currencyCode;
                                walletBalanceView.setText(price);

                            } catch (Exception e) {
                                walletBalanceView.setText(value);
                            }

                            AppUtils.showToast(response.body().getMessage(), PaymentActivity.this);
                            AppUtils.hideProgressDialog();
                        }
                    }

                }

                @Override
                public void onFailure(Call<codeCard> call, Throwable throwable) {
                    AppUtils.hideProgressAndShowNetworkError(PaymentActivity.this);
                    AppLogger.handleException(TripFragment.class.getSimpleName(), throwable);
                }
            });
        } catch (JSONException e) {
            AppLogger.handleException("trip_fragment", e);
        }
    }

    /**
     * Sends the card code typed in cardNumberInput and, on success, replaces the balance text with
     * the value the server returns.
     */
    private void applyPromoCard() {
        AppUtils.showProgressDialog(this, getResources().getString(R.string.msg_loading), true, null);
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            // Strips the formatter's dashes, so "1234-5678-9012" is sent as "123456789012".
            jsonObject.put("numberca", cardNumberInput.getText().toString().replace("-",""));
            jsonObject.put("id", session.getProviderId());
            jsonObject.put("token", session.getSessionToken());
            jsonObject.put("method", "Driver");
            ApiClient.getRetrofit().create(ProviderApi.class).applyCardCode(ApiClient.createJsonBody(jsonObject)).enqueue(new Callback<codeCard>() {
                @Override
                public void onResponse(Call<codeCard> call, Response<codeCard> response) {
                    if (DataManager.getInstance().isResponseSuccessful(response)) {
                        // The success path mirrors transferBalance: toast, then parse the value as
                        // a balance or fall back to the raw string.
                        if (response.body().isSuccess()) {
                            String value =response.body().getValue();
                            AppUtils.showToast(getString(R.string.payment_c_added), PaymentActivity.this);
                            try {
                                double balance = Double.parseDouble(value);
                                String price = responseChecker.priceFormat.format(balance) + " " + currencyCode;
                                walletBalanceView.setText(price);

                            } catch (Exception e) {
                                walletBalanceView.setText(value);
                            }

                            AppUtils.hideProgressDialog();
                            // The null check keeps the log call from getting a null message.
                            Log.i("TestPromo", value == null ? "promo=null" : value);
                        } else {
                            // A refused code shows a toast chosen by the server's error code
                            // rather than a server message.
                            AppUtils.showErrorToast(response.body().getErrorCode(), PaymentActivity.this);
                            AppUtils.hideProgressDialog();
                        }
                    }

                }

                @Override
                public void onFailure(Call<codeCard> call, Throwable throwable) {
                    AppUtils.hideProgressAndShowNetworkError(PaymentActivity.this);
                    AppLogger.handleException(TripFragment.class.getSimpleName(), throwable);
                }
            });
        } catch (JSONException e) {
            AppLogger.handleException("trip_fragment", e);
        }
    }

    /**
     * Asks the server whether the phone belongs to a driver and, only if it does, asks the user to
     * confirm before transferBalance runs.
     */
    private void confirmTransfer(String number) {
        AppUtils.showProgressDialog(this, getResources().getString(R.string.msg_loading), true, null);
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            // Only the phone is sent; this check carries no provider id or token.
            jsonObject.put("phone", number);
            ApiClient.getRetrofit().create(ProviderApi.class).checkDriverPhone(ApiClient.createJsonBody(jsonObject)).enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                    if (DataManager.getInstance().isResponseSuccessful(response)) {
                        if (response.body().isSuccess()) {
                            // The progress dialog is hidden before the confirm dialog opens, and
                            // transferBalance opens a new one after a positive click.
                            AppUtils.hideProgressDialog();
                            // In the prompt template, '#' becomes the selected spinner item and
                            // '@' becomes the checked phone number.
                            confirmDialog=new ConfirmDialog(  PaymentActivity.this, "تاكيد عملية تحويل", "هل انت متاكد من عملية التحويل الى الرقم @ مبلغ #".replace("#",gatewaySpinner.getSelectedItem().toString().trim()).replace("@",number), getString(R.string.text_yes), getString(R.string.text_no)) {
                                @Override
                                public void onNegativeClick() {
                                    confirmDialog.dismiss();
                                }

                                @Override
                                public void onPositiveClick() {
                                    confirmDialog.dismiss();
                                    // The transfer goes to the number the server checked.
                                    transferBalance(gatewaySpinner.getSelectedItem().toString().trim(),number);

                                }
                            };
                            confirmDialog.show();
                        } else {
                                // A refused phone shows a fixed message and keeps the user on the
                                // screen with the number still typed.
                                AppUtils.showToast("رقم الكابتن غير صحيح", PaymentActivity.this);
                                AppUtils.hideProgressDialog();

                        }
                    }

                }

                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable throwable) {
                    AppUtils.hideProgressAndShowNetworkError(PaymentActivity.this);
                    AppLogger.handleException(TripFragment.class.getSimpleName(), throwable);
                }
            });
        } catch (JSONException e) {
            AppLogger.handleException("ViewPaymentActivity", e);
        }
    }

    /**
     * Requires at least 14 trimmed characters; the formatter caps input at 14, so only the full
     * "1234-5678-9012" shape passes, and "1234-5678-901" (13) is rejected with focus moved to the
     * field.
     */
    protected boolean isCardNumberValid() {

        String errorMessage =null;

        if (TextUtils.isEmpty(cardNumberInput.getText().toString().trim())  || cardNumberInput.getText().toString().trim().length() < 14 ) {

            errorMessage = getString(R.string.msg_enter_card_number);
            cardNumberInput.requestFocus();

        }

        if (errorMessage != null) {
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Approval callbacks from BaseActivity switch the provider's online state; onResume registers
     * this activity as their listener.
     */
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

    /**
     * Shows the GPS dialog while GPS is off and dismisses it when it comes back.
     */
    @Override
    public void onGpsStateChanged(boolean isGpsOn) {
        if (isGpsOn) {
            dismissGpsDialog();
        } else {
            showGpsDialog();
        }
    }

    /**
     * Shows the connectivity dialog while offline and dismisses it once the internet returns.
     */
    @Override
    public void onInternetStateChanged(boolean isInternetAvailable) {
        if (isInternetAvailable) {
            dismissInternetDialog();
        } else {
            showInternetDialog();
        }
    }

    /**
     * An open amount panel is closed first, so back needs a second press to leave the screen.
     */
    @Override
    public void onBackPressed() {
        if (submitWalletLayout.getVisibility() == View.VISIBLE) {
            setWalletPanelVisible(false);
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_left,
                    R.anim.slide_out_right);
        }

    }

    @Override
    public void onClick(View view) {
        // One handler serves all buttons registered in onCreate, dispatching on view id.
        switch (view.getId()) {
            case R.id.btnWalletHistory:
                openWalletHistory();
                break;
            case R.id.tvSubmitWalletAmount:
                // The first tap only opens the panel; validation runs on the next tap while it is
                // visible.
                if (submitWalletLayout.getVisibility() == View.VISIBLE) {
                    toggleKeyboard();
                    try {
                        String errorMessage = "";
                        if (selectedCard != null) {
                            // The amount is compared as text, so "0" is rejected while "00" or
                            // "0.0" pass this check.
                            if (TextUtils.isEmpty(walletAmountInput.getText()
                                    .toString())
                                    || TextUtils.equals(walletAmountInput
                                    .getText().toString(), "0")) {
                                errorMessage = getResources().getString(
                                        R.string.msg_plz_enter_valid);
                            }

                        } else {

                            errorMessage = getResources().getString(
                                    R.string.msg_plz_add_credit_card);
                        }
                        if (!TextUtils.isEmpty(errorMessage)) {
                            AppUtils.showToast(errorMessage, PaymentActivity.this);
                        }
                    } catch (NumberFormatException e) {
                        AppUtils.showToast(
                                getResources().getString(
                                        R.string.msg_plz_enter_valid),
                                PaymentActivity.this);
                    }
                } else {
                    setWalletPanelVisible(true);
                }
                break;
            // A valid card code is sent at most once per ten seconds; earlier taps only show the
            // spam notice.
            case R.id.btn_appplyCard:
                if (isCardNumberValid()) {
                    // 10000 ms is ten seconds; with lastApplyTime at 0 the first request always
                    // passes.
                    if (System.currentTimeMillis() > lastApplyTime + 10000) {
                        applyPromoCard();
                        // The time is stored after the request is queued, so a request that later
                        // fails still starts the ten-second wait.
                        lastApplyTime = System.currentTimeMillis();
                    } else {
                        Toast.makeText
                                (
                                        this,
                                        R.string.spam_protection,
                                        Toast.LENGTH_SHORT
                                )
                                .show();
                    }
                }

                break;
            case R.id.btn_apply_send:
                // An empty or blank phone only shows a hint and focuses the field; otherwise the
                // trimmed number starts the server check.
                if (TextUtils.isEmpty(phoneNumberInput.getText().toString().trim())) {
                    Toast.makeText(this, getString(R.string.text_hint_enter_PhoneNumber), Toast.LENGTH_SHORT).show();
                    phoneNumberInput.requestFocus();
                } else {
                    confirmTransfer(phoneNumberInput.getText().toString().trim());

                }
                break;

            case R.id.btnsales:
                try {
                    try {
                        // Identifies the chat user by the session's external id before sending, so
                        // the message lands in that user's conversation.
                        Freshchat.getInstance(getApplicationContext()).identifyUser(session.getChatExternalId(), null);

                        String label = "Sales";
                        // The message text carries the session's account number so support can
                        // find the account.
                        String messageText = "أريد شحن حسابي " + session.getAccountNumber();

                        FreshchatMessage message = new FreshchatMessage().setTag(label)
                                .setMessage(messageText);
                        // Sends the tagged message and then opens the conversation list for the
                        // user.
                        Freshchat.sendMessage(getApplicationContext(), message);
                        Freshchat.showConversations(getApplicationContext());

                    } catch (MethodNotAllowedException e) {
                        // MethodNotAllowedException will be thrown when the method is not allowed from Freshchat
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    // Any other exception from the chat calls falls back to opening a fixed web
                    // page in a viewer app.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExampleRides")));
                    e.printStackTrace();
                }
                break;
        }

    }

    /**
     * Order matters: views must be bound before listeners are set, and loadCreditCards runs last
     * because its callback writes to walletBalanceView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.text_payments));
        setToolbarBackground(false, R.color.color_white,
                R.dimen.toolbar_elevation);

        addCardButton = (MyFontButton) findViewById(R.id.btnAddCard);
        addCardButton.setOnClickListener(this);
        walletBalanceView = (MyFontTextView) findViewById(R.id.tvWalletAmount);
        submitButton = (MyFontTextView) findViewById(R.id.tvSubmitWalletAmount);
        submitButton.setOnClickListener(this);
        submitWalletLayout = (LinearLayout) findViewById(R.id.llSubmitWalletAmount);
        walletAmountInput = (MyFontEdittextView) findViewById(R.id.etWalletAmount);
        walletHistoryButton = (MyFontButton) findViewById(R.id.btnWalletHistory);
        walletHistoryButton.setOnClickListener(this);
        applyCardButton = findViewById(R.id.btn_appplyCard);
        applySendButton = findViewById(R.id.btn_apply_send);
        spinnerLayout = findViewById(R.id.ConstSpineer);
        sellerLayout = findViewById(R.id.ConstSaller);
        salesButton = findViewById(R.id.btnsales);
        salesButton.setOnClickListener(this);
        applyCardButton.setOnClickListener(this);
        applySendButton.setOnClickListener(this);
        gatewaySpinner = findViewById(R.id.coursesspinner);
        phoneNumberInput = findViewById(R.id.txt_number);

        // The card code field is the view under this id; its text is read by isCardNumberValid and
        // applyPromoCard.
        cardNumberInput = findViewById(R.id.editTextTextPassword);
        // Keeps the card code as groups of four digits separated by dashes
        cardNumberInput.addTextChangedListener(new TextWatcher() {

            // Accepts text of at most maxLength where every index with (idx + 1) % interval == 0
            // holds spacingChar and every other index a digit; with 14, 5 and '-', indices 4 and 9
            // must be dashes.
            private boolean isValidFormat(Editable text, int maxLength,
                                          int interval, char spacingChar) {
                boolean isValid = true;
                isValid &= text.length() <= maxLength;
                for (int idx = 0; idx < text.length(); ++idx) {

                    if (idx > 0 && (idx + 1) % interval == 0) {
                        isValid &= spacingChar == text.charAt(idx);
                    } else {
                        isValid &= Character.isDigit(text.charAt(idx));
                    }
                }
                return isValid;
            }

            // Copies up to capacity digits in order, skipping any other character; unused slots
            // stay as char 0, which the formatter treats as empty.
            private char[] getValidDigits(Editable text, int capacity) {
                char[] chars = new char[capacity];
                int position = 0;
                for (int idx = 0; idx < text.length() && position < chars.length; ++idx) {
                    char current = text.charAt(idx);
                    if (Character.isDigit(current)) {
                        chars[position++] = current;
                    }
                }
                return chars;
            }

            // Writes each non-zero char and adds spacingChar after every interval-th slot except
            // the last, so twelve digits give "1234-5678-9012" and five digits give "1234-5".
            private String formatForCardNumber(char[] validDigits, int interval, char spacingChar) {
                StringBuilder sb = new StringBuilder();
                for (int idx = 0; idx < validDigits.length; ++idx) {
                    char current = validDigits[idx];
                    // Zero slots come from getValidDigits and are skipped, so a short input gets
                    // no dash after the last group; exactly four digits still give "1234-".
                    if (current == 0) continue;
                    sb.append(current);
                    if (idx > 0 && idx < (validDigits.length - 1) && (idx + 1) % interval == 0) {
                        sb.append(spacingChar);
                    }
                }
                return sb.toString();
            }



            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rewrites the text only when it breaks the dashed shape; the rebuilt text keeps
                // at most 12 digits, so extra typed digits are dropped.
                if (!isValidFormat(s, 14, 5, '-')) {
                    // Replacing the text runs this watcher again, but the rebuilt string already
                    // passes isValidFormat, so the second pass changes nothing and recursion
                    // stops.
                    s.replace(0, s.length(), formatForCardNumber(getValidDigits(s, 12), 4, '-'));
                }

            }
        });
        // The seller and amount-spinner panels are shown only when the session's account type
        // equals this code string; otherwise they keep their layout visibility.
        if (session.getAccountType().equals("21510")) {
            sellerLayout.setVisibility(View.VISIBLE);
            spinnerLayout.setVisibility(View.VISIBLE);
        }

        // The balance request starts on every creation, so the displayed balance refreshes each
        // time the screen is opened.
        loadCreditCards();

    }

    /**
     * Listeners are set on each resume so approval and connectivity events reach this screen while
     * it is in front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setApprovalListener(this);
        setConnectivityListener(this);
    }



}
