package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class BitmapUtils {
    /**
     * Decodes the file sampled down by a power of two while it stays at least the asked size, so
     * it keeps its proportions. Null when the file can't be decoded. The bitmap is mutable: the
     * background eraser draws on it when it already has the view's size.
     */
    public static Bitmap decodeScaleBitmapFromPath(String path, int width, int height) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        options.inMutable = true;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * A blurred copy, first scaled by scale: three box blurs of the radius one after another, along
     * the rows and the columns, which comes close to a gaussian blur.
     */
    public static Bitmap fastblur(Bitmap source, float scale, int radius) {
        int w = Math.max(1, Math.round(source.getWidth() * scale));
        int h = Math.max(1, Math.round(source.getHeight() * scale));
        int[] pixels = new int[w * h];
        int[] turned = new int[w * h];
        Bitmap.createScaledBitmap(source, w, h, true).getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; radius > 0 && pass < 3; pass++) {
            boxBlurRows(pixels, turned, w, h, radius);
            boxBlurRows(turned, pixels, h, w, radius);
        }
        Bitmap blurred = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, w, 0, 0, w, h);
        return blurred;
    }

    /**
     * Averages each pixel of every row with radius pixels each side (the edge pixel standing in
     * beyond the edge), and writes the rows out as columns, so that a second call blurs the other
     * way and turns the picture back.
     */
    private static void boxBlurRows(int[] in, int[] out, int w, int h, int radius) {
        int span = radius * 2 + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[row + Math.min(Math.max(i, 0), w - 1)];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int x = 0; x < w; x++) {
                out[x * h + y] = (a / span) << 24 | (r / span) << 16 | (g / span) << 8 | (b / span);
                int leaving = in[row + Math.max(x - radius, 0)];
                int coming = in[row + Math.min(x + radius + 1, w - 1)];
                a += (coming >>> 24) - (leaving >>> 24);
                r += ((coming >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                g += ((coming >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                b += (coming & 0xff) - (leaving & 0xff);
            }
        }
    }

    /**
     * A copy cut into blocks of block x block pixels, each filled with its average colour.
     */
    public static Bitmap mosaicBitmapAverage(Bitmap source, int block) {
        int w = source.getWidth(), h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        block = Math.max(block, 1);
        for (int top = 0; top < h; top += block) {
            for (int left = 0; left < w; left += block) {
                int bottom = Math.min(top + block, h), right = Math.min(left + block, w);
                long a = 0, r = 0, g = 0, b = 0;
                for (int y = top; y < bottom; y++) {
                    for (int x = left; x < right; x++) {
                        int p = pixels[y * w + x];
                        a += p >>> 24;
                        r += (p >> 16) & 0xff;
                        g += (p >> 8) & 0xff;
                        b += p & 0xff;
                    }
                }
                int count = (bottom - top) * (right - left);
                int average = (int) (a / count) << 24 | (int) (r / count) << 16 | (int) (g / count) << 8 | (int) (b / count);
                for (int y = top; y < bottom; y++) {
                    Arrays.fill(pixels, y * w + left, y * w + right, average);
                }
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * Writes the bitmap to the path as a PNG, which is lossless and keeps alpha, so the quality
     * value 100 has no effect. The file is always closed, and a write that fails throws.
     */
    public static void writePng(Bitmap bitmap, String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out))
                throw new IOException("not written: " + path);
        }
    }

    /**
     * A mutable copy in full colour depth (ARGB_8888).
     */
    public static Bitmap getHDBitmap(Bitmap source) {
        return source.copy(Bitmap.Config.ARGB_8888, true);
    }

    /**
     * The bitmap at exactly width x height: scaled up, keeping its proportions, when it is smaller
     * on either side, then cut to that size about its centre.
     */
    public static Bitmap getCropBitmap(Bitmap source, int width, int height) {
        float factor = Math.max(width * 1f / source.getWidth(), height * 1f / source.getHeight());
        if (factor > 1) {
            source = Bitmap.createScaledBitmap(source, (int) Math.ceil(source.getWidth() * factor),
                    (int) Math.ceil(source.getHeight() * factor), true);
        }
        return Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2,
                width, height);
    }

    /**
     * The small square preview that stands behind each shape in the shape list: the middle of the
     * picture, scaled to 100 x 100.
     */
    public static Bitmap getShapeToolIcon(Bitmap source) {
        int side = Math.min(source.getWidth(), source.getHeight());
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2,
                (source.getHeight() - side) / 2, side, side);
        return Bitmap.createScaledBitmap(square, 100, 100, true);
    }
}
