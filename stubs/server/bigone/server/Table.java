package bigone.server;

import java.util.ArrayList;
import java.util.List;

/**
 * A table of a room: its number, stake, password, the players seated at it (by seat position as
 * the client numbers them, 1 .. the game's seat count), its host, watchers and the running game.
 */
final class Table {

    final int id;
    final Room room;
    final short number;
    int stake;
    String password = "";
    byte maxSeats;
    final List<Account> players = new ArrayList<Account>();
    boolean playing;
    /** seats[position - 1]: who sits there, or null. */
    final Account[] seats;
    Account host;
    final List<Account> watchers = new ArrayList<Account>();
    /** Seated players who sent ready (13) since the last join, stake change or game. */
    final List<Account> ready = new ArrayList<Account>();
    /** The running game, or null. */
    GameHandlers.Game game;

    Table(int id, Room room, short number, int stake, byte maxSeats) {
        this.id = id;
        this.room = room;
        this.number = number;
        this.stake = stake;
        this.maxSeats = maxSeats;
        this.seats = new Account[maxSeats];
    }

    /** Seat position (1-based) of a seated player, or 0. */
    int positionOf(Account a) {
        for (int i = 0; i < seats.length; i++) {
            if (seats[i] == a) {
                return i + 1;
            }
        }
        return 0;
    }

    boolean hasPassword() {
        return password.length() > 0;
    }
}
