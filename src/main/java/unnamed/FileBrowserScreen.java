/*
 * Browses the device file system so that a waiting screen can pick an image file. requestFilePick
 * checks that the file connection API is present, stores the caller's pending index and starts a
 * background listing. Selecting a row starts a FileOpenTask on its own thread. changeDirectory
 * updates the current path and reloads the list, while openFile hands the chosen image's file URL
 * to the screen on top of the shared screen stack. readStream and the download size fields send a
 * file's bytes to the game session in 20 KB chunks while a progress text is shown.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class FileBrowserScreen extends vn.com.garvador.bigone.BaseScreen {
	private static FileBrowserScreen instance;
	private ScrollList list;
	/**
	 * Rows listed for currentPath; onSelect does nothing while this is empty.
	 */
	private Vector files;
	/**
	 * The root is "/". Below it, the path is built by appending entry names exactly as they are
	 * given.
	 */
	private String currentPath;
	/**
	 * Index passed back with the chosen file URL; it is set by requestFilePick.
	 */
	private int pendingIndex;
	public static int rowHeight;
	/**
	 * Total bytes of the current transfer; it stays -1 until setDownloadProgress runs.
	 */
	private int downloadSize;

	public FileBrowserScreen() {
		this.downloadSize = -1;
		screenId = 33;
		this.list = new ScrollList(this.getScreenWidth(),
				this.getScreenHeight() - 41, vn.com.garvador.bigone.GameApp.gameCanvas);
		this.list.setPosition(0, 20);
		this.files = new Vector();
		this.setHandler(this.list);
		this.currentPath = "/";
		super.menu = new MenuList(vn.com.garvador.bigone.GameApp.whiteFont, 5, vn.com.garvador.bigone.GameApp.gameCanvas);
		super.menu.addItem(0, "Màn hình chính", false);
		super.menu.layout();
		this.setTitle("File hệ thống");
	}

	public static FileBrowserScreen getInstance() {
		if (instance == null) {
			instance = new FileBrowserScreen();
		}
		return instance;
	}

	public static void clearInstance() {
		instance = null;
	}

	public final void paintContent(final Graphics graphics) {
		this.paintBackgroundCentered(graphics);
		this.list.paint(graphics);
		this.paintTitle(graphics);
		this.paintAll(graphics);
		this.paintMenu(graphics);
		this.paintActiveOverlay(graphics);
		this.paintSoftKeys(graphics);
	}

	protected final void onSelect() {
		if (this.files.size() > 0) {
			final String label = ((ListRow) this.list.getSelectedItem()).getLabel();
			// The task gets the row label and runs on a new thread, so this handler returns at
			// once.
			new Thread(new FileOpenTask(this, label)).start();
		}
	}

	protected final void onMenuKey() {
	}

	public final void refreshSoftKeys() {
		if (!this.hasActiveOverlay()) {
			this.setSoftKeysWithCenter(1, 1, 1, "Menu", "Trở về", "Chọn");
		} else {
			super.refreshSoftKeys();
		}
	}

	private void onListClose() {
		// Reloads the listing for currentPath on a new thread.
		new Thread(new FileListTask(this)).start();
	}

	final void changeDirectory(final String s) {
		// At the root, a name replaces the path whole, and ".." is ignored because there is no
		// parent.
		if (this.currentPath.equals("/")) {
			if (s.equals("..")) {
				return;
			}
			this.currentPath = s;
		} else if (s.equals("..")) {
			final int lastIndex;
			// The search starts at length-2 to skip the trailing separator. Example: "/a/b/" finds
			// '/' at index 2 and gives "/a/"; "E:/" finds none and returns to "/".
			if ((lastIndex = this.currentPath.lastIndexOf('/',
					this.currentPath.length() - 2)) != -1) {
				this.currentPath = this.currentPath.substring(0, lastIndex + 1);
			} else {
				this.currentPath = "/";
			}
		} else {
			this.currentPath = new StringBuffer().append(this.currentPath).append(s)
					.toString();
		}
		// Each change reloads the list; ".." at the root returns before this line.
		this.onListClose();
	}

	final void openFile(final String s) {
		final String extension = getExtension(s);
		final String upperCase = extension.toUpperCase();
		// Only PNG, JPG and JPEG are accepted, in any letter case; other files raise a popup.
		if ((upperCase.equals("PNG") | upperCase.equals("JPG"))
				| upperCase.equals("JPEG")) {
			final String string = new StringBuffer().append("file://localhost/")
					.append(this.currentPath).append(s).toString();
			// The top entry of the shared screen stack is read as a PendingAction. Its screen
			// receives the URL tagged with pendingIndex, and then the entry is removed.
			final vn.com.garvador.bigone.PendingAction pendingAction =
					(vn.com.garvador.bigone.PendingAction) vn.com.garvador.bigone.BaseScreen.screenStack.lastElement();
			pendingAction.screen.onEvent(this.pendingIndex, string);
			final int size = vn.com.garvador.bigone.BaseScreen.screenStack.size();
			vn.com.garvador.bigone.BaseScreen.screenStack.removeElementAt(size - 1);
		} else {
			vn.com.garvador.bigone.GameApp.showPopup(-1, "Chọn file không hợp lệ", this);
		}
	}

	private static String getExtension(final String s) {
		// 46 is '.'. With no dot, lastIndexOf gives -1, so the whole name comes back; for example
		// "readme" gives "readme".
		return s.substring(s.lastIndexOf(46) + 1);
	}

	public final void requestFilePick(final int pendingIndex,
			final vn.com.garvador.bigone.BaseScreen baseScreen) {
		// Without this property a popup is shown and the screen does not change.
		if (System.getProperty(
				"microedition.io.file.FileConnection.version") != null) {
			this.pushScreen(baseScreen);
			this.pendingIndex = pendingIndex;
			this.onListClose();
			vn.com.garvador.bigone.GameApp.changeScreen(this, 1);
		} else {
			vn.com.garvador.bigone.GameApp.showPopup(-1,
					"Điện thoại của bạn không hỗ trợ tính năng này", this);
		}
	}

	// Reads the stream in 20 KB chunks and hands each chunk to the session
	public static void readStream(final InputStream inputStream, final int length) throws IOException {
		// Example: 50000 bytes give 2 full chunks plus a remainder of 9040, so 3 chunks, the last
		// sized 9040. A length of 0 writes nothing.
		short chunkCount = (short) (length / 20480);
		if (length % 20480 > 0) {
			++chunkCount;
		}
		ImageCache.getInstance().ensureFreeMemory(20480);
		byte[] buffer = new byte[20480];
		for (short chunk = 0; chunk < chunkCount; ++chunk) {
			int size;
			if (chunk == chunkCount - 1) {
				size = length - (chunkCount - 1) * 20480;
			} else {
				size = 20480;
			}
			if (chunk == chunkCount - 1) {
				// writeRaw takes the whole array, so the last chunk gets a buffer of exact size
				// and no bytes from the previous chunk are sent.
				buffer = new byte[size];
				System.gc();
			}
			int filled = 0;
			// read may return fewer bytes than asked, so the loop runs until the chunk is full or
			// the stream reports its end with -1.
			while (filled < size) {
				final int count = inputStream.read(buffer, filled, size - filled);
				if (count < 0) {
					break;
				}
				filled += count;
			}
			vn.com.garvador.bigone.GameApp.gameSession.writeRaw(buffer);
		}
	}

	public final int getDownloadSize() {
		return this.downloadSize;
	}

	public final void setDownloadProgress(final int downloadSize) {
		this.downloadSize = downloadSize;
		// Uses integer division, so 50000 bytes show as "48kb"; the percentage starts at 0.
		vn.com.garvador.bigone.GameApp.transition.setText(new StringBuffer().append("Đang tải:0%(0kb/")
				.append(downloadSize / 1024).append("kb)").toString());
	}

	protected final void onMenuItem(final int n) {
		switch (n) {
		case 0: {
			MainMenuScreen.getInstance().openScreen(2);
		}
		}
	}

	static Vector getFiles(final FileBrowserScreen fileBrowserScreen) {
		return fileBrowserScreen.files;
	}

	static String getPath(final FileBrowserScreen fileBrowserScreen) {
		return fileBrowserScreen.currentPath;
	}

	/**
	 * Maps the extension to a media code: 2 for PNG/JPG/JPEG, 3 for MP3/WMV, 4 for TXT, 6 for
	 * MP4/3GP/MPEG/AVI and 5 otherwise. Example: "clip.3gp" gives 6.
	 */
	static byte detectMediaType(final FileBrowserScreen fileBrowserScreen, final String s) {
		final String extension = getExtension(s);
		final String upperCase = extension.toUpperCase();
		if ((upperCase.equals("PNG") | upperCase.equals("JPG"))
				| upperCase.equals("JPEG")) {
			return 2;
		}
		if (upperCase.equals("MP3") | upperCase.equals("WMV")) {
			return 3;
		}
		if (upperCase.equals("TXT")) {
			return 4;
		}
		if (upperCase.equals("MP4") | upperCase.equals("3GP")
				| upperCase.equals("MPEG") | upperCase.equals("AVI")) {
			return 6;
		}
		return 5;
	}

	static ScrollList getList(final FileBrowserScreen fileBrowserScreen) {
		return fileBrowserScreen.list;
	}

	static {
		FileBrowserScreen.rowHeight = 36;
	}
}
