package com.jalnoria.eber.driver.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Applies the session language to a base context. An empty code keeps the device language.
 */
public class LocaleHelper {

    public static Context setLocale(Context base, String languageCode) {
        if (TextUtils.isEmpty(languageCode)) {
            return base;
        }
        Locale locale = new Locale(languageCode);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        return base.createConfigurationContext(configuration);
    }
}
