package unnamed;

import android.app.Activity;

/**
 * Made by each screen for itself in onCreate; it keeps the screen it was made for.
 */
public class ActivityHelper {
    private final Activity activity;

    public ActivityHelper(Activity activity) {
        this.activity = activity;
    }
}
