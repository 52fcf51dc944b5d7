package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;

import java.util.ArrayList;

/**
 * The strokes drawn on a layer since its last reset, so that the last one can be taken back.
 */
public class CommandHistory {
    private final ArrayList<PathCommand> commands = new ArrayList<>();
    private Bitmap resetBitmap;

    /**
     * Forgets every stroke; the bitmap given to reset(Bitmap) stays.
     */
    public void reset() {
        commands.clear();
    }

    /**
     * Forgets every stroke; undoLast starts again from this bitmap.
     */
    public void reset(Bitmap bitmap) {
        resetBitmap = bitmap;
        commands.clear();
    }

    public void commitCommand(PathCommand command, Canvas canvas) {
        command.draw(canvas);
        commands.add(command);
    }

    /**
     * Drops the last stroke and draws the layer again: the reset bitmap, then every stroke kept.
     */
    public void undoLast(Canvas canvas) {
        if (commands.isEmpty()) {
            return;
        }
        commands.remove(commands.size() - 1);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (resetBitmap != null) {
            canvas.drawBitmap(resetBitmap, 0, 0, null);
        }
        for (PathCommand command : commands) {
            command.draw(canvas);
        }
    }
}
