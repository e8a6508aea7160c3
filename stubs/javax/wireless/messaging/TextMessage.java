package javax.wireless.messaging;

/**
 * A stand-in for the JSR-120 interfaces (Wireless Messaging API), which the emulator does not have:
 * only the members the client and the phone's stand-in SMS call.
 */
public interface TextMessage extends Message {
    void setPayloadText(String data);

    String getPayloadText();
}
