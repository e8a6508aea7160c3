package vn.com.garvador.bigone;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends one text message through the phone's messaging API on its own thread, then tells the result
 * in a popup on the owner screen.
 */
public final class SmsSender implements Runnable {
    private final String number;
    private final String text;
    private final BaseScreen owner;
    private final String okText;
    private final String failText;
    // A paid top-up: the server tells of the money itself, so only a failure is shown here.
    private final boolean paid;

    public SmsSender(String number, String text, BaseScreen owner, String okText, String failText) {
        this(number, text, owner, okText, failText, false);
    }

    public SmsSender(String number, String text, BaseScreen owner, String okText, String failText, boolean paid) {
        this.number = number;
        this.text = text;
        this.owner = owner;
        this.okText = okText;
        this.failText = failText;
        this.paid = paid;
    }

    /**
     * Each call starts a new thread, so calling twice sends two messages.
     */
    public final void sendAsync() {
        // Opening and sending block, and may wait on a permission prompt, so they run off the
        // caller's thread.
        new Thread(this).start();
    }

    public final void run() {
        try {
            // An address with no port sends a plain text message to the number.
            MessageConnection connection = (MessageConnection) Connector.open("sms://" + this.number);
            TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText(this.text);
            connection.send(message);
            connection.close();
            // For a paid top-up, success shows nothing here.
            if (!this.paid) {
                GameApp.showPopup(-1, this.okText, this.owner);
            }
        } catch (Exception e) {
            // Also a refused permission (SecurityException) or a phone without SMS.
            GameApp.showPopup(-1, this.failText, this.owner);
        }
    }
}
