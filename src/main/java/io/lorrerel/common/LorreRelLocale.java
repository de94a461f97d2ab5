/*
 * Keeps a chosen language and country in shared preferences and applies them. setLocale stores the
 * locale, makes it the process default and returns a context with that configuration. onAttach
 * re-applies the stored choice to a fresh context.
 */
package io.lorrerel.common;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * The app language chosen through setLanguage, kept across launches and applied to contexts.
 */
public class LorreRelLocale {
    private static final String NAME = "name_gamepotdevice";
    private static final String KEY_LANGUAGE = "key_locale_language";
    private static final String KEY_COUNTRY = "key_locale_country";

    public static Context onAttach(Context context) {
        // With nothing stored, this applies the device default, which setLocale then stores.
        return setLocale(context, getPersistedData(context, Locale.getDefault()));
    }

    public static Locale getPersistedData(Context context, Locale defaultLocale) {
        String language = LorreRelSharedPref.get(context, NAME, KEY_LANGUAGE, "");
        if (language.isEmpty()) {
            return defaultLocale;
        }
        // For example, stored "en" and "US" give Locale("en","US"); an empty stored country yields
        // a language-only locale.
        return new Locale(language, LorreRelSharedPref.get(context, NAME, KEY_COUNTRY, ""));
    }

    public static Context setLocale(Context context, Locale locale) {
        LorreRelSharedPref.set(context, NAME, KEY_LANGUAGE, locale.getLanguage());
        LorreRelSharedPref.set(context, NAME, KEY_COUNTRY, locale.getCountry());

        // Changes the default for the whole process, not only for the returned context.
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
