/*
 * Shows one image from a paged set inside a single shared screen instance. open() feeds setup(),
 * which copies the position out of a PhotoSelection and resets the image. paintContent loads the
 * image lazily from ImageCache whenever thumbnail is null. Paging and zoom act only once that
 * image is loaded, and each page change clears it again so the next paint fetches the new id.
 * getStateArgs and restoreState carry the screen's arguments in a fixed order that feeds back into
 * open().
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import vn.com.garvador.bigone.BaseScreen;
import vn.com.garvador.bigone.GameApp;
import vn.com.garvador.bigone.ImageCache2;
import vn.com.garvador.bigone.MessageBox;

public final class ChapterViewScreen extends BaseScreen {
	/**
	 * Compared with GameApp.userInfo.id to decide ownership; it comes from setup's first argument,
	 * not from the page id kept in tag.
	 */
	private int fileId;
    /**
     * Null means "not loaded yet": paintContent fills it, and handleKey and onSelect ignore input
     * until it is set.
     */
    private Image thumbnail = null;
	public CacheEntry fileInfo = null;
	private PhotoSelection itemData;
	private ListItem5 pageSource;
	/**
	 * Both stay -1 when no PhotoSelection is given, which hides the page arrows and the page
	 * title.
	 */
	private int pageCount;
	private int pageIndex;
	private byte zoomFlag = 0;
	private byte lockFlag = 0;
	private byte sizeFlag = 0;
	private MenuList menuBox;
	private boolean menuEnabled = true;
	private static ChapterViewScreen instance;

	public ChapterViewScreen() {
		screenId = 28;
		this.dialog = new MultiTapTextField(this.getScreenWidth() - 6, 17, GameApp.blackFont);
		this.dialog.setCanvas(GameApp.gameCanvas);
		this.dialog.setMaxLength(100);
		this.menuBox = new MenuList(GameApp.whiteFont, 5, GameApp.gameCanvas);
		this.menuBox.addItem(0, "", false);
		this.menuBox.addItem(1, "Thích", false);
		this.menuBox.addItem(2, "Chọn làm avatar", false);
		this.menuBox.addItem(3, "", false);
		this.menuBox.addItem(4, "", false);
		this.menuBox.addItem(5, "", false);
		this.menuBox.layout();
	}

	private void setup(int tag, ListItem5 pageSource, int flags, PhotoSelection item, byte zoomFlag, byte lockFlag, byte sizeFlag) {
		this.fileId = tag;
		this.pageSource = pageSource;
		this.tag = flags;
		this.itemData = item;
		this.pageIndex = -1;
		this.pageCount = -1;
		this.zoomFlag = zoomFlag;
		this.lockFlag = lockFlag;
		this.sizeFlag = sizeFlag;
		this.menuBox.setItemChecked(0, this.lockFlag == 1);
		this.menuBox.setItemChecked(1, this.sizeFlag == 1);
		this.menuBox.setItemChecked(2, this.zoomFlag == 1);
		// Entry 3 is checked only for an id other than the current user's and other than -1.
		this.menuBox.setItemChecked(3, (tag != GameApp.userInfo.id) & tag != -1);
		boolean itemValid = item != null && item.flags != -1;
		// Entry 4 needs a photo or memory-card directory and a selection whose flags are not -1,
		// since saving writes into one of those directories.
		this.menuBox.setItemChecked(4, (AppResources.photosDir != null | AppResources.memoryCardDir != null) & itemValid);
		if (this.menuEnabled) {
			this.menu = this.menuBox;
		} else {
			this.menu = null;
		}

		if (item != null) {
			this.pageIndex = item.typeId;
			this.pageCount = item.columns;
			// The title is 1-based: typeId 2 with 5 columns gives "3/5".
			this.setTitle("" + (this.pageIndex + 1) + "/" + this.pageCount);
		} else {
			this.setTitle("");
		}

		this.thumbnail = null;
	}

	public static ChapterViewScreen getInstance() {
		if (instance == null) {
			instance = new ChapterViewScreen();
		}

		return instance;
	}

	public static void clearInstance() {
		instance = null;
	}

	public final void resetState() {
		super.resetState();
		this.refreshSoftKeys();
		GameApp.resetRepaintTimer();
	}

	public final void onSoftKey(int key) {
		super.onSoftKey(key);
		if (this.itemData != null && !this.hasActiveOverlay()) {
			this.handleKey(key);
		}

	}

	/**
	 * Key 2 goes back and key 3 goes forward. Both stop at the ends: on page 0 of 5 key 2 does
	 * nothing, and on index 4 key 3 does nothing. pageIndex and itemData.typeId move together so
	 * the shared selection keeps the current position.
	 */
	private void handleKey(int key) {
		if (this.thumbnail != null) {
			switch(key) {
			case 2:
				if (this.pageIndex > 0) {
					--this.pageIndex;
					--this.itemData.typeId;
					this.onListClose();
				}
				break;
			case 3:
				if (this.pageIndex < this.pageCount - 1) {
					++this.pageIndex;
					++this.itemData.typeId;
					this.onListClose();
				}
			}

		}
	}

	private void onListClose() {
		this.setTitle("" + (this.pageIndex + 1) + "/" + this.pageCount);
		// Switches to the id stored for the new position, then drops the old image so paintContent
		// loads the new one.
		this.tag = this.itemData.itemIds[this.pageIndex];
		this.thumbnail = null;
		this.pageSource = new IconItem(false, (byte)5, this.tag);
		// Asks the VM to reclaim the previous image before the next one is decoded.
		System.gc();
		GameApp.resetRepaintTimer();
	}

	public final void paintContent(Graphics g) {
		int contentW = this.getScreenWidth();
		int contentH = this.getScreenHeight();
		this.paintBackgroundCentered(g);
		this.paintTitle(g);
		if (this.pageIndex > 0) {
			g.drawImage(ImageCache2.getInstance().getImage(37), 5, 9, 6);
		}

		// With no selection both values are -1. The first test passes (-1 != -2), so the pageCount
		// check is what hides the arrow.
		if (this.pageIndex != this.pageCount - 1 && this.pageCount != -1) {
			g.drawImage(ImageCache2.getInstance().getImage(36), contentW - 5, 9, 10);
		}

		if (this.tag != -1) {
			if (this.thumbnail == null) {
				// If loadImage returns null, the lookup runs again on every repaint until an image
				// arrives.
				this.fileInfo = ImageCache.getInstance().findEntry(this.tag, (byte)4);
				this.thumbnail = ImageCache.getInstance().loadImage(this.fileInfo);
			}

			// Centers the image between the 20-pixel bars at top and bottom: a height of 320 gives
			// 20 + 140 = 160.
			int cy = 20 + (contentH - 40 >> 1);
			int cx = contentW >> 1;
			if (this.thumbnail != null) {
				g.drawImage(this.thumbnail, cx, cy, 3);
				int offset = 0;
				if (this.fileInfo != null && this.fileInfo.width > 0) {
					offset += 20;
					ByteUtils.drawFrame(g, 5, 20, 20, AppResources.blogIcon16, AppResources.typeButton, AppResources.tabIndex);
					GameApp.blackFont.drawString(g, "" + this.fileInfo.width, 25, 20, Graphics.TOP | Graphics.LEFT);
				}

				if (this.fileInfo != null && this.fileInfo.height > 0) {
					// The height row goes below the width row when that row is shown (y 40), and
					// takes its place at y 20 otherwise.
					offset += 20;
					ByteUtils.drawFrame(g, 5, offset, 20, AppResources.blogIcon16, AppResources.typeLabel, AppResources.tabIndex);
					GameApp.blackFont.drawString(g, "" + this.fileInfo.height, 25, offset, Graphics.TOP | Graphics.LEFT);
				}
			} else {
				GameApp.blackFont.drawString(g, "", cx, cy, Graphics.HCENTER | Graphics.VCENTER);
			}
		}

		this.paintAll(g);
		this.paintMenu(g);
		this.paintActiveOverlay(g);
		this.paintSoftKeys(g);
	}

	protected final void onSelect() {
		if (this.thumbnail != null) {
			ImageViewScreen viewer = ImageViewScreen.getInstance();
			// Pushing this screen first lets the viewer return here.
			viewer.pushScreen(this);
			viewer.reset(this.tag);
			GameApp.changeScreen(viewer, 0);
		}
	}

	protected final void onMenuKey() {
	}

	public final void refreshSoftKeys() {
		if (!this.hasActiveOverlay()) {
			if (this.menuEnabled) {
				this.setSoftKeysWithCenter(1, 1, 1, "Menu", "", "Zoom");
			} else {
				this.setSoftKeysWithCenter(-1, 1, 1, "", "", "Zoom");
			}
		} else {
			super.refreshSoftKeys();
		}

	}

	protected final void onMenuItem(int index) {
		DialogManager dm;
		boolean isOwner;
		switch(index) {
		case 0:
			dm = DialogManager.getInstance();
			int userId = GameApp.userInfo.id;
			// Ownership is true only when the screen's fileId is the logged-in user's id.
			if (this.fileId != userId) {
				isOwner = false;
			} else {
				isOwner = true;
			}

			DialogManager.getInstance().pushScreen(this);
			dm.setHeader(this.pageSource, isOwner);
			int sourceId = this.pageSource.getId();
			GameApp.startScreenWithArgs(this, 64, true, new Object[]{new Integer(sourceId), new Integer(0), new Byte((byte)2)});
			break;
		case 1:
			if (this.fileInfo != null) {
				// Increments the cached counter locally so the next paint shows the new value
				// right away.
				this.fileInfo.width++;
			}
			int ownerId = this.fileId;
			GameApp.startScreenWithArgs(this, 67, true, new Object[]{new Integer(this.tag), new Integer(GameApp.userInfo.id), new Integer(ownerId), new Byte((byte)1), new Integer(-1), new Byte((byte)2)});
			break;
		case 2:
			// Bit 1 of the user flags gates this action; without it, a popup asks whether to
			// enable the feature.
			if ((GameApp.userInfo.flags & 1) > 0) {
				GameApp.startScreenWithArgs(this, 93, true, new Object[]{new Integer(this.tag)});
			} else {
				GameApp.showPopup(28, "Bạn chưa kích hoạt chức năng này. Bạn có muốn kích hoạt nó?", this);
			}
			break;
		case 3:
			GameApp.startScreenWithArgs(this, 99, true, new Object[]{new Integer(GameApp.userInfo.id), new Integer(this.tag)});
			break;
		case 4:
			// Saving writes fileInfo.data, so the file-name prompt opens only when a cache entry
			// exists. The menu is closed first so the dialog is on top.
			if (fileInfo != null) {
				this.menuOpen = false;
				this.showDialog(0, "Nhập tên file:", MessageBox.mode25);
				return;
			}
			GameApp.showPopup(-1, "", GameApp.currentScreen);
			break;
		case 5:
			MainMenuScreen.getInstance().openScreen(2);
		}

	}

	public final void open(int pageId, int fileId, PhotoSelection itemData, byte zoomFlag, boolean focusMode, ListItem5 pageSource, byte lockFlag, byte sizeFlag, boolean showMenu) {
		this.menuEnabled = showMenu;
		// Always configures the shared instance. Without a page source, an IconItem is built from
		// pageId.
		ChapterViewScreen instance = getInstance();
		if (pageSource == null) {
			instance.setup(fileId, new IconItem(false, (byte)5, pageId), pageId, itemData, zoomFlag, lockFlag, sizeFlag);
		} else {
			instance.setup(fileId, pageSource, pageId, itemData, zoomFlag, lockFlag, sizeFlag);
		}

		// focusMode chooses transition 2, otherwise 1.
		GameApp.changeScreen(instance, focusMode ? 2 : 1);
	}

	public final void onEnter() {
		// Forces a reload from the cache each time the screen is entered.
		this.thumbnail = null;
	}

	/**
	 * The order here must match the casts in restoreState: tag, fileId, selection, zoom, source,
	 * lock, size.
	 */
	public final Object[] getStateArgs() {
		return new Object[]{
			new Integer(this.tag),
			new Integer(this.fileId),
			this.itemData,
			new Byte(this.zoomFlag),
			this.pageSource,
			new Byte(this.lockFlag),
			new Byte(this.sizeFlag)
		};
	}

	public final void restoreState(Object[] args) {
		// The menu setting is not saved, so the current menuEnabled is reused, and focusMode is
		// always true.
		open(
			((Integer)args[0]).intValue(),
			((Integer)args[1]).intValue(),
			(PhotoSelection)args[2],
			((Byte)args[3]).byteValue(),
			true,
			(ListItem5)args[4],
			((Byte)args[5]).byteValue(),
			((Byte)args[6]).byteValue(),
			this.menuEnabled
		);
	}

	public final void onPointerPressed(int x, int y) {
		super.onPointerPressed(x, y);
		// Taps in the top 20-pixel strip within 15 pixels of either edge act like the page arrows
		// drawn there.
		if (x > this.getScreenWidth() - 15 && y < 20) {
			this.handleKey(3);
		} else if (x < 15 && y < 20) {
			this.handleKey(2);
		}

	}

	protected final void onTextSubmit(String text) {
		// Only the file-name prompt opened by menu entry 4 is handled.
		if (this.dialogId == MessageBox.mode25) {
			this.saveImage(text);
		}
	}

	public final void onEvent(int eventType, Object data) {
		this.dialog.clear();
		this.dialogOpen = false;
	}

	private void saveImage(String name) {
		if (!name.trim().equals("") || name.trim() == null) {
			// The memory card takes priority over the photos directory. For a name "cat" the path
			// is that directory followed by "cat.jpg".
			String outputDir = AppResources.memoryCardDir != null ? AppResources.memoryCardDir : AppResources.photosDir;
			AppResources.sendBytesAsync(this.fileInfo.data, 13, outputDir + name + ".jpg");
		} else {
			GameApp.showPopup(-1, "Vui lòng nhập tên file", GameApp.currentScreen);
		}

	}
}
