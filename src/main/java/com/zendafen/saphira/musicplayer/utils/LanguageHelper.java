/*
 * Sets the default locale and rewrites the resource configuration of the given context and its
 * application context, so strings from either come in the chosen language.
 */
package com.zendafen.saphira.musicplayer.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.zendafen.saphira.musicplayer.interfaces.MyLanguage;

import java.util.Locale;

/**
 * Switches the locale the app's resources use.
 */
public class LanguageHelper {

    /**
     * UNKNOWN (or null) means a language the app does not offer, and gives English.
     */
    public static void setAppLanguage(Context context, MyLanguage language) {
        if (context == null) {
            return;
        }
        if (language == null || language == MyLanguage.UNKNOWN) {
            language = MyLanguage.ENGLISH;
        }
        Locale locale = new Locale(language.toString());
        Locale.setDefault(locale);
        updateResources(context.getResources(), locale);
        Context appContext = context.getApplicationContext();
        // The application context is updated only when its Resources differ, so one object is not
        // updated twice.
        if (appContext != null && appContext.getResources() != context.getResources()) {
            updateResources(appContext.getResources(), locale);
        }
    }

    private static void updateResources(Resources resources, Locale locale) {
        // Copying the configuration keeps every other setting and changes only the locale.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
