package bigone.server;

import java.util.Calendar;

/** One chat line as the client's history records read it (sender, gender, text, hour, minute). */
final class ChatLine {

    final int userId;
    final String name;
    final byte gender;
    final String text;
    final byte hour;
    final byte minute;

    ChatLine(Account from, String text) {
        this.userId = from.userId;
        this.name = from.nick;
        this.gender = from.gender;
        this.text = text;
        Calendar now = Calendar.getInstance();
        this.hour = (byte) now.get(Calendar.HOUR_OF_DAY);
        this.minute = (byte) now.get(Calendar.MINUTE);
    }
}
