package unnamed;

/**
 * One entry of the editor's tool list: its name and its icon.
 */
public class ToolItem {
    final String name;
    final int iconRes;

    public ToolItem(String name, int iconRes) {
        this.name = name;
        this.iconRes = iconRes;
    }
}
