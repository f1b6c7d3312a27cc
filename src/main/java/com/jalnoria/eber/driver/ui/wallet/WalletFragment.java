/*
 * Shows the driver's wallet balance and offers several wallet actions: redeeming a 12-digit card
 * code, transferring an amount chosen in a spinner to another driver's phone number, opening a
 * sales chat, and opening the wallet history screen. onCreateView binds views. onActivityCreated
 * then attaches listeners, fills the amount spinner, installs the card-number formatter and starts
 * the balance request, so it relies on the host being Activity_Wallet with its session and
 * responseChecker. Each server call posts a JSON body through ProviderApi after showing a progress
 * dialog, and writes any returned balance into walletAmountText with currencyCode. A transfer
 * takes two calls in order: the phone is checked, a confirmation dialog is shown, and only a
 * positive answer sends the transfer.
 */
package com.jalnoria.eber.driver.ui.wallet;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.jalnoria.eber.driver.WalletHistoryActivity;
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

public class WalletFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemSelectedListener {
    /**
     * Host activity, set in onActivityCreated. The handlers read the session, responseChecker and
     * activity-level views through it, so they rely on it being set before they run.
     */
    private Activity_Wallet activity;
    private MyFontButton addCardButton;
    private MyFontTextView walletAmountText;
    /**
     * Toggle that first opens the amount entry and then validates it; setSubmitMode switches its
     * text between add and submit.
     */
    private MyFontTextView submitWalletAmountText;
    private LinearLayout submitAmountLayout;
    private MyFontEdittextView walletAmountInput;
    private MyFontButton walletHistoryButton;
    /**
     * Read only by the submit-amount branch of onClick, which asks the user to add a credit card
     * when it is null.
     */
    private Card card;
    private MyFontEdittextView cardNumberInput;

    private Button applySendButton;
    private MyFontButton salesButton;
    private Button applyCardButton;
    /**
     * Time in milliseconds of the last card-code request. Starting at 0 lets the first request
     * through; later ones must wait more than 10000 ms (10 seconds).
     */
    long lastCardRequestTime = 0;
    /**
     * Currency suffix for balances shown after card or transfer responses. loadWalletBalance
     * replaces it with the code the server returns, so this default is used only if those
     * responses arrive before the balance load succeeds.
     */
    private String currencyCode = "JOD";

    Spinner amountSpinner;
    /**
     * Amounts offered for transfer. The selected string is trimmed and sent unchanged as the
     * transfer amount, and is also put into the confirmation text.
     */
    String[] amounts = {"4.5", "10", "15", "20", "100", "500"};
    private ConstraintLayout spinnerLayout, sellerLayout;
    /**
     * Kept in a field so the dialog's own button callbacks can dismiss it.
     */
    private ConfirmDialog confirmDialog;
    /**
     * Phone number of the driver who receives a transfer; it is looked up in the activity layout,
     * not in the fragment's.
     */
    private MyFontEdittextView phoneInput;

    /**
     * Only binds views from the fragment's own layout. The apply-send button gets its listener
     * here; the other listeners are attached in onActivityCreated once the host activity is known.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view =
                inflater.inflate(R.layout.fragment_wallet_main, container, false);
        addCardButton = view.findViewById(R.id.btnAddCard);
        walletAmountText = view.findViewById(R.id.tvWalletAmount);
        submitWalletAmountText = view.findViewById(R.id.tvSubmitWalletAmount);
        submitAmountLayout = view.findViewById(R.id.llSubmitWalletAmount);
        walletAmountInput = view.findViewById(R.id.etWalletAmount);
        walletHistoryButton = view.findViewById(R.id.btnWalletHistory);
        applySendButton = view.findViewById(R.id.btn_apply_send);
        applySendButton.setOnClickListener(this);
        applyCardButton = view.findViewById(R.id.btn_appplyCard);
        salesButton = view.findViewById(R.id.btnsales);
        cardNumberInput = view.findViewById(R.id.editTextTextPassword);


        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        activity = (Activity_Wallet) getActivity();
        addCardButton.setOnClickListener(this);
        submitWalletAmountText.setOnClickListener(this);
        walletHistoryButton.setOnClickListener(this);
        salesButton.setOnClickListener(this);
        applyCardButton.setOnClickListener(this);

        // These four views are looked up in the activity's view hierarchy, not in this fragment's
        // view, so they must exist in the host layout.
        amountSpinner = activity.findViewById(R.id.coursesspinner);
        sellerLayout = activity.findViewById(R.id.ConstSaller);
        spinnerLayout = activity.findViewById(R.id.ConstSpineer);
        phoneInput = activity.findViewById(R.id.txt_number);

        // Transfer controls are only shown for this account code
        if (activity.session.getAccountType().equals("21510")) {
            sellerLayout.setVisibility(View.VISIBLE);
            spinnerLayout.setVisibility(View.VISIBLE);

        }
        amountSpinner.setOnItemSelectedListener(this);
        // The spinner shows the strings of amounts as they are. The selection is read directly
        // through getSelectedItem when a transfer is confirmed.
        ArrayAdapter amountAdapter = new ArrayAdapter(activity, android.R.layout.simple_spinner_item, amounts);
        amountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //Setting the ArrayAdapter data on the Spinner
        amountSpinner.setAdapter(amountAdapter);

        // Keeps the card-code field in the form of three groups of four digits joined by dashes,
        // for example 1234-5678-9012, which is 14 characters.
        cardNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rewrites the text only when it breaks the pattern. Calling replace fires
                // afterTextChanged again, but the rewritten text passes isFormatted, so the
                // recursion stops after one extra call. Example: typing a fifth digit gives 12345,
                // where index 4 is not a dash, so the text becomes 1234-5.
                if (!isFormatted(s, 14, 5, '-')) {
                    String numbers = insertSeparators(extractDigits(s, 12), 4, '-');
                    s.replace(0, s.length(), numbers);
                }
            }

            // Collects up to count digits in order and skips every other character. Unfilled slots
            // stay '\0', which insertSeparators treats as empty, and any digit past the twelfth is
            // dropped.
            private char[] extractDigits(Editable s, int count) {
                int found = 0;
                char[] digits = new char[count];
                for (int i = 0; i < s.length(); i++) {
                    if (found < count) {
                        char c = s.charAt(i);
                        if (Character.isDigit(c)) {
                            digits[found++] = c;
                        }
                    } else {
                        break;
                    }
                }
                return digits;
            }

            // Appends each non-zero char, plus a separator after every part-th slot except the
            // last slot. With part 4 and 12 slots a separator follows indices 3 and 7, so 8 digits
            // give 1234-5678- with a trailing dash, while 12 digits give 1234-5678-9012.
            private String insertSeparators(char[] s, int part, char sep) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < s.length; i++) {
                    if (s[i] != 0) {
                        sb.append(s[i]);
                        if (i > 0 && i < (s.length - 1) && (((i + 1) % part) == 0)) {
                            sb.append(sep);
                        }
                    }
                }
                return sb.toString();
            }

            // Requires the length to be at most length, sep at each index i where i+1 is divisible
            // by part, and a digit at every other index. So partial entries such as 1234- or
            // 1234-56 count as formatted, and so does empty text.
            private boolean isFormatted(Editable s, int length, int part, char sep) {
                boolean result = s.length() <= length;
                for (int i = 0; i < s.length(); i++) {
                    if (i > 0 && (((i + 1) % part) == 0)) {
                        result &= sep == s.charAt(i);
                    } else {
                        result &= Character.isDigit(s.charAt(i));
                    }
                }
                return result;
            }


        });
        // Starts the balance request only after the views it writes to are bound.
        loadWalletBalance();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnWalletHistory:
                openWalletHistory();
                break;
            // Checks only that the phone number is non-empty; the server check in checkPhoneNumber
            // decides whether the transfer dialog appears.
            case R.id.btn_apply_send:
                if (TextUtils.isEmpty(phoneInput.getText().toString().trim())) {

                    Toast.makeText(activity, getString(R.string.text_hint_enter_PhoneNumber)
                            , Toast.LENGTH_SHORT).show();
                    phoneInput.requestFocus();
                } else {
                    checkPhoneNumber(phoneInput.getText().toString().trim());
                }
                break;
            case R.id.btn_appplyCard:
                if (validateCardNumber()) {
                    // Client-side throttle: a card request is sent only if more than 10 seconds
                    // have passed since the last one was queued. The timestamp is taken after
                    // queuing, whatever the outcome of the call.
                    if (System.currentTimeMillis() > (lastCardRequestTime + 10000)) {
                        applyPromoCode();
                        lastCardRequestTime = System.currentTimeMillis();
                    } else {
                        Toast.makeText(activity, R.string.spam_protection, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.btnsales:

                try {
                    // Identifies the chat user with the session's external id, then sends a
                    // message tagged Sales that contains the account number, and opens the
                    // conversation list.
                    Freshchat.getInstance(activity.getApplicationContext()).identifyUser(activity.session.getChatExternalId(), null);

                    String freshchatMsg = "أريد شحن حسابي " + activity.session.getAccountNumber();
                    FreshchatMessage message = new FreshchatMessage().setTag("Sales").setMessage(freshchatMsg);
                    Freshchat.sendMessage(activity.getApplicationContext(), message);
                    Freshchat.showConversations(activity.getApplicationContext());

                } catch (MethodNotAllowedException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    // Any other exception from the chat calls falls back to opening a web page
                    // with an ACTION_VIEW intent; MethodNotAllowedException only prints its stack
                    // trace.
                    Intent pageIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepage"));
                    startActivity(pageIntent);
                    e.printStackTrace();

                }
                break;
            case R.id.tvSubmitWalletAmount:
                // The first tap reveals the amount entry through setSubmitMode(true), and a tap
                // while it is visible validates it. With a card set and an amount that is neither
                // empty nor exactly "0", the break leaves the switch with no toast. Otherwise a
                // toast asks for a valid amount, or for a credit card when card is null.
                if (submitAmountLayout.getVisibility() == View.VISIBLE) {
                    activity.toggleKeyboard();
                    try {
                        final String msg;
                        if (card != null) {
                            if (!TextUtils.isEmpty(walletAmountInput.getText().toString())
                                    && !TextUtils
                                    .equals(walletAmountInput.getText().toString(), "0")) {
                                break;
                            }
                            msg = getResources().getString(R.string.msg_plz_enter_valid);
                        } else {
                            msg = getResources().getString(R.string.msg_plz_add_credit_card);
                        }
                        AppUtils.showToast(msg, activity);
                    } catch (NumberFormatException e) {
                        AppUtils.showToast(getResources().getString(R.string.msg_plz_enter_valid),
                                activity);
                    }
                } else {
                    setSubmitMode(true);
                }
                break;
            default:
                break;
        }
    }



    /**
     * Redeems the card code. Dashes are stripped so numberca carries only the digits, sent with
     * the provider id, session token and method Driver. On success the returned value is shown as
     * the new balance.
     */
    private void applyPromoCode() {
        AppUtils.showProgressDialog(activity,
                getResources().getString(R.string.msg_loading), true, null);
        JSONObject jsonObject = new JSONObject();


        try {
            jsonObject.put("numberca", cardNumberInput.getText().toString().replace("-", ""));
            jsonObject.put("id", activity.session.getProviderId());
            jsonObject.put("token", activity.session.getSessionToken());
            jsonObject.put("method", "Driver");
            ApiClient.getRetrofit().create(ProviderApi.class)
                    .applyCardCode(ApiClient.createJsonBody(jsonObject))
                    .enqueue(new Callback<codeCard>() {
                        @Override
                        public void onResponse(Call<codeCard> call,
                                Response<codeCard> response) {
                            if (DataManager.getInstance().isResponseSuccessful(response)) {

                                if (response.body().isSuccess()) {
                                    String result = response.body().getValue();

                                    AppUtils.showToast(activity.getString(R.string.payment_c_added), activity);
                                    try {
                                        // The value is expected to be numeric. If parsing fails,
                                        // including on a null value, the raw text is shown
                                        // instead. For example, 12.5 becomes priceFormat's
                                        // rendering of 12.5 followed by a space and currencyCode.
                                        double walletBalance = Double.parseDouble(result);
                                        String walletBalanceString =
                                                activity.responseChecker.priceFormat.format(walletBalance) + " " + currencyCode;
                                        walletAmountText.setText(walletBalanceString);
                                    } catch (Exception e) {
                                        walletAmountText.setText(result);
                                    }
                                    AppUtils.hideProgressDialog();

                                    Log.i("TestPromo", result == null ? "promo=null" : result);
                                } else {

                                    // A rejected code shows the toast mapped from the server's
                                    // error code and leaves the balance text unchanged.
                                    AppUtils.showErrorToast(response.body().getErrorCode(), activity);
                                    AppUtils.hideProgressDialog();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<codeCard> call, Throwable t) {
                            AppUtils.hideProgressAndShowNetworkError(activity);
                            AppLogger.handleException(TripFragment.class.getSimpleName(), t);
                        }
                    });
        } catch (JSONException e) {
            AppLogger.handleException("trip_fragment", e);
        }
    }

    /**
     * Called from the transfer confirmation with the selected amount and the phone number, sent
     * as method and numberca.
     */
    private void transferBalance(String amount, String phone) {
        AppUtils.showProgressDialog(activity,
                getResources().getString(R.string.msg_loading), true, null);
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("numberca", phone);
            jsonObject.put("id", activity.session.getProviderId());
            jsonObject.put("token", activity.session.getSessionToken());
            jsonObject.put("method", amount);


            ApiClient.getRetrofit().create(ProviderApi.class)
                    .walletTransfer(ApiClient.createJsonBody(jsonObject))
                    .enqueue(new Callback<codeCard>() {
                        @Override
                        public void onResponse(Call<codeCard> call,
                                Response<codeCard> response) {
                            if (DataManager.getInstance().isResponseSuccessful(response)) {

                                // Both outcomes read getValue as the balance, so the display is
                                // refreshed even when the transfer is refused. Only the toast
                                // differs: a fixed success text, or the server's message.
                                if (response.body().isSuccess()) {
                                    AppUtils.hideProgressDialog();
                                    String result = response.body().getValue();

                                    AppUtils.showToast(activity.getString(R.string.payment_c_added), activity);

                                    try {
                                        double walletBalance = Double.parseDouble(result);
                                        String walletBalanceString =
                                                activity.responseChecker.priceFormat.format(walletBalance) + " " + currencyCode;
                                        walletAmountText.setText(walletBalanceString);
                                    } catch (Exception e) {
                                        walletAmountText.setText(result);
                                    }


                                } else {
                                    String result = response.body().getValue();
                                    try {
                                        double walletBalance = Double.parseDouble(result);
                                        String walletBalanceString =
                                                activity.responseChecker.priceFormat.format(walletBalance) + " " + currencyCode;
                                        walletAmountText.setText(walletBalanceString);
                                    } catch (Exception e) {
                                        walletAmountText.setText(result);
                                    }
                                    AppUtils.showToast(response.body().getMessage(), activity);
                                    AppUtils.hideProgressDialog();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<codeCard> call, Throwable t) {
                            AppUtils.hideProgressAndShowNetworkError(activity);
                            AppLogger.handleException(TripFragment.class.getSimpleName(), t);
                        }
                    });
        } catch (JSONException e) {
            AppLogger.handleException("trip_fragment", e);
        }
    }

    /**
     * First step of a transfer: posts the phone number alone. A successful answer opens the
     * confirmation dialog, whose yes button calls transferBalance; an unsuccessful one shows an
     * invalid-number toast.
     */
    private void checkPhoneNumber(String mobileNo) {
        AppUtils.showProgressDialog(activity,
                getResources().getString(R.string.msg_loading), true, null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", mobileNo);
            ApiClient.getRetrofit().create(ProviderApi.class)
                    .checkDriverPhone(ApiClient.createJsonBody(jsonObject))
                    .enqueue(new Callback<IsSuccessResponse>() {
                        /*Api Response Called*/
                        @Override
                        public void onResponse(Call<IsSuccessResponse> call,
                                Response<IsSuccessResponse> response) {

                            if (DataManager.getInstance().isResponseSuccessful(response)) {
                                IsSuccessResponse isSuccessResponse = response.body();
                                if (isSuccessResponse.isSuccess()) {

                                    AppUtils.hideProgressDialog();
                                    // The @ and # placeholders in the message template are
                                    // replaced with the phone number and the currently selected
                                    // amount.
                                    confirmDialog = new ConfirmDialog(
                                            activity,
                                            "تاكيد عملية تحويل",
                                            "هل انت متاكد من عملية التحويل الى الرقم @ مبلغ #"
                                                    .replace("#", amountSpinner.getSelectedItem().toString().trim())
                                                    .replace("@", mobileNo),
                                            activity.getString(R.string.text_yes),
                                            activity.getString(R.string.text_no)) {
                                        @Override
                                        public void onNegativeClick() {
                                            confirmDialog.dismiss();
                                        }

                                        @Override
                                        public void onPositiveClick() {
                                            confirmDialog.dismiss();
                                            // The amount is read again when the user confirms;
                                            // the phone is the one the server checked.
                                            transferBalance(amountSpinner.getSelectedItem().toString().trim(), mobileNo);

                                        }
                                    };
                                    confirmDialog.show();
                                } else {
                                    AppUtils.showToast("رقم الكابتن غير صحيح", activity);
                                    AppUtils.hideProgressDialog();
                                }

                            }
                        }

                        /*IF Any Failure Occurs*/
                        @Override
                        public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                            AppUtils.hideProgressAndShowNetworkError(activity);
                            AppLogger.handleException(TripFragment.class.getSimpleName(), t);
                        }
                    });
        } catch (JSONException e) {
            AppLogger.handleException("ViewPaymentActivity", e);
        }
    }

    /**
     * No handling is needed here, because the amount is read from the spinner when the dialog is
     * built and again on confirmation.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Fetches the wallet from the cards endpoint, sending type 11 with the provider's id and
     * token. On success it shows the balance with the server's currency code and stores that code
     * in currencyCode for later updates. The dialog is hidden whenever responseChecker accepts the
     * response, even if isSuccess is false, and then the old text stays.
     */
    private void loadWalletBalance() {
        AppUtils.showProgressDialog(activity,
                getResources().getString(R.string.msg_waiting_for_getting_credit_cards), false, null);
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("type", 11);
            jsonObject.put("user_id", activity.session.getProviderId());
            jsonObject.put("token", activity.session.getSessionToken());
            ApiClient.getRetrofit().create(ProviderApi.class)
                    .getCards(ApiClient.createJsonBody(jsonObject))
                    .enqueue(new Callback<CardsResponse>() {
                        @Override
                        public void onResponse(Call<CardsResponse> call,
                                Response<CardsResponse> response) {
                            if (activity.responseChecker.isResponseSuccessful(response)) {
                                CardsResponse cardsResponse = response.body();
                                if (cardsResponse.isSuccess()) {

                                    String walletBalanceString =
                                            activity.responseChecker.priceFormat.format(cardsResponse.getWallet())
                                                    + " " + cardsResponse.getWalletCurrencyCode();
                                    currencyCode = cardsResponse.getWalletCurrencyCode();
                                    walletAmountText.setText(walletBalanceString);
                                }
                                AppUtils.hideProgressDialog();
                            }
                        }

                        @Override
                        public void onFailure(Call<CardsResponse> call, Throwable t) {
                            AppUtils.hideProgressAndShowNetworkError(activity);
                            AppLogger.handleException(Activity_Wallet.class.getSimpleName(), t);
                        }
                    });
        } catch (JSONException e) {
            AppLogger.handleException("ViewPaymentActivity", e);
        }

    }


    /**
     * Opens the wallet history with a slide transition; overridePendingTransition follows
     * startActivity so the transition applies to that launch.
     */
    private void openWalletHistory() {
        startActivity(new Intent(activity, WalletHistoryActivity.class));
        activity.overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);
    }

    /**
     * In submit mode the amount input replaces the balance text and is cleared and focused, and
     * the toggle reads submit. Otherwise the balance is shown again and the toggle reads add.
     */
    private void setSubmitMode(boolean isSubmitMode) {
        if (isSubmitMode) {
            submitAmountLayout.setVisibility(View.VISIBLE);
            walletAmountInput.getText().clear();
            walletAmountInput.requestFocus();
            walletAmountText.setVisibility(View.GONE);
            submitWalletAmountText.setText(R.string.text_submit);
        } else {
            submitAmountLayout.setVisibility(View.GONE);
            walletAmountText.setVisibility(View.VISIBLE);
            submitWalletAmountText.setText(R.string.text_add);
        }
    }

    /**
     * Accepts any trimmed text of at least 14 characters; with the formatter in place that means a
     * full 1234-5678-9012 entry. Shorter text focuses the field, shows a toast and returns false,
     * so neither a request nor a throttle timestamp follows.
     */
    protected boolean validateCardNumber() {
        String numberError = null;

        if (TextUtils.isEmpty(cardNumberInput.getText().toString().trim()) || cardNumberInput.getText().toString().trim().length() < 14) {
            numberError = getString(R.string.msg_enter_card_number);
            cardNumberInput.requestFocus();
        }

        if (numberError != null) {
            Toast.makeText(activity, numberError, Toast.LENGTH_SHORT)
                    .show();

            return false;
        }
        return true;
    }
}
