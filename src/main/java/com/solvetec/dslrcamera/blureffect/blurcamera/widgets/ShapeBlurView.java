/*
 * A view that shows an image with a movable, scalable, rotatable shape, with one side of the shape
 * sharp and the other blurred or mosaicked. setSrcBitmap sizes the view to the image and onMeasure
 * fits it into the space given. The first onLayout scales the source to that size, builds an
 * ALPHA_8 mask, centres the shape and starts the default blur. Each touch goes to the scale and
 * rotate detectors, single-finger drags move the offset, and drawShapeMask re-renders the shape
 * into the mask through shapeMatrix. onDraw draws a background image, then the mask through
 * fillPaint, whose shader holds the other image.
 */
package com.solvetec.dslrcamera.blureffect.blurcamera.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.solvetec.dslrcamera.blureffect.blurcamera.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.AppUtils;
import unnamed.BitmapUtils;
import unnamed.LoadingDialog;
import unnamed.RotateGestureDetector;

public class ShapeBlurView extends View {
    private static final String TAG = ShapeBlurView.class.getSimpleName();
    /**
     * Builds the effects one at a time, in the order they are asked for, so the last one asked
     * stays.
     */
    private static final ExecutorService EFFECT_EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * Draws into maskBitmap once initLayers has run; drawShapeMask renders the shape through it.
     */
    private Canvas canvas;
    private Paint fillPaint, strokePaint;
    /**
     * Built on the executor and put on fillPaint by DismissRunnable only in innerBlur mode.
     */
    private BitmapShader blurShader;

    private Bitmap srcBitmap;
    /**
     * The background when innerBlur is false, and the content of the fill shader when it is true.
     */
    private Bitmap blurredBitmap;

    /**
     * The last finger position; dragBy moves the shape by the change from it.
     */
    private float lastTouchX = -1, lastTouchY = -1;
    /**
     * Set when one of two fingers lifts, so that the next single-finger move restarts from the
     * remaining finger and the shape does not jump by the distance from the old point.
     */
    private boolean needsReset;

    /**
     * The mask source. shapeWidth is its width, which is also the size at which the outline is
     * rendered.
     */
    private Bitmap shapeBitmap;
    private int shapeWidth;

    /**
     * Rebuilt in drawShapeMask from rotation in degrees, offset in view pixels and scale (default
     * 0.5).
     */
    private Matrix shapeMatrix;
    private float rotation = 0,
            offsetX = 0, offsetY = 0,
            scale = 0.5f;

    /**
     * Starts as the source size, then is replaced by the fitted size from onMeasure. The source,
     * the mask and the effects are scaled to it.
     */
    private int bitmapWidth;
    private int bitmapHeight;

    private int blurLevel;
    private int mosaicLevel;

    /**
     * The level in blurredBitmap, or -1. The same level is skipped; a new source clears the blur
     * value so it rebuilds.
     */
    private int appliedBlurLevel = -1;
    private int appliedMosaicLevel = -1;


    /**
     * The shape's outline, drawn through the same matrix so that it follows the mask.
     */
    private Bitmap strokeBitmap;
    private RotateGestureDetector rotateDetector;
    private ScaleGestureDetector scaleDetector;
    /**
     * False until the first onLayout after setSrcBitmap. While it is false, onDraw and
     * drawShapeMask do nothing.
     */
    private boolean initialized = false;
    private LoadingDialog loadingDialog;
    private Bitmap maskBitmap;
    /**
     * useBorder toggles the outline. innerBlur chooses which side of the shape is blurred: true
     * blurs inside.
     */
    private boolean useBorder = true;
    private boolean innerBlur = false;

    public ShapeBlurView(Context context) {
        this(context, null);
    }

    public ShapeBlurView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShapeBlurView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Does nothing when this level is already in use. The fill shader is replaced only in
     * innerBlur mode; otherwise the new blurredBitmap is used as the background. DismissRunnable
     * sets that shader and redraws once the result is ready.
     */
    public void addBlur(final int level) {
        if (level == appliedBlurLevel)
            return;
        fillPaint.setColor(Color.BLACK);
        blurLevel = level;
        appliedBlurLevel = level;
        appliedMosaicLevel = -1;
        // The blur is built off the UI thread; the dialog show and dismiss calls, and the shader
        // swap, are posted back to it.
        EFFECT_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                post(new ShowRunnable());

                blurredBitmap = Bitmap.createScaledBitmap(srcBitmap, bitmapWidth, bitmapHeight, true)
                        .copy(Bitmap.Config.ARGB_8888, true);
                // The radius passed is toPx(level), so with the default level 20 the radius is the
                // pixel value of 20 dp.
                blurredBitmap = BitmapUtils.fastblur(blurredBitmap, 1, toPx(level));
                blurShader=           new BitmapShader(blurredBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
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
                    // The paint is changed here, on the UI thread that draws with it.
                    if (innerBlur)
                        fillPaint.setShader(blurShader);
                    invalidate();
                }
            }
        });

    }
    /**
     * All effect strengths pass through AppUtils.getDp with this view's context.
     */
    private int toPx(int dp){
        return  AppUtils.getDp(getContext(),dp);
    }
    /**
     * Same flow as addBlur, but builds the effect bitmap with mosaicBitmapAverage and toPx(level),
     * and clears the blur level instead.
     */
    public void addMosaic(final int level) {
        if (level == appliedMosaicLevel)
            return;
        fillPaint.setColor(Color.BLACK);
        mosaicLevel = level;
        appliedMosaicLevel = level;
        appliedBlurLevel = -1;


        EFFECT_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                post(new ShowRunnable());
                blurredBitmap = Bitmap.createScaledBitmap(srcBitmap, bitmapWidth, bitmapHeight, true)
                        .copy(Bitmap.Config.ARGB_8888, true);
                blurredBitmap = BitmapUtils.mosaicBitmapAverage(blurredBitmap, toPx(level));
                blurShader=  new BitmapShader(blurredBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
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
                    // The paint is changed here, on the UI thread that draws with it.
                    if (innerBlur)
                        fillPaint.setShader(blurShader);
                    invalidate();
                }
            }
        });


    }

    /**
     * Shows or hides the outline on the next draw without touching the mask.
     */
    public void changeUseBorder(boolean flag) {
        useBorder = flag;
        invalidate();
    }

    public int getBlurLevel() {
        return blurLevel;
    }

    public int getMosaicLevel() {
        return mosaicLevel;
    }

    public boolean isInnerBlur() {
        return innerBlur;
    }

    public boolean isUseBorder() {
        return useBorder;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (initialized) {

            if (srcBitmap != null && blurredBitmap != null && !srcBitmap.isRecycled() && !blurredBitmap.isRecycled()) {
                // Outside the shape, this shows the source when the inside is blurred, and the
                // effect bitmap otherwise.
                canvas.drawBitmap(innerBlur ? srcBitmap : blurredBitmap, 0, 0, null);
            }
            if (!maskBitmap.isRecycled()) {
                // An ALPHA_8 bitmap drawn with a shader paint takes its colours from the shader
                // and its coverage from the mask, so only the shape's area shows the fill image.
                canvas.drawBitmap(maskBitmap, 0, 0, fillPaint);
                if (useBorder)
                    canvas.drawBitmap(strokeBitmap, shapeMatrix, strokePaint);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Logs the current bitmap size on each layout; only the first layout after setSrcBitmap
        // builds anything.
        Log.e(TAG, "onLayout: " + bitmapWidth + "==" + bitmapHeight);
        if (!initialized) {
            initLayers();

            // appliedBlurLevel is -1 after setSrcBitmap, so this always builds the blur for a new
            // image (level 20 by default).
            addBlur(blurLevel);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Same fitting as DoubleLayerView: e.g. a 1200x800 image (factor 0.667) in 1080x1920 gets
        // width 1080 and height 720. The fitted values replace bitmapWidth and bitmapHeight.
        if (widthSize > 0 && heightSize > 0) {
            if (bitmapWidth > 0 && bitmapHeight > 0) {
                float factor = bitmapHeight * 1f / bitmapWidth;
                if (factor > heightSize * 1f / widthSize) {
                    bitmapHeight = heightSize;
                    bitmapWidth = (int) (bitmapHeight / factor);
                } else {
                    bitmapWidth = widthSize;
                    bitmapHeight = (int) (bitmapWidth * factor);
                }
            }
            setMeasuredDimension(bitmapWidth, bitmapHeight);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        int pointerCount = event.getPointerCount();

        // Both detectors see every event first, so a pinch or twist updates scale or rotation even
        // when the switch below ignores the event.
        scaleDetector.onTouchEvent(event);
        rotateDetector.onTouchEvent(event);

        if (pointerCount == 1) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startTouch(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (needsReset) startTouch(x, y);
                    dragBy(x, y);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    endGesture();
                    break;
                case MotionEvent.ACTION_UP:
                    endGesture();
                    break;
            }
        } else if (pointerCount == 2) {
            // getAction() keeps the pointer index in the bits above 8, so ACTION_POINTER_UP + 256
            // is the second finger (index 1) lifting, and the plain value is the first.
            if (event.getAction() == MotionEvent.ACTION_POINTER_UP || event.getAction() == MotionEvent.ACTION_POINTER_UP + 256) {
                needsReset = true;
            }
        }
        // The mask is rebuilt on every event so that any change to offset, scale or rotation shows
        // at once.
        drawShapeMask();
        return true;
    }

    private void endGesture() {
    }

    public void release() {
        srcBitmap.recycle();
        maskBitmap.recycle();
    }

    /**
     * Flips which side is blurred. With innerBlur the fill shader is the effect bitmap over a
     * sharp background; without it, the shader is the source over a blurred background.
     */
    public void revertBlurMode() {
        innerBlur = !innerBlur;
        if (innerBlur) {
            if (!blurredBitmap.isRecycled())
                fillPaint.setShader(new BitmapShader(blurredBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));

        } else {
            if (!srcBitmap.isRecycled())
                fillPaint.setShader(new BitmapShader(srcBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));

        }
        invalidate();
    }

    public void setBlurLevel(int blurLevel) {
        addBlur(blurLevel);
    }

    public void setMosaicLevel(int mosaicLevel) {
        addMosaic(mosaicLevel);
    }

    /**
     * Only stores the mask source and its width; the mask is redrawn on the next drawShapeMask.
     */
    public void setShapeBitmap(Bitmap bitmap) {
        shapeBitmap = bitmap;
        shapeWidth = shapeBitmap.getWidth();
    }

    /**
     * Resets scale to 0.5 and rotation to 0 and rebuilds the outline from the resource at
     * shapeWidth. The offset is kept, and the mask still comes from shapeBitmap.
     */
    public void setShapeBitmapResource(int shapeResId) {
        scale = 0.5f;
        rotation = 0;
        strokeBitmap = AppUtils.svgToBitmap(getContext().getResources(), shapeResId, shapeWidth, rotation);
        drawShapeMask();
        invalidate();
    }

    public void setShapeStrokeColor(int color) {
        strokePaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        invalidate();
    }

    /**
     * A null source becomes a blank 100x100 bitmap. A layout is requested when the size changes or
     * an image was already laid out, and initialized is cleared so that onLayout scales the new
     * source and builds the mask again.
     */
    public void setSrcBitmap(Bitmap srcBitmap) {
        if (srcBitmap == null) {
            srcBitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        }
        this.srcBitmap = BitmapUtils.getHDBitmap(srcBitmap);
        int prevW = bitmapWidth;
        int prevH = bitmapHeight;
        updateSize(this.srcBitmap);

        if (initialized || prevW != bitmapWidth || prevH != bitmapHeight) requestLayout();
        initialized = false;
        appliedBlurLevel = -1;
        invalidate();
    }

    /**
     * The untransformed shape's centre is offset + half its size, and scaling and rotating about
     * that centre keep it in place, so this keeps the centre inside the view. For a 300-wide shape
     * in a 1080-wide view, offsetX stays within -150 to 930.
     */
    private void clampOffset() {
        int shapeBitmapWidth = shapeBitmap.getWidth(), shapeBitmapHeight = shapeBitmap.getHeight();
        if (offsetX + shapeBitmapWidth / 2 < 0) offsetX = -shapeBitmapWidth / 2;
        if (offsetX + shapeBitmapWidth / 2 > getWidth()) offsetX = getWidth() - shapeBitmapWidth / 2;

        if (offsetY + shapeBitmapHeight / 2 < 0) offsetY = -shapeBitmapHeight / 2;
        if (offsetY + shapeBitmapHeight / 2 > getHeight()) offsetY = getHeight() - shapeBitmapHeight / 2;
    }

    private void dragBy(float x, float y) {
        // The delta from the previous point is added to the offset and then clamped, and the point
        // is stored for the next move.
        float dx = x - lastTouchX, dy = y - lastTouchY;

        offsetX += dx;
        offsetY += dy;

        clampOffset();

        lastTouchX = x;
        lastTouchY = y;
    }

    private void drawShapeMask() {
        if (initialized) {
            shapeMatrix.reset();

            // Scales and rotates about the bitmap's own centre, then translates, so offset is the
            // top-left of the unscaled box. For a 400x400 shape at scale 0.5 and offset (340,560),
            // a 200x200 shape is centred at (540,760).
            float cx = shapeBitmap.getWidth() / 2;
            float cy = shapeBitmap.getHeight() / 2;
            shapeMatrix.postScale(scale, scale, cx, cy);
            shapeMatrix.postRotate(rotation, cx, cy);
            shapeMatrix.postTranslate(offsetX, offsetY);
            // Clears the old shape first, because the mask is drawn over and not replaced.
            maskBitmap.eraseColor(Color.TRANSPARENT);
            canvas.drawBitmap(shapeBitmap, shapeMatrix, null);

            invalidate();
        }
    }

    private void init(Context context) {
        loadingDialog = new LoadingDialog(context);
        initialized = false;
        // Both effect levels start at 20.
        blurLevel = mosaicLevel = 20;
        // The default mask source is a mutable copy of the s_1 drawable; its width sets the
        // outline size built at the end of init.
        setShapeBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.s_1).copy(Bitmap.Config.ARGB_8888, true));

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);
        fillPaint.setColor(Color.BLACK);
        fillPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStrokeJoin(Paint.Join.ROUND);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setColor(Color.WHITE);

        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        rotateDetector = new RotateGestureDetector(context, new RotateListenerAdapter());
        if (shapeMatrix == null)
            shapeMatrix = new Matrix();
        strokeBitmap = AppUtils.svgToBitmap(getContext().getResources(), R.raw.s_1, shapeWidth, rotation);
    }

    private void initLayers() {
        initialized = true;
        // The source is replaced by a copy at view size, so that the shaders and the background
        // line up pixel for pixel with the mask.
        srcBitmap = Bitmap.createScaledBitmap(srcBitmap, bitmapWidth, bitmapHeight, true);
        // innerBlur starts false, so at first the shape shows the sharp source while the blur,
        // once built, becomes the background.
        fillPaint.setShader(new BitmapShader(srcBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        maskBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ALPHA_8);
        maskBitmap.setHasAlpha(true);
        canvas = new Canvas();
        canvas.drawColor(Color.GRAY);
        canvas.setBitmap(maskBitmap);
        // Centres the unscaled shape box in the view; at scale 0.5 the visible shape is then
        // centred too.
        offsetX = (getWidth() - shapeBitmap.getWidth()) * 1f / 2;
        offsetY = (getHeight() - shapeBitmap.getHeight()) * 1f / 2;
        drawShapeMask();
    }

    /**
     * Restarts the drag at this point and clears needsReset, so the first move after it adds no
     * jump.
     */
    private void startTouch(float x, float y) {
        lastTouchX = x;
        lastTouchY = y;
        needsReset = false;
    }

    private void updateSize(Bitmap bitmap) {
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
    }

    private class RotateListenerAdapter extends RotateGestureDetector.RotateListener {

        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            // The detector's delta is subtracted from the stored rotation; the matrix applies it
            // on the next drawShapeMask.
            rotation -= detector.getRotationDegreesDelta();

            return true;
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            scale *= detector.getScaleFactor();
            // The scale stays between 0.2 and 1.5: e.g. 1.4 times a factor of 1.2 gives 1.68,
            // which is clamped to 1.5.
            scale = Math.max(0.2f, Math.min(scale, 1.5f));

            return true;
        }
    }
}
