/*
 * Callback that receives the position of a tapped entry in the tool list.
 */
package unnamed;

public interface ToolClickListener {
    void onClick(int position);
}
