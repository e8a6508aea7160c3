/*
 * List row for one clan. It shows a thumbnail, a bold title with a stats line, an encoded info
 * text, and five single-line labels stacked at the bottom of the row. The labels are prebuilt
 * strings. Callers set the public counters winCount, lossCount and playerCount, then call
 * refreshLabels to rebuild the text; setBonusPercent and setFundAmount each rebuild one label. The
 * row height is fixed at construction from the info text and the five label slots.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import vn.com.garvador.bigone.GameApp;
import vn.com.garvador.bigone.ImageCache2;

// ###############################################################################
// clan list item
public final class TableItem implements ListItem5 {
    public int tableId;
    private String title;
    private TextBox2 infoPanel;
    public int minBet;
    public int imageId;
    private int stake;
    private String ownerName;
    private String potText;
    public byte levelCode;
    public int winCount;
    public int lossCount;
    public int playerCount;
    private Image image = null;
    private int height;
    private String feeText = "";
    private String fundText = "";
    private String onlineText = "";
    private String bonusText = "";
    private String statsText = "";
    public short bonusIndex;
    /**
     * These are offsets from the row's bottom edge for the five bottom labels, each one slot of
     * padding plus mediumGap. With padding 12 and mediumGap 2, gap1 is 14 and gap5 is 70, so the
     * first label starts 70 pixels above the bottom.
     */
    private int gap5 = 5 * (AppResources.padding + AppResources.mediumGap);
    private int gap4 = 4 * (AppResources.padding + AppResources.mediumGap);
    private int gap3 = 3 * (AppResources.padding + AppResources.mediumGap);
    private int gap2 = 2 * (AppResources.padding + AppResources.mediumGap);
    private int gap1 = AppResources.padding + AppResources.mediumGap;

    public TableItem(int tableId, String title, String info, int minBet, int imageId, int stake,
                     String ownerName, String leaderName, byte levelCode, int points, int fee,
                     int online, short bonusPercent, short bonusLevel, int fund) {
        this.tableId = tableId;
        int width = GameApp.gameCanvas.getWidth();
        this.title = title;
        this.infoPanel = new TextBox2(width, 0, 20, GameApp.blackFont);
        this.infoPanel.setEncodedText(true);
        this.infoPanel.setText(info);
        this.infoPanel.setPadding(0, 0);
        this.minBet = minBet;
        this.imageId = imageId;
        int stakeValue = stake;
        TableItem self = this;
        this.stake = stakeValue;
        this.ownerName = ownerName;
        this.potText = new StringBuffer().append("Bang chủ: ").append(leaderName).toString();
        // bonusIndex is 1-based, because paintItem draws frame bonusIndex minus 1.
        this.bonusIndex = 1;
        this.bonusText = new StringBuffer().append("+").append(String.valueOf(0)).append("%").toString();
        this.levelCode = levelCode;
        this.winCount = 0;
        this.lossCount = 0;
        this.playerCount = 0;
        this.feeText = new StringBuffer().append("Bang phí: ").append(ByteUtils.formatNumber(0, '.')).append("xu").toString();
        this.fundText = new StringBuffer().append("Quỹ bang: ").append(ByteUtils.formatNumber(0, '.')).append("xu").toString();
        // The stats line starts from stake and a zero point count. refreshLabels later rebuilds it
        // from stake and winCount.
        this.statsText = new StringBuffer().append("(").append(String.valueOf(stake)).append(" TV, ").append(String.valueOf(0)).append(" Điểm").append(")").toString();
        this.onlineText = new StringBuffer().append("Online: ").append(ByteUtils.formatNumber(0, '.')).append("người").toString();
        TableItem item = this;
        // Leaves room for the thumbnail height (leftMargin), tinyGap and the info text. The next
        // line adds five label slots, which the gap fields measure back from the bottom.
        this.height = AppResources.leftMargin + AppResources.tinyGap + item.infoPanel.getHeight();
        item.height += 5 * AppResources.padding + 5 * AppResources.mediumGap;
    }

    public final void setBonusPercent(short percent) {
        this.bonusText = new StringBuffer().append("+").append(String.valueOf(percent)).append("%").toString();
    }

    public final void setFundAmount(int amount) {
        this.fundText = new StringBuffer().append("Quỹ bang: ").append(ByteUtils.formatNumber(amount, '.')).append("xu").toString();
    }

    /**
     * Rebuilds three labels: the fee from lossCount, the stats from stake and winCount, and the
     * online count from playerCount. Numbers go through ByteUtils.formatNumber with a '.'
     * separator.
     */
    public final void refreshLabels() {
        this.feeText = new StringBuffer().append("Bang phí: ").append(ByteUtils.formatNumber(this.lossCount, '.')).append("xu").toString();
        this.statsText = new StringBuffer().append("(").append(String.valueOf(this.stake)).append(" TV, ").append(String.valueOf(this.winCount)).append(" Điểm").append(")").toString();
        this.onlineText = new StringBuffer().append("Online: ").append(ByteUtils.formatNumber(this.playerCount, '.')).append("người").toString();
    }

    public final int getId() {
        return this.tableId;
    }

    public final void onTick(long time) {
    }

    public final boolean isSelectable() {
        return true;
    }

    public final int getHeight() {
        return this.height;
    }

    public final void onHide() {
    }

    /**
     * Rows take no part in indexing, key handling, children or hit testing, so these return
     * neutral values.
     */
    public final int getIndex() {
        return -1;
    }

    public final boolean handleKey(boolean first, boolean second) {
        return false;
    }

    public final Widget getChild() {
        return null;
    }

    public final int findPosition(int key, int x, int y, int width, int height) {
        return -1;
    }

    public final void paintItem(Graphics graphics, int x, int y, int width, int height, boolean selected) {
        if (selected) {
            graphics.setColor(AppResources.highlightColor);
            graphics.fillRect(0, y, width, height);
        }

        // The type 1 thumbnail is fetched lazily and retried on each paint while the cache returns
        // null.
        if (this.imageId != -1) {
            if (this.image == null) {
                this.image = ImageCache.getInstance().getImage(this.imageId, (byte) 1);
            }

            if (this.image != null) {
                graphics.drawImage(this.image, 0, y, 20);
            }
        }

        // Text to the right of the thumbnail starts at leftMargin plus smallGap.
        GameApp.smallFont.drawStringBold(graphics, this.title, 0 + AppResources.leftMargin + AppResources.smallGap, y, 20);
        GameApp.blackFont.drawString(graphics, this.statsText, 0 + AppResources.leftMargin + AppResources.smallGap, y + AppResources.padding + AppResources.tinyGap + 5, 20);
        this.infoPanel.paint(graphics, 0 + AppResources.smallGap, y + AppResources.leftMargin + AppResources.tinyGap);
        GameApp.smallFont.drawString(graphics, this.potText, 0, y + this.height - this.gap5, 20);
        // Draws one frame from ImageCache2 image 12, chosen by bonusIndex minus 1, to the left of
        // the bonus percent.
        ByteUtils.drawFrame(graphics, width - 57, y + this.height - this.gap5, 24, ImageCache2.getInstance().getImage(12), this.bonusIndex - 1, 9);
        GameApp.smallFont.drawString(graphics, this.bonusText, width - 33, y + this.height - this.gap5, 20);
        GameApp.smallFont.drawString(graphics, this.feeText, 0, y + this.height - this.gap4, 20);
        GameApp.smallFont.drawString(graphics, this.fundText, 0, y + this.height - this.gap3, 20);
        GameApp.smallFont.drawString(graphics, this.onlineText, 0, y + this.height - this.gap2, 20);
        // Anchor 24 is TOP|RIGHT, so the owner name ends at the row's right edge.
        GameApp.blackFont.drawString(graphics, this.ownerName, width + 0, y + this.height - this.gap1, 24);
        graphics.setColor(AppResources.separatorColor);
        // Draws the separator on the row's last pixel line.
        graphics.drawLine(0, y + this.height - 1, 0 + GameApp.gameCanvas.getWidth(), y + this.height - 1);
    }
}
