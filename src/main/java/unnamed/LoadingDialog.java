package unnamed;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinner with an optional message, shown while an effect is built or a picture is saved.
 */
public class LoadingDialog extends ProgressDialog {
    public LoadingDialog(Context context) {
        this(context, null);
    }

    public LoadingDialog(Context context, String message) {
        super(context);
        setMessage(message);
        setCancelable(false);
    }
}
