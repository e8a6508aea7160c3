/*
 * Holds one seated player's display and game state; the seat-painting screens read and change its
 * public fields directly. Each slot gets its own enabled notification panel of width 120.
 */
package vn.com.garvador.bigone;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class PlayerSlot
{
    public int id;
    public String name;
    public byte type;
    public byte level;
    public String balanceText;
    public int avatarId;
    public Image avatar;
    public byte position;
    public boolean host;
    public byte ready;
    public byte slot;
    public byte[] data;
    public boolean selected;
    public int score;
    public NotificationPanel panel;
    
    public PlayerSlot(int id, String name, byte type, byte level, int virtualMoney, int avatarId, byte position, boolean host)
    {
        this.id = id;
        this.name = name;
        this.type = type;
        this.level = level;
        // The amount is kept only as display text with a dollar sign appended, so 500 becomes
        // "500$"; the number itself is not stored.
        this.balanceText = (virtualMoney + "$");
        this.avatarId = avatarId;
        this.position = position;
        this.host = host;
        this.ready = 0;
        this.slot = -1;
        this.panel = new NotificationPanel(120);
        this.panel.setEnabled(true);
        new Vector();
        this.selected = false;
        this.score = 0;
    }
}
