/*
 * Shows one page of received messages in a scrolling list, with page arrows, an action list for
 * the selected message and a screen menu. getInstance creates the single shared instance on first
 * use. setMessages loads a page together with the unread count, page index, page total and send
 * permission, and updateTitle keeps the title in step with them. Soft keys or taps at the top
 * corners request screen 82 with the user id and the new index, and onListClose removes the
 * selected message locally and requests screen 68 for it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import vn.com.garvador.bigone.BaseScreen;
import vn.com.garvador.bigone.GameApp;
import vn.com.garvador.bigone.ImageCache2;

public final class MessageScreen extends BaseScreen
{
	private static MessageScreen instance;
	/**
	 * Zero-based page index among total pages, sent with every page request.
	 */
	private int index;
	/**
	 * Set by setMessages and lowered locally as messages are read or removed.
	 */
	private short unreadCount;
	private short messageCount;
	private Vector messages;
	private int total;
	private ScrollList messageList;
	private byte permission;
	private InputPage menu3;

	public MessageScreen()
	{
		screenId = 32;
		// The list starts 20 pixels down, below the title bar, and is 41 pixels shorter than the
		// screen.
		this.messageList = new ScrollList(getScreenWidth(), getScreenHeight() - 41, GameApp.gameCanvas);
		messageList.setPosition(0, 20);
		
		this.messages = new Vector();
		
		menu3 = new InputPage("L\u1ef1a ch\u1ecdn",
				GameApp.whiteFont,
				131,
				5,
				GameApp.gameCanvas);

		menu3.clear();
		menu3.addItemFull(0, "Xem", 
				AppResources.blogIcon24, 
				AppResources.typeMessage,
				AppResources.textStyle, false);
		menu3.addItemFull(1, "Tr\u1ea3 l\u1eddi", 
				AppResources.blogIcon24, 
				0,
				AppResources.textStyle, false);
		
		menu3.addItemFull(2, "X\u00f3a tin nh\u1eafn",
				AppResources.blogIcon24,
				AppResources.typeAction, AppResources.textStyle, false);
		menu3.addItemFull(3, "T\u00e0i kho\u1ea3n",
				ImageCache2.getInstance().getImage(9),
				3, 8, false);
		
		menu3.layout();
		// Offset 1 marks this list, so onListSelect can tell its selections apart from those of
		// other list boxes.
		menu3.setOffset(1);
		
		menu = new MenuList(GameApp.whiteFont, 5, GameApp.gameCanvas);
		menu.addItem(0, "Quy\u1ec1n g\u1eedi tin", false);
		menu.addItem(1, "X\u00f3a TN \u0111\u00e3 \u0111\u1ecdc", false);
		menu.addItem(2, "X\u00f3a to\u00e0n b\u1ed9 TN", false);
		menu.layout();

		setHandler(messageList);
	}
	
	public static MessageScreen getInstance()
	{
		if (instance == null)
			instance = new MessageScreen();
		return instance;
	}
	
	public static void clearInstance()
	{
		instance = null;
	}
	
	public void paintContent(Graphics g)
	{
		int w = getScreenWidth();
		
		paintBackgroundCentered(g);
		paintTitle(g);
		
		// The left arrow shows only when an earlier page exists, and the right arrow only when a
		// later page exists and total is not zero.
		if (index > 0)
			g.drawImage(ImageCache2.getInstance().getImage(37),
					5, 9,
					Graphics.VCENTER|Graphics.LEFT);
		if (index != total-1 && total != 0)
			g.drawImage(ImageCache2.getInstance().getImage(36),
					w-5, 9,
					Graphics.RIGHT|Graphics.VCENTER);
		
		messageList.paint(g);
		
		paintAll(g);
		paintMenu(g);
		paintActiveOverlay(g);
		paintSoftKeys(g);
	}
	
	private void updateTitle()
	{
		// e.g. unreadCount 3, index 2 and total 5 give the unread count in parentheses followed by
		// "3/5"; a single page shows no position.
		if (total > 0)
		{
			if (total == 1)
				setTitle("Tin nh\u1eafn ("+unreadCount+")");
			else
				setTitle("Tin nh\u1eafn ("+unreadCount+")"+" "+(index+1)+"/"+total);
		}
		else
			setTitle("Tin nh\u1eafn (0)");
	}
	
	public void onSoftKey(int id)
	{
		super.onSoftKey(id);
		// Page navigation is skipped while an overlay is open, so the soft keys act on the
		// overlay.
		if (!hasActiveOverlay())
			handleNavigation(id);
	}

	private void handleNavigation(int id)
	{
		switch (id)
		{
			case 2:
				if (index > 0)
				{
					// The index and title change before the page request, so the title shows the
					// new position at once.
					index--;
					updateTitle();
					GameApp.startScreenWithArgs(this, 82,
							true, new Object[]{
								new Integer(GameApp.userInfo.id),
								new Integer(index)});
				}
				break;
			case 3:
				if (index < total-1)
				{
					index++;
					updateTitle();
					GameApp.startScreenWithArgs(this, 82,
							true, new Object[]{
								new Integer(GameApp.userInfo.id),
								new Integer(index)});
				}
				break;
		}
	}
	
	protected void onSelect()
	{
		// The action list opens only when the page has messages.
		if (messageCount > 0)
		{
			listBox = menu3;
			listOpen = true;
			refreshSoftKeys();
			GameApp.resetRepaintTimer();
		}
		else
			listOpen = false;
	}
	
	@Override
	public void refreshSoftKeys()
	{
		if (!hasActiveOverlay())
		{
			if (messageCount > 0)
				setSoftKeysWithCenter(1,
						1,
						1, 
						"Menu", "Tr\u1edf v\u1ec1", "Ch\u1ecdn");
			else
				setSoftKeys(1, 
					1, 
					"Menu", "Tr\u1edf v\u1ec1");
		}
		else
			super.refreshSoftKeys();
	}

	public void setMessages(MailItem[] mails, 
			short unread, int total, int index, byte permission) 
	{
		MainMenuScreen.getInstance().needsRefresh = true;
		unreadCount = unread;
		// messageCount counts the rows on this page, while total counts pages.
		messageCount = (short) mails.length;
		this.total = total;
		this.index = index;
		this.permission = permission;
		updateTitle();
		messages.removeAllElements();
		for (int i = 0; i < mails.length; i++)
			messages.addElement(mails[i]);
		messageList.setItems(messages);
		messageList.layout();
		// Every new page starts with the first row selected.
		messageList.setSelectedIndex(0);
	}
	
	public void onListSelect(int listId)
	{
		super.onListSelect(listId);
		
		// Only selections from menu3, which has offset 1, are handled, and only while the page has
		// messages.
		if (listBox.getOffset() != 1 || messageCount <= 0)
			return;
		
		MailItem item = (MailItem)messageList.getSelectedItem();
		
		if (listId == 0)
		{
			QuestionScreen.getInstance().pushScreen(this);
			GameApp.startScreenWithArgs(this, 83,
					true, new Object[]{
						new Integer(item.getId()),
						new Byte(item.readState),
						});
			// An unread message is marked read locally, so the title count drops without reloading
			// the page.
			if (item.readState == 0)
			{
				item.readState = 1;
				unreadCount--;
				updateTitle();
			}
		}
		else if (listId == 1)
		{
			MessageComposeScreen messageCompose = MessageComposeScreen.getInstance();
			messageCompose.setReply(item.order, item.sender, item.subject, (byte)0);
			messageCompose.pushScreen(this);
			GameApp.changeScreen(messageCompose, screenId);
		}
		else if (listId == 2)
		{
			GameApp.showPopup(26, "B\u1ea1n c\u00f3 \u0111\u1ed3ng \u00fd x\u00f3a tin nh\u1eafn?", this);
		}
		else if (listId == 3)
		{
			UserMenuScreen uMenu = UserMenuScreen.getInstance();
			uMenu.pushScreen(this);
			GameApp.startScreenWithArgs(this, 69, true, 
					new Object[]{new Integer(item.order)});
		}

		listOpen = false;
		refreshSoftKeys();
		GameApp.resetRepaintTimer();
	}
	
	public void onEnter()
	{
		// Entering the screen resets every row's icon to null.
		for (int i = 0, n = messages.size(); i < n; i++)
			((MailItem)messages.elementAt(i)).setIcon(null);
	}
	
	protected void onMenuItem(int id)
	{
		switch (id)
		{
		case 0:
			menuOpen = false;
			PrivacyScreen privacy = PrivacyScreen.getInstance();
			privacy.pushScreen(this);
			privacy.setup(-1, permission,
					"Quy\u1ec1n g\u1eedi tin nh\u1eafn",
					"Nh\u1eefng ai c\u00f3 quy\u1ec1n g\u1eedi tin nh\u1eafn cho b\u1ea1n:", (byte)4);
			GameApp.changeScreen(PrivacyScreen.getInstance(), 1);
			GameApp.resetRepaintTimer();
			break;
		case 1:
			GameApp.startScreenWithArgs(this, 122, true, 
					new Object[]{
						new Short((short)4), // delete
						new Integer(0),
						new byte[]{}
			});
			break;
		case 2:
			GameApp.startScreenWithArgs(this, 122, true, 
					new Object[]{
						new Short((short)5), // delete
						new Integer(0),
						new byte[]{}
			});
			break;
		}
	}
	
	public void onListClose()
	{
		MailItem item = (MailItem)messageList.getSelectedItem();
		// The counters and the title are adjusted locally before the request, to match the removed
		// row.
		messageCount--;
		if (item.readState == 0)
		{
			unreadCount--;
			updateTitle();
		}
		int index = messageList.getSelectedIndex();
		messages.removeElementAt(index);
		messageList.setItems(messages);
		messageList.layout();
		// Selection moves to the row before the removed one, or stays at 0; e.g. removing row 3
		// selects row 2.
		messageList.setSelectedIndex(index > 0? index - 1: 0);
		GameApp.startScreenWithArgs(this, 68, true,
				new Object[]{new Integer(item.getId()),
				new Integer(GameApp.userInfo.id),
				new Byte((byte)4)});
	}
	
	public Object[] getStateArgs()
	{
		// This is the same user id and index pair that page navigation sends, so restoreState can
		// repeat the page request.
		return new Object[]{new Integer(GameApp.userInfo.id), new Integer(index)};
	}
	
	public void restoreState(Object[] state)
	{
		AppResources.loggedIn = true;
		GameApp.startScreenWithArgs(this, 82, true, state);
	}
	
	public void onPointerPressed(int x, int y)
	{
		super.onPointerPressed(x, y);
		// Taps in the top 20 pixels within 15 pixels of either edge act like the arrow soft keys:
		// the right edge goes to the next page and the left edge to the previous one.
		if (x > getScreenWidth()-15 && y < 20)
			handleNavigation(3);
		else if (x < 15 && y < 20)
			handleNavigation(2);
	}
	
	public void setPermission(byte permission)
	{
		this.permission = permission;
	}
}
