/*
 * Enumerates language codes, plus UNKNOWN. languageOf maps an input string to a constant by
 * running it through Locale and comparing the result with each constant's toString, which is its
 * code passed through Locale too. Only some constants can come back from languageOf, and anything
 * unmatched becomes UNKNOWN.
 */
package com.zendafen.saphira.musicplayer.interfaces;

import java.util.Locale;

public enum MyLanguage {
    UNKNOWN("unknown"),

    ENGLISH("en"),
    ARABIC("ar"),
    BULGARIAN("bg"),
    CZECH("cs"),
    GERMANY("de"),
    SPANISH("es"),
    PERSIAN("fa"),
    FRENCH("fr"),
    HUNGARIAN("hu"),
    INDONESIAN("in"),
    ITALIAN("it"),
    JAPANESE("ja"),
    KOREAN("ko"),
    MONGOLIAN("mn"),
    MALAY("ms"),
    DUTCH("nl"),
    POLISH("pl"),
    PORTUGUESE("pt"),
    ROMANIAN("ro"),
    RUSSIAN("ru"),
    THAI("th"),
    TURKISH("tr"),
    UKRAINIAN("uk"),
    VIETNAMESE("vi"),
    CHINESE("zh");

    private final String text;

    MyLanguage(String text) {
        this.text = text;
    }

    /**
     * Null or empty gives UNKNOWN. Locale lowercases the input, so "EN" gives ENGLISH. A whole tag
     * such as "en_US" becomes the language "en_us" and gives UNKNOWN. Only 14 codes are checked,
     * so "de", "pl" or "uk" also give UNKNOWN.
     */
    public static MyLanguage languageOf(String string) {
        if (string == null || string.isEmpty())
            return UNKNOWN;
        Locale locale = new Locale(string);
        String language = locale.getLanguage();
        if (language.equals(ENGLISH.toString()))
            return ENGLISH;
        if (language.equals(ARABIC.toString()))
            return ARABIC;
        if (language.equals(SPANISH.toString()))
            return SPANISH;
        if (language.equals(FRENCH.toString()))
            return FRENCH;
        if (language.equals(INDONESIAN.toString()))
            return INDONESIAN;
        if (language.equals(ITALIAN.toString()))
            return ITALIAN;
        if (language.equals(JAPANESE.toString()))
            return JAPANESE;
        if (language.equals(KOREAN.toString()))
            return KOREAN;
        if (language.equals(PORTUGUESE.toString()))
            return PORTUGUESE;
        if (language.equals(RUSSIAN.toString()))
            return RUSSIAN;
        if (language.equals(THAI.toString()))
            return THAI;
        if (language.equals(TURKISH.toString()))
            return TURKISH;
        if (language.equals(VIETNAMESE.toString()))
            return VIETNAMESE;
        if (language.equals(CHINESE.toString()))
            return CHINESE;
        return UNKNOWN;
    }

    /**
     * Yields the code normalised by Locale, not the constant name; for example, UNKNOWN gives
     * "unknown".
     */
    @Override
    public String toString() {
        Locale locale = new Locale(text);
        return locale.toString();
    }
}
