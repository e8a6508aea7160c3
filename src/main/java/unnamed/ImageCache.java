/*
 * Keeps image bytes in memory, keyed by an id and a type byte. When an entry is missing it falls
 * back first to the BIGONE_CACHE record store and then to a server request. findEntry is the
 * lookup path: it returns a loaded entry, or registers an empty placeholder and sends a request
 * sized by getThumbnailSize. storeEntry later fills that placeholder and, for persistent types,
 * appends the bytes to the record store. Entry bytes carry a 13-byte header before the image data,
 * which getImage and loadImage skip when decoding. evictUnused and ensureFreeMemory drop loaded
 * entries that no item in GameApp.itemList still uses.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import vn.com.garvador.bigone.GameApp;
import vn.com.garvador.bigone.ServerConnection;

// ###############################################################################
// image cache with persistent storage
public final class ImageCache {
    private static ImageCache instance;
    /**
     * Searched linearly. Entries with null data are placeholders for requests still in flight.
     */
    private Vector entries = new Vector();

    /**
     * Creates the single instance lazily. After resetInstance, the next call starts with an empty
     * cache.
     */
    public static ImageCache getInstance() {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    public static void resetInstance() {
        instance = null;
    }

    /**
     * Maps an image type to the width and height requested from the server. Unlisted types fall
     * back to leftMargin for both sides. Type 4 asks for the full canvas width and the canvas
     * height minus 40, so a 240 by 320 canvas gives 240 by 280.
     */
    public static short[] getThumbnailSize(byte type) {
        short thumbWidth = (short) AppResources.leftMargin;
        short thumbHeight = (short) AppResources.leftMargin;
        switch (type) {
            case 1:
                thumbWidth = (short) AppResources.leftMargin;
                thumbHeight = (short) AppResources.leftMargin;
                break;
            case 2:
                thumbWidth = 40;
                thumbHeight = 40;
                break;
            case 3:
                thumbWidth = (short) AppResources.topMargin;
                thumbHeight = (short) AppResources.topMargin;
                break;
            case 4:
                thumbWidth = (short) GameApp.gameCanvas.getWidth();
                thumbHeight = (short) (GameApp.gameCanvas.getHeight() - 40);
                break;
            case 5:
                thumbWidth = (short) AppResources.halfWidth;
                thumbHeight = (short) AppResources.halfWidth;
                break;
            case 7:
                thumbWidth = (short) AppResources.iconSize;
                thumbHeight = (short) AppResources.iconSize;
                break;
            case 8:
                thumbWidth = (short) AppResources.columnWidth;
                thumbHeight = (short) AppResources.columnWidth;
                break;
            case 10:
                thumbWidth = (short) AppResources.leftMargin;
                thumbHeight = (short) AppResources.leftMargin;
                break;
            case 13:
                thumbWidth = 40;
                thumbHeight = 40;
                break;
            case 14:
                thumbWidth = (short) AppResources.leftMargin;
                thumbHeight = (short) AppResources.leftMargin;
                break;
            case 15:
                thumbWidth = 400;
                thumbHeight = 400;
                break;
            case 16:
                thumbWidth = (short) AppResources.leftMargin;
                thumbHeight = (short) AppResources.leftMargin;
                break;
            case 18:
                thumbWidth = 40;
                thumbHeight = 40;
                break;
            default:
                break;
        }

        return new short[]{thumbWidth, thumbHeight};
    }

    public final void clear() {
        this.entries.removeAllElements();
    }

    /**
     * Removes only the first entry matching both id and type, then stops.
     */
    public final void removeEntry(int id, byte type) {
        int count = this.entries.size();
        for (int index = 0; index < count; ++index) {
            CacheEntry entry;
            if (CacheEntry.getId(entry = (CacheEntry) this.entries.elementAt(index)) == id && CacheEntry.getType(entry) == type) {
                this.entries.removeElementAt(index);
                return;
            }
        }
    }

    /**
     * Decodes an entry the caller already holds. If decoding throws, the entry is dropped and the
     * whole persistent store is deleted, so the bad record is not read again. Null is returned in
     * that case and for a null entry.
     */
    public final Image loadImage(CacheEntry entry) {
        if (entry != null) {
            try {
                return Image.createImage(entry.data, 13, entry.data.length - 13);
            } catch (Exception e) {
                this.removeEntry(CacheEntry.getId(entry), CacheEntry.getType(entry));

                try {
                    RecordStore.deleteRecordStore("BIGONE_CACHE");
                } catch (RecordStoreException storeError) {
                    RecordStoreException error = storeError;
                    storeError.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Follows the same decode-and-recover path as loadImage, but the entry comes from findEntry. A
     * miss may therefore send a server request, and this returns null until storeEntry supplies
     * the bytes.
     */
    public final Image getImage(int id, byte type) {
        CacheEntry entry;
        if ((entry = this.findEntry(id, type)) != null) {
            try {
                return Image.createImage(entry.data, 13, entry.data.length - 13);
            } catch (Exception e) {
                this.removeEntry(CacheEntry.getId(entry), CacheEntry.getType(entry));

                try {
                    RecordStore.deleteRecordStore("BIGONE_CACHE");
                } catch (RecordStoreException storeError) {
                    RecordStoreException error = storeError;
                    storeError.printStackTrace();
                }
            }
        }

        return null;
    }

    public final CacheEntry findEntry(int id, byte type) {
        int count = this.entries.size();

        CacheEntry entry;
        int index;
        for (index = 0; index < count; ++index) {
            if (CacheEntry.getId(entry = (CacheEntry) this.entries.elementAt(index)) == id && CacheEntry.getType(entry) == type) {
                // A matching entry with null data is a placeholder for a request already sent, so
                // null is returned without asking the server again.
                if (entry.data != null) {
                    return entry;
                }

                return null;
            }
        }

        if (isPersistent(type) && (entry = this.loadFromStore(id, type)) != null && entry.data != null) {
            return entry;
        } else {
            // The placeholder is registered before the request is sent, so later lookups for the
            // same id and type take the branch above instead of repeating the request.
            entry = new CacheEntry(this, id, type, (short) 0, (short) 0, null);
            this.entries.addElement(entry);
            // not cached yet: request the image from the server
            short[] size = getThumbnailSize(type);
            ServerConnection session = GameApp.gameSession;
            short thumbWidth = size[0];
            short thumbHeight = size[1];
            short requestWidth = thumbWidth;
            byte requestType = type;
            int requestId = id;
            ServerConnection target = session;
            session.sendMessage(CharMetrics.command63(requestId, requestType, requestWidth, thumbHeight));
            return null;
        }
    }

    /**
     * Fills the first in-memory entry matching id and type. If none exists, the bytes are not kept
     * in memory but may still be persisted.
     */
    public final void storeEntry(int id, byte type, short width, short height, byte[] data) {
        int count = this.entries.size();

        for (int index = 0; index < count; ++index) {
            CacheEntry entry;
            if (CacheEntry.getId(entry = (CacheEntry) this.entries.elementAt(index)) == id && CacheEntry.getType(entry) == type) {
                entry.width = width;
                entry.height = height;
                entry.data = data;
                break;
            }
        }

        byte[] bytes = data;
        byte entryType = type;
        ImageCache imageCache = this;
        // For persistent types, each call appends the full array, header included, as a new
        // record. It does so only when the store reports more free space than the array needs.
        // Storage errors are ignored.
        if (isPersistent(entryType)) {
            RecordStore store = null;
            try {
                store = RecordStore.openRecordStore("BIGONE_CACHE", true);
                int sizeAvailable;
                if (bytes != null && (sizeAvailable = store.getSizeAvailable()) > bytes.length) {
                    store.addRecord(bytes, 0, bytes.length);
                }
            } catch (Exception e) {
                ;
            } finally {
                try {
                    if (store != null) {
                        store.closeRecordStore();
                    }
                } catch (Exception e) {
                    ;
                }
            }
        }
    }

    /**
     * The index advances only when nothing is removed, because removeElementAt shifts the next
     * entry into the current slot.
     */
    public final void evictUnused() {
        int index;
        for (index = 0; this.entries.size() > index; ) {
            CacheEntry entry;
            if (isEvictable(entry = (CacheEntry) this.entries.elementAt(index))) {
                this.entries.removeElementAt(index);
            } else {
                ++index;
            }
        }

        System.gc();
    }

    /**
     * Aims for free memory to exceed the request by a 51200-byte margin. With required 100000 and
     * 120000 bytes free, missing is 31200, so evictable entries are removed in list order until
     * their data lengths reach 31200 or the list ends. Always returns true.
     */
    public final boolean ensureFreeMemory(int required) {
        Runtime runtime = Runtime.getRuntime();

        System.gc();
        int missing;
        if ((missing = required - (int) runtime.freeMemory() + 51200) > 0) {
            int freed = 0;

            for (int index = 0; freed < missing & this.entries.size() > index; ) {
                CacheEntry entry;
                if (isEvictable(entry = (CacheEntry) this.entries.elementAt(index))) {
                    freed += entry.data.length;
                    this.entries.removeElementAt(index);
                } else {
                    ++index;
                }
            }

            runtime.freeMemory();
            System.gc();
        }

        return true;
    }

    /**
     * Only types 7, 9, 13 and 14 are written to and read from the record store.
     */
    private static boolean isPersistent(byte type) {
        switch (type) {
            case 7:
            case 9:
            case 13:
            case 14:
                return true;
            default:
                return false;
        }
    }

    /**
     * Placeholders are never evicted. Neither is any entry whose id equals the imageId of an item
     * in GameApp.itemList; the type is not compared.
     */
    private static boolean isEvictable(CacheEntry entry) {
        if (entry.data == null) {
            return false;
        } else {
            for (int index = 0; index < GameApp.itemList.length; ++index) {
                if (GameApp.itemList[index].imageId == CacheEntry.getId(entry)) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Reads record ids 1 to getNumRecords, taking each header as an int id and a byte type. On a
     * match it also reads two shorts for width and height, and the full record becomes a new
     * in-memory entry. Any error yields null, and the store is closed on every path.
     */
    private CacheEntry loadFromStore(int id, byte type) {
        RecordStore store = null;
        try {
            int numRecords = (store = RecordStore.openRecordStore("BIGONE_CACHE", true)).getNumRecords();

            for (int index = 0; index < numRecords; ++index) {
                byte[] record = store.getRecord(index + 1);
                ByteArrayInputStream byteStream = new ByteArrayInputStream(record);
                DataInputStream stream = new DataInputStream(byteStream);
                int recordId = stream.readInt();
                byte recordType = stream.readByte();
                if (recordId == id && recordType == type) {
                    short width = stream.readShort();
                    short height = stream.readShort();
                    CacheEntry entry = new CacheEntry(this, id, type, width, height, record);
                    this.entries.addElement(entry);
                    return entry;
                }
            }

            return null;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
                ;
            }
        }
    }
}
