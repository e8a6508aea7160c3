/*
 * Decodes a stored position: bytes 0 to 4 are a Move and bytes 5 to 8 are four single values. Up
 * to 32 further bytes fill four 8-byte rows, which ByteUtils.bytesToLong turns into the
 * occupancyBits and pieceBits longs. Missing bytes stay zero, and any beyond 32 are ignored.
 */
package vn.com.garvador.bigone.kingchess;

import unnamed.ByteUtils;

final class Snapshot {
    Move move;
    int statusByte;
    int sideByte;
    int countByte;
    int extraByte;
    long[] occupancyBits;
    long[] pieceBits;

    public Snapshot(byte[] data) {
        this.move = new Move(data);
        this.statusByte = data[5];
        this.sideByte = data[6];
        this.countByte = data[7];
        this.extraByte = data[8];
        int col = 0;
        int row = 0;
        byte[][] rows = new byte[4][8];
        for (int i = 9; i < data.length && row < rows.length; ++i) {
            rows[row][col] = data[i];
            ++col;
            if (col != 8) continue;
            row = 1 + row;
            col = 0;
        }
        this.occupancyBits = new long[2];
        this.pieceBits = new long[2];
        this.occupancyBits[0] = ByteUtils.bytesToLong(rows[0]);
        this.occupancyBits[1] = ByteUtils.bytesToLong(rows[1]);
        this.pieceBits[0] = ByteUtils.bytesToLong(rows[2]);
        this.pieceBits[1] = ByteUtils.bytesToLong(rows[3]);
    }

    public Snapshot() {
    }
}
