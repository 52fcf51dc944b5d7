/*
 * A paint-over editor: it shows a base image and records finger strokes onto a transparent layer
 * above it. Each stroke is painted with a blurred or mosaic copy of the source as a shader, with a
 * flat colour, or in CLEAR mode to erase. setSrcBitmap stores the image and sizes the view to it.
 * onMeasure fits that size into the space given, and the first onLayout afterwards builds the
 * layer, the rects and the default blur. Touches grow a Path that onDraw previews; on release the
 * path goes with the paint and the layer canvas to CommandHistory, which undo also uses.
 */
package com.solvetec.dslrcamera.blureffect.blurcamera.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.solvetec.dslrcamera.blureffect.blurcamera.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.AppUtils;
import unnamed.BitmapUtils;
import unnamed.CommandHistory;
import unnamed.LoadingDialog;
import unnamed.PathCommand;

public class DoubleLayerView extends View {
    private static final String TAG = DoubleLayerView.class.getSimpleName();
    /**
     * Builds the effects one at a time, in the order they are asked for, so that no job recycles
     * the bitmap that another one has just put in the shader, and the last one asked stays.
     */
    private static final ExecutorService EFFECT_EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * The background image. onDraw scales it from srcRect into dstRect; srcBitmap is kept apart as
     * the input for the effects.
     */
    private Bitmap baseBitmap;
    private Bitmap blurredBitmap;
    /**
     * View-sized ARGB layer that holds the committed strokes. It is drawn at 0,0, so it lines up
     * with the fitted image.
     */
    private Bitmap layerBitmap;
    /**
     * Targets layerBitmap from initLayers on, and is repointed by reset, so commands always land
     * on the current layer.
     */
    private Canvas canvas;
    private Paint paint;
    private Paint previewPaint;
    private Path path;
    private CommandHistory commandHistory;
    /**
     * A value of -1 means no touch yet, and onDraw skips the cursor until both are >= 0.
     * extendStroke uses them as the previous point of the stroke.
     */
    private float touchX = -1, touchY = -1;
    /**
     * Last applied size in dp. The cursor radius is toPx(strokeSize / 2) with integer division, so
     * 21 dp gives toPx(10).
     */
    private int strokeSize; // in dp

    /**
     * Set to the bitmap's size by updateSize, then overwritten by onMeasure with the fitted size.
     * The layer and the effect bitmaps are created at this size.
     */
    private int viewWidth;
    private int viewHeight;

    private Paint cursorPaint;

    private boolean showCursor = true;

    /**
     * Each tool remembers its own size in dp for the getters; its setter also makes that size the
     * active stroke width.
     */
    private int blurSize;
    private int blurLevel;
    private int mosaicLevel;
    private int mosaicSize;
    private int eraseSize;
    private int brushSize;

    private Bitmap srcBitmap;

    /**
     * The level whose bitmap is in the shader, or -1. A repeated call with the same level returns
     * early, and each tool switch resets both values so that the next pick rebuilds.
     */
    private int appliedBlurLevel = -1;
    private int appliedMosaicLevel = -1;

    private LoadingDialog loadingDialog;
    /**
     * False until the first onLayout after setSrcBitmap has built the layers.
     */
    private boolean layoutDone = false;

    public DoubleLayerView(Context context) {
        this(context, null);
    }

    public DoubleLayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public DoubleLayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
/**
 * Every stroke width, cursor radius and effect strength passes through AppUtils.getDp with this
 * view's context.
 */
private int toPx(int dp){
        return  AppUtils.getDp(getContext(),dp);
}
    /**
     * Unless this level is already applied, sets SRC mode and opaque black, then builds the effect
     * on the executor. A copy of srcBitmap is scaled to view size, blurred with toPx(level) and
     * set as a REPEAT shader. Because that bitmap is the same size as the layer, a stroke at a
     * point shows the blurred pixels of that same point.
     */
    public void addBlur(final int level) {
        if (level == appliedBlurLevel)
            return;

        // With a shader set, the colour's alpha of 255 keeps the shader fully opaque.
        paint.setColor(Color.BLACK);

        blurLevel = level;
        appliedBlurLevel = level;
        // Clearing the mosaic level lets a later addMosaic rebuild even at its previous level.
        appliedMosaicLevel = -1;
        // With SRC, stroke pixels replace the layer's pixels instead of blending, and the CLEAR
        // mode left by erase is undone.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        EFFECT_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // The dialog is shown and dismissed through post so that both calls run on the UI
                // thread.
                post(new ShowRunnable());
                // The shader is dropped before the old blurredBitmap is recycled on the next
                // lines, so the paint never points at a recycled bitmap.
                paint.setShader(null);
                // A mutable ARGB_8888 copy at view size, e.g. a 2000x2666 photo shown at 540x720
                // is blurred at 540x720.
                Bitmap scaledSrc =
                        Bitmap.createScaledBitmap(srcBitmap, viewWidth, viewHeight, true)
                                .copy(Bitmap.Config.ARGB_8888, true);
                if (blurredBitmap != null) blurredBitmap.recycle();
                blurredBitmap = BitmapUtils.fastblur(scaledSrc, 1, toPx(level));

                System.gc();
                paint.setShader(new BitmapShader(blurredBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                scaledSrc.recycle();
                post(new DismissRunnable());
            }

            class ShowRunnable implements Runnable {

                @Override
                public void run() {
                    loadingDialog.show();
                }
            }

            class DismissRunnable implements Runnable {

                @Override
                public void run() {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Works as addBlur does, but builds the shader bitmap with mosaicBitmapAverage, passing
     * toPx(level) as its size argument.
     */
    public void addMosaic(final int level) {
        if (level == appliedMosaicLevel)
            return;
        paint.setColor(Color.BLACK);
        mosaicLevel = level;
        appliedMosaicLevel = level;
        appliedBlurLevel = -1;
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        EFFECT_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                post(new ShowRunnable());
                paint.setShader(null);
                Bitmap scaledSrc = Bitmap.createScaledBitmap(srcBitmap, viewWidth, viewHeight, true)
                        .copy(Bitmap.Config.ARGB_8888, true);
                if (blurredBitmap != null) blurredBitmap.recycle();
                blurredBitmap = BitmapUtils.mosaicBitmapAverage(scaledSrc, toPx(level));
                paint.setShader(new BitmapShader(blurredBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                scaledSrc.recycle();
                post(new DismissRunnable());
            }

            class ShowRunnable implements Runnable {

                @Override
                public void run() {
                    loadingDialog.show();
                }
            }

            class DismissRunnable implements Runnable {

                @Override
                public void run() {
                    loadingDialog.dismiss();
                }
            }
        });

    }

    /**
     * A flat-colour stroke in SRC mode. The shader is gone, so both applied levels are cleared and
     * the next blur or mosaic is rebuilt.
     */
    public void addPencil() {
        appliedMosaicLevel = -1;
        appliedBlurLevel = -1;
        paint.setShader(null);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        paint.setColor(getContext().getResources().getColor(R.color.color_paint));
    }

    /**
     * CLEAR turns stroked layer pixels transparent, which shows the base image again. The shader
     * and colour are kept.
     */
    public void erase() {
        appliedMosaicLevel = -1;
        appliedBlurLevel = -1;
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public int getBlurLevel() {
        return blurLevel;
    }

    public int getBlurSize() {
        return blurSize;
    }

    public int getBrushSize() {
        return brushSize;
    }

    public int getEraseSize() {
        return eraseSize;
    }

    public int getMosaicLevel() {
        return mosaicLevel;
    }

    public int getMosaicSize() {
        return mosaicSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing order: the base image, then the layer, then the cursor ring, then the live path
        // in previewPaint, so an unfinished stroke shows in the preview colour and not in the
        // effect.
        canvas.drawBitmap(baseBitmap, srcRect, dstRect, null);
        // release recycles the layer, hence this check.
        if (!layerBitmap.isRecycled())
            canvas.drawBitmap(layerBitmap, 0, 0, null);
        if (touchX >= 0 && touchY >= 0 && showCursor)

            canvas.drawCircle(touchX, touchY, toPx(strokeSize / 2), cursorPaint);

        canvas.drawPath(path, previewPaint);
    }
/**
 * srcRect spans the whole base bitmap and dstRect the fitted view area; both are set once per
 * image in onLayout.
 */
Rect srcRect;
    Rect dstRect;
    /**
     * Layers, rects and the first blur are built on the first layout after setSrcBitmap, once the
     * measured view size is known. Later layouts do not rebuild them.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Log.e(TAG, "onLayout: ");
        if (!layoutDone) {
            // setSrcBitmap must have run before the first layout, because baseBitmap is read here.
            srcRect = new Rect(0, 0, baseBitmap.getWidth(), baseBitmap.getHeight());

            dstRect = new Rect(0, 0, viewWidth, viewHeight);
            initLayers();
            // appliedBlurLevel was reset to -1 by setSrcBitmap, so this builds the blur for the
            // new image (level 5 unless it was changed).
            addBlur(blurLevel);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Fits the image ratio into the offered size. For example, 1000x2000 (factor 2.0) in
        // 1080x1920 (ratio about 1.78): the factor is larger, so the height is 1920 and the width
        // is 960. The fitted size replaces viewWidth and viewHeight, so later measures refit from
        // it.
        if (widthSize > 0 && heightSize > 0) {
            if (viewWidth > 0 && viewHeight > 0) {
                float factor = viewHeight * 1f / viewWidth;
                if (factor > heightSize * 1f / widthSize) {
                    viewHeight = heightSize;
                    viewWidth = (int) (viewHeight / factor);
                } else {
                    viewWidth = widthSize;
                    viewHeight = (int) (viewWidth * factor);
                }
            }
            setMeasuredDimension(viewWidth, viewHeight);
        }
    }

    public void onSave() {
        // Hides the cursor ring in onDraw until the next ACTION_DOWN.
        showCursor = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        // Two-pointer events are left unconsumed, with no change to the path and no redraw.
        if (event.getPointerCount() == 2) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                showCursor = true;
                startStroke(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                extendStroke(x, y);
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                // Commits on ACTION_POINTER_UP and ACTION_CANCEL alike, so whatever was drawn so
                // far is kept.
                commitStroke();
                break;
            case MotionEvent.ACTION_UP:
                commitStroke();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                showCursor = true;
                startStroke(x, y);
                break;
        }
        // Redraws after each handled event so that the preview path and the cursor follow the
        // finger.
        invalidate();
        return true;
    }

    public void release() {
        baseBitmap.recycle();
        layerBitmap.recycle();
        srcBitmap.recycle();
    }

    /**
     * Empties the history and swaps in a fresh transparent layer at view size. The paint's shader
     * and mode are left as they are.
     */
    public void reset() {
        commandHistory.reset();
        layerBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(layerBitmap);
        invalidate();
    }

    public void setBlurLevel(int blurLevel) {
        addBlur(blurLevel);
    }

    public void setBlurSize(int blurSize) {
        this.blurSize = blurSize;
        applyStrokeSize(blurSize);
    }

    /**
     * Removes the shader so the colour shows. The transfer mode is unchanged, so after erase the
     * strokes still clear.
     */
    public void setBrushColor(int brushColor) {
        paint.setShader(null);
        paint.setColor(brushColor);
    }

    public void setBrushSize(int brushSize) {
        this.brushSize = brushSize;
        applyStrokeSize(brushSize);
    }

    public void setEraseSize(int eraseSize) {
        this.eraseSize = eraseSize;
        applyStrokeSize(eraseSize);
    }

    public void setMosaicLevel(int mosaicLevel) {
        addMosaic(mosaicLevel);
    }

    public void setMosaicSize(int mosaicSize) {
        this.mosaicSize = mosaicSize;
        applyStrokeSize(mosaicSize);
    }

    /**
     * A null source becomes a blank 100x100 bitmap. baseBitmap is what gets drawn; srcBitmap is
     * the input for the blur and mosaic effects. A new layout is requested when the size changes,
     * or when an image was already laid out, so that it is built again for this one.
     */
    public void setSrcBitmap(Bitmap srcBitmap) {
        if (srcBitmap == null) {
            srcBitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        }
        this.baseBitmap = BitmapUtils.getHDBitmap(srcBitmap);
        this.srcBitmap = BitmapUtils.getHDBitmap(srcBitmap);
        int prevW = viewWidth;
        int prevH = viewHeight;
        updateSize(this.baseBitmap);
        // A layout is forced when the size changes or when an image is already laid out; an equal
        // size alone would not trigger onLayout again.
        if (layoutDone || prevW != viewWidth || prevH != viewHeight) requestLayout();
        layoutDone = false;
        // Forces the blur in the next onLayout to rebuild from the new source even at an unchanged
        // level.
        appliedBlurLevel = -1;

        invalidate();
    }

    public void undo() {
        Log.e(TAG, "undo: ");
        // Given the layer canvas, so that CommandHistory can redraw the layer without the last
        // stroke.
        commandHistory.undoLast(canvas);
        invalidate();
    }

    /**
     * Sets the pixel width on both the stroke paint and the preview paint so that the preview
     * matches the committed stroke, and keeps the dp value for the cursor.
     */
    private void applyStrokeSize(int strokeSize) {
        paint.setStrokeWidth(toPx(strokeSize));
        previewPaint.setStrokeWidth(toPx(strokeSize));
        this.strokeSize = strokeSize;
        invalidate();
    }

    private void commitStroke() {
        commandHistory.commitCommand(new PathCommand(paint, path), canvas);
        // Empties the path so that the preview disappears and the next stroke starts fresh.
        path.rewind();
    }

    private void extendStroke(float x, float y) {
        float dx = Math.abs(x - touchX);
        float dy = Math.abs(y - touchY);
        // Moves under 1 px on both axes are ignored. Otherwise the curve uses the previous point
        // as its control and ends at the midpoint: from (10,10) to (20,14) it curves to (15,12),
        // and the touch point becomes (20,14).
        if (dx >= 1 || dy >= 1) {
            path.quadTo(touchX, touchY, (x + touchX) / 2, (y + touchY) / 2);
            touchX = x;
            touchY = y;
        }
    }

    private void init(Context context) {
        loadingDialog = new LoadingDialog(context);
        layoutDone = false;
        commandHistory = new CommandHistory();

        // Every tool size starts at 20 dp and both effect levels start at 5.
        blurSize = mosaicSize = eraseSize = brushSize = strokeSize = 20;
        blurLevel = mosaicLevel = 5;

        path = new Path();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(toPx(20));

        previewPaint = new Paint();
        previewPaint.setAntiAlias(true);
        previewPaint.setDither(true);
        // Preview strokes use their own colour at the same width, so the live path is told apart
        // from committed effect strokes.
        previewPaint.setColor(getResources().getColor(R.color.color_preview));
        previewPaint.setStyle(Paint.Style.STROKE);
        previewPaint.setStrokeJoin(Paint.Join.ROUND);
        previewPaint.setStrokeCap(Paint.Cap.ROUND);
        previewPaint.setStrokeWidth(toPx(blurSize));

        cursorPaint = new Paint();
        cursorPaint.setAntiAlias(true);
        cursorPaint.setColor(getResources().getColor(R.color.color_paint));
        cursorPaint.setStyle(Paint.Style.STROKE);
        // Outline-only ring, 2 dp wide, drawn as the brush cursor.
        cursorPaint.setStrokeWidth(toPx(2));
    }

    /**
     * Sets layoutDone first, so onLayout builds the layers once per image. The history gets a copy
     * of the source at view size, and the layer starts fully transparent.
     */
    private void initLayers() {
        layoutDone = true;
        // The history starts from a mutable copy of the source at view size.
        commandHistory.reset(Bitmap.createScaledBitmap(srcBitmap, viewWidth, viewHeight, true)
                .copy(Bitmap.Config.ARGB_8888, true));
        layerBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        layerBitmap.setHasAlpha(true);
        layerBitmap.eraseColor(Color.TRANSPARENT);
        canvas = new Canvas();
        canvas.drawColor(Color.GRAY);
        canvas.setBitmap(layerBitmap);
    }

    private void startStroke(float x, float y) {
        // Starts a new subpath at the finger and records it as the previous point for
        // extendStroke.
        path.moveTo(x, y);
        touchX = x;
        touchY = y;
    }

    private void updateSize(Bitmap bitmap) {
        viewWidth = bitmap.getWidth();
        viewHeight = bitmap.getHeight();
    }
}
