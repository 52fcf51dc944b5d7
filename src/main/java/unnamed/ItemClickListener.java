/*
 * Callback that receives the position of a tapped list item.
 */
package unnamed;

public interface ItemClickListener {
    void onClick(int position);
}
