package unnamed;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

import vn.com.garvador.bigone.GameApp;

final class FileListTask
implements Runnable {
    private final FileBrowserScreen browser;

    FileListTask(FileBrowserScreen browser) {
        this.browser = browser;
    }

    @Override
    public final void run() {
        FileConnection conn = null;
        // Clearing first means a failed listing leaves the list empty, or holding only the rows
        // added before the error.
        FileBrowserScreen.getFiles(this.browser).removeAllElements();
        int idx = 0;
        try {
            Enumeration entries;
            if ("/".equals(FileBrowserScreen.getPath(this.browser))) {
                entries = FileSystemRegistry.listRoots();
            } else {
                // Access mode 1 is Connector.READ.
                conn = (FileConnection)Connector.open(new StringBuffer().append("file:///").append(FileBrowserScreen.getPath(this.browser)).toString(), 1);
                entries = conn.list();
                // The ".." row takes index 0 with type 1. Real entries then start at index 1, so
                // row indexes stay in step with list positions.
                FileBrowserScreen.getFiles(this.browser).addElement(new ListRow(0, "..", (byte) 1));
                ++idx;
            }
            while (entries.hasMoreElements()) {
                String entry = (String)entries.nextElement();
                // Directory names from FileConnection.list end in '/'. An empty entry name would
                // make charAt(-1) throw.
                if (entry.charAt(entry.length() - 1) == '/') {
                    FileBrowserScreen.getFiles(this.browser).addElement(new ListRow(idx, entry, (byte) 0));
                    ++idx;
                    continue;
                }
                FileBrowserScreen.getFiles(this.browser).addElement(new ListRow(idx, entry, FileBrowserScreen.detectMediaType(this.browser, entry)));
                ++idx;
            }
            if (conn != null) {
                conn.close();
            }
        }
        catch (IOException e) {
            GameApp.showPopup(-1, e.getMessage(), FileBrowserScreen.getInstance());
        }
        // This runs after the catch as well, so the widget always reflects whatever getFiles
        // holds.
        FileBrowserScreen.getList(this.browser).setItems(FileBrowserScreen.getFiles(this.browser));
        FileBrowserScreen.getList(this.browser).layout();
        FileBrowserScreen.getList(this.browser).setSelectedIndex(0);
        GameApp.resetRepaintTimer();
    }
}
