/*
 * A full-screen text editor for typing Vietnamese with tone and vowel marks, and for inserting
 * emoticon codes picked from a 25-cell strip. Typed keys either add a character at the cursor or
 * change a letter of the current word through lookup tables and cycleChar in TextEntryCanvas. A
 * background thread blinks the caret and ends the replace-last-character window that follows each
 * key. On OK the text goes to the input target or to MessageBox, and then to the parent screen. OK
 * and back both clear the static running flag, which stops that thread.
 */
package vn.com.garvador.bigone;

import com.alcatelonetouchx.CanvasPlus;

import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import unnamed.AppResources;
import unnamed.BitmapFont;
import unnamed.KeyMapper;
import unnamed.ListCallback;
import unnamed.SelectionListener;

// Canvas cho phép nhập chữ có dấu, hỗ trợ emotion
public final class VietnameseInputCanvas extends CanvasPlus implements SelectionListener, Runnable, CommandListener {

    private BaseScreen parentScreen;
    private int targetIndex;
    private ListCallback inputTarget;
    private boolean alwaysCommit = false;
    private Command okCommand, backCommand, deleteCommand, emotionCommand;
    private StringBuffer textBuffer;
    private String text;
    /**
     * Static, so it is shared by every instance: the constructor sets it, and OK or back clears
     * it, which ends the run loop.
     */
    private static boolean running = false;
    /**
     * The raw code of the last typed key; when the same key comes again within the timeout, it
     * replaces the previous character instead of adding a new one.
     */
    private int lastKeyCode = Integer.MIN_VALUE;
    private BitmapFont font = null;
    private int canvasWidth = 0;
    private int lineHeight = 0;
    private int scrollX = 0;
    private int cursorPos;
    private int cursorX;
    private boolean caretVisible;
    private long blinkInterval;
    private long lastBlinkTime;
    private long lastKeyTime;
    private long typingTimeout;
    /**
     * False for typingTimeout ms after a key or emoticon goes in. During that time the caret is
     * hidden and a repeat of the same key overwrites the character before the cursor.
     */
    private boolean insertMode;
    private char[] toneKeys;
    private boolean emotionMode;
    private int emotionIndex;
    private Hashtable context;

    public VietnameseInputCanvas(BaseScreen parentScreen, ListCallback inputTarget, int targetIndex, boolean alwaysCommit, String initialText) {
        this.textBuffer = new StringBuffer();
        this.text = new String();
        this.cursorPos = 0;
        this.cursorX = 0;
        this.caretVisible = true;
        this.blinkInterval = 500L;
        this.lastBlinkTime = 0L;
        this.lastKeyTime = 0L;
        this.typingTimeout = 500L;
        this.insertMode = true;
        // Letters whose index selects the tone passed to TextEntryCanvas.cycleChar; 'Z' is handled
        // separately as the remove-mark key.
        this.toneKeys = new char[] { 'S', 'F', 'R', 'X', 'J' };
        this.emotionMode = false;
        this.emotionIndex = 0;
        this.context = null;

        this.font = GameApp.blackFont;
        this.canvasWidth = getWidth();
        this.lineHeight = this.font.getHeight();
        // The parent keeps this canvas as its pending input; OK or back clears that link again
        // when hasTarget holds, and OK also clears it when there is no input target.
        parentScreen.pendingInput = this;
        this.alwaysCommit = alwaysCommit;
        this.parentScreen = parentScreen;
        this.inputTarget = inputTarget;
        this.targetIndex = targetIndex;

        // Khởi tạo commands
        this.okCommand = new Command("OK", Command.OK, 1);
        this.addCommand(this.okCommand);
        this.backCommand = new Command("Tro lai", Command.BACK, 2);
        this.addCommand(this.backCommand);
        this.deleteCommand = new Command("Xóa", Command.CANCEL, 3);
        this.addCommand(this.deleteCommand);
        this.emotionCommand = new Command("Cảm xúc", Command.OK, 4);
        this.addCommand(this.emotionCommand);
        this.setCommandListener(this);

        this.text = initialText;
        this.textBuffer = new StringBuffer(initialText);
        // initialText must not be null. Non-empty text puts the cursor at its end and scrolls so
        // the cursor is visible.
        if (initialText.length() > 0) {
            this.cursorPos = initialText.length();
            this.updateScroll();
        }
        VietnameseInputCanvas.running = true;
        this.setTitle("Viet co dau");
        new Thread(this).start();
    }

    public final void commandAction(Command command, Displayable displayable) {
        // Computed before any branch, so OK and back close the parent's editor only for an active
        // target, a forced commit, or, on OK, when there is no target at all.
        boolean hasTarget = (this.inputTarget != null && this.inputTarget.isActive()) || this.alwaysCommit;
        if (command == this.okCommand) {
            // While the emoticon strip is showing, OK inserts the highlighted emoticon and leaves
            // the editor open.
            if (this.emotionMode) {
                this.insertSelectedEmotion();
                return;
            }
            if (hasTarget) {
                this.parentScreen.openEditor(false);
                this.parentScreen.pendingInput = null;
            }
            // Empty text is never delivered: the target, MessageBox and onEvent all see only
            // non-empty text.
            if (this.inputTarget != null) {
                if (this.text.length() > 0) {
                    this.inputTarget.onTextInput(this.text);
                    this.inputTarget.setState(this.text.length());
                    // When the target is the parent's own dialog, the dialog is also marked
                    // closed, the text is submitted, and the dialog is cleared.
                    if (this.inputTarget == ((BaseScreen) this.parentScreen).getDialog()) {
                        ((BaseScreen) this.parentScreen).dialogOpen = false;
                        ((BaseScreen) this.parentScreen).onTextSubmit(this.text);
                        ((BaseScreen) this.parentScreen).getDialog().clear();
                    }
                }
            } else {
                if (this.text.length() > 0) {
                    MessageBox.sendMessage(this.text, this.context, this.targetIndex);
                }
                this.parentScreen.openEditor(false);
                this.parentScreen.pendingInput = null;
            }
            if (this.text.length() > 0) {
                this.parentScreen.onEvent(this.targetIndex, this.text);
            }
            BaseScreen.enterFullScreen();
            VietnameseInputCanvas.running = false;
            return;
        }
        if (command == this.backCommand) {
            if (hasTarget) {
                this.parentScreen.openEditor(false);
                this.parentScreen.pendingInput = null;
            }
            BaseScreen.enterFullScreen();
            VietnameseInputCanvas.running = false;
            return;
        }
        if (command == this.deleteCommand) {
            this.backspace();
            this.updateScroll();
            this.insertMode = true;
            return;
        }
        if (command == this.emotionCommand) {
            this.emotionMode = true;
        }
    }

    /**
     * Puts the chosen emoticon in at the cursor, as a pick from the emoticon strip does.
     */
    public final void onSelect(int index) {
        this.emotionIndex = index;
        this.insertSelectedEmotion();
    }

    private void backspace() {
        // Does nothing at the start of the text. Otherwise it removes the character before the
        // cursor and rebuilds text from the buffer.
        if (this.textBuffer.length() > 0 && this.cursorPos > 0) {
            this.cursorPos--;
            this.textBuffer.deleteCharAt(this.cursorPos);
            this.text = this.textBuffer.toString();
        }
    }

    private void updateScroll() {
        // scrollX is the horizontal shift that paint applies. For example, with canvasWidth 128,
        // cursorX 150 and scrollX 0, the sum 150 exceeds 128, so scrollX becomes -22 and the
        // cursor is drawn at x 128.
        this.cursorX = this.font.stringWidth(this.text, 0, this.cursorPos);
        if (this.cursorX + this.scrollX < 0) {
            this.scrollX = -this.cursorX;
        } else if (this.cursorX + this.scrollX > this.canvasWidth) {
            this.scrollX = this.canvasWidth - this.cursorX;
        }
    }

    public final void keyPressee(int keyCode) {
        int mappedKey = KeyMapper.getInstance().mapKey(keyCode);
        // Any of these three mapped codes deletes backwards, just like the delete command.
        if ((mappedKey == -8 || mappedKey == -204 || mappedKey == 8)) {
            this.backspace();
            this.updateScroll();
            this.insertMode = true;
        } else if (mappedKey == 223) {
            if (this.emotionMode) {
                if (this.emotionIndex > 0) {
                    --this.emotionIndex;
                } else {
                    this.emotionIndex = 24;
                }
            } else if (this.cursorPos > 0) {
                --this.cursorPos;
                this.updateScroll();
                this.insertMode = true;
            }
        } else if (mappedKey == 224) {
            if (this.emotionMode) {
                if (this.emotionIndex < 24) {
                    ++this.emotionIndex;
                } else {
                    this.emotionIndex = 0;
                }
            } else if (this.cursorPos < this.textBuffer.length()) {
                // With a character still pending, the first forward press leaves the cursor in
                // place and only ends the pending state; the next press moves it.
                if (this.insertMode) {
                    ++this.cursorPos;
                }
                this.updateScroll();
                this.insertMode = true;
            }
        } else if (mappedKey == -203) {
            if (this.emotionMode) {
                this.insertSelectedEmotion();
            }
        } else if (!this.emotionMode) {
            // The character is the raw key code cast to char, not the mapped key.
            char currentChar = (char) keyCode;
            if (this.insertMode || keyCode != this.lastKeyCode) {
                this.insertMode = true;
                this.lastKeyCode = keyCode;
            }
            boolean found = false;
            // Áp dụng dấu cho từ đang gõ; bỏ qua khi ký tự trước con trỏ là khoảng trắng
            applyMarks: {
                // A space just before the cursor means no word is being typed, so the whole block
                // is skipped and the key is added as a plain character.
                if (this.textBuffer.length() > 0 && this.cursorPos > 0) {
                    if (this.text.charAt(this.cursorPos - 1) == ' ') {
                        break applyMarks;
                    }
                    for (int i = this.cursorPos - 1; i >= 0 && this.text.charAt(i) != ' '; --i) {
                        // prefixText is read as triples of current letter, typed key and
                        // replacement. The first match found while scanning the word backwards
                        // from the cursor replaces that letter and consumes the key.
                        for (int j = 0; j < TextEntryCanvas.prefixText.length() - 2; j += 3) {
                            if (TextEntryCanvas.prefixText.charAt(j) == this.text.charAt(i) && TextEntryCanvas.prefixText.charAt(j + 1) == currentChar) {
                                this.textBuffer.setCharAt(i, TextEntryCanvas.prefixText.charAt(j + 2));
                                found = true;
                                break applyMarks;
                            }
                        }
                    }
                }
                // When no triple matches, the position returned by findWordStart is the letter
                // that tone and suffix rules act on; -1 means none.
                int vowelPos = TextEntryCanvas.findWordStart(this.text, this.cursorPos);
                if (vowelPos != -1) {
                    char currentVowelChar = this.textBuffer.charAt(vowelPos);
                    char upperChar = Character.toUpperCase(currentChar);
                    int toneIndex = -1;
                    for (int k = 0; k < this.toneKeys.length; ++k) {
                        if (this.toneKeys[k] == upperChar) {
                            toneIndex = k;
                            break;
                        }
                    }
                    // True only when toUpperCase changes the typed character, for example a
                    // lowercase 'f', which also gives toneIndex 1.
                    boolean isUpperCase = upperChar != currentChar;
                    char newVowelChar;
                    if (upperChar == 'Z' && (newVowelChar = TextEntryCanvas.cycleChar(isUpperCase, currentVowelChar, toneIndex, true)) != '\uffff') {
                        this.textBuffer.setCharAt(vowelPos, newVowelChar);
                        found = true;
                    } else if (toneIndex >= 0 && (newVowelChar = TextEntryCanvas.cycleChar(isUpperCase, currentVowelChar, toneIndex, false)) != '\uffff') {
                        this.textBuffer.setCharAt(vowelPos, newVowelChar);
                        found = true;
                    } else {
                        // suffixText uses the same triple layout, matched against the letter at
                        // vowelPos.
                        for (int i = 0; i < TextEntryCanvas.suffixText.length() - 2; i += 3) {
                            if (TextEntryCanvas.suffixText.charAt(i) == currentVowelChar && TextEntryCanvas.suffixText.charAt(i + 1) == currentChar) {
                                this.textBuffer.setCharAt(vowelPos, TextEntryCanvas.suffixText.charAt(i + 2));
                                found = true;
                                break;
                            }
                        }
                    }
                }
            }
            if (!found) {
                if (this.insertMode) {
                    this.textBuffer.insert(this.cursorPos, currentChar);
                    ++this.cursorPos;
                } else {
                    // Reached only for a repeat of the same key within the timeout, and because
                    // the previous key advanced the cursor, cursorPos - 1 is that key's character.
                    this.textBuffer.setCharAt(this.cursorPos - 1, currentChar);
                }
            }
            this.text = this.textBuffer.toString();
            this.updateScroll();
            this.lastKeyTime = System.currentTimeMillis();
            // Opens the replace window; run turns insertMode back on once typingTimeout ms pass
            // without another key.
            this.insertMode = false;
        }
    }

    public final void run() {
        while (VietnameseInputCanvas.running) {
            long currentTime = System.currentTimeMillis();
            // The loop wakes about every 50 ms, so the caret flips roughly every 500 ms and the
            // screen is repainted on each pass.
            if (this.lastBlinkTime + this.blinkInterval < currentTime) {
                this.caretVisible = !this.caretVisible;
                this.lastBlinkTime = currentTime;
            }
            if (!this.insertMode && this.lastKeyTime + this.typingTimeout < currentTime) {
                this.insertMode = true;
            }
            this.repaint();
            try {
                synchronized (this) {
                    this.wait(50L);
                }
            } catch (Exception e) {
            }
        }
    }

    public final void paint(Graphics graphics) {
        graphics.setColor(AppResources.highlightColor);
        graphics.fillRect(0, 0, this.getWidth(), 0);
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        graphics.setColor(0);
        // The text and caret are drawn shifted by scrollX; the translation is undone before the
        // strip so the strip stays fixed on screen.
        graphics.translate(this.scrollX, 0);
        GameApp.blackFont.drawString(graphics, this.text, 0, 0, 20);
        if (this.caretVisible && this.insertMode) {
            graphics.drawLine(this.cursorX, 0, this.cursorX, this.lineHeight);
        }
        graphics.translate(-this.scrollX, 0);
        if (this.emotionMode) {
            int emotionWidth = ImageCache2.getInstance().getImage(60).getWidth();
            int emotionHeight = ImageCache2.getInstance().getImage(60).getHeight();
            // Image 60 is treated as 25 equal cells side by side. For example, a width of 300
            // gives iconWidth 12.
            int iconWidth = emotionWidth / 25;
            // The highlight follows the cell but stops at the right edge. With iconWidth 12,
            // screen width 128 and index 20, it is min(240, 116) = 116.
            int highlightX = Math.min(this.emotionIndex * iconWidth, this.getWidth() - iconWidth);
            graphics.fillRect(highlightX, this.font.getHeight() - 1, iconWidth + 2, emotionHeight + 2);
            // The strip is shifted left so the chosen cell ends at the screen's right edge. For
            // index 20 this is -(252 - 128) = -124, which places cell 20 at 116 under the
            // highlight. Small indices give a positive shift, which is clamped to 0.
            int imageX = -((this.emotionIndex + 1) * iconWidth - this.getWidth());
            if (imageX > 0) {
                imageX = 0;
            }
            graphics.drawImage(ImageCache2.getInstance().getImage(60), imageX, this.font.getHeight(), Graphics.LEFT | Graphics.TOP);
        }
    }

    private void insertSelectedEmotion() {
        // The index comes from the strip's 0..24 range or from onSelect's argument.
        String emote = GameApp.emoticonCodes[this.emotionIndex];
        // The emoticon goes in at the cursor, then the cursor moves forward by the code length.
        this.textBuffer.insert(this.cursorPos, emote);
        this.cursorPos += emote.length();
        this.text = this.textBuffer.toString();
        this.updateScroll();
        this.lastKeyTime = System.currentTimeMillis();
        // The editor leaves emoticon mode and resets the highlight to cell 0, so the strip reopens
        // at the first emoticon.
        this.insertMode = false;
        this.emotionMode = false;
        this.emotionIndex = 0;
    }

    public final void setContext(Hashtable context) {
        this.context = context;
    }
}
