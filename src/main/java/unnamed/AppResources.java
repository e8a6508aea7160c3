/*
 * Holds app-wide layout metrics, shared images and display constants as static fields, and fills
 * the popup menus used by social and guild screens. The first getInstance call runs the
 * constructor, which derives margins and sizes from the game canvas dimensions, loads six images
 * from the jar and then creates the ImageCache singleton; until then the derived int fields stay 0
 * and the image fields stay null. Each build*Menu method clears the given InputPage, adds its
 * entries with fixed ids, then calls layout. The two send helpers check user input and either show
 * an error popup or start a numbered screen with the values packed as arguments.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class AppResources {
        /**
         * Singleton slot, set by getInstance and cleared by resetInstance.
         */
        private static AppResources instance;
        public static boolean loggedIn = false;
        public static Image attachedImage;
        public static Image fileTypeImage;
        public static int baseSpacing = 7;
        public static int highlightColor = 0x34b2bf;
        public static int separatorColor = 0x9f9f9f;
        /**
         * Percentages of the shorter canvas side, used by the constructor for leftMargin and
         * topMargin; as bytes they are widened to int before the multiply, so the product cannot
         * overflow a byte.
         */
        public static byte leftPercent = 20;
        public static byte topPercent = 30;
        /**
         * Fixed pixel offsets for item layout; for example, CommentItem stacks tinyGap, text area,
         * mediumGap, button, tinyGap to get its row height.
         */
        public static byte smallGap = 4;
        public static byte mediumGap = 5;
        public static byte tinyGap = 3;
        public static byte padding = 12;
        public static byte largeGap = 18;
        /**
         * Derived in the constructor from the canvas size; these stay 0 until the singleton is
         * first created.
         */
        public static int iconSize;
        public static int leftMargin;
        public static int topMargin;
        public static int columnWidth;
        public static int halfWidth;
        public static Image blogIcon16;
        public static int tabIndex = 6;
        public static byte typeLabel = 1;
        public static byte typeButton = 2;
        public static byte typeToggle = 3;
        public static byte typeIcon = 4;
        public static byte typeSeparator = 5;
        private static Image groupIcon16;
        private static int itemStyle = 5;
        private static byte styleCode = 3;
        public static Image blogIcon24;
        public static int textStyle = 10;
        /**
         * Small codes passed as the fourth argument of addItemFull in the menu builders below; for
         * example, typeAction is 1 and typeView is 7.
         */
        public static byte typeNone = 0;
        public static byte typeAction = 1;
        public static byte typeMessage = 2;
        private static byte typePrimary = 3;
        private static byte typeSettings = 4;
        private static byte typeAlbum = 6;
        private static byte typeView = 7;
        public static int maxItems = 17;
        public static Image mainMenuImage;
        public static int listSize = 11;
        /**
         * Read once when the class loads; System.getProperty returns null when the device does not
         * define the property.
         */
        public static final String memoryCardDir = System.getProperty("fileconn.dir.memorycard");
        public static final String photosDir = System.getProperty("fileconn.dir.photos");
        public static short maxSize = 9;
        public static String promptEnterContent = "Yêu cầu nhập nội dung";

        /**
         * Requires GameApp.gameCanvas to be set, because its size is read first.
         */
        public AppResources() {
                int width = vn.com.garvador.bigone.GameApp.gameCanvas.getWidth();
                int height = vn.com.garvador.bigone.GameApp.gameCanvas.getHeight();
                // Worked example for a 240x320 canvas: the shorter side is 240, so leftMargin =
                // 20*240/100 = 48, topMargin = 30*240/100 = 72 and iconSize = 48; integer division
                // truncates, so on a 176-pixel side leftMargin is 35.
                unnamed.AppResources.leftMargin = (leftPercent * Math.min(width, height)) / 100;
                unnamed.AppResources.topMargin = (topPercent * Math.min(width, height)) / 100;
                unnamed.AppResources.iconSize = (20 * Math.min(width, height)) / 100;
                // Four equal columns after reserving 8 pixels, with the remainder dropped:
                // (240-8)/4 = 58. halfWidth on the next line is then 120.
                unnamed.AppResources.columnWidth = (width - 8) / 4;
                unnamed.AppResources.halfWidth = (width * 50) / 100;
                // Each image loads in its own try block, so a missing resource nulls only that
                // field and the others still load; code that draws these fields has to allow for
                // null.
                try {
                        Image image = Image.createImage("/images/image_blog16.png");
                        unnamed.AppResources.blogIcon16 = image;
                } catch (IOException e) {
                        unnamed.AppResources.blogIcon16 = null;
                }
                try {
                        Image image = Image.createImage("/images/image_group16.png");
                        unnamed.AppResources.groupIcon16 = image;
                } catch (IOException e) {
                        unnamed.AppResources.groupIcon16 = null;
                }
                try {
                        Image image = Image.createImage("/images/image_blog24.png");
                        unnamed.AppResources.blogIcon24 = image;
                } catch (IOException e) {
                        unnamed.AppResources.blogIcon24 = null;
                }
                try {
                        Image image = Image.createImage("/images/attached_img.png");
                        unnamed.AppResources.attachedImage = image;
                } catch (IOException e) {
                        unnamed.AppResources.attachedImage = null;
                }
                try {
                        Image image = Image.createImage("/images/filetype.png");
                        unnamed.AppResources.fileTypeImage = image;
                } catch (IOException e) {
                        unnamed.AppResources.fileTypeImage = null;
                }
                try {
                        Image image = Image.createImage("/images/blog_mainmenu.png");
                        unnamed.AppResources.mainMenuImage = image;
                } catch (IOException e) {
                        unnamed.AppResources.mainMenuImage = null;
                }

                // Creates the image cache singleton after the metrics are set, so the cache is
                // always created as part of the first getInstance call.
                ImageCache.getInstance();
        }

        /**
         * Returns the shared instance, creating it on first use.
         */
        public static AppResources getInstance() {

                // Lazy creation: the first call pays for the layout computation and the image
                // loading.
                if (AppResources.instance == null) {
                        AppResources created = new AppResources();
                        AppResources.instance = created;
                }
                return AppResources.instance;
        }

        /**
         * Drops the singleton so the next getInstance call recomputes the metrics from the current
         * canvas size and reloads the images; the static fields keep their old values until then.
         */
        public static void resetInstance() {
                AppResources.instance = null;
        }


        /**
         * All menu builders follow one pattern: clear the popup, add entries whose first argument
         * is the entry id, then call layout so the popup measures the new entries. Within each
         * menu the ids run densely from 0, except in buildDeletePostMenu, which starts at 2.
         */
        public static void buildPostMenu(InputPage popup) {
                popup.clear();
                popup.addItemFull(0, "Bình luận", blogIcon24, 0, textStyle, false);
                popup.addItemFull(1, "Thích", blogIcon24, typePrimary, textStyle, false);
                // Entries that use ImageCache2 image 9 pass their own code and style 8 instead of
                // the blogIcon24/textStyle pair.
                popup.addItemFull(2, "Tài khoản", vn.com.garvador.bigone.ImageCache2.getInstance().getImage(9), 3, 8, false);
                popup.addItemFull(3, "Xem tường", vn.com.garvador.bigone.ImageCache2.getInstance().getImage(9), 2, 8, false);
                popup.addItemFull(4, "Xem ảnh", blogIcon24, typeView, textStyle, false);
                popup.addItemFull(5, "Xem album", blogIcon24, typeAlbum, textStyle, false);
                popup.addItemFull(6, "Xóa", blogIcon24, typeAction, textStyle, false);
                popup.addItemFull(7, "Kết bạn", vn.com.garvador.bigone.ImageCache2.getInstance().getImage(9), 5, 8, false);
                popup.layout();
        }

        /**
         * Uses ids 2 through 8, so a handler keyed on ids sees different numbers here than for
         * similar labels in buildPostMenu.
         */
        public static void buildDeletePostMenu(InputPage popup) {
                popup.clear();
                popup.addItemFull(2, "Xóa bài viết", blogIcon24, typeAction, AppResources.textStyle, false);
                popup.addItemFull(3, "Tài khoản", vn.com.garvador.bigone.ImageCache2.getInstance().getImage(9), 3, 8, false);
                popup.addItemFull(4, "Xem tường", vn.com.garvador.bigone.ImageCache2.getInstance().getImage(9), 2, 8, false);
                popup.addItemFull(5, "Loại khỏi bang", blogIcon24, typeAction, textStyle, false);
                popup.addItemFull(6, "Kết bạn", vn.com.garvador.bigone.ImageCache2.getInstance().getImage(9), 5, 8, false);
                popup.addItemFull(7, "Chuyển tiền", vn.com.garvador.bigone.ImageCache2.getInstance().getImage(9), 7, 8, false);
                popup.addItemFull(8, "Chat", vn.com.garvador.bigone.ImageCache2.getInstance().getImage(9), 1, 8, false);
                popup.layout();
        }

        public static void buildCommentMenu(InputPage popup) {

                popup.clear();
                popup.addItemFull(0, "Tài khoản", vn.com.garvador.bigone.ImageCache2.getInstance().getImage(9), 3, 8, false);
                popup.addItemFull(1, "Thích", blogIcon24, typePrimary, textStyle, false);
                popup.addItemFull(2, "Xóa lời bình", blogIcon24, typeAction, textStyle, false);
                popup.addItemFull(3, "Kết bạn", vn.com.garvador.bigone.ImageCache2.getInstance().getImage(9), 5, 8, false);
                popup.layout();
        }

        static void buildFriendMenu(InputPage popup) {
                popup.clear();
                popup.addItemFull(0, "Tài khoản", vn.com.garvador.bigone.ImageCache2.getInstance().getImage(9), 3, 8, false);
                popup.addItemFull(1, "Kết bạn", vn.com.garvador.bigone.ImageCache2.getInstance().getImage(9), 5, 8, false);
                popup.addItemFull(2, "Xem tường", vn.com.garvador.bigone.ImageCache2.getInstance().getImage(9), 2, 8, false);
                popup.addItemFull(3, "Xóa bạn", blogIcon24, typeAction, textStyle, false);
                // addItem takes no code or style arguments, unlike addItemFull; every addItem
                // entry in this class uses ImageCache2 image 41.
                popup.addItem(4, "Mời tham gia BH", vn.com.garvador.bigone.ImageCache2.getInstance().getImage(41), false);
                popup.addItemFull(5, "Mời chơi", vn.com.garvador.bigone.ImageCache2.getInstance().getImage(9), 0, 8, false);
                popup.addItemFull(6, "Chat", vn.com.garvador.bigone.ImageCache2.getInstance().getImage(9), 1, 8, false);
                popup.addItemFull(7, "Thêm liên hệ", vn.com.garvador.bigone.ImageCache2.getInstance().getImage(9), 4, 8, false);
                popup.addItemFull(8, "Tặng quà", vn.com.garvador.bigone.ImageCache2.getInstance().getImage(9), 6, 8, false);
                popup.addItemFull(9, "Chuyển tiền", vn.com.garvador.bigone.ImageCache2.getInstance().getImage(9), 7, 8, false);
                popup.addItemFull(10, "Gửi tin nhắn", blogIcon24, typeMessage, textStyle, false);
                popup.layout();
        }

        public static void buildGroupMemberMenu(InputPage popup) {
                popup.clear();
                popup.addItemFull(0, "Loại khỏi bang", blogIcon24, typeAction, textStyle, false);
                popup.addItem(1, "Đồng ý", vn.com.garvador.bigone.ImageCache2.getInstance().getImage(41), false);
                popup.addItemFull(2, "Mời lại", blogIcon24, typeAction, textStyle, false);
                popup.addItemFull(3, "Không đồng ý", blogIcon24, typeAction, textStyle, false);
                popup.addItemFull(4, "Gửi thông báo", blogIcon24, typeMessage, textStyle, false);
                popup.addItemFull(5, "Tài khoản", vn.com.garvador.bigone.ImageCache2.getInstance().getImage(9), 3, 8, false);
                popup.addItemFull(6, "Kết bạn", vn.com.garvador.bigone.ImageCache2.getInstance().getImage(9), 5, 8, false);
                popup.addItem(7, "Chọn làm PB", vn.com.garvador.bigone.ImageCache2.getInstance().getImage(41), false);
                popup.addItem(8, "Thu hồi PB", vn.com.garvador.bigone.ImageCache2.getInstance().getImage(41), false);
                popup.addItemFull(9, "Chuyển tiền", vn.com.garvador.bigone.ImageCache2.getInstance().getImage(9), 7, 8, false);
                popup.addItemFull(10, "Chat", vn.com.garvador.bigone.ImageCache2.getInstance().getImage(9), 1, 8, false);
                popup.layout();
        }

        /**
         * Builds the same two entries, with the same ids, as buildReplyMenu.
         */
        static void buildAnswerMenu(InputPage popup) {
                popup.clear();
                popup.addItem(0, "Đồng ý", vn.com.garvador.bigone.ImageCache2.getInstance().getImage(41), false);
                popup.addItem(1, "Từ chối", vn.com.garvador.bigone.ImageCache2.getInstance().getImage(41), false);
                popup.layout();
        }

        /**
         * Uses ImageCache2 image 11 with codes 1 and 2 and style 4, unlike the image 9/style 8
         * entries in the other menus.
         */
        public static void buildPhotoSourceMenu(InputPage menu) {
                menu.clear();

                menu.addItemFull(0, "Chụp ảnh", vn.com.garvador.bigone.ImageCache2.getInstance().getImage(11), 1, 4, false);
                menu.addItemFull(1, "Lấy từ điện thoại", vn.com.garvador.bigone.ImageCache2.getInstance().getImage(11), 2, 4, false);
                menu.layout();
        }

        public static void buildGuildMenu(InputPage popup) {
                popup.clear();
                popup.addItemFull(0, "Tường bang", vn.com.garvador.bigone.ImageCache2.getInstance().getImage(9), 2, 8, false);
                popup.addItemFull(1, "Nhập bang", blogIcon24, typePrimary, textStyle, false);
                popup.addItemFull(2, "Rời bang", blogIcon24, typeAction, textStyle, false);
                popup.addItemFull(3, "Chỉnh sửa", blogIcon24, typeSettings, textStyle, false);
                popup.addItemFull(4, "Thành viên", vn.com.garvador.bigone.ImageCache2.getInstance().getImage(9), 5, 8, false);
                popup.addItemFull(5, "Xóa bang", blogIcon24, typeAction, textStyle, false);
                popup.addItemFull(6, "Tài khoản BC", vn.com.garvador.bigone.ImageCache2.getInstance().getImage(9), 3, 8, false);
                // The label comes from GuildMessages rather than a literal, and this entry pairs
                // groupIcon16 with the private styleCode and itemStyle values.
                popup.addItemFull(7, vn.com.garvador.bigone.GuildMessages.changeLeaderPrompt, groupIcon16, styleCode, itemStyle, false);
                popup.addItemFull(8, "Xem ảnh", blogIcon24, typeView, textStyle, false);
                popup.layout();
        }

        public static void buildReplyMenu(InputPage popup) {
                popup.clear();
                popup.addItem(0, "Đồng ý", vn.com.garvador.bigone.ImageCache2.getInstance().getImage(41), false);
                popup.addItem(1, "Từ chối", vn.com.garvador.bigone.ImageCache2.getInstance().getImage(41), false);
                popup.layout();
        }

        public static void buildGuildInfoMenu(InputPage popup) {
                popup.clear();
                popup.addItem(0, "Cấp độ", vn.com.garvador.bigone.ImageCache2.getInstance().getImage(41), false);
                popup.addItem(1, "Ngày tạo", vn.com.garvador.bigone.ImageCache2.getInstance().getImage(41), false);
                popup.addItem(2, "Lượng thành viên", vn.com.garvador.bigone.ImageCache2.getInstance().getImage(41), false);
                popup.addItem(3, "Số lượt xem", vn.com.garvador.bigone.ImageCache2.getInstance().getImage(41), false);
                popup.layout();
        }

        /**
         * Hands sendTextOnly, data and the constant 13 to a new ImageSaver, then runs it on a new
         * thread and returns at once; the caller gets no result or error back from this method.
         */
        public static void sendBytesAsync(final byte[] data, final int count, final String sendTextOnly) {
                Runnable saver = new ImageSaver(sendTextOnly, data, 13);
                new Thread(saver).start();

        }

        /**
         * Checks the amount text before starting screen 126. Parse failures are swallowed and
         * leave transferAmt at 0, so non-numeric text and values too large for an int get the same
         * rejection as zero.
         */
        public static void sendTransfer(vn.com.garvador.bigone.BaseScreen screen, int content, String transferStr, byte selected) {
                int transferAmt = 0;
                try {
                        transferAmt = Integer.parseInt(transferStr);
                } catch (Exception e) {
                }
                // The accepted range is 1 to 10,000,000 inclusive. "500" passes; "0", "-5" and
                // "10000001" show the error popup and return without starting the screen.
                if (transferAmt <= 0 || transferAmt > 10000000) {
                        vn.com.garvador.bigone.GameApp.showPopup(-1, "Số tiền chuyển không hợp lệ", screen);
                        return;
                }
                // Packed as Integer, Integer, Byte in the order content, amount, selected, so any
                // reader of these arguments has to unbox them in that order and with those types.
                vn.com.garvador.bigone.GameApp.startScreenWithArgs(screen, 126, true,
                        new Object[]{new Integer(content), new Integer(transferAmt), new Byte(selected)});
        }

        /**
         * Names must be 4 to 20 characters inclusive, and the null test comes first so length() is
         * never called on null. "abc" is rejected, while "abcd" starts screen 153 with the action
         * and the name.
         */
        public static void sendNameRequest(vn.com.garvador.bigone.BaseScreen screen, int action, String name) {
                if (name == null || name.length() < 4 || name.length() > 20) {
                        vn.com.garvador.bigone.GameApp.showPopup(-1, vn.com.garvador.bigone.GuildMessages.invalidLeaderName, screen);
                        return;
                }
                vn.com.garvador.bigone.GameApp.startScreenWithArgs(screen, 153, true,
                        new Object[]{new Integer(action), name});
        }
}
