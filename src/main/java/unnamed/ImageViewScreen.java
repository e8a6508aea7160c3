package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import vn.com.garvador.bigone.BaseScreen;
import vn.com.garvador.bigone.GameApp;

/**
 * Zoomed photo viewer opened from ChapterViewScreen: the photo at its large size (image type
 * 15), moved with the arrow keys; back returns to the chapter view.
 */
public final class ImageViewScreen extends BaseScreen {
    private static ImageViewScreen instance;
    private int imageId = -1;
    private Image image = null;
    private int offsetX;
    private int offsetY;

    public static ImageViewScreen getInstance() {
        if (instance == null) {
            instance = new ImageViewScreen();
        }
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    /**
     * Shows the photo with the given id, centred.
     */
    public final void reset(int imageId) {
        this.imageId = imageId;
        // The image is dropped so the new id is loaded on the next paint.
        this.image = null;
        this.offsetX = 0;
        this.offsetY = 0;
    }

    public final void paintContent(Graphics g) {
        int w = getScreenWidth();
        int h = getScreenHeight();
        g.setColor(0);
        g.fillRect(0, 0, w, h);
        if (image == null) {
            image = ImageCache.getInstance().getImage(imageId, (byte) 15);
        }
        if (image != null) {
            // The offset is subtracted, so a positive offsetX brings more of the right side into
            // view.
            g.drawImage(image, (w >> 1) - offsetX, (h >> 1) - offsetY, Graphics.HCENTER | Graphics.VCENTER);
        }
        paintSoftKeys(g);
    }

    public final void refreshSoftKeys() {
        if (!hasActiveOverlay()) {
            setSoftKeys(-1, 1, "", "Trở về");
        } else {
            super.refreshSoftKeys();
        }
    }

    /**
     * Keys 0 to 3 (up, down, left, right) move the photo by 20 pixels, as far as its edges allow.
     */
    protected final void onSoftKey(int key) {
        super.onSoftKey(key);
        // Keys do nothing until the image is loaded, since its size is needed for the bounds.
        if (hasActiveOverlay() || image == null) {
            return;
        }
        // The limit is half the overflow on each side. A 400 px wide image on a 240 px screen
        // moves 80 px each way, so its edge stops at the screen edge. An image smaller than the
        // screen stays centred.
        int maxX = Math.max(0, (image.getWidth() - getScreenWidth()) >> 1);
        int maxY = Math.max(0, (image.getHeight() - getScreenHeight()) >> 1);
        switch (key) {
            case 0:
                offsetY = Math.max(offsetY - 20, -maxY);
                break;
            case 1:
                offsetY = Math.min(offsetY + 20, maxY);
                break;
            case 2:
                offsetX = Math.max(offsetX - 20, -maxX);
                break;
            case 3:
                offsetX = Math.min(offsetX + 20, maxX);
                break;
        }
        GameApp.resetRepaintTimer();
    }
}
