/*
 * Base screen for a full-screen canvas UI. It keeps a shared navigation stack of PendingAction
 * entries and routes taps, drags and key commands through stacked overlays before the screen
 * itself sees them. The overlays are the popup list, the transition, the popup stack, the menu,
 * the list, the emoticon editor and the text dialog. onUpdate drives the menu slide-in and the
 * title marquee. The paint helpers draw the soft key bar, the title and each overlay. Animation
 * and popup state lives in GameApp statics shared by every screen. Subclasses customise behaviour
 * through the empty hooks such as onSelect, onMenuItem, onTextSubmit and restoreState.
 */
package vn.com.garvador.bigone;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import unnamed.ByteUtils;
import unnamed.InputPage;
import unnamed.MainMenuScreen;
import unnamed.MenuList;
import unnamed.MultiTapTextField;
import unnamed.ScrollListener;
import unnamed.SelectionListener;

public class BaseScreen {
    /**
     * Soft key command values, with -1 meaning no key. In this class only the comparison with -1
     * matters: a tap in a soft key zone always dispatches -201, -202 or -203, whatever value is
     * stored here.
     */
    private int leftCmd = -1;
    private int rightCmd = -1;
    public int centerCmd = -1;
    private String leftLabel;
    private String rightLabel;
    private String centerLabel;
    public int screenId;
    public int tag;
    private ScrollListener handler;
    protected boolean menuOpen = false;
    /**
     * Set by onUpdate once the menu slide-in timer has run out. A centre select on an open menu is
     * ignored while it is false.
     */
    private boolean scrollDone = false;
    /**
     * Milliseconds left in the menu slide-in. It is set to 200 when the menu opens. It is only set
     * where menu is non-null, which onUpdate relies on when it reads menu's size.
     */
    private int scrollTimer;
    protected MenuList menu;
    protected boolean listOpen = false;
    protected InputPage listBox;
    protected boolean popupOpen = false;
    protected PopupForm popup;
    protected MultiTapTextField dialog;
    /**
     * Identifies which dialog is open. onSoftKey compares it with MessageBox.mode4 to enable the
     * emoticon and full-editor shortcuts.
     */
    protected int dialogId = -1;
    /**
     * Prompt drawn above the dialog field. When it is empty, paintDialog uses the shorter 25 px
     * box instead of 42 px.
     */
    protected String dialogText = "";
    protected boolean dialogOpen = false;
    protected boolean editorOpen = false;
    public SelectionListener pendingInput;
    /**
     * Static, so every screen shares one back stack. The last element is the top, and
     * currentScreen and popScreen read from that end.
     */
    public static Vector screenStack = new Vector();
    /**
     * When true, popScreen calls restoreState on this screen instead of switching to it directly.
     */
    public boolean needsRefresh = false;
    // Entry of the screen to return to
    public PendingAction currentEntry;
    
    // ── Title ──
    protected String title = "";
    
    public BaseScreen() {
        this.screenId = -1;
        this.tag = -1;
    }
    
    /**
     * Builds an entry from the target screen's tag and its getStateArgs snapshot, and appends it
     * to the shared stack. The entry also becomes this screen's currentEntry, which popScreen
     * later compares against the stack top.
     */
    public void pushScreen(BaseScreen screen) {
        Object[] args = screen.getStateArgs();
        PendingAction entry = new PendingAction(this, screen.tag, args, screen);
        screenStack.addElement(entry);
        currentEntry = entry;
    }
    
    /**
     * Returns the screen of the top stack entry, or null when the stack is empty.
     */
    public static BaseScreen currentScreen() {
        int size = screenStack.size();
        if (size > 0) {
            PendingAction entry = (PendingAction)screenStack.elementAt(size - 1);
            return entry.screen;
        }
        return null;
    }
    
    public final void setEntry(PendingAction entry) { 
        currentEntry = entry; 
    }
    
    public static int getScreenWidth() { 
        return GameApp.gameCanvas.getWidth(); 
    }
    
    public static int getScreenHeight() { 
        return GameApp.gameCanvas.getHeight(); 
    }
    
    /**
     * Clears the menu, list, popup and dialog flags and resets both selections to the first item.
     * It then recomputes title scrolling and soft keys and restarts the repaint timer, so a
     * re-entered screen starts with no overlay showing.
     */
    public void resetState() {
        scrollDone = false;
        menuOpen = false;
        listOpen = false;
        popupOpen = false;
        dialogOpen = false;
        if (listBox != null) listBox.selectedIndex = 0;
        if (menu != null) menu.selectedIndex = 0;
        updateTitleScroll();
        refreshSoftKeys();
        GameApp.resetRepaintTimer();
    }
    
    public void onEnter() {}
    
    // ── Set title and check if title needs scrolling ──
    public final void setTitle(String text) { 
        title = text; 
        updateTitleScroll(); 
    }
    
    /**
     * Scrolling starts only when the title is wider than the canvas minus a 4 px margin. For
     * example, a 200 px title on a 176 px canvas exceeds 172, so scrolling begins with a 1000 ms
     * hold before the first step. The offset is reset to 0 in both cases so the title starts at
     * its left edge.
     */
    private void updateTitleScroll() {
        GameApp.titleWidth = GameApp.blackFont.stringWidth(title);
        if (GameApp.titleWidth > GameApp.gameCanvas.getWidth() - 4) {
            GameApp.titleScrolling = true;
            GameApp.scrollPause = 1000;
            GameApp.scrollWait = 0;
            GameApp.scrollHold = true;
            GameApp.scrollRunning = false;
        } else {
            GameApp.titleScrolling = false;
        }
        GameApp.titleOffset = 0;
    }
    
    public void paintContent(Graphics g) {}
    
    public final void setHandler(ScrollListener handler) { 
        this.handler = handler; 
    }
    
    /**
     * Touch handling checks each overlay in turn. A tap outside an open menu, list or popup closes
     * it. A tap on an item selects it and replays it as the centre command -203. A tap inside an
     * overlay but not on an item falls through to the later checks.
     */
    public void onPointerPressed(int x, int y) {
        // Menu / List / Popup touches
        if (menuOpen) {
            if (!ByteUtils.pointInRect(x, y, menu.getX(), menu.getY(), menu.getWidth(), menu.getHeight() - 1)) {
                menuOpen = false; listOpen = false; popupOpen = false;
                refreshSoftKeys(); GameApp.resetRepaintTimer(); return;
            }
            int item = menu.findItemAt(x, y);
            if (item != -1) {
                menu.selectedIndex = item;
                handleCommand(-203);
                return;
            }
        }
        if (listOpen) {
            if (!ByteUtils.pointInRect(x, y, listBox.getX(), listBox.getY(), listBox.getWidth(), listBox.getHeight() - 1)) {
                menuOpen = false; listOpen = false;
                refreshSoftKeys(); GameApp.resetRepaintTimer();
                onListClose(); return;
            }
            int item = listBox.findItemAt(x, y);
            if (item != -1) {
                listBox.selectedIndex = item;
                handleCommand(-203);
                return;
            }
        }
        if (popupOpen) {
            // The popup consumes every tap inside its bounds, even one that hits no item or a
            // disabled item.
            if (!ByteUtils.pointInRect(x, y, popup.getX(), popup.getY(), popup.getWidth(), popup.getHeight() - 1)) {
                popupOpen = false;
                refreshSoftKeys(); GameApp.resetRepaintTimer(); return;
            }
            int item = popup.findItemAt(x, y);
            if (item != -1 && popup.isItemEnabled(item)) handleCommand(-203);
            return;
        }
        
        // Editor touches
        if (editorOpen) {
            int item = GameApp.emoticonPicker.findItemAt(x, y);
            if (item != -1) { 
                handleCommand(-203); 
                return; 
            }
        }
        
        // Dialog touches
        if (dialogOpen) {
            int screenH = GameApp.gameCanvas.getHeight();
            // This band lies over the dialog's input field. Tapping it opens the full MessageBox
            // editor, and the method keeps going so a tap near the bar is still tested as a soft
            // key.
            if (y >= screenH - 43 && y <= screenH - 25) {
                MessageBox mb = new MessageBox(this, dialog, dialogId);
                GameApp.showDisplayable(mb);
            }
        }
        
        // Soft key region touches
        int softKey = -1;
        int screenW = GameApp.gameCanvas.getWidth();
        int screenH = GameApp.gameCanvas.getHeight();
        
        // Soft key zones are the bottom 20 px. They are split into a 48 px zone at the left edge,
        // a 48 px zone centred horizontally and a 48 px zone at the right edge. Because minus
        // binds tighter than the shift, the centre test is (screenW-48)>>1 to (screenW+48)>>1. On
        // a 240x320 canvas, for example, y runs 300 to 320, left is x up to 48, centre is 96 to
        // 144 and right is x from 192.
        if (screenH >= y && screenH - 20 <= y && 48 >= x) {
            softKey = 1;
        } else if (screenH >= y && screenH - 20 <= y && screenW - 48 >> 1 <= x && screenW + 48 >> 1 >= x) {
            softKey = 2;
        } else if (screenH >= y && screenH - 20 <= y && screenW - 48 <= x) {
            softKey = 3;
        }
        
        int command = -1;
        switch (softKey) {
            case 1:
                if (leftCmd != -1) command = -201;
                break;
            case 2:
                if (centerCmd != -1) command = -203;
                break;
            case 3:
                if (rightCmd != -1) command = -202;
                break;
            default:
                // Any tap reaching here outside the three zones closes an open menu or list.
                if (menuOpen || listOpen) {
                    menuOpen = false; listOpen = false;
                    refreshSoftKeys(); GameApp.resetRepaintTimer();
                }
                break;
        }
        
        // Left corner menu hotspot
        if (leftCmd == -1 && centerCmd == -1 && rightCmd == -1 && menu != null) {
            if (x < 11 && x >= 0 && y > GameApp.gameCanvas.getHeight() - 11) {
                command = -201;
            }
        }
        
        if (command != -1) {
            handleCommand(command);
            return;
        }
        
        // Route to handler if no overlay is active
        if (!hasActiveOverlay()) {
            refreshSoftKeys();
            if (handler != null) {
                if (handler.findItemAt(x, y) != -1) {
                    onSelect();
                }
            }
        }
    }
    
    /**
     * Drags go to the first active layer in the same order taps use, and only reach the handler
     * when no overlay is showing.
     */
    public void onPointerDragged(int x, int y) {
        if (menuOpen) { menu.onTouch(x, y); return; }
        if (listOpen) { listBox.onTouch(x, y); return; }
        if (popupOpen) { popup.onTouch(x, y); return; }
        if (!GameApp.transitioning && !GameApp.popupStack.empty()) {
            Popup topPopup = (Popup)GameApp.popupStack.peek();
            topPopup.onTouch(x, y);
            return;
        }
        if (!hasActiveOverlay() && handler != null) {
            handler.onTouch(x, y);
        }
    }
    
    /**
     * Command routing runs in a fixed order: the open popup list, then the transition, then the
     * popup stack, and only then this screen. Each earlier layer consumes the command, so
     * reordering changes which layer answers a key.
     */
    public void handleCommand(int command) {
        if (popupOpen) {
            // A popup flag without a popup object is cleared here, and the command then continues
            // down the chain instead of being lost.
            if (popup != null) {
                popup.onKey(command);
                GameApp.resetRepaintTimer();
                return;
            } else {
                popupOpen = false;
                refreshSoftKeys();
                GameApp.resetRepaintTimer();
            }
        }
        
        if (!GameApp.transitioning && !GameApp.popupStack.empty()) {
            Popup topPopup = (Popup)GameApp.popupStack.peek();
            topPopup.handleCommand(command);
            return;
        }
        
        if (GameApp.transitioning) {
            // During a transition only the right key does anything, and only if the transition
            // allows closing. Every other command is swallowed.
            if (command == -202) {
                if (GameApp.transition.canClose()) {
                    GameApp.transitioning = false;
                    refreshSoftKeys();
                    GameApp.resetRepaintTimer();
                }
            }
            return;
        }
        
        // The handler sees the raw command before the switch below. With no overlay, a screen with
        // a handler therefore gets both handler.onKey and its own onSelect or onBackKey for the
        // same key.
        if (!hasActiveOverlay() && handler != null) {
            handler.onKey(command);
        }
        
        switch (command) {
            case -203:
                if (!hasActiveOverlay()) {
                    onSelect();
                } else {
                    if (menuOpen) {
                        // Select is ignored until the slide-in has finished, so an item can't be
                        // picked while the menu is still moving.
                        if (!scrollDone || menu == null) return;
                        int selId = menu.getSelectedId();
                        // A disabled item leaves the menu open. The second null check is there
                        // because the overridable onMenuItem can replace or clear the menu field.
                        if (menu.isItemEnabled(selId)) {
                            menuOpen = false;
                            onMenuItem(selId);
                            if (menu != null) menu.selectedIndex = 0;
                        }
                        return;
                    }
                    if (editorOpen) {
                        onOption(GameApp.emoticonPicker.getSelectedIndex());
                        return;
                    }
                    if (dialogOpen) {
                        // Input that is empty after trimming is not submitted. The full MessageBox
                        // editor opens instead and the dialog stays open.
                        String text = dialog.getInputText().trim();
                        if (text.length() == 0) {
                            MessageBox mb = new MessageBox(this, dialog, dialogId);
                            GameApp.showDisplayable(mb);
                            return;
                        }
                        dialogOpen = false;
                        onTextSubmit(dialog.getInputText().trim());
                        dialog.clear();
                        refreshSoftKeys();
                        GameApp.resetRepaintTimer();
                        return;
                    }
                    if (listOpen) {
                        // The flag is cleared before the hook runs, so onListSelect already sees
                        // the list as closed.
                        listOpen = false;
                        onListSelect(listBox.getSelectedId());
                        return;
                    }
                }
                break;
                
            case -202:
                if (!hasActiveOverlay()) {
                    onBackKey();
                } else {
                    if (menuOpen) {
                        menuOpen = false;
                        menu.selectedIndex = 0;
                        refreshSoftKeys();
                        GameApp.resetRepaintTimer();
                    } else if (listOpen) {
                        listOpen = false;
                        refreshSoftKeys();
                        GameApp.resetRepaintTimer();
                        onListClose();
                    } else if (editorOpen) {
                        editorOpen = false;
                        refreshSoftKeys();
                        GameApp.resetRepaintTimer();
                    } else if (dialogOpen) {
                        dialogOpen = false;
                        dialog.clear();
                        refreshSoftKeys();
                        GameApp.resetRepaintTimer();
                    }
                }
                break;
                
            case -201:
                if (!hasActiveOverlay()) {
                    // Opening the menu forces the Menu/"Đóng" keys and starts the 200 ms slide-in
                    // from the left. It preselects the first checked item and lays the menu out
                    // before setting menuOpen, so the first update has sizes ready.
                    if (menu != null) {
                        setSoftKeys(1, 1, "Menu", "Đóng");
                        scrollDone = false;
                        scrollTimer = 200;
                        menu.selectFirstChecked();
                        menu.layout();
                        menuOpen = true;
                        GameApp.resetRepaintTimer();
                    } else {
                        onMenuKey();
                    }
                } else {
                    if (menuOpen) {
                        menuOpen = false;
                        if (menu != null) menu.selectedIndex = 0;
                        refreshSoftKeys();
                        GameApp.resetRepaintTimer();
                        return;
                    }
                    // Inside an open dialog the left key acts as backspace.
                    if (dialogOpen) {
                        dialog.backspace();
                        GameApp.resetRepaintTimer();
                    }
                }
                break;
                
            // Command codes 221 to 224 become soft-key indexes 0 to 3 and skip the rest of the
            // routing.
            case 221:
                onSoftKey(0);
                return;
            case 222:
                onSoftKey(1);
                return;
            case 223:
                onSoftKey(2);
                return;
            case 224:
                onSoftKey(3);
                return;
            default:
                // Any other command is treated as a key press for the dialog's text field.
                if (dialogOpen) {
                    dialog.onKey(command);
                    GameApp.resetRepaintTimer();
                }
                break;
        }
    }
    
    /**
     * Only the topmost active layer animates, in the order popup list, transition, popup stack.
     * The popup list also refreshes the soft keys every frame while it is open.
     */
    public void onUpdate(long delta) {
        if (popupOpen) {
            refreshSoftKeys();
            popup.update(delta);
            return;
        }
        
        if (GameApp.transitioning) {
            GameApp.transition.update(delta);
            return;
        }
        
        if (!GameApp.popupStack.empty()) {
            Popup topPopup = (Popup)GameApp.popupStack.peek();
            topPopup.update(delta);
            return;
        }
        
        if (!editorOpen && dialogOpen) {
            dialog.update(delta);
            dialog.flush(0, GameApp.gameCanvas.getHeight() - 39);
        }
        
        // Menu slide-in animation
        if (scrollTimer > 0) {
            // The subtraction is done in long because delta is a long, then clamped at 0. The
            // menu's x moves linearly from minus its width to 0. For a 100 px wide menu, x is -100
            // at 200 ms left, -75 after 50 ms, and 0 at the end. scrollDone becomes true on the
            // first frame that finds the timer already at 0.
            scrollTimer = (int)((long)scrollTimer - delta);
            if (scrollTimer < 0) scrollTimer = 0;
            
            int menuWidth = menu.getWidth();
            int menuHeight = menu.getHeight();
            int xPos = -scrollTimer * menuWidth / 200;
            int yPos = GameApp.gameCanvas.getHeight() - menuHeight - 20;
            menu.setPosition(xPos, yPos);
            GameApp.repaintRegion(xPos, yPos, menuWidth + 1, menuHeight);
        } else {
            scrollDone = true;
        }
        
        if (menuOpen) menu.update(delta);
        else if (listOpen) listBox.update(delta);
        
        if (!hasActiveOverlay()) {
            // Title scroll animation
            GameApp.animFrame = (int)((long)GameApp.animFrame + delta);
            if (GameApp.animFrame >= 1000) GameApp.animFrame = 0;
            
            int screenW = GameApp.gameCanvas.getWidth();
            
            if (GameApp.titleScrolling) {
                int frame = 3 * GameApp.animFrame / 1000;
                if (frame != GameApp.lastFrame) {
                    GameApp.lastFrame = frame;
                    if (!GameApp.scrollHold && !GameApp.scrollRunning) {
                        GameApp.titleOffset -= 8;
                        // The scroll stops once the title's right end comes inside the 4 px
                        // margin. It then waits scrollWait, 1000 ms, at the end.
                        if (GameApp.titleOffset + GameApp.titleWidth < screenW - 4) {
                            GameApp.scrollWait = 1000;
                            GameApp.scrollRunning = true;
                        }
                        GameApp.repaintRegion(0, 0, screenW, 20);
                    }
                }
                
                // Hold phase before scrolling starts. It lasts 1000 ms after setTitle and 5000 ms
                // after each completed pass.
                if (GameApp.scrollHold) {
                    if (GameApp.scrollPause > 0) {
                        GameApp.scrollPause = (int)((long)GameApp.scrollPause - delta);
                    } else {
                        GameApp.scrollPause = 0;
                        GameApp.scrollHold = false;
                    }
                }
                
                // End pause. When it expires, the title jumps back to offset 0 and the hold phase
                // starts again, giving the cycle hold, scroll, pause, reset.
                if (GameApp.scrollRunning) {
                    if (GameApp.scrollWait > 0) {
                        GameApp.scrollWait = (int)((long)GameApp.scrollWait - delta);
                    } else {
                        GameApp.titleOffset = 0;
                        GameApp.scrollWait = 0;
                        GameApp.scrollRunning = false;
                        GameApp.scrollHold = true;
                        GameApp.scrollPause = 5000;
                        GameApp.repaintRegion(0, 0, screenW, 20);
                    }
                }
            }
            
            if (handler != null) {
                handler.update(delta);
            }
        }
    }
    
    /**
     * Always clears the centre key. Use setSoftKeysWithCenter when a centre command is needed.
     */
    public final void setSoftKeys(int left, int right, String leftLbl, String rightLbl) {
        leftCmd = left;
        rightCmd = right;
        leftLabel = leftLbl;
        rightLabel = rightLbl;
        centerCmd = -1;
        centerLabel = "";
    }
    
    public final void setSoftKeysWithCenter(int left, int right, int center, String leftLbl, String rightLbl, String centerLbl) {
        leftCmd = left;
        rightCmd = right;
        centerCmd = center;
        leftLabel = leftLbl;
        rightLabel = rightLbl;
        centerLabel = centerLbl;
    }
    
    public final void paintSoftKeys(Graphics g) {
        int screenW = GameApp.gameCanvas.getWidth();
        int screenH = GameApp.gameCanvas.getHeight();
        
        // With no soft keys set, no bar is drawn. Only the corner image is drawn, bottom-left
        // anchored, and only when a menu exists, marking the tap hotspot in onPointerPressed.
        if (leftCmd == -1 && rightCmd == -1 && centerCmd == -1) {
            if (menu != null) {
                g.drawImage(ImageCache2.getInstance().getImage(20), 0, screenH, 36);
            }
            return;
        }
        
        // Tile the soft key bar background across the screen width
        Image barImage = ImageCache2.getInstance().getImage(19);
        int barY = screenH - 20;
        int tileW = barImage.getWidth();
        int tileH = barImage.getHeight();
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // Each tile is clipped to the bar's row within the caller's clip, and the clip is restored
        // before the next tile. On a 176 px screen with 16 px tiles, for example, 11 tiles are
        // drawn and the last one is cut at the screen edge.
        for (int tileX = 0; tileX < screenW; tileX += tileW) {
            g.clipRect(tileX + 0, barY, screenW - tileX, tileH);
            g.drawImage(barImage, tileX + 0, barY, 20);
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        
        if (leftCmd != -1) {
            GameApp.blackFont.drawString(g, leftLabel, 2, screenH - 10 + 1, 6);
        }
        if (rightCmd != -1) {
            GameApp.blackFont.drawString(g, rightLabel, screenW - 2, screenH - 10 + 1, 10);
        }
        if (centerCmd != -1) {
            GameApp.blackFont.drawString(g, centerLabel, screenW >> 1, screenH - 10 + 1, 3);
        }
    }
    
    /**
     * The title bar is tiled 13 px high. A title that fits is centred. A scrolling title is drawn
     * from x = 2 + titleOffset, and the offset goes negative as onUpdate scrolls it.
     */
    public final void paintTitle(Graphics g) {
        if (title.length() > 0) {
            ByteUtils.drawTiled(g, 0, 0, 
                ImageCache2.getInstance().getImage(22), GameApp.gameCanvas.getWidth(), 13, 13);
            
            if (!GameApp.titleScrolling) {
                GameApp.blackFont.drawString(g, title, GameApp.gameCanvas.getWidth() >> 1, 9, 3);
            } else {
                GameApp.blackFont.drawString(g, title, 2 + GameApp.titleOffset, 9, 6);
            }
        }
    }
    
    public static void enterFullScreen() {
        GameApp.showDisplayable(GameApp.gameCanvas);
        GameApp.gameCanvas.setFullScreenMode(true);
    }
    
    public void onEvent(int eventType, Object data) {}
    
    protected final void paintBackgroundCentered(Graphics g) {
        // These locals hold the full canvas width and height. Halving them gives the centre where
        // the background image is anchored by its own centre.
        int centerX = GameApp.gameCanvas.getWidth();
        int centerY = GameApp.gameCanvas.getHeight();
        g.setClip(0, 0, centerX, centerY);
        g.setColor(13623781);
        g.fillRect(0, 0, centerX, centerY);
        g.drawImage(ImageCache2.getInstance().getImage(2), centerX >> 1, centerY >> 1, 3);
    }
    
    protected final void paintBackgroundBottom(Graphics g) {
        int centerX = GameApp.gameCanvas.getWidth();
        int centerY = GameApp.gameCanvas.getHeight();
        g.setClip(0, 0, centerX, centerY);
        g.setColor(13623781);
        g.fillRect(0, 0, centerX, centerY);
        // Same fill as paintBackgroundCentered, but the image is anchored by its bottom centre to
        // the canvas bottom edge.
        g.drawImage(ImageCache2.getInstance().getImage(2), centerX >> 1, centerY, 33);
    }
    
    /**
     * Covers the whole canvas with 20 px tiles as a backdrop behind overlays. One extra row and
     * column cover a partial remainder. A 176 px width, for example, gives 9 columns reaching 180
     * px.
     */
    private void paintTiles(Graphics g) {
        int cols = GameApp.gameCanvas.getWidth() / 20 + 1;
        int rows = GameApp.gameCanvas.getHeight() / 20 + 1;
        for (int col = 0; col < cols; col++) {
            for (int row = 0; row < rows; row++) {
                g.drawImage(ImageCache2.getInstance().getImage(5), col * 20, row * 20, 20);
            }
        }
    }
    
    protected final void paintDialog(Graphics g) {
        if (dialogOpen && dialog != null) {
            int screenW = GameApp.gameCanvas.getWidth();
            int screenH = GameApp.gameCanvas.getHeight();
            // The box sits 21 px above the bottom, just over the 20 px soft key bar. With a prompt
            // on a 320 px canvas, for example, it starts at y = 320 - 42 - 21 = 257.
            int height = dialogText.length() == 0 ? 25 : 42;
            
            g.setColor(3363942);
            g.fillRect(0, screenH - height - 21, screenW - 1, height);
            g.setColor(8611926);
            g.drawRect(0, screenH - height - 21, screenW - 1, height);
            
            if (dialogText.length() > 0) {
                GameApp.smallFont.drawString(g, dialogText, 5, screenH - height - 18, 20);
            }
            
            dialog.drawField(g, screenW >> 1, screenH - 25, 33, true);
        }
    }
    
    protected final void paintList(Graphics g) {
        if (listOpen && listBox != null) {
            paintTiles(g);
            listBox.paint(g);
        }
    }
    
    protected final void paintPopup(Graphics g) {
        if (popupOpen) {
            paintTiles(g);
            popup.paint(g);
        }
    }
    
    protected final void paintMenu(Graphics g) {
        if (menuOpen) {
            paintTiles(g);
            if (menu != null) menu.paint(g, !scrollDone);
        }
    }
    
    protected final void paintActiveOverlay(Graphics g) {
        // A transition is painted instead of any popup stack. Exceptions while painting a popup
        // are swallowed so one bad popup doesn't abort the frame.
        if (GameApp.transitioning) {
            paintTiles(g);
            GameApp.transition.paint(g);
            return;
        }
        
        if (!GameApp.popupStack.empty()) {
            paintTiles(g);
            try {
                Popup topPopup = (Popup)GameApp.popupStack.peek();
                topPopup.paint(g);
            } catch (Exception e) {}
        }
    }
    
    protected final void paintEditor(Graphics g) {
        // Draws a filled box with a 1 px border around the emoticon picker before drawing the
        // picker on top.
        if (editorOpen && GameApp.emoticonPicker != null) {
            g.setColor(2105376);
            int x = GameApp.emoticonPicker.getX() - 1;
            int y = GameApp.emoticonPicker.getY() - 1;
            int width = GameApp.emoticonPicker.getWidth() + 2;
            int height = GameApp.emoticonPicker.getHeight() + 2;
            g.fillRect(x, y, width, height);
            g.setColor(10526880);
            g.drawRect(x, y, width, height);
            
            if (GameApp.emoticonPicker != null) {
                GameApp.emoticonPicker.paint(g);
            }
        }
    }
    
    /**
     * Paint order sets stacking: dialog first, then editor, then list. The list's tile backdrop
     * covers anything drawn earlier.
     */
    protected final void paintAll(Graphics g) {
        paintDialog(g);
        paintEditor(g);
        paintList(g);
    }
    
    /**
     * Soft keys follow the same layer priority as command routing. When no overlay is active
     * nothing is changed, so whatever keys were last set stay in place.
     */
    public void refreshSoftKeys() {
        if (popupOpen) {
            setSoftKeys(-1, 1, "", "Đóng");
            return;
        }
        
        if (GameApp.transitioning) {
            setSoftKeys(-1, 4, "", "Hủy");
            return;
        }
        
        if (!GameApp.popupStack.empty()) {
            try {
                Popup topPopup = (Popup)GameApp.popupStack.peek();
                setSoftKeysWithCenter(topPopup.getPrimaryAction(), topPopup.getSecondaryAction(), 
                    topPopup.getTertiaryAction(), topPopup.getFirstText(), 
                    topPopup.getSecondText(), topPopup.getThirdText());
            } catch (Exception e) {}
            return;
        }
        
        if (menuOpen) {
            setSoftKeys(1, 1, "Menu", "Đóng");
            return;
        }
        
        if (listOpen) {
            setSoftKeys(-1, 1, "", "Đóng");
            return;
        }
        
        if (editorOpen) {
            setSoftKeys(-1, 1, "", "Đóng");
            return;
        }
        
        if (dialogOpen) {
            setSoftKeysWithCenter(1, 1, 1, "Xóa", "Đóng", "OK");
        }
    }
    
    public final PopupForm getPopup() { 
        return popup; 
    }
    
    /**
     * keyIndex is 0 to 3, from commands 221 to 224. For the dialog it is shifted back to the raw
     * code, so index 2 becomes 223. In the mode4 dialog, index 1 opens the emoticon picker and
     * index 0 opens the MessageBox editor, but only if the field did not handle the key itself.
     */
    protected void onSoftKey(int keyIndex) {
        if (menuOpen) {
            menu.moveSelection(keyIndex);
        }
        
        if (listOpen) {
            listBox.onKey(keyIndex);
        } else if (!editorOpen && dialogOpen) {
            boolean handled = dialog.onKey(keyIndex + 223 - 2);
            if (!handled && keyIndex == 1 && dialogId == MessageBox.mode4) {
                GameApp.emoticonPicker.selectFirst(0);
                editorOpen = true;
                refreshSoftKeys();
                GameApp.resetRepaintTimer();
            }
            if (!handled && keyIndex == 0 && dialogId == MessageBox.mode4) {
                MessageBox mb = new MessageBox(this, this.dialog, this.dialogId);
                // Remembered so that a later emoticon pick in onOption can be forwarded to this
                // editor.
                pendingInput = mb;
                GameApp.showDisplayable(mb);
                return;
            }
        } else if (editorOpen) {
            GameApp.emoticonPicker.onCommand(keyIndex);
        }
    }
    
    protected void onSelect() {}
    protected void onMenuKey() {}
    
    protected void onBackKey() {
        popScreen();
    }
    
    /**
     * Returns to the screen recorded at the top of the shared stack. An empty stack goes to the
     * main menu. If the top is not this screen's currentEntry, that entry is pushed so it becomes
     * the target.
     */
    public void popScreen() {
        int stackSize = 0;
        PendingAction entry = null;
        
        if (screenStack != null) stackSize = screenStack.size();
        
        if (stackSize == 0) {
            GameApp.changeScreen(MainMenuScreen2.getInstance(), 2);
            return;
        }
        
        if (stackSize > 0) {
            entry = (PendingAction)screenStack.elementAt(stackSize - 1);
        }
        
        if (entry != currentEntry) {
            screenStack.addElement(currentEntry);
            entry = currentEntry;
            ++stackSize;
        }
        
        if (stackSize > 0) {
            // A missing entry, or a target whose screenId is 23, opens the main menu instead of
            // going back.
            if (entry == null || entry.screen.screenId == 23) {
                MainMenuScreen.getInstance().openScreen(2);
                return;
            }
            
            // The target is rebuilt through restoreState when it has saved args and its tag
            // differs from the type stored in the entry, or when it is flagged needsRefresh.
            // Otherwise the existing screen is shown directly.
            if ((PendingAction.getArgs(entry) != null && entry.screen.tag != PendingAction.getType(entry)) || entry.screen.needsRefresh) {
                entry.screen.restoreState(PendingAction.getArgs(entry));
            } else {
                GameApp.changeScreen(entry.screen, 2);
            }
            
            // The used entry is removed, and the revealed screen's currentEntry becomes the new
            // top, so the next back press continues down the stack.
            screenStack.removeElementAt(stackSize - 1);
            int newSize = screenStack.size();
            if (newSize > 0) {
                entry.screen.currentEntry = (PendingAction)screenStack.elementAt(newSize - 1);
            }
        }
    }
    
    protected void onMenuItem(int itemId) {}
    
    /**
     * When the list's offset is 101, its user data holds the question id at 0, a start time at 1
     * and a popup at 2. The choice is sent with the elapsed milliseconds, clamped to
     * Integer.MAX_VALUE so the int cast can't wrap.
     */
    protected void onListSelect(int selectedIndex) {
        int action = listBox.getOffset();
        if (action == 101) {
            Object[] result = listBox.getUserData();
            int questionId = ((Integer)result[0]).intValue();
            long since = ((Long)result[1]).longValue();
            long elapsed = System.currentTimeMillis() - since;
            if (elapsed > 2147483647L) elapsed = 2147483647L;
            GameApp.gameSession.sendMixed(questionId, (byte)selectedIndex, (int)elapsed);
            refreshSoftKeys();
            GameApp.resetRepaintTimer();
        }
    }
    
    /**
     * Dismissing a 101 list without choosing shows the popup stored in its user data again.
     */
    private void onListClose() {
        int action = listBox.getOffset();
        if (action == 101) {
            Object[] result = listBox.getUserData();
            Popup popup = (Popup)result[2];
            GameApp.showPopup(popup, this);
        }
    }
    
    protected void onResume() {}
    protected void onTextSubmit(String text) {}
    
    /**
     * With a dialog open, the picked emoticon code is appended and the picker closes. The appended
     * text's new length is passed to setState. Otherwise the pick goes to pendingInput, which must
     * also be a TextBox because it is shown again after the cast.
     */
    protected void onOption(int index) {
        if (dialogOpen) {
            dialog.appendText(GameApp.emoticonCodes[index]);
            editorOpen = false;
            dialog.setState(dialog.getInputText().length());
            refreshSoftKeys();
            GameApp.resetRepaintTimer();
        } else if (pendingInput != null) {
            pendingInput.onSelect(index);
            GameApp.showDisplayable((TextBox)pendingInput);
        }
    }
    
    /**
     * True when any of the seven overlay conditions holds. Tap, drag, key and update routing all
     * use it to decide whether the screen's own content may respond.
     */
    public final boolean hasActiveOverlay() {
        return popupOpen || menuOpen || listOpen || dialogOpen || 
               !GameApp.popupStack.empty() || GameApp.transitioning || editorOpen;
    }
    
    /**
     * Always moves the picker to its first item. Passing false leaves the editor closed.
     */
    public final void openEditor(boolean showMenu) {
        if (GameApp.emoticonPicker != null) {
            GameApp.emoticonPicker.selectFirst(0);
            editorOpen = showMenu;
            refreshSoftKeys();
            GameApp.resetRepaintTimer();
        }
    }
    
    /**
     * Opens an editable dialog with the given mode, prompt and id, then updates the keys to the
     * dialog set shown in refreshSoftKeys.
     */
    public final void showDialog(int id, String text, int msgId) {
        dialog.setReadOnly(false);
        dialog.addMode(id);
        dialogText = text;
        dialogId = msgId;
        dialogOpen = true;
        refreshSoftKeys();
        GameApp.resetRepaintTimer();
    }
    
    /**
     * Like showDialog, but it also caps the input length, and the field becomes read-only when
     * addSelected is true.
     */
    public final void showChoiceDialog(int choiceIndex, String text, int msgId, int maxChoice, boolean addSelected) {
        dialog.setReadOnly(addSelected);
        dialog.addMode(choiceIndex);
        dialog.setMaxLength(maxChoice);
        dialogText = text;
        dialogId = msgId;
        dialogOpen = true;
        refreshSoftKeys();
        GameApp.resetRepaintTimer();
    }
    
    /**
     * Opens the dialog read-only in mode 0 with the given prompt and id.
     */
    public final void showConfirmDialog(int choiceIndex, String text, int msgId, boolean addSelected) {
        dialog.setReadOnly(true);
        dialog.addMode(0);
        dialogText = text;
        dialogId = msgId;
        dialogOpen = true;
        refreshSoftKeys();
        GameApp.resetRepaintTimer();
    }
    
    public final void setPopupOpen(boolean open) { 
        popupOpen = open; 
    }
    
    /**
     * Snapshot taken by pushScreen and handed back to restoreState by popScreen. Null by default,
     * which makes popScreen switch screens directly unless needsRefresh is set.
     */
    public Object[] getStateArgs() { 
        return null; 
    }
    
    public void restoreState(Object[] args) {}
    
    public final MultiTapTextField getDialog() { 
        return dialog; 
    }
}
