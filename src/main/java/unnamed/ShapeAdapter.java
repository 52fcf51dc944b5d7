/*
 * Backs a RecyclerView of shapes. The item count comes from the raw resource ids. Each item is a
 * fixed 56 dp ImageView built in code, with the shared preview bitmap as its background. Binding
 * sets the shape's drawable icon by position. Holders forward taps as positions to a listener,
 * which can be set or replaced at any time.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The shape list: each shape's icon over a small preview of the picture. A tap hands the shape's
 * position to the listener.
 */
public class ShapeAdapter extends RecyclerView.Adapter<ShapeAdapter.ShapeHolder> {
    private final Context context;
    private final int[] rawIds;
    private final Bitmap preview;
    /**
     * Indexed by the same positions as rawIds, so it must be at least as long; a shorter array
     * throws when a position past its end is bound.
     */
    private final int[] drawableIds;
    private ItemClickListener listener;

    public ShapeAdapter(Context context, int[] rawIds, Bitmap preview, int[] drawableIds) {
        this.context = context;
        this.rawIds = rawIds;
        this.preview = preview;
        this.drawableIds = drawableIds;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ShapeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(context);
        int size = AppUtils.getDp(context, 56);
        int margin = AppUtils.getDp(context, 4);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.setMargins(margin, margin, margin, margin);
        view.setLayoutParams(params);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // With a null preview, the items are drawn without a background.
        if (preview != null) {
            // Every item gets its own BitmapDrawable, but all of them wrap the same preview
            // bitmap.
            view.setBackground(new BitmapDrawable(context.getResources(), preview));
        }
        return new ShapeHolder(view);
    }

    @Override
    public void onBindViewHolder(ShapeHolder holder, int position) {
        // FIT_CENTER scales the icon to fit inside the item while keeping its proportions, so the
        // preview shows around it.
        holder.icon.setImageResource(drawableIds[position]);
    }

    @Override
    public int getItemCount() {
        return rawIds.length;
    }

    class ShapeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView icon;

        ShapeHolder(ImageView icon) {
            super(icon);
            this.icon = icon;
            icon.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A tap before a listener is set is ignored.
            if (listener != null) {
                // The position is read at tap time, so it follows any later moves of the item.
                // While a layout update is pending, it can be RecyclerView.NO_POSITION.
                listener.onClick(getAdapterPosition());
            }
        }
    }
}
