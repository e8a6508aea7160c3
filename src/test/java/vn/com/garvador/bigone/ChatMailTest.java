/*
 * Drives the phone's chat, contact, friend, mail, privacy and notification screens with simulated
 * key presses, while raw clients logged in as other accounts send protocol messages and read what
 * the phone sends. Tests run in name order and share state: the logged-in phone, the chattwo
 * client in other, and chatthree in three, which e_ creates and f_ and g_ reuse. Each test starts
 * from the screen and data the previous one left. The helpers wait for a sent line, a mail count
 * or a popup, or move focus or selection by key presses until a tag or id matches, then assert
 * that it does.
 */
package vn.com.garvador.bigone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static vn.com.garvador.bigone.LobbyTest.get;
import static vn.com.garvador.bigone.LobbyTest.screen;

import java.io.DataInputStream;
import java.io.File;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.Form2;
import unnamed.InputPage;

/** Chat, contacts, friends, mail and notifications, against the stand-in; the other user is a raw client. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChatMailTest {
    /**
     * other is chattwo, seen by the phone as user 1002. three is set only in e_, so f_ and g_
     * depend on e_ having run first.
     */
    static LobbyTest.Raw other, three;

    @BeforeClass
    public static void logIn() throws Exception {
        // A PNG is placed in the card folder under the phone's root so that the file picker in a_
        // has a picture to choose.
        File root = new File("target/phone-chat/card");
        root.mkdirs();
        java.nio.file.Files.write(new File(root, "pic.png").toPath(), SocialHubTest.PNG);
        LobbyTest.startAndRegister(root.getParentFile(), "chatone", "pass1");
        // The phone's user may use the messenger gateway (login flag 0x1000).
        LobbyTest.set(ProfileExtraTest.find("chatone"), "flags", 0x1004);
        // The raw client logs in before the phone does. The phone's own user is 1001, the sender
        // that said asserts.
        other = new LobbyTest.Raw("chattwo", "pass2");
        AccountTest.logIn("chatone", "pass1");
        screen(MainMenuScreen2.class);
    }

    @Test
    public void a_privateChatEmoticonsAndPicture() throws Exception {
        // From the main menu, right then fire opens the chat hub, and entry 3 of its list opens
        // the search.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        SocialHubTest.pick(screen(unnamed.ChatLoginScreen.class), "menuList", 3);
        // A search by nick alone: the empty ages are no bounds.
        screen(SearchScreen.class);
        Phone.type("chattwo");
        // Focus moves down from the nick field to the search button. focus fails the test if it
        // does not reach it within ten presses.
        focus("menuForm", "bt_search", Phone.DOWN);
        Phone.press(Phone.FIRE);
        screen(ChatScreen.class);
        // Fire on the found player opens his menu, and item 2 of it opens the private chat.
        Phone.press(Phone.FIRE);
        pick(2);
        unnamed.ChatScreen chat = screen(unnamed.ChatScreen.class);
        // Text, then an emoticon from the picker (down opens it), sent as 26.
        Phone.press(Phone.FIRE);
        ((unnamed.MultiTapTextField) get(chat, "dialog")).onTextInput("chao ");
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        // The emoticon picked after the text reaches the other as its code "8->" right after "chao
        // ".
        assertEquals("chao 8->", said(4126));
        // Fire on the empty line opens the phone's text box; its accents command opens the text entry,
        // where an emoticon picked goes in at the cursor.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.shown(javax.microedition.lcdui.TextBox.class).setString("12"); // the line takes digits (mode 2)
        Phone.command(javax.microedition.lcdui.Command.OK, 2);
        Phone.shown(javax.microedition.lcdui.Canvas.class);
        // Left puts the entry's cursor between '1' and '2'. Three rights and fire then pick the
        // emoticon, which lands at the cursor, giving "1:)2".
        Phone.press(Phone.LEFT);
        Phone.command(javax.microedition.lcdui.Command.OK, 4);
        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.FIRE);
        Phone.command(javax.microedition.lcdui.Command.OK, 1);
        assertEquals("1:)2", said(4126));
        // The answer, away from the chat: a popup whose "Chat" opens it.
        Phone.press(Phone.SOFT_RIGHT);
        screen(ChatScreen.class);
        other.send(26, 1001, "khoe khong");
        popup("[chat] khoe khong");
        LobbyTest.waitPopupArgs("the chat line's room");
        Phone.press(Phone.SOFT_LEFT);
        screen(unnamed.ChatScreen.class);
        // Three lines: the two the phone sent and the other's answer.
        assertEquals(3, chat.getSelectedItem().getItems().size());
        // A picture from the phone's files: 122 asks, 4097 code 58 answers, 138 carries the bytes.
        Phone.press(Phone.SOFT_RIGHT);
        // Menu item 6, then list item 1, opens the phone's file picker. The line the other
        // receives starts with the bracketed prefix asserted here.
        menu(6);
        pick(1);
        SocialHubTest.pickFile();
        assertTrue(said(4126).startsWith("[\u1ea2nh "));
    }

    @Test
    public void b_publicChatRoom() throws Exception {
        // The other joins the room first (3841, answered by 4144), so it is already a member when
        // the phone enters.
        other.send(3841, (byte) 3, (short) 2, (byte) 1);
        other.read(4144);
        menu(3);
        screen(unnamed.ChatRoomScreen.class);
        // Down then fire enters the second room of the list, the one with id 2.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        unnamed.ChatScreen chat = screen(unnamed.ChatScreen.class);
        assertEquals(2, chat.getSelectedItem().getId());
        Phone.press(Phone.FIRE);
        ((unnamed.MultiTapTextField) get(chat, "dialog")).onTextInput("xin chao phong");
        Phone.press(Phone.FIRE);
        assertEquals("xin chao phong", said(4150));
        other.send(48, "chao ban");
        final java.util.Vector lines = chat.getSelectedItem().getItems();
        // The phone's line and the other's 48 line must both be in the chat before its members are
        // listed.
        LobbyTest.waitUntil("both lines shown", new LobbyTest.Check() { public boolean ok() { return lines.size() == 2; } });
        menu(4);
        unnamed.RoomScreen members = screen(unnamed.RoomScreen.class);
        // Two members: the phone and the other.
        assertEquals(2, members.getItemListView().getItems().size());
        Phone.press(Phone.SOFT_RIGHT);
        screen(unnamed.ChatScreen.class);
        menu(5);
        // The pause lets the phone's leave (menu item 5) arrive before the other asks for the
        // member count with 150.
        Thread.sleep(500);
        other.send(150, (byte) 3, (short) 2, (short) 0);
        DataInputStream line = other.read(4104);
        // The 4104 answer holds two ints and then the member count. A count of 1 means only the
        // other is left.
        line.readInt();
        line.readInt();
        assertEquals("left the room", 1, line.readShort());
    }

    @Test
    public void c_ownRoomPasswordCreateKickDelete() throws Exception {
        // The other makes a room with password "mk" (139). Its id is the second short of the 4146
        // list, and 148 (password, user, room id) takes the other into it.
        other.send(139, 0, 10, "phong hai", "mk", 30);
        DataInputStream list = other.read(4146);
        list.readShort();
        other.send(148, "", 1002, (int) list.readShort());
        other.read(4144);
        menu(3);
        unnamed.ChatRoomScreen rooms = screen(unnamed.ChatRoomScreen.class);
        // Right switches to the tab of type 8, which holds just the other's room.
        Phone.press(Phone.RIGHT);
        screen(unnamed.ChatRoomScreen.class);
        assertEquals(1, rooms.getItemsForTab(8).size());
        Phone.press(Phone.FIRE);
        ((unnamed.MultiTapTextField) get(rooms, "dialog")).onTextInput("sai");
        Phone.press(Phone.FIRE);
        popup("Sai m\u1eadt kh\u1ea9u");
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.FIRE);
        ((unnamed.MultiTapTextField) get(rooms, "dialog")).onTextInput("mk");
        Phone.press(Phone.FIRE);
        unnamed.ChatScreen chat = screen(unnamed.ChatScreen.class);
        assertEquals(8, chat.getSelectedItem().getType());
        Phone.press(Phone.FIRE);
        ((unnamed.MultiTapTextField) get(chat, "dialog")).onTextInput("chao chu phong");
        Phone.press(Phone.FIRE);
        assertEquals("chao chu phong", said(4150));
        // The phone's own room: fee, limit, name, password, minutes.
        menu(3);
        screen(unnamed.ChatRoomScreen.class);
        menu(13);
        screen(RoomConfigScreen.class);
        // The fields in order: fee 5, limit 10, name, password "abc". Right changes the minutes
        // choice, and the left soft key saves.
        Phone.type("5");
        Phone.press(Phone.DOWN);
        Phone.type("10");
        Phone.press(Phone.DOWN);
        Phone.type("phong mot");
        Phone.press(Phone.DOWN);
        Phone.type("abc");
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.SOFT_LEFT);
        screen(unnamed.ChatRoomScreen.class);
        unnamed.AlbumItem mine = rooms.findRoomById(GameApp.ownRoomId);
        assertEquals("phong mot", mine.getTitle());
        // photoCount carries the fee of 5, and privacy is 1 because a password was set.
        assertEquals(5, mine.photoCount);
        assertEquals("has a password", 1, mine.privacy);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        screen(unnamed.ChatScreen.class);
        assertEquals(GameApp.ownRoomId, chat.getSelectedItem().getId());
        // The other joins the phone's room with the password "abc" and says a line. Its 4150 echo
        // shows it is in.
        other.send(148, "abc", 1002, (int) GameApp.ownRoomId);
        other.read(4144);
        other.send(151, "chao chu phong");
        other.read(4150);
        // The pause lets the other's line reach the phone before the kick.
        Thread.sleep(500);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.LEFT);
        // Menu item 7, then list item 12, kicks the other. The other gets a 4097 with a short and
        // a byte before the message.
        menu(7);
        pick(12);
        DataInputStream line = other.read(4097);
        line.readShort();
        line.readByte();
        assertEquals("B\u1ea1n \u0111\u00e3 b\u1ecb m\u1eddi ra kh\u1ecfi ph\u00f2ng phong mot", line.readUTF());
        popup("\u0110\u00e3 m\u1eddi chattwo ra kh\u1ecfi ph\u00f2ng");
        Phone.press(Phone.SOFT_RIGHT);
        menu(3);
        screen(unnamed.ChatRoomScreen.class);
        // Menu item 15, confirmed with the left soft key, deletes the phone's room. Tab 8 keeps
        // only the other's room.
        menu(15);
        Phone.press(Phone.SOFT_LEFT);
        screen(unnamed.ChatRoomScreen.class);
        assertEquals(1, rooms.getItemsForTab(8).size());
        assertEquals(null, rooms.findRoomById(GameApp.ownRoomId));
    }

    @Test
    public void d_contactsAndMessengerGateway() throws Exception {
        // Back in the chat hub, fire opens the search, and fire searches again for the nick still
        // in the field.
        Phone.press(Phone.SOFT_RIGHT);
        screen(unnamed.ChatLoginScreen.class);
        Phone.press(Phone.FIRE);
        screen(SearchScreen.class);
        Phone.press(Phone.FIRE);
        screen(ChatScreen.class);
        Phone.press(Phone.FIRE);
        // Player-menu item 6 adds chattwo to the contacts; item 7, below, sends him a friend
        // request.
        pick(6);
        popup("\u0110\u00e3 th\u00eam chattwo v\u00e0o danh s\u00e1ch li\u00ean h\u1ec7");
        Phone.press(Phone.SOFT_RIGHT);
        // A friend request from the same player menu (72).
        Phone.press(Phone.FIRE);
        pick(7);
        popup("\u0110\u00e3 g\u1eedi l\u1eddi m\u1eddi k\u1ebft b\u1ea1n t\u1edbi chattwo");
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.SOFT_RIGHT);
        screen(unnamed.ChatLoginScreen.class);
        // Left then fire opens the contact list, which holds only chattwo until menu item 19
        // removes him.
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
        unnamed.ContactListScreen contacts = screen(unnamed.ContactListScreen.class);
        assertEquals(1, contacts.getContactList().getItems().size());
        menu(19);
        popup("\u0110\u00e3 x\u00f3a chattwo kh\u1ecfi danh s\u00e1ch li\u00ean h\u1ec7");
        Phone.press(Phone.SOFT_RIGHT);
        // Menu item 1 reloads the list, which now has no contacts.
        menu(1);
        screen(unnamed.ContactListScreen.class);
        assertEquals(0, contacts.getContactList().getItems().size());
        // The messenger tab opens its login form; empty fields are refused on the phone.
        Phone.press(Phone.RIGHT);
        // With both fields still empty, OK is refused on the phone by the popup asked for here.
        focus("popup", "OK", Phone.DOWN);
        Phone.press(Phone.FIRE);
        popup("H\u00e3y nh\u1eadp nick yahoo");
        Phone.press(Phone.SOFT_RIGHT);
        // Menu item 15 brings the login form back. Focus moves up to the ID field, then down to
        // the password field.
        menu(15);
        focus("popup", "YahooID", Phone.UP);
        Phone.type("yahooid");
        Phone.press(Phone.DOWN);
        Phone.type("yahoopw");
        focus("popup", "OK", Phone.DOWN);
        Phone.press(Phone.FIRE);
        // A made-up ID gets the refusal popup asserted here.
        popup("T\u00e0i kho\u1ea3n Yahoo kh\u00f4ng t\u1ed3n t\u1ea1i");
        Phone.press(Phone.SOFT_RIGHT);
    }

    @Test
    public void e_friendRequestsFriendsAndAccountMenu() throws Exception {
        // chatthree is kept in three for f_ and g_. chatfour is a client used only for the second
        // request.
        three = new LobbyTest.Raw("chatthree", "pass");
        for (String nick : new String[] {"chatthree", "chatfour"}) {
            LobbyTest.Raw asker = nick.equals("chatthree") ? three : new LobbyTest.Raw(nick, "pass");
            // 72 (0, 1001) sends a friend request to the phone, answered by 4097. Each request
            // shows its own popup, which is closed before the next.
            asker.send(72, 0, 1001);
            asker.read(4097);
            popup(nick + " mu\u1ed1n k\u1ebft b\u1ea1n v\u1edbi b\u1ea1n");
            Phone.press(Phone.SOFT_RIGHT);
        }
        // The player's account menu (69 → 4166) from the open chat, and from it the social hub.
        Phone.press(Phone.SOFT_RIGHT);
        unnamed.ChatLoginScreen chatHub = screen(unnamed.ChatLoginScreen.class);
        // Entry 0 of the hub opens the chat list, and fire opens the chat with chattwo.
        SocialHubTest.pick(chatHub, "menuList", 0);
        screen(unnamed.ChatListScreen.class);
        Phone.press(Phone.FIRE);
        screen(unnamed.ChatScreen.class);
        // Menu item 7, then list item 3, opens the chat partner's account menu. Its tag 1002 and
        // userName show it is chattwo.
        menu(7);
        pick(3);
        unnamed.UserMenuScreen account = screen(unnamed.UserMenuScreen.class);
        assertEquals(1002, account.tag);
        assertEquals("chattwo", get(account, "userName"));
        // Menu item 0 opens the social hub, where entry 3 lists the two pending requests.
        menu(0);
        unnamed.MainMenuScreen hub = screen(unnamed.MainMenuScreen.class);
        SocialHubTest.pick(hub, "menuList", 3);
        unnamed.FriendRequestScreen requests = screen(unnamed.FriendRequestScreen.class);
        assertEquals(2, size(requests, "requests"));
        // Item 0 on the first request accepts it, and item 1 handles the second; each leaves one
        // row fewer.
        Phone.press(Phone.FIRE);
        pick(0);
        screen(unnamed.FriendRequestScreen.class);
        assertEquals(1, size(requests, "requests"));
        Phone.press(Phone.FIRE);
        pick(1);
        screen(unnamed.FriendRequestScreen.class);
        assertEquals(0, size(requests, "requests"));
        Phone.press(Phone.SOFT_RIGHT);
        screen(unnamed.MainMenuScreen.class);
        SocialHubTest.pick(hub, "menuList", 6);
        unnamed.FriendListScreen friends = screen(unnamed.FriendListScreen.class);
        assertEquals("B\u1ea1n b\u00e8", get(friends, "title"));
        assertEquals("the accepted one", 1, size(friends, "friends"));
        // The one friend, 1003, is chatthree: g_ expects his mail to pass the friends-only
        // setting.
        Phone.press(Phone.FIRE);
        screen(unnamed.UserMenuScreen.class);
        assertEquals(1003, account.tag);
    }

    @Test
    public void f_mailSendInboxPagesReadReplyDelete() throws Exception {
        // Six downs on chatthree's account menu reach the mail entry, so the mail goes to
        // chatthree.
        for (int i = 0; i < 6; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        screen(unnamed.MessageComposeScreen.class);
        // An empty body is caught on the phone.
        focus("form", "btSend", Phone.DOWN);
        Phone.press(Phone.FIRE);
        popup("Nh\u1eadp n\u1ed9i dung tin nh\u1eafn tr\u01b0\u1edbc khi g\u1eedi");
        Phone.press(Phone.SOFT_RIGHT);
        // Two ups from the send button reach the subject field; the body follows one down.
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        Phone.type("chao ban");
        Phone.press(Phone.DOWN);
        Phone.type("noi dung thu");
        focus("form", "btSend", Phone.DOWN);
        Phone.press(Phone.FIRE);
        popup("\u0110\u00e3 g\u1eedi tin nh\u1eafn t\u1edbi chatthree");
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(1, inbox(three));
        // Eleven mails from chatthree, each acknowledged by 4097, fill more than one page of ten.
        for (int i = 0; i < 11; i++) {
            three.send(84, 1001, "thu " + i, "noi dung " + i);
            three.read(4097);
        }
        // The inbox by pages, from the social hub.
        Phone.press(Phone.SOFT_RIGHT);
        screen(unnamed.UserMenuScreen.class);
        menu(0);
        SocialHubTest.pick(screen(unnamed.MainMenuScreen.class), "menuList", 2);
        unnamed.MessageScreen mails = screen(unnamed.MessageScreen.class);
        // 11 mails at 10 a page give page 1 of 2 with ten rows. Page 2 holds the one left.
        assertEquals("Tin nh\u1eafn (11) 1/2", get(mails, "title"));
        assertEquals(10, size(mails, "messages"));
        Phone.press(Phone.RIGHT);
        screen(unnamed.MessageScreen.class);
        assertEquals("Tin nh\u1eafn (11) 2/2", get(mails, "title"));
        // The only row on page 2 is the oldest mail, "thu 0", so the list runs newest first.
        Phone.press(Phone.FIRE);
        pick(0);
        unnamed.QuestionScreen mail = screen(unnamed.QuestionScreen.class);
        assertEquals("thu 0", get(mail, "title"));
        assertEquals("noi dung 0", ((unnamed.TextBox2) get(mail, "answerField")).getText().trim());
        // Menu item 0 replies, and the reply already has its subject, so one down reaches the
        // body.
        menu(0);
        screen(unnamed.MessageComposeScreen.class);
        Phone.press(Phone.DOWN);
        Phone.type("da nhan");
        focus("form", "btSend", Phone.DOWN);
        Phone.press(Phone.FIRE);
        popup("\u0110\u00e3 g\u1eedi tin nh\u1eafn t\u1edbi chatthree");
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals("the reply", 2, inbox(three));
        Phone.press(Phone.SOFT_RIGHT);
        screen(unnamed.QuestionScreen.class);
        Phone.press(Phone.SOFT_RIGHT);
        screen(unnamed.MessageScreen.class);
        // Bulk delete of the read mail, then one mail, then all.
        menu(1);
        screen(unnamed.MessageScreen.class);
        assertEquals("Tin nh\u1eafn (10)", get(mails, "title"));
        // Item 2 of the row's list, confirmed with the left soft key, deletes one mail: 9 rows.
        Phone.press(Phone.FIRE);
        pick(2);
        Phone.press(Phone.SOFT_LEFT);
        screen(unnamed.MessageScreen.class);
        assertEquals(9, size(mails, "messages"));
        // Menu item 2 deletes all mail.
        menu(2);
        screen(unnamed.MessageScreen.class);
        assertEquals(0, size(mails, "messages"));
        assertEquals("Tin nh\u1eafn (0)", get(mails, "title"));
    }

    @Test
    public void g_privacyAndNotifications() throws Exception {
        // Who may mail the phone's user: friends only (101, mode 4).
        menu(0);
        unnamed.PrivacyScreen privacy = screen(unnamed.PrivacyScreen.class);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(2, ((unnamed.OptionList) get(privacy, "optionMenu")).getSelectedValue());
        Phone.press(Phone.SOFT_RIGHT);
        screen(unnamed.MessageScreen.class);
        LobbyTest.Raw stranger = new LobbyTest.Raw("chatfive", "pass");
        stranger.send(84, 1001, "chao", "noi dung");
        // The stranger's 84 is refused. Its 4097 holds a short, a byte and then the message.
        DataInputStream refusal = stranger.read(4097);
        refusal.readShort();
        refusal.readByte();
        assertEquals("chatone kh\u00f4ng nh\u1eadn tin nh\u1eafn c\u1ee7a b\u1ea1n", refusal.readUTF());
        // chatthree, the friend accepted in e_, gets the sent text instead.
        three.send(84, 1001, "chao", "noi dung");
        refusal = three.read(4097);
        refusal.readShort();
        refusal.readByte();
        assertEquals("\u0110\u00e3 g\u1eedi tin nh\u1eafn t\u1edbi chatone", refusal.readUTF());
        // A notification: the phone's friend request accepted; it opens that user's account menu.
        other.send(74, 1002, 1001);
        other.read(4169);
        Phone.press(Phone.SOFT_RIGHT);
        unnamed.MainMenuScreen hub = screen(unnamed.MainMenuScreen.class);
        SocialHubTest.pick(hub, "menuList", 1);
        unnamed.NotificationScreen notes = screen(unnamed.NotificationScreen.class);
        assertEquals("Th\u00f4ng b\u00e1o m\u1edbi (1)", get(notes, "title"));
        Phone.press(Phone.FIRE);
        unnamed.UserMenuScreen account = screen(unnamed.UserMenuScreen.class);
        assertEquals(1002, account.tag);
        Phone.press(Phone.SOFT_RIGHT);
        screen(unnamed.NotificationScreen.class);
        // Menu item 0, confirmed with the left soft key, deletes the notification. Reopening the
        // screen then loads an empty list.
        menu(0);
        Phone.press(Phone.SOFT_LEFT);
        screen(unnamed.NotificationScreen.class);
        Phone.press(Phone.SOFT_RIGHT);
        SocialHubTest.pick(screen(unnamed.MainMenuScreen.class), "menuList", 1);
        screen(unnamed.NotificationScreen.class);
        assertEquals("deleted on the server", 0, size(notes, "notifications"));
    }

    /** The text of the other user's next chat line of this kind (4126 private, 4150 room): the phone's. */
    static String said(int id) throws Exception {
        // other.read waits for the next message with this id. The first field is the sender, then
        // a text and a byte that are skipped, then the line.
        DataInputStream line = other.read(id);
        assertEquals(1001, line.readInt());
        line.readUTF();
        line.readByte();
        return line.readUTF();
    }

    static int size(Object owner, String vector) throws Exception {
        // Reads the named Vector field by reflection and returns its size.
        return ((java.util.Vector) get(owner, vector)).size();
    }

    /** The number of mails in a raw user's inbox (82 → 4172). */
    static int inbox(LobbyTest.Raw user) throws Exception {
        // 82 (0, 0) asks for the first page of the inbox. The count is the short after 10 skipped
        // bytes of the 4172 answer.
        user.send(82, 0, 0);
        DataInputStream list = user.read(4172);
        list.skipBytes(10);
        return list.readShort();
    }

    /** Waits for a popup whose text ends so. */
    static void popup(final String end) throws Exception {
        LobbyTest.waitUntil("popup " + end, new LobbyTest.Check() { public boolean ok() throws Exception {
            // Checking transitioning keeps a popup from matching while the screen is still
            // changing.
            return !GameApp.transitioning && Phone.popupText() != null && Phone.popupText().endsWith(end); } });
    }

    /** Moves the focus on the screen's form down to the widget with this tag. */
    static void focus(String form, String tag, int key) throws Exception {
        Form2 f = (Form2) get(GameApp.currentScreen, form);
        // At most ten presses. The loop also handles having no focus, and the assert below then
        // fails if the tag was never reached.
        for (int i = 0; i < 10 && (f.getFocused() == null || !tag.equals(f.getFocused().getTag())); i++) {
            Phone.press(key);
        }
        assertEquals(tag, f.getFocused().getTag());
    }

    /** Opens the screen's Menu and picks the item with this id. */
    static void menu(int id) throws Exception {
        // Waits until a screen is current before the left soft key opens its menu. The sleep lets
        // the menu open before it is read.
        screen(BaseScreen.class);
        Phone.press(Phone.SOFT_LEFT);
        Thread.sleep(300);
        unnamed.MenuList menu = (unnamed.MenuList) get(GameApp.currentScreen, "menu");
        // At most fifteen downs to reach the id, and the assert fails otherwise.
        for (int i = 0; i < 15 && menu.getSelectedId() != id; i++) {
            Phone.press(Phone.DOWN);
        }
        assertEquals(id, menu.getSelectedId());
        Phone.press(Phone.FIRE);
    }

    /** Moves the open list (player menu etc.) to the item with this id and picks it. */
    static void pick(int id) throws Exception {
        // The sleep lets the list open. It is read from the current screen's listBox field.
        Thread.sleep(200);
        InputPage list = (InputPage) get(GameApp.currentScreen, "listBox");
        for (int i = 0; i < 15 && list.getSelectedId() != id; i++) {
            Phone.press(Phone.DOWN);
        }
        assertEquals(id, list.getSelectedId());
        Phone.press(Phone.FIRE);
    }
}
