/*
 * Shows the provider's settings: sound and heat-map switches, the app language, and a list of
 * spoken languages. The switches write straight to the session on every change, with no save
 * needed. The spoken languages are sent to the server only through the toolbar save button.
 * onCreate wires the views, fills the switches from the session, and builds one Language per entry
 * of the language_code array; row taps toggle each entry's selected flag. Picking a different app
 * language stores the new code, closes every activity in the task and restarts from the splash
 * screen. Approval and connectivity callbacks are registered on each resume.
 */
package com.jalnoria.eber.driver;

import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.adapter.LanguageAdapter;
import com.jalnoria.eber.driver.api.ApiClient;
import com.jalnoria.eber.driver.api.ProviderApi;
import com.jalnoria.eber.driver.components.LanguageDialog;
import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.listeners.RecyclerClickListener;
import com.jalnoria.eber.driver.listeners.RecyclerTouchListener;
import com.jalnoria.eber.driver.models.datamodels.Language;
import com.jalnoria.eber.driver.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.AppUtils;
import com.zaincar.partner.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingActivity extends BaseActivity implements
        CompoundButton.OnCheckedChangeListener {

    /**
     * Each switch mirrors one session flag and is initialised from it in onCreate.
     */
    SwitchCompat pushNotificationSoundSwitch, requestSoundSwitch,
            pickUpSoundSwitch, heatMapSwitch;
    private MyFontTextView versionText, languageText;
    private LinearLayout gotoPermissionLayout, notificationLayout;
    /**
     * Row positions from the touch listener are used as indexes into this list. It must hold one
     * entry per row, in the same order as the adapter's rows.
     */
    private ArrayList<Language> languages = new ArrayList<>();
    /**
     * Kept so a second tap on the language label does not stack another dialog on top of one that
     * is already showing.
     */
    private LanguageDialog languageDialog;

    private void showLanguageDialog() {
        if (languageDialog != null && languageDialog.isShowing()) {
            return;
        }

        languageDialog = new LanguageDialog(SettingActivity.this) {
            @Override
            public void onLanguageSelected(String languageName, String languageCode) {
                languageText.setText(languageName);
                // The app restarts only when the code actually changes. Reselecting the current
                // language just updates the label and closes the dialog.
                if (!TextUtils.equals(session.getLanguageCode(), languageCode)) {
                    session.setLanguageCode(languageCode);
                    // finishAffinity closes this activity and those below it in the task, so
                    // openSplash starts the app over with the new code already in the session.
                    finishAffinity();
                    openSplash();
                }

                // Runs in both cases, so the dialog always closes after a pick.
                dismiss();
            }
        };
        languageDialog.show();
    }

    /**
     * The two resource arrays are paired by index. If the session code matches language_code at
     * index 2, the label shows language_name at index 2. With no match, the label keeps its layout
     * text.
     */
    private void setCurrentLanguage() {
        TypedArray languageCodeArray =
                getResources().obtainTypedArray(R.array.language_code);
        TypedArray languageNameArray =
                getResources().obtainTypedArray(R.array.language_name);
        // Only the code array's length bounds the loop, so the name array must have at least as
        // many entries.
        final int length = languageCodeArray.length();
        for (int i = 0; i < length; i++) {
            if (TextUtils.equals(session.getLanguageCode(), languageCodeArray.getString(i))) {
                languageText.setText(languageNameArray.getString(i));
                break;
            }
        }
        // Both TypedArrays are recycled after use, whether or not a match was found.
        languageCodeArray.recycle();
        languageNameArray.recycle();
    }


    /**
     * Ids of selected languages are collected in list order. With nothing selected the array is
     * empty. On success the screen closes through onBackPressed. A rejected response shows the
     * server error code, an HTTP error its status, and a network failure the network error; these
     * hide the progress dialog and keep the screen open.
     */
    private void saveSpeakingLanguages() {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            // Ids are collected from the model flags, not from the row views, so rows scrolled off
            // screen still count.
            for (Language language : languages) {
                if (language.isSelected()) {
                    jsonArray.put(language.getId());
                }
            }
            jsonObject.put("provider_id", session.getProviderId());
            jsonObject.put("token", session.getSessionToken());
            jsonObject.put("languages", jsonArray);
            AppUtils.showProgressDialog(
                    SettingActivity.this,
                    getResources()
                            .getString(R.string.msg_waiting_for_update_profile),
                    false, null);
            ApiClient.getRetrofit()
                    .create(ProviderApi.class)
                    .updateProviderSetting(ApiClient.createJsonBody(jsonObject))
                    .enqueue(new Callback<IsSuccessResponse>() {

                        @Override
                        public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {

                            // Hidden first, so the dialog closes on every response, whatever its
                            // outcome.
                            AppUtils.hideProgressDialog();
                            if (responseChecker.isResponseSuccessful(response)) {
                                if (response.body().isSuccess()) {
                                    // Success leaves through onBackPressed, so the slide-out
                                    // animation plays as for a normal back press.
                                    onBackPressed();
                                } else {
                                    AppUtils.showErrorToast(
                                            response.body().getErrorCode(),
                                            SettingActivity.this);
                                }
                            }

                        }

                        @Override
                        public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                            AppUtils.hideProgressAndShowNetworkError(SettingActivity.this);
                            AppLogger.handleException(SettingActivity.class.getSimpleName(), t);
                        }
                    });
        } catch (Exception e) {
            // Any exception while building the body or creating the call is only logged, and the
            // screen stays open.
            AppLogger.handleException("ProfileActivity", e);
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
        // The toolbar navigation icon behaves exactly like the back key.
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
    public void onInternetStateChanged(boolean isConnected) {
        if (isConnected) {
            dismissInternetDialog();
        } else {
            showInternetDialog();
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so the finishing transition uses the slide animations
        // instead of the default.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initToolbar();
        setToolbarTitle(getResources()
                .getString(R.string.text_settings));
        versionText = (MyFontTextView) findViewById(R.id.tvVersion);
        requestSoundSwitch =
                (SwitchCompat) findViewById(R.id.switchRequestSound);
        pickUpSoundSwitch =
                (SwitchCompat) findViewById(R.id.switchPickUpSound);
        pushNotificationSoundSwitch =
                (SwitchCompat) findViewById(R.id.switchPushNotificationSound);
        languageText =
                (MyFontTextView) findViewById(R.id.tvLanguage);
        gotoPermissionLayout =
                (LinearLayout) findViewById(R.id.llGotoPermm);
        heatMapSwitch =
                (SwitchCompat) findViewById(R.id.switchHeatMap);
        RecyclerView speakingRecyclerView =
                (RecyclerView) findViewById(R.id.rcvSpeakingLanguage);
        notificationLayout =
                (LinearLayout) findViewById(R.id.llNotification);
        // Notification sound settings are handled by the system channels from Android O on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationLayout.setVisibility(View.GONE);
        } else {
            notificationLayout.setVisibility(View.VISIBLE);

        }
        // Listeners are attached before the setChecked calls below. Any switch whose session value
        // differs from its layout default fires onCheckedChanged and writes that same value back
        // to the session.
        pushNotificationSoundSwitch.setOnCheckedChangeListener(this);
        requestSoundSwitch.setOnCheckedChangeListener(this);
        pickUpSoundSwitch.setOnCheckedChangeListener(this);
        heatMapSwitch.setOnCheckedChangeListener(this);
        languageText.setOnClickListener(this);
        gotoPermissionLayout.setOnClickListener(this);
        pushNotificationSoundSwitch.setChecked(session.isPushNotificationSoundOn());
        requestSoundSwitch.setChecked(session.isRequestSoundOn());
        pickUpSoundSwitch.setChecked(session.isPickUpSoundOn());
        heatMapSwitch.setChecked(session.isHeatMapOn());
        versionText.setText(getAppVersionName());
        // Runs before the language list is built, because it reads only the resource arrays and
        // the session.
        setCurrentLanguage();
        // Each code becomes one Language entry, in array order, which matches the index pairing
        // used by setCurrentLanguage.
        for (String code : getResources().getStringArray(R.array.language_code)) {
            languages.add(new Language(code));
        }
        speakingRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        speakingRecyclerView.setAdapter(new LanguageAdapter(this));
        speakingRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, speakingRecyclerView, new RecyclerClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Flips the model flag first, then mirrors it on the row view so the highlight
                // matches what saveSpeakingLanguages will send. Nothing goes to the server until
                // save is pressed.
                languages.get(position).setSelected(!languages.get(position).isSelected());
                view.setSelected(languages.get(position).isSelected());
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
        // The toolbar button uses this activity as its click listener. onClick maps btnToolBar to
        // saveSpeakingLanguages.
        setToolbarButton(getResources()
                .getString(R.string.text_save), this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each switch writes only its own session flag. Any other compound button id is ignored.
        switch (buttonView.getId()) {

            case R.id.switchPushNotificationSound:
                session.setPushNotificationSoundOn(isChecked);
                break;
            case R.id.switchRequestSound:
                session.setRequestSoundOn(isChecked);
                break;
            case R.id.switchPickUpSound:
                session.setPickUpSoundOn(isChecked);
                break;
            case R.id.switchHeatMap:
                session.setHeatMapOn(isChecked);
                break;


        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registered on every resume, so connectivity and approval events reach this screen
        // whenever it is in front.
        setConnectivityListener(this);
        setApprovalListener(this);


    }

    @Override
    public void onClick(View view) {
        // One handler serves the toolbar save button, the language label and the permissions row.
        switch (view.getId()) {
            case R.id.btnToolBar:
                saveSpeakingLanguages();
                break;
            case R.id.tvLanguage:
                showLanguageDialog();
                break;
            case R.id.llGotoPermm:
                openPermissions();
                break;
        }
    }
}
