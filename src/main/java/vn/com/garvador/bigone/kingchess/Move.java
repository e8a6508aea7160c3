/*
 * Holds one chess move as from and to squares 0..63, with a promotion code, flag bits and a piece
 * letter. It is built from all five fields, from two squares chosen by the player, or from the
 * five-byte network payload. Equality and hashCode use only from, to and promotion.
 */
package vn.com.garvador.bigone.kingchess;

final class Move {
    int from;
    int to;
    final int promotion;
    final int flags;
    final char symbol;

    Move(int from, int to, int promotion, int flags, char symbol) {
        this.to = to;
        this.from = from;
        this.promotion = promotion;
        this.flags = flags;
        this.symbol = symbol;
    }

    public Move(byte[] data) {
        this.from = data[0];
        this.to = data[1];
        this.promotion = data[2];
        this.flags = data[3];
        this.symbol = (char)data[4];
    }

    Move(int from, int to) {
        this.from = from;
        this.to = to;
        this.promotion = 0;
        this.flags = 0;
        // Symbol 80 is 'P', the letter toString leaves out.
        this.symbol = 80;
    }

    public final int hashCode() {
        return this.from + (this.to << 8) + (this.promotion << 16);
    }

    public final boolean equals(Object other) {
        Move move = (Move)other;
        return move.from == this.from && move.to == this.to && move.promotion == this.promotion;
    }

    public final String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        // Flag 0x20 marks a promotion, which prints a trailing n, b or r for codes 1, 2 and 3, and
        // q for any other code.
        if ((this.flags & 0x20) != 0) {
            int suffix;
            switch (this.promotion) {
                case 1: {
                    suffix = 110;
                    break;
                }
                case 2: {
                    suffix = 98;
                    break;
                }
                case 3: {
                    suffix = 114;
                    break;
                }
                default: {
                    suffix = 113;
                }
            }
            // The file is 'a' + (square & 7) and the rank is 8 - (square >> 3), so square 0 is a8;
            // a move from 52 to 36 prints e2-e4.
            stringBuffer.append((char)(97 + (this.from & 7)));
            stringBuffer.append(8 - (this.from >> 3));
            stringBuffer.append("-");
            stringBuffer.append((char)(97 + (this.to & 7)));
            stringBuffer.append(8 - (this.to >> 3));
            stringBuffer.append((char)suffix);
        } else {
            if (this.symbol != 'P') {
                stringBuffer.append(this.symbol);
            }
            stringBuffer.append((char)(97 + (this.from & 7)));
            stringBuffer.append(8 - (this.from >> 3));
            stringBuffer.append("-");
            stringBuffer.append((char)(97 + (this.to & 7)));
            stringBuffer.append(8 - (this.to >> 3));
        }
        return stringBuffer.toString();
    }
}
