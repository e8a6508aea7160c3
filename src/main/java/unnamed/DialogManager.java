/*
 * Shows one page of comments as a scrolling list: a header row at index 0, the comment rows, then
 * a text input row at the end. setComments builds that list from a delivered page. Paging by soft
 * keys 2/3 or by touching the top corners moves currentIndex and asks screen 64 for the new page,
 * and setHeader is called first so the header carries over. Selecting a middle row opens the
 * option page, handled in onListSelect, while selecting the last row posts its text. Posting and
 * deleting both change the header's counter through adjustCount, and getStateArgs and restoreState
 * save and reload header, reply flag, tag, page and sort order.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import vn.com.garvador.bigone.BaseScreen;
import vn.com.garvador.bigone.GameApp;
import vn.com.garvador.bigone.ImageCache2;
import vn.com.garvador.bigone.MessageBox;

public final class DialogManager extends BaseScreen
{
    /**
     * Lazily created by getInstance and dropped by clearInstance; the constructor is public, so
     * other instances can still be made directly.
     */
    private static DialogManager instance;
    private ScrollList list;

    /** Items hiện tại trong list. */
    private Vector items;

    private InputPage inputPage;
    /**
     * When true, option 2 of the choice page is checked for every comment; when false, only for
     * comments whose order equals the current user's id.
     */
    private boolean replyAllowed;

    /** Trang comment hiện tại (0-based). */
    private int currentIndex;

    /** Tổng số trang comment. */
    private int pageCount;

    /**
     * Sort type of the current page; it is passed along with every page, post and restore request
     * so the reloaded page keeps the same ordering.
     */
    private byte sortOrder;

    /**
     * Row that setComments puts at index 0 when it rebuilds the list; it is set only through
     * setHeader and stays null until then.
     */
    private ListItem5 header = null;

    public static DialogManager getInstance()
    {
        if (instance == null)
            instance = new DialogManager();
        return instance;
    }

    public DialogManager()
    {
        screenId = 24;
        // The list is 41 pixels shorter than the screen and starts at y 20, leaving the top band
        // for the title and page arrows that onPointerPressed tests against.
        list = new ScrollList(
            getScreenWidth(), getScreenHeight() - 41, GameApp.gameCanvas);
        list.setPosition(0, 20);
        items = new Vector();
        inputPage = new InputPage(
            "Lựa chọn", GameApp.whiteFont, 131, 5, GameApp.gameCanvas);
        AppResources.buildCommentMenu(inputPage);
        // Offset 1 marks this page as the comment choice page; onListSelect only reacts when the
        // open list box reports this offset.
        inputPage.setOffset(1);
        tag = 0;
        replyAllowed = true;
        setHandler(list);
        // The menu has a single entry, id 0, which onMenuItem handles.
        menu = new MenuList(GameApp.whiteFont, 5, GameApp.gameCanvas);
        menu.addItem(0, "Màn hình chính", false);
        menu.layout();
    }

    public static void clearInstance()
    {
        instance = null;
    }

    public void paintContent(Graphics g)
    {
        int w = getScreenWidth();
        paintBackgroundCentered(g);
        list.paint(g);
        paintTitle(g);

        // The previous arrow shows only after the first page, and the next arrow only when pages
        // exist and this is not the last; with pageCount 3, page index 0 shows only the right
        // arrow and index 2 only the left.
        if (currentIndex > 0)
            g.drawImage(ImageCache2.getInstance().getImage(37), 5, 9, 6);
        if (currentIndex != pageCount - 1 && pageCount != 0)
            g.drawImage(ImageCache2.getInstance().getImage(36), w - 5, 9, 10);

        paintAll(g);
        paintMenu(g);
        paintActiveOverlay(g);
        paintSoftKeys(g);
    }

    private void updateTitle()
    {
        // With pageCount 1 the title is "Bình luận"; with pageCount 4 and currentIndex 1 it is
        // "Bình luận 2/4"; with no pages it is "Bình luận (0)".
        if (pageCount > 0)
        {
            if (pageCount == 1)
                setTitle("Bình luận");
            else
                setTitle("Bình luận " + (currentIndex + 1) + "/" + pageCount);
        }
        else
            setTitle("Bình luận (0)");
    }

    protected void onSelect()
    {
        // Bình luận ở giữa: mở menu lựa chọn.
        // Item cuối: xử lý theo loại item.
        int i = list.getSelectedIndex();
        // items is the same vector handed to the list in setComments, so list indexes and items
        // indexes line up: 0 is the header and size() - 1 is the input row.
        int last = items.size() - 1;
        if (i == 0)
            return; // header
        if (i < last)
        {
            CountItem comment = (CountItem)list.getItem(i);
            // Option 2 is checked when replies are allowed or the comment is the user's own;
            // option 3 is checked only for another user's comment whose kind is not 1.
            inputPage.setItemChecked(2, replyAllowed | comment.order == GameApp.userInfo.id);
            inputPage.setItemChecked(3, comment.getKind() != 1 & comment.order != GameApp.userInfo.id);
            inputPage.layout();
            listBox = inputPage;
            listOpen = true;
            refreshSoftKeys();
            GameApp.resetRepaintTimer();
            return;
        }
        DialogManager screen = this;
        ListItem5 _item8 = (ListItem5)screen.list.getSelectedItem();
        // The last row's index decides the action: 0 opens a message box for its callback child, 1
        // posts the typed comment, and any other value does nothing.
        int kind8 = _item8.getIndex();

        if (kind8 == 0)
        {
            ListCallback callback8 = (ListCallback)_item8.getChild();
            MessageBox box8 = new MessageBox(screen, callback8, MessageBox.mode29, true);
            // The box is stored as pending input only when the callback reports itself active.
            if (callback8.isActive()) screen.pendingInput = box8;
            GameApp.showDisplayable(box8);
        }
        else if (kind8 == 1)
        {
            // Ô nhập bình luận.
            // — Nếu rỗng → popup "Yêu cầu nhập text".
            // — Nếu có → gửi bình luận.
            CommentItem ci = (CommentItem)screen.list.getSelectedItem();
            // The text is trimmed, so input made only of spaces is treated as empty and rejected
            // by the popup below.
            String text8 = ci.getTextField().getInputText().trim();
            if (text8.length() == 0)
            {
                GameApp.showPopup(-1, "Yêu cầu nhập text", screen);
                return;
            }
            ListItem5 oldHeader = (ListItem5)screen.list.getItem(0);
            // The current header and reply flag are stored before the request so that a later
            // setComments rebuilds the list with the same header row.
            screen.setHeader(oldHeader, screen.replyAllowed);
            int userId8 = GameApp.userInfo.id;
            Object[] args8 = new Object[] {
                new Integer(screen.tag),
                new Integer(userId8),
                text8,
                new Byte(screen.sortOrder)
            };
            GameApp.startScreenWithArgs(
                screen, 65, true, args8);
            // The header counter goes up right away; the count does not wait for screen 65 to
            // report a result.
            screen.adjustCount((short)1);
        }
    }

    public void refreshSoftKeys()
    {
        if (hasActiveOverlay())
        {
            super.refreshSoftKeys();
        }
        else
        {
            setSoftKeysWithCenter(1, 1,
                1, "Menu", "Trở về", "Chọn");
        }
    }

    public void onSoftKey(int key)
    {
        // The base class handles the key first; paging runs only when no overlay is open, and keys
        // other than 2 and 3 fall through scrollComments untouched.
        super.onSoftKey(key);
        // Khi không có overlay nào, phím 2/3 chuyển trang bình luận
        if (!hasActiveOverlay())
        {
            scrollComments(key);
        }
    }

    /**
     * Chuyển sang trang bình luận trước/sau.
     * @param dir 3 = trang sau, 2 = trang trước
     */
    private void scrollComments(int dir)
    {
        // Both cases keep currentIndex within 0..pageCount - 1; with pageCount 3 and currentIndex
        // 2, a next request does nothing. The title changes before the new page arrives, and
        // screen 64 gets tag, new page index and sort order.
        switch (dir)
        {
            case 2: // trang trước
                if (currentIndex > 0)
                {
                    currentIndex--;
                    updateTitle();
                    setHeader((ListItem5)list.getItem(0), replyAllowed);
                    Object[] args = new Object[] {
                        new Integer(tag),
                        new Integer(currentIndex),
                        new Byte(sortOrder)
                    };
                    GameApp.startScreenWithArgs(
                        this, 64, true, args);
                }
                break;
            case 3: // trang sau
                if (currentIndex < pageCount - 1)
                {
                    currentIndex++;
                    updateTitle();
                    setHeader((ListItem5)list.getItem(0), replyAllowed);
                    Object[] args = new Object[] {
                        new Integer(tag),
                        new Integer(currentIndex),
                        new Byte(sortOrder)
                    };
                    GameApp.startScreenWithArgs(
                        this, 64, true, args);
                }
                break;
        }
    }

    /** Cập nhật trang bình luận. */
    public void setComments(int tag, int totalPages, int pageIdx,
            CountItem[] comments, byte sortType)
    {
        // Example: a header plus three comments gives items [header, c1, c2, c3, input], with the
        // input row at index 4.
        this.tag = tag;
        this.pageCount = totalPages;
        this.currentIndex = pageIdx;
        this.sortOrder = sortType;
        updateTitle();
        // Khi có header: xóa danh sách cũ và đặt header lên đầu (header + comments + input)
        if (header != null)
        {
            items.removeAllElements();
            items.addElement(header);
        }
        for (int i = 0; i < comments.length; i++)
            items.addElement(comments[i]);
        // The input row is always last and shows the current user's avatar.
        items.addElement(new CommentItem(0, GameApp.modeId));
        list.setItems(items);
        list.layout();
        // Index 1 is the first row after the header, so a fresh page opens on its first comment
        // or, when the page is empty, on the input row.
        list.setSelectedIndex(1);
    }

    public void onListSelect(int id)
    {
        super.onListSelect(id);
        // Only the comment choice page (offset 1) is handled here, and each id acts on the comment
        // that is selected in the list.
        if (listBox.getOffset() == 1)
        {
            CountItem comment = (CountItem)list.getSelectedItem();
            if (id == 0)
            {
                UserMenuScreen menu0 = UserMenuScreen.getInstance();
                // This screen is pushed onto the user menu so that screen can return here; screen
                // 69 then receives the comment's order value.
                menu0.pushScreen(this);
                GameApp.startScreenWithArgs(
                    this, 69, true, new Object[] {
                        new Integer(comment.order)
                    });
            }
            else if (id == 1)
            {
                int userId1 = GameApp.userInfo.id;
                int tag1 = tag;
                setHeader((ListItem5)list.getItem(0), replyAllowed);
                // Screen 67 gets comment id, user id, tag, the constant 1, the current page index
                // and the constant 6.
                GameApp.startScreenWithArgs(
                    this, 67, true, new Object[] {
                        new Integer(comment.id),
                        new Integer(userId1),
                        new Integer(tag1),
                        new Byte((byte)1),
                        new Integer(currentIndex),
                        new Byte((byte)6)
                    });
            }
            else if (id == 2)
            {
                // Xóa bình luận. Xác nhận trước khi gửi request.
                GameApp.showPopup(23, "Bạn có đồng ý xóa bình luận này?", this);
            }
            else if (id == 3)
            {
                // The shared instance, not this, is passed as the source screen for request 72.
                BaseScreen menu3 = instance;
                GameApp.startScreenWithArgs(
                    menu3, 72, true, new Object[] {
                        new Integer(GameApp.userInfo.id),
                        new Integer(comment.order)
                    });
            }
            // Whatever id was chosen, the choice page closes and the soft keys go back to the list
            // set.
            listOpen = false;
            refreshSoftKeys();
            GameApp.resetRepaintTimer();
        }
    }

    /** Set item đầu tiên trong list.
     *  @param header  Item đại diện cho dòng đầu tiên
     *  @param replyEnabled true thì mục 2 của menu lựa chọn bật cho mọi bình luận
     */
    public void setHeader(ListItem5 header, boolean replyEnabled)
    {
        this.header = header;
        replyAllowed = replyEnabled;
    }

    public void onEnter()
    {
        int count = items.size();
        // Rows 1 to count - 2 are taken as comments; with count 2 the loop does not run and the
        // input row keeps its icon.
        for (int i = 1; i < count - 1; i++)
        {
            CountItem comment = (CountItem)items.elementAt(i);
            comment.setIcon(null);
        }
        if (count > 2)
        {
            CommentItem input = (CommentItem)items.elementAt(count - 1);
            input.setIcon(null);
        }
    }

    /** Xóa bình luận đang chọn. */
    public void onListClose()
    {
        // Screen 68 gets comment id, tag and the constant 6; the row is then removed locally
        // without waiting for a reply.
        CountItem comment = (CountItem)list.getSelectedItem();
        int _commentId = comment.id;

        // Gửi yêu cầu xóa
        int commentId = _commentId;
        int tag = this.tag;

        Object[] args = new Object[] {
            new Integer(commentId),
            new Integer(tag),
            new Byte((byte)6)
        };
        GameApp.startScreenWithArgs(
            this, 68, true, args);

        // Xóa khỏi UI
        int index = list.getSelectedIndex();
        items.removeElementAt(index);
        list.setItems(items);
        list.layout();
        // The row before the removed one becomes selected; removing index 3 selects 2, and
        // removing index 0 keeps index 0.
        list.setSelectedIndex(index > 0 ? index - 1 : 0);

        // Giảm đếm bình luận
        adjustCount((short)-1);
    }

    /**
     * The header row's class decides which counter changes; a header of any other class leaves
     * every counter as it is. The sum is cast to short, so it wraps past 32767.
     */
    private void adjustCount(short delta)
    {
        ListItem5 item0 = (ListItem5)items.elementAt(0);
        if (item0 instanceof WallPost)
        {
            WallPost ce = (WallPost)items.elementAt(0);
            ce.setCount((short)(ce.getCount() + delta));
        }
        else if (item0 instanceof IconItem)
        {
            IconItem ii = (IconItem)items.elementAt(0);
            ii.setState((short)(ii.getState() + delta));
            // Đồng bộ số bình luận với fileInfo của ChapterViewScreen
            ChapterViewScreen cv = ChapterViewScreen.getInstance();
            // For an IconItem header the same delta is also applied to ChapterViewScreen's
            // fileInfo.height, but only when fileInfo exists.
            if (cv.fileInfo != null)
                cv.fileInfo.height += delta;
        }
        else if (item0 instanceof ListEntryItem)
        {
            ListEntryItem lei = (ListEntryItem)items.elementAt(0);
            lei.setState((short)(lei.getState() + delta));
        }
        else if (item0 instanceof MessageRow)
        {
            MessageRow vi = (MessageRow)items.elementAt(0);
            vi.setCount((short)(vi.getCount() + delta));
        }
    }

    protected void onMenuItem(int index)
    {
        switch (index)
        {
            case 0:
            {
                MainMenuScreen menu0 = MainMenuScreen.getInstance();
                menu0.openScreen(2);
                break;
            }
        }
    }

    /** Trả về trạng thái hiện tại (header + trang + sortOrder) để khôi phục bằng restoreState. */
    public Object[] getStateArgs()
    {
        int _pageIdx = currentIndex;
        int _sortType = sortOrder;
        return new Object[] {
            (ListItem5)list.getItem(0),
            new Byte((byte)(replyAllowed ? 1 : 0)),
            new Integer(tag),
            new Integer(_pageIdx),
            new Byte((byte)_sortType)
        };
    }

    /** Khôi phục trạng thái đã lưu và tải lại trang bình luận. */
    public void restoreState(Object[] args)
    {
        // args[2..4] are passed on unchanged as tag, page index and sort order, the same order
        // scrollComments sends to screen 64.
        AppResources.loggedIn = true;
        setHeader((ListItem5)args[0], ((Byte)args[1]).byteValue() == 1);
        // Tải lại trang bình luận từ state đã lưu
        GameApp.startScreenWithArgs(
            this, 64, true, new Object[] {
                args[2], args[3], args[4]
            });
    }

    public void onPointerPressed(int ptX, int ptY)
    {
        super.onPointerPressed(ptX, ptY);
        // Chạm góc trên phải = trang sau
        // Chạm góc trên trái = trang trước
        if (ptX > getScreenWidth() - 15 && ptY < 20)
            scrollComments(3);
        else if (ptX < 15 && ptY < 20)
            scrollComments(2);
    }
}
