/*
 * Implements a single-line text input widget for keypad phones. Digit, '*' and '#' codes cycle
 * through letter groups (multi-tap), while letter, space and punctuation codes are inserted
 * directly. Two buffers are kept in step: text holds the real characters, and maskedText holds the
 * displayed ones, which become '*' when the masking flag is set. The key, backspace and cursor
 * handlers move a window viewStart..viewEnd over maskedText, with textWidth as its pixel width, so
 * the cursor stays visible. update counts commitDelay down, and drawField uses it for the caret
 * blink and for briefly revealing the last typed character.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import vn.com.garvador.bigone.GameApp;
import vn.com.garvador.bigone.ImageCache2;

/**
 * Through ListCallback, the count and selection accessors report the length limit and the mode
 * flags rather than list data.
 */
public final class MultiTapTextField
extends Widget
implements ListCallback
{
    private BitmapFont font;
    private int padding;
    /**
     * Vertical pixel offset of the text row from the top of the field.
     */
    private int lineOffset;
    private int maxLength;
    /**
     * Bit flags: 2 restricts input to digits and 65536 masks the displayed text.
     */
    private int mode;
    /**
     * Has the same length and positions as text. In masking mode every character is '*' except the
     * one just typed, while its reveal lasts.
     */
    private StringBuffer maskedText;
    private StringBuffer text;
    /**
     * KEY_CHARS index of the last multi-tap key. It is set to -1 by clear, backspace and cursor
     * moves, so the next press starts a new character instead of cycling.
     */
    private int lastKey;
    /**
     * Insertion point between characters, from 0 to the text length.
     */
    private int cursor;
    private long lastKeyTime;
    /**
     * Position in the current KEY_CHARS entry that the next quick repeat of the same key will use.
     */
    private int cycleIndex;
    /**
     * Millisecond countdown lowered by update. Each typed character sets it to 1350, and it
     * restarts at 700, so values above 700 mark the reveal period and values from 350 to 700 the
     * caret-on phase.
     */
    private int commitDelay;
    /**
     * Inclusive index range of maskedText that is drawn; viewStart 0 with viewEnd -1 means nothing
     * is shown.
     */
    private int viewStart;
    private int viewEnd;
    /**
     * Pixel width of the characters from viewStart through viewEnd. The window code keeps it below
     * width - 2 * padding.
     */
    private int textWidth;
    private boolean dirty;
    private boolean readOnly;
    /**
     * Entry i lists the characters that a press of key i cycles through. Entries 0 to 9 start with
     * the digit itself, entry 10 is '*', and entry 11 is '#' followed by a space.
     */
    private static final String[] KEY_CHARS = new String[] {"0 ", "1,.!?;", "2abc", "3def", "4ghi", "5jkl", "6mno", "7pqrs", "8tuv", "9wxyz", "*", "# "};

    /**
     * Starts empty with no visible range, a 100-character limit and no mode flags; period 100 is
     * handed to the Widget base.
     */
    public MultiTapTextField(int n, int n2, BitmapFont bitmapFont) {
        this.padding = 3;
        this.lineOffset = 1;
        this.width = n;
        this.height = n2;
        this.text = new StringBuffer();
        this.maskedText = new StringBuffer();
        this.mode = 0;
        this.maxLength = 100;
        this.font = bitmapFont;
        this.commitDelay = 700;
        this.viewStart = 0;
        this.viewEnd = -1;
        this.textWidth = 0;
        this.enabled = true;
        this.finished = true;
        this.dirty = false;
        this.period = 100;
        this.readOnly = false;
    }

    public final String getInputText() {
        return this.text.toString();
    }

    /**
     * Reports the length limit, not the current text length.
     */
    public final int getCount() {
        return this.maxLength;
    }

    public final int getSelectedIndex() {
        return this.mode;
    }

    /**
     * Passing 0 clears every flag; any other value is ORed in, so the flags accumulate.
     */
    public final void addMode(int n) {
        if (n == 0) {
            this.mode = 0;
            return;
        }
        this.mode |= n;
    }

    public final void setMaxLength(int n) {
        this.maxLength = n;
    }

    public final void onTextInput(String string2) {
        this.maskedText = new StringBuffer();
        this.text = new StringBuffer();
        // Longer input is cut to one character less than the limit: with a limit of 100, 150
        // characters keep 99. Input exactly at the limit is kept whole.
        if (string2.length() > this.maxLength) {
            string2 = string2.substring(0, this.maxLength - 1);
        }
        this.text.append(string2);
        // The masking flag masks the stored copy, whether alone or combined with other flags.
        if ((this.mode & 65536) == 65536) {
            string2 = MultiTapTextField.maskText(string2);
        }
        this.maskedText.append(string2);
        // Resets the window to empty and lets extendEnd fill it from the start, so after new text
        // the cursor is at 0 and the leading characters are shown.
        this.commitDelay = 700;
        this.viewStart = 0;
        this.viewEnd = -1;
        this.textWidth = 0;
        this.cursor = 0;
        this.extendEnd();
        this.dirty = true;
    }

    public final void appendText(String string2) {
        // Goes through onTextInput, so the same length cut applies and the cursor returns to 0.
        this.onTextInput(new StringBuffer().append(this.text.toString()).append(string2).toString());
    }

    /**
     * Returns one '*' per input character, so the masked copy keeps the same length.
     */
    private static String maskText(String string2) {
        String string3 = "";
        int n = 0;
        while (n < string2.length()) {
            string3 = new StringBuffer().append(string3).append("*").toString();
            ++n;
        }
        return string3;
    }

    /**
     * Empties both buffers and the window but leaves mode, limit and the dirty flag unchanged.
     */
    public final void clear() {
        this.lastKey = -1;
        this.maskedText = new StringBuffer();
        this.text = new StringBuffer();
        this.viewStart = 0;
        this.viewEnd = -1;
        this.textWidth = 0;
        this.cursor = 0;
    }

    /**
     * Returns true when the key changed the text or moved the cursor, and false when it was
     * ignored or hit a bound or the limit. Any revealed character is masked again first.
     */
    public final boolean onKey(int n) {
        this.commitPending();
        if (n == -204) {
            this.backspace();
            return true;
        }
        // Codes 223 and 224 move the cursor one place left and right. A move past either end is
        // undone and returns false.
        if (this.maskedText.length() > 0 && (n == 223 || n == 224)) {
            this.lastKey = -1;
            if (n == 223) {
                MultiTapTextField multiTapTextField = this;
                --multiTapTextField.cursor;
            }
            if (n == 224) {
                MultiTapTextField multiTapTextField = this;
                ++multiTapTextField.cursor;
            }
            if (this.cursor < 0) {
                this.cursor = 0;
                return false;
            }
            if (this.cursor > this.maskedText.length()) {
                this.cursor = this.maskedText.length();
                return false;
            }
            // Scrolling left: the window starts at the cursor and takes in the width of the newly
            // shown character. Characters are then dropped from the end until the window fits.
            if (this.cursor < this.viewStart) {
                this.viewStart = this.cursor;
                char c = this.maskedText.charAt(this.viewStart);
                this.textWidth += this.font.charWidth(c);
                this.retreatEnd();
            }
            // Scrolling right: the window is extended to the character before the cursor, and
            // leading characters are dropped until it fits.
            if (this.cursor > this.viewEnd + 1) {
                this.viewEnd = this.cursor - 1;
                char c = this.maskedText.charAt(this.viewEnd);
                this.textWidth += this.font.charWidth(c);
                this.advanceStart();
            }
            return true;
        }
        // The multi-tap path takes every code except ASCII letters, space, '.' and ','. Those
        // codes, and any code while GameApp.remindFlag is set, go to direct insertion below.
        if (!GameApp.remindFlag && (n < 65 || n > 90) && (n < 97 || n > 122) && n != 32 && n != 46 && n != 44) {
            int n2 = n;
            // digits map to the first ten KEY_CHARS entries, '*' and '#' to the last two
            if (n2 == 42) {
                n2 = 10;
            } else if (n2 == 35) {
                n2 = 11;
            } else {
                if (n2 < 48 || n2 > 57) {
                    if (n2 == 224) {
                        this.lastKey = -1;
                        return false;
                    }
                    return false;
                }
                n2 -= 48;
            }
            if (n2 >= 0 && n2 <= 11) {
                int n3 = this.textWidth;
                boolean bl = false;
                // In digit mode each press inserts the key's digit. '*' and '#' insert nothing but
                // still mark the field changed and return true.
                if ((this.mode & 2) == 2) {
                    if (this.maskedText.length() >= this.maxLength) {
                        return false;
                    }
                    if (n2 < 10) {
                        char c = KEY_CHARS[n2].charAt(0);
                        this.textWidth += this.font.charWidth(c);
                        this.text.insert(this.cursor, new StringBuffer().append("").append(c).toString());
                        if ((this.mode & 65536) == 65536) {
                            c = 42;
                        }
                        this.maskedText.insert(this.cursor, new StringBuffer().append("").append(c).toString());
                        this.commitDelay = 1350;
                        bl = true;
                        MultiTapTextField multiTapTextField = this;
                        ++multiTapTextField.cursor;
                    }
                } else if (n2 == this.lastKey) {
                    long l;
                    // A repeat of the same key after 1000 ms or more starts a new character
                    // instead of cycling. The cursor is advanced first, so the insertion index is
                    // cursor - 1.
                    if ((l = System.currentTimeMillis()) - this.lastKeyTime >= 1000) {
                        if (this.maskedText.length() >= this.maxLength) {
                            return false;
                        }
                        MultiTapTextField multiTapTextField = this;
                        ++multiTapTextField.cursor;
                        // Starting at index 1 skips the leading digit, so key 2 gives 'a'.
                        // One-character entries such as '*' wrap to 0.
                        this.cycleIndex = 1;
                        if (this.cycleIndex >= KEY_CHARS[n2].length()) {
                            this.cycleIndex = 0;
                        }
                        char c = KEY_CHARS[n2].charAt(this.cycleIndex++);
                        this.textWidth += this.font.charWidth(c);
                        this.text.insert(this.cursor - 1, new StringBuffer().append("").append(c).toString());
                        if ((this.mode & 65536) == 65536) {
                            c = 42;
                        }
                        this.maskedText.insert(this.cursor - 1, new StringBuffer().append("").append(c).toString());
                        this.commitDelay = 1350;
                        bl = true;
                        this.lastKeyTime = l;
                    } else {
                        // Within 1000 ms, the character before the cursor is replaced by the next
                        // one in the entry, wrapping back to the digit. Key 2 pressed five times
                        // quickly gives a, b, c, 2, then a.
                        if (this.cycleIndex >= KEY_CHARS[n2].length()) {
                            this.cycleIndex = 0;
                        }
                        char c = this.maskedText.charAt(this.cursor - 1);
                        // The old character's width is taken out before the new one's is added, so
                        // textWidth stays exact. No length check is needed because the length does
                        // not change.
                        this.textWidth -= this.font.charWidth(c);
                        char c2 = KEY_CHARS[n2].charAt(this.cycleIndex++);
                        this.text.setCharAt(this.cursor - 1, c2);
                        if ((this.mode & 65536) == 65536) {
                            c2 = 42;
                        }
                        this.maskedText.setCharAt(this.cursor - 1, c2);
                        this.commitDelay = 1350;
                        this.textWidth += this.font.charWidth(c2);
                        this.lastKeyTime = l;
                    }
                } else {
                    if (this.maskedText.length() >= this.maxLength) {
                        return false;
                    }
                    // Mirrors the start of the timed-out repeat branch: the first press of a key
                    // inserts the entry's second character at the cursor.
                    this.cycleIndex = 1;
                    if (this.cycleIndex >= KEY_CHARS[n2].length()) {
                        this.cycleIndex = 0;
                    }
                    char c = KEY_CHARS[n2].charAt(this.cycleIndex++);
                    this.textWidth += this.font.charWidth(c);
                    this.text.insert(this.cursor, new StringBuffer().append("").append(c).toString());
                    if ((this.mode & 65536) == 65536) {
                        c = 42;
                    }
                    this.maskedText.insert(this.cursor, new StringBuffer().append("").append(c).toString());
                    this.commitDelay = 1350;
                    bl = true;
                    MultiTapTextField multiTapTextField = this;
                    ++multiTapTextField.cursor;
                    // lastKey is set only here, so only a press of a different key starts a new
                    // cycle.
                    this.lastKey = n2;
                    this.lastKeyTime = System.currentTimeMillis();
                }
                // bl tells adjustView that a character was inserted; the width comparison tells it
                // the visible width grew.
                this.adjustView(this.textWidth > n3, bl);
                this.dirty = true;
                return true;
            }
            return false;
        }
        int n4 = n;
        int n5 = this.textWidth;
        // Digit mode accepts only the codes '0' to '9'. Otherwise any printable ASCII code from
        // space to '~' is inserted as is.
        if ((this.mode & 2) == 2) {
            if (this.maskedText.length() >= this.maxLength) {
                return false;
            }
            if (n4 >= 48 && n4 <= 57) {
                char c = (char)n4;
                this.textWidth += this.font.charWidth(c);
                this.text.insert(this.cursor, new StringBuffer().append("").append(c).toString());
                if ((this.mode & 65536) == 65536) {
                    c = 42;
                }
                this.maskedText.insert(this.cursor, new StringBuffer().append("").append(c).toString());
                this.commitDelay = 1350;
                MultiTapTextField multiTapTextField = this;
                ++multiTapTextField.cursor;
            } else {
                return false;
            }
        } else {
            if (this.maskedText.length() >= this.maxLength) {
                return false;
            }
            char c;
            if ((c = (char)n4) < ' ' || c > '~') {
                return false;
            }
            this.textWidth += this.font.charWidth(c);
            this.text.insert(this.cursor, new StringBuffer().append("").append(c).toString());
            if ((this.mode & 65536) == 65536) {
                c = 42;
            }
            this.maskedText.insert(this.cursor, new StringBuffer().append("").append(c).toString());
            this.commitDelay = 1350;
            MultiTapTextField multiTapTextField = this;
            ++multiTapTextField.cursor;
        }
        this.adjustView(this.textWidth > n5, true);
        this.dirty = true;
        return true;
    }

    /**
     * Re-fits the window after an insertion (bl2) or a replacement, given whether the visible
     * width grew (bl).
     */
    private void adjustView(boolean bl, boolean bl2) {
        // While the text still fits, a new character extends the window by one. A replacement that
        // did not widen the text lets extendEnd pull in more characters.
        if (this.textWidth < this.width - 2 * this.padding) {
            if (bl2) {
                ++this.viewEnd;
                return;
            }
            if (!bl) {
                this.extendEnd();
                return;
            }
        } else {
            if (bl2) {
                ++this.viewEnd;
            }
            if (this.cursor == this.viewEnd + 1) {
                this.advanceStart();
                return;
            }
            this.retreatEnd();
            this.advanceStart();
        }
    }

    /**
     * Deletes the character before the cursor from both buffers; returns false when the cursor is
     * already at 0.
     */
    public final boolean backspace() {
        if (this.cursor > 0) {
            this.lastKey = -1;
            char c = this.maskedText.charAt(this.cursor - 1);
            this.text.deleteCharAt(this.cursor - 1);
            this.maskedText.deleteCharAt(this.cursor - 1);
            // If the deleted character was inside the window, the window loses it and its width,
            // and extendEnd refills from the right.
            if (this.cursor > this.viewStart) {
                --this.viewEnd;
                this.textWidth -= this.font.charWidth(c);
                this.extendEnd();
            } else if (this.viewStart > 0) {
                --this.viewStart;
                --this.viewEnd;
                this.extendEnd();
            }
            MultiTapTextField multiTapTextField = this;
            --multiTapTextField.cursor;
            if (this.cursor < 0) {
                this.cursor = 0;
            }
            this.dirty = true;
            return true;
        }
        return false;
    }

    /**
     * Draws at (n, n2), placed by the MIDP anchor bits in n3: 1 centres and 8 right-aligns
     * horizontally, 2 centres and 32 bottom-aligns vertically. bl selects the background image and
     * enables the caret and the character reveal.
     */
    public final void drawField(Graphics graphics, int n, int n2, int n3, boolean bl) {
        if (!this.active) {
            return;
        }
        int n4 = n;
        int n5 = n2;
        if ((n3 & 1) > 0) {
            n4 = n - (this.width >> 1);
        } else if ((n3 & 8) > 0) {
            n4 = n - this.width;
        }
        if ((n3 & 2) > 0) {
            n5 = n2 - (this.height >> 1);
        } else if ((n3 & 32) > 0) {
            n5 = n2 - this.height;
        }
        int n6 = n4;
        int n7 = n5;
        if (!bl) {
            if (this.focusable) {
                ByteUtils.drawTiled(graphics, n6, n7, ImageCache2.getInstance().getImage(25), this.width, 3, 3);
            } else {
                ByteUtils.drawTiled(graphics, n6, n7, ImageCache2.getInstance().getImage(26), this.width, 3, 3);
            }
        } else {
            ByteUtils.drawTiled(graphics, n6, n7, ImageCache2.getInstance().getImage(27), this.width, 3, 3);
        }
        // The caller's clip is saved here and restored at the end, so text is cut at the field
        // edges without affecting later drawing.
        int n8 = graphics.getClipX();
        int n9 = graphics.getClipY();
        int n10 = graphics.getClipWidth();
        int n11 = graphics.getClipHeight();
        graphics.clipRect(n4, n5, this.width, this.height);
        n5 += this.lineOffset;
        // n becomes the vertical centre of the text line, used with anchor 6 (left edge, vertical
        // centre); n2 is the left text edge.
        n = n5 + (this.font.getHeight() >> 1);
        n2 = n4 + this.padding;
        if (this.maskedText.length() > 0) {
            if (this.viewStart <= this.viewEnd) {
                // In masking mode, the character before the cursor shows in clear while
                // commitDelay is above 700. That lasts about 650 ms after a keystroke sets it to
                // 1350; then it turns back to '*'.
                if ((this.mode & 65536) == 65536 && bl && this.viewStart < this.cursor && this.cursor <= this.viewEnd + 1) {
                    if (this.commitDelay > 700) {
                        this.maskedText.setCharAt(this.cursor - 1, this.text.charAt(this.cursor - 1));
                    } else {
                        this.maskedText.setCharAt(this.cursor - 1, '*');
                    }
                }
                this.font.drawString(graphics, this.maskedText, this.viewStart, this.viewEnd + 1, n2, n, 6);
                // The caret is drawn only while commitDelay is between 350 and 700, which gives a
                // blink with the 700 ms restart in update. Here it sits before the character at
                // the cursor.
                if (this.viewStart <= this.cursor && this.cursor <= this.viewEnd) {
                    n3 = n2 + this.font.stringWidth(this.maskedText, this.viewStart, this.cursor);
                    if (this.commitDelay > 350 && this.commitDelay <= 700 && bl) {
                        graphics.setColor(5592405);
                        graphics.drawLine(n3 - 1, n7 + 3, n3 - 1, n7 + 14);
                    }
                }
            }
            // n2 moves to the end of the visible text, so the caret can be drawn after the last
            // character when the cursor is at the window end.
            n2 = n4 + this.padding + this.font.stringWidth(this.maskedText, this.viewStart, this.viewEnd + 1);
        }
        if (bl && this.viewEnd + 1 == this.cursor && this.commitDelay > 350 && this.commitDelay <= 700) {
            graphics.setColor(5592405);
            graphics.drawLine(n2 - 1, n7 + 3, n2 - 1, n7 + 14);
        }
        graphics.setClip(n8, n9, n10, n11);
    }

    @Override
    public final void paint(Graphics graphics) {
        this.drawField(graphics, this.x, this.y, this.anchor, this.visible);
    }

    @Override
    public final void paint(Graphics graphics, int n, int n2) {
        this.drawField(graphics, this.x + n, this.y + n2, this.anchor, this.visible);
    }

    /**
     * Lowers commitDelay by the elapsed l milliseconds and restarts it at 700 once it reaches zero
     * or below.
     */
    @Override
    public final void update(long l) {
        super.update(l);
        if (this.commitDelay > 0) {
            this.commitDelay = (int)((long)this.commitDelay - l);
            return;
        }
        this.commitDelay = 700;
    }

    /**
     * Ends any reveal: resets the countdown, requests a repaint and, in masking mode, turns every
     * visible character back into '*'.
     */
    private void commitPending() {
        this.commitDelay = 700;
        this.repaintPending = true;
        if ((this.mode & 65536) == 65536) {
            int n = this.viewStart;
            while (n <= this.viewEnd) {
                this.maskedText.setCharAt(n, '*');
                ++n;
            }
        }
    }

    public final void hide() {
        this.commitPending();
    }

    /**
     * Drops leading characters until the visible width fits inside the padding.
     */
    private void advanceStart() {
        while (this.textWidth >= this.width - 2 * this.padding) {
            char c = this.maskedText.charAt(this.viewStart);
            ++this.viewStart;
            this.textWidth -= this.font.charWidth(c);
        }
    }

    /**
     * Pulls in trailing characters while they fit. The loop can add one too many, which the check
     * below removes again.
     */
    private void extendEnd() {
        while (this.viewEnd < this.maskedText.length() - 1 && this.textWidth < this.width - 2 * this.padding) {
            char c;
            ++this.viewEnd;
            c = this.maskedText.charAt(this.viewEnd);
            this.textWidth += this.font.charWidth(c);
        }
        if (this.textWidth >= this.width - 2 * this.padding) {
            char c = this.maskedText.charAt(this.viewEnd);
            --this.viewEnd;
            this.textWidth -= this.font.charWidth(c);
        }
    }

    /**
     * Drops trailing characters while too wide, but stops once the character before the cursor is
     * the last one shown, so the cursor stays in view.
     */
    private void retreatEnd() {
        while (this.textWidth >= this.width - 2 * this.padding && this.cursor < this.viewEnd + 1) {
            char c = this.maskedText.charAt(this.viewEnd);
            --this.viewEnd;
            this.textWidth -= this.font.charWidth(c);
        }
    }

    /**
     * Sets active, enabled and finished together; drawField draws nothing while inactive.
     */
    public final void setActive(boolean bl) {
        this.active = bl;
        this.enabled = bl;
        this.finished = bl;
    }

    /**
     * The argument is ignored.
     */
    public final void clearChanged(boolean bl) {
        this.dirty = false;
    }

    public final boolean isChanged() {
        return this.dirty;
    }

    /**
     * Returns the read-only flag.
     */
    public final boolean isActive() {
        return this.readOnly;
    }

    public final void setReadOnly(boolean bl) {
        this.readOnly = bl;
    }

    /**
     * Sets the cursor index directly, with no bounds check or window update.
     */
    public final void setState(int n) {
        this.cursor = n;
    }
}
