package bigone.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Chat and social network answers: private chat (26, 122/138 pictures), chat rooms (3328, 149,
 * 142, 3841, 148, 48, 151, 150, 3842, 3072, 139, 143, 141), the messenger gateway (3586, 3585),
 * contacts (30, 31, 27), friends (72..75, 71), account menu (69), mail (84, 121, 82, 83),
 * notifications (103, 104), privacy (101), hub counters (70), walls (61, 62, 64, 65, 67, 68),
 * albums (79, 80, 81, 77, 78), guilds (115, 113, 114, 117..120, 123, 126, 153), portal pages
 * (132, 122, 145). All run under the World lock.
 */
final class SocialHandlers {

    static final int PAGE_SIZE = 10;

    /** Targets of comments, likes and deletes (the kind byte of 64, 67 and 68). */
    static final int POST = 1;
    static final int PHOTO = 2;
    static final int MAIL = 4;
    static final int ALBUM = 5;
    static final int COMMENT = 6;
    static final int GUILD_POST = 15;

    /** Chat room types as the client files them: 3 public rooms, 8 rooms made by players. */
    static final byte PUBLIC = 3;
    static final byte OWN = 8;

    /** Guild roles (the flagA values the member screen sets). */
    static final int PENDING = 1;
    static final int MEMBER = 2;
    static final int DEPUTY = 5;
    static final int LEADER = 6;

    /** The owner of the portal's photo contest album, to which the client lets every user add photos. */
    static final int CONTEST_OWNER = 41676;

    /** The shared social state: everything here is found by id; ids come from one counter. */
    static final class Network {
        private int lastId = 100;
        final Map<Integer, Photo> photos = new HashMap<Integer, Photo>();
        final List<Post> posts = new ArrayList<Post>();
        final List<Comment> comments = new ArrayList<Comment>();
        final List<Album> albums = new ArrayList<Album>();
        final List<Guild> guilds = new ArrayList<Guild>();
        final List<ChatRoom> rooms = new ArrayList<ChatRoom>();
        final List<String> feedback = new ArrayList<String>();

        Network() {
            rooms.add(new ChatRoom(1, 0, "Ph\u00f2ng chat chung", PUBLIC));
            rooms.add(new ChatRoom(2, 0, "T\u00e2m s\u1ef1", PUBLIC));
            rooms.add(new ChatRoom(3, 0, "Th\u1ec3 thao", PUBLIC));
            // The portal's photo contest, with a first entry (a blank picture): a hot album.
            Album contest = new Album(nextId(), new Account(CONTEST_OWNER, "cuocthi", ""), "Cu\u1ed9c thi \u1ea3nh");
            albums.add(contest);
            addPhoto(contest.owner, contest.id, new byte[0]);
        }

        int nextId() {
            return ++lastId;
        }

        Photo addPhoto(Account owner, int albumId, byte[] data) {
            Photo photo = new Photo(nextId(), owner, albumId, data);
            photos.put(Integer.valueOf(photo.id), photo);
            return photo;
        }

        int commentCount(int kind, int target) {
            int n = 0;
            for (int i = 0; i < comments.size(); i++) {
                if (comments.get(i).kind == kind && comments.get(i).target == target) {
                    n++;
                }
            }
            return n;
        }

        Post post(int id) {
            for (int i = 0; i < posts.size(); i++) {
                if (posts.get(i).id == id) {
                    return posts.get(i);
                }
            }
            return null;
        }

        Album album(int id) {
            for (int i = 0; i < albums.size(); i++) {
                if (albums.get(i).id == id) {
                    return albums.get(i);
                }
            }
            return null;
        }

        Guild guild(int id) {
            for (int i = 0; i < guilds.size(); i++) {
                if (guilds.get(i).id == id) {
                    return guilds.get(i);
                }
            }
            return null;
        }

        ChatRoom room(int id) {
            for (int i = 0; i < rooms.size(); i++) {
                if (rooms.get(i).id == id) {
                    return rooms.get(i);
                }
            }
            return null;
        }

        /** The room of that type the account is in, or null. */
        ChatRoom roomOf(Account a, int type) {
            for (int i = 0; i < rooms.size(); i++) {
                if (rooms.get(i).type == type && rooms.get(i).members.contains(a)) {
                    return rooms.get(i);
                }
            }
            return null;
        }
    }

    static final class Photo {
        final int id;
        final Account owner;
        final int albumId;
        final byte[] data;
        final List<Integer> likes = new ArrayList<Integer>();

        Photo(int id, Account owner, int albumId, byte[] data) {
            this.id = id;
            this.owner = owner;
            this.albumId = albumId;
            this.data = data;
        }
    }

    /** A post on a user's wall, or on a guild's wall when guild is set (wall is then the guild id). */
    static final class Post {
        final int id;
        final int wall;
        final boolean guild;
        final Account author;
        final String text;
        final int imageId;
        final long time = System.currentTimeMillis();
        final List<Integer> likes = new ArrayList<Integer>();

        Post(int id, int wall, boolean guild, Account author, String text, int imageId) {
            this.id = id;
            this.wall = wall;
            this.guild = guild;
            this.author = author;
            this.text = text;
            this.imageId = imageId;
        }
    }

    static final class Comment {
        final int id;
        final int kind;
        final int target;
        final Account author;
        final String text;
        final List<Integer> likes = new ArrayList<Integer>();

        Comment(int id, int kind, int target, Account author, String text) {
            this.id = id;
            this.kind = kind;
            this.target = target;
            this.author = author;
            this.text = text;
        }
    }

    static final class Album {
        final int id;
        final Account owner;
        String name;
        byte privacy = 4;

        Album(int id, Account owner, String name) {
            this.id = id;
            this.owner = owner;
            this.name = name;
        }
    }

    static final class Guild {
        final int id;
        final String name;
        final String shortName;
        String motto;
        byte approval;
        int leaderId;
        int logoId = -1;
        int fund;
        /** Member user id to role, in joining order. */
        final Map<Integer, Integer> roles = new LinkedHashMap<Integer, Integer>();
        final List<Integer> banned = new ArrayList<Integer>();

        Guild(int id, String name, String shortName, int leaderId) {
            this.id = id;
            this.name = name;
            this.shortName = shortName;
            this.leaderId = leaderId;
            roles.put(Integer.valueOf(leaderId), Integer.valueOf(LEADER));
        }

        int role(Account a) {
            Integer role = roles.get(Integer.valueOf(a.userId));
            return role == null ? 0 : role.intValue();
        }

        boolean manages(Account a) {
            return role(a) == LEADER || role(a) == DEPUTY;
        }
    }

    static final class ChatRoom {
        final int id;
        final int ownerId;
        final String name;
        final byte type;
        String password = "";
        int fee;
        int limit = 100;
        final List<Account> members = new ArrayList<Account>();
        final List<Line> lines = new ArrayList<Line>();

        ChatRoom(int id, int ownerId, String name, byte type) {
            this.id = id;
            this.ownerId = ownerId;
            this.name = name;
            this.type = type;
        }
    }

    /** A chat-room line: sender, text and the time it was said. */
    static final class Line {
        final Account from;
        final String text;
        final Calendar time = Calendar.getInstance();

        Line(Account from, String text) {
            this.from = from;
            this.text = text;
        }
    }

    static final class Mail {
        final int id;
        final Account from;
        final String subject;
        final String body;
        final long time = System.currentTimeMillis();
        boolean read;

        Mail(int id, Account from, String subject, String body) {
            this.id = id;
            this.from = from;
            this.subject = subject;
            this.body = body;
        }
    }

    /**
     * A notification as the notification screen reads it: the id it opens (index), the kind of
     * place (align: 1 own wall, 3 a post, 4 a photo, 10 a user, 11 a guild invitation), a sub-kind
     * (style) and a second id (offset, the wall or photo owner).
     */
    static final class Note {
        final int index;
        final byte align;
        final byte style;
        final int offset;
        final String text;
        final long time = System.currentTimeMillis();
        byte state;

        Note(int index, int align, int style, int offset, String text) {
            this.index = index;
            this.align = (byte) align;
            this.style = (byte) style;
            this.offset = offset;
            this.text = text;
        }
    }

    private SocialHandlers() {
    }

    // ---- shared helpers and writers

    static int pages(int count) {
        return Math.max(1, (count + PAGE_SIZE - 1) / PAGE_SIZE);
    }

    static <T> List<T> page(List<T> list, int page) {
        int from = Math.min(Math.max(page, 0) * PAGE_SIZE, list.size());
        return list.subList(from, Math.min(from + PAGE_SIZE, list.size()));
    }

    static boolean friends(Account a, Account b) {
        return a.profile.friends.contains(Integer.valueOf(b.userId));
    }

    /** Privacy levels, as the privacy screen sends them: 1 only the owner, 2 friends, 3 friends of friends, 4 everybody. */
    static boolean allowed(World w, Account owner, Account viewer, int level) {
        if (owner == viewer || level >= 4) {
            return true;
        }
        if (level <= 1) {
            return false;
        }
        if (friends(owner, viewer)) {
            return true;
        }
        if (level == 3) {
            List<Integer> list = owner.profile.friends;
            for (int i = 0; i < list.size(); i++) {
                Account f = w.findById(list.get(i).intValue());
                if (f != null && friends(f, viewer)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Adds a notification and bumps the receiver's badge (4097 code 40, no popup). */
    static void note(Account to, int index, int align, int style, int offset, String text) {
        to.profile.notes.add(0, new Note(index, align, style, offset, text));
        if (to.conn != null) {
            to.conn.push(ProfileHandlers.system(40, ""));
        }
    }

    static int unreadNotes(Account a) {
        int n = 0;
        for (int i = 0; i < a.profile.notes.size(); i++) {
            if (a.profile.notes.get(i).state == 0) {
                n++;
            }
        }
        return n;
    }

    static int unreadMails(Account a) {
        int n = 0;
        for (int i = 0; i < a.profile.mails.size(); i++) {
            if (!a.profile.mails.get(i).read) {
                n++;
            }
        }
        return n;
    }

    /** 4168 (int userId, short unread mails, short friend requests, short unread notifications). */
    static Message counters(Account a) {
        return new Message(4168).writeInt(a.userId).writeShort(unreadMails(a)).writeShort(a.profile.requests.size())
                .writeShort(unreadNotes(a));
    }

    /** The user record of the 4104 lists for a stored id (skipped when the account is gone). */
    static List<Account> accounts(World w, List<Integer> ids) {
        List<Account> list = new ArrayList<Account>();
        for (int i = 0; i < ids.size(); i++) {
            Account a = w.findById(ids.get(i).intValue());
            if (a != null) {
                list.add(a);
            }
        }
        return list;
    }

    // ---- hub, account menu, privacy

    /**
     * 69 (int userId): 4166, as handleAccountInfo feeds the account menu: int userId, UTF nick,
     * int avatarId, UTF -, byte 1, UTF status line.
     */
    static void accountMenu(ClientConnection c, Packet p) throws IOException {
        Account a = c.world.findById(p.readInt());
        if (a == null) {
            c.error(p, "Ng\u01b0\u1eddi ch\u01a1i kh\u00f4ng t\u1ed3n t\u1ea1i");
            return;
        }
        c.reply(p, new Message(4166).writeInt(a.userId).writeUTF(a.nick).writeInt(a.profile.avatarId)
                .writeUTF("").writeByte(1).writeUTF(a.profile.status));
    }

    /** 101 (int targetId, byte level, byte mode: 1 an album, 2 wall posting, 3 wall viewing, 4 mail). */
    static void privacy(ClientConnection c, Packet p) throws IOException {
        int target = p.readInt();
        byte level = p.readByte();
        byte mode = p.readByte();
        ProfileHandlers.Profile pr = c.account.profile;
        if (mode == 1) {
            Album album = c.world.social.album(target);
            if (album == null || album.owner != c.account) {
                c.error(p, "Album kh\u00f4ng t\u1ed3n t\u1ea1i");
                return;
            }
            album.privacy = level;
        } else if (mode == 2) {
            pr.wallPost = level;
        } else if (mode == 3) {
            pr.wallView = level;
        } else if (mode == 4) {
            pr.mailLevel = level;
        }
        c.ack(p);
    }

    // ---- private chat and pictures

    static Message privateLine(Account from, String text) {
        Calendar now = Calendar.getInstance();
        return new Message(4126).writeInt(from.userId).writeUTF(from.nick).writeByte(from.gender).writeUTF(text)
                .writeByte(now.get(Calendar.HOUR_OF_DAY)).writeByte(now.get(Calendar.MINUTE))
                .writeByte(now.get(Calendar.SECOND)).writeInt(0);
    }

    /**
     * 26 (int userId, UTF text): 4126 to that user (int senderId, UTF sender, byte gender,
     * UTF text, byte hh, byte mm, byte ss, int mode); the sender's line is shown by its client.
     */
    static void privateChat(ClientConnection c, Packet p) throws IOException {
        Account to = c.world.findById(p.readInt());
        String text = p.readUTF();
        if (to == null || to.conn == null) {
            c.error(p, "Ng\u01b0\u1eddi ch\u01a1i kh\u00f4ng tr\u1ef1c tuy\u1ebfn");
            return;
        }
        to.conn.push(privateLine(c.account, text));
        c.ack(p);
    }

    /**
     * 122 (short kind, int length, the length's bytes): 1/2 guild introduction and level rules,
     * 3 an album (popup 63), 4/5 delete read/all mail, 6 a portal item's action, 7 text for a
     * portal item, 8 a picture for a private chat (answered by 4097 code 58: send it).
     */
    static void request122(ClientConnection c, Packet p) throws IOException {
        short kind = p.readShort();
        int length = p.readInt();
        byte[] data = p.readBytes(Math.min(length, p.remaining()));
        switch (kind) {
            case 1:
                c.error(p, "Bang h\u1ed9i: ng\u01b0\u1eddi ch\u01a1i c\u00f9ng nhau chia s\u1ebb t\u01b0\u1eddng, qu\u1ef9 v\u00e0 th\u00e0nh t\u00edch.");
                break;
            case 2:
                c.error(p, "Level c\u1ee7a bang t\u0103ng 1 cho m\u1ed7i 10.000$ trong qu\u1ef9 bang.");
                break;
            case 4:
            case 5:
                deleteMails(c, p, kind == 5);
                break;
            case 6:
                portalAction(c, p, intAt(data, 0));
                break;
            case 7:
                portalText(c, p, intAt(data, 0), data.length > 9 ? new String(data, 9, data.length - 9, "UTF-8") : "");
                break;
            case 8:
                Account to = c.world.findById(intAt(data, 0));
                if (to == null || to.conn == null) {
                    c.reply(p, ProfileHandlers.system(59, "Ng\u01b0\u1eddi ch\u01a1i kh\u00f4ng tr\u1ef1c tuy\u1ebfn"));
                } else {
                    c.reply(p, ProfileHandlers.system(58, ""));
                }
                break;
            default:
                c.ack(p);
                break;
        }
    }

    static int intAt(byte[] data, int offset) {
        if (data.length < offset + 4) {
            return -1;
        }
        return (data[offset] << 24) | ((data[offset + 1] & 0xFF) << 16) | ((data[offset + 2] & 0xFF) << 8)
                | (data[offset + 3] & 0xFF);
    }

    /** 138 (int userId, int size) + the picture: stored, the receiver told (4126), 4175 then 4097 code 59. */
    static void chatPicture(ClientConnection c, Packet p) throws IOException {
        Account to = c.world.findById(p.readInt());
        int size = p.readInt();
        Photo photo = c.world.social.addPhoto(c.account, -1, p.readBytes(Math.min(size, p.remaining())));
        if (to != null && to.conn != null) {
            to.conn.push(privateLine(c.account, "[\u1ea2nh " + photo.id + "]"));
        }
        c.replyPart(p, new Message(4175).writeInt(p.body.length));
        c.reply(p, ProfileHandlers.system(59, ""));
    }

    // ---- chat rooms

    /** 4147: short n, n x {short roomId, UTF name, short users, int limit, UTF -}: the public rooms. */
    static Message publicRooms(World w, String filter) {
        List<ChatRoom> list = rooms(w, PUBLIC, filter);
        Message m = new Message(4147).writeShort(list.size());
        for (int i = 0; i < list.size(); i++) {
            ChatRoom r = list.get(i);
            m.writeShort(r.id).writeUTF(r.name).writeShort(r.members.size()).writeInt(r.limit).writeUTF("");
        }
        return m;
    }

    /**
     * 4146: short n, n x {short roomId, int ownerId, int fee, int users, UTF name,
     * byte hasPassword, int 0}, int total: the rooms players made.
     */
    static Message ownRooms(World w, String filter) {
        List<ChatRoom> list = rooms(w, OWN, filter);
        Message m = new Message(4146).writeShort(list.size());
        for (int i = 0; i < list.size(); i++) {
            ChatRoom r = list.get(i);
            m.writeShort(r.id).writeInt(r.ownerId).writeInt(r.fee).writeInt(r.members.size()).writeUTF(r.name)
                    .writeByte(r.password.length() > 0 ? 1 : 0).writeInt(0);
        }
        return m.writeInt(list.size());
    }

    private static List<ChatRoom> rooms(World w, byte type, String filter) {
        List<ChatRoom> list = new ArrayList<ChatRoom>();
        for (int i = 0; i < w.social.rooms.size(); i++) {
            ChatRoom r = w.social.rooms.get(i);
            if (r.type == type && r.name.toLowerCase().contains(filter.toLowerCase())) {
                list.add(r);
            }
        }
        return list;
    }

    /**
     * 4144, as handleTableLayout reads it: short roomId, UTF -, short n, n x {int userId, UTF name,
     * byte gender, UTF text, byte hh, byte mm, byte ss, int -}, int -, byte roomType.
     */
    static Message history(ChatRoom r) {
        Message m = new Message(4144).writeShort(r.id).writeUTF(r.name).writeShort(r.lines.size());
        for (int i = 0; i < r.lines.size(); i++) {
            Line l = r.lines.get(i);
            m.writeInt(l.from.userId).writeUTF(l.from.nick).writeByte(l.from.gender).writeUTF(l.text)
                    .writeByte(l.time.get(Calendar.HOUR_OF_DAY)).writeByte(l.time.get(Calendar.MINUTE))
                    .writeByte(l.time.get(Calendar.SECOND)).writeInt(0);
        }
        return m.writeInt(0).writeByte(r.type);
    }

    /** 3328 (empty): the public rooms, 4147. */
    static void publicRoomList(ClientConnection c, Packet p) {
        c.reply(p, publicRooms(c.world, ""));
    }

    /** 149 (int page): the rooms players made, 4146. */
    static void ownRoomList(ClientConnection c, Packet p) {
        c.reply(p, ownRooms(c.world, ""));
    }

    /** 142 (UTF name, byte tab): rooms whose name has that text, 4147 (tab 3) or 4146. */
    static void searchRooms(ClientConnection c, Packet p) throws IOException {
        String name = p.readUTF().trim();
        c.reply(p, p.readByte() == PUBLIC ? publicRooms(c.world, name) : ownRooms(c.world, name));
    }

    private static void enter(ClientConnection c, Packet p, ChatRoom r) {
        ChatRoom old = c.world.social.roomOf(c.account, r.type);
        if (old != null) {
            old.members.remove(c.account);
        }
        r.members.add(c.account);
        c.reply(p, history(r));
    }

    /** 3841 (byte tab, short roomId, byte 1): enters a public room; answered by its history, 4144. */
    static void joinPublic(ClientConnection c, Packet p) throws IOException {
        p.readByte();
        ChatRoom r = c.world.social.room(p.readShort());
        if (r == null || r.type != PUBLIC) {
            c.error(p, "Ph\u00f2ng chat kh\u00f4ng t\u1ed3n t\u1ea1i");
        } else if (!r.members.contains(c.account) && r.members.size() >= r.limit) {
            c.error(p, "Ph\u00f2ng chat \u0111\u00e3 \u0111\u1ea7y");
        } else {
            enter(c, p, r);
        }
    }

    /**
     * 148 (UTF password, int userId, int roomId): enters a room a player made; the owner needs
     * no password and pays no fee, the others need the right password and pay the fee.
     */
    static void joinOwn(ClientConnection c, Packet p) throws IOException {
        String password = p.readUTF();
        p.readInt();
        ChatRoom r = c.world.social.room(p.readInt());
        Account a = c.account;
        boolean owner = r != null && r.ownerId == a.userId;
        if (r == null || r.type != OWN) {
            c.error(p, "Ph\u00f2ng chat kh\u00f4ng t\u1ed3n t\u1ea1i");
        } else if (!owner && r.password.length() > 0 && !r.password.equals(password)) {
            c.error(p, "Sai m\u1eadt kh\u1ea9u");
        } else if (!r.members.contains(a) && r.members.size() >= r.limit) {
            c.error(p, "Ph\u00f2ng chat \u0111\u00e3 \u0111\u1ea7y");
        } else if (!owner && !r.members.contains(a) && r.fee > a.coins) {
            c.error(p, "B\u1ea1n kh\u00f4ng \u0111\u1ee7 ti\u1ec1n v\u00e0o ph\u00f2ng");
        } else {
            if (!owner && !r.members.contains(a) && r.fee > 0) {
                a.coins -= r.fee;
                Account host = c.world.findById(r.ownerId);
                if (host != null) {
                    host.coins += r.fee;
                }
                c.replyPart(p, ProfileHandlers.coins(a, ""));
            }
            enter(c, p, r);
        }
    }

    /**
     * 48 in two bodies: (UTF text) for the public room the user is in, or (byte type, int roomId,
     * UTF text); 151 (UTF text) for the player-made room. 4150 to every member: int userId,
     * UTF name, byte gender, UTF text, byte hh, byte mm, byte ss, short 0, byte roomType.
     */
    static void roomTalk(ClientConnection c, Packet p) throws IOException {
        ChatRoom r;
        String text;
        if (p.opcode == 151) {
            text = p.readUTF();
            r = c.world.social.roomOf(c.account, OWN);
        } else if (p.body.length == 2 + (((p.body[0] & 0xFF) << 8) | (p.body[1] & 0xFF))) {
            text = p.readUTF();
            r = c.world.social.roomOf(c.account, PUBLIC);
        } else {
            p.readByte();
            r = c.world.social.room(p.readInt());
            text = p.readUTF();
        }
        if (r == null || !r.members.contains(c.account)) {
            c.error(p, "B\u1ea1n ch\u01b0a v\u00e0o ph\u00f2ng chat");
            return;
        }
        Line line = new Line(c.account, text);
        r.lines.add(line);
        if (r.lines.size() > Room.CHAT_KEPT) {
            r.lines.remove(0);
        }
        Message m = new Message(4150).writeInt(c.account.userId).writeUTF(c.account.nick).writeByte(c.account.gender)
                .writeUTF(text).writeByte(line.time.get(Calendar.HOUR_OF_DAY)).writeByte(line.time.get(Calendar.MINUTE))
                .writeByte(line.time.get(Calendar.SECOND)).writeShort(0).writeByte(r.type);
        for (int i = 0; i < r.members.size(); i++) {
            Account member = r.members.get(i);
            if (member != c.account && member.conn != null) {
                member.conn.push(m);
            }
        }
        c.reply(p, m);
    }

    /**
     * 150 (byte type, short roomId, short page): the room's members, 4104 (the page int carries
     * the room id) followed by byte roomType, short roomId.
     */
    static void roomMembers(ClientConnection c, Packet p) throws IOException {
        byte type = p.readByte();
        ChatRoom r = c.world.social.room(p.readShort());
        int page = p.readShort();
        if (r == null) {
            c.error(p, "Ph\u00f2ng chat kh\u00f4ng t\u1ed3n t\u1ea1i");
            return;
        }
        List<Account> shown = page(r.members, page);
        Message m = new Message(4104).writeInt(PAGE_SIZE).writeInt(r.id).writeShort(shown.size());
        for (int i = 0; i < shown.size(); i++) {
            LobbyHandlers.writeUser(m, shown.get(i), c.server);
        }
        c.reply(p, m.writeShort(r.members.size()).writeByte(type).writeShort(r.id));
    }

    /** 3842 (byte type): leaves the room of that type; 3072 (int, byte, byte tab): presence, nothing to say. */
    static void leaveRoom(ClientConnection c, Packet p) throws IOException {
        if (p.opcode == 3842) {
            ChatRoom r = c.world.social.roomOf(c.account, p.readByte());
            if (r != null) {
                r.members.remove(c.account);
            }
        }
        c.ack(p);
    }

    /** 139 (int fee, int limit, UTF name, UTF password, int minutes): makes the player's room (one each); 4146. */
    static void createRoom(ClientConnection c, Packet p) throws IOException {
        int fee = p.readInt();
        int limit = p.readInt();
        String name = p.readUTF().trim();
        String password = p.readUTF();
        for (int i = 0; i < c.world.social.rooms.size(); i++) {
            if (c.world.social.rooms.get(i).ownerId == c.account.userId) {
                c.error(p, "B\u1ea1n \u0111\u00e3 c\u00f3 ph\u00f2ng chat");
                return;
            }
        }
        if (name.length() == 0 || fee < 0 || limit < 2) {
            c.error(p, "Th\u00f4ng tin ph\u00f2ng kh\u00f4ng h\u1ee3p l\u1ec7");
            return;
        }
        ChatRoom r = new ChatRoom(c.world.social.nextId() & 0x7FFF, c.account.userId, name, OWN);
        r.fee = fee;
        r.limit = limit;
        r.password = password;
        c.world.social.rooms.add(r);
        c.reply(p, ownRooms(c.world, ""));
    }

    /** 143 (empty): deletes the player's own room; its members are told; 4146. */
    static void deleteRoom(ClientConnection c, Packet p) {
        for (int i = 0; i < c.world.social.rooms.size(); i++) {
            ChatRoom r = c.world.social.rooms.get(i);
            if (r.ownerId == c.account.userId) {
                for (int j = 0; j < r.members.size(); j++) {
                    Account member = r.members.get(j);
                    if (member != c.account && member.conn != null) {
                        member.conn.push(ProfileHandlers.system(-1, "Ph\u00f2ng chat " + r.name + " \u0111\u00e3 b\u1ecb x\u00f3a"));
                    }
                }
                c.world.social.rooms.remove(i);
                break;
            }
        }
        c.reply(p, ownRooms(c.world, ""));
    }

    /** 141 (int userId): the owner of a room puts a member out of it. */
    static void kick(ClientConnection c, Packet p) throws IOException {
        Account target = c.world.findById(p.readInt());
        ChatRoom r = target == null ? null : c.world.social.roomOf(target, OWN);
        if (r == null || r.ownerId != c.account.userId || target == c.account) {
            c.error(p, "B\u1ea1n kh\u00f4ng c\u00f3 quy\u1ec1n m\u1eddi ng\u01b0\u1eddi n\u00e0y ra");
            return;
        }
        r.members.remove(target);
        if (target.conn != null) {
            target.conn.push(ProfileHandlers.system(-1, "B\u1ea1n \u0111\u00e3 b\u1ecb m\u1eddi ra kh\u1ecfi ph\u00f2ng " + r.name));
        }
        c.error(p, "\u0110\u00e3 m\u1eddi " + target.nick + " ra kh\u1ecfi ph\u00f2ng");
    }

    // ---- messenger gateway: no messenger account exists here

    /** 3586 (UTF id, UTF password): 4180 op 7 (UTF error): the login is refused. */
    static void gatewayLogin(ClientConnection c, Packet p) {
        c.reply(p, new Message(4180).writeShort(7).writeUTF("T\u00e0i kho\u1ea3n Yahoo kh\u00f4ng t\u1ed3n t\u1ea1i"));
    }

    /**
     * 3585 (short sub, ...): 2 log out and 4 send (UTF to, UTF text) get 4180 op 8 (UTF error);
     * 3/5 (int page) the buddy list, 4177 (int perPage, int page, short total 0): empty.
     */
    static void gateway(ClientConnection c, Packet p) throws IOException {
        short sub = p.readShort();
        if (sub == 3 || sub == 5) {
            c.reply(p, new Message(4177).writeInt(PAGE_SIZE).writeInt(Math.max(0, p.readInt())).writeShort(0));
        } else {
            c.reply(p, new Message(4180).writeShort(8).writeUTF(sub == 4 ? "B\u1ea1n ch\u01b0a \u0111\u0103ng nh\u1eadp Yahoo" : ""));
        }
    }

    // ---- contacts and friends

    /** 30 (int userId): adds a contact; 31 (int userId): removes it. */
    static void contact(ClientConnection c, Packet p) throws IOException {
        Account a = c.world.findById(p.readInt());
        List<Integer> contacts = c.account.profile.contacts;
        if (a == null || a == c.account) {
            c.error(p, "Ng\u01b0\u1eddi ch\u01a1i kh\u00f4ng h\u1ee3p l\u1ec7");
        } else if (p.opcode == 31) {
            contacts.remove(Integer.valueOf(a.userId));
            c.error(p, "\u0110\u00e3 x\u00f3a " + a.nick + " kh\u1ecfi danh s\u00e1ch li\u00ean h\u1ec7");
        } else if (contacts.contains(Integer.valueOf(a.userId))) {
            c.error(p, a.nick + " \u0111\u00e3 c\u00f3 trong danh s\u00e1ch li\u00ean h\u1ec7");
        } else {
            contacts.add(Integer.valueOf(a.userId));
            c.error(p, "\u0110\u00e3 th\u00eam " + a.nick + " v\u00e0o danh s\u00e1ch li\u00ean h\u1ec7");
        }
    }

    /** 27 (int page, -1 the first): the contacts, 4104. */
    static void contacts(ClientConnection c, Packet p) throws IOException {
        c.reply(p, LobbyHandlers.users(accounts(c.world, c.account.profile.contacts), Math.max(0, p.readInt()), c.server));
    }

    /**
     * 72 (int myId, int targetId): a friend request; the target's badge is bumped (4097 code 33,
     * with a popup). When the target had asked first, both become friends at once.
     */
    static void askFriend(ClientConnection c, Packet p) throws IOException {
        p.readInt();
        Account to = c.world.findById(p.readInt());
        Account me = c.account;
        if (to == null || to == me) {
            c.error(p, "Ng\u01b0\u1eddi ch\u01a1i kh\u00f4ng h\u1ee3p l\u1ec7");
        } else if (friends(me, to)) {
            c.error(p, to.nick + " \u0111\u00e3 l\u00e0 b\u1ea1n c\u1ee7a b\u1ea1n");
        } else if (me.profile.requests.contains(Integer.valueOf(to.userId))) {
            befriend(me, to);
            c.error(p, "B\u1ea1n v\u00e0 " + to.nick + " \u0111\u00e3 l\u00e0 b\u1ea1n");
        } else {
            if (!to.profile.requests.contains(Integer.valueOf(me.userId))) {
                to.profile.requests.add(Integer.valueOf(me.userId));
                if (to.conn != null) {
                    to.conn.push(ProfileHandlers.system(33, me.nick + " mu\u1ed1n k\u1ebft b\u1ea1n v\u1edbi b\u1ea1n"));
                }
            }
            c.error(p, "\u0110\u00e3 g\u1eedi l\u1eddi m\u1eddi k\u1ebft b\u1ea1n t\u1edbi " + to.nick);
        }
    }

    private static void befriend(Account me, Account other) {
        me.profile.requests.remove(Integer.valueOf(other.userId));
        other.profile.requests.remove(Integer.valueOf(me.userId));
        if (!friends(me, other)) {
            me.profile.friends.add(Integer.valueOf(other.userId));
            other.profile.friends.add(Integer.valueOf(me.userId));
        }
        note(other, me.userId, 10, 0, me.userId, me.nick + " \u0111\u00e3 \u0111\u1ed3ng \u00fd k\u1ebft b\u1ea1n");
    }

    /** 4169: int pages, int page, short n, n x {int userId, int 0, UTF nick, int avatarId}. */
    static Message requests(World w, Account a, int page) {
        List<Account> list = accounts(w, a.profile.requests);
        List<Account> shown = page(list, page);
        Message m = new Message(4169).writeInt(pages(list.size())).writeInt(page).writeShort(shown.size());
        for (int i = 0; i < shown.size(); i++) {
            Account r = shown.get(i);
            m.writeInt(r.userId).writeInt(0).writeUTF(r.nick).writeInt(r.profile.avatarId);
        }
        return m;
    }

    /** 73 (int myId, int page): the friend requests, 4169. */
    static void friendRequests(ClientConnection c, Packet p) throws IOException {
        p.readInt();
        c.reply(p, requests(c.world, c.account, p.readInt()));
    }

    /** 74 / 75 (int myId, int requesterId): accepts / declines a request; the requests again, 4169. */
    static void answerFriend(ClientConnection c, Packet p) throws IOException {
        p.readInt();
        Account other = c.world.findById(p.readInt());
        if (other != null && c.account.profile.requests.contains(Integer.valueOf(other.userId))) {
            if (p.opcode == 74) {
                befriend(c.account, other);
            } else {
                c.account.profile.requests.remove(Integer.valueOf(other.userId));
            }
        }
        c.reply(p, requests(c.world, c.account, 0));
    }

    /**
     * 71 (int userId, int page): that user's friends, 4174: int ownerId, UTF owner, int pages,
     * int page, short n, n x {int userId, UTF nick, int avatarId, byte gender, byte online, byte 0}.
     */
    static void friendList(ClientConnection c, Packet p) throws IOException {
        Account a = c.world.findById(p.readInt());
        int page = p.readInt();
        if (a == null) {
            c.error(p, "Ng\u01b0\u1eddi ch\u01a1i kh\u00f4ng t\u1ed3n t\u1ea1i");
            return;
        }
        List<Account> list = accounts(c.world, a.profile.friends);
        List<Account> shown = page(list, page);
        Message m = new Message(4174).writeInt(a.userId).writeUTF(a.nick).writeInt(pages(list.size())).writeInt(page)
                .writeShort(shown.size());
        for (int i = 0; i < shown.size(); i++) {
            Account f = shown.get(i);
            m.writeInt(f.userId).writeUTF(f.nick).writeInt(f.profile.avatarId).writeByte(f.gender)
                    .writeByte(f.isOnline() ? 1 : 0).writeByte(0);
        }
        c.reply(p, m);
    }

    // ---- mail and notifications

    private static boolean sendMail(World w, Account from, Account to, String subject, String body) {
        if (!allowed(w, to, from, to.profile.mailLevel)) {
            return false;
        }
        to.profile.mails.add(0, new Mail(w.social.nextId(), from, subject, body));
        if (to.conn != null) {
            to.conn.push(ProfileHandlers.system(34, ""));
        }
        return true;
    }

    /** 84 (int toId, UTF subject, UTF body): a mail; the receiver's badge is bumped (4097 code 34). */
    static void mail(ClientConnection c, Packet p) throws IOException {
        Account to = c.world.findById(p.readInt());
        String subject = p.readUTF();
        String body = p.readUTF();
        if (to == null) {
            c.error(p, "Ng\u01b0\u1eddi nh\u1eadn kh\u00f4ng t\u1ed3n t\u1ea1i");
        } else if (!sendMail(c.world, c.account, to, subject, body)) {
            c.error(p, to.nick + " kh\u00f4ng nh\u1eadn tin nh\u1eafn c\u1ee7a b\u1ea1n");
        } else {
            c.error(p, "\u0110\u00e3 g\u1eedi tin nh\u1eafn t\u1edbi " + to.nick);
        }
    }

    /** 121 (int guildId, UTF subject, UTF body): the leader mails every member. */
    static void guildMail(ClientConnection c, Packet p) throws IOException {
        Guild g = c.world.social.guild(p.readInt());
        String subject = p.readUTF();
        String body = p.readUTF();
        if (g == null || !g.manages(c.account)) {
            c.error(p, "B\u1ea1n kh\u00f4ng c\u00f3 quy\u1ec1n g\u1eedi tin cho bang");
            return;
        }
        for (Map.Entry<Integer, Integer> e : g.roles.entrySet()) {
            Account to = c.world.findById(e.getKey().intValue());
            if (to != null && to != c.account && e.getValue().intValue() >= MEMBER) {
                sendMail(c.world, c.account, to, subject, body);
            }
        }
        c.error(p, "\u0110\u00e3 g\u1eedi tin nh\u1eafn t\u1edbi c\u1ea3 bang");
    }

    /**
     * 4172, as handleMailList feeds the mail list: short unread, int pages, int page, short n,
     * n x {int id, int senderId, UTF sender, int sender avatar, UTF date, UTF subject, byte read},
     * byte mail privacy.
     */
    static Message mails(Account a, int page) {
        List<Mail> shown = page(a.profile.mails, page);
        Message m = new Message(4172).writeShort(unreadMails(a)).writeInt(pages(a.profile.mails.size()))
                .writeInt(page).writeShort(shown.size());
        for (int i = 0; i < shown.size(); i++) {
            Mail mail = shown.get(i);
            m.writeInt(mail.id).writeInt(mail.from.userId).writeUTF(mail.from.nick).writeInt(mail.from.profile.avatarId)
                    .writeUTF(ProfileHandlers.time(mail.time)).writeUTF(mail.subject).writeByte(mail.read ? 1 : 0);
        }
        return m.writeByte(a.profile.mailLevel);
    }

    /** 82 (int myId, int page): the inbox page, 4172. */
    static void inbox(ClientConnection c, Packet p) throws IOException {
        p.readInt();
        c.reply(p, mails(c.account, p.readInt()));
    }

    /** 83 (int mailId, byte read): 4173, the mail (the 4172 row, then UTF body before the read byte); marked read. */
    static void openMail(ClientConnection c, Packet p) throws IOException {
        int id = p.readInt();
        List<Mail> list = c.account.profile.mails;
        for (int i = 0; i < list.size(); i++) {
            Mail mail = list.get(i);
            if (mail.id == id) {
                mail.read = true;
                c.reply(p, new Message(4173).writeInt(mail.id).writeInt(mail.from.userId).writeUTF(mail.from.nick)
                        .writeInt(mail.from.profile.avatarId).writeUTF(ProfileHandlers.time(mail.time))
                        .writeUTF(mail.subject).writeUTF(mail.body).writeByte(1));
                return;
            }
        }
        c.error(p, "Tin nh\u1eafn kh\u00f4ng t\u1ed3n t\u1ea1i");
    }

    /** 122 kinds 4 / 5: deletes the read mails / all mails; the inbox again, 4172. */
    private static void deleteMails(ClientConnection c, Packet p, boolean all) {
        List<Mail> list = c.account.profile.mails;
        for (int i = list.size() - 1; i >= 0; i--) {
            if (all || list.get(i).read) {
                list.remove(i);
            }
        }
        c.reply(p, mails(c.account, 0));
    }

    /**
     * 103 (int myId, int page): 4176, as handleRankList feeds the notification screen: short unread,
     * int pages, int page, short n, n x {UTF text, int id, byte align, byte style, int second id,
     * byte read, UTF time}.
     */
    static void notifications(ClientConnection c, Packet p) throws IOException {
        p.readInt();
        int page = p.readInt();
        List<Note> notes = c.account.profile.notes;
        List<Note> shown = page(notes, page);
        Message m = new Message(4176).writeShort(unreadNotes(c.account)).writeInt(pages(notes.size())).writeInt(page)
                .writeShort(shown.size());
        for (int i = 0; i < shown.size(); i++) {
            Note n = shown.get(i);
            m.writeUTF(n.text).writeInt(n.index).writeByte(n.align).writeByte(n.style).writeInt(n.offset)
                    .writeByte(n.state).writeUTF(ProfileHandlers.time(n.time));
        }
        c.reply(p, m);
    }

    /** 104 (int id, byte align, byte 0 read / 1 delete): marks or deletes that notification. */
    static void notification(ClientConnection c, Packet p) throws IOException {
        int id = p.readInt();
        byte align = p.readByte();
        boolean delete = p.readByte() == 1;
        List<Note> notes = c.account.profile.notes;
        for (int i = 0; i < notes.size(); i++) {
            if (notes.get(i).index == id && notes.get(i).align == align) {
                if (delete) {
                    notes.remove(i);
                } else {
                    notes.get(i).state = 1;
                }
                break;
            }
        }
        c.ack(p);
    }

    // ---- walls, comments, likes, deletes

    /**
     * 4164, as handleDetailList feeds the wall screen: int ownerId, UTF owner, int pages, int page,
     * short n, n x post {int id, int authorId, int wallId, UTF author, int time (s), byte 0,
     * int imageId, UTF text, short comments, short likes, UTF time, int albumId, byte type},
     * byte view level, byte post level, byte selected row.
     */
    static Message wall(World w, Account owner, int tab, int page, int selectId) {
        List<Post> list = new ArrayList<Post>();
        for (int i = w.social.posts.size() - 1; i >= 0; i--) {
            Post post = w.social.posts.get(i);
            Account wallOwner = post.guild ? null : w.findById(post.wall);
            if (wallOwner != null && (post.wall == owner.userId || (tab == 0 && friends(owner, wallOwner)))) {
                list.add(post);
            }
        }
        List<Post> shown = page(list, page);
        int selected = 0;
        Message m = new Message(4164).writeInt(owner.userId).writeUTF(owner.nick).writeInt(pages(list.size()))
                .writeInt(page).writeShort(shown.size());
        for (int i = 0; i < shown.size(); i++) {
            Post post = shown.get(i);
            if (post.id == selectId) {
                selected = i;
            }
            m.writeInt(post.id).writeInt(post.author.userId).writeInt(post.wall).writeUTF(post.author.nick)
                    .writeInt((int) (post.time / 1000)).writeByte(0).writeInt(post.imageId).writeUTF(post.text)
                    .writeShort(w.social.commentCount(POST, post.id)).writeShort(post.likes.size())
                    .writeUTF(ProfileHandlers.time(post.time)).writeInt(-1).writeByte(post.imageId == -1 ? 1 : 2);
        }
        return m.writeByte(owner.profile.wallView).writeByte(owner.profile.wallPost).writeByte(selected);
    }

    /** 61 (int userId, int page, byte tab (0 home, 1 own wall), int postId to select or -1): 4164. */
    static void wall(ClientConnection c, Packet p) throws IOException {
        Account owner = c.world.findById(p.readInt());
        int page = p.readInt();
        byte tab = p.readByte();
        int select = p.readInt();
        if (owner == null) {
            c.error(p, "Ng\u01b0\u1eddi ch\u01a1i kh\u00f4ng t\u1ed3n t\u1ea1i");
        } else if (!allowed(c.world, owner, c.account, owner.profile.wallView)) {
            c.error(p, "B\u1ea1n kh\u00f4ng c\u00f3 quy\u1ec1n xem t\u01b0\u1eddng n\u00e0y");
        } else {
            c.reply(p, wall(c.world, owner, tab, page, select));
        }
    }

    /**
     * 62 (int wallId, int myId, byte type (1 text, 2 picture), UTF text, int size) + the picture's
     * bytes + one byte tab: a post; the wall owner is notified; 4175 for a picture, then 4164.
     */
    static void post(ClientConnection c, Packet p) throws IOException {
        Account owner = c.world.findById(p.readInt());
        p.readInt();
        p.readByte();
        String text = p.readUTF();
        int size = Math.min(p.readInt(), Math.max(0, p.remaining() - 1));
        byte[] picture = p.readBytes(size);
        int tab = p.remaining() > 0 ? p.readByte() : 1;
        Account me = c.account;
        if (owner == null) {
            c.error(p, "Ng\u01b0\u1eddi ch\u01a1i kh\u00f4ng t\u1ed3n t\u1ea1i");
            return;
        }
        if (!allowed(c.world, owner, me, owner.profile.wallPost)) {
            c.error(p, "B\u1ea1n kh\u00f4ng c\u00f3 quy\u1ec1n vi\u1ebft l\u00ean t\u01b0\u1eddng n\u00e0y");
            return;
        }
        int imageId = size > 0 ? c.world.social.addPhoto(me, -1, picture).id : -1;
        Post post = new Post(c.world.social.nextId(), owner.userId, false, me, text, imageId);
        c.world.social.posts.add(post);
        if (owner != me) {
            note(owner, post.id, 1, 1, owner.userId, me.nick + " \u0111\u00e3 vi\u1ebft l\u00ean t\u01b0\u1eddng c\u1ee7a b\u1ea1n");
        }
        if (size > 0) {
            c.replyPart(p, new Message(4175).writeInt(p.body.length));
        }
        c.reply(p, wall(c.world, owner, tab, 0, post.id));
    }

    /** The account whose thing (post, photo, album, comment) a comment or like is about. */
    private static Account ownerOf(World w, int kind, int target) {
        if (kind == POST) {
            Post post = w.social.post(target);
            return post == null ? null : w.findById(post.wall);
        }
        if (kind == PHOTO) {
            Photo photo = w.social.photos.get(Integer.valueOf(target));
            return photo == null ? null : photo.owner;
        }
        if (kind == ALBUM) {
            Album album = w.social.album(target);
            return album == null ? null : album.owner;
        }
        return null;
    }

    /**
     * 4165, as handleTournamentList feeds the comments screen: int targetId, int pages, int page,
     * short n, n x {int id, int authorId, UTF author, int author avatar, UTF text, short likes,
     * byte kind}, byte kind (echoed by the next 64/65). Newest first.
     */
    static Message comments(World w, int kind, int target, int page) {
        List<Comment> list = new ArrayList<Comment>();
        for (int i = w.social.comments.size() - 1; i >= 0; i--) {
            Comment cm = w.social.comments.get(i);
            if (cm.kind == kind && cm.target == target) {
                list.add(cm);
            }
        }
        List<Comment> shown = page(list, page);
        Message m = new Message(4165).writeInt(target).writeInt(pages(list.size())).writeInt(page).writeShort(shown.size());
        for (int i = 0; i < shown.size(); i++) {
            Comment cm = shown.get(i);
            m.writeInt(cm.id).writeInt(cm.author.userId).writeUTF(cm.author.nick).writeInt(cm.author.profile.avatarId)
                    .writeUTF(cm.text).writeShort(cm.likes.size()).writeByte(kind);
        }
        return m.writeByte(kind);
    }

    /** 64 (int targetId, int page, byte kind 1 post / 2 photo / 5 album): its comments, 4165. */
    static void commentList(ClientConnection c, Packet p) throws IOException {
        int target = p.readInt();
        int page = p.readInt();
        c.reply(p, comments(c.world, p.readByte(), target, page));
    }

    /** 65 (int targetId, int myId, UTF text, byte kind): a comment; the owner is notified; 4165. */
    static void comment(ClientConnection c, Packet p) throws IOException {
        int target = p.readInt();
        p.readInt();
        String text = p.readUTF();
        byte kind = p.readByte();
        Account owner = ownerOf(c.world, kind, target);
        if (owner == null) {
            c.error(p, "N\u1ed9i dung kh\u00f4ng c\u00f2n t\u1ed3n t\u1ea1i");
            return;
        }
        c.world.social.comments.add(new Comment(c.world.social.nextId(), kind, target, c.account, text));
        if (owner != c.account) {
            if (kind == PHOTO) {
                note(owner, target, 4, 2, owner.userId, c.account.nick + " \u0111\u00e3 b\u00ecnh lu\u1eadn \u1ea3nh c\u1ee7a b\u1ea1n");
            } else if (kind == POST) {
                note(owner, target, 3, 1, owner.userId, c.account.nick + " \u0111\u00e3 b\u00ecnh lu\u1eadn b\u00e0i vi\u1ebft tr\u00ean t\u01b0\u1eddng b\u1ea1n");
            }
        }
        c.reply(p, comments(c.world, kind, target, 0));
    }

    /**
     * 67 (int id, int myId, int ownerId, byte tab, int page, byte kind): a like, once per user;
     * a post answers its wall (4164), a comment its comment page (4165), a photo a popup.
     */
    static void like(ClientConnection c, Packet p) throws IOException {
        int id = p.readInt();
        p.readInt();
        int owner = p.readInt();
        byte tab = p.readByte();
        int page = Math.max(0, p.readInt());
        byte kind = p.readByte();
        List<Integer> likes = null;
        Comment liked = null;
        if (kind == POST && c.world.social.post(id) != null) {
            likes = c.world.social.post(id).likes;
        } else if (kind == PHOTO && c.world.social.photos.get(Integer.valueOf(id)) != null) {
            likes = c.world.social.photos.get(Integer.valueOf(id)).likes;
        } else if (kind == COMMENT) {
            for (int i = 0; i < c.world.social.comments.size(); i++) {
                if (c.world.social.comments.get(i).id == id) {
                    liked = c.world.social.comments.get(i);
                    likes = liked.likes;
                }
            }
        }
        Integer me = Integer.valueOf(c.account.userId);
        if (likes == null) {
            c.error(p, "N\u1ed9i dung kh\u00f4ng c\u00f2n t\u1ed3n t\u1ea1i");
            return;
        }
        if (likes.contains(me)) {
            c.error(p, "B\u1ea1n \u0111\u00e3 th\u00edch r\u1ed3i");
            return;
        }
        likes.add(me);
        Account wallOwner = c.world.findById(owner);
        if (kind == POST && wallOwner != null) {
            c.reply(p, wall(c.world, wallOwner, tab, page, id));
        } else if (kind == COMMENT) {
            c.reply(p, comments(c.world, liked.kind, liked.target, page));
        } else {
            c.error(p, "B\u1ea1n \u0111\u00e3 th\u00edch \u1ea3nh n\u00e0y");
        }
    }

    /**
     * 68 (int id, int second id, byte kind): deletes a wall post (1, its author or the wall owner),
     * a photo (2, answered by 4097 code 20), a mail (4), an album (5, answered by the owner's albums),
     * a comment (6) or a guild wall post (15, its author or the guild's leader or deputy).
     */
    static void delete(ClientConnection c, Packet p) throws IOException {
        int id = p.readInt();
        p.readInt();
        byte kind = p.readByte();
        Network net = c.world.social;
        Account me = c.account;
        if (kind == POST || kind == GUILD_POST) {
            Post post = net.post(id);
            Guild g = post != null && post.guild ? net.guild(post.wall) : null;
            if (post == null || !(post.author == me || (!post.guild && post.wall == me.userId) || (g != null && g.manages(me)))) {
                c.error(p, "B\u1ea1n kh\u00f4ng th\u1ec3 x\u00f3a b\u00e0i vi\u1ebft n\u00e0y");
                return;
            }
            net.posts.remove(post);
            c.ack(p);
        } else if (kind == PHOTO) {
            Photo photo = net.photos.get(Integer.valueOf(id));
            if (photo == null || photo.owner != me) {
                c.error(p, "B\u1ea1n kh\u00f4ng th\u1ec3 x\u00f3a \u1ea3nh n\u00e0y");
                return;
            }
            net.photos.remove(Integer.valueOf(id));
            c.reply(p, ProfileHandlers.system(20, ""));
        } else if (kind == MAIL) {
            for (int i = 0; i < me.profile.mails.size(); i++) {
                if (me.profile.mails.get(i).id == id) {
                    me.profile.mails.remove(i);
                    break;
                }
            }
            c.ack(p);
        } else if (kind == ALBUM) {
            Album album = net.album(id);
            if (album == null || album.owner != me) {
                c.error(p, "B\u1ea1n kh\u00f4ng th\u1ec3 x\u00f3a album n\u00e0y");
                return;
            }
            net.albums.remove(album);
            List<Photo> photos = new ArrayList<Photo>(net.photos.values());
            for (int i = 0; i < photos.size(); i++) {
                if (photos.get(i).albumId == id) {
                    net.photos.remove(Integer.valueOf(photos.get(i).id));
                }
            }
            c.reply(p, albums(c.world, me, me.userId, 0, ""));
        } else if (kind == COMMENT) {
            for (int i = 0; i < net.comments.size(); i++) {
                Comment cm = net.comments.get(i);
                if (cm.id == id && (cm.author == me || ownerOf(c.world, cm.kind, cm.target) == me)) {
                    net.comments.remove(i);
                    c.ack(p);
                    return;
                }
            }
            c.error(p, "B\u1ea1n kh\u00f4ng th\u1ec3 x\u00f3a b\u00ecnh lu\u1eadn n\u00e0y");
        } else {
            c.ack(p);
        }
    }

    // ---- albums

    /**
     * 4171, as handleAlbumList feeds the album list: int ownerId (-2 hot albums), int pages,
     * int page, short n, n x {int albumId, UTF name, short photos, int cover photo (-1 none)},
     * n x byte privacy.
     */
    static Message albums(World w, Account viewer, int ownerId, int page, String name) {
        final Map<Integer, Integer> likes = new HashMap<Integer, Integer>();
        final Map<Integer, List<Photo>> photos = new HashMap<Integer, List<Photo>>();
        for (Photo photo : w.social.photos.values()) {
            Integer key = Integer.valueOf(photo.albumId);
            if (!photos.containsKey(key)) {
                photos.put(key, new ArrayList<Photo>());
                likes.put(key, Integer.valueOf(0));
            }
            photos.get(key).add(photo);
            likes.put(key, Integer.valueOf(likes.get(key).intValue() + photo.likes.size()));
        }
        List<Album> list = new ArrayList<Album>();
        for (int i = 0; i < w.social.albums.size(); i++) {
            Album album = w.social.albums.get(i);
            boolean hot = ownerId == -2 && photos.containsKey(Integer.valueOf(album.id));
            if ((hot || album.owner.userId == ownerId) && allowed(w, album.owner, viewer, album.privacy)
                    && album.name.toLowerCase().contains(name.toLowerCase())) {
                list.add(album);
            }
        }
        if (ownerId == -2) {
            Collections.sort(list, new Comparator<Album>() {
                public int compare(Album a, Album b) {
                    return likes.get(Integer.valueOf(b.id)).intValue() - likes.get(Integer.valueOf(a.id)).intValue();
                }
            });
        }
        List<Album> shown = page(list, page);
        Message m = new Message(4171).writeInt(ownerId).writeInt(pages(list.size())).writeInt(page).writeShort(shown.size());
        for (int i = 0; i < shown.size(); i++) {
            Album album = shown.get(i);
            List<Photo> in = photos.get(Integer.valueOf(album.id));
            m.writeInt(album.id).writeUTF(album.name).writeShort(in == null ? 0 : in.size())
                    .writeInt(in == null ? -1 : in.get(0).id);
        }
        for (int i = 0; i < shown.size(); i++) {
            m.writeByte(shown.get(i).privacy);
        }
        return m;
    }

    /** 79 (int userId or -2 hot, int page, UTF name filter): the albums, 4171. */
    static void albumList(ClientConnection c, Packet p) throws IOException {
        int owner = p.readInt();
        int page = p.readInt();
        c.reply(p, albums(c.world, c.account, owner, page, p.readUTF().trim()));
    }

    /**
     * 80 (UTF name): a new album: the owner's albums (4171), then the new one opened (4170), as the
     * client waits on the album screen; 81 (int albumId, UTF name): renames it, the owner's albums.
     */
    static void saveAlbum(ClientConnection c, Packet p) throws IOException {
        Album album = p.opcode == 81 ? c.world.social.album(p.readInt()) : null;
        String name = p.readUTF().trim();
        if (name.length() == 0 || (p.opcode == 81 && (album == null || album.owner != c.account))) {
            c.error(p, "Album kh\u00f4ng h\u1ee3p l\u1ec7");
            return;
        }
        if (album == null) {
            album = new Album(c.world.social.nextId(), c.account, name);
            c.world.social.albums.add(album);
            c.replyPart(p, albums(c.world, c.account, c.account.userId, 0, ""));
            c.reply(p, album(album, new ArrayList<Photo>()));
            return;
        } else {
            album.name = name;
        }
        c.reply(p, albums(c.world, c.account, c.account.userId, 0, ""));
    }

    /** 4170: int ownerId, int albumId, UTF album name, short n, n x int photoId. */
    static Message album(Album album, List<Photo> photos) {
        Message m = new Message(4170).writeInt(album.owner.userId).writeInt(album.id).writeUTF(album.name)
                .writeShort(photos.size());
        for (int i = 0; i < photos.size(); i++) {
            m.writeInt(photos.get(i).id);
        }
        return m;
    }

    static List<Photo> photosOf(World w, int albumId) {
        List<Photo> list = new ArrayList<Photo>();
        for (Photo photo : w.social.photos.values()) {
            if (photo.albumId == albumId) {
                list.add(photo);
            }
        }
        Collections.sort(list, new Comparator<Photo>() {
            public int compare(Photo a, Photo b) {
                return b.id - a.id;
            }
        });
        return list;
    }

    /**
     * 77 (int ownerId, int albumId, byte state, UTF text): the album's photos, 4170; state 1 ranks
     * them by likes, state 2 keeps those whose id or uploader's nick matches the text (contests).
     */
    static void openAlbum(ClientConnection c, Packet p) throws IOException {
        p.readInt();
        Album album = c.world.social.album(p.readInt());
        byte state = p.readByte();
        final String text = p.readUTF().trim().toLowerCase();
        if (album == null || !allowed(c.world, album.owner, c.account, album.privacy)) {
            c.error(p, "Album kh\u00f4ng t\u1ed3n t\u1ea1i");
            return;
        }
        List<Photo> list = photosOf(c.world, album.id);
        if (state == 1) {
            Collections.sort(list, new Comparator<Photo>() {
                public int compare(Photo a, Photo b) {
                    return b.likes.size() - a.likes.size();
                }
            });
        } else if (state == 2) {
            for (int i = list.size() - 1; i >= 0; i--) {
                Photo photo = list.get(i);
                if (!String.valueOf(photo.id).equals(text) && !photo.owner.nick.toLowerCase().contains(text)) {
                    list.remove(i);
                }
            }
        }
        c.reply(p, album(album, list));
    }

    /** 78 (int albumId, int size) + the photo: added to the owner's album; 4175, then the album, 4170. */
    static void uploadPhoto(ClientConnection c, Packet p) throws IOException {
        Album album = c.world.social.album(p.readInt());
        int size = p.readInt();
        if (album == null || album.owner != c.account && album.owner.userId != CONTEST_OWNER) {
            c.error(p, "Album kh\u00f4ng h\u1ee3p l\u1ec7");
            return;
        }
        c.world.social.addPhoto(c.account, album.id, p.readBytes(Math.min(size, p.remaining())));
        c.replyPart(p, new Message(4175).writeInt(p.body.length));
        c.reply(p, album(album, photosOf(c.world, album.id)));
    }

    // ---- guilds

    static int members(Guild g) {
        int n = 0;
        for (Integer role : g.roles.values()) {
            if (role.intValue() >= MEMBER) {
                n++;
            }
        }
        return n;
    }

    static int online(World w, Guild g) {
        int n = 0;
        for (Map.Entry<Integer, Integer> e : g.roles.entrySet()) {
            Account a = w.findById(e.getKey().intValue());
            if (a != null && a.isOnline() && e.getValue().intValue() >= MEMBER) {
                n++;
            }
        }
        return n;
    }

    /**
     * 115 (int page, byte column, byte order, byte mode (0 name search, 1 all, 2 mine), UTF name,
     * int -1): 4182, as handleGuildMembers feeds the guild list: byte column, byte order, byte mode,
     * int pages, int page, short n, n x {int guildId, UTF name, UTF motto, int leaderId, int logoId,
     * int members, int 0, byte 0, UTF short name, UTF leader, byte 1 if a member or asking},
     * n x {int points, int fund, int online, short level, short 0}, n x int fund.
     */
    static void guildList(ClientConnection c, Packet p) throws IOException {
        int page = p.readInt();
        final byte column = p.readByte();
        final byte order = p.readByte();
        byte mode = p.readByte();
        String name = p.readUTF().trim().toLowerCase();
        final World w = c.world;
        List<Guild> list = new ArrayList<Guild>();
        for (int i = 0; i < w.social.guilds.size(); i++) {
            Guild g = w.social.guilds.get(i);
            if ((mode == 2 && g.role(c.account) >= MEMBER) || (mode == 0 && g.name.toLowerCase().contains(name))
                    || (mode != 0 && mode != 2)) {
                list.add(g);
            }
        }
        Collections.sort(list, new Comparator<Guild>() {
            public int compare(Guild a, Guild b) {
                int d = column == 0 ? a.name.compareTo(b.name) : column == 1 ? members(a) - members(b)
                        : column == 2 ? a.fund - b.fund : a.id - b.id;
                return order == 1 ? -d : d;
            }
        });
        List<Guild> shown = page(list, page);
        Message m = new Message(4182).writeByte(column).writeByte(order).writeByte(mode).writeInt(pages(list.size()))
                .writeInt(page).writeShort(shown.size());
        for (int i = 0; i < shown.size(); i++) {
            Guild g = shown.get(i);
            Account leader = w.findById(g.leaderId);
            m.writeInt(g.id).writeUTF(g.name).writeUTF(g.motto).writeInt(g.leaderId).writeInt(g.logoId)
                    .writeInt(members(g)).writeInt(0).writeByte(0).writeUTF(g.shortName)
                    .writeUTF(leader == null ? "" : leader.nick).writeByte(g.role(c.account) > 0 ? 1 : 0);
        }
        for (int i = 0; i < shown.size(); i++) {
            Guild g = shown.get(i);
            m.writeInt(g.fund / 100).writeInt(g.fund).writeInt(online(w, g)).writeShort(1 + g.fund / 10000).writeShort(0);
        }
        for (int i = 0; i < shown.size(); i++) {
            m.writeInt(shown.get(i).fund);
        }
        c.reply(p, m);
    }

    /**
     * 113 (int guildId (-1: new), UTF name, UTF motto, byte approval, int logo size) + the logo,
     * int 0, int n, n bytes of the short name (UTF-8): creates a guild (one per leader; 4097
     * code 42) or edits the leader's guild.
     */
    static void saveGuild(ClientConnection c, Packet p) throws IOException {
        int id = p.readInt();
        String name = p.readUTF().trim();
        String motto = p.readUTF();
        byte approval = p.readByte();
        int size = Math.min(p.readInt(), p.remaining());
        byte[] logo = p.readBytes(size);
        String shortName = "";
        if (p.remaining() >= 8) {
            p.readInt();
            shortName = new String(p.readBytes(Math.min(p.readInt(), p.remaining())), "UTF-8");
        }
        Network net = c.world.social;
        Guild g = net.guild(id);
        if (id != -1 && (g == null || g.leaderId != c.account.userId)) {
            c.error(p, "B\u1ea1n kh\u00f4ng c\u00f3 quy\u1ec1n s\u1eeda bang n\u00e0y");
            return;
        }
        if (g == null) {
            for (int i = 0; i < net.guilds.size(); i++) {
                if (net.guilds.get(i).role(c.account) == LEADER) {
                    c.error(p, "B\u1ea1n \u0111\u00e3 l\u00e0 bang ch\u1ee7 m\u1ed9t bang");
                    return;
                }
                if (net.guilds.get(i).name.equalsIgnoreCase(name)) {
                    c.error(p, "T\u00ean bang \u0111\u00e3 c\u00f3");
                    return;
                }
            }
            if (name.length() == 0) {
                c.error(p, "T\u00ean bang kh\u00f4ng h\u1ee3p l\u1ec7");
                return;
            }
            g = new Guild(net.nextId(), name, shortName, c.account.userId);
            net.guilds.add(g);
        }
        if (motto.length() > 0) {
            g.motto = motto;
        }
        g.approval = approval;
        if (size > 0) {
            g.logoId = net.addPhoto(c.account, -1, logo).id;
        }
        c.reply(p, ProfileHandlers.system(id == -1 ? 42 : -1, id == -1 ? "T\u1ea1o bang " + g.name + " th\u00e0nh c\u00f4ng"
                : "\u0110\u00e3 c\u1eadp nh\u1eadt bang " + g.name));
    }

    /**
     * 114 (int guildId): the edit form, 4181 as handleFriendProfile feeds it: int guildId, UTF name,
     * UTF motto, 4 x int, byte approval, UTF, UTF, int, UTF short name.
     */
    static void guildForm(ClientConnection c, Packet p) throws IOException {
        Guild g = c.world.social.guild(p.readInt());
        if (g == null || g.leaderId != c.account.userId) {
            c.error(p, "B\u1ea1n kh\u00f4ng c\u00f3 quy\u1ec1n s\u1eeda bang n\u00e0y");
            return;
        }
        c.reply(p, new Message(4181).writeInt(g.id).writeUTF(g.name).writeUTF(g.motto).writeInt(members(g))
                .writeInt(g.fund).writeInt(g.leaderId).writeInt(g.logoId).writeByte(g.approval).writeUTF("")
                .writeUTF("").writeInt(0).writeUTF(g.shortName));
    }

    /**
     * 117 (int userId, int guildId, byte kind): 0 join (asks when the guild approves members),
     * 1 leave, 2 put out, 3 approve, 4 take back one put out, 5 refuse, 6 invite a player to the inviter's guild,
     * 7 accept an invitation, 8 invite everybody online, 9 make deputy, 10 back to member.
     */
    static void guildAction(ClientConnection c, Packet p) throws IOException {
        int userId = p.readInt();
        int guildId = p.readInt();
        byte kind = p.readByte();
        Network net = c.world.social;
        Account me = c.account;
        Account target = c.world.findById(userId);
        Guild g = net.guild(guildId);
        if (kind == 6) {
            for (int i = 0; i < net.guilds.size() && g == null; i++) {
                if (net.guilds.get(i).manages(me)) {
                    g = net.guilds.get(i);
                }
            }
        }
        if (g == null) {
            c.error(p, "Bang kh\u00f4ng t\u1ed3n t\u1ea1i");
            return;
        }
        Integer key = target == null ? null : Integer.valueOf(target.userId);
        String done;
        if (kind == 0 || kind == 7) {
            if (g.banned.contains(Integer.valueOf(me.userId))) {
                c.error(p, "B\u1ea1n \u0111\u00e3 b\u1ecb c\u1ea5m v\u00e0o bang n\u00e0y");
                return;
            }
            boolean ask = kind == 0 && g.approval == 0;
            if (g.role(me) == 0 || g.role(me) == PENDING) {
                g.roles.put(Integer.valueOf(me.userId), Integer.valueOf(ask ? PENDING : MEMBER));
            }
            done = ask ? "\u0110\u00e3 g\u1eedi y\u00eau c\u1ea7u v\u00e0o bang " + g.name : "B\u1ea1n \u0111\u00e3 v\u00e0o bang " + g.name;
        } else if (kind == 1) {
            if (g.leaderId == me.userId) {
                c.error(p, "Bang ch\u1ee7 kh\u00f4ng th\u1ec3 r\u1eddi bang");
                return;
            }
            g.roles.remove(Integer.valueOf(me.userId));
            done = "B\u1ea1n \u0111\u00e3 r\u1eddi bang " + g.name;
        } else if (!g.manages(me)) {
            c.error(p, "B\u1ea1n kh\u00f4ng c\u00f3 quy\u1ec1n");
            return;
        } else if (kind == 8) {
            for (Account a : c.world.online()) {
                if (g.role(a) == 0) {
                    note(a, g.id, 11, 0, g.id, me.nick + " m\u1eddi b\u1ea1n v\u00e0o bang " + g.name);
                }
            }
            done = "\u0110\u00e3 m\u1eddi m\u1ecdi ng\u01b0\u1eddi v\u00e0o bang";
        } else if (target == null || target.userId == g.leaderId) {
            c.error(p, "Ng\u01b0\u1eddi ch\u01a1i kh\u00f4ng h\u1ee3p l\u1ec7");
            return;
        } else if (kind == 6) {
            note(target, g.id, 11, 0, g.id, me.nick + " m\u1eddi b\u1ea1n v\u00e0o bang " + g.name);
            done = "\u0110\u00e3 m\u1eddi " + target.nick;
        } else if (kind == 3 || kind == 10) {
            g.roles.put(key, Integer.valueOf(MEMBER));
            done = target.nick + " l\u00e0 th\u00e0nh vi\u00ean bang";
        } else if (kind == 9) {
            g.roles.put(key, Integer.valueOf(DEPUTY));
            done = target.nick + " l\u00e0 bang ph\u00f3";
        } else if (kind == 2 || kind == 5) {
            g.roles.remove(key);
            if (kind == 2 && !g.banned.contains(key)) {
                g.banned.add(key);
            }
            done = kind == 5 ? "\u0110\u00e3 t\u1eeb ch\u1ed1i " + target.nick : "\u0110\u00e3 m\u1eddi " + target.nick + " ra kh\u1ecfi bang";
        } else {
            g.banned.remove(key);
            g.roles.put(key, Integer.valueOf(MEMBER));
            done = "\u0110\u00e3 m\u1eddi l\u1ea1i " + target.nick;
        }
        c.error(p, done);
    }

    /**
     * 118 (int guildId, int page, int userId): the guild wall, 4183 as handleContactList feeds it:
     * int guildId, UTF name, int leaderId (GuildScreen's rights), int pages, int page, byte selected row, short n,
     * n x {int postId, int authorId, UTF author, int author avatar, UTF text, short likes,
     * short comments, UTF time}.
     */
    static Message guildWall(World w, Guild g, int page) {
        List<Post> list = new ArrayList<Post>();
        for (int i = w.social.posts.size() - 1; i >= 0; i--) {
            Post post = w.social.posts.get(i);
            if (post.guild && post.wall == g.id) {
                list.add(post);
            }
        }
        List<Post> shown = page(list, page);
        Message m = new Message(4183).writeInt(g.id).writeUTF(g.name).writeInt(g.leaderId).writeInt(pages(list.size()))
                .writeInt(page).writeByte(0).writeShort(shown.size());
        for (int i = 0; i < shown.size(); i++) {
            Post post = shown.get(i);
            m.writeInt(post.id).writeInt(post.author.userId).writeUTF(post.author.nick).writeInt(post.author.profile.avatarId)
                    .writeUTF(post.text).writeShort(post.likes.size()).writeShort(w.social.commentCount(POST, post.id))
                    .writeUTF(ProfileHandlers.time(post.time));
        }
        return m;
    }

    static void guildWall(ClientConnection c, Packet p) throws IOException {
        Guild g = c.world.social.guild(p.readInt());
        int page = p.readInt();
        if (g == null) {
            c.error(p, "Bang kh\u00f4ng t\u1ed3n t\u1ea1i");
            return;
        }
        c.reply(p, guildWall(c.world, g, page));
    }

    /** 119 (int guildId, UTF text): a post on the guild wall (members only); the wall, 4183. */
    static void guildPost(ClientConnection c, Packet p) throws IOException {
        Guild g = c.world.social.guild(p.readInt());
        String text = p.readUTF();
        if (g == null || g.role(c.account) < MEMBER) {
            c.error(p, "Ch\u1ec9 th\u00e0nh vi\u00ean m\u1edbi vi\u1ebft \u0111\u01b0\u1ee3c l\u00ean t\u01b0\u1eddng bang");
            return;
        }
        c.world.social.posts.add(new Post(c.world.social.nextId(), g.id, true, c.account, text, -1));
        c.reply(p, guildWall(c.world, g, 0));
    }

    /**
     * 120 (int guildId, int page, byte list (0 name search, 1 members, 2 asking, 3 banned,
     * other online members), UTF name): 4184 as handleMemberList hands it to loadMembers: int leaderId,
     * int guildId, UTF name, byte 1 may see the put out, byte 1 may see the asking, byte list, int pages,
     * int page, short n, n x {int userId, UTF nick, int coins, byte gender}, n x int coins,
     * n x {byte state (1 member, 2 put out, 3 asking, 5 deputy, 6 leader), byte rank}.
     */
    static void guildMembers(ClientConnection c, Packet p) throws IOException {
        Guild g = c.world.social.guild(p.readInt());
        int page = p.readInt();
        byte list = p.readByte();
        String name = p.readUTF().trim().toLowerCase();
        if (g == null) {
            c.error(p, "Bang kh\u00f4ng t\u1ed3n t\u1ea1i");
            return;
        }
        List<Account> found = new ArrayList<Account>();
        List<Integer> ids = list == 3 ? g.banned : new ArrayList<Integer>(g.roles.keySet());
        for (int i = 0; i < ids.size(); i++) {
            Account a = c.world.findById(ids.get(i).intValue());
            int role = g.role(a == null ? c.account : a);
            if (a != null && (list == 3 || (list == 2 ? role == PENDING : role >= MEMBER))
                    && (list != 0 || a.nick.toLowerCase().contains(name)) && (list <= 3 || a.isOnline())) {
                found.add(a);
            }
        }
        List<Account> shown = page(found, page);
        int may = g.manages(c.account) ? 1 : 0;
        Message m = new Message(4184).writeInt(g.leaderId).writeInt(g.id).writeUTF(g.name).writeByte(may)
                .writeByte(may).writeByte(list).writeInt(pages(found.size())).writeInt(page)
                .writeShort(shown.size());
        for (int i = 0; i < shown.size(); i++) {
            Account a = shown.get(i);
            m.writeInt(a.userId).writeUTF(a.nick).writeInt(a.coins).writeByte(a.gender);
        }
        for (int i = 0; i < shown.size(); i++) {
            m.writeInt(shown.get(i).coins);
        }
        for (int i = 0; i < shown.size(); i++) {
            int role = g.role(shown.get(i));
            m.writeByte(role == MEMBER ? 1 : role == PENDING ? 3 : role == 0 ? 2 : role).writeByte(shown.get(i).rank);
        }
        c.reply(p, m);
    }

    /** 126 (int guildId, int amount, byte 0 donate / 1 withdraw (leader)): moves coins to or from the fund. */
    static void guildFund(ClientConnection c, Packet p) throws IOException {
        Guild g = c.world.social.guild(p.readInt());
        int amount = p.readInt();
        boolean withdraw = p.readByte() == 1;
        Account a = c.account;
        if (g == null || g.role(a) < MEMBER || (withdraw && g.leaderId != a.userId)) {
            c.error(p, "B\u1ea1n kh\u00f4ng c\u00f3 quy\u1ec1n");
        } else if (amount <= 0 || amount > (withdraw ? g.fund : a.coins)) {
            c.error(p, "S\u1ed1 ti\u1ec1n kh\u00f4ng h\u1ee3p l\u1ec7");
        } else {
            g.fund += withdraw ? -amount : amount;
            a.coins += withdraw ? amount : -amount;
            c.reply(p, ProfileHandlers.coins(a, "Qu\u1ef9 bang: " + g.fund + "$"));
        }
    }

    /** 153 (int guildId, UTF nick): the leader hands the guild to a member. */
    static void guildLeader(ClientConnection c, Packet p) throws IOException {
        Guild g = c.world.social.guild(p.readInt());
        Account to = c.world.findByNick(p.readUTF().trim());
        if (g == null || g.leaderId != c.account.userId) {
            c.error(p, "B\u1ea1n kh\u00f4ng c\u00f3 quy\u1ec1n");
        } else if (to == null || g.role(to) < MEMBER || to == c.account) {
            c.error(p, "Ng\u01b0\u1eddi n\u00e0y kh\u00f4ng ph\u1ea3i th\u00e0nh vi\u00ean bang");
        } else {
            g.roles.put(Integer.valueOf(c.account.userId), Integer.valueOf(MEMBER));
            g.roles.put(Integer.valueOf(to.userId), Integer.valueOf(LEADER));
            g.leaderId = to.userId;
            c.error(p, to.nick + " l\u00e0 bang ch\u1ee7 m\u1edbi");
        }
    }

    /** 123 (int guildId): the leader (or an administrator, flag 0x40000000) deletes the guild. */
    static void deleteGuild(ClientConnection c, Packet p) throws IOException {
        Guild g = c.world.social.guild(p.readInt());
        if (g == null || (g.leaderId != c.account.userId && (c.account.flags & 0x40000000) == 0)) {
            c.error(p, "B\u1ea1n kh\u00f4ng c\u00f3 quy\u1ec1n x\u00f3a bang n\u00e0y");
            return;
        }
        c.world.social.guilds.remove(g);
        for (int i = c.world.social.posts.size() - 1; i >= 0; i--) {
            if (c.world.social.posts.get(i).guild && c.world.social.posts.get(i).wall == g.id) {
                c.world.social.posts.remove(i);
            }
        }
        c.error(p, "\u0110\u00e3 x\u00f3a bang " + g.name);
    }

    // ---- portal pages

    /** Portal nodes: -1 entertainment, -4 hot events (the hot albums), -3 / -2 a user's blog; 11, 12 sections. */
    static final String[][] SECTIONS = {
        {"Truy\u1ec7n c\u01b0\u1eddi", "C\u1ea3 nh\u00e0 c\u00f9ng c\u01b0\u1eddi", "Ch\u01a1i c\u1edd vui v\u1ebb"},
        {"Tin t\u1ee9c", "Ch\u00e0o m\u1eebng b\u1ea1n \u0111\u1ebfn BigOne", "Th\u00eam b\u1ea1n b\u00e8 \u0111\u1ec3 xem t\u01b0\u1eddng c\u1ee7a h\u1ecd"},
    };

    /**
     * 132 (int node, int page, byte 0 open / 1 same node, UTF search, int userId (blog of -2),
     * byte kind): 4185 as handlePageList reads it: int node, int pages, int page, byte open flag,
     * UTF item menu "", UTF title, short n, n x {int id, byte kind (1 has an action), int imageId,
     * UTF title, UTF text, int 0, byte 1 for a section}, int userId, byte 0, byte kind.
     */
    static void portal(ClientConnection c, Packet p) throws IOException {
        int node = p.readInt();
        int page = p.readInt();
        byte open = p.readByte();
        String search = p.readUTF().trim().toLowerCase();
        int userId = p.readInt();
        byte kind = p.readByte();
        World w = c.world;
        List<Message> rows = new ArrayList<Message>();
        List<String> titles = new ArrayList<String>();
        String title;
        if (node == -1) {
            title = "Gi\u1ea3i tr\u00ed";
            for (int i = 0; i < SECTIONS.length; i++) {
                titles.add(SECTIONS[i][0]);
                rows.add(new Message(0).writeInt(11 + i).writeByte(0).writeInt(-1).writeUTF(SECTIONS[i][0])
                        .writeUTF("").writeInt(0).writeByte(1));
            }
        } else if (node == 11 || node == 12) {
            title = SECTIONS[node - 11][0];
            for (int i = 1; i < SECTIONS[node - 11].length; i++) {
                titles.add(SECTIONS[node - 11][i]);
                rows.add(new Message(0).writeInt(node * 100 + i).writeByte(1).writeInt(-1)
                        .writeUTF(SECTIONS[node - 11][i]).writeUTF("").writeInt(0).writeByte(0));
            }
        } else if (node == -4) {
            title = "S\u1ef1 ki\u1ec7n hot";
            for (int i = 0; i < w.social.albums.size(); i++) {
                Album album = w.social.albums.get(i);
                List<Photo> photos = photosOf(w, album.id);
                if (!photos.isEmpty() && allowed(w, album.owner, c.account, album.privacy)) {
                    titles.add(album.name);
                    rows.add(new Message(0).writeInt(album.id).writeByte(1).writeInt(photos.get(0).id)
                            .writeUTF(album.name).writeUTF(album.owner.nick + " (" + photos.size() + ")").writeInt(0).writeByte(0));
                }
            }
        } else {
            Account a = w.findById(node == -2 ? userId : c.account.userId);
            if (a == null) {
                c.error(p, "Ng\u01b0\u1eddi ch\u01a1i kh\u00f4ng t\u1ed3n t\u1ea1i");
                return;
            }
            title = "Blog " + a.nick;
            for (int i = w.social.posts.size() - 1; i >= 0; i--) {
                Post post = w.social.posts.get(i);
                if (!post.guild && post.wall == a.userId && post.author == a) {
                    titles.add(post.text);
                    rows.add(new Message(0).writeInt(post.id).writeByte(1).writeInt(post.imageId).writeUTF(post.text)
                            .writeUTF(ProfileHandlers.time(post.time)).writeInt(0).writeByte(0));
                }
            }
        }
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (!titles.get(i).toLowerCase().contains(search)) {
                rows.remove(i);
            }
        }
        List<Message> shown = page(rows, page);
        Message m = new Message(4185).writeInt(node).writeInt(pages(rows.size())).writeInt(page).writeByte(open)
                .writeUTF("").writeUTF(title).writeShort(shown.size());
        for (int i = 0; i < shown.size(); i++) {
            m.writeBytes(shown.get(i).payload());
        }
        c.reply(p, m.writeInt(userId).writeByte(0).writeByte(kind));
    }

    /**
     * 122 kind 6 (int id, byte action): a portal row's action, 7681 (int id, byte action, UTF data): a hot
     * album opens (2), a blog post with a picture shows it (1), a text post asks for a comment (6,
     * then 122 kind 7), a section's item asks for a photo (11, then 145).
     */
    private static void portalAction(ClientConnection c, Packet p, int id) {
        Album album = c.world.social.album(id);
        Post post = c.world.social.post(id);
        if (album != null) {
            c.reply(p, new Message(7681).writeInt(id).writeByte(2).writeUTF(""));
        } else if (post != null && post.imageId != -1) {
            c.reply(p, new Message(7681).writeInt(post.imageId).writeByte(1).writeUTF(""));
        } else {
            c.reply(p, new Message(7681).writeInt(id).writeByte(post != null ? 6 : 11).writeUTF(""));
        }
    }

    /** 122 kind 7 (int id, int page, byte layer, text): a comment on a blog post; 7681 action 7 shows the count. */
    private static void portalText(ClientConnection c, Packet p, int id, String text) {
        Post post = c.world.social.post(id);
        if (post == null || text.trim().length() == 0) {
            c.error(p, "N\u1ed9i dung kh\u00f4ng h\u1ee3p l\u1ec7");
            return;
        }
        c.world.social.comments.add(new Comment(c.world.social.nextId(), POST, id, c.account, text.trim()));
        c.reply(p, new Message(7681).writeInt(id).writeByte(7)
                .writeUTF(c.world.social.commentCount(POST, id) + " b\u00ecnh lu\u1eadn"));
    }

    /** 145 (int id, int page, int size) + a photo for a portal row: kept, 4175, then 7681 action 1 shows it. */
    static void portalPhoto(ClientConnection c, Packet p) throws IOException {
        p.readInt();
        p.readInt();
        int size = p.readInt();
        Photo photo = c.world.social.addPhoto(c.account, -1, p.readBytes(Math.min(size, p.remaining())));
        c.replyPart(p, new Message(4175).writeInt(p.body.length));
        c.reply(p, new Message(7681).writeInt(photo.id).writeByte(1).writeUTF(""));
    }
}
