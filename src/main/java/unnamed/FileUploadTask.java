/*
 * Runs on its own thread to post a file from device storage to the wall shown by ProfileScreen. It
 * opens the file read-only, sets the upload progress total, sends the post request header, streams
 * the file bytes and finally writes the owner's tab byte, in that order. An IOException shows a
 * popup on the current screen.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import vn.com.garvador.bigone.GameApp;

final class FileUploadTask implements Runnable {

   private final ProfileScreen owner;
   private final String path;
   private final String title;
   private final int userId;
   private final byte kind;

   FileUploadTask(ProfileScreen screen, String path, String title, int userId, byte kind) {
      owner = screen;
      this.path = path;
      this.title = title;
      this.userId = userId;
      this.kind = kind;
   }

   public final void run() {
      try {
         FileConnection fileConn = (FileConnection) Connector.open(this.path, 1);
         int fileSize = (int) fileConn.fileSize();
         InputStream is = fileConn.openInputStream();
         FileBrowserScreen downloadScreen = FileBrowserScreen.getInstance();
         // The total is built the same way as the in-memory upload in ProfileScreen.onSelect. For
         // example, a 1000 byte file titled "hi" gives 13 + 1000 + maxItems + 2 + 1.
         int totalSize = 13 + fileSize + AppResources.maxItems + this.title.length() + 1;
         downloadScreen.setDownloadProgress(totalSize);

         ProfileScreen targetView = ProfileScreen.getInstance();
         GameApp.startScreenWithArgs(targetView, 0x3e, false,
                 new Object[] { new Integer(owner.tag),
                         new Integer(this.userId), new Byte(this.kind),
                         this.title, new Integer(fileSize) });

         FileBrowserScreen.getInstance();
         FileBrowserScreen.readStream(is, fileSize);
         GameApp.gameSession.writeRaw(new byte[] { owner.tab });

         is.close();
         fileConn.close();
      } catch (IOException e) {
         GameApp.showPopup(-1, "Không thể đọc ảnh", GameApp.currentScreen);
      }
   }
}
