/*
 * Drives app start-up: after the splash animation ends, it creates the Play in-app update manager,
 * applies the stored server URLs and, when online, posts one settings request carrying the session
 * and device details. The answer is saved, then the update check picks an in-app update dialog, a
 * store update dialog, or going straight to the main or start screen depending on whether a
 * session token exists. GPS and connectivity callbacks retry the request, but retryCount lets only
 * the first call send it. A refused or failed request leaves a retry dialog that restarts the
 * whole process.
 */
package com.jalnoria.eber.driver;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.constraintlayout.motion.widget.MotionLayout;

import com.jalnoria.eber.driver.api.ApiClient;
import com.jalnoria.eber.driver.api.ProviderApi;
import com.jalnoria.eber.driver.components.ConfirmDialog;
import com.jalnoria.eber.driver.models.datamodels.AdminSettings;
import com.jalnoria.eber.driver.models.responsemodels.SettingsDetailsResponse;
import com.jalnoria.eber.driver.utils.NetworkMonitor;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.AppSetup;
import com.jalnoria.eber.driver.utils.SocketManager;
import com.jalnoria.eber.driver.utils.AppUtils;
import com.zaincar.partner.R;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashScreenActivity extends BaseActivity {

    /**
     * Stays 0 until the first settings request is sent and then only grows, which is what
     * fetchAppSettings checks.
     */
    private int retryCount;
    /**
     * Null until the splash transition completes, and stays null if creation throws; the settings
     * callback then skips the Play check.
     */
    private AppUpdateManager appUpdateManager;
    /**
     * Server-reported app version, set from the settings answer and compared with the installed
     * version.
     */
    String latestAppVersion = "";
    /**
     * Shared by both dialogs below; each call replaces it with a new builder.
     */
    AlertDialog.Builder dialogBuilder;

    /**
     * Must run before fetchAppSettings because it sets the base and socket URLs from the session.
     * When offline it only shows the internet dialog and leaves the request to the connectivity
     * callback.
     */
    private void initializeApp() {
        AppSetup.setup(SplashScreenActivity.this);
        ApiClient.baseUrl = session.getBaseUrl();
        SocketManager.socketUrl = session.getWebsocketUrl();
        if (!NetworkMonitor.getInstance().isConnected()) {
            showInternetDialog();
        } else {
            try {
                // Any exception from closing the dialogs or starting the request is printed and
                // swallowed, leaving the splash on screen.
                dismissGpsDialog();
                dismissInternetDialog();
                fetchAppSettings();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Compares the server version (the argument) with the installed version part by part; unequal
     * part counts always count as an update. A missing server version, or a part that is not a
     * number, asks for no update.
     */
    private boolean isUpdateRequired(final String availableVersion) {
        if (TextUtils.isEmpty(availableVersion)) {
            return false;
        }
        // Split on literal dots: available "2.4.1" against installed "2.3.9" matches the first
        // part, then 4 > 3 returns true, while "2.3.9" against "2.4.1" stops at 3 != 4 and returns
        // false.
        String[] availableParts = availableVersion.split("\\.");
        String[] installedParts = getAppVersionName().split("\\.");
        int arrayLength = availableParts.length;
        if (arrayLength == installedParts.length) {
            try {
                for (int i = 0; i < arrayLength; i++) {
                    // The greater-than test parses parts as doubles and the inequality test parses
                    // them as ints, so equal parts fall through to the next pair; if every part is
                    // equal, the result is false.
                    if (Double.valueOf(availableParts[i]) > Double.valueOf(installedParts[i]))
                        return true;
                    else if (Integer.parseInt(availableParts[i]) !=
                            Integer.parseInt(installedParts[i]))
                        return false;
                }
            } catch (NumberFormatException e) {
                AppLogger.handleException(SplashScreenActivity.class.getSimpleName(), e);
            }
            return false;
        }

        return true;
    }

    /**
     * Schedules the app's launch intent 100 ms ahead with AlarmManager and then ends the process,
     * so a fresh process starts the launcher activity. A null context, package manager or launch
     * intent, or any exception, is only logged, and nothing restarts.
     */
    public static void restartApplication(final Context context) {
        try {
            if (context != null) {
                final PackageManager packageManager = context.getPackageManager();
                if (packageManager != null) {
                    final Intent mStartActivity =
                            packageManager.getLaunchIntentForPackage(context.getPackageName());
                    if (mStartActivity != null) {
                        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        final int mPendingIntentId = 223344;
                        // FLAG_CANCEL_CURRENT with the fixed request code replaces any restart
                        // still pending under that code.
                        final PendingIntent mPendingIntent =
                                PendingIntent
                                        .getActivity(context, mPendingIntentId, mStartActivity,
                                                PendingIntent.FLAG_CANCEL_CURRENT);
                        final AlarmManager mgr =
                                (AlarmManager) context
                                        .getSystemService(Context.ALARM_SERVICE);
                        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100L,
                                mPendingIntent);
                        // System.exit ends the process at once; the alarm scheduled just before is
                        // what brings the app back.
                        System.exit(0);
                    } else {
                        Log.e("TAG",
                                "Was not able to restart application, mStartActivity null");
                    }
                } else {
                    Log.e("TAG",
                            "Was not able to restart application, PM null");
                }
            } else {
                Log.e("TAG",
                        "Was not able to restart application, Context null");
            }
        } catch (Exception ex) {
            Log.e("TAG",
                    "Was not able to restart application");
        }
    }

    private void fetchAppSettings() {

        // retryCount is only ever incremented, so just the first call sends the request; later
        // calls from the GPS and connectivity callbacks do nothing, and so do calls before
        // initializeApp has set the base URL.
        if (retryCount == 0 && !TextUtils.isEmpty(ApiClient.baseUrl)) {
            try {
                AppUtils.init(SplashScreenActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            retryCount++;
            JSONObject jsonObject = new JSONObject();
            try {
                // Without a session token the provider id is null, and JSONObject.put with a null
                // value removes the key, so only the token and device fields go out.
                jsonObject.put("provider_id", !TextUtils.isEmpty(session.getSessionToken()) ? session.getProviderId() : null);
                jsonObject.put("token", session.getSessionToken());
                jsonObject.put("app_version", getAppVersionName());
                jsonObject.put("device_token", session.getDeviceToken());
                jsonObject.put("device_type", "android");
                // The mock status is sent as its string form.
                jsonObject.put("mock", String.valueOf(session.getMockStatus()));
                ApiClient.getRetrofit().create(ProviderApi.class).getAppSettings(ApiClient.createJsonBody(jsonObject)).enqueue(new Callback<SettingsDetailsResponse>() {
                    @Override
                    public void onResponse(Call<SettingsDetailsResponse> call, Response<SettingsDetailsResponse> response) {
                        if (responseChecker.isResponseSuccessful(response)) {
                            // Settings are saved before the update check and navigation, so later
                            // screens read the new values.
                            responseChecker.saveSettings(response.body());
                            final AdminSettings adminSettings =response.body().getAdminSettings();

                            latestAppVersion=response.body().getAdminSettings().getAndroidProviderAppVersionCode();
                            try {
                                if (appUpdateManager != null) {
                                    Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
                                    appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {

                                        @Override
                                        public void onSuccess(AppUpdateInfo appUpdateInfo) {
                                            // Order of choice: a Play update that can run
                                            // immediately shows the in-app dialog with the
                                            // server's force flag; otherwise a server version
                                            // newer than the installed one shows the store dialog;
                                            // otherwise the app moves on. Either dialog takes over
                                            // navigation from here.
                                            if (appUpdateInfo.updateAvailability()
                                                    == UpdateAvailability.UPDATE_AVAILABLE
                                                    && appUpdateInfo
                                                    .isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                                                showInAppUpdate(appUpdateInfo,
                                                        adminSettings
                                                                .isAndroidProviderAppForceUpdate()
                                                );
                                            } else if (isUpdateRequired(latestAppVersion)) {
                                                if(!isFinishing()) {
                                                    showStoreUpdateDialog();
                                                }
                                            } else {
                                                // No session token opens the main screen; a stored
                                                // token goes to the start screen.
                                                if (TextUtils.isEmpty(session.getSessionToken())) {
                                                    openMain();
                                                } else {
                                                    navigateToStartScreen();
                                                }
                                            }
                                        }
                                    });

                                    // A failed Play check is logged and treated as no update.
                                    appUpdateInfoTask
                                            .addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(Exception e) {
                                                    AppLogger.handleException(SplashScreenActivity
                                                            .class.getSimpleName(), e);

                                                    if (TextUtils.isEmpty(session.getSessionToken())) {
                                                        openMain();
                                                    } else {
                                                        navigateToStartScreen();
                                                    }
                                                }
                                            });
                                } else {
                                    if (TextUtils.isEmpty(session.getSessionToken())) {
                                        openMain();
                                    } else {
                                        navigateToStartScreen();
                                    }
                                }
                            } catch (Exception e) {
                                // Any exception while starting the update check also falls back to
                                // plain navigation.
                                if (TextUtils.isEmpty(session.getSessionToken())) {
                                    openMain();
                                } else {
                                    navigateToStartScreen();
                                }
                                e.printStackTrace();
                            }
                        } else if (!isFinishing()) {
                            // A response the checker refuses shows the retry dialog unless the
                            // activity is finishing.
                            showNetworkErrorDialog();
                        }
                    }

                    @Override
                    public void onFailure(Call<SettingsDetailsResponse> call, Throwable throwable) {
                        // A failed settings request, like an answer the checker refuses, leaves
                        // only the retry dialog, whose button restarts the whole process.
                        if(!isFinishing()) {
                            showNetworkErrorDialog();
                        }
                        AppLogger.handleException(BaseActivity.class.getSimpleName(), throwable);
                    }
                });


            } catch (JSONException e) {
                // If the body cannot be built, no request is sent and the app navigates as it
                // would without an update.
                if (TextUtils.isEmpty(session.getSessionToken())) {
                    openMain();
                } else {
                    navigateToStartScreen();
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * A forced update labels the cancel button as exit instead of not now; the dialog appears only
     * while the activity is not finishing.
     */
    private void showInAppUpdate(final AppUpdateInfo appUpdateInfo,
                                 final boolean isForceUpdateAppFromStore) {
        String title = getResources().getString(R.string.text_update_app);
        String message = getResources().getString(R.string.meg_update_app);
        String okBtnTxt = getResources().getString(R.string.text_update);
        String cancelBtnTxt =
                isForceUpdateAppFromStore ? getResources().getString(R.string.text_exit_caps) :
                        getResources().getString(R.string.text_not_now);
        Dialog startAppUpdateDialog =
                new ConfirmDialog(SplashScreenActivity.this, title, message, okBtnTxt,
                        cancelBtnTxt) {

                    @Override
                    public void onPositiveClick() {
                        try {
                            // 9: request code checked in onActivityResult
                            appUpdateManager.startUpdateFlowForResult(appUpdateInfo,
                                    AppUpdateType.IMMEDIATE,
                                    SplashScreenActivity.this,
                                    9);
                        } catch (IntentSender.SendIntentException e) {
                            // A failure to send the update intent is only logged; the dialog
                            // closes in either case.
                            AppLogger.handleException(SplashScreenActivity.class.getSimpleName(), e);
                        }
                        dismiss();
                    }

                    @Override
                    public void onNegativeClick() {
                        dismiss();
                        // Declining a forced update closes every activity in the task. Otherwise a
                        // signed-in user goes to the main drawer and this screen finishes, and a
                        // signed-out user goes to the main screen.
                        if (isForceUpdateAppFromStore) {
                            finishAffinity();
                        } else {
                            if (!TextUtils.isEmpty(session.getSessionToken())) {
                                openMainDrawer();
                                finish();
                            } else {
                                openMain();
                            }
                        }
                    }
                };
        if (!isFinishing()) {
            startAppUpdateDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK from the update flow, such as the user cancelling,
        // closes the task's activities; other request codes are left to the superclass.
        if (requestCode == 9 &&
                resultCode != Activity.RESULT_OK) {
            finishAffinity();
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

    }

    /**
     * Each GPS or connectivity recovery calls fetchAppSettings again, which sends nothing once the
     * first request has gone out.
     */
    @Override
    public void onGpsStateChanged(boolean isGPSOn) {
        if (isGPSOn) {
            dismissGpsDialog();
            fetchAppSettings();
        } else {
            showGpsDialog();
        }
    }

    @Override
    public void onInternetStateChanged(boolean isConnected) {
        if (isConnected) {
            dismissInternetDialog();
            fetchAppSettings();
        } else {
            showInternetDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        MotionLayout motionLayout = findViewById(R.id.motionLayout);
        // Start-up waits for the splash transition to complete; only then is the update manager
        // created and initializeApp run.
        motionLayout.setTransitionListener(new MotionLayout.TransitionListener() {
            @Override
            public void onTransitionChange(MotionLayout motionLayout, int startId, int endId, float progress) {

            }

            @Override
            public void onTransitionStarted(MotionLayout motionLayout, int startId, int endId) {

            }

            @Override
            public void onTransitionTrigger(MotionLayout motionLayout, int triggerId, boolean positive, float progress) {

            }

            @Override
            public void onTransitionCompleted(MotionLayout motionLayout, int currentId) {
                try {
                    // A creation failure is printed and leaves appUpdateManager null.
                    appUpdateManager = AppUpdateManagerFactory.create(SplashScreenActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                initializeApp();
            }
        });

    }

    @Override
    public void onClick(View view) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering on each resume routes the connectivity and approval callbacks to this
        // instance.
        setConnectivityListener(this);
        setApprovalListener(this);
    }

    /**
     * Non-cancelable with only an upgrade button, so back and outside taps cannot close it; the
     * button opens the store listing and closes the task.
     */
    public void showStoreUpdateDialog() {
        dialogBuilder = new AlertDialog.Builder(SplashScreenActivity.this);
        String title = getResources().getString(R.string.text_update_app);
        String message = getResources().getString(R.string.meg_update_app);
        String txtUpgrade = getResources().getString(R.string.text_update);
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(message);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(txtUpgrade, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" +
                            "com.example.partner")));
                    finishAffinity();
                } catch (ActivityNotFoundException e) {
                    // When no app handles the market scheme, the same listing opens as a web page
                    // instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" +
                            "com.example.partner")));
                    finishAffinity();
                }
            }
        });
        dialogBuilder.create().show();
    }

    /**
     * Non-cancelable retry dialog; its only button restarts the application process through
     * restartApplication.
     */
    public void showNetworkErrorDialog() {
        dialogBuilder = new AlertDialog.Builder(SplashScreenActivity.this);

        dialogBuilder.setTitle(getResources().getString(R.string.something_wrong_title));
        dialogBuilder.setMessage(getResources().getString(R.string.msg_internet_enable));
        dialogBuilder.setCancelable(false);
        dialogBuilder.setIcon(R.drawable.info_icon);
        dialogBuilder.setPositiveButton(getResources().getString(R.string.text_re_try), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    restartApplication(getApplicationContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialogBuilder.create().show();
    }
}
