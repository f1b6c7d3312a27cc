/*
 * Main driver screen: a navigation drawer around a content frame that switches between map, trip,
 * invoice and feedback fragments. On create it wires LocationHelper callbacks, checks permissions,
 * picks the map or trip fragment from the session's trip id, and holds a partial wake lock. Each
 * location fix goes through onLocationUpdate into updateLocation, which smooths it with
 * LocationFilter into currentLocation and then hands it to one registered LocationListener.
 * onStart starts or stops the foreground update service based on session state, and a start also
 * schedules the chat-head service five seconds later. Permission and settings results are routed
 * by request code to dialogs that retry, open app settings, or close the whole task.
 */
package com.jalnoria.eber.driver;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.jalnoria.eber.driver.api.ApiClient;
import com.jalnoria.eber.driver.components.ConfirmDialog;
import com.jalnoria.eber.driver.components.EnableConfirmDialog;
import com.jalnoria.eber.driver.components.PermissionDialog;
import com.jalnoria.eber.driver.fragments.TripFragment;
import com.jalnoria.eber.driver.fragments.FeedbackFragment;
import com.jalnoria.eber.driver.fragments.InvoiceFragment;
import com.jalnoria.eber.driver.fragments.MapFragment;
import com.jalnoria.eber.driver.models.datamodels.Provider;
import com.jalnoria.eber.driver.models.singleton.CurrentTrip;
import com.jalnoria.eber.driver.newdesign.ActivityWebView;
import com.jalnoria.eber.driver.newdesign.Activity_r;
import com.jalnoria.eber.driver.newdesign.Activity_service_managment;
import com.jalnoria.eber.driver.permission.PermissionChecker;
import com.jalnoria.eber.driver.service2nd.ChatHeadService;
import com.jalnoria.eber.driver.ui.wallet.Activity_Wallet;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.AppUtils;
import com.jalnoria.eber.driver.utils.ImageFileHelper;
import com.jalnoria.eber.driver.utils.LocationFilter;
import com.jalnoria.eber.driver.location.LocationHelper;
import com.jalnoria.eber.driver.utils.SocketManager;
import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatConfig;
import com.freshchat.consumer.sdk.FreshchatUser;
import com.freshchat.consumer.sdk.exception.MethodNotAllowedException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zaincar.partner.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;

/**
 * Acts as the location callback, the drawer menu listener and the permission result receiver, so
 * the whole screen's state lives in one object.
 */
public class MainDrawerActivity extends BaseActivity implements
        LocationHelper.LocationCallback, NavigationView.OnNavigationItemSelectedListener,
        ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Acquired in onCreate with a timeout and released in onDestroy only if it is still held.
     */
    PowerManager.WakeLock wakeLock;
    CircleImageView profileImage;
    TextView menuNameText, menuEmailText,versionText;
    /**
     * Copied from the session status in onStart and written back in onStop. Because it is public,
     * other code can change it in between, and that value is the one saved.
     */
    public int savedStatus = 0;
    public LocationHelper locationHelper;
    public CurrentTrip currentTrip;
    /**
     * Kept as an owned copy by setLastLocation, so it is never the caller's own Location object.
     */
    public Location lastLocation;
    private LinearLayout pointArea;
    private TextView walletText, rateText, headerNameText, ratingText, accountTypeText, tripText,
            walletLabelText,pointsText;
    private DrawerLayout drawerLayout;
    private ImageView profileImageView;
    /**
     * Holds a single listener, and each setLocationCallback call replaces it. While it is null,
     * fixes are only stored in currentLocation.
     */
    private LocationListener locationCallback;

    private NavigationView navigationView;
    /**
     * Becomes the first valid fix object and is then changed in place by updateLocation, so anyone
     * holding this reference sees later smoothed values.
     */
    public Location currentLocation;
    private StatusListener statusListener;
    /**
     * Smooths raw fixes before they reach currentLocation. It is created once in onCreate, so its
     * state carries over across every fix.
     */
    private LocationFilter locationFilter;
    private Dialog mainDialog;
    /**
     * The in-app permission explainer. showPermissionRequest allows at most one of these to be
     * showing.
     */
    private PermissionDialog permissionRequestDialog;
    /**
     * Shared by the rationale dialog and the settings dialog, so while either is showing the other
     * will not open.
     */
    private EnableConfirmDialog permissionDialog;
    private ConfirmDialog logoutDialog, tripCancelDialog;
    private PermissionChecker permissionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drmain);
        drawerLayout = findViewById(R.id.drawer_layout);
        // On API 27 and later the activity turns the screen on and shows above the lock screen, so
        // an incoming request is visible without unlocking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setTurnScreenOn(true);
            setShowWhenLocked(true);
        }
        FirebaseAuth.getInstance();
        currentTrip = CurrentTrip.getInstance();
        locationHelper = new LocationHelper(this);
        locationHelper.setCallback(this);
        new ImageFileHelper(this);
        initToolbar();
        initFreshchat();
        permissionHelper = new PermissionChecker();
        // Asks the helper to verify device location settings. GPS-off results come back through
        // onGpsStateChanged and onActivityResult code 1080.
        locationHelper.checkLocationSettings(this);
        locationFilter = new LocationFilter(30F);
        // hasLocationPermissions already shows the permission request dialog when it returns
        // false, which is why there is no else branch. The fragment is then chosen later, from a
        // permission result or from onResume.
        if (hasLocationPermissions()) {
            // On API 33 and later the notification permission explainer (type 10) is offered, but
            // only once location access has been granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !PermissionChecker.hasPermissions(this, Manifest.permission.POST_NOTIFICATIONS)) {
                showPermissionRequest(10);
            }
            handleTripOrMap();
        }

        try {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyApp:MyTag");
            // 50 * 60 * 1000 = 3,000,000 ms, so the lock releases itself after 50 minutes even if
            // onDestroy never runs. Exceptions are printed and the screen carries on without a
            // lock.
            wakeLock.acquire(50 * 60 * 1000L);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both the static fields and the setters are given the session's URLs, so code reading
        // either form sees the same server.
        ApiClient.baseUrl = session.getBaseUrl();
        SocketManager.socketUrl = session.getWebsocketUrl();
        ApiClient.setBaseUrl(session.getBaseUrl());
        SocketManager.setSocketUrl(session.getWebsocketUrl());



    }



    /**
     * Every branch either starts an activity or opens a dialog, and the drawer is then closed.
     * Returning false keeps the tapped item from being shown as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_profile:
                openProfile();
                break;
            case R.id.nav_Document:
                openDocuments(true);
                break;
            case R.id.nav_add_new_vehicle:
                openAddVehicle(true, null);
                break;
            case R.id.nav_captain_portal:
                openEarnings();

                break;
            case R.id.nav_bank_detail:
                startActivity(new Intent(this, BankDetailActivity.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case R.id.nav_faq:
                // Opens the shared web view with type 2. The notifications item uses type 1 below.
                openWebView(2);

                break;
            case R.id.nav_help:
                openContactUs();

                break;
            case R.id.nav_histroy:
                openTripHistory();

                break;
            case R.id.nav_log_out:
                showLogoutDialog();

                break;

            case R.id.nav_notificen:
                openWebView(1);

                break;
            case R.id.nav_news:
                startActivity(new Intent(this, NewsHistoryActivity.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;

            case R.id.nav_referral:
                openShowReferral();

                break;
            case R.id.nav_settings:
                openSettings();

                break;
            case R.id.nav_wallet:
                openWallet();

                break;

            case R.id.nav_zn:
                // A browser may be missing, so the failure to find an activity is caught and
                // printed instead of crashing the drawer.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://partner-portal.example/")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.service_managemnt:
                openServiceManagement();

                break;

        }

        // This is the same drawer view as the drawerLayout field, found again by id.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return false;
    }

    private void openEarnings() {
        startActivity(new Intent(this, EarningActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openTripHistory() {
        startActivity(new Intent(this, TripHistoryActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openWallet() {
        startActivity(new Intent(this, Activity_Wallet.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openProfile() {
        startActivity(new Intent(this, ProfileActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openServiceManagement() {
        startActivity(new Intent(this, Activity_service_managment.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openSettings() {
        startActivity(new Intent(this, SettingActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Handles request code 2 and looks only at the first result. A grant shows the right fragment
     * and restarts the update service so it runs with the new access.
     */
    private void handleLocationPermissionResult(int[] grantResults) {
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            handleTripOrMap();
            stopUpdateService();
            startUpdateService();
        } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
            // The in-app explainer (type 1) appears again only when a rationale may still be shown
            // for all three location permissions. Otherwise the user has to go to app settings
            // through dialog code 2.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                    && ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    && ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                showPermissionRequest(1);
            } else {
                showPermissionDialog(2);
            }

        }

    }

    /**
     * Handles request code 229 and also reads only the first result. A denial leads to the
     * settings dialog only while fine location is still missing.
     */
    private void handleFinePermissionResult(int[] grantResults) {
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            handleTripOrMap();
            stopUpdateService();
            startUpdateService();
        } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
            if (!PermissionChecker.hasPermissions(MainDrawerActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                showPermissionDialog(2);
            }
        }
    }

    private void openRegistration() {
        startActivity(new Intent(this, Activity_r.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * True when no fragment has the tag, or when the found one is no longer attached. The open*
     * methods use it so the same fragment is not replaced with a fresh copy.
     */
    private boolean isFragmentNotAdded(String tag) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        return fragment == null || !fragment.isAdded();
    }

    /**
     * Matches service class names against the running-service list. On Android 8.0 and later that
     * list holds only this app's own services, which covers the services checked here.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check Service is Running Or Not.
     *
     * @param serviceClass Which service want to check running or not.
     * @param context      Current Context.
     * @return true if Service is Running Otherwise False.
     */
    @SuppressWarnings("SameParameterValue")
    public static boolean isServiceRunningIn(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isXiaomiDevice() {
        // equalsIgnoreCase matches the manufacturer string in any letter case and returns false
        // for null.
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Runs five seconds after startUpdateService. The chat head is started only if the update
     * service actually came up.
     */
    private void ensureChatHeadRunning() {
        if (isServiceRunning(EberUpdateService.class)) {
            startChatHeadService();
        }
    }


    /**
     * Uses the map when there is no trip id, or when the launch intent says it came from a
     * notification. For example, trip id "t1" with no extra opens the trip fragment.
     */
    private void handleTripOrMap() {
        Bundle bundle = getIntent().getExtras();
        boolean isFromNotification = false;
        if (bundle != null) {
            isFromNotification = bundle.getBoolean("is_from_notification");
        }
        if (TextUtils.isEmpty(session.getTripId()) || isFromNotification) {
            openMapFragment(isFromNotification);
        } else {
            openTripFragment();
        }

        // The cancelled flag is cleared before the dialog is built, so a later call does not show
        // it a second time.
        if (session.getIsTripCancelled()) {
            session.putIsTripCancelled(false);
            showTripCancelledDialog();
        }

    }

    /**
     * Static, so callers outside this activity can stop both services. Each service is stopped
     * only if it is currently found running.
     */
    public static void stopBackgroundServices(Context context) {
        if (isServiceRunningIn(ChatHeadService.class, context)) {
            Intent intentStopChatHead = new Intent(context, ChatHeadService.class);
            intentStopChatHead.setAction("com.zaincar.action.stopforeground");
            context.stopService(intentStopChatHead);
        }
        if (isServiceRunningIn(EberUpdateService.class, context)) {
            Intent intentStopLocationUpdate = new Intent(context, EberUpdateService.class);
            intentStopLocationUpdate.setAction("com.zaincar.action.stopforeground");
            context.stopService(intentStopLocationUpdate);
        }
    }

    private void showLocationRationaleDialog() {
        //IF DIALOG showing or the Activity is finishing then we will not show permission dialog.
        if ((null != permissionDialog && permissionDialog.isShowing()) || isFinishing()) {
            return;
        }
        permissionDialog = new EnableConfirmDialog(MainDrawerActivity.this, getResources().
                getString(R.string.msg_reason_for_permission_location), getString(R.string.text_i_am_sure),
                getString(R.string.text_re_try)) {

            @Override
            public void onDisableClick() {
                dismissPermissionDialog();
                finishAffinity();
            }

            @Override
            public void onEnableClick() {
                dismissPermissionDialog();
                showPermissionDialog(2);
            }
        };
        permissionDialog.show();
    }

    /**
     * Nulls the field after dismissing, so the next show builds a fresh dialog instead of reusing
     * a dismissed one.
     */
    private void dismissPermissionDialog() {
        if (null != permissionDialog && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
    }

    /**
     * The request code is passed to startActivityForResult, so onActivityResult can check the
     * matching permission again when the user returns from settings.
     */
    private void showPermissionDialog(final int requestCode) {
        //IF DIALOG showing then we will not show permission dialog.
        if (null != permissionDialog && permissionDialog.isShowing()) {
            return;
        }
        permissionDialog = new EnableConfirmDialog(MainDrawerActivity.this, getResources().
                getString(R.string.msg_permission_notification), getResources().getString(R.string.text_exit_caps),
                getResources().getString(R.string.text_settings)) {

            @Override
            public void onDisableClick() {
                dismissPermissionDialog();
                finishAffinity();
            }

            @Override
            public void onEnableClick() {
                dismissPermissionDialog();
                startActivityForResult(getAppSettingsIntent(), requestCode);
            }
        };
        // For code 229 the dialog is built and stored in any case, but it is shown only while
        // background location is still missing. Every other code shows it right away.
        if (requestCode == 229) {
            if (!PermissionChecker.hasPermissions(MainDrawerActivity.this, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                permissionDialog.show();
            }
        } else {
            permissionDialog.show();
        }

    }

    /**
     * Returns true when background location is granted. Otherwise it offers the settings dialog
     * with code 229, unless PermissionChecker reports the permission as held, and returns false.
     */
    public boolean checkBackgroundLocation() {
        if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
            return true;
        }

        if (!PermissionChecker.hasPermissions(MainDrawerActivity.this, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
            showPermissionDialog(229);
        }


        return false;
    }

    /**
     * pointsText stays null until setupNavigationHeader has run. A call before that throws, and
     * the exception is swallowed, so nothing changes.
     */
    public void refreshPointsText() {
        try {
            pointsText.setText(session.getUserPoints());
        } catch (Exception e) {

        }
    }

    public void dismissMainDialog() {
        if (mainDialog != null && mainDialog.isShowing()) {
            mainDialog.dismiss();
        }
    }


    public void closeDrawer() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    public void openDrawer() {
        if (!drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.openDrawer(Gravity.START);
        }
    }


    @Override
    public void onProviderApproved() {
        goOnline();
    }

    /**
     * Returns 0 when either point is null. Otherwise Location.bearingTo gives degrees east of true
     * north, from -180 to 180.
     */
    public float bearingBetween(Location startLocation, Location endLocation) {
        float brng = 0;
        if (startLocation != null && endLocation != null) {
            brng = startLocation.bearingTo(endLocation);
        }
        return brng;
    }

    @Override
    public void onProviderDeclined() {
        goOffline();
    }

    /**
     * Views are looked up again on each call because the header can be rebuilt. Any missing view
     * or failed format stops the header update, but the topic subscription below still runs.
     */
    public void updateProfileInfo(Provider provider) {
        if (provider != null) {
            try {
                headerNameText = findViewById(R.id.textView17);
                ratingText = findViewById(R.id.textView19);
                walletText = findViewById(R.id.textView7);
                rateText = findViewById(R.id.textView9);
                accountTypeText = findViewById(R.id.txt_accounttype);
                tripText = findViewById(R.id.tripTxt);
                walletLabelText = findViewById(R.id.textView22);
                profileImageView = findViewById(R.id.profile_image);

                DecimalFormat decimalFormat = new DecimalFormat("0.0");
                if (headerNameText != null) {
                    headerNameText.setText(session.getFirstName() + " " + session.getLastName());
                }
                ratingText.setText(decimalFormat.format(provider.getRate()));
                tripText.setText(getResources().getString(R.string.txt_trip) + " " + provider.getCompletedRequest());
                if (!TextUtils.isEmpty(String.valueOf(provider.getCompletedRequest()))) {
                    int tripCount = provider.getCompletedRequest();
                    // Completed trips choose the tier: 1000 and above gets the top label, 500 to
                    // 999 gold, and fewer silver. For example, 750 shows gold.
                    if (tripCount > 999) {
                        accountTypeText.setText(R.string.txt_provider_zain);
                    } else if (tripCount > 499) {
                        accountTypeText.setText(R.string.txt_provider_gold);
                    } else {
                        accountTypeText.setText(R.string.txt_provider_sliver);
                    }
                }
                // The currency string is joined straight onto the wallet number, with no space
                // between them.
                walletLabelText.setText(getResources().getString(R.string.txt_jod) + provider.getWallet());
                walletText.setText(String.valueOf(provider.getWallet()));
                double wallet = provider.getWallet();
                // Stored as text so setupNavigationHeader can parse it back and color the drawer
                // wallet item.
                session.putWallet(String.valueOf(provider.getWallet()));
                // A negative balance turns the amount red. Zero and positive balances get the
                // wallet-added color.
                if (wallet < 0) {
                    walletText.setTextColor(Color.parseColor(getString(Integer.parseInt(String.valueOf(R.color.red)))));
                } else if (wallet >= 0) {
                    walletText.setTextColor(Color.parseColor(getString(Integer.parseInt(String.valueOf(R.color.color_app_wallet_added)))));
                }
                rateText.setText(decimalFormat.format(provider.getRate()));
                Glide.with(getApplicationContext()).load(session.getProfilePic()).error(R.drawable.ellipse).into(profileImageView);

                setupNavigationHeader();
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
        // Runs even when provider is null. Unapproved drivers are subscribed to NOT_APPROVED and
        // approved ones to APPROVED.
        String topic;
        if (session.getIsApproved() != 1) {
            topic = "NOT_APPROVED";
        } else {
            topic = "APPROVED";
        }

        subscribeToTopic(topic);
    }


    public void openContactUs() {
        startActivity(new Intent(MainDrawerActivity.this, ContactUsActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Replaces the content frame without adding to the back stack, so Back after feedback opens
     * the exit dialog instead of the earlier fragment.
     */
    public void openFeedback() {
        if (isFragmentNotAdded("FeedbackFragment")) {
            showFragment(new FeedbackFragment(), false, true, "FeedbackFragment");
        }
    }

    public void openInvoice() {
        if (isFragmentNotAdded("invoice_fragment")) {
            showFragment(new InvoiceFragment(), false, true, "invoice_fragment");
        }
    }

    /**
     * Passes the notification flag to the fragment as an argument. It uses its own fade animation
     * and adds no back stack entry.
     */
    public void openMapFragment(boolean isFromNotification) {
        if (isFragmentNotAdded("MapFragmentDriver")) {
            MapFragment mapFragment = new MapFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("is_from_notification", isFromNotification);
            mapFragment.setArguments(bundle);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.fade_in_out, R.anim.slide_out_left, R.anim.fade_in_out, R.anim.slide_out_right);
            fragmentTransaction.replace(R.id.contain_frame, mapFragment, "MapFragmentDriver");
            fragmentTransaction.commit();
        }
    }

    public void openWalletForShipping() {
        Intent intent = new Intent(MainDrawerActivity.this, Activity_Wallet.class);
        // The extra key is used exactly as written, so the wallet screen must read the same
        // spelling.
        intent.putExtra("shiiping", true);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
    public void openTelegram() {
        startActivity(new Intent(MainDrawerActivity.this, Activity_telegram.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }



    public void openTripFragment() {
        if (isFragmentNotAdded("trip_fragment")) {
            showFragment(new TripFragment(), false, true, "trip_fragment");
        }
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * The type goes into the "webview" extra. The drawer uses 1 for notifications and 2 for FAQ.
     */
    public void openWebView(int type) {
        Intent intent = new Intent(MainDrawerActivity.this, ActivityWebView.class);
        intent.putExtra("webview", type);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onNavigationClicked() {
        openDrawer();
    }

    /**
     * Invalid fixes are dropped, and the session only records once that one was seen. A valid fix
     * is assigned to currentLocation first, so updateLocation smooths that same object in place
     * before the listener receives it.
     */
    @Override
    public void onLocationUpdate(Location location) {
        if (!AppUtils.isInvalidLocation(location)) {
            currentLocation = location;

            updateLocation(currentLocation);
            if (null != locationCallback) {
                locationCallback.onLocationChanged(currentLocation);
            }
        } else {
            try {
                if (!session.isInvalidLocationReported()) {
                    session.putInvalidLocationReported(true);
                }
            } catch (Exception e) {

            }

        }
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        // The toolbar navigation icon becomes a menu icon, and a tap reaches onNavigationClicked,
        // which opens the drawer.
        toolbar.setNavigationIcon(AppCompatResources.getDrawable(this, R.drawable.ic_menu_black_24dp));
    }

    /**
     * Implemented by a fragment that wants smoothed fixes. It is registered through
     * setLocationCallback.
     */
    public interface LocationListener {
        void onLocationChanged(Location location);
    }

    public interface StatusListener {
        void onStatusChanged(boolean isConnected);
    }

    @Override
    public void onGpsStateChanged(boolean isGpsEnabled) {
        if (isGpsEnabled) {
            dismissGpsDialog();
        } else {
            showGpsDialog();
        }
    }

    /**
     * Used by onResume so that coming back to this screen does not add a map fragment when one is
     * already attached.
     */
    boolean isMapFragmentAbsent() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MapFragment && fragment.isAdded()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onInternetStateChanged(boolean isInternetOn) {
        // The listener hears about the state change before the internet dialog is shown or
        // dismissed.
        if (null != statusListener) {
            statusListener.onStatusChanged(isInternetOn);
        }
        if (isInternetOn) {
            dismissInternetDialog();
        } else {
            showInternetDialog();
        }
    }

    /**
     * The first call adopts the given object as currentLocation. Every call then writes the
     * filter's latitude, longitude and accuracy into it, while the time comes straight from the
     * raw fix.
     */
    public void updateLocation(Location location) {
        if (location == null) {
            return;
        }
        if (currentLocation == null) {
            currentLocation = location;
        }
        locationFilter.update(location.getLatitude(), location.getLongitude(),
                location.getAccuracy(), location.getTime());
        currentLocation.setLatitude(locationFilter.getLatitude());
        currentLocation.setLongitude(locationFilter.getLongitude());
        currentLocation.setAccuracy(locationFilter.getAccuracy());
        currentLocation.setTime(location.getTime());
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in. It places no call and needs no call
     * permission.
     */
    public void dialPhone(String phoneNo) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phoneNo));
        startActivity(intent);
    }

    /**
     * A new dialog is built on every call. Yes dismisses it and then runs logout.
     */
    protected void showLogoutDialog() {
        logoutDialog = new ConfirmDialog(MainDrawerActivity.this,
                getString(R.string.text_logout), getString(R.string.msg_are_you_sure),
                getString(R.string.text_yes), getString(R.string.text_no)) {

            @Override
            public void onNegativeClick() {
                logoutDialog.dismiss();
            }

            @Override
            public void onPositiveClick() {
                logoutDialog.dismiss();
                logout();
            }
        };
        logoutDialog.show();
    }

    public void showTripCancelledDialog() {
        // Returns early only when a cancel dialog is already showing and the activity is not
        // finishing.
        if (null != tripCancelDialog && tripCancelDialog.isShowing() && !isFinishing()) {
            return;
        }
        // The negative label is empty and its click does nothing, so OK is the only working
        // action.
        tripCancelDialog = new ConfirmDialog(MainDrawerActivity.this,
                getString(R.string.text_trip_cancelled), getString(R.string.message_trip_cancel),
                getString(R.string.text_ok), "") {

            @Override
            public void onNegativeClick() {

            }

            @Override
            public void onPositiveClick() {
                dismissTripCancelDialog();
            }
        };
        tripCancelDialog.show();

    }

    /**
     * Clears the session flag again, so the notice does not come back after it has been
     * acknowledged.
     */
    private void dismissTripCancelDialog() {
        if (null != tripCancelDialog && tripCancelDialog.isShowing()) {
            session.putIsTripCancelled(false);
            tripCancelDialog.dismiss();
            tripCancelDialog = null;
        }
    }

    // Reports a granted result to the permission helper while the permission dialog is open.
    void refreshPermissionState() {
        if (null != permissionRequestDialog && permissionRequestDialog.isShowing() && !isFinishing() && permissionHelper != null) {
            // Request code 123 is sent with two grant values of 0, which equals
            // PackageManager.PERMISSION_GRANTED.
            permissionHelper.dispatchPermissionResult(123,
                    new String[]{"asd", "asd"}, new int[]{0, 0});
        }
    }

    /**
     * Codes 2 and 229 come back from the settings dialog and re-check their permission before
     * refreshing the explainer. Code 1080 is the GPS settings result and shows the GPS dialog
     * again unless it was RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2:
                hasCoarseAndFineLocation();
                break;
            case 229:
                checkBackgroundLocation();
                break;
            case 1080:
                if (resultCode != RESULT_OK) {
                    showGpsDialog();
                }
                return;
            default:
                return;

        }
        refreshPermissionState();
    }

    /**
     * Back closes an open drawer first. Only when the drawer is closed does it ask about exiting.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            closeDrawer();
        } else {
            showExitDialog(this);
        }
    }

    /**
     * Dismissing a visible explainer here keeps its window from outliving the activity.
     */
    @Override
    protected void onDestroy() {
        locationHelper.disconnect();
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }

        if (permissionRequestDialog != null && permissionRequestDialog.isShowing()) {
            permissionRequestDialog.dismiss();
        }
        super.onDestroy();
    }


    /**
     * Only the first attached MapFragment is told about the new intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MapFragment && fragment.isAdded()) {
                ((MapFragment) fragment).onNewIntentReceived();
                break;
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array means the request was cancelled, so no branch runs.
        if (grantResults.length > 0) {
            switch (requestCode) {
                // Code 10 is the notification request. Codes 2 and 229 are handled by the location
                // result helpers after the explainer is refreshed.
                case 10:
                    refreshPermissionState();
                    break;
                case 2:
                    refreshPermissionState();
                    handleLocationPermissionResult(grantResults);
                    break;
                case 229:
                    refreshPermissionState();
                    handleFinePermissionResult(grantResults);
                    break;

                // This branch only reports the storage permission outcome with a toast.
                case 2514:
                    boolean canReadExtSto = false;
                    if (grantResults.length > 0) {
                        canReadExtSto = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
                    }
                    if (canReadExtSto) {
                        Toast.makeText(this, "Permission granted ", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // When both coarse and fine location are granted and no map is attached, the fragment
        // choice runs again. The tag checks in the open* methods stop a trip fragment from being
        // re-added.
        if (hasCoarseAndFineLocation() && isMapFragmentAbsent()) {
            handleTripOrMap();
        }
        // The listeners are registered again on every resume, so this activity receives
        // connectivity and approval changes while it is in front.
        setConnectivityListener(this);
        setApprovalListener(this);
    }


    /**
     * The update service runs only while the session says the driver is active (1) and has a
     * session token. Otherwise any running instance is stopped.
     */
    @Override
    protected void onStart() {
        super.onStart();
        locationHelper.connect();
        session.putIsMainScreenVisible(true);
        savedStatus = session.getStatus();
        if (session.getIsActive() == 1 && session.getSessionToken() != null) {
            startUpdateService();
        } else {
            stopUpdateService();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        closeDrawer();
        // Clears the visible flag and writes savedStatus back, so a status change made while the
        // screen was in front survives in the session.
        session.putIsMainScreenVisible(false);
        AppLogger.log(MainDrawerActivity.class.getSimpleName(), "onStop");
        session.putStatus(savedStatus);
    }

    /**
     * Sets up the in-app chat SDK with the session user's name, email and phone. It then saves the
     * SDK's restore id in the session, and every SDK failure is caught and printed.
     */
    void initFreshchat() {
        try {
            FreshchatConfig freshchatConfig = new FreshchatConfig("YOUR_FRESHCHAT_APP_ID", "YOUR_FRESHCHAT_APP_KEY");
            freshchatConfig.setDomain("msdk.freshchat.com");
            Freshchat fchat = Freshchat.getInstance(getApplicationContext());
            fchat.init(freshchatConfig);
            FreshchatUser freshchatUser;
            freshchatUser = fchat.getUser();
            freshchatUser.setFirstName(session.getFirstName());
            freshchatUser.setLastName(session.getLastName());
            freshchatUser.setEmail(session.getEmail());
            freshchatUser.setPhone(session.getCountryPhoneCode(), session.getPhone());

            try {
                Freshchat.getInstance(this).setPushRegistrationToken(session.getDeviceToken());
                Freshchat.getInstance(this).setUser(freshchatUser);
                freshchatUser = Freshchat.getInstance(getApplicationContext()).getUser();
                String restoreId = freshchatUser.getRestoreId();
                session.putRestoreId(restoreId);
            } catch (MethodNotAllowedException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Null is ignored. Otherwise the fields are copied into an object this activity owns, so later
     * changes to the caller's Location do not affect it.
     */
    public void setLastLocation(Location lastLocation) {
        if (lastLocation != null) {
            if (this.lastLocation == null) {
                this.lastLocation = new Location("lastLocation");
            }
            this.lastLocation.set(lastLocation);
        }
    }

    public void setLocationCallback(LocationListener locationCallback) {
        this.locationCallback = locationCallback;
    }

    public void setStatusListener(StatusListener statusListener) {
        this.statusListener = statusListener;
    }

    /**
     * The completion result is not acted on. A failure to start the subscription is printed and
     * then ignored.
     */
    void subscribeToTopic(String topic) {

        try {
            FirebaseMessaging.getInstance().subscribeToTopic(topic).addOnCompleteListener(new OnCompleteListener<Void>() {

                @Override
                public void onComplete(Task<Void> task) {
                    task.isSuccessful();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds the drawer from session data each time it is called. Any failure is printed and
     * leaves the header partly filled.
     */
    public void setupNavigationHeader() {
        try {
            // Handling navigation view item event
            navigationView = findViewById(R.id.nav_view);
            if (null != navigationView) {
                navigationView.setNavigationItemSelectedListener(this);
                View headerView = navigationView.getHeaderView(0);
                Menu menu = navigationView.getMenu();
                versionText = (TextView) menu.findItem(R.id.nav_log_version).getActionView().findViewById(R.id.nav_appve);
                versionText.setText(getString(R.string.text_version, getAppVersionName()));
                TextView tv = (TextView) menu.findItem(R.id.nav_wallet).getActionView().findViewById(R.id.nav_wallets);
                // The wallet text is set only after the stored string parses as a number, so bad
                // data leaves the old text in place. Negative values are red and the rest use the
                // wallet-added color.
                if (session.getWallet() != null) {
                    try {
                        Double wallet = Double.parseDouble(session.getWallet());
                        tv.setText(session.getWallet());

                        if (wallet < 0) {
                            tv.setTextColor(Color.parseColor(getString(Integer.parseInt(String.valueOf(R.color.red)))));
                        } else if (wallet >= 0) {
                            tv.setTextColor(Color.parseColor(getString(Integer.parseInt(String.valueOf(R.color.color_app_wallet_added)))));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                pointArea = headerView.findViewById(R.id.ponit_area);

                // Approved drivers have no documents entry. It is removed from this menu instance
                // only.
                if (session.getIsApproved() == 1) {
                    menu.removeItem(R.id.nav_Document);
                }

                pointsText = headerView.findViewById(R.id.txt_ponit);
                profileImage = headerView.findViewById(R.id.imgMenu);
                menuNameText = headerView.findViewById(R.id.lblMenuName);
                menuEmailText = headerView.findViewById(R.id.lblMenuEmail);
                menuNameText.setText(session.getFirstName());
                // The stored phone number is shown with a leading "0" added in front of it.
                menuEmailText.setText("0" + session.getPhone());

                try {
                    Glide.with(this).load(session.getProfilePic()).error(R.drawable.ellipse).into(profileImage);
                } catch (Exception e) {

                }

                pointsText.setText(session.getUserPoints());
                try {
                    pointArea.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openRegistration();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A null tint list makes the icons draw in their own colors instead of the menu
                // tint.
                navigationView.setItemIconTintList(null);
            }
        } catch (Exception es) {
            es.printStackTrace();
        }

    }

    /**
     * Only one explainer may exist at a time, and none is created while the activity is finishing.
     */
    void showPermissionRequest(int type) {
        if ((null == permissionRequestDialog || !permissionRequestDialog.isShowing()) && !isFinishing()) {
            permissionRequestDialog = new PermissionDialog(MainDrawerActivity.this, type, permissionHelper) {

                @Override
                public void onNextClick() {
                    // For location (type 1), Next opens the rationale dialog while coarse or fine
                    // is still missing and leaves this explainer open. In every other case it just
                    // closes.
                    if (type == 1 && !hasCoarseAndFineLocation()) {
                        showLocationRationaleDialog();
                    } else {
                        permissionRequestDialog.dismiss();
                    }

                }


                @Override
                public void onClick(View v) {
                    super.onClick(v);

                }
            };
            permissionRequestDialog.show();
        }
    }

    /**
     * Starts the service only when it is not already running. API 26 and later need
     * startForegroundService, and a refused start is swallowed without retry.
     */
    public void startUpdateService() {
        if (!isServiceRunning(EberUpdateService.class)) {
            Intent intent = new Intent(MainDrawerActivity.this,
                    EberUpdateService.class);
            intent.setAction("com.zaincar.action.startforeground");
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(intent);
                } else {
                    startService(intent);
                }
            } catch (Exception e){

            }

            // The chat head check is scheduled only when this call started the service. The
            // Handler posts on the main thread, which created it.
            new Handler().postDelayed(() -> ensureChatHeadRunning(), 5000);
        }


    }

    public void startChatHeadService() {
        if (!isServiceRunning(ChatHeadService.class)) {
            Intent intent = new Intent(MainDrawerActivity.this,
                    ChatHeadService.class);
            intent.setAction("com.zaincar.action.startforeground");
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(intent);
                } else {
                    startService(intent);
                }
            } catch (Exception e){

            }

        }
    }

    /**
     * Replaces whatever is in the content frame. The tag doubles as the back stack name when
     * isBackStack is true, and commit must run before the activity saves its state or it throws.
     */
    public void showFragment(Fragment fragment, boolean isBackStack, boolean isAnimation, String tag) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (isAnimation) {
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        }
        if (isBackStack) {
            fragmentTransaction.addToBackStack(tag);
        }
        fragmentTransaction.replace(R.id.contain_frame, fragment, tag);
        fragmentTransaction.commit();
    }

    /**
     * The chat head service is stopped only when the update service was found running.
     */
    public void stopUpdateService() {
        if (isServiceRunning(EberUpdateService.class)) {
            Intent intent = new Intent(MainDrawerActivity.this, EberUpdateService.class);
            intent.setAction("com.zaincar.action.stopforeground");
            stopService(intent);
            stopChatHeadService();
        }
    }


    /**
     * On Android 10 and later this needs background location plus coarse or fine; earlier versions
     * need only coarse or fine. A false result also opens the type 1 explainer, so callers should
     * not open another one.
     */
    public boolean hasLocationPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                    == PackageManager.PERMISSION_GRANTED &&
                    (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_COARSE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED ||
                            ContextCompat.checkSelfPermission(this,
                                    Manifest.permission.ACCESS_FINE_LOCATION)
                                    == PackageManager.PERMISSION_GRANTED)) {
                return true;
            } else {
                showPermissionRequest(1);
                return false;
            }

        } else {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                showPermissionRequest(1);
                return false;
            }
        }


    }


    public void stopChatHeadService() {
        if (isServiceRunning(ChatHeadService.class)) {
            Intent intent = new Intent(MainDrawerActivity.this,
                    ChatHeadService.class);
            intent.setAction("com.zaincar.action.stopforeground");
            stopService(intent);
        }
    }

    /**
     * Stricter than hasLocationPermissions, because both coarse and fine must be granted. Coarse
     * alone returns false here.
     */
    public boolean hasCoarseAndFineLocation() {
        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED;
    }
}
