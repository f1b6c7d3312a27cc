package com.jalnoria.eber.driver.utils;

import android.content.Context;
import android.text.TextUtils;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

/**
 * Currency formatting for amounts shown in the wallet currency.
 */
public class AppHelper {

    private static AppHelper appHelper;
    private String currencyCode;

    private AppHelper(Context context) {
        currencyCode = SessionManager.getInstance(context).getWalletCurrencyCode();
    }

    public static synchronized AppHelper getInstance(Context context) {
        if (appHelper == null) {
            appHelper = new AppHelper(context.getApplicationContext());
        }
        return appHelper;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    /**
     * A new instance on every call, since callers change its fraction digits. An unknown or empty
     * code falls back to the code set from the provider data.
     */
    public NumberFormat getCurrencyFormat(String code) {
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
        String currency = TextUtils.isEmpty(code) ? currencyCode : code;
        if (!TextUtils.isEmpty(currency)) {
            try {
                format.setCurrency(Currency.getInstance(currency.trim().toUpperCase(Locale.US)));
            } catch (IllegalArgumentException e) {
                AppLogger.handleException(AppHelper.class.getSimpleName(), e);
            }
        }
        return format;
    }
}
