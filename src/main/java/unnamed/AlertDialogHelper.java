package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class AlertDialogHelper {
    /**
     * Shows a two-button question. The positive button answers "ok" to the callback and the
     * negative one "cancel"; the code is the button that was pressed.
     */
    public static void showAlertDialog(Activity activity, String title, String message, String positiveText,
                                       String negativeText, boolean cancelable, final ResultCallback callback) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.callBack("ok", which);
                    }
                })
                .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.callBack("cancel", which);
                    }
                })
                .show();
    }
}
