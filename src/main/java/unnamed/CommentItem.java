/*
 * A list row with two focusable parts: a TextArea with setMasked(true), and a CheckBox labelled
 * through setLabel and used as a button. An optional icon is drawn at the left. The selection
 * field (0 for the text area, 1 for the button) is shared by painting, key handling, touch
 * hit-testing and getChild, so the part it names gets the highlight and is the one returned to
 * callers. The row height is fixed in the constructor. Painting and hit-testing use
 * AppResources.leftMargin, which is set only once the AppResources singleton exists.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CommentItem implements ListItem5 {
        private int index = 0;
        private int height;
        private int imageId;
        private Image icon = null;
        private TextArea textField;
        private CheckBox commentButton;
        /**
         * Focused child: 0 is the text area and 1 the button. handleKey keeps it within 0..1, and
         * findPosition sets it on a hit.
         */
        private int selection;

        public CommentItem(int _index, int _imageId) {
                // The text width is 80% of the canvas width less 12 and smallGap; on a 240-pixel
                // canvas that is 80*240/100 - 12 - 4 = 176.
                int chatWidth = (100 - AppResources.leftPercent) * vn.com.garvador.bigone.GameApp.gameCanvas.getWidth() / 100
                        - 12 - AppResources.smallGap;
                textField = new TextArea(chatWidth, 32, vn.com.garvador.bigone.GameApp.blackFont);
                textField.setMasked(true);
                commentButton = new CheckBox(70, 22);
                commentButton.setLabel("Bình luận");
                imageId = _imageId;
                // The row height is the sum of the stacked parts; if the widgets report 32 and 22
                // it is 3 + 32 + 5 + 22 + 3 = 65.
                height = AppResources.tinyGap + textField.getHeight()
                        + AppResources.mediumGap + commentButton.getHeight() + AppResources.tinyGap;
                selection = 0;
        }

        public final void paintItem(Graphics g, int offsetX, int y, int viewWidth, int viewHeight, boolean selected) {
                int x = 0;
                if (selected) {
                        g.setColor(AppResources.highlightColor);
                        g.fillRect(x, y, viewWidth, viewHeight);
                }
                if (imageId != -1) {
                        // The icon is fetched on first paint; if the cache returns null the field
                        // stays null and the next paint tries again.
                        if (icon == null) {
                                Image loaded = ImageCache.getInstance().getImage(imageId, (byte) 1);
                                icon = loaded;
                        }
                        if (icon != null) {
                                // 0x14 is Graphics.TOP | LEFT, which anchors the icon's top-left
                                // corner at (x, y).
                                g.drawImage(icon, x, y, 0x14);
                        }

                }

                // Only the child named by selection receives the row's selected flag, so one part
                // is highlighted at a time.
                textField.paintText(g, x + AppResources.leftMargin + AppResources.smallGap, y + AppResources.tinyGap, selection == 0 ? selected : false);
                // The button is right-aligned with the text area's right edge and sits mediumGap
                // above the bottom of the row.
                commentButton.paintCheckBox(
                        g,
                        x + AppResources.leftMargin + AppResources.smallGap + textField.getWidth() - commentButton.getWidth(),
                        y + height - commentButton.getHeight() - AppResources.mediumGap,
                        20,
                        selection == 1 ? selected : false);

                g.setColor(AppResources.separatorColor);
                // Draws a separator on the last pixel row of the row, spanning the canvas width.
                g.drawLine(x, y + height - 1, x + vn.com.garvador.bigone.GameApp.gameCanvas.getWidth(), y + height - 1);
        }

        public final boolean isSelectable() {
                return true;
        }

        public final int getId() {
                return index;
        }

        public final void onTick(long milis) {
        }

        public final void onHide() {
        }

        public final int getHeight() {
                return height;
        }

        /**
         * Moves focus between the two children. A down key on the button or an up key on the text
         * area returns false, leaving the key to the enclosing list. Otherwise it returns true,
         * and only when commit is set does it change selection and reset the repaint timer.
         * Example: selection 0, down, commit true gives selection 1 and returns true; repeating
         * the same key then returns false.
         */
        public final boolean handleKey(boolean down, boolean commit) {
                if (down) {
                        if (selection == 1) {
                                return false;
                        }
                } else {
                        if (selection == 0) {
                                return false;
                        }
                }
                if (commit) {
                        if (down) {
                                selection++;
                        } else {
                                selection--;
                        }
                        vn.com.garvador.bigone.GameApp.resetRepaintTimer();

                }
                return true;
        }

        public final int getIndex() {
                return selection;
        }

        /**
         * Returns the focused widget, or null if selection is outside 0..1.
         */
        public final Widget getChild() {
                Widget comp = null;
                if (selection == 0) {
                        comp = textField;
                } else if (selection == 1) {
                        comp = commentButton;
                }
                return comp;
        }

        public final TextArea getTextField() {
                return textField;
        }

        /**
         * Hit-tests a touch at (x, y) against the two children, sets selection to the part hit and
         * returns its number; on a miss it returns -1 and leaves selection unchanged. The text
         * area is tested first, using itemY for the vertical position and a horizontal origin
         * fixed at leftMargin + smallGap.
         */
        public final int findPosition(int x, int y, int itemX, int itemY, int viewWidth) {
                if (ByteUtils.pointInRect(x, y, 0 + AppResources.leftMargin + AppResources.smallGap, itemY + AppResources.tinyGap, textField.getWidth(),
                        textField.getHeight())) {
                        selection = 0;
                        return 0;
                }

                if (ByteUtils.pointInRect(x, y, viewWidth - commentButton.getWidth() - 12,
                        itemY + height - commentButton.getHeight() - AppResources.mediumGap, commentButton.getWidth(), commentButton.getHeight())) {
                        selection = 1;
                        return 1;
                }
                return -1;
        }

        /**
         * Replaces the cached icon; passing null makes the next paint load it from ImageCache
         * again whenever imageId is not -1.
         */
        public final void setIcon(final Image icon) {
                this.icon = icon;
        }


}
