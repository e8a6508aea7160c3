/*
 * Shows Paintable items in a grid of columns and scrolls it vertically using the scroll state of
 * ScrollableItem. setItems resets selection and scroll, layout then counts rows, sets the scroll
 * height and selects the first cell, and paint draws only the rows that fall in the viewport. Key
 * codes 221–224 go through onCommand to the move methods, which wrap at the edges, scroll the
 * selected row into view and report the linear index to the listener. The selection is stored as a
 * column/row pair whose linear index is column + row * columnCount. findItemAt turns a touch point
 * into the same pair.
 */
package unnamed;

import com.alcatelonetouchx.CanvasPlus;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import vn.com.garvador.bigone.GameApp;

public final class ListBox extends ScrollableItem implements ScrollListener
{
    /**
     * When false, left and right keys at the edge of the grid are not consumed, so onKey returns
     * false and the caller can handle them.
     */
    private boolean navEnabled;
    /**
     * -1 in either field means nothing is selected; getSelectedIndex then returns -1.
     */
    private int selectedColumn, selectedRow;

    /** Chiều rộng + cao của mỗi cell. */
    private int cellWidth, cellHeight;

    /** Khoảng cách ngang/dọc giữa các cell. */
    private int gapX, gapY;

    /** Dòng đầu tiên hiển thị trong vùng hiển thị. */
    private int firstRow = 0;

    /** Số dòng đang hiển thị. */
    private int visibleRows;

    /** Số cột. */
    private int columnCount;

    private Vector items;

    /** Cho phép wrap di chuyển lên/xuống khi vượt biên. */
    private boolean wrapRows;

    private Listener listener;

    public ListBox(int width, int height, int cellWidth, int cellHeight, CanvasPlus canvas)
    {
        super(width, height);
        items = null;
        selectedColumn = -1;
        selectedRow = -1;
        anchor = 20;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        super.canvas = canvas;
        navEnabled = true;

        // Số cột = chiều rộng / (chiều rộng cell + 3)
        columnCount = width / (cellWidth + 2 + 1);

        // Tính gap đều nhau
        gapX = (width - (cellWidth * columnCount)) / columnCount;
        gapY = 2;

        wrapRows = true;
    }

    public void disableNav(boolean disable)
    {
        navEnabled = false;
    }

    public void setGapX(int gap)
    {
        gapX = gap;
    }

    public void setGapY(int gap)
    {
        gapY = gap;
    }

    public void setColumnCount(int count)
    {
        // gapX is not recomputed here, so a caller that changes the column count sets the gap as
        // well.
        columnCount = count;
    }

    public void disableWrap(boolean disable)
    {
        wrapRows = false;
    }

    public void setItems(Vector items)
    {
        // Scroll and selection are reset, but nothing is selected until layout runs.
        scrollStart = 0;
        scrollFrom = 0;
        scrollPos = 0;
        selectedColumn = -1;
        selectedRow = -1;
        this.items = items;
    }

    public void layout()
    {
        if (items != null && items.size() != 0)
        {
            selectedColumn = 0;
            selectedRow = 0;
            // Rows are rounded up: 7 items in 3 columns make 3 rows, so the scroll height is 3 *
            // (cellHeight + gapY) - gapY.
            int rows = items.size() / columnCount;
            if (items.size() % columnCount != 0)
                rows++;
            setMinScroll(rows * (cellHeight + gapY) - gapY);
            if (!needsScroll)
            {
                firstRow = 0;
                // This holds the item count, not the row count; paint's loop stops at the end of
                // the items anyway.
                visibleRows = items.size();
            }
        }
        else
        {
            firstRow = 0;
            visibleRows = 0;
            selectedColumn = -1;
            selectedRow = -1;
            setMinScroll(0);
            needsScroll = false;
        }
    }

    public void paint(Graphics g)
    {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        // The original clip is saved and put back before the listener draws, so the listener can
        // draw outside the list's bounds.
        g.clipRect(x, y, width, height);

        if (needsScroll)
        {
            int rows = items.size() / columnCount;
            if (items.size() % columnCount != 0)
                rows++;
            // scrollStart is negative once scrolled; with y 0, gapY 2, cellHeight 30 and
            // scrollStart -70, firstRow is 69 / 32 = 2. Two extra rows are counted so partly
            // visible rows are drawn, then the count is clipped to the real number of rows.
            firstRow = (-(y + (gapY >> 1) + scrollStart)) / (cellHeight + gapY);
            if (firstRow < 0)
                firstRow = 0;
            visibleRows = (height - scrollStart - y - (gapY >> 1))
                / (cellHeight + gapY) - firstRow + 1 + 1;
            if (firstRow + visibleRows > rows)
                visibleRows = rows - firstRow;
        }

        for (int i = 0; i < columnCount * visibleRows; i++)
        {
            int itemCount = i + (columnCount * firstRow);
            if (itemCount >= items.size())
                break;
            int col = itemCount % columnCount;
            int row = itemCount / columnCount;
            Paintable item = (Paintable)items.elementAt(itemCount);
            // With x 0, cellWidth 40, gapX 4 and column 2: 80 + 2 + 8 = 90; each cell gets half a
            // gap before it and a full gap between cells.
            int destX = x + (col * cellWidth) + (gapX >> 1) + (col * gapX);
            int destY = y + (row * cellHeight) + (gapY >> 1) + (row * gapY) + scrollStart;
            item.paint(g, destX, destY, cellWidth, cellHeight,
                (selectedColumn == col) && (selectedRow == row));
        }

        g.setClip(clipX, clipY, clipW, clipH);
        if (listener != null)
            listener.render(g);
    }

    public void onCommand(int action)
    {
        // Commands: 0 up, 1 down, 2 left, 3 right.
        switch (action)
        {
            case 0:
                moveVertical(false);
                break;
            case 1:
                moveVertical(true);
                break;
            case 2:
                moveHorizontal(false);
                break;
            case 3:
                moveHorizontal(true);
                break;
        }
    }

    private void moveVertical(boolean down)
    {
        int rows = items.size() / columnCount;
        if (items.size() % columnCount != 0)
            rows++;
        if (rows == 0)
            return;
        int oldRow = selectedRow;
        if (down)
        {
            // Moving down from the last row always wraps to row 0, whatever wrapRows says;
            // entering a partial last row moves the column onto the last item. With 7 items in 3
            // columns, row 1 column 2 going down gives index 8 ≥ 7, so the column becomes 0.
            selectedRow++;
            if (selectedRow == rows)
                selectedRow = 0;
            else if (selectedRow == rows - 1)
            {
                if (selectedColumn + (selectedRow * columnCount) >= items.size())
                    selectedColumn = (items.size() - 1) % columnCount;
            }
        }
        else
        {
            selectedRow--;
            if (selectedRow < 0)
            {
                if (wrapRows)
                {
                    selectedRow = rows - 1;
                    if (selectedColumn + (selectedRow * columnCount) >= items.size())
                        selectedColumn = (items.size() - 1) % columnCount;
                }
                else
                    selectedRow = 0;
            }
        }
        if (needsScroll)
        {
            // Going down, the scroll target is the bottom edge of the new row; otherwise it is the
            // top edge. A wrap to row 0 therefore scrolls back to the top.
            if (oldRow < selectedRow)
                startScroll((gapY >> 1) + ((cellHeight + gapY) * selectedRow)
                    + cellHeight + 1);
            else
                startScroll((gapY >> 1) + ((cellHeight + gapY) * selectedRow));
        }
        if (listener != null)
            listener.handleKey(getSelectedIndex());
        touchSelected();
        GameApp.resetRepaintTimer();
    }

    private void moveHorizontal(boolean right)
    {
        int rows = items.size() / columnCount;
        if (items.size() % columnCount != 0)
            rows++;
        if (rows == 0)
            return;
        int oldRow = selectedRow;
        if (right)
        {
            // Past the last column the selection goes to column 0 of the next row; past the last
            // item it goes back to the first cell.
            selectedColumn++;
            if (selectedColumn == columnCount)
            {
                selectedColumn = 0;
                selectedRow++;
                if (selectedRow == rows)
                    selectedRow = 0;
            }
            else if (selectedColumn + (selectedRow * columnCount) > items.size() - 1)
            {
                selectedColumn = 0;
                selectedRow = 0;
            }
        }
        else
        {
            selectedColumn--;
            if (selectedColumn < 0)
            {
                // Before column 0 the selection goes to the last column of the previous row;
                // before the first item it goes to the last item.
                selectedColumn = columnCount - 1;
                selectedRow--;
                if (selectedRow < 0)
                {
                    selectedColumn = (items.size() - 1) % columnCount;
                    selectedRow = rows - 1;
                }
            }
        }
        if (needsScroll)
        {
            // Scrolling happens only when the row changed, since moving within a row cannot leave
            // the viewport.
            if (oldRow < selectedRow)
                startScroll((gapY >> 1) + ((cellHeight + gapY) * selectedRow)
                    + cellHeight + 1);
            else if (oldRow > selectedRow)
                startScroll((gapY >> 1) + ((cellHeight + gapY) * selectedRow));
        }
        if (listener != null)
            listener.handleKey(getSelectedIndex());
        touchSelected();
        GameApp.resetRepaintTimer();
    }

    private void touchSelected()
    {
        if (selectedColumn == -1 || selectedColumn == -1
            || items == null || items.size() == 0)
            return;
        int idx = selectedColumn + (selectedRow * columnCount);
        items.elementAt(idx);
    }

    public boolean onKey(int key)
    {
        // Returns true when the key is used. With navigation off, left is refused at column 0 or
        // with no selection, and right at the last column or the last item.
        switch (key)
        {
            case 221:
                onCommand(0);
                return true;
            case 222:
                onCommand(1);
                return true;
            case 223:
                if (!navEnabled && selectedColumn <= 0)
                    return false;
                onCommand(2);
                return true;
            case 224:
                if (!navEnabled && (selectedColumn == -1 || selectedRow == -1
                    || selectedColumn >= columnCount - 1
                    || selectedColumn + (selectedRow * columnCount) >= items.size() - 1))
                    return false;
                onCommand(3);
                return true;
        }
        return false;
    }

    public int findItemAt(int ptX, int ptY)
    {
        // A cell is hit only when the point lies within the cell and not in a gap. With x 0, gapX
        // 4 and cellWidth 40, ptX 50 gives column (50 - 2) / 44 = 1, and 50 - 2 - 44 = 4 ≤ 40 is
        // inside the cell.
        if (ptX >= (x + gapX) >> 1
            && ptY >= y + gapY + scrollStart
            && super.findItemAt(ptX, ptY) != -1)
        {
            int colFound = (ptX - x - (gapX >> 1)) / (cellWidth + gapX);
            int rowFound = (ptY + (gapY >> 1) - y - scrollStart - gapY) / (cellHeight + gapY);
            if ((columnCount * rowFound) + colFound + 1 <= items.size()
                && ptX - (gapX >> 1) - x - (colFound * (cellWidth + gapX)) <= cellWidth
                && ptY - gapY - y - (gapY >> 1) - scrollStart - (rowFound * (cellHeight + gapY))
                    <= cellHeight)
            {
                int oldCol = selectedColumn;
                selectedColumn = colFound;
                int oldRow = selectedRow;
                selectedRow = rowFound;
                if (listener != null)
                    listener.handleKey(getSelectedIndex());
                if (needsScroll)
                {
                    if (oldRow < selectedRow)
                        startScroll((gapY >> 1) + ((cellHeight + gapY) * selectedRow)
                            + cellHeight + 1);
                    else
                        startScroll((gapY >> 1) + ((cellHeight + gapY) * selectedRow));
                }
                // Returns 1 only when the touched cell was already selected, so a second tap on a
                // cell works as activation; a tap that changes the selection returns -1.
                if (oldCol == selectedColumn && oldRow == selectedRow)
                    return 1;
                else
                    GameApp.resetRepaintTimer();
            }
        }
        return -1;
    }

    public int getSelectedIndex()
    {
        if (selectedColumn == -1 || selectedRow == -1)
            return -1;
        // Column 1, row 2 with 3 columns gives index 7.
        return selectedColumn + (selectedRow * columnCount);
    }

    public void selectFirst(int dummy)
    {
        // The argument is ignored; when the list has items, the first cell is selected and the
        // listener is told.
        int idx = 0;
        if (idx < items.size())
        {
            int col = idx % columnCount;
            int row = idx / columnCount;
            selectedColumn = col;
            selectedRow = row;
            if (listener != null)
                listener.handleKey(getSelectedIndex());
            if (needsScroll)
                startScroll((gapY >> 1) + (cellHeight * (selectedRow + 1)));
        }
    }

    public void update(long timeDelta)
    {
        super.update(timeDelta);
        if (items == null || items.size() == 0)
            return;
        int idx = selectedColumn + (selectedRow * columnCount);
        items.elementAt(idx);
    }

    public void setListener(Listener listener)
    {
        // The listener may be null; every call to it is guarded.
        this.listener = listener;
    }
}
