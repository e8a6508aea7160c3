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
    static int first;
    /** The raw client's 4151, read up to the seats. */
    static DataInputStream dealt;

    static void logIn() throws Exception {
        Phone.start(new File("target/phone-betting"));
        Phone.waitFor(LoginScreen.class, 15000);
        port = Phone.server().getPort();
        new RawPlayer(port, "betone", "pass1").close();
        raw = new RawPlayer(port, "bettwo", "pass2");
        Form2 form = (Form2) get(GameApp.currentScreen, "form");
        for (int i = 0; i < 8 && form.getFocused() != get(GameApp.currentScreen, "nickInput"); i++) {
            Phone.press(Phone.UP);
        }
        Phone.type("betone");
        Phone.press(Phone.DOWN);
        Phone.type("pass1");
        for (int i = 0; i < 8 && !"bt_login".equals(form.getFocused().getTag()); i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        screen(MainMenuScreen2.class);
    }

    /**
     * Liêng, xì tố, poker: whoever starts, the raw client bets 100, the phone calls it (the server
     * names the next player), the raw client folds and the phone takes its 100.
     */
    static void callThenTheOtherFolds(GameBoardScreen board) throws Exception {
        if (first == GameApp.userInfo.id) {
            play(board);
            DataInputStream opening = raw.read(4131);
            assertEquals(GameApp.userInfo.id, opening.readInt());
        }
        raw.move(1, new byte[] {0, 0, 0, 100}, 0);
        raw.read(4131);
        play(board);
        DataInputStream call = raw.read(4131);
        assertEquals(GameApp.userInfo.id, call.readInt());
        assertEquals("a bet", 1, call.readByte() & 1);
        assertEquals(8, call.readByte());
        assertEquals("the call", 100, call.readInt());
        assertEquals("the next player", raw.id, call.readInt());
        raw.move(2, new byte[0], 0);
        assertEquals("the other's bet won", 100, ended(board));
        leave();
    }

    /** The phone's turn: fire opens the bet with the amount to call, fire again sends it. */
    static void play(final GameBoardScreen board) throws Exception {
        waitUntil("the phone's turn", new Check() { public boolean ok() throws Exception {
            return is(board, "turnSeat", 0) && !((Boolean) get(board, "actionPending")).booleanValue(); } });
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
    }

    // ---- helpers

    /** From the main menu to game's first room; the raw client opens a table there, the phone takes it, both get ready and the deal arrives. */
    static <T extends GameBoardScreen> T sit(int game, Class<T> type) throws Exception {
        Phone.press(Phone.FIRE);
        screen(vn.com.garvador.bigone.GamesScreen.class);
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
        raw.send(3, (short) (game * 100 + 1));
        raw.read(4149);
        raw.send(16, 100, "", (byte) 2);
        raw.read(4128);
        menuItem(4);
        T board = screen(type);
        Phone.press(Phone.SOFT_RIGHT);
        raw.read(4113);
        raw.send(13);
        DataInputStream deal = dealt = raw.read(4151);
        first = deal.readInt();
        assertEquals("both dealt in", 2, deal.readShort());
        waitUntil("the deal", new Check() { public boolean ok() throws Exception { return is(GameApp.currentScreen, "phase", 1); } });
        return board;
    }

    /** The raw client's seat data of the deal (dealt): the two seats' int userId, byte position, bytes(s) data. */
    static byte[] rawSeatData() throws Exception {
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
        end.skipBytes(end.readShort());
        assertEquals(2, end.readShort());
        waitUntil("the end", new Check() { public boolean ok() throws Exception { return is(board, "phase", 2); } });
        PlayerSlot me = seat(board, 0);
        PlayerSlot other = seat(board, 1);
        assertEquals("the other's money is the mirror", -me.score, other.score);
        return me.score;
    }

    static PlayerSlot seat(GameBoardScreen board, int i) throws Exception {
        return (PlayerSlot) ((java.util.Vector) get(board, "seats")).elementAt(i);
    }

    static String text(GameBoardScreen board, int i) throws Exception {
        return seat(board, i).panel.getText().replaceAll("\\s+", " ").trim();
    }

    /** After the end: the right soft key leaves the table, back to the room lobby. */
    static void leave() throws Exception {
        Phone.press(Phone.SOFT_RIGHT);
        screen(MainScreen.class);
    }

    static void menuItem(int position) throws Exception {
        Phone.press(Phone.SOFT_LEFT);
        Thread.sleep(300);
        for (int i = 0; i < position; i++) {
            Phone.press(Phone.DOWN);
        }
        Thread.sleep(200);
        Phone.press(Phone.FIRE);
    }

    static <T> T screen(Class<T> type) throws Exception {
        T screen = Phone.waitFor(type, 8000);
        waitUntil("request done", new Check() { public boolean ok() { return !GameApp.transitioning; } });
        Thread.sleep(300);
        return screen;
    }

    static boolean is(Object owner, String name, int value) throws Exception {
        return ((Number) get(owner, name)).intValue() == value;
    }

}
