/*
 * Builds outgoing binary packets in one shared buffer: a caller resets it, writes a request header
 * and then fields through the big-endian DataOutputStream, and calls toPacket to take the bytes.
 * The header begins with a four-byte zero placeholder that toPacket overwrites with the length, so
 * toPacket needs at least four bytes already written. Stream exceptions in the write methods are
 * caught and dropped.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import vn.com.garvador.bigone.GameApp;

public final class PacketWriter {
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private DataOutputStream out = new DataOutputStream(this.buffer);
    /**
     * Shared by all callers and incremented by each writeRequest before being written into the
     * header.
     */
    public static int requestCount = 0;
    private static PacketWriter instance;

    private PacketWriter() {
        requestCount = 0;
    }

    public static PacketWriter getInstance() {
        if (instance == null) {
            instance = new PacketWriter();
        }
        return instance;
    }

    public final void reset() {
        this.buffer.reset();
    }

    // Stores the packet length in the first four bytes (big-endian)
    public final byte[] toPacket() {
        // The length counts the four length bytes themselves: a 17-byte header followed by
        // writeUTF("ab"), which adds a 2-byte length and 2 bytes, gives 21.
        byte[] data = this.buffer.toByteArray();
        int length = data.length;
        data[0] = (byte)(length >>> 24);
        data[1] = (byte)(length >> 16);
        data[2] = (byte)(length >> 8);
        data[3] = (byte)length;
        return data;
    }

    /**
     * Adds extra to the stored length for bytes sent after the returned array; with 21 bytes
     * buffered and extra = 10 the length field reads 31.
     */
    public final byte[] toPacket(int extra) {
        byte[] data = this.buffer.toByteArray();
        extra += data.length;
        data[0] = (byte)(extra >>> 24);
        data[1] = (byte)(extra >> 16);
        data[2] = (byte)(extra >> 8);
        data[3] = (byte)extra;
        return data;
    }

    /**
     * Header layout is a 4-byte length placeholder, the 2-byte s, one zero byte, the 4-byte
     * request counter, 4 bytes of GameApp.savedIndex and a 2-byte check value, 17 bytes in all.
     */
    public final synchronized void writeRequest(short s, String text) {
        this.writeInt(0);
        this.writeShort(s);
        this.writeByte((byte)0);
        ++requestCount;
        this.writeInt(requestCount);
        this.writeInt(GameApp.savedIndex);
        // % binds tighter than ^, so only the remainder of the hash is XORed with cursorDelay and
        // the constant, and the result is cut to 16 bits.
        this.writeShort((short)(GameApp.cursorDelay ^ text.hashCode() % 10000 ^ 175));
    }

    public final synchronized void writeRequest(short s) {
        this.writeInt(0);
        this.writeShort(s);
        this.writeByte((byte)0);
        ++requestCount;
        this.writeInt(requestCount);
        this.writeInt(GameApp.savedIndex);
        // This variant mixes in the already incremented counter instead of a text hash.
        this.writeShort((short)(GameApp.cursorDelay ^ requestCount % 10000 ^ 206));
    }

    public final void writeByte(byte value) {
        try {
            this.out.writeByte(value);
        } catch (Exception exception) {}
    }

    public final void writeShort(short s) {
        try {
            this.out.writeShort(s);
        } catch (Exception exception) {}
    }

    public final void writeInt(int value) {
        try {
            this.out.writeInt(value);
        } catch (Exception exception) {}
    }

    public final void writeUTF(String text) {
        try {
            this.out.writeUTF(text);
        } catch (Exception exception) {}
    }

    public final void writeBytes(byte[] data) {
        try {
            this.out.write(data);
        } catch (Exception exception) {}
    }

    /**
     * Picks the writer by runtime type; any other type, and null, writes nothing.
     */
    public final void writeObject(Object object) {
        if (object instanceof Integer) {
            this.writeInt(((Integer)object).intValue());
            return;
        }
        if (object instanceof String) {
            this.writeUTF((String)object);
            return;
        }
        if (object instanceof Short) {
            this.writeShort((Short)object);
            return;
        }
        if (object instanceof Byte) {
            this.writeByte((Byte)object);
            return;
        }
    }

    public final void writeIntBytes(int value, byte[] data) {
        try {
            this.out.writeInt(value);
            this.out.write(data);
        } catch (Exception exception) {
        }
    }
}
