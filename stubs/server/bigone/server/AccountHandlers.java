package bigone.server;

import java.io.IOException;

/**
 * Session and account answers: log in and register (1), reconnect (71/87), keep-alive (88),
 * rules (124), forgot password (125), the social hub's counters (70). All run under the World lock.
 */
final class AccountHandlers {

    /** The hotline number (the main menu's Hotline calls it) and the notice line scrolled after login, both carried by 4098. */
    static final String HOTLINE = "19001234";
    static final String NOTICE = "Ch\u00e0o m\u1eebng b\u1ea1n \u0111\u1ebfn v\u1edbi c\u1ed5ng game!";

    private AccountHandlers() {
    }

    /** Requests a socket may send before an account is logged in on it. */
    static boolean allowedBeforeLogin(int opcode) {
        switch (opcode) {
            case 1:
            case 71:
            case 87:
            case 88:
            case 124:
            case 125:
                return true;
            default:
                return false;
        }
    }

    /**
     * The client's password obfuscation (ByteUtils.encrypt): char i is xored with (key + i) & 0x1F.
     * Applying it again decodes.
     */
    static String xor(int key, String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ ((key + i) & 0x1F));
        }
        return new String(chars);
    }

    /**
     * 1: byte loginType (0 log in, 2 register), byte version, short gameId, int stateFlags,
     * UTF nick, UTF encrypt(key, password), UTF language, short width, short height,
     * UTF platform, UTF deviceInfo, int newsCounter. Answered by 4098, or refused by 7683.
     */
    static void login(ClientConnection c, Packet p) throws IOException {
        byte loginType = p.readByte();
        p.readByte();
        short gameId = p.readShort();
        p.readInt();
        String nick = p.readUTF().trim();
        String secret = p.readUTF();
        World world = c.world;
        Account account;
        short keyUsed = c.key;
        if (loginType == 2) {
            if (!validNick(nick)) {
                refuse(c, p, "T\u00ean \u0111\u0103ng nh\u1eadp kh\u00f4ng h\u1ee3p l\u1ec7");
                return;
            }
            if (world.findByNick(nick) != null) {
                refuse(c, p, "Nick " + nick + " \u0111\u00e3 c\u00f3 ng\u01b0\u1eddi s\u1eed d\u1ee5ng");
                return;
            }
            String password = xor(c.key, secret);
            if (password.length() == 0) {
                refuse(c, p, "Vui l\u00f2ng nh\u1eadp m\u1eadt kh\u1ea9u");
                return;
            }
            account = world.register(nick, password);
            c.server.log("registered " + nick + " as " + account.userId);
        } else {
            account = world.findByNick(nick);
            if (account == null) {
                refuse(c, p, "Nick " + nick + " kh\u00f4ng t\u1ed3n t\u1ea1i");
                return;
            }
            if (!account.password.equals(xor(c.key, secret))) {
                // A client still logged in from an earlier socket keeps that socket's key.
                if (account.key != 0 && account.password.equals(xor(account.key, secret))) {
                    keyUsed = account.key;
                } else {
                    refuse(c, p, "Sai m\u1eadt kh\u1ea9u");
                    return;
                }
            }
        }
        world.attach(account, c, true);
        account.key = keyUsed;
        account.lastCounter = p.counter;
        account.gameId = gameId;
        c.replyPart(p, stakes());
        c.reply(p, userProfile(account, c.key));
    }

    /**
     * The asset table of 4098, one row per entry: its group (the boards read entries by group through
     * GameApp.filterItems), the width and height of its image (answered to 63 of type 9 by 4143) and
     * its data bytes, in the layout the group's reader takes. Image ids are ASSET_IMAGE + row. Sized
     * for a 240x320 screen.
     */
    static final int ASSET_IMAGE = 9000;
    static final int[][] ASSETS = {
        {1, 218, 218, 14, 0, 218},            // Caro board (15x15): byte cell, short size
        {2, 56, 14, 0, 218},                  // Caro marks, cursor, last move (4 frames): short board size
        {3, 198, 220, 22, 11, 0, 198, 0, 220}, // Co tuong board (9x10 points): byte cell, byte offset, short w, h
        {4, 308, 22, 0, 198, 0, 220},         // Co tuong pieces (14 frames): short board w, h
        {5, 66, 22, 0, 198, 0, 220},          // Co tuong cursors (3 frames): short board w, h
        {11, 336, 28, 28},                    // Co vua pieces (12 frames): byte square size
        {6, 104, 10},                         // card rank, suits 0-1 (13 frames)
        {7, 104, 10},                         // card rank, suits 2-3 (13 frames)
        {8, 48, 12},                          // card centre pip (4 frames)
        {9, 32, 8},                           // card corner suit (4 frames)
        {10, 108, 58},                        // card faces J Q K (3 frames)
        {12, 32, 44, 0},                      // card back: byte 0 small cards
        {12, 54, 72, 1},                      //   and large cards
        {13, 32, 44},                         // folded hand (Xi to, Lieng, Poker)
        {14, 32, 44},                         // hand arranged (Binh)
        {15, 500, 65, 0},                     // Chan cards (25 frames): byte 0 large
        {15, 400, 52, 1},                     //   1 small
        {16, 220, 220, 0, 220, 2, 18, 18},    // Ca ngua board: short size, byte gap, cell, home cell
        {17, 72, 18, 0, 220},                 // Ca ngua horses (4 frames): short board size
        {18, 144, 24, 0, 220},                // Ca ngua selector (6 frames)
        {19, 192, 32, 0, 220},                // Ca ngua dice (6 frames)
        {20, 220, 220, 20, 10, 0, 220},       // Tau chien board (10x10): byte cell, byte offset, short size
        {21, 72, 18, 0, 220},                 // Tau chien marks (4 frames): short board size
        {22, 18, 78, 0, 220},                 // Tau chien ship
        {23, 130, 26, 0, 220},                // Tau chien special cursor (5 frames)
        {24, 100, 20, 0, 220},                // Tau chien cursor (5 frames)
        {25, 384, 64, 0, 64},                 // Bau cua dice sheet (6 frames): short cell
        {26, 96, 16},                         // Bau cua symbols (6 frames)
        {27, 240, 40, 0, 64},                 // Bau cua result (6 frames): short cell
        {100, 300, 60},                       // lucky wheel strip (5 segments)
    };

    /** The size of the asset image with this id, or null when the id is no asset's. */
    static int[] assetSize(int imageId) {
        int row = imageId - ASSET_IMAGE;
        return row < 0 || row >= ASSETS.length ? null : new int[] {ASSETS[row][1], ASSETS[row][2]};
    }

    /**
     * 4125, the stake table (GameApp.rangeTable): short n, n x (int stake, byte rank). A player of rank r
     * may set stakes from r's stake up to the next row's; the last row only closes the range of rank 9.
     */
    static Message stakes() {
        int[] stake = {100, 500, 1000, 5000, 10000, 50000, 100000, 500000, 1000000, 5000000};
        Message m = new Message(4125).writeShort(stake.length);
        for (int i = 0; i < stake.length; i++) {
            m.writeInt(stake[i]).writeByte(i + 1);
        }
        return m;
    }

    /**
     * 4098, in the order handleUserProfile reads it: int userId, int flags, UTF nick, byte gender,
     * UTF password (encrypted with the session key, as the client reads it back), int coins, int modeId, the asset table (assets()), int rank, int profileValue,
     * int enabledGames (bit gameId-1), byte pendingMode, UTF bannerText (the hotline), UTF chatText (the notice line),
     * short selectedIndex.
     */
    static Message userProfile(Account a, int key) {
        return new Message(4098)
                .writeInt(a.userId)
                .writeInt(a.flags)
                .writeUTF(a.nick)
                .writeByte(a.gender)
                .writeUTF(xor(key, a.password))
                .writeInt(a.coins)
                .writeInt(0)
                .writeBytes(assets())
                .writeInt(a.rank)
                .writeInt(0)
                .writeInt((1 << World.GAME_COUNT) - 1)
                .writeByte(0)
                .writeUTF(HOTLINE)
                .writeUTF(NOTICE)
                .writeShort(0);
    }

    /** The asset table as 4098 carries it: short n, n x (short group, int imageId, short len, len bytes). */
    private static byte[] assets() {
        Message m = new Message(0).writeShort(ASSETS.length);
        for (int i = 0; i < ASSETS.length; i++) {
            byte[] data = new byte[ASSETS[i].length - 3];
            for (int j = 0; j < data.length; j++) {
                data[j] = (byte) ASSETS[i][3 + j];
            }
            m.writeShort(ASSETS[i][0]).writeInt(ASSET_IMAGE + i).writeShortBytes(data);
        }
        return m.payload();
    }

    /** A refused login, register or pre-login request: 7683, whose popup takes the client back to its login screen. */
    private static void refuse(ClientConnection c, Packet p, String text) {
        c.server.log("refused: " + text);
        c.reply(p, new Message(7683).writeUTF(text));
    }

    /** Nick rule as the client's own check states it: 4 to 20 letters, digits, '_' or '.'. */
    static boolean validNick(String nick) {
        if (nick.length() < 4 || nick.length() > 20) {
            return false;
        }
        for (int i = 0; i < nick.length(); i++) {
            char ch = nick.charAt(i);
            if (!(ch < 128 && (Character.isLetterOrDigit(ch) || ch == '_' || ch == '.'))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reconnect, written raw on a new socket by a logged-in client: int userId,
     * UTF encrypt(oldKey, password), int oldestUnackedCounter. Answered by 4154 (int lastCounter
     * handled, byte 0 = resend what follows it) or, when the session cannot be resumed, (0, 2).
     */
    static void reconnect(ClientConnection c, Packet p) throws IOException {
        int userId = p.readInt();
        String secret = p.remaining() >= 2 ? p.readUTF() : "";
        Account account = c.world.findById(userId);
        boolean ok = account != null
                && (account.password.equals(xor(account.key, secret))
                    || account.password.equals(xor(c.key, secret)));
        if (!ok) {
            c.reply(p, new Message(4154).writeInt(0).writeByte(2));
            return;
        }
        c.world.attach(account, c, false);
        c.reply(p, new Message(4154).writeInt(account.lastCounter).writeByte(0));
    }

    /**
     * 88 (empty). 4154 (int counter, byte 1) acknowledges it; an empty 7683 follows because the
     * client drops a request from its resend list only on an ordinary message.
     */
    static void keepAlive(ClientConnection c, Packet p) {
        c.reply(p, new Message(4154).writeInt(p.counter).writeByte(1));
        c.ack(p);
    }

    /** 124 (empty): the rules, as a text popup. */
    static void rules(ClientConnection c, Packet p) {
        c.reply(p, new Message(7683).writeUTF(
                "Quy \u0111\u1ecbnh: m\u1ed7i ng\u01b0\u1eddi ch\u01a1i d\u00f9ng m\u1ed9t nick; "
                + "kh\u00f4ng d\u00f9ng l\u1eddi l\u1ebd th\u00f4 t\u1ee5c khi chat; "
                + "kh\u00f4ng gian l\u1eadn khi ch\u01a1i."));
    }

    /** 125 (UTF nick): this stand-in sends no mail or SMS, it says whether the nick exists. */
    static void forgotPassword(ClientConnection c, Packet p) throws IOException {
        String nick = p.readUTF().trim();
        if (c.world.findByNick(nick) == null) {
            refuse(c, p, "Nick " + nick + " kh\u00f4ng t\u1ed3n t\u1ea1i");
        } else {
            c.reply(p, new Message(7683).writeUTF("Y\u00eau c\u1ea7u l\u1ea5y l\u1ea1i m\u1eadt kh\u1ea9u cho nick "
                    + nick + " \u0111\u00e3 \u0111\u01b0\u1ee3c ghi nh\u1eadn."));
        }
    }

    /** 70 (int userId), sent on entering the social hub: 4168 with the unread counters (SocialHandlers.counters). */
    static void counters(ClientConnection c, Packet p) throws IOException {
        p.readInt();
        c.reply(p, SocialHandlers.counters(c.account));
    }
}
