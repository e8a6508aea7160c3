/*
 * Paints one list row: a lazily loaded icon at the left, then a text box showing the title with
 * the count in brackets, then a separator line. The row height is fixed when the row is built,
 * from the text box height and the AppResources spacing values. The other list callbacks do
 * nothing or return fixed values, so the row takes part only in painting and selection.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import vn.com.garvador.bigone.GameApp;

public final class ListItem2 implements ListItem5 {

    private int id;
    private TextBox2 nameField;
    private short count;
    private Image icon = null;
    private int rowHeight;
    private String title;
    private int iconId;
    public byte status;

    public ListItem2(int itemId, String title, short count, int iconId, byte type) {
        id = itemId;
        this.title = title;
        // The text width is the share of the canvas right of leftPercent, minus 4; for example,
        // leftPercent 20 on a 240-wide canvas gives 80*240/100-4 = 188.
        int maxWidth = (100 - AppResources.leftPercent) * GameApp.gameCanvas.getWidth() / 100 - 4;
        nameField = new TextBox2(maxWidth, 0, 20, GameApp.blackFont);
        nameField.setEncodedText(true);
        nameField.setText(new StringBuffer().append(title).append("(").append(count).append(")").toString());
        nameField.setPadding(0, 0);
        this.count = count;
        this.iconId = iconId;
        status = -1;
        // The row height is the taller of the text and leftMargin, plus mediumGap, so a one-line
        // title still gets at least leftMargin+mediumGap.
        if (nameField.getHeight() > AppResources.leftMargin) {
            rowHeight = nameField.getHeight() + AppResources.mediumGap;
        } else {
            rowHeight = AppResources.leftMargin + AppResources.mediumGap;
        }
    }

    public void paintItem(Graphics g, int index, int y, int width, int height, boolean isFocused) {
        int posY = y;
        int x = 0;
        if (isFocused) {
            g.setColor(AppResources.highlightColor);
            g.fillRect(x, posY, width, height);
        }
        if (iconId != -1) {
            // The icon is fetched on first paint and kept; while the cache returns null, the fetch
            // is retried on each paint.
            if (icon == null) {
                Image img = ImageCache.getInstance().getImage(iconId, (byte) 10);
                ListItem2 item = this;
                item.icon = img;
            }
            if (icon != null) {
                g.drawImage(icon, x, posY, 20);
            }
        }
        // The text starts after leftMargin plus smallGap, so it clears the icon drawn at x 0.
        nameField.paint(g, x + AppResources.leftMargin + AppResources.smallGap, posY + AppResources.tinyGap);
        g.setColor(AppResources.separatorColor);
        // The separator sits on the row's last pixel line and spans the full canvas width,
        // whatever width argument is passed.
        g.drawLine(x, posY + rowHeight - 1, x + GameApp.gameCanvas.getWidth(), posY + rowHeight - 1);
    }

    public boolean isSelectable() {
        return true;
    }

    public int getId() {
        return id;
    }

    public void onTick(long v) {
    }

    public void onHide() {
    }

    public int getHeight() {
        return rowHeight;
    }

    public boolean handleKey(boolean focusDown, boolean startSearch) {
        return false;
    }

    public int getIndex() {
        return -1;
    }

    public Widget getChild() {
        return null;
    }

    public int findPosition(int wx, int wy, int absX, int absY, int screenY) {
        return -1;
    }

    public void setIcon(Image image) {
        icon = image;
    }

    public void setTitle(String title) {
        this.title = title;
        // The stored count is reused, so a new title keeps the same bracketed number.
        nameField.setText(new StringBuffer().append(title).append("(").append(count).append(")").toString());
    }

    public String getTitle() {
        return title;
    }
}
