/*
 * Background task that opens the file at ChatScreen.pendingPath for reading, reports its size to
 * the file browser and the chat screen, then hands the open stream to
 * FileBrowserScreen.readStream. A read failure shows an error popup on the current screen.
 * Whatever the outcome, the pending path and id are reset afterwards.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import vn.com.garvador.bigone.GameApp;

// ###############################################################################
// file loader thread
final class FileLoader implements Runnable {
    FileLoader(ChatScreen screen) {
    }

    public final void run() {
        try {
            FileConnection connection;
            // Mode 1 is Connector.READ. The file size is cast to int before it is used for
            // progress and passed as an argument.
            int fileSize = (int) (connection = (FileConnection) Connector.open(ChatScreen.pendingPath, 1)).fileSize();
            InputStream stream = connection.openInputStream();
            FileBrowserScreen.getInstance().setDownloadProgress(fileSize + AppResources.maxItems + 8);
            GameApp.startScreenWithArgs(ChatScreen.getInstance(), 138, false, new Object[]{new Integer(ChatScreen.pendingId), new Integer(fileSize)});
            FileBrowserScreen.getInstance();
            FileBrowserScreen.readStream(stream, fileSize);
            stream.close();
            connection.close();
        } catch (IOException e) {
            GameApp.showPopup(-1, "Không thể đọc ảnh", GameApp.currentScreen);
        }

        // This reset runs after both success and failure, because the catch block does not return.
        ChatScreen.pendingPath = null;
        ChatScreen.pendingId = -1;
    }
}
