/*
 * Holds one message's text and type, with a duration that is always 4000 at creation.
 */
package vn.com.garvador.bigone;

final class MessageEntry {
    public String text;
    public int duration;
    public int type;

    public MessageEntry(NotificationPanel notificationPanel, String message, int messageType) {
        this.text = message;
        this.type = messageType;
        this.duration = 4000;
    }
}
