/*
 * Implements a multi-tap text editor drawn on a canvas. Digit, '*' and '#' keys map to character
 * tables, and repeated presses of one key within a commit window cycle through that key's
 * characters. The text is kept in a StringBuffer and mirrored into a String for drawing. A worker
 * thread started by the constructor loops until an OK or cancel command: it blinks the cursor,
 * expires the held-key popup, leaves the initial upper-casing mode, commits the pending character
 * after a pause, and repaints. OK delivers the text to a ListCallback, or, when there is none, to
 * MessageBox with the table from setDataTable; non-empty text also goes to the parent screen's
 * onEvent.
 */
package vn.com.garvador.bigone;

import com.alcatelonetouchx.CanvasPlus;

import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import unnamed.BitmapFont;
import unnamed.ByteUtils;
import unnamed.KeyMapper;
import unnamed.ListCallback;
import unnamed.SelectionListener;

// Key codes handled here: 35 '#', 42 '*', 48-57 '0'-'9'.
public final class TextEntryCanvas extends CanvasPlus implements SelectionListener, Runnable, CommandListener {
    /**
     * okCommand and pickerCommand both use the MIDP OK command type (4) and are told apart only by
     * identity in commandAction. The priorities 1 to 4 set their menu order.
     */
    private Command cancelCommand;
    private Command okCommand;
    private Command deleteCommand;
    private Command pickerCommand;
    /**
     * While the editor is open, parentScreen holds this canvas in pendingInput. Closing calls
     * openEditor(false) on it and clears pendingInput.
     */
    private BaseScreen parentScreen;
    private int itemIndex;
    /**
     * When newEntry is true, OK and cancel close the parent's editor even if there is no active
     * input target.
     */
    private boolean newEntry = false;
    /**
     * Character tables for digit keys 2 to 9 in key mode 1. The typed character is
     * chars[cycleIndex].
     */
    private char[] lowerChars2 = {};
    private char[] lowerChars3 = {};
    private char[] lowerChars4 = {};
    private char[] lowerChars5 = {};
    private char[] lowerChars6 = {};
    private char[] lowerChars7 = {};
    private char[] lowerChars8 = {};
    private char[] lowerChars9 = {};
    /**
     * Popup strings for keys 2 to 9 in mode 1. Paint highlights the character at cycleIndex, so
     * each string is indexed in step with the matching lowerChars table.
     */
    private String candidates2 = "";
    private String candidates3 = "";
    private String candidates4 = "";
    private String candidates5 = "";
    private String candidates6 = "";
    private String candidates7 = "";
    private String candidates8 = "";
    private String candidates9 = "";
    /**
     * Character tables for keys 2 to 9 used by modes 0 and 2 through getKeyChars. Mode 0 also
     * upper-cases the chosen character.
     */
    private char[] upperChars2 = {};
    private char[] upperChars3 = {};
    private char[] upperChars4 = {};
    private char[] upperChars5 = {};
    private char[] upperChars6 = {};
    private char[] upperChars7 = {};
    private char[] upperChars8 = {};
    private char[] upperChars9 = {};
    /**
     * Popup strings for keys 2 to 9 in modes 0 and 2, returned by getKeyLabel.
     */
    private String labels2 = "";
    private String labels3 = "";
    private String labels4 = "";
    private String labels5 = "";
    private String labels6 = "";
    private String labels7 = "";
    private String labels8 = "";
    private String labels9 = "";
    static String prefixText = "";
    static String suffixText = "";
    /**
     * Characters for key '1' in modes 0 to 2. label1 is its popup.
     */
    private char[] punctChars1 = {};
    private String spaceLabel = " ";
    private String label1 = "";
    /**
     * Used for key '0' in modes 0 to 2. Paint shows no popup for '0'.
     */
    private char[] zeroChars = {' '};
    /**
     * Its length of six bounds the '*' cycleIndex to 0..5, the offset within a six-variant group
     * in cycleChar. Only the length is read, never the characters.
     */
    private char[] starChars = {' ', ' ', ' ', ' ', ' ', ' '};
    /**
     * Four entries, so repeated '#' presses cycle keyMode through 0..3. Only the length is read
     * here.
     */
    private char[] hashChars = {' ', ' ', ' ', ' '};
    /**
     * One popup text per key mode, shown while '#' is held. It is indexed by cycleIndex, which
     * equals the newly selected mode.
     */
    private String[] cycleTexts = {"", "", "", ""};
    /**
     * buffer is the edited text. text is rebuilt from it after every change and is what paint,
     * updateScroll and commandAction read.
     */
    private StringBuffer buffer = new StringBuffer();
    private String text = new String();
    /**
     * MIN_VALUE matches no key code. The first key press therefore always starts a fresh cycle,
     * and the run loop's digit test stays false until a digit is typed.
     */
    private int lastKey = Integer.MIN_VALUE;
    private int cycleIndex = 0;
    private BitmapFont textMetrics = null;
    private int viewWidth = 0;
    private int lineHeight = 0;
    private int scrollX = 0;
    /**
     * Once commitDelay (500 ms) passes after the last character, run() sets insertMode, so the
     * next press inserts a new character instead of cycling.
     */
    private long lastInputTime = 0L;
    private long commitDelay = 500L;
    /**
     * cursorPos is a character index in 0..buffer.length(). cursorX is its pixel offset before
     * scrolling.
     */
    private int cursorPos = 0;
    private int cursorX = 0;
    private boolean cursorVisible = true;
    private long blinkInterval = 500L;
    private long lastBlinkTime = 0L;
    /**
     * True means the next key inserts at the cursor. False means a character was just typed, and a
     * repeat of the same key overwrites the character before the cursor. The cursor line is drawn
     * only when this is true.
     */
    private boolean insertMode = true;
    private ListCallback inputTarget;
    /**
     * keyHeld stays true for up to multiTapTimeout (1000 ms) after a character key and keeps the
     * popup visible. run() and keyReleasee clear it once that time passes.
     */
    private long multiTapTimeout = 1000L;
    private long lastKeyTime = System.currentTimeMillis();
    private boolean keyHeld = false;
    /**
     * The worker thread reads running on each loop. OK and cancel clear it to end the thread.
     */
    private boolean running = false;
    /**
     * Mode 0 uses the upperChars tables with upper-casing, 1 the lowerChars tables, 2 the
     * upperChars tables without upper-casing, and 3 digits only. The mode is chosen with '#'.
     */
    private int keyMode = 0;
    /**
     * pickerIndex ranges over 0..24, one per emoticon cell. Character keys are ignored while
     * pickerMode is set.
     */
    private boolean pickerMode = false;
    private int pickerIndex = 0;
    /**
     * Passed to MessageBox.sendMessage on OK when there is no input target. It is null unless
     * setDataTable was called.
     */
    private Hashtable dataTable = null;

    /**
     * Registers this canvas as the parent's pendingInput, adds the four commands and places the
     * cursor after initText. The thread starts last, so every field is set before run() reads it.
     * initText must not be null, because its length is read.
     */
    public TextEntryCanvas(BaseScreen base, ListCallback callback, int index, boolean isNew, String initText) {
        this.textMetrics = GameApp.blackFont;
        this.viewWidth = getWidth();
        this.lineHeight = this.textMetrics.getHeight();
        base.pendingInput = this;
        this.newEntry = isNew;
        this.parentScreen = base;
        this.inputTarget = callback;
        this.itemIndex = index;
        this.okCommand = new Command("", 4, 1);
        addCommand(this.okCommand);
        this.cancelCommand = new Command("", 2, 2);
        addCommand(this.cancelCommand);
        this.deleteCommand = new Command("", 3, 3);
        addCommand(this.deleteCommand);
        this.pickerCommand = new Command("", 4, 4);
        addCommand(this.pickerCommand);
        setCommandListener(this);
        this.text = initText;
        this.buffer = new StringBuffer(initText);
        if (initText.length() > 0) {
            this.cursorPos = initText.length();
            updateScroll();
        }
        this.running = true;
        this.keyMode = 0;
        this.pickerMode = false;
        this.pickerIndex = 0;
        setTitle("");
        new Thread(this).start();
    }

    @Override
    public final void commandAction(Command command, Displayable displayable) {
        // closeEditor is decided before the command is handled. The parent's editor is closed when
        // the target reports active or the entry is new.
        boolean closeEditor;
        if (this.inputTarget != null && this.inputTarget.isActive() || this.newEntry) {
            closeEditor = true;
        } else {
            closeEditor = false;
        }
        // In picker mode, OK inserts the highlighted emoticon and keeps the editor open. Otherwise
        // it delivers the text and ends the worker thread. Empty text delivers nothing but still
        // closes.
        if (command == this.okCommand) {
            if (this.pickerMode) {
                commitPick();
                return;
            }
            if (closeEditor) {
                this.parentScreen.openEditor(false);
                this.parentScreen.pendingInput = null;
            }
            if (this.inputTarget != null) {
                // setState receives the text length. When the target is the parent's own dialog,
                // the dialog is also marked closed, submitted and cleared.
                if (this.text.length() > 0) {
                    this.inputTarget.onTextInput(this.text);
                    this.inputTarget.setState(this.text.length());
                    if (this.inputTarget == this.parentScreen.getDialog()) {
                        this.parentScreen.dialogOpen = false;
                        this.parentScreen.onTextSubmit(this.text);
                        this.parentScreen.getDialog().clear();
                    }
                }
            } else {
                // Without an input target, the text goes to MessageBox with dataTable and
                // itemIndex, and on this path the editor is closed regardless of closeEditor.
                if (this.text.length() > 0) {
                    MessageBox.sendMessage(this.text, this.dataTable, this.itemIndex);
                }
                this.parentScreen.openEditor(false);
                this.parentScreen.pendingInput = null;
            }
            if (this.text.length() > 0) {
                this.parentScreen.onEvent(this.itemIndex, this.text);
            }
            BaseScreen.enterFullScreen();
            this.running = false;
            return;
        }
        // Cancel discards the text and delivers nothing.
        if (command == this.cancelCommand) {
            if (closeEditor) {
                this.parentScreen.openEditor(false);
                this.parentScreen.pendingInput = null;
            }
            BaseScreen.enterFullScreen();
            this.running = false;
            return;
        }
        // Same effect as the delete key codes in keyPressee.
        if (command == this.deleteCommand) {
            deleteChar();
            updateScroll();
            this.insertMode = true;
            return;
        }
        // Only enters picker mode. The mode is left through commitPick, which OK, key -203 and
        // onSelect all call.
        if (command == this.pickerCommand) {
            this.pickerMode = true;
        }
    }

    @Override
    public final void onSelect(int index) {
        // A list selection jumps straight to the given emoticon index and inserts it.
        this.pickerIndex = index;
        commitPick();
    }

    /**
     * Maps a key code to its character table for modes 0 and 2. Codes other than '#', '*' and
     * '0'..'9' return null, which makes keyPressee ignore the key.
     */
    private char[] getKeyChars(int keyCode) {
        switch (keyCode) {
            case 35:
                return this.hashChars;
            case 42:
                return this.starChars;
            case 48:
                return this.zeroChars;
            case 49:
                return this.punctChars1;
            case 50:
                return this.upperChars2;
            case 51:
                return this.upperChars3;
            case 52:
                return this.upperChars4;
            case 53:
                return this.upperChars5;
            case 54:
                return this.upperChars6;
            case 55:
                return this.upperChars7;
            case 56:
                return this.upperChars8;
            case 57:
                return this.upperChars9;
            default:
                return null;
        }
    }

    /**
     * Popup label for modes 0 and 2. '#' and '*' return null; paint draws '#' from cycleTexts and
     * shows nothing for '*'.
     */
    private String getKeyLabel(int keyCode) {
        switch (keyCode) {
            case 48:
                return this.spaceLabel;
            case 49:
                return this.label1;
            case 50:
                return this.labels2;
            case 51:
                return this.labels3;
            case 52:
                return this.labels4;
            case 53:
                return this.labels5;
            case 54:
                return this.labels6;
            case 55:
                return this.labels7;
            case 56:
                return this.labels8;
            case 57:
                return this.labels9;
            default:
                return null;
        }
    }

    /**
     * Removes the character before the cursor and moves the cursor back. It does nothing at
     * position 0 or on empty text, and callers follow it with updateScroll.
     */
    private void deleteChar() {
        if (this.buffer.length() > 0 && this.cursorPos > 0) {
            this.cursorPos--;
            this.buffer.deleteCharAt(this.cursorPos);
            this.text = this.buffer.toString();
        }
    }

    /**
     * Keeps the cursor inside the view. With viewWidth 176 and scrollX 0, cursorX 200 gives
     * scrollX -24, so the cursor draws at x 176. Moving back to cursorX 10 gives 10 - 24 < 0, so
     * scrollX becomes -10.
     */
    private void updateScroll() {
        this.cursorX = this.textMetrics.stringWidth(this.text, 0, this.cursorPos);
        if (this.cursorX + this.scrollX < 0) {
            this.scrollX = -this.cursorX;
        } else if (this.cursorX + this.scrollX > this.viewWidth) {
            this.scrollX = this.viewWidth - this.cursorX;
        }
    }

    @Override
    protected final void keyReleasee(int key) {
        long now = System.currentTimeMillis();
        if (this.lastKeyTime + this.multiTapTimeout < now) {
            this.keyHeld = false;
            this.lastKeyTime = now;
        }
    }

    @Override
    public final void keyPressee(int keyCode) {
        // Keys are first normalised by KeyMapper. Codes -8, -204 and 8 delete, 223 and 224 move
        // the cursor or the picker, -203 commits a pick, and 35..57 type.
        int key = KeyMapper.getInstance().mapKey(keyCode);
        if (key == -8 || key == -204 || key == 8) {
            deleteChar();
            updateScroll();
            this.insertMode = true;
            return;
        }
        if (key == 223) {
            // In picker mode the index wraps from 0 to 24. Otherwise the cursor moves back one and
            // any pending cycle is committed; at position 0 nothing happens.
            if (this.pickerMode) {
                if (this.pickerIndex > 0) {
                    this.pickerIndex--;
                    return;
                }
                this.pickerIndex = 24;
                return;
            }
            if (this.cursorPos > 0) {
                this.cursorPos--;
                updateScroll();
                this.insertMode = true;
                return;
            }
        } else if (key == 224) {
            if (this.pickerMode) {
                if (this.pickerIndex < 24) {
                    this.pickerIndex++;
                    return;
                }
                this.pickerIndex = 0;
                return;
            }
            // When insertMode is false, the cursor already sits after the just-typed character.
            // This press then only commits that character without moving.
            if (this.cursorPos < this.buffer.length()) {
                if (this.insertMode) {
                    this.cursorPos++;
                }
                updateScroll();
                this.insertMode = true;
                return;
            }
        } else if (key == -203) {
            if (this.pickerMode) {
                commitPick();
                return;
            }
        } else if (key >= 35 && key <= 57 && !this.pickerMode) {
            // Codes in 35..57 that have no table, such as 40, still update lastKey, cycleIndex and
            // keyHeld but change no text.
            this.lastKeyTime = System.currentTimeMillis();
            this.keyHeld = true;
            // A repeated press of the same key before commit cycles through its characters.
            if (!this.insertMode && key == this.lastKey) {
                this.cycleIndex++;
            } else {
                this.insertMode = true;
                this.lastKey = key;
                this.cycleIndex = 0;
            }
            char[] chars = null;
            // Mode 3 maps digits to themselves and keeps '#' so the mode can still be changed. '*'
            // gets no table there.
            switch (this.keyMode) {
                case 0:
                    chars = getKeyChars(key);
                    break;
                case 1:
                    switch (key) {
                        case 35:
                            chars = this.hashChars;
                            break;
                        case 42:
                            chars = this.starChars;
                            break;
                        case 48:
                            chars = this.zeroChars;
                            break;
                        case 49:
                            chars = this.punctChars1;
                            break;
                        case 50:
                            chars = this.lowerChars2;
                            break;
                        case 51:
                            chars = this.lowerChars3;
                            break;
                        case 52:
                            chars = this.lowerChars4;
                            break;
                        case 53:
                            chars = this.lowerChars5;
                            break;
                        case 54:
                            chars = this.lowerChars6;
                            break;
                        case 55:
                            chars = this.lowerChars7;
                            break;
                        case 56:
                            chars = this.lowerChars8;
                            break;
                        case 57:
                            chars = this.lowerChars9;
                            break;
                        default:
                            chars = null;
                            break;
                    }
                    break;
                case 2:
                    chars = getKeyChars(key);
                    break;
                case 3:
                    if (key >= 48 && key <= 57) {
                        chars = new char[]{(char) key};
                        break;
                    }
                    chars = key == 35 ? this.hashChars : null;
                    break;
                default:
                    break;
            }
            if (chars != null) {
                // cycleIndex grows by one per repeat, so a single subtraction wraps it. With a
                // four-entry table, a fifth press gives index 4, which wraps to 0.
                if (this.cycleIndex >= chars.length) {
                    this.cycleIndex -= chars.length;
                }
                // '#' sets the mode to the cycle position. One press gives mode 0, two quick
                // presses give mode 1, and four give mode 3.
                if (key == 35) {
                    this.keyMode = this.cycleIndex;
                    if (this.keyMode == 0) {
                        System.currentTimeMillis();
                    }
                } else if (key == 42) {
                    // '*' inserts nothing. It rewrites the character chosen by findWordStart to
                    // variant cycleIndex of its six-variant group, and leaves the text unchanged
                    // when no position or no variant is found.
                    int markPos = findWordStart(this.text, this.cursorPos);
                    if (markPos != -1) {
                        char current = this.buffer.charAt(markPos);
                        char replacement;
                        if (this.cycleIndex >= 0 && (replacement = cycleChar(this.keyMode == 1, current, this.cycleIndex, false)) != '\uffff') {
                            this.buffer.setCharAt(markPos, replacement);
                        }
                    }
                } else {
                    char typed = chars[this.cycleIndex];
                    if (this.keyMode == 0) {
                        typed = Character.toUpperCase(typed);
                    }
                    // Insert mode adds a character and advances the cursor; otherwise the previous
                    // character is replaced by the next one in the cycle. For example, '2' then
                    // '2' within 500 ms types chars[0] and then replaces it with chars[1].
                    if (this.insertMode) {
                        this.buffer.insert(this.cursorPos, typed);
                        this.cursorPos++;
                    } else {
                        this.buffer.setCharAt(this.cursorPos - 1, typed);
                    }
                }
                this.text = this.buffer.toString();
                updateScroll();
                this.lastInputTime = System.currentTimeMillis();
                // Clearing insertMode opens the cycle window for the same key until run() commits
                // it.
                this.insertMode = false;
            }
        }
    }

    @Override
    public final void run() {
        // Polls every 50 ms, handling the timed state on each pass and then repainting.
        while (this.running) {
            long now = System.currentTimeMillis();
            if (this.lastBlinkTime + this.blinkInterval < now) {
                this.cursorVisible = !this.cursorVisible;
                this.lastBlinkTime = now;
            }
            if (this.lastKeyTime + this.multiTapTimeout < now) {
                this.keyHeld = false;
                this.lastKeyTime = now;
            }
            // After a digit is typed in mode 0, the mode drops to 1 once keyHeld expires, so
            // mode-0 upper-casing lasts only through that held window.
            if (this.keyMode == 0 && !this.keyHeld && this.lastKey >= 48 && this.lastKey <= 57) {
                this.keyMode = 1;
            }
            if (!this.insertMode && this.lastInputTime + this.commitDelay < now) {
                this.insertMode = true;
            }
            repaint();
            try {
                // wait needs the object's monitor and serves only as a 50 ms sleep. Any
                // interruption is ignored.
                synchronized (this) {
                    wait(50L);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public final void paint(Graphics g) {
        g.setColor(16777215);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0);
        g.translate(this.scrollX, 0);
        GameApp.blackFont.drawString(g, this.text, 0, 0, 20);
        if (this.cursorVisible && this.insertMode) {
            g.drawLine(this.cursorX, 0, this.cursorX, this.lineHeight);
        }
        g.translate(-this.scrollX, 0);
        // The popup shows while keyHeld is set, except for '0' and '*'. Mode 3 gets no label popup
        // for digits.
        if (this.keyHeld && this.lastKey != 48 && this.lastKey != 42) {
            if (this.lastKey == 35) {
                ByteUtils.drawTiled(g, 0, this.textMetrics.getHeight(), ImageCache2.getInstance().getImage(27), this.textMetrics.stringWidth(this.cycleTexts[this.cycleIndex]), 3, 3);
                GameApp.blackFont.drawString(g, this.cycleTexts[this.cycleIndex], 0, this.textMetrics.getHeight(), 20);
            } else {
                String label = null;
                switch (this.keyMode) {
                    case 0:
                        label = getKeyLabel(this.lastKey);
                        break;
                    case 1:
                        switch (this.lastKey) {
                            case 48:
                                label = this.spaceLabel;
                                break;
                            case 49:
                                label = this.label1;
                                break;
                            case 50:
                                label = this.candidates2;
                                break;
                            case 51:
                                label = this.candidates3;
                                break;
                            case 52:
                                label = this.candidates4;
                                break;
                            case 53:
                                label = this.candidates5;
                                break;
                            case 54:
                                label = this.candidates6;
                                break;
                            case 55:
                                label = this.candidates7;
                                break;
                            case 56:
                                label = this.candidates8;
                                break;
                            case 57:
                                label = this.candidates9;
                                break;
                            default:
                                label = null;
                                break;
                        }
                        break;
                    case 2:
                        label = getKeyLabel(this.lastKey);
                        break;
                    default:
                        break;
                }
                if (label != null) {
                    ByteUtils.drawTiled(g, 0, this.textMetrics.getHeight(), ImageCache2.getInstance().getImage(27), this.textMetrics.stringWidth(label), 3, 3);
                    int labelY = this.textMetrics.getHeight();
                    // The red box is filled before the label is drawn over it. Its x is the width
                    // of the label's first cycleIndex characters.
                    g.setColor(16711680);
                    // Highlight the character currently selected by the multi-tap cycle.
                    char selected = label.charAt(this.cycleIndex);
                    g.fillRect(0 + this.textMetrics.stringWidth(label, 0, this.cycleIndex), labelY, this.textMetrics.charWidth(selected), this.textMetrics.getHeight());
                    GameApp.blackFont.drawString(g, label, 0, labelY, 20);
                }
            }
        }
        // The strip image holds 25 equal cells. With width 176 and 16-pixel cells, index 12 gives
        // highlight x min(192, 160) = 160 and strip x 176 - 208 = -32, so cell 12 at 192 lands at
        // 160. Index 3 gives highlight x 48 and a strip x of 112, which is clamped to 0.
        if (this.pickerMode) {
            int stripWidth = ImageCache2.getInstance().getImage(60).getWidth();
            int stripHeight = ImageCache2.getInstance().getImage(60).getHeight();
            int cellWidth = stripWidth / 25;
            int min = Math.min(this.pickerIndex * cellWidth, getWidth() - cellWidth);
            g.fillRect(min, this.textMetrics.getHeight() - 1, cellWidth + 2, stripHeight + 2);
            int stripX = -(((this.pickerIndex + 1) * cellWidth) - getWidth());
            if (stripX > 0) {
                stripX = 0;
            }
            g.drawImage(ImageCache2.getInstance().getImage(60), stripX, this.textMetrics.getHeight(), 20);
        }
    }

    private static byte charClass(char c) {
        // Returns 1 when c is found in the class table and 0 otherwise. findWordStart sums these
        // values over up to three adjacent characters.
        int length = "".length();
        for (int i = 0; i < length; i++) {
            if ("".charAt(i) == c) {
                return 1;
            }
            if ("".charAt(i) == c) {
                return 1;
            }
        }
        return 0;
    }

    // Returns the index of the character before pos that the '*' key modifies, or -1.
    public static int findWordStart(String text, int pos) {
        // Returns -1 for empty text, for pos 0, for a space just before pos, or when a space is
        // met while scanning backwards. A character found in the base table returns its own index
        // at once.
        if (text.length() <= 0 || pos <= 0) {
            return -1;
        }
        if (text.charAt(pos - 1) == ' ') {
            return -1;
        }
        for (int i = pos - 1; i >= 0; i--) {
            if (text.charAt(i) == ' ') {
                return -1;
            }
            char current = text.charAt(i);
            int baseLength = "".length();
            boolean isBaseChar = false;
            int index = 0;
            while (index < baseLength) {
                if ("".charAt(index) == current) {
                    isBaseChar = true;
                    break;
                }
                index++;
            }
            if (isBaseChar) {
                return i;
            }
            // Otherwise the classes of characters i, i-1 and i-2 (0 when out of range) are summed,
            // and a sum of 0 moves the scan back one character. For example, classes 0, 1, 1 sum
            // to 2 with the current class 0, giving i-1; classes 0, 0, 1 sum to 1 and give i-2.
            byte prevClass = 0;
            byte prevPrevClass = 0;
            byte currentClass = charClass(text.charAt(i));
            if (i > 0) {
                prevClass = charClass(text.charAt(i - 1));
            }
            if (i >= 2) {
                prevPrevClass = charClass(text.charAt(i - 2));
            }
            byte classSum = (byte) (currentClass + prevClass + prevPrevClass);
            if (classSum == 3) {
                return i - 1;
            }
            if (classSum == 2) {
                if (currentClass == 0) {
                    return i - 1;
                }
                if (prevClass == 0) {
                    return i;
                }
                if (prevPrevClass == 0) {
                    return i - 1;
                }
            }
            if (classSum == 1) {
                if (currentClass == 1) {
                    return i;
                }
                if (prevClass == 1) {
                    return i - 1;
                }
                if (prevPrevClass == 1) {
                    return i - 2;
                }
            }
        }
        return -1;
    }

    public static char cycleChar(boolean useUpper, char targetChar, int direction, boolean backward) {
        String table;
        int resultIndex;
        if (useUpper) {
            table = "";
        } else {
            table = "";
        }
        int foundIndex = -1;
        int length = table.length();
        for (int i = 0; i < length; i++) {
            if (table.charAt(i) == targetChar) {
                foundIndex = i;
                break;
            }
        }
        if (foundIndex != -1) {
            // The table is laid out in groups of six variants per base character.
            if (backward) {
                resultIndex = ((foundIndex / 6) * 6) + 5;
            } else {
                resultIndex = ((foundIndex / 6) * 6) + direction;
            }
            if (resultIndex < length) {
                return table.charAt(resultIndex);
            }
        }
        return '\uffff';
    }

    private void commitPick() {
        // Inserts the emoticon code at pickerIndex at the cursor, then leaves picker mode and
        // resets the index. insertMode is cleared as after typing, so run() sets it again after
        // commitDelay.
        String code = GameApp.emoticonCodes[this.pickerIndex];
        this.buffer.insert(this.cursorPos, code);
        this.cursorPos += code.length();
        this.text = this.buffer.toString();
        updateScroll();
        this.lastInputTime = System.currentTimeMillis();
        this.insertMode = false;
        this.pickerMode = false;
        this.pickerIndex = 0;
    }

    public final void setDataTable(Hashtable table) {
        // Must be called before OK for MessageBox to receive the table. The reference is kept as
        // given.
        this.dataTable = table;
    }
}
