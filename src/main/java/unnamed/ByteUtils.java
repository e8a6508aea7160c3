package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import vn.com.garvador.bigone.GameApp;

/**
 * Static helpers: sprite-strip and 3-slice drawing, hit tests, big-endian byte codecs, text
 * formatting and input validation.
 */
public final class ByteUtils {

    /**
     * Draws frame `frame` of a horizontal strip of `count` equal frames at (x, y) with the anchor.
     */
    public static void drawFrame(Graphics g, int x, int y, int anchor, Image strip, int frame, int count) {
        // Frame width is rounded down, so a 120 px strip of 4 frames gives 30 px frames, and frame
        // 2 starts at x 60. Leftover columns at the right of the strip are never drawn.
        int w = strip.getWidth() / count;
        drawPart(g, strip, frame * w, 0, w, strip.getHeight(), x, y, anchor);
    }

    /**
     * Same as drawFrame for a strip turned by 90 degrees, whose frames are stacked top to bottom.
     */
    public static void drawSpriteRotated(Graphics g, int x, int y, int anchor, Image strip, int frame, int count) {
        // Frame height is rounded down in the same way: a 90 px strip of 3 frames gives 30 px
        // frames, and frame 1 starts at y 30.
        int h = strip.getHeight() / count;
        drawPart(g, strip, 0, frame * h, strip.getWidth(), h, x, y, anchor);
    }

    // Draws the w x h part of img at (srcX, srcY) through a clip, placed by the anchor.
    private static void drawPart(Graphics g, Image img, int srcX, int srcY, int w, int h, int x, int y, int anchor) {
        // HCENTER wins over RIGHT, and VCENTER over BOTTOM. Halving rounds down, so a 31 px part
        // centred on x 100 starts at 85.
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= w >> 1;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= w;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= h >> 1;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= h;
        }
        // The caller's clip is saved because clipRect below narrows it for every later draw until
        // it is restored.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // clipRect intersects the current clip, so the part never draws outside the area the
        // caller had allowed.
        g.clipRect(x, y, w, h);
        // The whole image is shifted back by the source offset, so only the wanted part falls
        // inside the clip.
        g.drawImage(img, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Draws a 3-slice bar `width` wide at (x, y): the image's left and right caps at both ends
     * and its middle part repeated between them.
     */
    public static void drawTiled(Graphics g, int x, int y, Image img, int width, int leftCap, int rightCap) {
        int h = img.getHeight();
        // The middle is whatever lies between the caps. A 40 px image with 8 px caps gives a 24 px
        // middle.
        int middle = img.getWidth() - leftCap - rightCap;
        int end = x + width - rightCap;
        drawPart(g, img, 0, 0, leftCap, h, x, y, Graphics.TOP | Graphics.LEFT);
        // The last middle tile is cut to fit. With width 100, x 0 and 8 px caps, end is 92 and
        // tiles start at 8, 32, 56 and 80; the last one is 12 px wide.
        for (int cx = x + leftCap; cx < end; cx += middle) {
            drawPart(g, img, leftCap, 0, Math.min(middle, end - cx), h, cx, y, Graphics.TOP | Graphics.LEFT);
        }
        drawPart(g, img, leftCap + middle, 0, rightCap, h, end, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * True when (px, py) lies in the rectangle, edges included.
     */
    public static boolean pointInRect(int px, int py, int x, int y, int w, int h) {
        // With both edges included, a rectangle of w 10 takes 11 pixel columns, x to x + 10.
        return px >= x && px <= x + w && py >= y && py <= y + h;
    }

    public static int readInt(byte[] b) {
        return readInt(b, 0);
    }

    /**
     * Big-endian int at the offset.
     */
    public static int readInt(byte[] b, int offset) {
        // Each byte is masked with 0xFF so a negative byte does not sign-extend into the higher
        // bits. {0, 0, 1, 0} gives 256. Four bytes are needed from the offset.
        return (b[offset] & 0xFF) << 24 | (b[offset + 1] & 0xFF) << 16 | (b[offset + 2] & 0xFF) << 8 | b[offset + 3] & 0xFF;
    }

    /**
     * Big-endian long from the first 8 bytes.
     */
    public static long bytesToLong(byte[] b) {
        // The low half is masked to a long, so its sign bit does not fill the upper 32 bits.
        return (long) readInt(b, 0) << 32 | readInt(b, 4) & 0xFFFFFFFFL;
    }

    public static byte[] intToBytes(int value) {
        // This is the inverse of readInt: 256 gives {0, 0, 1, 0}.
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    public static byte[] concat(byte[] a, byte[] b) {
        byte[] result = new byte[a.length + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    /**
     * Splits at every separator; an empty separator leaves the text whole.
     */
    public static String[] split(String text, String separator) {
        Vector parts = new Vector();
        int start = 0;
        int index;
        // The length test comes first because indexOf with an empty separator always finds a match
        // at start, which would never advance. "a,,b" split on "," gives "a", "", "b", and a
        // trailing separator leaves an empty last part.
        while (separator.length() > 0 && (index = text.indexOf(separator, start)) != -1) {
            parts.addElement(text.substring(start, index));
            start = index + separator.length();
        }
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /**
     * Groups the digits by thousands, e.g. 1234567 with '.' gives "1.234.567".
     */
    public static String formatNumber(int value, char separator) {
        // The value is widened to long before abs, so Integer.MIN_VALUE prints as 2147483648
        // instead of staying negative.
        String digits = String.valueOf(Math.abs((long) value));
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < digits.length(); i++) {
            // A separator goes before a digit when the digits left are a multiple of 3. For
            // "1234567" that happens at i 1 (6 left) and at i 4 (3 left).
            if (i > 0 && (digits.length() - i) % 3 == 0) {
                buffer.append(separator);
            }
            buffer.append(digits.charAt(i));
        }
        return value < 0 ? "-" + buffer.toString() : buffer.toString();
    }

    /**
     * Mode 1 gives the time "hh:mm:ss", any other mode the date "dd/mm/yyyy".
     */
    public static String formatDate(Date date, int mode) {
        // The fields are read in the default time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        if (mode == 1) {
            return padLeft(calendar.get(Calendar.HOUR_OF_DAY), 2) + ":" + padLeft(calendar.get(Calendar.MINUTE), 2) + ":"
                    + padLeft(calendar.get(Calendar.SECOND), 2);
        }
        // Calendar.MONTH counts from 0, hence the + 1. The year is not padded.
        return padLeft(calendar.get(Calendar.DAY_OF_MONTH), 2) + "/" + padLeft(calendar.get(Calendar.MONTH) + 1, 2) + "/"
                + calendar.get(Calendar.YEAR);
    }

    /**
     * The number in decimal, padded with leading zeros to `width` digits, e.g. 7 gives "07".
     */
    public static String padLeft(int value, int width) {
        StringBuffer buffer = new StringBuffer(String.valueOf(value));
        // A value that already has width digits or more is returned whole.
        while (buffer.length() < width) {
            buffer.insert(0, '0');
        }
        return buffer.toString();
    }

    /**
     * Symmetric obfuscation keyed by the session key: applying it twice gives the text back.
     */
    public static String encrypt(short key, String text) {
        StringBuffer buffer = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            // Only the low 5 bits of key + i are used, so each character changes by at most 31.
            // XOR undoes itself with the same key, and decoding has to start from the same first
            // character because i shifts the mask.
            buffer.append((char) (text.charAt(i) ^ ((key + i) & 0x1F)));
        }
        return buffer.toString();
    }

    /**
     * The text as shown and sent where emoticon codes are drawn as icons (BitmapFont
     * drawStringWithIcons/iconStringWidth): it is passed on as it stands.
     */
    public static String toIconText(String text) {
        return text;
    }

    /**
     * No character but digits: the empty text too, which the search takes as an age with no bound.
     */
    public static boolean isNumeric(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) < '0' || text.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }

    /**
     * 10 to 11 digits, starting with 0.
     */
    public static boolean isPhoneNumber(String text) {
        // The length test runs before charAt(0), so the empty text never reaches it.
        return isNumeric(text) && text.length() >= 10 && text.length() <= 11 && text.charAt(0) == '0';
    }

    /**
     * 4 to 20 characters, only letters, digits and '_'.
     */
    public static boolean isValidName(String name) {
        if (name.length() < 4 || name.length() > 20) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // Only ASCII letters pass; accented letters are rejected.
            if (!(c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || c == '_')) {
                return false;
            }
        }
        return true;
    }

    // The year has two digits (19yy), as the profile form takes it.
    public static boolean isValidDate(String day, String month, String year) {
        // Empty fields are rejected here because isNumeric accepts the empty text.
        if (day.length() == 0 || month.length() == 0 || year.length() == 0
                || !isNumeric(day) || !isNumeric(month) || !isNumeric(year)) {
            return false;
        }
        int d = Integer.parseInt(day);
        int m = Integer.parseInt(month);
        // "95" gives 1995 and "0" gives 1900.
        int y = 1900 + Integer.parseInt(year);
        // This is the Gregorian leap rule. 1900 is not a leap year, so 29/2 with year "00" fails,
        // while year "96" allows it.
        int[] monthDays = {31, y % 4 == 0 && (y % 100 != 0 || y % 400 == 0) ? 29 : 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        // The month range is tested before monthDays is indexed, and && stops there, so a month of
        // 0 or 13 returns false without indexing.
        return y >= 1900 && m >= 1 && m <= 12 && d >= 1 && d <= monthDays[m - 1];
    }

    /**
     * A JAD/manifest property of the MIDlet, "" when it is not set.
     */
    public static String getAppProperty(String key) {
        String value = GameApp.midlet.getAppProperty(key);
        // null becomes "", so callers can compare the result without a null check.
        return value == null ? "" : value;
    }
}
