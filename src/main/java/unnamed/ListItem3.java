/*
 * Mutable row record for a menu list: id, label, optional icon with its offset, flags and layout
 * values. MenuList treats checked as whether the row is shown and top as the row's offset inside
 * the list.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ListItem3 {
    public int id;
    public String label;
    public Image icon;
    public int iconX;
    public int iconY;
    public boolean checked;
    public boolean separator;
    public int width;
    public int padding;
    public int top;
    public boolean enabled;

    public ListItem3(int id, String label, Image icon, boolean checked, boolean separator, int width, int itemHeight, int padding, int top, int anchor) {
        // Delegates with no icon, an icon offset of -1, 0 and anchor 20.
        this(id, label, null, -1, 0, checked, separator, width, itemHeight, padding, top, 20);
    }

    public ListItem3(int id, String label, Image icon, int iconX, int iconY, boolean checked, boolean separator, int width, int itemHeight, int padding, int top, int anchor) {
        this.padding = padding;
        this.top = top;
        this.id = id;
        this.label = label;
        this.icon = icon;
        this.iconX = iconX;
        this.iconY = iconY;
        this.checked = checked;
        this.separator = separator;
        this.width = width;
        // Rows start enabled; in MenuList a disabled row is still drawn but gets no highlight fill
        // when selected.
        this.enabled = true;
    }
}
