package unnamed;

import javax.microedition.lcdui.Canvas;

import vn.com.garvador.bigone.GameApp;

/**
 * Turns device key codes into the command numbers the screens read: -201 left soft key, -202 right
 * soft key, -203 fire, -204 clear, 221 to 224 up, down, left and right. Digit, star, pound and
 * other character codes pass through unchanged.
 */
public final class KeyMapper {
    private static KeyMapper instance;

    public static KeyMapper getInstance() {
        if (instance == null) {
            instance = new KeyMapper();
        }
        return instance;
    }

    // Soft keys: -6/-7 on most phones, -21/-22 on others.
    public int map(int keyCode) {
        if (keyCode == -6 || keyCode == -21) {
            return -201;
        }
        if (keyCode == -7 || keyCode == -22) {
            return -202;
        }
        return mapKey(keyCode);
    }

    /**
     * The text canvases handle their soft keys as commands, so only clear, fire and the arrows are
     * mapped here.
     */
    public int mapKey(int keyCode) {
        // Clear is tested before the sign check so that -8 becomes -204 and is never passed to
        // getGameAction.
        if (keyCode == -8) {
            return -204;
        }
        // Non-negative codes are characters, such as digits, star and pound, and are returned
        // without asking the canvas.
        if (keyCode >= 0) {
            return keyCode;
        }
        // An unknown code makes getGameAction throw. Any other action falls through too, and the
        // raw negative code is returned.
        try {
            switch (GameApp.gameCanvas.getGameAction(keyCode)) {
                case Canvas.UP:
                    return 221;
                case Canvas.DOWN:
                    return 222;
                case Canvas.LEFT:
                    return 223;
                case Canvas.RIGHT:
                    return 224;
                case Canvas.FIRE:
                    return -203;
            }
        } catch (IllegalArgumentException e) {
        }
        return keyCode;
    }
}
