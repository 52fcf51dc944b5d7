/*
 * A touch eraser view that removes parts of a foreground image shown over a background drawn from
 * a resource. setForgroundBitmap must be called before the first layout: its bitmap size drives
 * onMeasure, which fits that aspect ratio into the offered space and stores the fitted size, and
 * the first onLayout then builds the layers at that size. Each finger stroke is previewed as a
 * path in strokePaint. On release it is handed, with a clearing paint, to commandHistory against
 * drawCanvas, which targets resultBitmap. onSave writes resultBitmap to a file off the UI thread
 * and opens the result screen.
 */
package com.solvetec.dslrcamera.blureffect.blurcamera.widgets;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.solvetec.dslrcamera.blureffect.blurcamera.R;
import com.solvetec.dslrcamera.blureffect.blurcamera.activity.MainActivity;
import com.solvetec.dslrcamera.blureffect.blurcamera.activity.ShowResultImageActivity;


import unnamed.AppUtils;
import unnamed.BitmapUtils;
import unnamed.CommandHistory;
import unnamed.LoadingDialog;
import unnamed.PathCommand;

public class DeleteBackgroundLayerView extends View {
    private Bitmap backgroundBitmap;
    private CommandHistory commandHistory;
    private float touchX;
    private float touchY;
    private Bitmap foregroundBitmap;
    private Paint erasePaint;
    private Paint cursorPaint;
    /**
     * Canvas bound to resultBitmap. It is created in initLayers, so undo, reset and stroke commits
     * need a completed first layout.
     */
    private Canvas drawCanvas;

    /**
     * Cleared by onSave and reset to hide the cursor circle; the next touch down sets it again.
     */
    private boolean drawing = true;
    private int paintWidth;
    private Paint strokePaint;
    private Path strokePath;
    private Bitmap resultBitmap;

    private int width;
    private int height;
    private boolean initialized = false;
    private LoadingDialog loadingDialog;

    public DeleteBackgroundLayerView(Context context) {
        this(context, null);
    }

    public DeleteBackgroundLayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeleteBackgroundLayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        this.initialized = false;
        this.loadingDialog = new LoadingDialog(getContext(), getContext().getString(R.string.saving));
        this.commandHistory = new CommandHistory();
        this.paintWidth = 20;
        this.strokePath = new Path();
        this.backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tranparent);
        this.erasePaint = new Paint();
        this.erasePaint.setAntiAlias(true);
        this.erasePaint.setDither(true);
        this.erasePaint.setColor(Color.GREEN);
        this.erasePaint.setStyle(Paint.Style.STROKE);
        this.erasePaint.setStrokeJoin(Paint.Join.ROUND);
        this.erasePaint.setStrokeCap(Paint.Cap.ROUND);
        this.erasePaint.setStrokeWidth(dpToPx(this.paintWidth));
        // CLEAR mode makes anything drawn with this paint set the covered pixels to fully
        // transparent, so its green color never shows.
        this.erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        this.strokePaint = new Paint();
        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setDither(true);
        // Preview paint for the stroke in progress. It shares its width with erasePaint so the
        // preview matches the erased area.
        this.strokePaint.setColor(getResources().getColor(R.color.color_paint));
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeJoin(Paint.Join.ROUND);
        this.strokePaint.setStrokeCap(Paint.Cap.ROUND);
        this.strokePaint.setStrokeWidth(dpToPx(this.paintWidth));
        this.cursorPaint = new Paint();
        this.cursorPaint.setAntiAlias(true);
        this.cursorPaint.setColor(getResources().getColor(R.color.color_paint));
        this.cursorPaint.setStyle(Paint.Style.STROKE);
        this.cursorPaint.setStrokeWidth(dpToPx(2));
    }

    public int getPaintWidth() {
        return this.paintWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(this.backgroundBitmap, 0.0f, 0.0f, null);
        if (!this.resultBitmap.isRecycled()) {
            canvas.drawBitmap(this.resultBitmap, 0.0f, 0.0f, null);
        }
        if (this.touchX >= 0.0f && this.touchY >= 0.0f && this.drawing) {
            // The cursor radius is half the brush width, halved in dp with integer division first,
            // e.g. a width of 25 gives dpToPx(12).
            canvas.drawCircle(this.touchX, this.touchY, dpToPx(this.paintWidth / 2), this.cursorPaint);
        }
        // The uncommitted stroke is drawn on top. endStroke rewinds it, so it leaves the preview
        // after each commit.
        canvas.drawPath(this.strokePath, this.strokePaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // First layout only. By now onMeasure has set width and height to the fitted size, which
        // initLayers uses for every layer.
        if (!this.initialized) {
            initLayers();
        }
    }

    private void startStroke(float x, float y) {
        this.strokePath.moveTo(x, y);
        this.touchX = x;
        this.touchY = y;
    }

    private void moveStroke(float x, float y) {

        float dx = Math.abs(x - this.touchX);
        float dy = Math.abs(y - this.touchY);
        // Moves under 1 px on both axes are ignored, which keeps the path from filling with tiny
        // segments.
        if (dx >= 1.0f || dy >= 1.0f) {
            // Curves toward the midpoint, using the previous point as the control, to smooth the
            // stroke: from (10,10), a move to (20,14) adds a curve ending at (15,12).
            this.strokePath.quadTo(this.touchX, this.touchY, (this.touchX + x) / 2.0f, (this.touchY + y) / 2.0f);
            this.touchX = x;
            this.touchY = y;
        }
    }

    private void endStroke() {
        // Commits the finished stroke with the clearing paint against drawCanvas; rewind then
        // empties strokePath for the next stroke.
        this.commandHistory.commitCommand(new PathCommand(this.erasePaint, this.strokePath), this.drawCanvas);
        this.strokePath.rewind();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        if (w > 0 && h > 0) {
            // Before setForgroundBitmap, width and height are 0 and the view measures 0 by 0.
            // Otherwise the bitmap's ratio is fitted into w by h.
            if (this.width > 0 && this.height > 0) {
                float r = (float) this.height / this.width;
                // When the image is relatively taller than the space, height fills it: a 1000x2000
                // image (r=2.0) in 1080x1500 gives 750x1500. A 2000x1000 image (r=0.5) takes the
                // else branch and gives 1080x540.
                if (r > (float) h / w) {
                    this.height = h;
                    this.width = (int) (this.height / r);
                } else {
                    this.width = w;
                    this.height = (int) (this.width * r);
                }
            }
            // The fitted size overwrites width and height, so later measures rescale from it and
            // the layers are built at it.
            setMeasuredDimension(this.width, this.height);
        }
    }

    public void onSave(final String path) {
        this.drawing = false;
        invalidate();
        new Thread(new Runnable() {
            public void run() {
                try {
                    // PNG keeps alpha, so erased areas stay transparent in the file.
                    BitmapUtils.writePng(DeleteBackgroundLayerView.this.resultBitmap, path);
                    // Toasts and dialog dismissal are posted to the view's thread because this
                    // code runs on a worker thread.
                    DeleteBackgroundLayerView.this.post(new SavedToastTask());
                    Intent intent = new Intent(DeleteBackgroundLayerView.this.getContext(), ShowResultImageActivity.class);
                    intent.putExtra(MainActivity.PATH, path);
                    DeleteBackgroundLayerView.this.getContext().startActivity(intent);
                    DeleteBackgroundLayerView.this.post(new DismissTask());
                } catch (Exception e) {
                    DeleteBackgroundLayerView.this.post(new ErrorToastTask());
                    e.printStackTrace();
                } finally {
                    // Runs on both success and failure, so the dialog is dismissed however the
                    // save ends.
                    DeleteBackgroundLayerView.this.post(new DismissTask());
                }
            }

            class SavedToastTask implements Runnable {
                public void run() {
                    Toast.makeText(DeleteBackgroundLayerView.this.getContext(), DeleteBackgroundLayerView.this.getContext().getString(R.string.save_to) + path, Toast.LENGTH_SHORT).show();
                }
            }

            class ErrorToastTask implements Runnable {
                public void run() {
                    Toast.makeText(DeleteBackgroundLayerView.this.getContext(), R.string.error_save_image, Toast.LENGTH_SHORT).show();
                }
            }

            class DismissTask implements Runnable {
                public void run() {
                    DeleteBackgroundLayerView.this.loadingDialog.dismiss();
                }
            }
        }).start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // A second finger makes the view decline the event, so the stroke is not extended during
        // two-finger gestures.
        if (event.getPointerCount() == 2) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.drawing = true;
                startStroke(x, y);
                break;
            case MotionEvent.ACTION_UP:
                // Up and cancel both commit the stroke, so an interrupted gesture still commits
                // what was drawn.
                endStroke();
                break;
            case MotionEvent.ACTION_MOVE:
                moveStroke(x, y);
                break;
            case MotionEvent.ACTION_CANCEL:
                endStroke();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                this.drawing = true;
                startStroke(x, y);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                endStroke();
                break;
        }
        invalidate();
        return true;
    }

    public void release() {
        this.backgroundBitmap.recycle();

        this.resultBitmap.recycle();

        this.foregroundBitmap.recycle();

    }

    public void reset() {
        this.drawing = false;
        this.commandHistory.reset();
        // Rebuilds resultBitmap from the scaled foreground and points drawCanvas at it, discarding
        // all erasing. It needs initLayers to have run so that drawCanvas exists.
        this.resultBitmap = Bitmap.createScaledBitmap(this.foregroundBitmap, this.width, this.height, true);
        this.resultBitmap.setHasAlpha(true);
        this.drawCanvas.setBitmap(this.resultBitmap);
        invalidate();
    }

    public void setForgroundBitmap(Bitmap forgroundBitmap) {
        if (forgroundBitmap == null) {
            // A null bitmap becomes a blank 100x100 ARGB_8888 one, so sizing and scaling still
            // have a source.
            forgroundBitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        }
        this.foregroundBitmap = forgroundBitmap;
        int oldW = this.width;
        int oldH = this.height;
        updateSize(forgroundBitmap);
        // Relayout happens only when the size changed. initialized stays true, so a later call
        // does not rebuild resultBitmap or the other layers.
        if (!(oldW == this.width && oldH == this.height)) {
            requestLayout();
        }
        invalidate();
    }

    public void setPaintWidth(int paintWidth) {
        this.paintWidth = paintWidth;
        // Both paints get the new width so the preview stroke covers the same pixels that are
        // erased.
        this.erasePaint.setStrokeWidth(dpToPx(paintWidth));
        this.strokePaint.setStrokeWidth(dpToPx(paintWidth));
        invalidate();
    }

    public void undo() {
        this.commandHistory.undoLast(this.drawCanvas);
        invalidate();
    }

    private void initLayers() {
        this.initialized = true;
        // The foreground and result are scaled to the fitted size and the background is cropped to
        // it; resultBitmap is the bitmap that receives the erasing.
        this.foregroundBitmap = Bitmap.createScaledBitmap(this.foregroundBitmap, this.width, this.height, true);
        this.backgroundBitmap = BitmapUtils.getCropBitmap(this.backgroundBitmap, this.width, this.height);
        this.commandHistory.reset(this.foregroundBitmap);
        this.resultBitmap = Bitmap.createScaledBitmap(this.foregroundBitmap, this.width, this.height, true);
        // Alpha must be on so that cleared pixels read as transparent rather than opaque.
        this.resultBitmap.setHasAlpha(true);
        this.drawCanvas = new Canvas();
        this.drawCanvas.setBitmap(this.resultBitmap);
    }

    private void updateSize(Bitmap bitmap) {
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
    }

    private int dpToPx(int dp) {

        // All brush and cursor widths pass through this conversion, so paintWidth is kept in dp.
        return AppUtils.getDp(getContext(), dp);


    }
}
