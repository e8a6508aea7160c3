/*
 * Pairs a position and state with its creation time in milliseconds and an optional byte payload;
 * reset reuses an instance, restarting the timestamp and setting state to zero.
 */
package unnamed;

public final class TimedBuffer {
    public int x;
    public int y;
    public int state;
    private long timestamp;
    private byte[] data;

    public TimedBuffer(int x, int y, int stage, int state) {
        this.x = x;
        this.y = y;
        this.state = state;
        this.timestamp = System.currentTimeMillis();
    }

    public final void reset(int x, int y, int stage, int state) {
        this.x = x;
        this.y = y;
        this.state = 0;
        this.timestamp = System.currentTimeMillis();
    }

    /**
     * Keeps the array reference itself, so getData returns that same array.
     */
    public final void setData(byte[] data) {
        this.data = data;
    }

    public final byte[] getData() {
        return this.data;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }
}
