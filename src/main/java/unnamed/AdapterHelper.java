package unnamed;

import android.app.Activity;

/**
 * Made by the gallery's adapter for its screen; it keeps that screen.
 */
public class AdapterHelper {
    private final Activity activity;

    public AdapterHelper(Activity activity) {
        this.activity = activity;
    }
}
