package bigone.server;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * One client packet. Header (17 bytes, big-endian), as PacketWriter.writeRequest writes it:
 * int totalLength (header included, plus the raw bytes of an upload), short opcode, byte flag,
 * int requestCounter, int x (the client's session field), short check. The body is read in the
 * order the client's builder wrote its fields; uploads leave their raw bytes at the end of it.
 */
final class Packet {

    static final int HEADER_SIZE = 17;

    final int opcode;
    final int flag;
    final int counter;
    final int x;
    final short check;
    final byte[] body;
    private final DataInputStream in;

    Packet(int opcode, int flag, int counter, int x, short check, byte[] body) {
        this.opcode = opcode;
        this.flag = flag;
        this.counter = counter;
        this.x = x;
        this.check = check;
        this.body = body;
        this.in = new DataInputStream(new ByteArrayInputStream(body));
    }

    byte readByte() throws IOException {
        return in.readByte();
    }

    short readShort() throws IOException {
        return in.readShort();
    }

    int readInt() throws IOException {
        return in.readInt();
    }

    String readUTF() throws IOException {
        return in.readUTF();
    }

    byte[] readBytes(int count) throws IOException {
        byte[] data = new byte[count];
        in.readFully(data);
        return data;
    }

    int remaining() throws IOException {
        return in.available();
    }

    public String toString() {
        return "op " + opcode + " #" + counter + " (" + body.length + " bytes)";
    }
}
