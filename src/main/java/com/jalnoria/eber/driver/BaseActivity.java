/*
 * Abstract base for the app's screens that provides session access, toolbar setup, navigation
 * between screens, system-settings dialogs and broadcast handling. onCreate fetches the
 * SessionManager, DataManager and AppHelper singletons, caps the font scale, and registers one
 * TripReceiver both with the system and with LocalBroadcastManager; onDestroy unregisters it from
 * both. The receiver passes GPS, network and approval changes to listeners supplied through
 * setConnectivityListener and setApprovalListener, and relaunches MainDrawerActivity when a trip
 * arrives or is cancelled. Subclasses must call initToolbar after setting their layout and before
 * any toolbar setter, because those setters use the views it looks up.
 */
package com.jalnoria.eber.driver;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalnoria.eber.driver.api.ApiClient;
import com.jalnoria.eber.driver.api.DataManager;
import com.jalnoria.eber.driver.api.ProviderApi;
import com.jalnoria.eber.driver.components.ConfirmDialog;
import com.jalnoria.eber.driver.components.EnableConfirmDialog;
import com.jalnoria.eber.driver.components.MyAppTitleFontTextView;
import com.jalnoria.eber.driver.components.MyFontButton;
import com.jalnoria.eber.driver.listeners.ApprovalListener;
import com.jalnoria.eber.driver.listeners.ConnectivityListener;
import com.jalnoria.eber.driver.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.driver.permission.activity_permmsion;
import com.jalnoria.eber.driver.utils.NetworkMonitor;
import com.jalnoria.eber.driver.utils.AppHelper;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.AppUtils;
import com.jalnoria.eber.driver.utils.LocaleHelper;
import com.jalnoria.eber.driver.utils.SessionManager;
import com.zaincar.partner.R;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The three listener interfaces are declared here but their methods are left to subclasses, which
 * must also supply onNavigationClicked.
 */
public abstract class BaseActivity extends AppCompatActivity implements
        View.OnClickListener, ConnectivityListener, ApprovalListener {

    public SessionManager session;
    public DataManager responseChecker;
    protected Toolbar toolbar;
    public TextView titleView;
    protected ActionBar actionBar;
    public MyAppTitleFontTextView remainingTimeView;
    private MyFontButton toolbarButton;
    private ImageView toolbarIcon;
    /**
     * Each field holds the dialog currently built for that purpose and is set back to null when it
     * is dismissed, so the next show call creates a new dialog.
     */
    private EnableConfirmDialog gpsDialog, internetDialog;
    private ConfirmDialog exitDialog;
    /**
     * Both stay null until a setter runs, and the receiver skips a callback whose listener is
     * null.
     */
    private ConnectivityListener connectivityListener;
    private ApprovalListener approvalListener;
    public AppHelper helper;
    /**
     * Assigned only on Lollipop and later, in onCreate.
     */
    private NetworkMonitor networkMonitor;
    /**
     * Uses the runtime subclass's simple name, so each screen has its own tag.
     */
    public String tag = getClass().getSimpleName();
    public CardView cardView;
    public CardView cardView2;
    /**
     * One receiver instance is registered both with the system and locally, so onDestroy must
     * unregister it in both places.
     */
    private TripReceiver tripReceiver = new TripReceiver();
    private LocalBroadcastManager broadcastManager;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setStatusBarColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    protected void dismissGpsDialog() {
        // Dismisses only a visible dialog of an activity that is not finishing; a dialog that
        // exists but is hidden keeps its reference.
        if (gpsDialog != null && gpsDialog.isShowing() && !isFinishing()) {
            gpsDialog.dismiss();
            gpsDialog = null;
        }
    }

    protected void dismissInternetDialog() {
        // Follows the same rule as dismissGpsDialog, for the internet dialog.
        if (internetDialog != null && internetDialog.isShowing() && !isFinishing()) {
            internetDialog.dismiss();
            internetDialog = null;
        }
    }

    protected void sendEmail(String emailTo) {
        // The address and both resource strings are joined into the mailto URI as they are given.
        Uri uriTo = Uri.parse("mailto:" + emailTo + "?subject=" + getString(R.string.text_request_to_admin) + "&body=" + getString(R.string.text_hello_sir));
        Intent intent = new Intent(Intent.ACTION_VIEW, uriTo);
        // Limits the intent to one mail app package; resolveActivity returns null when that app is
        // absent, and the user then gets a toast instead of the activity starting.
        intent.setPackage("com.google.android.gm");
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            AppUtils.showToast(getResources().getString(R.string.msg_google_mail_app_not_installed), BaseActivity.this);
        }
    }

    public String getAppVersionName() {
        // Stays null if the package lookup fails, so callers must handle a null version.
        String version = null;
        try {
            PackageInfo pInfo = getPackageManager()
                    .getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.handleException(BaseActivity.class.getName(), e);
        }
        return version;
    }

    protected Intent getAppSettingsIntent() {
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package-scheme URI opens this app's own details page in system settings.
        i.setData(Uri.fromParts("package", getPackageName(), null));
        return i;
    }

    public void openAddVehicle(boolean isAddVehicle, String vehicleId) {
        Intent intent = new Intent(this, AddVehicleDetailActivity.class);
        // These extra keys must match the ones AddVehicleDetailActivity reads.
        intent.putExtra("is_add_vehicle", isAddVehicle);
        intent.putExtra("vehicle_id", vehicleId);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    protected void openDocuments(boolean isClickInsideDrawer) {
        Intent intent_documents = new Intent(this, DocumentActivity.class);
        intent_documents.putExtra("is_click_inside_drawer", isClickInsideDrawer);
        startActivity(intent_documents);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    protected void openMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK empties the back stack, so Back cannot return to
        // screens that used the old session; finish also closes this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    protected void openMainDrawer() {
        Intent intent = new Intent(this, MainDrawerActivity.class);
        // Uses the same flags as openMain, but there is no explicit finish; CLEAR_TASK still
        // removes the existing activities of the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
    }

    protected void openReferralApply() {
        Intent intent = new Intent(this, RefferralApplyActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    protected void openRegister() {
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    protected void openShowReferral() {
        Intent intent = new Intent(this, ShowReferralActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    protected void openSignIn() {
        Intent signInIntent = new Intent(this, SignInActivity.class);
        startActivity(signInIntent);
        // The slide direction is the reverse of the forward screens.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public void openPermissions() {
        Intent signInIntent = new Intent(this, activity_permmsion.class);
        startActivity(signInIntent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * goOnline sets the active (online) flag and goOffline clears it. Each reopens the drawer
     * screen.
     */
    public void goOnline() {
        // The flag is saved before the drawer opens again, so the new screen reads the updated
        // value.
        session.putIsActive(1);
        openMainDrawer();
    }

    public void goOffline() {
        session.putIsActive(0);
        openMainDrawer();
    }


    /**
     * Called from the toolbar navigation button that initToolbar wires up.
     */
    public abstract void onNavigationClicked();

    public void toggleKeyboard() {
        InputMethodManager inputMethodManager;
        inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Shows the soft keyboard if it is hidden and hides it if it is shown.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                0);
    }

    public void hideToolbarButton() {
        // Requires that initToolbar has run, because it assigns toolbarButton.
        toolbarButton.setVisibility(View.GONE);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale is applied here, before any resource lookup, so every string and layout this
        // activity loads uses the stored language code; it reads from newBase because the session
        // field is not set yet at this point.
        SessionManager manager = SessionManager.getInstance(newBase);
        super.attachBaseContext(LocaleHelper.setLocale(newBase,
                manager.getLanguageCode()));
    }

    protected void initToolbar() {
        // The layout must contain myToolbar with the tvTitle, ivToolbarIcon, tvTimeRemain and
        // btnToolBar children.
        toolbar = findViewById(R.id.myToolbar);
        titleView = toolbar.findViewById(R.id.tvTitle);
        toolbarIcon = toolbar.findViewById(R.id.ivToolbarIcon);
        remainingTimeView = toolbar.findViewById(R.id.tvTimeRemain);
        toolbarButton = toolbar.findViewById(R.id.btnToolBar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The action bar title is hidden because titleView shows the text, and the up arrow is
            // enabled so the navigation icon appears and its clicks reach onNavigationClicked.
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigationClicked();
            }
        });
    }

    public void logout() {
        // A non-cancelable progress dialog is shown before the request is sent.
        AppUtils.showProgressDialog(this, getResources()
                .getString(R.string.msg_waiting_for_log_out), false, null);

        JSONObject jsonObject = new JSONObject();

        try {
            // The request body carries the provider id and session token from the session.
            jsonObject.put("provider_id", session.getProviderId());
            jsonObject.put("token", session.getSessionToken());
            Call<IsSuccessResponse> call =
                    ApiClient.getRetrofit().create(ProviderApi.class)
                            .logout(ApiClient.createJsonBody(jsonObject));
            call.enqueue(new Callback<IsSuccessResponse>() {

                @Override
                public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                    // The body is read only after DataManager accepts the response.
                    if (responseChecker.isResponseSuccessful(response)) {
                        boolean isSuccess = response.body().isSuccess();
                        AppUtils.hideProgressDialog();
                        if (isSuccess) {
                            AppUtils.showToast(response.body()
                                    .getMessage(), BaseActivity.this);
                            // The session is cleared before openMain, so the new task starts
                            // logged out.
                            session.clearSession();
                            openMain();
                        } else {
                            AppUtils.showErrorToast(response.body()
                                    .getErrorCode(), BaseActivity.this);
                        }
                    }
                }

                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    // A transport failure hides the progress dialog and shows a generic network
                    // error.
                    AppUtils.hideProgressAndShowNetworkError(BaseActivity.this);
                    AppLogger.handleException(BaseActivity.class
                            .getSimpleName(), t);
                }
            });
        } catch (JSONException e) {
            AppLogger.handleException("MainDrawerActivity", e);
        }

    }

    public void navigateToStartScreen() {
        // Checks run in this order: referral first when the country uses referrals and the driver
        // has not applied (0), then documents when none are uploaded (0), otherwise the drawer.
        // Example: country referral true, referral 1, documents 0 opens the documents screen.
        if (session.getIsCountryReferral() && session.getIsReferral() == 0) {
            openReferralApply();
        } else if (session.getIsDocumentUploaded() == 0) {
            openDocuments(false);
        } else {
            openMainDrawer();
        }
    }

    protected void showExitDialog(final Activity activity) {
        // "Yes" finishes every activity in the passed activity's task affinity; "No" closes only
        // the dialog.
        exitDialog = new ConfirmDialog(this, getString(R.string.text_exit_caps), getString(R.string.msg_are_you_sure), getString(R.string.text_yes), getString(R.string.text_no)) {
            @Override
            public void onNegativeClick() {
                exitDialog.dismiss();
            }

            @Override
            public void onPositiveClick() {
                exitDialog.dismiss();
                activity.finishAffinity();
            }
        };
        exitDialog.show();
    }

    protected void showGpsDialog() {
        // Returns early so repeated calls do not stack dialogs while one is showing.
        if (gpsDialog != null && gpsDialog.isShowing()) {
            return;
        }
        if (isFinishing())
            return;
        gpsDialog = new EnableConfirmDialog(this, getString(R.string.msg_gps_enable), getString(R.string.text_no), getString(R.string.text_yes)) {
            @Override
            public void onDisableClick() {
                dismissGpsDialog();
            }

            @Override
            public void onEnableClick() {
                // Opens location settings with request code 2 and leaves the dialog open;
                // dismissGpsDialog is what closes it.
                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 2);
            }
        };
        if (!isFinishing()) {
            gpsDialog.show();
        }
    }

    protected void showInternetDialog() {
        if (internetDialog != null && internetDialog.isShowing()) {
            return;
        }
        internetDialog = new EnableConfirmDialog(this, getString(R.string.msg_internet_enable), getString(R.string.text_no), getString(R.string.text_yes)) {
            @Override
            public void onDisableClick() {
                // Declining closes every activity in this task, not only the dialog.
                dismissInternetDialog();
                finishAffinity();
            }

            @Override
            public void onEnableClick() {
                // Request code 2 is shared with the GPS dialog, so onActivityResult cannot tell
                // the two apart by code.
                startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 2);
            }
        };
        if (!isFinishing()) {
            internetDialog.show();
        }
    }

    public void openSplash() {
        Intent i = new Intent(this, SplashScreenActivity.class);
        startActivity(i);
    }

    public void setApprovalListener(ApprovalListener approvalListener) {
        this.approvalListener = approvalListener;
    }

    public void setConnectivityListener(ConnectivityListener connectivityListener) {
        // The field serves the GPS and pre-Lollipop network broadcasts; on Lollipop and later the
        // listener is also handed to NetworkMonitor, but only if onCreate has already created it.
        this.connectivityListener = connectivityListener;
        if (networkMonitor != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            networkMonitor.setListener(connectivityListener);
        }
    }

    public void fixFontScale(Configuration configuration) {
        // Only scales above 1 are clamped, and smaller scales are kept. Example: fontScale 1.3
        // with density 2.0 becomes fontScale 1 and scaledDensity 2.0, so 10sp draws as 20px
        // instead of 26px.
        if (configuration.fontScale > 1) {
            configuration.fontScale = 1;
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            metrics.scaledDensity = configuration.fontScale * metrics.density;
            // Pushes the clamped configuration and metrics into the base context's resources,
            // which this activity's later lookups use.
            getBaseContext().getResources().updateConfiguration(configuration, metrics);
        }
    }

    public void setToolbarTitle(String title) {

        // Looked up on every call, and null on layouts without these cards.
        cardView = findViewById(R.id.cardView);
        cardView2 = findViewById(R.id.cardView2);
        // The exact title "Map" shows the two card views in place of a text title, and that branch
        // expects both cards to exist; any other title shows text and hides the cards only when
        // both are found.
        if (!"Map".equals(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
            if (cardView != null && cardView2 != null) {
                cardView.setVisibility(View.GONE);
                cardView2.setVisibility(View.GONE);
            }
        } else {
            cardView.setVisibility(View.VISIBLE);
            cardView2.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
        }
        // Every call hides the icon and the button, so setToolbarIcon or setToolbarButton must
        // come after setting the title.
        toolbarIcon.setVisibility(View.GONE);

        toolbarButton.setVisibility(View.GONE);
    }

    public void setToolbarBackground(boolean isDraw, int background, int elevation) {
        if (toolbar != null) {
            // isDraw says whether the background id is a drawable or a color resource.
            if (isDraw) {
                toolbar.setBackground(AppCompatResources.getDrawable(this, background));
            } else {
                toolbar.setBackgroundColor(ResourcesCompat.getColor(getResources(), background, null));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // elevation is a dimension resource id; zero or a negative value gives a flat
                // toolbar without a lookup.
                toolbar.setElevation(elevation <= 0 ? 0 : getResources().getDimensionPixelOffset(elevation));
            }
        }
    }

    public void setToolbarIcon(Drawable drawable, View.OnClickListener clickListener) {
        toolbarIcon.setImageDrawable(drawable);
        toolbarIcon.setOnClickListener(clickListener);
        toolbarIcon.setVisibility(View.VISIBLE);
    }


    public void setToolbarButton(String title, View.OnClickListener clickListener) {
        // The button, the icon and the countdown view are not shown together; showing the button
        // hides the other two.
        toolbarIcon.setVisibility(View.GONE);
        remainingTimeView.setVisibility(View.GONE);
        toolbarButton.setVisibility(View.VISIBLE);
        toolbarButton.setOnClickListener(clickListener);
        toolbarButton.setText(title);
    }


    @Override
    public void onBackPressed() {
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);

        View view = getCurrentFocus();
        // When no view has focus, a new View supplies the window token, and the keyboard is hidden
        // before the default back handling runs.
        if (view == null) {
            view = new View(this);
        }

        inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                0);

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(ResourcesCompat.getColor(getResources(), R.color.color_app_status_bar_green, null));
        session = SessionManager.getInstance(this);
        responseChecker = DataManager.getInstance();
        helper = AppHelper.getInstance(this);
        // DataManager is a shared singleton, so each newly created screen replaces the context it
        // holds.
        responseChecker.attachContext(this);
        // Runs before the subclass inflates any layout, so views are built with the clamped scale.
        fixFontScale(getResources().getConfiguration());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        // These two custom actions arrive as system-registered broadcasts and are passed to
        // approvalListener.
        intentFilter.addAction("zaincar.partner.PROVIDER_DECLINE");
        intentFilter.addAction("zaincar.partner.PROVIDER_APPROVED");

        // On Lollipop and later, network changes go through NetworkMonitor. Older versions get
        // CONNECTIVITY_ACTION through the same receiver and filter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            networkMonitor = NetworkMonitor.getInstance();
            networkMonitor.register(this);
        } else {
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 on, the export flag is passed; RECEIVER_NOT_EXPORTED limits delivery
            // to this app and the system.
            registerReceiver(tripReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(tripReceiver, intentFilter);
        }
        broadcastManager = LocalBroadcastManager.getInstance(this);
        // The new-trip and cancel actions are received only through LocalBroadcastManager, inside
        // this process; the Application class sends the new-trip one.
        broadcastManager.registerReceiver(tripReceiver, new IntentFilter("zaincar.partner.PROVIDER_HAVE_NEW_TRIP"));
        broadcastManager.registerReceiver(tripReceiver, new IntentFilter("zaincar.partner.USER_CANCEL_TRIP"));

    }

    @Override
    protected void onDestroy() {
        // Both calls are needed because onCreate registered the receiver in two places.
        unregisterReceiver(tripReceiver);
        broadcastManager.unregisterReceiver(tripReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @SuppressLint("StringFormatInvalid")
    public String getMobileNumberErrorMessage(int minMobile, int maxMobile) {
        // Equal bounds choose the single-length message. Example: 10,10 passes one argument, while
        // 8,12 uses the range message with both values.
        if (maxMobile == minMobile) {
            return getResources().getString(R.string.msg_please_enter_valid_mobile_number,
                    maxMobile);
        }
        return getResources().getString(
                R.string.msg_please_enter_valid_mobile_number_between,
                minMobile, maxMobile);
    }

    /**
     * A non-static inner class, so it reads this activity's listeners and session; each activity
     * instance owns its own receiver.
     */
    public class TripReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without an action are ignored.
            if (intent == null || intent.getAction() == null)
                return;
            switch (intent.getAction()) {
                case LocationManager.PROVIDERS_CHANGED_ACTION:
                    // The GPS state is checked again through AppUtils rather than taken from the
                    // intent.
                    if (connectivityListener != null)
                        connectivityListener
                                .onGpsStateChanged(AppUtils.isGpsEnabled(context));
                    break;
                case "zaincar.partner.PROVIDER_DECLINE":
                    if (approvalListener != null)
                        approvalListener.onProviderDeclined();
                    break;
                case "zaincar.partner.PROVIDER_APPROVED":
                    if (approvalListener != null)
                        approvalListener.onProviderApproved();
                    break;
                case "zaincar.partner.PROVIDER_HAVE_NEW_TRIP":
                    // While the trip screen is open, nothing is relaunched.
                    if (session.isTripScreenOpen()) {
                        return;
                    }
                    {
                        // The foreground state is stored in the session before the relaunch, so
                        // the drawer can read whether the app was in the background.
                        if (!AppUtils.isAppOnForeground(context)) {
                            session.setAppInBackground(true);
                        } else {
                            session.setAppInBackground(false);
                        }
                        Intent tripIntent = new Intent(context, MainDrawerActivity.class);
                        // CLEAR_TASK with NEW_TASK restarts the drawer as the only activity in its
                        // task; the extras mark it as opened from a notification and as not
                        // cancelled.
                        tripIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        tripIntent.putExtra("is_from_notification", true);
                        tripIntent.putExtra("is_Trip_canceld", false);
                        startActivity(tripIntent);
                    }
                    break;
                case "zaincar.partner.USER_CANCEL_TRIP":
                    // The cancellation flag is stored before the trip-screen check, so it is
                    // recorded even when no relaunch happens.
                    session.putIsTripCancelled(true);
                    if (session.isTripScreenOpen()) {
                        return;
                    }
                    {
                        if (!AppUtils.isAppOnForeground(context)) {
                            session.setAppInBackground(true);
                        } else {
                            session.setAppInBackground(false);
                        }
                        Intent tripIntent = new Intent(context, MainDrawerActivity.class);
                        tripIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        tripIntent.putExtra("is_from_notification", true);
                        // Same relaunch as for a new trip, but with the cancelled extra set to
                        // true.
                        tripIntent.putExtra("is_Trip_canceld", true);
                        startActivity(tripIntent);
                    }
                    break;
                case ConnectivityManager.CONNECTIVITY_ACTION: {
                    if (connectivityListener != null) {
                        // This action is added to the filter only below Lollipop, and the state is
                        // read from networkMonitor rather than from the intent.
                        connectivityListener.onInternetStateChanged(networkMonitor.isConnected());
                    }
                    break;
                }

            }
        }
    }
}
