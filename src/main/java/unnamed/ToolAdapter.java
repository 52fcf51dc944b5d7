/*
 * Backs a RecyclerView of editor tools from a list of name and icon pairs. Each tool is a padded,
 * centred TextView with white text and its icon drawn above the name. One position is marked as
 * selected, and changing it rebinds every item so the old mark clears and the new one appears.
 * Taps are forwarded as positions to a ToolClickListener.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solvetec.dslrcamera.blureffect.blurcamera.R;

import java.util.ArrayList;

/**
 * The editor's tool list: each item shows its icon over its name, and the selected one stands on
 * a marked background.
 */
public class ToolAdapter extends RecyclerView.Adapter<ToolAdapter.ToolHolder> {
    private final Context context;
    private final ArrayList<ToolItem> items;
    /**
     * -1 matches no position, so no item is marked until setSelected is called.
     */
    private int selected = -1;
    private ToolClickListener listener;

    public ToolAdapter(Context context, ArrayList<ToolItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setSelected(int position) {
        selected = position;
        // Every row is rebound, because both the old and the new selection need redrawing; a
        // position outside the list leaves every item unmarked.
        notifyDataSetChanged();
    }

    public void setOnItemToolClickListener(ToolClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ToolHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        int padding = AppUtils.getDp(context, 8);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        return new ToolHolder(view);
    }

    @Override
    public void onBindViewHolder(ToolHolder holder, int position) {
        ToolItem item = items.get(position);
        holder.label.setText(item.name);
        // The zeros mean no drawable on the left, right or bottom; the icon sits above the text at
        // its own intrinsic size.
        holder.label.setCompoundDrawablesWithIntrinsicBounds(0, item.iconRes, 0, 0);
        // Items that are not selected are set back to transparent, because recycled views may
        // still carry the marked colour.
        holder.label.setBackgroundColor(position == selected
                ? context.getResources().getColor(R.color.color_tool_selected) : Color.TRANSPARENT);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ToolHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView label;

        ToolHolder(TextView label) {
            super(label);
            this.label = label;
            label.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The selection does not change here; the listener has to call setSelected for the
            // mark to move.
            if (listener != null) {
                listener.onClick(getAdapterPosition());
            }
        }
    }
}
