package bigone.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import javax.imageio.ImageIO;

/**
 * Profile, money and service answers: profile (18, 19) with achievements, gifts and avatars
 * (95..98, 20, 93, 59 upload), likes (137), shop (5, 91, 106, 23, 24, 94, 112), transfer (58),
 * report (100), settings (32), feedback (25), update (52), servers (135, 147), activation (127),
 * invite by SMS (40), forum link (152), server questions (4157, 4158 → 128, 129), images (63),
 * lucky wheel (130, 131).
 * All run under the World lock.
 */
final class ProfileHandlers {

    static final int PAGE_SIZE = 10;
    static final int WHEEL_TICKETS = 3;

    /** What one account keeps beyond its login: profile fields, belongings and social lists. */
    static final class Profile {
        String fullName = "";
        String phone = "";
        String email = "";
        String address = "";
        String intro = "";
        String status = "";
        byte day = -1;
        byte month = -1;
        byte year = -1;
        int avatarId = -1;
        int gold;
        int likes;
        int dislikes;
        int gameMask = -1;
        int tickets = WHEEL_TICKETS;
        /** Privacy levels (1 only me, 2 friends, 3 friends of friends, 4 everybody). */
        byte wallView = 4;
        byte wallPost = 4;
        byte mailLevel = 4;
        final List<Integer> raters = new ArrayList<Integer>();
        final List<Integer> avatars = new ArrayList<Integer>();
        final List<Gift> gifts = new ArrayList<Gift>();
        final List<Integer> contacts = new ArrayList<Integer>();
        final List<Integer> friends = new ArrayList<Integer>();
        /** User ids that asked to be friends, oldest first. */
        final List<Integer> requests = new ArrayList<Integer>();
        final List<SocialHandlers.Mail> mails = new ArrayList<SocialHandlers.Mail>();
        final List<SocialHandlers.Note> notes = new ArrayList<SocialHandlers.Note>();
        final List<Question> questions = new ArrayList<Question>();
    }

    /** A question put to a player: yes/no without choices (4157), else a poll (4158); choice -1 until answered. */
    static final class Question {
        final int id;
        final String text;
        final String[] choices;
        int choice = -1;

        Question(int id, String text, String... choices) {
            this.id = id;
            this.text = text;
            this.choices = choices;
        }
    }

    /** A shop article: gift (tab 1), avatar (tab 2) or service package (tab 3). */
    static final class Item {
        final int id;
        final String name;
        final int price;
        final int group;

        Item(int id, String name, int price, int group) {
            this.id = id;
            this.name = name;
            this.price = price;
            this.group = group;
        }
    }

    /** A gift received: the article, who sent it, the note and when. */
    static final class Gift {
        final int id;
        final Item item;
        final String sender;
        final String note;
        final long time = System.currentTimeMillis();

        Gift(int id, Item item, String sender, String note) {
            this.id = id;
            this.item = item;
            this.sender = sender;
            this.note = note;
        }
    }

    /** Gifts by group 11 flowers, 12 toys; avatars by group 21 male, 22 female. */
    static final Item[] GIFTS = {
        new Item(301, "Hoa h\u1ed3ng", 500, 11), new Item(302, "Hoa tulip", 800, 11),
        new Item(303, "G\u1ea5u b\u00f4ng", 1500, 12), new Item(304, "B\u00e1nh kem", 1000, 12),
    };
    static final Item[] AVATARS = {
        new Item(501, "C\u1eadu b\u00e9", 2000, 21), new Item(502, "Ch\u00e0ng trai", 3000, 21),
        new Item(503, "C\u00f4 b\u00e9", 2000, 22), new Item(504, "C\u00f4 g\u00e1i", 3000, 22),
    };
    /** Service packages; the group is the account flag bit they turn on (0 photos, 1 premium, 5 VIP). */
    static final Item[] PACKAGES = {
        new Item(80, "VIP", 50000, 5), new Item(81, "Premium", 20000, 1), new Item(82, "\u1ea2nh", 5000, 0),
    };
    static final String[] PACKAGE_TEXT = {
        "V\u00e0o ph\u00f2ng VIP", "Chuy\u1ec3n ti\u1ec1n cho ng\u01b0\u1eddi ch\u01a1i",
        "\u1ea2nh \u0111\u1ea1i di\u1ec7n t\u1eeb \u0111i\u1ec7n tho\u1ea1i",
    };
    /** Lucky wheel segments: cumulative chances out of WHEEL_MAX, coins won (-1: one ticket). */
    static final int WHEEL_MAX = 100;
    static final int[] WHEEL_RATES = {40, 70, 88, 96, 100};
    static final int[] WHEEL_PRIZES = {0, 100, 500, -1, 5000};
    private static final Random DRAW = new Random();

    private ProfileHandlers() {
    }

    // ---- shared writers

    /** 4097 as handleSystemAction reads it: short code, byte screen (-1 any), UTF popup text, bytes(s) data. */
    static Message system(int code, String text) {
        return new Message(4097).writeShort(code).writeByte(-1).writeUTF(text).writeShort(0);
    }

    /** 4097 code 30: the new coin balance (int data), with an optional popup. */
    static Message coins(Account a, String text) {
        return new Message(4097).writeShort(30).writeByte(-1).writeUTF(text).writeShort(4).writeInt(a.coins);
    }

    static String time(long millis) {
        return new SimpleDateFormat("dd/MM HH:mm").format(new Date(millis));
    }

    static Item find(Item[] items, int id) {
        for (int i = 0; i < items.length; i++) {
            if (items[i].id == id) {
                return items[i];
            }
        }
        return null;
    }

    /** Takes the price, or refuses with a popup and the top-up tab of the shop (4119). */
    private static boolean pay(ClientConnection c, Packet p, int price) {
        if (c.account.coins < price) {
            c.replyPart(p, system(-1, "B\u1ea1n kh\u00f4ng \u0111\u1ee7 ti\u1ec1n, h\u00e3y n\u1ea1p th\u00eam."));
            c.reply(p, new Message(4119));
            return false;
        }
        c.account.coins -= price;
        return true;
    }

    /**
     * 4118, as handleChatLine feeds ProfileScreen.fillProfile: int id, UTF nick, byte gender,
     * int avatarId, byte rank (1..9), int score, byte bonus %, int coins, int gold, UTF full name,
     * byte day, byte month, byte year (2 digits), UTF phone, UTF email, UTF address, UTF intro,
     * byte nickEditable, UTF status, int likes, int dislikes, byte married, UTF partner nick,
     * int partner id, UTF presence line.
     */
    static Message profile(Account a) {
        Profile pr = a.profile;
        return new Message(4118).writeInt(a.userId).writeUTF(a.nick).writeByte(a.gender)
                .writeInt(pr.avatarId).writeByte(Math.max(1, Math.min(9, a.rank)))
                .writeInt(pr.likes - pr.dislikes).writeByte(0).writeInt(a.coins).writeInt(pr.gold)
                .writeUTF(pr.fullName).writeByte(pr.day).writeByte(pr.month).writeByte(pr.year)
                .writeUTF(pr.phone).writeUTF(pr.email).writeUTF(pr.address).writeUTF(pr.intro)
                .writeByte(0).writeUTF(pr.status).writeInt(pr.likes).writeInt(pr.dislikes)
                .writeByte(0).writeUTF("").writeInt(-1)
                .writeUTF(a.isOnline() ? "Tr\u1ef1c tuy\u1ebfn" : "Kh\u00f4ng tr\u1ef1c tuy\u1ebfn");
    }

    /** 4120: short n, n x {byte gameId, byte rank, int exp, byte bonus %}, one row per game. */
    static Message achievements(Account a) {
        Message m = new Message(4120).writeShort(World.GAME_COUNT);
        for (int game = 1; game <= World.GAME_COUNT; game++) {
            m.writeByte(game).writeByte(Math.max(1, Math.min(9, a.rank))).writeInt(0).writeByte(0);
        }
        return m;
    }

    /** 4121: short page, short n, n x {int id, UTF name, byte group, UTF sender, UTF note}. */
    static Message gifts(Account a, int page) {
        List<Gift> list = a.profile.gifts;
        int from = Math.min(Math.max(page, 0) * PAGE_SIZE, list.size());
        int to = Math.min(from + PAGE_SIZE, list.size());
        Message m = new Message(4121).writeShort(page).writeShort(to - from);
        for (int i = from; i < to; i++) {
            Gift g = list.get(i);
            m.writeInt(g.id).writeUTF(g.item.name).writeByte(g.item.group).writeUTF(g.sender)
                    .writeUTF(g.note);
        }
        return m;
    }

    /** 4122: short page, short n, n x {int imageId, UTF name, UTF -}. */
    static Message avatars(Account a, int page) {
        List<Integer> list = a.profile.avatars;
        int from = Math.min(Math.max(page, 0) * PAGE_SIZE, list.size());
        int to = Math.min(from + PAGE_SIZE, list.size());
        Message m = new Message(4122).writeShort(page).writeShort(to - from);
        for (int i = from; i < to; i++) {
            int id = list.get(i).intValue();
            Item item = find(AVATARS, id);
            m.writeInt(id).writeUTF(item != null ? item.name : "\u1ea2nh " + id).writeUTF("");
        }
        return m;
    }

    // ---- profile

    /** 18 (int userId): the profile, then its achievements, gifts and avatars. */
    static void profile(ClientConnection c, Packet p) throws IOException {
        Account a = c.world.findById(p.readInt());
        if (a == null) {
            c.error(p, "Ng\u01b0\u1eddi ch\u01a1i kh\u00f4ng t\u1ed3n t\u1ea1i");
            return;
        }
        c.replyPart(p, profile(a));
        c.replyPart(p, achievements(a));
        c.replyPart(p, gifts(a, 0));
        c.reply(p, avatars(a, 0));
    }

    /**
     * 19: UTF nick, UTF encrypt(key, new password), byte gender, UTF full name, byte day,
     * byte month, byte year, UTF email, UTF phone, UTF address, UTF intro, UTF status.
     * The nick stays (an account's nick is its key here); an empty password keeps the old one.
     */
    static void saveProfile(ClientConnection c, Packet p) throws IOException {
        Account a = c.account;
        Profile pr = a.profile;
        p.readUTF();
        String password = AccountHandlers.xor(c.key, p.readUTF());
        byte gender = p.readByte();
        pr.fullName = p.readUTF();
        pr.day = p.readByte();
        pr.month = p.readByte();
        pr.year = p.readByte();
        pr.email = p.readUTF();
        pr.phone = p.readUTF();
        pr.address = p.readUTF();
        pr.intro = p.readUTF();
        pr.status = p.readUTF();
        if (gender == 0 || gender == 1) {
            a.gender = gender;
        }
        if (password.length() > 0) {
            a.password = password;
        }
        c.error(p, "C\u1eadp nh\u1eadt th\u00f4ng tin th\u00e0nh c\u00f4ng");
    }

    /** 95 (int userId, short page): gifts page. */
    static void giftPage(ClientConnection c, Packet p) throws IOException {
        Account a = c.world.findById(p.readInt());
        c.reply(p, gifts(a != null ? a : c.account, p.readShort()));
    }

    /** 96 (int userId, short page): avatars page. */
    static void avatarPage(ClientConnection c, Packet p) throws IOException {
        Account a = c.world.findById(p.readInt());
        c.reply(p, avatars(a != null ? a : c.account, p.readShort()));
    }

    /** 97 (int giftId): throws a received gift away; answers the first gifts page. */
    static void deleteGift(ClientConnection c, Packet p) throws IOException {
        int id = p.readInt();
        List<Gift> list = c.account.profile.gifts;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).id == id) {
                list.remove(i);
                break;
            }
        }
        c.reply(p, gifts(c.account, 0));
    }

    /** 98 (int avatarId): drops an avatar (the current one too); answers the first avatars page. */
    static void deleteAvatar(ClientConnection c, Packet p) throws IOException {
        Integer id = Integer.valueOf(p.readInt());
        Profile pr = c.account.profile;
        pr.avatars.remove(id);
        if (pr.avatarId == id.intValue()) {
            pr.avatarId = -1;
        }
        c.reply(p, avatars(c.account, 0));
    }

    /** 20 (int avatarId) from the avatars tab or right after buying one; 93 (int photoId) from the photo viewer. */
    static void setAvatar(ClientConnection c, Packet p) throws IOException {
        int id = p.readInt();
        Profile pr = c.account.profile;
        SocialHandlers.Photo photo = c.world.social.photos.get(Integer.valueOf(id));
        if (!pr.avatars.contains(Integer.valueOf(id)) && !(p.opcode == 93 && photo != null)) {
            c.error(p, "B\u1ea1n ch\u01b0a c\u00f3 \u1ea3nh \u0111\u1ea1i di\u1ec7n n\u00e0y");
            return;
        }
        if (!pr.avatars.contains(Integer.valueOf(id))) {
            pr.avatars.add(Integer.valueOf(id));
        }
        pr.avatarId = id;
        c.error(p, "\u0110\u00e3 thay \u1ea3nh \u0111\u1ea1i di\u1ec7n");
    }

    /**
     * 59 (byte 0, int length) + the photo's bytes: a new avatar, made the current one.
     * 4175 (bytes received), the avatars, then the profile (which, answering 59, shows it).
     */
    static void uploadAvatar(ClientConnection c, Packet p) throws IOException {
        p.readByte();
        int length = p.readInt();
        SocialHandlers.Photo photo = c.world.social.addPhoto(c.account, -1, p.readBytes(Math.min(length, p.remaining())));
        Profile pr = c.account.profile;
        pr.avatars.add(0, Integer.valueOf(photo.id));
        pr.avatarId = photo.id;
        c.replyPart(p, new Message(4175).writeInt(p.body.length));
        c.replyPart(p, avatars(c.account, 0));
        c.reply(p, profile(c.account));
    }

    /** 137 (int userId, byte 0 like / 1 dislike): once per voter; 4097 code 55/56 bumps the shown count. */
    static void rate(ClientConnection c, Packet p) throws IOException {
        Account a = c.world.findById(p.readInt());
        byte dislike = p.readByte();
        if (a == null || a == c.account || a.profile.raters.contains(Integer.valueOf(c.account.userId))) {
            c.error(p, "B\u1ea1n kh\u00f4ng th\u1ec3 b\u00ecnh ch\u1ecdn n\u1eefa");
            return;
        }
        a.profile.raters.add(Integer.valueOf(c.account.userId));
        if (dislike == 0) {
            a.profile.likes++;
        } else {
            a.profile.dislikes++;
        }
        c.reply(p, system(dislike == 0 ? 55 : 56, ""));
    }

    // ---- shop and money

    /**
     * 5 (empty): 4105, as handleMenuList reads it: short n, n x {short id, short price (K),
     * int price ($), UTF "number text" of the top-up SMS}; short n, n x gifts; short n,
     * n x avatars (both {int id, int price, int gold, UTF name, int -}); short n, n x packages
     * {int id, int price, int gold, UTF name, UTF text, byte flag bit}; short n, n x card forms
     * {short code, UTF title, UTF field captions, UTF field patterns, short level}.
     */
    static void shop(ClientConnection c, Packet p) {
        Message m = new Message(4105).writeShort(2)
                .writeShort(1).writeShort(15).writeInt(15000).writeUTF("8577 BIGONE NAP")
                .writeShort(2).writeShort(50).writeInt(50000).writeUTF("8777 BIGONE NAP");
        writeItems(m, GIFTS, 0);
        writeItems(m, AVATARS, 0);
        m.writeShort(PACKAGES.length);
        for (int i = 0; i < PACKAGES.length; i++) {
            Item item = PACKAGES[i];
            m.writeInt(item.id).writeInt(item.price).writeInt(0).writeUTF(item.name)
                    .writeUTF(PACKAGE_TEXT[i]).writeByte(item.group);
        }
        m.writeShort(1).writeShort(1).writeUTF("N\u1ea1p th\u1ebb c\u00e0o").writeUTF("M\u00e3 th\u1ebb")
                .writeUTF("2").writeShort(1);
        c.reply(p, m);
    }

    /** short n, n x {int id, int price, int gold, UTF name, int -} of the items of a group (0: all). */
    private static void writeItems(Message m, Item[] items, int group) {
        int n = 0;
        for (int i = 0; i < items.length; i++) {
            if (group == 0 || items[i].group == group) {
                n++;
            }
        }
        m.writeShort(n);
        for (int i = 0; i < items.length; i++) {
            if (group == 0 || items[i].group == group) {
                m.writeInt(items[i].id).writeInt(items[i].price).writeInt(0).writeUTF(items[i].name).writeInt(0);
            }
        }
    }

    /**
     * 91 (int n): 1 / 2 list the groups of gifts / avatars (4108: short n, n x {int id, UTF name});
     * a group id answers that group's gifts (4106) or avatars (4107).
     */
    static void shopGroup(ClientConnection c, Packet p) throws IOException {
        int n = p.readInt();
        if (n == 1) {
            c.reply(p, new Message(4108).writeShort(2).writeInt(11).writeUTF("Hoa").writeInt(12)
                    .writeUTF("Qu\u00e0 t\u1eb7ng"));
        } else if (n == 2) {
            c.reply(p, new Message(4108).writeShort(2).writeInt(21).writeUTF("Nam").writeInt(22)
                    .writeUTF("N\u1eef"));
        } else {
            Message m = new Message(n / 10 == 1 ? 4106 : 4107);
            writeItems(m, n / 10 == 1 ? GIFTS : AVATARS, n);
            c.reply(p, m);
        }
    }

    /** 106 (byte type 0 SMS / 1 card form, short id): how that top-up works, as text. */
    static void topUpInfo(ClientConnection c, Packet p) throws IOException {
        byte type = p.readByte();
        short id = p.readShort();
        c.error(p, type == 0
                ? "N\u1ea1p ti\u1ec1n qua SMS (g\u00f3i " + id + "): so\u1ea1n tin theo c\u00fa ph\u00e1p r\u1ed3i g\u1eedi \u0111\u1ebfn s\u1ed1 \u0111\u00e3 ghi."
                : "N\u1ea1p th\u1ebb c\u00e0o: nh\u1eadp m\u00e3 th\u1ebb r\u1ed3i ch\u1ecdn G\u1eedi.");
    }

    /** 112 (short code, short n, n x UTF): a card top-up; no card is paid here, the money stays. */
    static void cardTopUp(ClientConnection c, Packet p) {
        c.error(p, "Th\u1ebb kh\u00f4ng h\u1ee3p l\u1ec7 ho\u1eb7c \u0111\u00e3 \u0111\u01b0\u1ee3c s\u1eed d\u1ee5ng");
    }

    /** 23 (int giftId, int targetId (-1: oneself), UTF note): buys a gift for the target. */
    static void buyGift(ClientConnection c, Packet p) throws IOException {
        Item item = find(GIFTS, p.readInt());
        int targetId = p.readInt();
        String note = p.readUTF();
        Account target = targetId == -1 ? c.account : c.world.findById(targetId);
        if (item == null || target == null) {
            c.error(p, "M\u00f3n qu\u00e0 kh\u00f4ng t\u1ed3n t\u1ea1i");
            return;
        }
        if (!pay(c, p, item.price)) {
            return;
        }
        target.profile.gifts.add(0, new Gift(c.world.social.nextId(), item, c.account.nick, note));
        if (target != c.account && target.conn != null) {
            target.conn.push(system(-1, c.account.nick + " t\u1eb7ng b\u1ea1n " + item.name
                    + (note.length() > 0 ? ": " + note : "")));
        }
        c.reply(p, coins(c.account, "\u0110\u00e3 mua " + item.name));
    }

    /** 24 (int avatarId, int -1), followed by 20 when it is to be worn at once: buys an avatar. */
    static void buyAvatar(ClientConnection c, Packet p) throws IOException {
        Item item = find(AVATARS, p.readInt());
        Profile pr = c.account.profile;
        if (item == null) {
            c.error(p, "\u1ea2nh \u0111\u1ea1i di\u1ec7n kh\u00f4ng t\u1ed3n t\u1ea1i");
            return;
        }
        if (pr.avatars.contains(Integer.valueOf(item.id))) {
            c.error(p, "B\u1ea1n \u0111\u00e3 c\u00f3 \u1ea3nh \u0111\u1ea1i di\u1ec7n n\u00e0y");
            return;
        }
        if (!pay(c, p, item.price)) {
            return;
        }
        pr.avatars.add(Integer.valueOf(item.id));
        c.reply(p, coins(c.account, "\u0110\u00e3 mua " + item.name));
    }

    /** 94 (int packageId): buys a service package (VIP...): its flag bit, then 4100 (the new flags). */
    static void buyPackage(ClientConnection c, Packet p) throws IOException {
        Item item = find(PACKAGES, p.readInt());
        Account a = c.account;
        if (item == null) {
            c.error(p, "G\u00f3i d\u1ecbch v\u1ee5 kh\u00f4ng t\u1ed3n t\u1ea1i");
            return;
        }
        if ((a.flags & (1 << item.group)) != 0) {
            c.error(p, "B\u1ea1n \u0111\u00e3 c\u00f3 g\u00f3i " + item.name);
            return;
        }
        if (!pay(c, p, item.price)) {
            return;
        }
        a.flags |= 1 << item.group;
        c.replyPart(p, coins(a, "B\u1ea1n \u0111\u00e3 mua g\u00f3i " + item.name));
        c.reply(p, new Message(4100).writeInt(a.flags));
    }

    /** 58 (int userId, int amount): moves coins to another player; both get 4097 code 30. */
    static void transfer(ClientConnection c, Packet p) throws IOException {
        Account target = c.world.findById(p.readInt());
        int amount = p.readInt();
        Account a = c.account;
        if (target == null || target == a) {
            c.error(p, "Ng\u01b0\u1eddi nh\u1eadn kh\u00f4ng h\u1ee3p l\u1ec7");
        } else if (amount <= 0 || amount > a.coins) {
            c.error(p, "S\u1ed1 ti\u1ec1n chuy\u1ec3n kh\u00f4ng h\u1ee3p l\u1ec7");
        } else {
            a.coins -= amount;
            target.coins += amount;
            if (target.conn != null) {
                target.conn.push(coins(target, a.nick + " chuy\u1ec3n cho b\u1ea1n " + amount + "$"));
            }
            c.reply(p, coins(a, "\u0110\u00e3 chuy\u1ec3n " + amount + "$ cho " + target.nick));
        }
    }

    /** 100 (int userId, UTF reason): a report about a player, kept with the feedback. */
    static void report(ClientConnection c, Packet p) throws IOException {
        Account target = c.world.findById(p.readInt());
        String reason = p.readUTF();
        if (target == null) {
            c.error(p, "Ng\u01b0\u1eddi ch\u01a1i kh\u00f4ng t\u1ed3n t\u1ea1i");
            return;
        }
        c.world.social.feedback.add(c.account.nick + " b\u00e1o x\u1ea5u " + target.nick + ": " + reason);
        c.error(p, "C\u1ea3m \u01a1n b\u1ea1n \u0111\u00e3 b\u00e1o c\u00e1o");
    }

    /** 25 (UTF text): feedback (or a gift code, which this stand-in does not know). */
    static void feedback(ClientConnection c, Packet p) throws IOException {
        c.world.social.feedback.add(c.account.nick + ": " + p.readUTF());
        c.error(p, "C\u1ea3m \u01a1n b\u1ea1n \u0111\u00e3 g\u00f3p \u00fd");
    }

    /**
     * 32 (byte chatOn, int gameMask, byte blockChat, byte refuseInvites): the settings, kept in
     * the account flags (1 chat off, 8 block chat, 16 refuse invitations) and the game mask.
     */
    static void settings(ClientConnection c, Packet p) throws IOException {
        Account a = c.account;
        boolean chatOn = p.readByte() != 0;
        a.profile.gameMask = p.readInt();
        boolean block = p.readByte() != 0;
        boolean refuse = p.readByte() != 0;
        a.flags = (a.flags & ~(1 | 8 | 16)) | (chatOn ? 0 : 1) | (block ? 8 : 0) | (refuse ? 16 : 0);
        c.ack(p);
    }

    // ---- services

    /** 52 (byte): 4135 (UTF version text, UTF download url, byte forced 0). */
    static void update(ClientConnection c, Packet p) {
        c.reply(p, new Message(4135).writeUTF("Phi\u00ean b\u1ea3n 1.0 l\u00e0 m\u1edbi nh\u1ea5t")
                .writeUTF("http://127.0.0.1/bigone.jad").writeByte(0));
    }

    /** 135 (empty): 4162 short n, n x {int id, UTF name, UTF host, short port}: this server. */
    static void servers(ClientConnection c, Packet p) {
        c.reply(p, new Message(4162).writeShort(1).writeInt(1).writeUTF("M\u00e1y ch\u1ee7 1")
                .writeUTF("127.0.0.1").writeShort(c.server.getPort()));
    }

    /** 147 (int userId): 4161 (UTF host, short port) of the server that player is on. */
    static void goToServer(ClientConnection c, Packet p) throws IOException {
        Account a = c.world.findById(p.readInt());
        if (a == null || !a.isOnline()) {
            c.error(p, "Ng\u01b0\u1eddi ch\u01a1i kh\u00f4ng tr\u1ef1c tuy\u1ebfn");
            return;
        }
        c.reply(p, new Message(4161).writeUTF("127.0.0.1").writeShort(a.conn.server.getPort()));
    }

    /** 152 (short 1): 7681 (int 0, byte 3 open in the browser, UTF url of the forum). */
    static void forum(ClientConnection c, Packet p) {
        c.reply(p, new Message(7681).writeInt(0).writeByte(3).writeUTF("http://127.0.0.1/forum"));
    }

    /** 127 (empty): 4139 (UTF SMS number, UTF SMS text, UTF message ""): activation by SMS. */
    static void activate(ClientConnection c, Packet p) {
        c.reply(p, new Message(4139).writeUTF("8077").writeUTF("BIGONE KH " + c.account.nick).writeUTF(""));
    }

    /** 40 (UTF phone): 4137 (UTF invite code, UTF phone): the client texts the invitation. */
    static void invite(ClientConnection c, Packet p) throws IOException {
        String phone = p.readUTF().trim();
        c.reply(p, new Message(4137).writeUTF(c.account.nick).writeUTF(phone));
    }

    /**
     * Puts a question to a player, kept in his profile till answered and sent if he is online:
     * 4157 (int id, UTF text) or 4158 (int id, UTF text, short n, n x UTF choice).
     */
    static void ask(Account a, Question q) {
        a.profile.questions.add(q);
        Message m = new Message(q.choices.length == 0 ? 4157 : 4158).writeInt(q.id).writeUTF(q.text);
        if (q.choices.length > 0) {
            m.writeShort(q.choices.length);
            for (int i = 0; i < q.choices.length; i++) {
                m.writeUTF(q.choices[i]);
            }
        }
        if (a.conn != null) {
            a.conn.push(m);
        }
    }

    /** 128 (int id, byte 1) and 129 (int questionId, byte choice (-1 none), int elapsed ms): the answer kept. */
    static void answer(ClientConnection c, Packet p) throws IOException {
        int id = p.readInt();
        byte choice = p.readByte();
        for (Question q : c.account.profile.questions) {
            if (q.id == id) {
                q.choice = choice;
            }
        }
        c.ack(p);
    }

    /**
     * 63 (int id, byte type, short width, short height): 4143, as handleCacheChunk reads it:
     * int id, byte type, short width, short height, int 0, then a PNG of the asked size (of its own
     * size for a game asset of type 9, AccountHandlers.ASSETS). For
     * type 4 (a photo in the viewer) the shorts carry its likes and comments.
     */
    static void image(ClientConnection c, Packet p) throws IOException {
        int id = p.readInt();
        byte type = p.readByte();
        int w = Math.max(1, Math.min(480, p.readShort()));
        int h = Math.max(1, Math.min(480, p.readShort()));
        int[] asset = type == 9 ? AccountHandlers.assetSize(id) : null;
        if (asset != null) {
            w = asset[0];
            h = asset[1];
        }
        int a = w;
        int b = h;
        if (type == 4) {
            SocialHandlers.Photo photo = c.world.social.photos.get(Integer.valueOf(id));
            a = photo == null ? 0 : photo.likes.size();
            b = photo == null ? 0 : c.world.social.commentCount(2, id);
        }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((id * 37 + type * 11) % 360 / 360f, 0.45f, 0.9f));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.DARK_GRAY);
        g.drawRect(0, 0, w - 1, h - 1);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        c.reply(p, new Message(4143).writeInt(id).writeByte(type).writeShort(a).writeShort(b).writeInt(0)
                .writeBytes(png.toByteArray()));
    }

    // ---- lucky wheel

    /** 130 (empty): 4159 (int tickets, int coins, int draw range, short n, n x int cumulative chance). */
    static void wheel(ClientConnection c, Packet p) {
        Message m = new Message(4159).writeInt(c.account.profile.tickets).writeInt(c.account.coins)
                .writeInt(WHEEL_MAX).writeShort(WHEEL_RATES.length);
        for (int i = 0; i < WHEEL_RATES.length; i++) {
            m.writeInt(WHEEL_RATES[i]);
        }
        c.reply(p, m);
    }

    /**
     * 131 (empty): one spin for a ticket, the segment drawn at random: 4097 code 30, then 4160
     * (byte segment (-1: none), byte 0, UTF prize, int tickets left, int coins).
     */
    static void spin(ClientConnection c, Packet p) {
        Account a = c.account;
        if (a.profile.tickets <= 0) {
            c.reply(p, new Message(4160).writeByte(-1).writeByte(0).writeUTF("H\u1ebft v\u00e9!")
                    .writeInt(0).writeInt(a.coins));
            return;
        }
        a.profile.tickets--;
        int draw = DRAW.nextInt(WHEEL_MAX);
        int segment = 0;
        while (draw >= WHEEL_RATES[segment]) {
            segment++;
        }
        int prize = WHEEL_PRIZES[segment];
        String text;
        if (prize < 0) {
            a.profile.tickets++;
            text = "B\u1ea1n \u0111\u01b0\u1ee3c th\u00eam 1 v\u00e9";
        } else if (prize == 0) {
            text = "Ch\u00fac b\u1ea1n may m\u1eafn l\u1ea7n sau";
        } else {
            a.coins += prize;
            text = "B\u1ea1n tr\u00fang " + prize + "$";
        }
        c.replyPart(p, coins(a, ""));
        c.reply(p, new Message(4160).writeByte(segment).writeByte(0).writeUTF(text)
                .writeInt(a.profile.tickets).writeInt(a.coins));
    }
}
