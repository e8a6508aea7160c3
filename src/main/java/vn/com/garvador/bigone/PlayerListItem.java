/*
 * Plays two roles. An instance is a Paintable row for one player, storing preformatted chips and
 * gold text and loading the avatar lazily from ImageCache on first paint. The static helpers drive
 * a player action menu on a BaseScreen: buildMenu fills an InputPage with numbered actions and
 * tags it with offset 102, updateMenuItems sets each action's checked flag from the contact's
 * status and relation bits, and handleMenuAction dispatches a chosen id only while that offset is
 * set. The remaining helpers fill a contact list from GuildMember data, submit a money transfer or
 * a message, and open a choice list tagged with offset 100.
 */
package vn.com.garvador.bigone;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.ByteUtils;
import unnamed.ChatLoginScreen;
import unnamed.ChatScreen;
import unnamed.GuildMember;
import unnamed.ImageCache;
import unnamed.InputPage;
import unnamed.MultiTapTextField;
import unnamed.Paintable;
import unnamed.ProfileScreen;
import unnamed.ScrollList2;
import unnamed.UserMenuScreen;

public class PlayerListItem
        implements Paintable {
    /**
     * Avatar key; -1 means no avatar is drawn.
     */
    private int playerId;
    public String playerName;
    public String status;
    public String chipsText;
    public String goldText;
    public byte state;
    /**
     * Cached avatar, fetched on paint and reset by clearAvatarImage so the next paint fetches it
     * again.
     */
    private Image avatarImage;

    public PlayerListItem(int playerId,
                          String name,
                          String status,
                          int chips,
                          int gold,
                          byte state) {
        this.playerId = playerId;
        this.playerName = name;
        this.status = status;
        // Numbers are formatted once here: chips 1500 becomes "1500$" and gold 20 becomes "20G".
        this.chipsText = new StringBuffer().append(chips).append(
                "$").toString();
        this.goldText = new StringBuffer().append(gold).append(
                "G").toString();
        this.state = state;
    }

    public final void paint(Graphics g,
                            int x,
                            int y,
                            int w,
                            int h,
                            boolean selected) {
        // The caller's clip is saved so the row can narrow it with clipRect and restore it at the
        // end, keeping drawing inside the row bounds.
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.clipRect(x, y, w, h);
        if (selected == true) {
            g.setColor(16225310);
            g.fillRect(x, y, w, h);
        }

        // Ảnh đại diện của người chơi.
        if (playerId != -1) {
            // A null result from the cache is not stored as a failure, so later paints try again
            // until an image arrives.
            if (avatarImage == null) {
                avatarImage =
                        ImageCache.getInstance().getImage(
                                playerId,
                                (byte) 13);
            }

            if (avatarImage != null) {
                // Anchor 3 is Graphics.HCENTER | VCENTER, so the avatar is centred 21 pixels from
                // the left edge and halfway down the row.
                g.drawImage(avatarImage,
                        x + 21,
                        y + (h >> 1),
                        3);
            }
        }

        g.setClip(cx, cy, cw, ch);
    }

    public final int getPlayerId() {
        return this.playerId;
    }

    public final void clearAvatarImage() {
        avatarImage = null;
    }

    public PlayerListItem() {
    }

    /**
     * Rebuilds the player menu from scratch. Each entry's id is the action code that
     * handleMenuAction switches on, and offset 102 marks the list as this menu.
     */
    public static void buildMenu(InputPage menu) {
        menu.clear();

        menu.addItemFull(1, "Mời chơi",
                ImageCache2.getInstance().getImage(9), 0, 8, false);

        menu.addItemFull(11, "Gửi tin chat",
                ImageCache2.getInstance().getImage(9), 1, 8, false);
        menu.addItemFull(2, "Chat",
                ImageCache2.getInstance().getImage(9), 1, 8, false);
        menu.addItemFull(3, "Tài khoản",
                ImageCache2.getInstance().getImage(9), 3, 8, false);
        menu.addItem(4,
                "Mời tham gia BH", ImageCache2.getInstance().getImage(41), false);
        menu.addItemFull(5, "Xem tường",
                ImageCache2.getInstance().getImage(9), 2, 8, false);
        menu.addItemFull(6,
                "Thêm liên hệ", ImageCache2.getInstance().getImage(9), 4, 8, false);
        menu.addItemFull(7, "Kết bạn",
                ImageCache2.getInstance().getImage(9), 5, 8, false);
        menu.addItemFull(8, "Tặng quà",
                ImageCache2.getInstance().getImage(9), 6, 8, false);
        menu.addItemFull(9,
                "Chuyển tiền", ImageCache2.getInstance().getImage(9), 7, 8, false);

        menu.addItem(10, "Báo xấu",
                ImageCache2.getInstance().getImage(41), false);
        menu.addItem(13,
                "Tới máy chủ này", ImageCache2.getInstance().getImage(41), false);

        // Item 1 starts unchecked; updateMenuItems sets it per contact.
        menu.setItemChecked(1, false);

        menu.layout();
        menu.setOffset(102);
    }


    /**
     * Gives the screen a new MultiTapTextField as its dialog, 6 pixels narrower than the screen
     * and 17 tall, attached to the game canvas with mode 2 added.
     */
    public static void addTitleBar(BaseScreen m) {
        m.dialog = new MultiTapTextField(BaseScreen.getScreenWidth() - 6, 17, GameApp.blackFont
        );
        m.dialog.setCanvas(GameApp.gameCanvas);
        m.dialog.addMode(2);
    }

    /**
     * Ignores the call unless listBox carries offset 102, so selections from lists with other
     * offsets, such as the choice list at 100, are not handled here.
     */
    public static void handleMenuAction(BaseScreen m, int itemData,
                                        ContactEntry obj) {
        // Chỉ xử lý khi đang mở menu thao tác với người chơi.
        if (m.listBox.getOffset() != 102) {
            return;
        }

        switch (itemData) {
            case 1: // Mời chơi/Tham gia/Xem chơi.
                // Status 1 or 4 opens the shop for this player when GameApp.selectedIndex is set;
                // otherwise it opens the games screen, with the current screen pushed for return.
                if (obj.status == 1
                        || obj.status == 4) {
                    if (GameApp.selectedIndex != -1) {
                        openAvatarScreen(obj.id);
                    } else {
                        GamesScreen gamesScreen = GamesScreen.getInstance();
                        gamesScreen.pushScreen(m);
                        GameApp.changeScreen(gamesScreen,
                                1);
                    }
                } else if (obj.status == 2) {
                    // Status 2: an offline contact starts screen 12 directly with an empty string
                    // argument, while an online one first shows a password dialog.
                    if (obj.online == false) {
                        GameBoardScreen.friendIndex = -1;
                        GameApp.startScreenWithArgs(m, 12, false,
                                new Object[]{new Integer(obj.id),
                                        "",
                                        new Byte(obj.playerId)}
                        );
                    } else {
                        m.showDialog(0, "Mật khẩu:",
                                MessageBox.mode2);
                    }
                } else if (obj.status == 3) {
                    // Status 3 records the contact id in GameBoardScreen.friendIndex before
                    // starting screen 41; the status-2 offline path clears it to -1 instead.
                    GameBoardScreen.friendIndex = obj.id;
                    GameApp.startScreenWithArgs(m, 41, false,
                            new Object[]{
                                    new Integer(obj.id),
                                    new Byte(obj.playerId)});
                }
                break;
            case 2: { // Chat.
                ChatScreen chatScreen = ChatScreen.getInstance();
                // Contacts with a mainline are added as image items; the others are added with
                // their thumbnail id.
                if (obj.mainline != null) {
                    chatScreen.addImageItem(1, obj.id, obj.name, obj.status, obj.mainline);
                } else {
                    chatScreen.addItem(1, obj.id, obj.name, obj.status, obj.mailThumbnailId);
                }

                chatScreen.getRoomList().selectEntry(
                        1, obj.id);
                // If the chat screen is itself the caller, ChatLoginScreen is pushed instead, so
                // the chat screen never becomes its own back target.
                if (m != chatScreen) {
                    chatScreen.pushScreen(m);
                } else {
                    chatScreen.pushScreen(ChatLoginScreen.getInstance());
                }

                GameApp.changeScreen(chatScreen, 1);
                break;
            }
            case 3: // Tài khoản.
                UserMenuScreen menuScreen = UserMenuScreen.getInstance();
                menuScreen.pushScreen(m);
                GameApp.startScreenWithArgs(m,
                        69,
                        true,
                        new Object[]{new Integer(
                                obj.id)});
                break;
            case 4: // Mời tham gia BH.
                GameApp.startScreenWithArgs(m, 117, true,
                        new Object[]{new Integer(obj.id),
                                new Integer(-1),
                                new Byte((byte) 6)
                        });
                break;
            case 5: { // Xem tường.
                ProfileScreen uis = ProfileScreen.getInstance();
                uis.pushScreen(m);
                // The profile screen is pushed and set to tab 1 before the request starts.
                ProfileScreen.getInstance().tab = 1;

                GameApp.startScreenWithArgs(m, 61, true, new Object[]{
                        new Integer(obj.id),
                        new Integer(0),
                        new Byte((byte) 1),
                        new Integer(-1)
                });
                break;
            }
            case 6: // Thêm liên hệ.
                GameApp.startScreenWithArgs(m, 30, true, new Object[]{new Integer(obj.id)});
                break;
            case 7: // Kết bạn.
                // Sends the current user's id, followed by the contact id twice.
                GameApp.startScreenWithArgs(m, 72, true, new Object[]{new Integer(GameApp.userInfo.id),
                    new Integer(obj.id), new Integer(obj.id)});
                break;
            case 8: // Tặng quà.
                MenuScreen menuScreen2 = MenuScreen.getInstance();
                // The gift screen is prepared with the contact id and tab 1, and the request is
                // started with no arguments.
                menuScreen2.setSelectedIndex(obj.id);
                menuScreen2.pushScreen(m);
                menuScreen2.selectTab(1);
                GameApp.startScreenWithArgs(m, 5, true, null);
                break;
            case 9: // Chuyển tiền.
                // Only opens an amount prompt with dialog id 2; the transfer itself goes through
                // transferMoney.
                m.showDialog(2, "Số tiền chuyển:", MessageBox.mode1);
                break;
            case 10: // Báo xấu.
                m.showDialog(0, "Lý do tố cáo:", MessageBox.mode3);
                break;
            case 11: { // Gửi tin chat.
                // Packs the contact's id, name, status and thumbnail id under fixed keys for the
                // compose dialog.
                Hashtable result = new Hashtable();
                result.put("playerid", new Integer(obj.id));
                result.put("playerName", obj.name);
                result.put("playerState", new Byte(obj.status));
                result.put("playerAvatarId", new Integer(obj.mailThumbnailId));
                MessageBox dialog = new MessageBox(m, null, 36, true);
                dialog.setExtraData(result);
                GameApp.showDisplayable(dialog);
                break;
            }
            case 13: // Tới máy chủ này.
                GameApp.startScreenWithArgs(m, 147, true, new Object[]{new Integer(obj.id)});
                break;
        }
    }

    /**
     * Resets the selection and scroll to the top, then sets each item's checked flag from the
     * relation to the contact.
     */
    public static void updateMenuItems(InputPage menu, ContactEntry obj) {
        menu.selectedIndex = 0;
        menu.startScroll(0);

        // Người chơi đang xem chính mình.
        if (GameApp.userInfo.id == obj.id) {
            menu.setItemChecked(1, false);
            menu.setItemChecked(11, false);
            menu.setItemChecked(2, false);
            menu.setItemChecked(6, false);
            menu.setItemChecked(7, false);
            menu.setItemChecked(8, false);
            menu.setItemChecked(9, false);
            menu.selectById(3);
            menu.setItemChecked(13, false);
        } else {
            // Status 0 unchecks play, message, chat and server, and selects item 3.
            if (obj.status == 0) {
                menu.setItemChecked(1, false);
                menu.setItemChecked(11, false);
                menu.setItemChecked(2, false);

                menu.setItemChecked(13, false);

                menu.selectById(3);

            }
            else if (obj.status <= 4) {
                menu.setItemChecked(13, false);

                menu.setItemChecked(1, true);
                menu.setItemChecked(11, true);
                menu.setItemChecked(2, true);

                menu.selectById(1);

                if (obj.status == 1
                        || obj.status == 4) {
                    menu.setItemText(1, "Mời chơi");
                } else if (obj.status == 2) {
                    menu.setItemText(1, "Tham gia");
                } else {
                    menu.setItemText(1, "Xem chơi");
                }
            }
            else if (obj.status == 5) {
                menu.setItemChecked(1, false);
                menu.setItemChecked(13, true);
                menu.setItemChecked(2, true);
                menu.setItemChecked(11, true);
            }

            // modeBG bit 2 clears item 6 and bit 1 clears item 7. For example, modeBG 3 clears
            // both, and modeBG 0 checks both.
            menu.setItemChecked(6,
                    (obj.modeBG & 2
                    ) == 0);
            menu.setItemChecked(7,
                    (obj.modeBG & 1
                    ) == 0);
            menu.setItemChecked(8, true);
            menu.setItemChecked(9, true);
        }
        // The non-short-circuit operators still give a plain boolean: item 4 is checked only when
        // pendingMode is 1 or 2 and the contact is not the current user.
        menu.setItemChecked(4,
                (GameApp.pendingMode == 1 | GameApp.pendingMode == 2)
                        & GameApp.userInfo.id != obj.id);
        menu.layout();
    }

    /**
     * Opens the shop for the given player, with the current screen pushed as its back target.
     */
    public static void openAvatarScreen(int playerId) {
        ShopScreen shop = ShopScreen.getInstance();
        shop.setTableId(playerId);
        // onListClose runs after setTableId and before the push, so the shop has the player id when
        // it refreshes.
        shop.onListClose();
        shop.pushScreen(GameApp.currentScreen);
        GameApp.changeScreen(shop, 1);
    }

    /**
     * m must also be a BaseScreen because of the casts below. For an empty array, only the vector
     * is cleared, and setItems and layout are skipped.
     */
    public static void populateList(ListProvider m,
                                    GuildMember[] childs, boolean filter) {
        ScrollList2 menu = m.getMenu();
        Vector list = m.getItems();
        list.removeAllElements();
        if (childs.length != 0) {
            for (int i = 0; i < childs.length; i++) {
                // Each GuildMember becomes a ContactEntry, with the same filter flag applied to
                // all of them.
                list.addElement(
                        new ContactEntry(childs[i].guildId, childs[i].name, childs[i].role,
                                childs[i].level, childs[i].status, childs[i].contribution, childs[i].joinTime,
                                childs[i].nickname, childs[i].online, childs[i].flag, filter)
                );
            }

            menu.setItems(list);
            menu.layout();
        }
        BaseScreen s = (BaseScreen) m;
        // Resets the screen's menu selection and scroll when one exists, then refreshes the soft
        // keys and repaint timer.
        if (s.menu != null) {
            s.menu.selectedIndex = 0;
            s.menu.startScroll(0);
        }
        ((BaseScreen) m).refreshSoftKeys();
        GameApp.resetRepaintTimer();
    }

    public static void transferMoney(BaseScreen m,
                                     ContactEntry contactPeople, String content) {
        // Chức năng chuyển tiền phải được kích hoạt.
        if ((GameApp.userInfo.flags & 2) >
                0) {
            int amount = 0;
            try {
                // Any parse failure, including non-numeric or out-of-int-range text, leaves the
                // amount at 0. Input "100" starts screen 58 with the contact id and 100, while "0"
                // or "-5" shows the invalid-amount popup.
                amount = Integer.parseInt(content);
            } catch (Exception ignored) {
            }

            if (amount > 0) {
                GameApp.startScreenWithArgs(m,
                        58,
                        true,
                        new Object[]{
                                new Integer(contactPeople.id),
                                new Integer(amount)}
                );
            } else {
                GameApp.showPopup(
                        -1, "Số tiền chuyển không hợp lệ", m);
            }

        } else {
            GameApp.showPopup(28,
                    "Bạn chưa kích hoạt chức năng này. Bạn có muốn kích hoạt nó?",
                    m);
        }
    }

    /**
     * Starts screen 100 with the recipient id and the raw message text, without any checks here.
     */
    public static void sendMessage(BaseScreen m,
                                   ContactEntry dst, String message) {
        GameApp.startScreenWithArgs(m,
                100,
                true,
                new Object[]{
                        new Integer(dst.id),
                        message}
        );
    }

    /**
     * Replaces the screen's listBox with a titled choice list and marks it open. Offset 100 keeps
     * handleMenuAction from treating its selections as player-menu actions.
     */
    public static void showChoiceList(BaseScreen m,
                                      GuildMember[] gm) {
        m.listBox = new InputPage("Lựa chọn", GameApp.whiteFont, BaseScreen.getScreenWidth() - 20, 5, GameApp.gameCanvas);

        // Mỗi mục: tên (số tiền$).
        for (int i = 0; i < gm.length; i++) {
            // Each entry uses the member's guildId as its id and the label "name (amount$)", with
            // the contribution formatted by ByteUtils using '.' as the separator. Its icon index
            // is role + 1.
            m.listBox.addItemFull(gm[i].guildId,
                    new StringBuffer().append(gm[i].name).append(
                            " (").append(ByteUtils.formatNumber(gm[i].contribution, '.')).append(
                            "$)").toString(),
                    ImageCache2.getInstance().getImage(10), gm[i].role + 1, 3, false);
        }

        m.listBox.layout();
        m.listBox.setOffset(100);
        m.listOpen = true;
        m.refreshSoftKeys();
        GameApp.resetRepaintTimer();
    }
}
