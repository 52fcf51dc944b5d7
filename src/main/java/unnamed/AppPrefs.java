/*
 * Keeps one string setting in a private shared-preferences file; reads fall back to an empty
 * string when nothing is stored yet, and writes go through apply.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings kept across launches.
 */
public class AppPrefs {
    private static final String FILE = "app_prefs";
    private static final String IS_FIRST_TIME_LOADING = "is_first_time_loading";
    private final SharedPreferences preferences;

    public AppPrefs(Context context) {
        preferences = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * "TRUE" once the intro was completed; an empty string before.
     */
    public String getIsFirstTimeLoading() {
        return preferences.getString(IS_FIRST_TIME_LOADING, "");
    }

    public void setIsFirstTimeLoading(String value) {
        // apply makes the new value visible to the next read at once and writes it to disk in the
        // background.
        preferences.edit().putString(IS_FIRST_TIME_LOADING, value).apply();
    }
}
