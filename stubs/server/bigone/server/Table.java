package bigone.server;

import java.util.ArrayList;
import java.util.List;

/** A table of a room: its number, stake, password and the players seated at it. */
final class Table {

    final int id;
    final Room room;
    final short number;
    int stake;
    String password = "";
    byte maxSeats;
    final List<Account> players = new ArrayList<Account>();
    boolean playing;

    Table(int id, Room room, short number, int stake, byte maxSeats) {
        this.id = id;
        this.room = room;
        this.number = number;
        this.stake = stake;
        this.maxSeats = maxSeats;
    }

    boolean hasPassword() {
        return password.length() > 0;
    }
}
