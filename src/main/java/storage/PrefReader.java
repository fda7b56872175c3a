/*
 * Reads a stored string, returning "" when the key is missing or check rejects it, e.g. "12" under
 * Callback(2).
 */
package storage;

import android.content.SharedPreferences;

import java.util.function.Predicate;

public final class PrefReader {

    /** The stored text when present and accepted by check, else "". */
    public static String readString(SharedPreferences prefs, String key, Predicate<String> check) {
        String text = prefs.getString(key, null);
        return text != null && check.test(text) ? text : "";
    }
}
