package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.TypedValue;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.File;

public class AppUtils {
    /**
     * The PNG file for a saved picture, in the folder the gallery reads:
     * Pictures/SolveTec/ under external storage. The folder is made when it is missing.
     */
    public static String getFilePath(String name) {
        File folder = new File(Environment.getExternalStorageDirectory(), "Pictures/SolveTec");
        folder.mkdirs();
        return new File(folder, name + ".png").getPath();
    }

    /**
     * The file behind a picked Uri's path: a path to an existing file is that file; otherwise its
     * last part is a media id, looked up in MediaStore. Null when there is none.
     */
    public static String getRealPath(Context context, String uriPath) {
        if (uriPath == null || new File(uriPath).exists()) {
            return uriPath;
        }
        String id = uriPath.substring(Math.max(uriPath.lastIndexOf('/'), uriPath.lastIndexOf(':')) + 1);
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, MediaStore.Images.Media._ID + " = ?",
                new String[]{id}, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Whether any character of text from start to end is one of chars.
     */
    public static boolean containsAnyOf(CharSequence text, int start, int end, String chars) {
        for (int i = start; i < end; i++) {
            if (chars.indexOf(text.charAt(i)) >= 0) {
                return true;
            }
        }
        return false;
    }

    public static int getDp(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Opens the store page of the package: the store app when one is there, else the web page.
     */
    public static void goToStore(Activity activity, String pkg) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
        }
    }

    /**
     * Sends the picture at the path to an app the user chooses.
     */
    public static void shareImage(Activity activity, String path) {
        // A file Uri may leave the app only without the strict VM policy, as in GalleryFullView.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        activity.startActivity(Intent.createChooser(share, "Share Via"));
    }

    /**
     * Renders the SVG raw resource at the given width, its height following the SVG's own
     * proportions, turned by rotation degrees about its centre.
     */
    public static Bitmap svgToBitmap(Resources resources, int rawId, int width, float rotation) {
        SVG svg;
        try {
            svg = SVG.getFromResource(resources, rawId);
        } catch (SVGParseException e) {
            throw new IllegalArgumentException("Not an SVG resource: " + rawId, e);
        }
        RectF box = svg.getDocumentViewBox();
        int height = box == null ? width : Math.round(width * box.height() / box.width());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.rotate(rotation, width / 2f, height / 2f);
        svg.renderToCanvas(canvas, new RectF(0, 0, width, height));
        return bitmap;
    }
}
