/*
 * Builds one shared form screen that creates a record when tag is -1 and otherwise updates one.
 * The form holds a name, a masked password text, a two-option switch, a short name and an optional
 * image. populate loads values and clears the change flags, and onSelect opens a MessageBox
 * editor, validates and sends, or opens the image-source menu. Camera and file results return
 * through onEvent, which also sets a change flag per editor mode. onListClose sends the request
 * through startScreenWithArgs and raw gameSession writes, or hands a file URL to FileReadTask.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import vn.com.garvador.bigone.BaseScreen;
import vn.com.garvador.bigone.GameApp;
import vn.com.garvador.bigone.MessageBox;

public final class GuildFormScreen extends BaseScreen
{

	/**
	 * Created on the first getInstance call; clearInstance drops it so the next call builds a
	 * fresh form.
	 */
	private static GuildFormScreen instance;
	private Form2 form;
	private TextLabel nameLabel;
	private MultiTapTextField nameField;

	private TextLabel passwordLabel;
	private TextArea passwordField;

	private SwitchBar roleChoice;
	private TextLabel roleLabel;

	private TextLabel shortNameLabel;
	private MultiTapTextField shortNameField;

	/**
	 * Only one image source is kept: onEvent sets either the bytes or the URL and nulls the other,
	 * and onListClose checks the bytes first.
	 */
	private byte[] imageData = null;
	private String imageUrl = null;
	private ImageFrame imageView;

	private CheckBox attachButton;

	private CheckBox sendButton;

	/**
	 * Set by onEvent when the editor of the matching mode reports back and reset by populate and
	 * onListClose; they decide whether each text is sent or replaced by an empty string.
	 */
	private boolean nameChanged = false;
	private boolean passwordChanged = false;
	private boolean shortNameChanged = false;
	/**
	 * Switch id as loaded by populate, compared with the current selection to detect a change in
	 * update mode.
	 */
	private int roleIndex;

	private InputPage imageMenu;

	public GuildFormScreen()
	{
		tag = -1;
		screenId = 37;

		int w = getScreenWidth();
		form = new Form2(w, getScreenHeight() - 41, GameApp.gameCanvas);
		form.setPosition(0, 21);

		byte margin = AppResources.smallGap;
		int y = 0;

		nameLabel = new TextLabel("T\u00ean bang", GameApp.blackFont, true);

		y += 15;

		nameLabel.setPosition(margin, 15);

		nameField = new MultiTapTextField(GameApp.gameCanvas.getWidth()
				- 55
				- 12, 18, GameApp.blackFont);

		nameField.setMaxLength(40);
		nameField.setTag("tbName");
		nameField.setPosition(margin + 55, 15);

		y += AppResources.padding + 25;

		passwordLabel = new TextLabel( "Kh\u1ea9u hi\u1ec7u c\u1ee7a bang", GameApp.blackFont, true );
		passwordLabel.setPosition(margin, y);

		y += AppResources.padding + 10;

		passwordField = new TextArea(GameApp.gameCanvas.getWidth()
				- 12, 32, GameApp.blackFont);

		passwordField.setPosition(margin, y);
		passwordField.setMasked(true);

		y += passwordField.getHeight() + 15;

		roleLabel = new TextLabel("Ph\u00ea duy\u1ec7t tham gia", GameApp.blackFont);
		roleLabel.setPosition(margin, y);

		roleChoice = new SwitchBar(50, 18);
		roleChoice.setTag("sp_role");

		roleChoice.setPosition(margin + roleLabel.getWidth(), y);
		roleChoice.clear();

		// Ids 0 and 1 are added in that order, so ids and indexes coincide, which populate relies
		// on when it selects roleIndex as an index.
		roleChoice.addOption(0, "C\u00f3");
		roleChoice.addOption(1, "Kh\u00f4ng");
		roleChoice.setSelectedIndex(0);

		y += roleLabel.getHeight() + 15;

		shortNameLabel = new TextLabel("Vi\u1ebft t\u1eaft", GameApp.blackFont, true);
		shortNameLabel.setPosition(margin, y);

		shortNameField = new MultiTapTextField(GameApp.gameCanvas.getWidth()
				- 55
				- 12, 18, GameApp.blackFont);
		shortNameField.setMaxLength(6);
		shortNameField.setTag("tbShortName");

		shortNameField.setPosition(margin + 55, y);

		y += AppResources.padding + 15;

		attachButton = new CheckBox(90, 22);
		attachButton.setLabel("\u1ea2nh \u0111\u1ea1i di\u1ec7n");
		attachButton.setPosition(margin, y);
		attachButton.setTag("btAttachImage");

		imageView = new ImageFrame(AppResources.attachedImage.getWidth(),
				AppResources.attachedImage.getHeight(), null);
		imageView.setTag("ai_image");

		imageView.setEnabled(false);
		imageView.setBorderColors(-1, -1);

		imageView.setPosition(margin + attachButton.getWidth(), y);

		sendButton = new CheckBox(50, 22);
		sendButton.setLabel("\u0110\u00f4ng \u00fd");

		sendButton.setPosition(GameApp.gameCanvas.getWidth() - 12
				- sendButton.getWidth(), y);
		sendButton.setTag("btSend");

		form.add(nameLabel);
		form.add(passwordLabel);
		form.add(nameField);
		form.add(passwordField);
		form.add(roleLabel);
		form.add(roleChoice);
		form.add(shortNameLabel);
		form.add(shortNameField);
		form.add(attachButton);
		form.add(imageView);
		form.add(sendButton);

		y += sendButton.getHeight() + 25;
		form.setHeight(y);
		form.setFocus(nameField);

		setHandler ( form );

		// Offset 1 marks this list; onListSelect switches on listBox.getOffset() to know the image
		// menu answered.
		imageMenu = new InputPage("L\u1ef1a ch\u1ecdn",
				GameApp.whiteFont, 131, 5, GameApp.gameCanvas);
		AppResources.buildPhotoSourceMenu(imageMenu);
		imageMenu.setOffset(1);

		menu = new MenuList(GameApp.whiteFont, 5, GameApp.gameCanvas);
		menu.addItem(0, "M\u00e0n h\u00ecnh ch\u00ednh", false);
		menu.layout();
	}

	public static GuildFormScreen getInstance()
	{
		if  ( instance == null )
		{
			instance = new GuildFormScreen ();
		}

		return instance;
	}

	public static void clearInstance()
	{
		instance = null;
	}


	/**
	 * Paints back to front: background, form, title, then the menu and any active overlay, with
	 * the soft keys last.
	 */
	public  void paintContent(Graphics g)
	{
		paintBackgroundCentered(g);
		form.paint(g);
		paintTitle(g);
		paintAll(g);
		paintMenu(g);

		paintActiveOverlay ( g );

		paintSoftKeys(g);
	}

	public  void resetState()
	{
		super.resetState();

		setTitle( ( tag == -1 ) ? ( "T\u1ea1o bang h\u1ed9i m\u1edbi" ) : ( "C\u1eadp nh\u1eadt th\u00f4ng tin" ) );
	}

	public void onSelect()
	{
		Widget c = form.getFocused();
		if (c instanceof MultiTapTextField)
		{
			// The MessageBox mode tells onEvent which change flag to set: mode34 for the name,
			// mode35 for the short name and mode36 for the password area.
			if ( c.getTag().equals("tbName"))
			{
				MessageBox mb = new MessageBox(this, (ListCallback) form.getFocused(), MessageBox.mode34);
				GameApp.showDisplayable(mb);
			}
			else
			{
				MessageBox mb = new MessageBox(this, (ListCallback) form.getFocused(), MessageBox.mode35);
				GameApp.showDisplayable(mb);
			}
		}
		else if (c instanceof TextArea)
		{
			ListCallback cb = (ListCallback) form.getFocused();
			MessageBox mb = new MessageBox(this, cb, MessageBox.mode36);


			if ( cb.isActive() )
			{
				pendingInput = mb;
			}

			GameApp.showDisplayable(mb);
		}
		else if (c.getTag().equals("btSend") )
		{
			String name = nameField.getInputText().trim();
			String pwd = passwordField.getInputText().trim();
			String sn = shortNameField.getInputText().trim();

			int nameLen = name.length();
			int pwdLen = pwd.length();
			int snLen = sn.length();

			// Checks run in order, and the first failure shows a popup and sends nothing: all
			// three texts non-empty after trim, name 6 to 100 characters, password at least 10,
			// short name 2 to 4. For example, a 5-character short name fails only the last check.
			if (nameLen == 0 || pwdLen == 0 || snLen == 0 )
			{
				GameApp.showPopup(-1, "Y\u00eau c\u1ea7u nh\u1eadp \u0111\u1ea7y \u0111\u1ee7 t\u00ean, kh\u1ea9u hi\u1ec7u v\u00e0 t\u00ean vi\u1ebft t\u1eaft c\u1ee7a bang", this);
			}
			else if ( nameLen > 100 || nameLen < 6 )
			{
				GameApp.showPopup(-1, "T\u00ean bang ph\u1ea3i c\u00f3 \u00edt nh\u1ea5t 6 k\u00fd t\u1ef1 v\u00e0 c\u00f3 kh\u00f4ng qu\u00e1 100 k\u00fd t\u1ef1", this);

			}
			else if ( pwdLen < 10 )
			{
				GameApp.showPopup(-1, "Kh\u1ea9u hi\u1ec7u bang ph\u1ea3i c\u00f3 \u00edt nh\u1ea5t 10 k\u00fd t\u1ef1", this);
			}

			else if ( snLen < 2 || snLen > 4 )
			{
				GameApp.showPopup(-1, "T\u00ean vi\u1ebft t\u1eaft c\u1ee7a bang ph\u1ea3i c\u00f3 t\u1eeb 2 \u0111\u1ebfn 4 k\u00fd t\u1ef1", this);
			}
			else
			{


				// In update mode the request goes out only if an editor reported back, the switch
				// differs from the loaded value or an image was chosen; create mode always sends.
				onBackKey();

				if  ( tag != -1 )
				{
					if ( nameChanged || passwordChanged || shortNameChanged || roleIndex != roleChoice.getSelectedId() || imageData != null || imageUrl != null )
					{
						onListClose();
					}
				}
				else
				{
					onListClose();
				}
			}
		}

		else if (c.getTag().equals("btAttachImage"))
		{
			// Makes the image menu the current list, then refreshes soft keys and the repaint
			// timer so the menu is drawn.
			listBox = imageMenu;
			listOpen = true;

			refreshSoftKeys();
			GameApp.resetRepaintTimer();
		}
	}

	protected void onListSelect( int index )
	{
		super.onListSelect(index);

		// Index 0 opens the camera with result id 24, any other index opens the file picker with
		// id 34; onEvent receives those ids.
		switch (listBox.getOffset())
		{
			case 1:
				if ( index == 0 )
				{
					VideoCaptureCanvas.open(24, this);
				}
				else
				{
					FileBrowserScreen.getInstance().requestFilePick(34, this);
				}
				break;
		}
	}

	public void onSoftKey(int keyCode)
	{
		super.onSoftKey(keyCode);

		if ( !hasActiveOverlay() )
		{
			switch (keyCode)
			{
				case 0:
				case 1:
					refreshSoftKeys();
					GameApp.resetRepaintTimer();
					break;
			}
		}
	}

	public void refreshSoftKeys()
	{
		if ( !hasActiveOverlay() )
		{
			Widget c = form.getFocused();

			// Each matched widget gets its own centre label; a focused widget matching none of the
			// checks keeps the previous soft keys.
			if (c instanceof MultiTapTextField | c instanceof TextArea  )
			{
				setSoftKeysWithCenter(1, 1, 1, "Menu", "Tr\u1edf v\u1ec1", "S\u1eeda");
			}

			if (c.getTag().equals("btSend") )
			{
				setSoftKeysWithCenter(1, 1, 1, "Menu", "Tr\u1edf v\u1ec1", "\u0110\u00f4ng \u00fd");
			}

			if (c.getTag().equals("btAttachImage") )
			{
				setSoftKeysWithCenter(1, 1, 1, "Menu", "Tr\u1edf v\u1ec1", "\u1ea2nh \u0111\u1ea1i di\u1ec7n");
			}
		}
		else
		{
			super.refreshSoftKeys();
		}
	}

	public void onEvent(int id, Object src)
	{
		// Event 24 carries captured image bytes and event 34 carries a picked file URL; the same
		// ids are passed to VideoCaptureCanvas.open and requestFilePick.
		if (id == 24)
		{
			enterFullScreen();

			byte[] data = (byte[]) src;
			imageData = data;
			imageUrl = null;

			imageView.setImage(AppResources.attachedImage);

		}
		if (id == 34)
		{

			String url = (String) src;

			imageUrl = url;
			imageData = null;

			imageView.setImage(AppResources.attachedImage);

		}
		if ( id == MessageBox.mode34 )
		{
			nameChanged = true;
		}

		if ( id == MessageBox.mode36 )
		{
			passwordChanged = true;
		}

		if ( id == MessageBox.mode35 )
		{
			shortNameChanged = true;
		}


		// Reached for every id, matched or not, so any event leads to the screen change and
		// repaint.
		GameApp.changeScreen(this, 1);
		GameApp.resetRepaintTimer();
	}

	public void populate( int tag, String name, String password, byte role, String shortName )
	{
		if ( tag != -1 )
		{
			// Update mode shows the placeholder image and takes the name and short name out of
			// focus, so those two cannot be edited there.
			imageView.setImage(AppResources.attachedImage);
			nameField.setFocusable ( false );
			shortNameField.setFocusable( false );
		}
		else
		{
			imageView.setImage((Image) null);
			nameField.setFocusable ( true );
			shortNameField.setFocusable ( true );
		}

		this.tag = tag;

		nameField.onTextInput(name);
		passwordField.onTextInput(password);
		shortNameField.onTextInput(shortName);

		roleIndex = role;
		roleChoice.setSelectedIndex(roleIndex);

		// Cleared so edits from an earlier use of the shared screen do not count as changes.
		nameChanged = false;
		passwordChanged = false;
		shortNameChanged = false;
		imageData = null;
		imageUrl = null;

		form.focusFirst();
	}

	private void onListClose()
	{
		// Unchanged fields are sent as empty strings.
		String name = nameChanged
		? nameField.getInputText().trim()
		: ("");
		String pwd = passwordChanged
		? passwordField.getInputText().trim()
		: ("");

		String sn = shortNameChanged
		? shortNameField.getInputText().trim()
		: ("");

		// The short name goes out as UTF-8 bytes, whose count can exceed its character count; the
		// last argument, 4 + snData.length, counts 4 for the length prefix plus those bytes, so
		// "AB" gives 6.
		byte[] snData = null;
		try
		{
			snData = sn.getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException ex1)
		{
		}
		byte role = (byte) roleChoice.getSelectedId();

		if (imageData != null)
		{
			int dataLen = imageData.length;

			// The progress total sums the image length, AppResources.maxItems, the name and
			// password lengths, the constants 9 and 4, and the short name's character count.
			FileBrowserScreen.getInstance().setDownloadProgress(dataLen + AppResources.maxItems
					+ name.length() + pwd.length()
					+ 9 + 4 + sn.length());

			// After the arguments, the raw stream carries the image bytes, a zero int, then the
			// short name's length and bytes; the no-image branch writes the same sequence without
			// the image and passes length 0.
			GameApp.startScreenWithArgs(this, 113, false,
					new Object[]
					{
						new Integer ( tag ),
						name, pwd, new Byte(role),new Integer(dataLen),
						new Integer(4 + snData.length)
					});

			GameApp.gameSession.writeRaw(imageData);
			GameApp.gameSession.writeRaw(ByteUtils.intToBytes( 0 ));

			byte[] buff = ByteUtils.concat(ByteUtils.intToBytes(snData.length), snData);
			GameApp.gameSession.writeRaw(buff);
			// Cleared so a later send without a new capture carries no image.
			imageData = null;
		}
		else if ( imageUrl != null )
		{
			// A URL image is sent on a separate thread by FileReadTask instead of on the calling
			// thread.
			Thread thread = new Thread( new FileReadTask(this, name, pwd, sn, role, snData ));
			thread.start();

		}
		else
		{
			GameApp.startScreenWithArgs(this, 113, false,
					new Object[]
					{
						new Integer ( tag ), name, pwd, new Byte(role), new Integer(0),new Integer(4 + snData.length)
					});
			byte[] header = ByteUtils.intToBytes(0);
			GameApp.gameSession.writeRaw(header);

			byte[] buff = ByteUtils.concat(ByteUtils.intToBytes(snData.length), snData);

			GameApp.gameSession.writeRaw(buff);
		}

		nameChanged = false;
		passwordChanged = false;
		shortNameChanged = false;
	}

	protected void onMenuItem(int index)
	{
		switch (index)
		{
			case 0:
				// Menu item 0 opens the main menu screen with argument 2.
				MainMenuScreen.getInstance().openScreen(2);
				break;
		}
	}

	/**
	 * Package-level static access to imageUrl; clearImageUrl ignores aUrl, sets the field to null
	 * and returns null.
	 */
	static String getImageUrl(GuildFormScreen aThis)
	{
		return aThis.imageUrl;
	}

	static String clearImageUrl(GuildFormScreen aThis, String aUrl)
	{
		return aThis.imageUrl = null;
	}
}
