/*
 * Implements a modal dialog that sizes itself to its message, sits on GameApp.popupStack and turns
 * soft-key commands into game actions chosen by its popup type. The constructor wraps the message
 * in a TextBox2 and caps the height. layout assigns up to three button action ids and labels per
 * type, which the owner reads through the getters. handleCommand maps -201, -202 and -203 to the
 * three buttons and 221/222 to scrolling. The button handlers mostly pop the stack top first, then
 * run the type's step, reading setArgs values by index.
 */
package vn.com.garvador.bigone;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

import unnamed.AlbumItem;
import unnamed.AlbumListScreen;
import unnamed.AlbumScreen;
import unnamed.AppResources;
import unnamed.ByteUtils;
import unnamed.ChatLoginScreen;
import unnamed.ChatScreen;
import unnamed.DialogManager;
import unnamed.GuildScreen;
import unnamed.GuildScreen2;
import unnamed.InputPage;
import unnamed.ListItem2;
import unnamed.MessageScreen;
import unnamed.NotificationScreen;
import unnamed.CharMetrics;
import unnamed.ProfileScreen;
import unnamed.ScrollableItem;
import unnamed.TextBox2;
import unnamed.TextEntry;

import vn.com.garvador.bigone.cardgame.CardBinhBoardScreen;
import vn.com.garvador.bigone.cardgame.CardGameTable;
import vn.com.garvador.bigone.cardgame.CardXamBoardScreen;

public final class Popup extends ScrollableItem
{
	/**
	 * The screen whose soft keys are refreshed when the popup closes, and that many button steps
	 * act on; popAndRefresh needs it non-null.
	 */
	private BaseScreen owner = null;
	/**
	 * The popup type; it selects the buttons in layout and the branch each button handler runs.
	 */
	private int actionType;
	private TextBox2 textBox;
	private int textAlign; // Text alignment
	/**
	 * Set by setArgs after construction. Handlers cast entries by index: type 4 reads two
	 * Integers, and type 50 reads an id pair followed by item strings.
	 */
	private Object[] actionArgs = null;
	private String firstText; // Label of the first button
	private String secondText; // Label of the second button
	private String thirdText; // Label of the third button
	/**
	 * -1 means the button is absent; its command is then ignored.
	 */
	private int primaryAction = -1;
	private int secondaryAction = -1;
	private int tertiaryAction = -1;

	public Popup(int popupType, int maxHeight, String message, BaseScreen owner)
	{
		// The width is 10 pixels less than the canvas width; maxHeight is passed as a first height
		// and replaced below.
		super(GameApp.gameCanvas.getWidth() - 10, maxHeight);

		this.actionType = popupType;
		this.textAlign = Graphics.HCENTER;
		this.textBox = new TextBox2(width, height, 3, GameApp.blackFont);
		this.textBox.setText(message);

		// The measured height is the wrapped text height plus 2. For example, text of 200 with
		// maxHeight 120 gives a height of 120, while setMinScroll still receives the full 202.
		int measuredHeight = this.textBox.computeHeight() + 2;
		if (measuredHeight > maxHeight)
			height = maxHeight;
		else
			height = measuredHeight;

		setMinScroll(measuredHeight);

		this.owner = owner;
		this.actionArgs = null;

		// Center on screen
		x = (BaseScreen.getScreenWidth() >> 1) - (width >> 1);
		y = (BaseScreen.getScreenHeight() >> 1) - (height >> 1);
	}

	public final void layout()
	{
		// Each listed type returns right after setting its buttons. Types 12 and 46 only switch to
		// left alignment and then fall to the default buttons, as do types not listed.
		switch (this.actionType)
		{
		case 3:
		case 4:
		case 5:
		case 13:
		case 14:
		case 16:
		case 18:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
		case 29:
		case 35:
		case 39:
		case 41:
		case 43:
		case 44:
		case 45:
		case 47:
		case 48:
		case 49:
		case 51:
		case 52:
		case 54:
		case 57:
		case 60:
		case 61:
		case 63:
		case 65:
			// These types get first action 1 with an empty label and a labelled second button;
			// setButtons always uses 1 for the second id and -1 for the third.
			setButtons(1, 1, "", "Kh\u00f4ng");
			return;
		case 7:
		case 62:
			this.textAlign = Graphics.LEFT;
			this.textBox.setAlignment(Graphics.LEFT);
			this.textBox.setEncodedText(true);
			// On a game board the first button is removed (-1) with an empty label; elsewhere it
			// is labelled Chat. Only types 7, 62 and 50 get a third button.
			boolean isBoardScreen = GameApp.currentScreen instanceof GameBoardScreen;
			setButtonIds(isBoardScreen ? -1 : 1,
					1, 1, isBoardScreen ? "" : "Chat", "", "");
			return;
		case 10:
			setButtons(-1, 1, "", "");
			return;
		case 11:
			setButtons(-1, 1, "", "");
			return;
		case 12:
		case 46:
			this.textAlign = Graphics.LEFT;
			this.textBox.setAlignment(Graphics.LEFT);
			break;
		case 50:
			setButtonIds(-1, 1,
					1, "", "", "");
			return;
		}
		// Fallback: only the second button, with action 1.
		setButtons(-1, 1, "", "");
	}

	public final void paint(Graphics g)
	{	
		TextBox2 tb = textBox;
		// Nothing is drawn for an empty message.
		if (tb.lines.size() == 0)
			return;
		
		// The box is centred on the canvas on each paint, not placed at the stored x and y.
		int tempX = (GameApp.gameCanvas.getWidth() >> 1) - (width >> 1);
		int tempY = (GameApp.gameCanvas.getHeight() >> 1) - (height >> 1);
		
		// Types 7 and 62 skip the 20-pixel title bar above the box and use a different fill
		// colour.
		if (actionType != 7 && actionType != 62)
		{
			g.setColor(0x0B4687);
			g.fillRect(tempX, tempY - 20, width, 20);
			
			GameApp.whiteFont.drawString(g, "", tempX + (width >> 1), tempY - 10, Graphics.HCENTER | Graphics.VCENTER);
		}
	
		if (actionType != 7 && actionType != 62)
			g.setColor(0xCFE1E5);
		else
			g.setColor(0xCFE185);
		g.fillRect(tempX, tempY, width, height);	
		
		// 3D border effect
		g.setColor(0xF0F0F0);
		g.drawLine(tempX, tempY, tempX + width - 1, tempY);
		g.drawLine(tempX, tempY, tempX, tempY + height - 1);		
		g.setColor(0x303030);
		g.drawLine(tempX, tempY + height - 1, tempX + width - 1, tempY + height - 1);
		g.drawLine(tempX + width - 1, tempY, tempX + width - 1, tempY + height - 1);

		int oldClipX = g.getClipX();
		int oldClipY = g.getClipY();
		int oldClipWidth = g.getClipWidth();
		int oldClipHeight = g.getClipHeight();
		// The text is clipped 1 pixel inside horizontally and 2 pixels vertically so it stays off
		// the border.
		g.setClip(tempX + 1, tempY + 2, width - 2, height - 4);

		// Centred text is anchored at the canvas centre, left-aligned text at the box's left edge;
		// scrollStart shifts the lines vertically.
		int drawX = (textAlign == Graphics.HCENTER) ? (GameApp.gameCanvas.getWidth() >> 1) : tempX;
		tb.paintLines(g, drawX, tempY + scrollStart, textAlign | Graphics.TOP);
		g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
	}

	/**
	 * Handles the second button. Types 49 and 50 are not popped here: 49 pops only for the listed
	 * gift values, and 50 stays beneath the popup it opens.
	 */
	private void runPendingAction()
	{	
		if (secondaryAction != -1 && actionType != 49 && actionType != 50)
			popAndRefresh();

		switch (actionType)
		{
		case 57:
			sendFirstItem((byte)0);
			break;
		case 2:
			// logout
			GameApp.changeScreen(LoginScreen.getInstance(), 0);

			if (GameApp.gameSession != null)
			{
				GameApp.gameSession.disconnect();
				GameApp.gameSession = null;
			}
			ServerConnection.clearTasks();
			break;
		case 49:
			int selectedGift = ((Integer)actionArgs[0]).intValue();
			// For example, gift 5 opens popup 51, while 2, 3 or any value above 1000000 just
			// closes this one.
			if (selectedGift > 1000000 || selectedGift == 2 || selectedGift == 3)
				popAndRefresh();
			else
				GameApp.showPopup(51, "", GameApp.currentScreen);
			break;
		case 50:
			Popup popup = GameApp.showPopup(52, "", GameApp.currentScreen);
			// Only the first argument is passed on; popup 52's first button reads it as an Integer
			// group id.
			popup.setArgs(new Object[] {actionArgs[0]});
			break;

		case 5:
			owner.popScreen();
			break;

		case 18:
			GameApp.gameSession.sendBoolean(false);
			break;

		case 4:
			// Sends both Integer arguments with false, then offers popup 54 while retryCount is
			// below 3. Type 54's second button increments retryCount, and type 4's first button
			// resets it to 0.
			GameApp.gameSession.sendWithFlag(((Integer)actionArgs[0]).intValue(), ((Integer)actionArgs[1]).intValue(), false);
			if (GameApp.retryCount < 3)
				GameApp.showPopup(54, "", owner);
			break;
				
		case 54:			
			GameApp.retryCount++;
			break;

		case 14:
			// Type 14 exits only when the second argument is 1.
			if (((Integer)actionArgs[1]).intValue() == 1)
			{
				GameApp.exitApp();
				GameApp.midlet.notifyDestroyed();
				return;
			}
		default:
			break;
		}
	}

	/**
	 * Handles the third button, which layout sets only for types 7, 62 and 50.
	 */
	private void showDialog()
	{
		Popup previousPopup = null;
		if (tertiaryAction != -1)
		{
			// For type 50 the popup beneath is captured before popping, so the list can carry it
			// in its user data.
			if (actionType == 50 && !GameApp.popupStack.empty())
				previousPopup = (Popup)GameApp.popupStack.peek();

			popAndRefresh();
		}

		switch (actionType)
		{		
		case 62:
			// Types 62 and 7 both open a MessageBox with the player id and name from the
			// arguments; they differ only in the third constructor value, 38 or 36.
			Hashtable h1 = new Hashtable();
			h1.put("playerid", (Integer)actionArgs[0]);
			h1.put("playerName", (String)actionArgs[1]);
			MessageBox chatInputBox = new MessageBox(owner, null, 38, true);
			chatInputBox.setExtraData(h1);
			GameApp.showDisplayable(chatInputBox);
			break;

		case 7:
			Hashtable h2 = new Hashtable();
			h2.put("playerid", (Integer)actionArgs[0]);
			h2.put("playerName", (String)actionArgs[1]);
			MessageBox flyInputBox = new MessageBox(owner, null, 36, true);
			flyInputBox.setExtraData(h2);
			GameApp.showDisplayable(flyInputBox);
			break;

		case 50:
			// The width is 181 but at most the screen width minus 4, made odd when shrunk; for
			// example a 176-pixel screen gives 172, then 171.
			int listWidth = 181;
			if (listWidth > BaseScreen.getScreenWidth() - 4)
			{
				listWidth = BaseScreen.getScreenWidth() - 4;
				if (listWidth % 2 == 0)
					listWidth--;
			}

			InputPage ip = new InputPage("", GameApp.whiteFont, listWidth, 5, GameApp.gameCanvas);
			// Arguments from index 2 onward become items with ids 0, 1 and so on. The first two
			// arguments and the captured popup go into the user data.
			int itemCount = actionArgs.length - 2;
			for (int i = 0; i < itemCount; i++)
				ip.addItem(i, (String)actionArgs[i + 2], null, false);

			ip.setOffset(101);
			ip.setUserData(new Object[]{actionArgs[0], actionArgs[1], previousPopup});
			ip.layout();
			// The list is installed on the owner and flagged open, then the soft keys and repaint
			// timer are refreshed.
			this.owner.listBox = ip;
			this.owner.listOpen = true;
			this.owner.refreshSoftKeys();
			GameApp.resetRepaintTimer();
			break;		
		}
	}

	/**
	 * Pops the stack top and re-lays out the newly exposed popup so its buttons are current. The
	 * empty checks make repeated calls leave the stack alone once it is empty.
	 */
	private void popAndRefresh()
	{
		if (!GameApp.popupStack.empty())
			GameApp.popupStack.pop();

		if (!GameApp.popupStack.empty())
			((Popup)GameApp.popupStack.peek()).layout();

		this.owner.refreshSoftKeys();
		GameApp.resetRepaintTimer();
	}

	public final boolean handleCommand(int command)
	{	
		// Returns true for the five handled commands and false for any other.
		switch (command)
		{
		case -201: // first button
			if (primaryAction != -1)
			{
				Popup parentPopup = this;
				
				if (parentPopup.primaryAction != -1)
					parentPopup.popAndRefresh();					
				// The stack has already been popped when the type's step runs, so a popup shown
				// here stacks on the one beneath.
				switch (parentPopup.actionType)
				{
				case 3:
					GameApp.clearScreens();
					GameApp.changeScreen(LoginScreen.getInstance(), 2);
					break;

				case 4:
					GameApp.startScreenWithArgs(parentPopup.owner, 9, false, new Object[] {parentPopup.actionArgs[0],
						parentPopup.actionArgs[1], new Boolean(true)});
					GameApp.retryCount = 0;
					break;

				case 5:
					((vn.com.garvador.bigone.ProfileScreen)parentPopup.owner).onListClose();
					break;

				case 6:
					if (parentPopup.owner.screenId == 12)
					{
						HelpScreen tempScreen = (HelpScreen)parentPopup.owner;
						tempScreen.onListClose();
					}
					break;

				case 7:
				case 62:
					// Type 62 selects room entry type 5 and type 7 selects type 1. The chat screen
					// returns to the owner, or to the chat login screen when the owner is the chat
					// screen itself.
					int chatType = parentPopup.actionType == 62 ? 5 : 1;					
					ChatScreen chatScreen = ChatScreen.getInstance();
					if (parentPopup.owner != chatScreen)
						chatScreen.pushScreen(parentPopup.owner);
					else
						chatScreen.pushScreen(ChatLoginScreen.getInstance());

					GameApp.changeScreen(chatScreen, 1);					
					chatScreen.getRoomList().selectEntry(chatType, ((Integer)parentPopup.actionArgs[0]).intValue());
					chatScreen.showConfirmDialog(0, "", MessageBox.mode4, true);
					break;

				case 10:
					GameApp.showPopup(11, "", parentPopup.owner);
					break;

				case 13:
					int typeValue = ((Integer)parentPopup.actionArgs[0]).intValue();
					GameApp.gameSession.sendMessage(CharMetrics.command39((byte)typeValue));
					break;

				case 14:
					// Opens the URL argument and exits; if that throws, popup -1 is shown and the
					// app keeps running.
					try
					{
						String url = (String)parentPopup.actionArgs[0];
						GameApp.midlet.platformRequest(url);
						GameApp.exitApp();
						GameApp.midlet.notifyDestroyed();
					}
					catch (Exception e)
					{						
						String message = "";
						GameApp.showPopup(-1, message, parentPopup.owner);
					}
					break;

				case 16:
					// The break skips the second check once a CardGameTable has been updated.
					if (GameApp.currentScreen instanceof CardGameTable)
					{
						((CardGameTable)GameApp.currentScreen).updateMenuItems();
						break;
					}
					if (GameApp.currentScreen instanceof CardXamBoardScreen)
						((CardXamBoardScreen)GameApp.currentScreen).updateMenuItems();
					break;

				case 18:
					GameBoardScreen bmScreen = GameBoardScreen.currentScreen2();
					// The board is told about the skip only if one exists; the true reply is sent
					// either way.
					if (null != bmScreen)
						bmScreen.onTurnSkipped(((Integer)actionArgs[0]).intValue());
					GameApp.gameSession.sendBoolean(true);
					break;

				case 21:
					MenuScreen menuScreen = MenuScreen.getInstance();
					menuScreen.setSelectedIndex(-1);
					menuScreen.selectTab(0);
					menuScreen.pushScreen(parentPopup.owner);
					GameApp.startScreenWithArgs(parentPopup.owner, 5, true, null);
					break;

				case 22:
					ProfileScreen.getInstance().onListClose();
					break;

				case 23:
					DialogManager commentScreen = DialogManager.getInstance();
					commentScreen.onListClose();
					break;

				case 24:
					AlbumListScreen albumList = AlbumListScreen.getInstance();
					albumList.onListClose();
					break;

				case 25:
					AlbumScreen.getInstance().onListClose();
					break;

				case 26:
					MessageScreen.getInstance().onListClose();
					break;

				case 27:
					NotificationScreen notificationScreen = NotificationScreen.getInstance();
					notificationScreen.onListClose();
					break;

				case 28:
					MenuScreen cardGameScreen = MenuScreen.getInstance();
					cardGameScreen.setSelectedIndex(-1);
					cardGameScreen.pushScreen(parentPopup.owner);
					cardGameScreen.selectTab(3);
					GameApp.startScreenWithArgs(parentPopup.owner, 5, true, null);
					break;

				case 29:
					GameApp.startScreenWithArgs(parentPopup.owner, 94, true, parentPopup.actionArgs);
					break;

				case 35:
					new SmsSender((String)parentPopup.actionArgs[0], (String)parentPopup.actionArgs[1],
							parentPopup.owner,
							"B\u1ea1n \u0111\u00e3 g\u1eedi y\u00eau c\u1ea7u k\u00edch ho\u1ea1t th\u00e0nh c\u00f4ng. Vui l\u00f2ng \u0111\u1ee3i trong gi\u00e2y l\u00e1t",
							"").sendAsync();
					break;

				case 39:
					NotificationScreen reply2 = NotificationScreen.getInstance();
					
					reply2.onListClose();
					break;

				case 41:
					if (GameApp.currentScreen instanceof CardBinhBoardScreen)
						((CardBinhBoardScreen)GameApp.currentScreen).updateMenuItems();
					break;

				case 43:
					GuildScreen guildScreen = GuildScreen.getInstance();
					guildScreen.onListClose();
					break;

				case 44:
					GuildScreen screenAlliance = GuildScreen.getInstance();
					GameApp.startScreenWithArgs(screenAlliance, 117, true, new Object[] {new Integer(GameApp.userInfo.id),
						new Integer(screenAlliance.tag), new Byte((byte)0)});
					break;

				case 45:
					GuildScreen2.getInstance().onListClose();
					break;

				case 47:
					new SmsSender((String)parentPopup.actionArgs[0], (String)parentPopup.actionArgs[1],
							parentPopup.owner, "G\u1eedi tin nh\u1eafn th\u00e0nh c\u00f4ng", "").sendAsync();
					break;

				case 48:
					GuildScreen2.getInstance().markAsRead();
					break;

				case 49:
					int giftId = ((Integer)parentPopup.actionArgs[0]).intValue();
					GameApp.gameSession.sendMessage(CharMetrics.command128(giftId, (byte)1));
					break;

				case 51:
					// Types 51 and 52 pop a second time, so popup 52, which is shown over popup
					// 50, closes both.
					parentPopup.popAndRefresh();
					break;

				case 52:
					parentPopup.popAndRefresh();
					int groupId = ((Integer)parentPopup.actionArgs[0]).intValue();
					GameApp.gameSession.sendMixed(groupId, (byte)0xFF, 0);
					break;

				case 54:
					ServerConnection serv = GameApp.gameSession;
					serv.sendMessage(CharMetrics.command50());
					break;

				case 57:
					parentPopup.sendFirstItem((byte)1);
					break;

				case 60:
					AlbumItem contentItem = (AlbumItem)parentPopup.actionArgs[0];
					int itemOwnerId = contentItem.albumId;
					// Restricted items of other players only get a notice
					if (contentItem.privacy != 0 && GameApp.userInfo.id != itemOwnerId)
					{
						parentPopup.owner.showDialog(0, "", MessageBox.mode16);
						break;
					}
					// Otherwise the item screen opens with the user's own id and the item id.
					GameApp.startScreenWithArgs(parentPopup.owner, 148, true, new Object[] {"",
						new Integer(GameApp.userInfo.id), new Integer(contentItem.getId())});
					break;

				case 61:
					GameApp.startScreenWithArgs(parentPopup.owner, 143, true, new Object[0]);
					break;

				case 63:
					AlbumListScreen groupList = AlbumListScreen.getInstance();
					ListItem2 ai = (ListItem2)groupList.getAlbumList().getSelectedItem();

					// The selected album id is sent in byte form, with its length, under Short 3.
					byte[] idBytes = ByteUtils.intToBytes(ai.getId());
					GameApp.startScreenWithArgs(groupList, 122, true, new Object[] {new Short((short)3),
						new Integer(idBytes.length), idBytes});
					break;

				case 65:
					if (GameApp.currentScreen instanceof CardXamBoardScreen)
						((CardXamBoardScreen)GameApp.currentScreen).declareXam();
					break;
				}
			}
			break;

		case -203: // third button
			if (tertiaryAction != -1)
				this.showDialog();
			break;

		case -202: // second button
			if (secondaryAction != -1)
				this.runPendingAction();
			break;

		case 221:
			// 221 and 222 scroll in opposite directions.
			scrollStep(0);
			break;

		case 222:
			scrollStep(1);
			break;

		default:
			return false;
		}
		return true;
	}

	private void scrollStep(int direction)
	{
		switch (direction)
		{
		case 0:
			if (needsScroll)
			{
				// Moves 25 pixels only while needsScroll is set; direction 1 moves by -25, and
				// other values do nothing.
				dragBy(25);
				GameApp.resetRepaintTimer();
			}
			break;

		case 1:
			if (needsScroll)
			{
				dragBy(-25);
				GameApp.resetRepaintTimer();
			}
			break;
		default:
			return;
		}
		return;
	}

	/**
	 * Must be called before any button that reads arguments is pressed, since the constructor
	 * leaves them null.
	 */
	public final void setArgs(Object[] a)
	{
		this.actionArgs = a;
	}

	/**
	 * The second id is always 1 and the third -1, so only setButtonIds can add a third button.
	 */
	private void setButtons(int primaryButton, int secondaryButton, String first, String second)
	{
		setButtonIds(primaryButton, 1, -1, first, second, "");
	}

	private void setButtonIds(int firstButton, int secondButton, int thirdButton, String first, String second, String third)
	{
		this.primaryAction = firstButton;
		this.secondaryAction = secondButton;
		this.tertiaryAction = thirdButton;
		this.firstText = first;
		this.secondText = second;
		this.thirdText = third;
	}

	public final int getPrimaryAction()
	{
		return this.primaryAction;
	}

	public final int getSecondaryAction()
	{
		return this.secondaryAction;
	}

	public final int getTertiaryAction()
	{
		return this.tertiaryAction;
	}

	public final String getFirstText()
	{
		return this.firstText;
	}

	public final String getSecondText()
	{
		return this.secondText;
	}

	public final String getThirdText()
	{
		return this.thirdText;
	}

	public final void setOwner(BaseScreen newOwner)
	{
		this.owner = newOwner;
	}

	// Sends the first word of the first text line
	private void sendFirstItem(byte command)
	{
		TextEntry firstLine = (TextEntry)textBox.lines.elementAt(0);
		String text = firstLine.text;
		// The first line must contain a space; for example "1234 points" sends "1234", but with no
		// space indexOf gives -1 and substring throws.
		text = text.substring(0, text.indexOf(' '));

		byte[] payload = {};
		// Concatenating onto an empty array yields the text's bytes in the platform default
		// encoding.
		payload = ByteUtils.concat(payload, text.getBytes());

		GameApp.gameSession.sendBytesPair(AppResources.maxSize, command, payload);
	}
}
