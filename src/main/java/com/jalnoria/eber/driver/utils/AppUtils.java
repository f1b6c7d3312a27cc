package com.jalnoria.eber.driver.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.zaincar.partner.R;

import java.util.List;
import java.util.Locale;

/**
 * Shared UI helpers (one progress dialog for the app, toasts, server error messages) and small
 * phone, date, distance and location checks.
 */
public class AppUtils {

    private static Dialog progressDialog;

    /**
     * Shows the app's single progress dialog, closing one that is still open. The dialog is
     * returned so a caller can keep it.
     */
    public static Dialog showProgressDialog(Context context, String message, boolean cancelable,
                                            DialogInterface.OnCancelListener cancelListener) {
        hideProgressDialog();
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return null;
        }
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(cancelListener);
        try {
            dialog.show();
        } catch (RuntimeException e) {
            AppLogger.handleException(AppUtils.class.getSimpleName(), e);
            return null;
        }
        progressDialog = dialog;
        return dialog;
    }

    /**
     * Safe to call when nothing is shown.
     */
    public static void hideProgressDialog() {
        if (progressDialog != null) {
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (RuntimeException e) {
                AppLogger.handleException(AppUtils.class.getSimpleName(), e);
            }
            progressDialog = null;
        }
    }

    /**
     * An empty message shows nothing.
     */
    public static void showToast(String message, Context context) {
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The message for a server error code: the string error_code_<code> when the app has one,
     * otherwise a general message naming the code.
     */
    public static void showErrorToast(int errorCode, Context context) {
        if (context == null) {
            return;
        }
        int messageId = context.getResources().getIdentifier("error_code_" + errorCode, "string",
                context.getPackageName());
        String message = messageId != 0 ? context.getString(messageId)
                : context.getString(R.string.error_code_unknown, errorCode);
        showToast(message, context);
    }

    /**
     * For a response that failed or came without a body.
     */
    public static void showHttpErrorToast(int httpCode, Context context) {
        if (context == null) {
            return;
        }
        showToast(context.getString(R.string.error_http, httpCode), context);
    }

    /**
     * For a request that got no answer at all (no network, a timeout): hides the progress dialog
     * and says so, as the response checker does for an HTTP error.
     */
    public static void hideProgressAndShowNetworkError(Context context) {
        hideProgressDialog();
        if (context == null) {
            return;
        }
        showToast(context.getString(R.string.error_network), context);
    }

    public static void showAlertDialog(String message, Context context) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * The local number alone: digits only, without the country code in front and without
     * leading zeros.
     */
    public static String formatPhoneNumber(String countryCode, String phone) {
        if (phone == null) {
            return "";
        }
        String digits = phone.replaceAll("[^0-9]", "");
        String codeDigits = countryCode == null ? "" : countryCode.replaceAll("[^0-9]", "");
        if (phone.trim().startsWith("+") || phone.trim().startsWith("00")) {
            digits = digits.replaceFirst("^0+", "");
            if (!codeDigits.isEmpty() && digits.startsWith(codeDigits)) {
                digits = digits.substring(codeDigits.length());
            }
        }
        return digits.replaceFirst("^0+", "");
    }

    /**
     * Minutes as hours and minutes, "HH:MM".
     */
    public static String formatDuration(double minutes) {
        long totalMinutes = Math.round(minutes);
        return String.format(Locale.US, "%02d:%02d", totalMinutes / 60, totalMinutes % 60);
    }

    /**
     * "1st ", "2nd ", "11th ", "23rd ": the day with its English suffix and a trailing space.
     */
    public static String getDayWithSuffix(int day) {
        String suffix;
        if (day % 100 >= 11 && day % 100 <= 13) {
            suffix = "th";
        } else {
            switch (day % 10) {
                case 1:
                    suffix = "st";
                    break;
                case 2:
                    suffix = "nd";
                    break;
                case 3:
                    suffix = "rd";
                    break;
                default:
                    suffix = "th";
                    break;
            }
        }
        return day + suffix + " ";
    }

    /**
     * Unit 1 is kilometres, any other unit miles.
     */
    public static String getDistanceUnit(Context context, int unit) {
        return context.getString(unit == 1 ? R.string.text_unit_km : R.string.text_unit_mile);
    }

    public static boolean isNougatOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null
                && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && packageName.equals(process.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * No fix, a 0,0 fix, coordinates out of range, or a mock fix.
     */
    public static boolean isInvalidLocation(Location location) {
        if (location == null) {
            return true;
        }
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        if (latitude == 0 && longitude == 0) {
            return true;
        }
        if (Math.abs(latitude) > 90 || Math.abs(longitude) > 180) {
            return true;
        }
        return isMockLocation(location);
    }

    public static boolean isMockLocation(Location location) {
        if (location == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return location.isMock();
        }
        return location.isFromMockProvider();
    }

    /**
     * Before the settings request: records whether mock locations are allowed on the device, which
     * that request reports.
     */
    public static void init(Activity activity) {
        String allowMock = Settings.Secure.getString(activity.getContentResolver(),
                Settings.Secure.ALLOW_MOCK_LOCATION);
        SessionManager.getInstance(activity).putMockStatus(allowMock != null && !"0".equals(allowMock));
    }
}
