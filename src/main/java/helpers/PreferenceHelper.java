/*
 * Gives static access to the app's default SharedPreferences through the application context, for
 * a guest id and boolean flags. Every call fetches the preferences again. Every write uses apply,
 * which returns before the value reaches disk, while later reads in the same process see the new
 * value at once.
 */
package helpers;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.priretor.taqki.MyApplication;

import java.util.UUID;

/**
 * Reads and writes the app's default SharedPreferences.
 */
public final class PreferenceHelper {
    private PreferenceHelper() {
    }

    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
    }

    // A random id made on first use and kept until the preferences are cleared.
    public static String getGuestId() {
        String guestId = preferences().getString("GuestId", null);
        if (guestId == null) {
            // The id is standard 36-character UUID text: hex groups of 8, 4, 4, 4 and 12
            // characters joined by hyphens.
            guestId = UUID.randomUUID().toString();
            preferences().edit().putString("GuestId", guestId).apply();
        }
        return guestId;
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        // A key that was never written returns defaultValue.
        return preferences().getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }
}
