package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * A stand-in for the JSR-120 interfaces (Wireless Messaging API), which the emulator does not have:
 * only the members the client calls.
 */
public interface MessageConnection extends Connection {
    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
