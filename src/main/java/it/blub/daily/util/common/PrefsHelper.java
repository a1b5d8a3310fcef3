/*
 * Reads and writes values in the app's private SharedPreferences file, which is named after the
 * package and reached through the application context. Dates and date-times are stored as strings,
 * so getDate and getDateTime parse strings written with the matching pattern.
 */
package it.blub.daily.util.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import it.blub.daily.main.DailyPhoto;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class PrefsHelper {

    private static DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("dd.MM.yyyy");
    /**
     * Orders year, month and day, then the time down to milliseconds. putDateTime and getDateTime
     * share this pattern, so stored values read back unchanged.
     */
    private static final DateTimeFormatter timestampFormatter = DateTimeFormat.forPattern("yyyyMMdd-HH:mm:ss:SSS");

    public static boolean getBoolean(String name, boolean defaultValue) {
        return getPrefs(DailyPhoto.getAppContext()).getBoolean(name, defaultValue);
    }

    public static LocalDate getDate(String name, LocalDate defaultValue) {
        String val = getString(name, null);
        if (val == null) {
            return defaultValue;
        }

        // A stored string that does not match dd.MM.yyyy makes parseLocalDate throw
        // IllegalArgumentException rather than return the default.
        return dateFormatter.parseLocalDate(val);
    }

    public static LocalDateTime getDateTime(String name, LocalDateTime defaultValue) {
        String val = getString(name, null);
        if (val == null) {
            return defaultValue;
        }

        return timestampFormatter.parseLocalDateTime(val);
    }

    public static int getInt(String name, int defaultValue) {
        return getPrefs(DailyPhoto.getAppContext()).getInt(name, defaultValue);
    }

    private static SharedPreferences getPrefs(Context c) {
        return c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
    }

    public static String getString(String name, String defaultValue) {
        return getPrefs(DailyPhoto.getAppContext()).getString(name, defaultValue);
    }

    public static void putDateTime(String name, LocalDateTime value) {
        String val = timestampFormatter.print(value);
        putString(name, val);
    }

    @SuppressLint("ApplySharedPref")
    public static void putString(String name, String value) {
        SharedPreferences.Editor edit = getPrefs(DailyPhoto.getAppContext()).edit();
        edit.putString(name, value);
        // commit writes synchronously on the calling thread, so the value is saved when putString
        // returns. SuppressLint silences the lint warning that suggests apply.
        edit.commit();
    }
}
