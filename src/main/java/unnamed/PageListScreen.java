/*
 * Lists the entries of one page of a paged collection in a ScrollList inside a single shared
 * screen instance. Page changes come from soft keys, taps on the top corners or a typed page
 * number. Each one updates currentPage and then starts request screen 132 with the tag, page,
 * note, fileIndex and flagB. Selecting an entry either opens it, sends a byte command through
 * screen 122, or pops up a list. That list is pageMenu, built from textPath, or inputMenu, which
 * picks a photo from the camera or from a file and uploads it through screen 145. The static
 * pendingPages stack holds AlbumData that restoreState reopens one at a time, newest first.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Graphics;

import vn.com.garvador.bigone.BaseScreen;
import vn.com.garvador.bigone.GameApp;
import vn.com.garvador.bigone.ImageCache2;
import vn.com.garvador.bigone.MainMenuScreen2;
import vn.com.garvador.bigone.MessageBox;

public final class PageListScreen extends BaseScreen {
	public ScrollList pageList;
	public int currentPage;
	public int pageTotal;
	public String title2 = "";
	public String textPath = "";
	public String note = "";
	public int fileIndex = -1;
	public byte kind = -1;
	public byte flagB = -1;
	/**
	 * Number of entries on the current page; onSelect and onListSelect do nothing when it is 0.
	 */
	private short itemCount;
	private InputPage inputMenu;
	private InputPage pageMenu;
	/**
	 * Number of entries parsed from textPath. When it is nonzero, selecting an entry opens
	 * pageMenu instead of acting on it directly.
	 */
	private int pendingCount = 0;
	/**
	 * Cleared with the instance; restoreState reads it without a null check, so it must be set
	 * before a restore.
	 */
	public static Vector pendingPages = null;
	private static PageListScreen instance;

	public PageListScreen() {
		screenId = 44;
		this.pageList = new ScrollList(this.getScreenWidth(), this.getScreenHeight() - 41, GameApp.gameCanvas);
		this.pageList.setPosition(0, 20);
		this.menu = new MenuList(GameApp.whiteFont, 5, GameApp.gameCanvas);
		this.menu.addItem(0, "", false);
		this.menu.addItem(1, "", false);
		this.menu.addItem(4, "Chuyển trang", false);
		this.menu.addItem(3, "", false);
		this.menu.addItem(2, "", false);
		this.menu.layout();
		this.inputMenu = new InputPage("", GameApp.whiteFont, 131, 5, GameApp.gameCanvas);
		AppResources.buildPhotoSourceMenu(this.inputMenu);
		this.inputMenu.setOffset(1);
		this.setHandler(this.pageList);
		this.dialog = new MultiTapTextField(this.getScreenWidth() - 6, 17, GameApp.blackFont);
		this.dialog.setCanvas(GameApp.gameCanvas);
		this.dialog.setMaxLength(100);
	}

	public static PageListScreen getInstance() {
		if (instance == null) {
			instance = new PageListScreen();
		}

		return instance;
	}

	public static void clearInstance() {
		instance = null;
		pendingPages = null;
	}

	public final void paintContent(Graphics g) {
		int width = this.getScreenWidth();
		this.paintBackgroundCentered(g);
		this.paintTitle(g);
		if (this.currentPage > 0) {
			// the "next" arrow rotated by 180 degrees serves as the "previous" arrow
			g.drawRegion(ImageCache2.getInstance().getImage(36), 0, 0, ImageCache2.getInstance().getImage(36).getWidth(),
					ImageCache2.getInstance().getImage(36).getHeight(), 3, 5, 9, 6);
		}

		// The next arrow is hidden on the last page and when there are no pages.
		if (this.currentPage != this.pageTotal - 1 && this.pageTotal != 0) {
			g.drawImage(ImageCache2.getInstance().getImage(36), width - 5, 9, 10);
		}

		this.pageList.paint(g);
		this.paintAll(g);
		this.paintMenu(g);
		this.paintActiveOverlay(g);
		this.paintSoftKeys(g);
	}

	private void updateTitle() {
		if (this.pageTotal > 0) {
			// With title "Album", page index 0 and 3 pages, the title is "Album 1/3". With no
			// pages it is "Album (0)".
			this.setTitle(this.title2 + " " + (this.currentPage + 1) + "/" + this.pageTotal);
		} else {
			this.setTitle(this.title2 + " (0)");
		}

	}

	public final void onSoftKey(int key) {
		super.onSoftKey(key);
		if (!this.hasActiveOverlay()) {
			this.handleKey(key);
		}

	}

	private void handleKey(int key) {
		switch(key) {
		case 2:
			if (this.currentPage > 0) {
				--this.currentPage;
				this.updateTitle();
				// currentPage and the title change before the request, so the title already shows
				// the target page while it loads.
				GameApp.startScreenWithArgs(this, 132, true, new Object[]{new Integer(this.tag), new Integer(this.currentPage), new Byte((byte)1), this.note, new Integer(this.fileIndex), new Byte(this.flagB)});
			}
			break;
		case 3:
			if (this.currentPage < this.pageTotal - 1) {
				++this.currentPage;
				this.updateTitle();
				GameApp.startScreenWithArgs(this, 132, true, new Object[]{new Integer(this.tag), new Integer(this.currentPage), new Byte((byte)1), this.note, new Integer(this.fileIndex), new Byte(this.flagB)});
			}
		}

	}

	protected final void onSelect() {
		ListItem4 item;
		// pageMenu is made the active popup but kept closed; it opens only in the pending branch
		// below.
		this.listBox = this.pageMenu;
		this.listOpen = false;
		if (this.itemCount > 0) {
			item = (ListItem4)this.pageList.getSelectedItem();
			if (this.pendingCount == 0 && item.hasIcon == 1) {
				// Entries with an icon are opened as a new request starting at page 0 with an
				// empty note and byte 0.
				GameApp.startScreenWithArgs(this, 132, true, new Object[]{new Integer(item.tag), new Integer(0), new Byte((byte)0), "", new Integer(this.fileIndex), new Byte(this.flagB)});
			} else if (this.pendingCount == 0) {
				if (item.kind != 0) {
					// Entries of kind 0 are ignored; others send action -1 for their tag.
					this.sendPage((byte)-1, item.tag);
				}
			} else {
				ListItem4 selectedItem = (ListItem4)this.pageList.getSelectedItem();
				if (this.flagB == 13) {
					if (selectedItem.kind == 1 && this.pendingCount >= 2) {
						this.listBox.findItem(1).label = "";
					} else {
						this.listBox.findItem(1).label = "";
					}
				}

				// Opening pageMenu here makes onListSelect receive the choice under offset 111.
				this.listBox.layout();
				this.listOpen = true;
				this.refreshSoftKeys();
				GameApp.resetRepaintTimer();
			}
		}

	}

	public final void refreshSoftKeys() {
		if (!this.hasActiveOverlay()) {
			this.setSoftKeys(1, 1, "Menu", "");
		} else {
			super.refreshSoftKeys();
		}

	}

	public final void open(int tag, Vector pages, int pageTotal, int currentPage, byte noText, String textPath, String title, int albumId, int fileIndex, byte kind, byte flagB) {
		MainMenuScreen.getInstance().needsRefresh = true;
		this.tag = tag;
		// Stored as a short, so it is only meaningful while the page has fewer than 32768 entries.
		this.itemCount = (short)pages.size();
		this.pageTotal = pageTotal;
		this.currentPage = currentPage;
		this.title2 = title;
		this.fileIndex = fileIndex;
		this.kind = kind;
		this.flagB = flagB;
		// A nonzero noText keeps the previous note, so a note survives page changes.
		if (noText == 0) {
			this.note = "";
		}

		this.updateTitle();
		if (!textPath.equals("")) {
			this.textPath = textPath;
			this.pageMenu = new InputPage("", GameApp.whiteFont, 131, 5, GameApp.gameCanvas);
			// Offset 111 is the marker onListSelect uses to tell this list from inputMenu, which
			// uses offset 1.
			this.pageMenu.setOffset(111);
			String[] paths = ByteUtils.split(textPath, "");
			this.pendingCount = paths.length;
			if (this.pendingCount > 0) {
				this.pageMenu.clear();

				// Each textPath entry becomes a pageMenu item whose id is its position, and
				// onListSelect passes that position on as the action byte.
				for(int i = 0; i < paths.length; ++i) {
					this.pageMenu.addItem(i, paths[i], ImageCache2.getInstance().getImage(41), false);
				}

				this.pageMenu.layout();
			}

			this.listBox = this.pageMenu;
		} else {
			this.listBox = null;
			this.textPath = "";
			this.pendingCount = 0;
		}

		// Entry 1 is checked only while a note is set.
		this.menu.setItemChecked(1, !this.note.equals(""));
		this.pageList.setItems(pages);
		this.pageList.layout();
		// albumId is used as the index of the entry to preselect.
		this.pageList.setSelectedIndex(albumId);
	}

	public final void onEnter() {
		int count = this.pageList.getItems().size();

		for(int i = 0; i < count; ++i) {
			ListItem4 item = (ListItem4)this.pageList.getItems().elementAt(i);
			// Drops cached entry images on entry so they are loaded again and the memory is freed.
			item.image = null;
		}

	}

	protected final void onMenuItem(int index) {
		switch(index) {
		case 0:
			this.menuOpen = false;
			// The text typed here comes back through onTextSubmit under mode13 and becomes the
			// note.
			this.showChoiceDialog(0, "", MessageBox.mode13, 255, false);
			break;
		case 1:
			// Clearing the note and reloading the same page shows the page without it.
			this.note = "";
			GameApp.startScreenWithArgs(this, 132, true, new Object[]{new Integer(this.tag), new Integer(this.currentPage), new Byte((byte)1), this.note, new Integer(this.fileIndex), new Byte(this.flagB)});
			break;
		case 2:
			GameApp.changeScreen(MainMenuScreen2.getInstance(), 2, true);
			// Emptying the screen stack keeps back navigation from returning to this screen.
			screenStack.removeAllElements();
			MainMenuScreen2.getInstance().refreshSoftKeys();
			GameApp.resetRepaintTimer();
			break;
		case 3:
			this.showChoiceDialog(0, "", MessageBox.mode14, 255, true);
			break;
		case 4:
			// The reply arrives under mode15 and is handled by parsePageInput.
			this.showChoiceDialog(2, "Chuyển đến trang::", MessageBox.mode15, 10, false);
		}

	}

	public final Object[] getStateArgs() {
		return new Object[]{new Integer(this.tag), new Integer(this.currentPage), new Byte((byte)1), this.note, new Integer(this.fileIndex), new Byte(this.flagB)};
	}

	public final void onEvent(int eventType, Object data) {
		// Read before any branch, and both upload branches need a selected entry for its tag.
		ListItem4 item = (ListItem4)this.pageList.getSelectedItem();
		if (eventType == MessageBox.mode10) {
		   sendText((String)data, (byte)0);
		}
		
		if (eventType == MessageBox.mode11) {
			sendText((String)data, (byte)1);
		}

		if (eventType == MessageBox.mode12) {
			sendText((String)data, (byte)2);
		}

		// Event 26 carries the bytes captured by VideoCaptureCanvas, which onListSelect opened
		// with that id.
		if (eventType == 26) {
			this.enterFullScreen();
			byte[] captured = (byte[])data;
			// The expected total is the data length plus maxItems plus 12: a 5000-byte capture
			// gives 5012 + maxItems.
			FileBrowserScreen.getInstance().setDownloadProgress(captured.length + AppResources.maxItems + 12);
			GameApp.startScreenWithArgs(this, 145, false, new Object[]{new Integer(item.tag), new Integer(this.currentPage), new Integer(captured.length)});
			// The request to screen 145 carrying the length is started before the raw bytes are
			// written to the session.
			GameApp.gameSession.writeRaw(captured);
			GameApp.changeScreen(this, 2);
		}

        // This event id matches the one passed to requestFilePick, and data is the URL of the
        // chosen file.
        if (eventType == FileBrowserScreen.rowHeight) {
            try {
                FileConnection connection;
                // The file is opened read-only, and its size is narrowed to int for the progress
                // total and the request.
                int fileSize = (int)(connection = (FileConnection)Connector.open((String)data, Connector.READ)).fileSize();
                InputStream stream = connection.openInputStream();
                FileBrowserScreen.getInstance().setDownloadProgress(fileSize + AppResources.maxItems + 12);
                GameApp.startScreenWithArgs(this, 145, false, new Object[]{new Integer(item.tag), new Integer(this.currentPage), new Integer(fileSize)});
                FileBrowserScreen.getInstance().readStream(stream, fileSize);
                stream.close();
                connection.close();
            } catch (IOException e) {
                // On a read failure only a popup is shown; the dialog below is still reset.
                e.printStackTrace();
                GameApp.showPopup(-1, "Không thể đọc ảnh", this);
            }
        }
        
        
		// The dialog is reset after every event, handled or not.
		this.dialog.clear();
		this.dialogOpen = false;
	}

	protected final void onTextSubmit(String text) {
		if (this.dialogId == MessageBox.mode13) {
			// A blank note is rejected with a popup and the existing note stays.
			if (text.trim().equals("")) {
				GameApp.showPopup(-1, "", GameApp.currentScreen);
				return;
			}

			this.note = text;
			GameApp.startScreenWithArgs(this, 132, true, new Object[]{new Integer(this.tag), new Integer(this.currentPage), new Byte((byte)1), this.note, new Integer(this.fileIndex), new Byte(this.flagB)});
		}

		if (this.dialogId == MessageBox.mode14) {
			GameApp.startScreenWithArgs(this, 25, true, new Object[]{"" + text});
		}

		if (this.dialogId == MessageBox.mode15) {
			this.parsePageInput(text);
		}

	}

	private void parsePageInput(String input) {
		int target = -1;

		try {
			// Input is 1-based: with 4 pages, "3" gives page index 2. "0", "5" and non-numbers,
			// which become -1 here, are all rejected.
			target = Integer.parseInt(input);
		} catch (Exception e) {
			target = -1;
		}

		if (target <= 0 || target > this.pageTotal) {
			GameApp.showPopup(-1, "Số trang bạn nhập không đúng", this);
			return;
		}
		this.currentPage = target - 1;
		this.updateTitle();
		GameApp.startScreenWithArgs(this, 132, true, new Object[]{new Integer(this.tag), new Integer(this.currentPage), new Byte((byte)1), this.note, new Integer(this.fileIndex), new Byte(this.flagB)});
	}

	public final void restoreState(Object[] args) {
		int size = pendingPages.size();
		AppResources.loggedIn = true;
		// With nothing pending, the saved arguments go straight back into request 132.
		if (size == 0) {
			GameApp.startScreenWithArgs(this, 132, true, args);
		} else {
			// The last element is taken and removed, so the newest pending album is restored
			// first. Its fields are passed to open() by position.
			AlbumData data = (AlbumData)pendingPages.elementAt(size - 1);
			instance.open(data.albumId, data.photos, data.ownerId, data.total, data.privacy, data.name, data.description, data.createdAt, data.coverId, data.status, data.flags);
			// loggedIn was set true just above, so this transition is always mode 2.
			GameApp.changeScreen(instance, AppResources.loggedIn ? 2 : 1);
			AppResources.loggedIn = false;
			pendingPages.removeElementAt(size - 1);
		}

	}

	public final void onPointerPressed(int x, int y) {
		super.onPointerPressed(x, y);
		if (x > this.getScreenWidth() - 15 && y < 20) {
			this.handleKey(3);
		} else if (x < 15 && y < 20) {
			this.handleKey(2);
		}

	}

	public final void onListSelect(int index) {
		super.onListSelect(index);
		// The list's offset tells which popup made the choice: 111 for pageMenu, 1 for inputMenu.
		int state = this.listBox.getOffset();
		if (state == 111) {
			ListItem4 selectedItem = (ListItem4)this.pageList.getSelectedItem();
			if (this.itemCount > 0) {
				this.sendPage((byte)index, selectedItem.tag);
				this.listOpen = false;
				this.refreshSoftKeys();
				GameApp.resetRepaintTimer();
			}
		} else if (state == 1) {
			if (index == 0) {
				// Index 0 takes a camera capture, and any other index opens the file picker. Both
				// report back through onEvent.
				VideoCaptureCanvas.open(26, this);
			} else {
			    FileBrowserScreen.getInstance().requestFilePick(FileBrowserScreen.rowHeight, this);
			}    
		}

	}

	private void sendPage(byte action, int tag) {
		// The payload is the tag bytes followed by one action byte, sent as command 6 with its
		// length.
		byte[] idBytes = ByteUtils.intToBytes(tag);
		byte[] actionArr = ByteUtils.concat(new byte[]{}, new byte[]{action});
		byte[] payload = ByteUtils.concat(idBytes, actionArr);
		GameApp.startScreenWithArgs(this, 122, true, new Object[]{new Short((short)6), new Integer(payload.length), payload});
	}

	private void sendText(String text, byte layer) {
		if ("".equals(text.trim())) {
			GameApp.showPopup(-1, AppResources.promptEnterContent, this);
		} else {
			ListItem4 selectedItem = (ListItem4)this.pageList.getSelectedItem();
			byte[] idBytes = ByteUtils.intToBytes(selectedItem.tag);
			byte[] pageBytes = ByteUtils.intToBytes(this.currentPage);
			// The payload is the entry tag, the page index, the layer byte and then the UTF-8
			// text, sent as command 7.
			byte[] payload = ByteUtils.concat(ByteUtils.concat(idBytes, pageBytes), new byte[]{layer});

			try {
				payload = ByteUtils.concat(payload, text.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
			}

			GameApp.startScreenWithArgs(this, 122, true, new Object[]{new Short((short)7), new Integer(payload.length), payload});
		}

	}

	public final void onListClose() {
		this.menuOpen = false;
		// Makes the photo-source list the active popup and shows it; its choices arrive in
		// onListSelect under offset 1.
		this.listBox = this.inputMenu;
		this.listOpen = true;
		this.refreshSoftKeys();
		GameApp.resetRepaintTimer();
	}
}
