package bigone.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Payload writer for one server message, in the types the client's DataReader reads: byte, short,
 * int, UTF (u16 length + modified UTF-8), and raw bytes. The 15-byte header is added when it is
 * sent (ClientConnection.send).
 */
final class Message {

    final int id;
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(buffer);

    Message(int id) {
        this.id = id;
    }

    Message writeByte(int value) {
        try {
            out.writeByte(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    Message writeShort(int value) {
        try {
            out.writeShort(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    Message writeInt(int value) {
        try {
            out.writeInt(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    Message writeUTF(String text) {
        try {
            out.writeUTF(text == null ? "" : text);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    Message writeBytes(byte[] data) {
        try {
            out.write(data);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    /** bytes(s): short length, then the bytes. */
    Message writeShortBytes(byte[] data) {
        return writeShort(data.length).writeBytes(data);
    }

    /** bytes(b): byte length, then the bytes. */
    Message writeByteBytes(byte[] data) {
        return writeByte(data.length).writeBytes(data);
    }

    byte[] payload() {
        return buffer.toByteArray();
    }
}
