package unnamed;

/**
 * One ImageCache entry: the image id and type, the two shorts the server sent with it (the size;
 * for a type 4 photo, ChapterViewScreen shows them as its like and comment counts) and the whole
 * payload, 13 header bytes then the encoded image. data is null while the request is out.
 */
final class CacheEntry {
    /**
     * id and type identify the entry. They are fixed at construction and are read only through the
     * static getters.
     */
    private int id;
    private byte type;
    public short width;
    public short height;
    public byte[] data;

    CacheEntry(ImageCache cache, int id, byte type, short width, short height, byte[] data) {
        this.id = id;
        this.type = type;
        this.width = width;
        this.height = height;
        this.data = data;
    }

    static int getId(CacheEntry entry) {
        return entry.id;
    }

    static byte getType(CacheEntry entry) {
        return entry.type;
    }
}
