/*
 * Walks a phone logged in as tableone through the game lobby, using a second raw client (tabletwo)
 * to create tables and to send and answer invitations. JUnit runs the tests in name order, a_ to
 * i_, and each test starts from the screen the previous one left. b_ and c_ return to
 * MainMenuScreen2. From d_ on, every test ends with leave(), which puts the phone back in the room
 * lobby (MainScreen). Table checks read seat counts from the chess board returned by board(), or
 * decode the raw client's replies.
 */
package vn.com.garvador.bigone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.DataInputStream;
import java.io.File;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.ListItem3;
import vn.com.garvador.bigone.cchess.CChessBoardScreen;

/** Game boards from the login's asset table; rankings and search; tables of a room: join, watch, create, invite, leave. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TableTest {
    /**
     * The second account, which plays the other side of every table test; it stays logged in for
     * the whole class.
     */
    static LobbyTest.Raw other;

    @BeforeClass
    public static void logIn() throws Exception {
        // Both accounts are registered on the phone's server before the raw client connects and
        // the phone logs in.
        LobbyTest.startAndRegister(new File("target/phone-table"), "tableone", "pass1");
        other = new LobbyTest.Raw("tabletwo", "pass2");
        AccountTest.logIn("tableone", "pass1");
        LobbyTest.screen(MainMenuScreen2.class);
    }

    @Test
    public void a_everyGameHasABoard() throws Exception {
        // Games 1 to 20 each need a board. initLayout is retried until the board's layoutReady
        // field reads true, so images still loading only delay the loop.
        for (int game = 1; game <= 20; game++) {
            final GameBoardScreen board = GameBoardScreen.createScreen(game);
            assertNotNull("board of game " + game, board);
            LobbyTest.waitUntil("images of game " + game, new LobbyTest.Check() { public boolean ok() throws Exception {
                board.initLayout();
                return ((Boolean) LobbyTest.get(board, "layoutReady")).booleanValue(); } });
        }
    }

    @Test
    public void b_rankingsAndWhereAmI() throws Exception {
        // Two rows are expected, matching the two accounts this class registers.
        ProfileShopTest.open(7);
        OnlineListScreen ranks = LobbyTest.screen(OnlineListScreen.class);
        assertEquals("the richest online", 2, ranks.getItems().size());
        LobbyTest.menuItem(0);
        LobbyTest.screen(OnlineListScreen.class);
        assertEquals(2, ranks.getItems().size());
        // RIGHT then FIRE switches to a category whose menu index is 2; the list still holds the
        // same two players.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        LobbyTest.screen(OnlineListScreen.class);
        assertEquals("a game's category", 2, ranks.getMenuIndex());
        assertEquals(2, ranks.getItems().size());
        LobbyTest.menuItem(2);
        AccountTest.waitPopup("Bạn đang xếp thứ 1/2");
        // Three right soft keys close the rank popup and back out of the list screens to the main
        // menu.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.SOFT_RIGHT);
        LobbyTest.screen(MainMenuScreen2.class);
    }

    @Test
    public void c_searchRefusesAgesOutOfOrder() throws Exception {
        ProfileShopTest.open(10);
        LobbyTest.screen(SearchScreen.class);
        // The first age box gets 30 and the next one 20, so the lower age is above the upper. Four
        // DOWNs then reach the control that FIRE submits.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.type("30");
        Phone.press(Phone.DOWN);
        Phone.type("20");
        for (int i = 0; i < 4; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        AccountTest.waitPopup("Tuổi không hợp lệ");
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.SOFT_RIGHT);
        LobbyTest.screen(MainMenuScreen2.class);
    }

    @Test
    public void d_joinLockedTableAndLeave() throws Exception {
        // One RIGHT selects the second game, as sit() does with game - 1 presses. That matches
        // room 201 (game * 100 + 1) and the chess board that board() expects.
        ProfileShopTest.open(0);
        LobbyTest.screen(GamesScreen.class);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        LobbyTest.screen(MainMenuScreen.class);
        Phone.press(Phone.FIRE);
        LobbyTest.screen(RoomScreen.class);
        Phone.press(Phone.FIRE);
        LobbyTest.screen(MainScreen.class);
        // The other client enters room 201 and opens a table with stake 500, password "pw" and 2
        // seats, the same send form sit() uses with an empty password.
        other.send(3, (short) 201);
        other.read(4149);
        other.send(16, 500, "pw", (byte) 2);
        other.read(4128);
        LobbyTest.menuItem(3);
        final MainScreen lobby = MainScreen.getInstance();
        // The lobby's first table must be marked highlighted before FIRE targets it.
        LobbyTest.waitUntil("table locked", new LobbyTest.Check() { public boolean ok() throws Exception {
            return ((TableInfo) ((Vector) LobbyTest.get(lobby, "tables")).elementAt(0)).highlighted; } });
        LobbyTest.screen(MainScreen.class);
        Phone.press(Phone.FIRE);
        Phone.type("wrong");
        AccountTest.waitPopup("Sai mật khẩu");
        Phone.press(Phone.SOFT_RIGHT);
        LobbyTest.screen(MainScreen.class);
        Phone.press(Phone.FIRE);
        Phone.type("pw");
        // With the right password the phone sits beside tabletwo, filling both seats.
        assertEquals(2, board().seats.size());
        leave();
    }

    @Test
    public void e_seeWhoSitsAndWatch() throws Exception {
        final MainScreen lobby = MainScreen.getInstance();
        LobbyTest.menuItem(0);
        LobbyTest.waitUntil("who sits", new LobbyTest.Check() { public boolean ok() { return lobby.listOpen; } });
        // The first name in the list box is the player already seated.
        assertEquals("tabletwo", ((ListItem3) ((Vector) LobbyTest.get(lobby.listBox, "items")).elementAt(0)).label);
        LobbyTest.screen(MainScreen.class);
        Phone.press(Phone.SOFT_RIGHT);
        LobbyTest.menuItem(1);
        // Watching adds no seat, so only tabletwo's seat is listed.
        assertEquals(1, board().seats.size());
        assertEquals("a watcher", 20101, GameBoardScreen.friendIndex);
        leave();
    }

    @Test
    public void f_createTableWithStakeSeatsPassword() throws Exception {
        // In the new table form, 700 goes in the first field and abc two fields down; the left
        // soft key submits it.
        LobbyTest.menuItem(2);
        LobbyTest.screen(ShopScreen.class);
        Phone.type("700");
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.type("abc");
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(1, board().seats.size());
        // The other user sees the new table (the room's second): stake, one player, password, two seats.
        other.send(11);
        DataInputStream tables = other.read(4110);
        // The skipped bytes come before this table's fields, so the reads below start at its
        // stake.
        tables.skipBytes(2 + 15 + 6);
        assertEquals(700, tables.readInt());
        assertEquals(1, tables.readShort());
        assertEquals(1, tables.readByte());
        assertEquals(2, tables.readByte());
        leave();
    }

    @Test
    public void g_quickJoinTakesTheFullestOpenTable() throws Exception {
        other.send(3, (short) 201);
        other.read(4149);
        // An open table with stake 100, no password and 2 seats, which quick join below should
        // pick.
        other.send(16, 100, "", (byte) 2);
        other.read(4128);
        LobbyTest.menuItem(4);
        assertEquals(2, board().seats.size());
        leave();
    }

    @Test
    public void h_inviteDeclinedThenAccepted() throws Exception {
        other.send(3, (short) 201);
        other.read(4149);
        LobbyTest.menuItem(5);
        LobbyTest.waitUntil("free players", new LobbyTest.Check() { public boolean ok() { return MainScreen.getInstance().listOpen; } });
        LobbyTest.screen(MainScreen.class);
        Phone.press(Phone.FIRE);
        LobbyTest.screen(ShopScreen.class);
        Phone.press(Phone.SOFT_LEFT);
        // The invitation carries the inviter's id, which the reply must send back, then the
        // inviter's name.
        DataInputStream invite = other.read(4109);
        int me = invite.readInt();
        assertEquals("tableone", invite.readUTF());
        // A reply byte of 0 declines and 1 accepts; the phone shows a popup for the refusal and
        // seats the guest on acceptance.
        other.send(9, me, (byte) 0);
        AccountTest.waitPopup("tabletwo từ chối lời mời");
        Phone.press(Phone.SOFT_RIGHT);
        LobbyTest.screen(ShopScreen.class);
        Phone.press(Phone.SOFT_LEFT);
        other.read(4109);
        other.send(9, me, (byte) 1);
        assertEquals(2, board().seats.size());
        leave();
    }

    @Test
    public void i_answerAnInvitation() throws Exception {
        // The invitation to the phone's own id carries 200 and two byte values. The right soft key
        // declines, and the refusal text then reaches the other client.
        other.send(7, GameApp.userInfo.id, 200, (byte) 2, (byte) 2);
        LobbyTest.waitPopupArgs("invitation");
        Phone.press(Phone.SOFT_RIGHT);
        DataInputStream refusal = other.read(4097);
        refusal.skipBytes(3);
        assertEquals("tableone từ chối lời mời", refusal.readUTF());
        Phone.press(Phone.SOFT_RIGHT);
        LobbyTest.screen(MainScreen.class);
        other.send(7, GameApp.userInfo.id, 200, (byte) 2, (byte) 2);
        LobbyTest.waitPopupArgs("invitation");
        // The second time the left soft key accepts, seating the phone at tabletwo's table.
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(2, board().seats.size());
        leave();
    }

    // ---- helpers

    static GameBoardScreen board() throws Exception {
        // Every table in these tests is game 2, so the board must be a chess board.
        return LobbyTest.screen(CChessBoardScreen.class);
    }

    /** At a table: Menu, up to its last item "Thoát", and back to the room lobby. */
    static void leave() throws Exception {
        // The pause lets the table menu open before UP and FIRE reach it.
        Phone.press(Phone.SOFT_LEFT);
        Thread.sleep(300);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        LobbyTest.screen(MainScreen.class);
    }
}
