/*
 * Loads the game's images on demand by integer id, either from bundled PNG resources or by
 * transforming another id's image, and keeps at most 15 of them in memory. getImage first looks
 * the id up in imageTable. On a miss it builds the image, calling itself recursively for derived
 * ids, and then stores the result. keyOrder records ids in insertion order so the oldest can be
 * evicted when the table is full; a hit does not move its id, so the cache is first-in first-out.
 * All callers share the one instance returned by getInstance.
 */
package vn.com.garvador.bigone;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ImageCache2 {

    /**
     * Created lazily by getInstance on its first call and reused after that.
     */
    private static ImageCache2 instance = null;
    /**
     * Maps Integer ids to loaded Images. A lookup with a freshly boxed Integer still finds the
     * entry because Hashtable compares keys with equals.
     */
    private Hashtable imageTable = new Hashtable();
    /**
     * Holds the cached ids with the oldest at index 0. It must hold exactly the keys of
     * imageTable, because eviction removes the front id from both.
     */
    private Vector keyOrder = new Vector();

    /**
     * The first call creates the instance and every later call returns that same object.
     */
    public static ImageCache2 getInstance() {
        if (instance == null) {
            instance = new ImageCache2();
        }
        return instance;
    }

    /**
     * Returns the image for id, or null when id has no case below or loading throws. Cases exist
     * for ids 1 to 66. A null result is not cached, so a later call with the same id tries to load
     * it again.
     */
    public final Image getImage(int id) {
        Image image = null;
        // A hit returns at once without touching keyOrder, so images that are used often still age
        // out in load order.
        if ((image = (Image) imageTable.get(new Integer(id))) != null) {
            return image;
        }
        try {
            // Each case either reads a PNG from an absolute resource path with
            // Image.createImage(String) or derives a new image from a whole other id's image with
            // Image.createImage(Image, x, y, w, h, transform), whose last argument is a MIDP
            // Sprite transform constant.
            switch (id) {
                case 1: {
                    image = Image.createImage("/images/game_logo.png");
                    break;
                }
                case 2: {
                    image = Image.createImage("/images/middle_bg.png");
                    break;
                }
                case 3: {
                    image = Image.createImage("/images/ld.png");
                    break;
                }
                case 4: {
                    image = Image.createImage("/images/ld2.png");
                    break;
                }
                case 5: {
                    image = Image.createImage("/images/trans_bg.png");
                    break;
                }
                case 6: {
                    image = Image.createImage("/images/main.png");
                    break;
                }
                case 7: {
                    image = Image.createImage("/images/m_select.png");
                    break;
                }
                case 8: {
                    image = Image.createImage("/images/m_bg.png");
                    break;
                }
                case 9: {
                    image = Image.createImage("/images/po.png");
                    break;
                }
                case 10: {
                    image = Image.createImage("/images/sex.png");
                    break;
                }
                case 11: {
                    image = Image.createImage("/images/avatar_store.png");
                    break;
                }
                case 12: {
                    image = Image.createImage("/images/ranks.png");
                    break;
                }
                case 13: {
                    image = Image.createImage("/images/like.png");
                    break;
                }
                case 14: {
                    image = Image.createImage("/images/dislike.png");
                    break;
                }
                case 15: {
                    image = Image.createImage("/images/vip.png");
                    break;
                }
                case 16: {
                    image = Image.createImage("/images/star.png");
                    break;
                }
                case 17: {
                    image = Image.createImage("/images/games.png");
                    break;
                }
                case 18: {
                    image = Image.createImage("/images/money.png");
                    break;
                }
                case 19: {
                    image = Image.createImage("/images/menu_bar.png");
                    break;
                }
                case 20: {
                    image = Image.createImage("/images/mn.png");
                    break;
                }
                case 21: {
                    image = Image.createImage("/images/gm.png");
                    break;
                }
                case 22: {
                    image = Image.createImage("/images/stb.png");
                    break;
                }
                case 23: {
                    image = Image.createImage("/images/bt.png");
                    break;
                }
                case 24: {
                    image = Image.createImage("/images/bt_h.png");
                    break;
                }
                case 25: {
                    image = Image.createImage("/images/tf.png");
                    break;
                }
                case 26: {
                    image = Image.createImage("/images/tf_e.png");
                    break;
                }
                case 27: {
                    image = Image.createImage("/images/tf_h.png");
                    break;
                }
                case 28: {
                    image = Image.createImage("/images/ta.png");
                    break;
                }
                case 29: {
                    image = Image.createImage("/images/ta_h.png");
                    break;
                }
                case 30: {
                    image = Image.createImage("/images/tb.png");
                    break;
                }
                case 31: {
                    image = Image.createImage("/images/tb_s.png");
                    break;
                }
                case 32: {
                    image = Image.createImage("/images/rb.png");
                    break;
                }
                case 33: {
                    image = Image.createImage("/images/chk.png");
                    break;
                }
                case 34: {
                    image = Image.createImage("/images/spin_arrow.png");
                    break;
                }
                case 35: {
                    // Turns the whole spin arrow (id 34) by 180 degrees, which is transform 3. The
                    // first getImage(34) call loads and caches id 34 and the other two calls hit
                    // the cache. If id 34 cannot load, getWidth on null throws, the catch below
                    // absorbs it, and null is returned.
                    image = Image.createImage(getImage(34), 0, 0, getImage(34).getWidth(), getImage(34).getHeight(), 3);
                    break;
                }
                case 36: {
                    image = Image.createImage("/images/header_arrow.png");
                    break;
                }
                case 37: {
                    // Ids 37, 38 and 39 all come from the header arrow (id 36) with transforms 3,
                    // 7 and 4. On a full cache, a cold request for 37 first caches 36, evicting
                    // one entry, and then caches 37, evicting a second.
                    image = Image.createImage(getImage(36), 0, 0, getImage(36).getWidth(), getImage(36).getHeight(), 3);
                    break;
                }
                case 38: {
                    image = Image.createImage(getImage(36), 0, 0, getImage(36).getWidth(), getImage(36).getHeight(), 7);
                    break;
                }
                case 39: {
                    image = Image.createImage(getImage(36), 0, 0, getImage(36).getWidth(), getImage(36).getHeight(), 4);
                    break;
                }
                case 40: {
                    image = Image.createImage("/images/has_child_news.png");
                    break;
                }
                case 41: {
                    image = Image.createImage("/images/om.png");
                    break;
                }
                case 42: {
                    image = Image.createImage("/images/room.png");
                    break;
                }
                case 43: {
                    image = Image.createImage("/images/room_state.png");
                    break;
                }
                case 44: {
                    image = Image.createImage("/images/table.png");
                    break;
                }
                case 45: {
                    image = Image.createImage("/images/tableBig.png");
                    break;
                }
                case 46: {
                    image = Image.createImage("/images/tbl_lock.png");
                    break;
                }
                case 47: {
                    image = Image.createImage("/images/room_chat.png");
                    break;
                }
                case 48: {
                    image = Image.createImage("/images/pl.png");
                    break;
                }
                case 49: {
                    // Ids 49 and 50 both come from id 48, with transforms 5 and 2.
                    image = Image.createImage(getImage(48), 0, 0, getImage(48).getWidth(), getImage(48).getHeight(), 5);
                    break;
                }
                case 50: {
                    image = Image.createImage(getImage(48), 0, 0, getImage(48).getWidth(), getImage(48).getHeight(), 2);
                    break;
                }
                case 51: {
                    // Id 51 chains two steps: it transforms id 49, which in turn transforms id 48.
                    // A cold request can therefore load and cache three images and evict up to
                    // three older ones.
                    image = Image.createImage(getImage(49), 0, 0, getImage(49).getWidth(), getImage(49).getHeight(), 2);
                    break;
                }
                case 52: {
                    image = Image.createImage("/images/states.png");
                    break;
                }
                case 53: {
                    image = Image.createImage("/images/bot.png");
                    break;
                }
                case 54: {
                    image = Image.createImage("/images/ready.png");
                    break;
                }
                case 55: {
                    image = Image.createImage("/images/host_flag.png");
                    break;
                }
                case 56: {
                    image = Image.createImage("/images/my_turn.png");
                    break;
                }
                case 57: {
                    image = Image.createImage("/images/win_order.png");
                    break;
                }
                case 58: {
                    image = Image.createImage("/images/win_loose.png");
                    break;
                }
                case 59: {
                    image = Image.createImage("/images/timeline.png");
                    break;
                }
                case 60: {
                    image = Image.createImage("/images/emoticons.png");
                    break;
                }
                case 61: {
                    image = Image.createImage("/images/money_bag.png");
                    break;
                }
                case 62: {
                    image = Image.createImage("/images/board_chat.png");
                    break;
                }
                case 63: {
                    image = Image.createImage("/images/status_online.png");
                    break;
                }
                case 64: {
                    image = Image.createImage("/images/arrow.png");
                    break;
                }
                case 65: {
                    // Ids 65 and 66 come from the plain arrow (id 64), with transforms 3 and 5.
                    image = Image.createImage(getImage(64), 0, 0, getImage(64).getWidth(), getImage(64).getHeight(), 3);
                    break;
                }
                case 66: {
                    image = Image.createImage(getImage(64), 0, 0, getImage(64).getWidth(), getImage(64).getHeight(), 5);
                    break;
                }
            }
        } catch (Exception ex) {
        }

        // Only successful loads are stored, so keyOrder gets no entry for an id whose image
        // failed.
        if (image != null) {
            // Evict the oldest cached image once the cache holds 15 entries
            if (imageTable.size() >= 15) {
                // Example: with 15 ids cached, a miss on a 16th drops the id at keyOrder index 0
                // from both structures and then appends the new id, leaving 15 entries. The check
                // runs before the insert, which keeps the table at 15.
                Integer key = (Integer) keyOrder.elementAt(0);
                imageTable.remove(key);
                keyOrder.removeElementAt(0);
            }
            Integer objKey = new Integer(id);
            keyOrder.addElement(objKey);
            imageTable.put(objKey, image);
        }
        return image;
    }
}
