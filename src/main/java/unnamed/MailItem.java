/*
 * List row for one mail: sender in bold, the subject in a wrapping text box, a status icon at the
 * right edge and a recipient line under the subject. The subject font and the status frame are
 * chosen from readState on every paint, so changing that public field changes the next paint
 * without rebuilding the row. The height is computed once in the constructor. Input hooks do
 * nothing and findPosition returns -1.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import vn.com.garvador.bigone.GameApp;

public final class MailItem implements ListItem5 {
	public int id;
	private int itemHeight;
	private TextBox2 subjectBox;
	private int imageId;
	private Image image = null;
	public int order;
	public String sender;
	public String subject;
	public byte readState;
	private String recipient;
	private boolean fromAdmin = false;

	public MailItem(int mailid, int order, String name, String subject,
			int iconId, String email, byte isRead) {
		id = mailid;
		this.order = order;
		this.sender = name;
		// An empty subject is replaced by a fixed placeholder title, both in the box and in the
		// public subject field.
		if (subject.equals("")) {
			subject = "(Không tiêu đề)";
		}
		int boxWidth = (100 - AppResources.leftPercent)
				* GameApp.gameCanvas.getWidth() / 100 - 4;
		subjectBox = new TextBox2(boxWidth, 0, Graphics.TOP | Graphics.LEFT,
				GameApp.blackFont);
		subjectBox.setText(subject);
		subjectBox.setPadding(0, 0);
		subjectBox.setEncodedText(true);
		this.subject = subject;
		imageId = iconId;
		readState = isRead;
		recipient = email;
		// Only the exact sender name "admin" sets this flag, and it affects only the icon shown
		// for unread mail.
		fromAdmin = sender.equals("admin");
		// The height stacks the subject box and the recipient line with their gaps, but never
		// drops below leftMargin plus mediumGap, so a one-line subject still leaves room for the
		// icon column.
		itemHeight = AppResources.padding + AppResources.tinyGap
				+ subjectBox.getHeight() + AppResources.tinyGap
				+ AppResources.padding + AppResources.mediumGap;
		int minHeight = AppResources.leftMargin + AppResources.mediumGap;
		if (itemHeight < minHeight) {
			itemHeight = minHeight;
		}
	}

	public final void paintItem(Graphics g, int offsetY, int y, int width,
			int height, boolean highlighted) {
		if (highlighted) {
			g.setColor(AppResources.highlightColor);
			g.fillRect(0, y, width, height);
		}
		if (imageId != -1) {
			if (image == null) {
				image = ImageCache.getInstance().getImage(imageId,
						(byte) 1);
			}
			if (image != null) {
				g.drawImage(image, 0, y, Graphics.TOP | Graphics.LEFT);
			}
		}
		GameApp.boldBlackFont.drawString(g, sender,
				0 + AppResources.leftMargin
						+ AppResources.smallGap,
				y, Graphics.TOP | Graphics.LEFT);
		// readState 1 gets the regular font; any other value gets bold, so unread mail stands out.
		subjectBox
				.setFont((readState == (byte) 1) ? GameApp.blackFont
						: GameApp.boldBlackFont);
		subjectBox.paint(g, 0 + AppResources.leftMargin
				+ AppResources.smallGap, y + AppResources.padding
				+ AppResources.tinyGap);
		// The status frame sits 18 pixels in from the right edge: frame typeButton for read mail,
		// otherwise typeSeparator for admin mail and typeIcon for the rest. Nothing is drawn when
		// the frame set is null.
		if (readState == (byte) 1) {
			if (AppResources.blogIcon16 != null) {
				ByteUtils.drawFrame(g, width + 0 - 18, y
						+ 2, Graphics.TOP
						| Graphics.LEFT, AppResources.blogIcon16,
						AppResources.typeButton,
						AppResources.tabIndex);
			}
		} else if (AppResources.blogIcon16 != null) {
			if (fromAdmin) {
				ByteUtils.drawFrame(g, width + 0 - 18, y
						+ 2, Graphics.TOP
						| Graphics.LEFT, AppResources.blogIcon16,
						AppResources.typeSeparator,
						AppResources.tabIndex);
			} else {
				ByteUtils.drawFrame(g, width + 0 - 18, y
						+ 2, Graphics.TOP
						| Graphics.LEFT, AppResources.blogIcon16,
						AppResources.typeIcon,
						AppResources.tabIndex);
			}
		}
		// The recipient line is placed just below the subject box, using the box's current height.
		GameApp.blackFont
				.drawString(
						g,
						new StringBuffer().append("Gửi: ")
								.append(recipient).toString(),
						0 + AppResources.leftMargin
								+ AppResources.smallGap,
						y + AppResources.padding + AppResources.tinyGap
								+ subjectBox.getHeight()
								+ AppResources.tinyGap,
						Graphics.TOP | Graphics.LEFT);
		g.setColor(AppResources.separatorColor);
		g.drawLine(0, y + itemHeight - 1, 0
				+ GameApp.gameCanvas.getWidth(), y + itemHeight - 1);
	}

	public final boolean isSelectable() {
		return true;
	}

	public final int getId() {
		return id;
	}

	public final int findPosition(int pointerEvent, int screenY, int width,
			int i11, int i2) {
		return -1;
	}

	public final int getHeight() {
		return itemHeight;
	}

	public final void onTick(long currentTime) {
	}

	public final void setIcon(Image img) {
		image = img;
	}

	public final void onHide() {
	}

	public final boolean handleKey(boolean press, boolean drag) {
		return false;
	}

	public final Widget getChild() {
		return null;
	}

	public final int getIndex() {
		return -1;
	}
}
