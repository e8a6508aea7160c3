package unnamed;

/**
 * One server-sent asset or layout entry of GameApp.itemList: its type, the id of its image in
 * ImageCache and its parameter bytes (sizes, offsets), whose layout depends on the type.
 */
public final class FrameInfo {
    public short typeId;
    public int imageId;
    /**
     * The bytes are read by typeId; the same bytes mean different fields for another type.
     */
    public byte[] data;
}
