package bigone.server;

import java.util.TimerTask;

/** A registered user, kept in memory; online while conn is set. Guarded by the World lock. */
final class Account {

    final int userId;
    final String nick;
    String password;
    /** Gender byte the client shows as an icon (0 or 1). */
    byte gender;
    int coins;
    /** Account flags sent in 4098 (0x4 = activated). */
    int flags;
    /** Rank 1..9 (the client draws rank - 1 from a 9-frame strip). */
    int rank = 1;
    /** Session key the client encrypted this account's last login with; a reconnect uses it again. */
    short key;
    /** Counter of the last request handled for this account (the client restarts at 1 on login). */
    int lastCounter;
    /** Game id the client sent with its login or last room list request. */
    int gameId;

    ClientConnection conn;
    Room room;
    Table table;
    /** Pending removal from rooms and tables after the socket dropped (cancelled by a reconnect). */
    TimerTask dropTask;
    /** Profile fields, belongings and social lists (ProfileHandlers, SocialHandlers). */
    final ProfileHandlers.Profile profile = new ProfileHandlers.Profile();

    Account(int userId, String nick, String password) {
        this.userId = userId;
        this.nick = nick;
        this.password = password;
    }

    boolean isOnline() {
        return conn != null;
    }
}
