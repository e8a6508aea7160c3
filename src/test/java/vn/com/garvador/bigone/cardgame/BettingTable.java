package vn.com.garvador.bigone.cardgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static vn.com.garvador.bigone.LobbyTest.get;
import static vn.com.garvador.bigone.LobbyTest.waitUntil;

import java.io.DataInputStream;
import java.io.File;


import unnamed.Form2;
import vn.com.garvador.bigone.GameApp;
import vn.com.garvador.bigone.GameBoardScreen;
import vn.com.garvador.bigone.LobbyTest.Check;
import vn.com.garvador.bigone.LoginScreen;
import vn.com.garvador.bigone.MainMenuScreen2;
import vn.com.garvador.bigone.MainScreen;
import vn.com.garvador.bigone.Phone;
import vn.com.garvador.bigone.PlayerSlot;
import vn.com.garvador.bigone.RawPlayer;

/**
 * The betting card games played through from the program's start: the phone one seat, a raw
 * client the other (the host, who is the banker). Both ready, the deal, bets, calls and folds seen
 * by the other, and the end with the money won or lost.
 */
final class BettingTable {
    static RawPlayer raw;
    static int port;
    /**
     * This is the user id that the latest 4151 names to move first. It is overwritten by every
     * deal().
     */
    static int first;
    /** The raw client's 4151, read up to the seats. */
    static DataInputStream dealt;

    static void logIn() throws Exception {
        Phone.start(new File("target/phone-betting"));
        Phone.waitFor(LoginScreen.class, 15000);
        port = Phone.server().getPort();
        // The betone connection is opened and closed through RawPlayer before the phone logs in
        // with it. bettwo stays connected as the raw client.
        new RawPlayer(port, "betone", "pass1").close();
        raw = new RawPlayer(port, "bettwo", "pass2");
        Form2 form = (Form2) get(GameApp.currentScreen, "form");
        // Focus is moved at most 8 times, so a form that never reaches nickInput fails later
        // instead of looping forever.
        for (int i = 0; i < 8 && form.getFocused() != get(GameApp.currentScreen, "nickInput"); i++) {
            Phone.press(Phone.UP);
        }
        Phone.type("betone");
        Phone.press(Phone.DOWN);
        Phone.type("pass1");
        // The same 8-press bound applies here, moving down to the bt_login button.
        for (int i = 0; i < 8 && !"bt_login".equals(form.getFocused().getTag()); i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        screen(MainMenuScreen2.class);
    }

    /**
     * Liêng, xì tố, poker, each seat opened with the table's stake (100). A hand to the showdown: the raw client
     * bets 100 on its first turn and 0 after, the phone takes the amount its bet dialog offers, a call (flag 32);
     * each betting round closes with no next player, xì tố and poker dealing on (flag 64) and liêng showing down
     * at once; the better hand (its rank shown) takes the other's 200. Then a hand the raw client folds on its
     * first turn: the phone takes its opening 100.
     */
    static void showdownThenFold(final GameBoardScreen board, int rounds) throws Exception {
        // next starts at the deal's first player. index is the seat of the last move, which the
        // phone's screen must show before it plays.
        int next = first;
        int deals = 0;
        int bet = 100;
        int index = 0;
        while (next != -1) {
            final int seen = index;
            if (next == GameApp.userInfo.id) {
                waitUntil("the last move on the phone", new Check() { public boolean ok() throws Exception {
                    // The first move has no previous move to wait for.
                    return seen == 0 || is(board, "lastSeat", seen); } });
                play(board);
            } else {
                raw.move(1, new byte[] {0, 0, 0, (byte) bet}, 0);
                // Only the raw client's first bet is 100. Every later turn it sends 0.
                bet = 0;
            }
            DataInputStream move = raw.read(4131);
            int who = move.readInt();
            int flags = move.readByte();
            // The length byte counts 4 bytes more than the data skipped here. The stream then
            // stands at the next-player field.
            move.skipBytes(move.readByte() - 4);
            next = move.readInt();
            index = move.readInt();
            // Every move by the phone must carry the call flag 32.
            assertTrue("a call", who != GameApp.userInfo.id || (flags & 32) != 0);
            deals += (flags & 64) != 0 ? 1 : 0;
            // A round that closes with flag 64 deals on instead of ending, and the closer stays
            // next. Only a -1 without 64 leaves the loop.
            next = next == -1 && (flags & 64) != 0 ? who : next;
        }
        // Each deal-on adds one round. So liêng expects 1 round (no deal-on) and poker expects 4
        // (three deal-ons).
        assertEquals("betting rounds", rounds, deals + 1);
        DataInputStream end = raw.read(4130);
        end.readByte();
        // Only poker sends the five winning cards. The other games send a count of 0.
        assertEquals("the winning five", board instanceof CardPokerBoardScreen ? 5 : 0, end.readShort());
        waitUntil("the end", new Check() { public boolean ok() throws Exception { return is(board, "phase", 2); } });
        // The pot is 200: the 100 opening plus the 100 bet that the phone calls.
        assertEquals("the pot", 200, Math.abs(seat(board, 0).score));
        assertEquals("the other's money is the mirror", -seat(board, 0).score, seat(board, 1).score);
        // Equal data[0] passes whichever way the money went.
        assertTrue("the better hand won", (seat(board, 0).score > 0 ? 1 : -1) * (seat(board, 0).data[0] - seat(board, 1).data[0]) >= 0);
        assertTrue(text(board, 1), text(board, 1).matches(".*(M\u1eadu|\u0110\u00f4i|Th\u00fa|X\u00e1m c\u00f4|S\u1ea3nh|Th\u00f9ng|C\u00f9 l\u0169"
                + "|T\u1ee9 qu\u00fd|Th\u00f9ng ph\u00e1 s\u1ea3nh|S\u00e1p|Li\u00eang|\u0110\u0129|N\u01b0\u1edbc)"));
        Phone.press(Phone.SOFT_LEFT);
        deal();
        // When the phone moves first, its move is read off before the raw client folds with move
        // 2.
        if (first == GameApp.userInfo.id) {
            play(board);
            raw.read(4131);
        }
        raw.move(2, new byte[0], 0);
        assertEquals("the other's opening bet", 100, ended(board));
    }

    /** The phone's turn: fire opens the bet with the amount to call, fire again sends it. */
    static void play(final GameBoardScreen board) throws Exception {
        waitUntil("the phone's turn", new Check() { public boolean ok() throws Exception {
            // Fire is pressed only on seat 0's turn with no action pending, so neither press lands
            // before the bet dialog opens.
            return is(board, "turnSeat", 0) && !((Boolean) get(board, "actionPending")).booleanValue(); } });
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
    }

    // ---- helpers

    /** From the main menu to game's first room; the raw client opens a table there, the phone takes it, both get ready and the deal arrives. */
    static <T extends GameBoardScreen> T sit(int game, Class<T> type) throws Exception {
        Phone.press(Phone.FIRE);
        screen(vn.com.garvador.bigone.GamesScreen.class);
        // game is 1-based: game 7 needs six presses to the right.
        for (int i = 1; i < game; i++) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.FIRE);
        screen(vn.com.garvador.bigone.MainMenuScreen.class);
        assertEquals(game, GameApp.selectedIndex);
        Phone.press(Phone.FIRE);
        screen(vn.com.garvador.bigone.RoomScreen.class);
        Phone.press(Phone.FIRE);
        screen(MainScreen.class);
        // The room id is game * 100 + 1. For example, game 7 asks for room 701.
        raw.send(3, (short) (game * 100 + 1));
        raw.read(4149);
        // The raw client opens a table with stake 100. Menu item 4 then seats the phone at it.
        raw.send(16, 100, "", (byte) 2);
        raw.read(4128);
        menuItem(4);
        T board = screen(type);
        deal();
        return board;
    }

    /** Both get ready, the phone by its right soft key, and the deal arrives. */
    static void deal() throws Exception {
        // The phone readies by the right soft key. The raw client must read the phone's 4113
        // before it sends its own ready (13).
        Phone.press(Phone.SOFT_RIGHT);
        raw.read(4113);
        raw.send(13);
        DataInputStream deal = dealt = raw.read(4151);
        first = deal.readInt();
        assertEquals("both dealt in", 2, deal.readShort());
        waitUntil("the deal", new Check() { public boolean ok() throws Exception { return is(GameApp.currentScreen, "phase", 1); } });
    }

    /** The raw client's seat data of the deal (dealt): the two seats' int userId, byte position, bytes(s) data. */
    static byte[] rawSeatData() throws Exception {
        // This reads exactly two seats from dealt and leaves the stream consumed. Call it once,
        // right after deal(). It returns null if raw.id is not among the seats.
        byte[] mine = null;
        for (int n = 2; n > 0; n--) {
            int user = dealt.readInt();
            dealt.readByte();
            byte[] data = new byte[dealt.readShort()];
            dealt.readFully(data);
            mine = user == raw.id ? data : mine;
        }
        return mine;
    }

    /** When the board's phase field shows betting, the phone bets the table's stake (fire twice) and the raw client sees it. */
    static void betStake(final Object board, final String phase) throws Exception {
        waitUntil("betting", new Check() { public boolean ok() throws Exception { return is(board, phase, 1); } });
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        DataInputStream bet = raw.read(4131);
        assertEquals(GameApp.userInfo.id, bet.readInt());
        // Flag 1 marks a bet. The byte after it is a length that is not checked here.
        assertEquals(1, bet.readByte());
        bet.readByte();
        assertEquals("the stake", 100, bet.readInt());
    }

    /** Waits for the end (4130 to both), and returns the phone's money won (+) or lost (-). */
    static int ended(final GameBoardScreen board) throws Exception {
        return ended(board, raw.read(4130));
    }

    /** The same, with the raw client's 4130 already read. */
    static int ended(final GameBoardScreen board, DataInputStream end) throws Exception {
        end.readByte();
        // The block sized by the short is skipped, for example poker's winning five.
        end.skipBytes(end.readShort());
        // The end must list both seats.
        assertEquals(2, end.readShort());
        waitUntil("the end", new Check() { public boolean ok() throws Exception { return is(board, "phase", 2); } });
        PlayerSlot me = seat(board, 0);
        PlayerSlot other = seat(board, 1);
        // With two seats, whatever the phone wins the other loses.
        assertEquals("the other's money is the mirror", -me.score, other.score);
        return me.score;
    }

    static PlayerSlot seat(GameBoardScreen board, int i) throws Exception {
        return (PlayerSlot) ((java.util.Vector) get(board, "seats")).elementAt(i);
    }

    static String text(GameBoardScreen board, int i) throws Exception {
        // Whitespace is collapsed so that the tests' regexes match a panel text spread over lines.
        return seat(board, i).panel.getText().replaceAll("\\s+", " ").trim();
    }

    /** After the end: the right soft key leaves the table, back to the room lobby. */
    static void leave() throws Exception {
        Phone.press(Phone.SOFT_RIGHT);
        screen(MainScreen.class);
    }

    static void menuItem(int position) throws Exception {
        Phone.press(Phone.SOFT_LEFT);
        // The sleeps give the menu time to open before DOWN, and to settle before FIRE. Position 0
        // is the first item.
        Thread.sleep(300);
        for (int i = 0; i < position; i++) {
            Phone.press(Phone.DOWN);
        }
        Thread.sleep(200);
        Phone.press(Phone.FIRE);
    }

    static <T> T screen(Class<T> type) throws Exception {
        T screen = Phone.waitFor(type, 8000);
        // The screen's class alone is not enough. Its request must also be done, plus 300 ms,
        // before keys are pressed.
        waitUntil("request done", new Check() { public boolean ok() { return !GameApp.transitioning; } });
        Thread.sleep(300);
        return screen;
    }

    static boolean is(Object owner, String name, int value) throws Exception {
        // Going through Number lets byte, short and int fields all compare.
        return ((Number) get(owner, name)).intValue() == value;
    }

}
