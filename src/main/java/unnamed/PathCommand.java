package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * One finished stroke. It keeps its own copies of the paint and the path, since the callers rewind
 * the path and change the paint afterwards.
 */
public class PathCommand {
    private final Paint paint;
    private final Path path;

    public PathCommand(Paint paint, Path path) {
        this.paint = new Paint(paint);
        this.path = new Path(path);
    }

    void draw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }
}
