/*
 * Builds a dialog whose view is a four-column grid of equal square swatches. Each swatch's click
 * listener reports that swatch's colour and then dismisses the dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.GridLayout;

/**
 * A palette of colour swatches; a tap on one hands its colour to the listener and closes the
 * dialog. The colour the dialog opened with stands first.
 */
public class ColorPickerDialog extends AlertDialog {
    private static final int[] PALETTE = {Color.WHITE, Color.BLACK, Color.GRAY, Color.RED, 0xFFFF9800,
            Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, 0xFF9C27B0, Color.MAGENTA, 0xFF795548};

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    public ColorPickerDialog(Context context, int initialColor, final OnColorSelectedListener listener) {
        super(context);
        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(4);
        // 48 dp and 4 dp are converted to pixels for the screen's density, so swatches keep their
        // physical size on any display.
        int size = AppUtils.getDp(context, 48);
        int margin = AppUtils.getDp(context, 4);
        // The array is one longer than the palette: slot 0 holds the opening colour and the 12
        // palette colours fill slots 1 to 12. That makes 13 swatches: three full rows of four and
        // one swatch on a fourth row.
        int[] colors = new int[PALETTE.length + 1];
        // An opening colour that is also in the palette is shown twice.
        colors[0] = initialColor;
        System.arraycopy(PALETTE, 0, colors, 1, PALETTE.length);
        // The loop variable is final, so each listener captures its own swatch's colour.
        for (final int color : colors) {
            View swatch = new View(context);
            swatch.setBackgroundColor(color);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(margin, margin, margin, margin);
            grid.addView(swatch, params);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onColorSelected(color);
                    dismiss();
                }
            });
        }
        setView(grid);
    }
}
