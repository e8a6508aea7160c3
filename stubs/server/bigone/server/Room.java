package bigone.server;

import java.util.ArrayList;
import java.util.List;

/** A room of one game: the users in it, its tables and its lobby chat. */
final class Room {

    /** Room types as the client groups them: 1 ordinary, 2 high stakes, 3 VIP (flag 0x20). */
    static final byte ORDINARY = 1;
    static final byte HIGH = 2;

    static final int CHAT_KEPT = 20;

    final short id;
    final byte gameId;
    final short number;
    final byte type;
    final short capacity;
    final List<Account> members = new ArrayList<Account>();
    final List<Table> tables = new ArrayList<Table>();
    final List<ChatLine> chat = new ArrayList<ChatLine>();

    Room(short id, byte gameId, short number, byte type, short capacity) {
        this.id = id;
        this.gameId = gameId;
        this.number = number;
        this.type = type;
        this.capacity = capacity;
    }

    Table findTable(int tableId) {
        for (int i = 0; i < tables.size(); i++) {
            if (tables.get(i).id == tableId) {
                return tables.get(i);
            }
        }
        return null;
    }

    void addChat(ChatLine line) {
        chat.add(line);
        if (chat.size() > CHAT_KEPT) {
            chat.remove(0);
        }
    }

    /** Fill level the client shows as a 3-frame badge: 0 empty, 1 some users, 2 nearly full. */
    byte load() {
        if (members.isEmpty()) {
            return 0;
        }
        return (byte) (members.size() * 4 >= capacity * 3 ? 2 : 1);
    }
}
