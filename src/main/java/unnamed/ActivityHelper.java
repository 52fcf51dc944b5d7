package unnamed;

import android.app.Activity;

/**
 * Made by each screen for itself in onCreate; it needs nothing else of it.
 */
public class ActivityHelper {
    public ActivityHelper(Activity activity) {
    }
}
