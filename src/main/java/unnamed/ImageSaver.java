/*
 * Background task that writes a byte array, from a given offset to its end, to a file URL. It
 * reports success or failure in a popup on the current screen. An existing file at that URL is
 * deleted and recreated, so the old contents are always replaced.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import vn.com.garvador.bigone.GameApp;

// ###############################################################################
// image saver thread
final class ImageSaver implements Runnable {
    private final String fileName;
    private final byte[] data;
    private final int offset;

    ImageSaver(String fileName, byte[] data, int offset) {
        this.fileName = fileName;
        this.data = data;
        this.offset = offset;
    }

    public final void run() {
        FileConnection connection = null;
        OutputStream stream = null;
        try {
            // Mode 3 is Connector.READ_WRITE, which the delete and create calls need.
            if ((connection = (FileConnection) Connector.open(this.fileName, 3)).exists()) {
                connection.delete();
            }

            connection.create();
            (stream = connection.openOutputStream()).write(this.data, this.offset, this.data.length - this.offset);
            stream.close();
            // Clearing the reference keeps the finally block from closing the stream a second
            // time.
            stream = null;
            connection.close();
            GameApp.showPopup(-1, new StringBuffer().append("Lưu ảnh thành công: ").append(this.fileName).toString(), GameApp.currentScreen);
        } catch (IOException e) {
            GameApp.showPopup(-1, "Lưu ảnh không thành công", GameApp.currentScreen);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
