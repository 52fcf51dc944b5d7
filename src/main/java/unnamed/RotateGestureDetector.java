package unnamed;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Follows the line between the first two pointers and reports how far it turned since the last
 * event, in degrees, counter-clockwise on screen being positive.
 */
public class RotateGestureDetector {
    public abstract static class RotateListener {
        public abstract boolean onRotate(RotateGestureDetector detector);
    }

    private final RotateListener listener;
    private boolean tracking;
    private float lastAngle;
    private float delta;

    public RotateGestureDetector(Context context, RotateListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            tracking = false;
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                lastAngle = angle(event);
                tracking = true;
                break;
            case MotionEvent.ACTION_MOVE:
                float angle = angle(event);
                if (!tracking) {
                    lastAngle = angle;
                    tracking = true;
                    break;
                }
                delta = angle - lastAngle;
                if (delta > 180) delta -= 360;
                if (delta < -180) delta += 360;
                lastAngle = angle;
                return listener.onRotate(this);
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                break;
        }
        return true;
    }

    public float getRotationDegreesDelta() {
        return delta;
    }

    private static float angle(MotionEvent event) {
        // The screen's y axis points down: it is turned around so that the angle grows
        // counter-clockwise.
        return (float) Math.toDegrees(Math.atan2(event.getY(0) - event.getY(1), event.getX(1) - event.getX(0)));
    }
}
