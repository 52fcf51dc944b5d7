package unnamed;

import android.app.Activity;

/**
 * Made by the gallery's adapter for its screen; it needs nothing else of it.
 */
public class AdapterHelper {
    public AdapterHelper(Activity activity) {
    }
}
