/*
 * Paints a grid cell: a centred frame from the main menu image chosen by iconIndex, a count badge
 * and a focus overlay image. The count is stored as text, so setCount and getCount convert through
 * a string.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import vn.com.garvador.bigone.GameApp;
import vn.com.garvador.bigone.ImageCache2;

public final class MessageItem implements Paintable
{
    private String title,countText;
    private int iconIndex;
         
    public MessageItem()
    {
        iconIndex=-1;
        this.title="";
        countText="0";
    }
    /**
     * This constructor leaves countText null; paint skips a null count and getCount turns it into
     * 0.
     */
    public MessageItem (int iconIndex, String title)
    {
        this.iconIndex=iconIndex;
        this.title=title;
    }
    
    public void paint(Graphics g,int x,int y, int width,int height, boolean focused)
    {
        ByteUtils.drawFrame(g,
                x+(width>>1),y+(height>>1),Graphics.HCENTER|Graphics.VCENTER,
                AppResources.mainMenuImage,iconIndex,AppResources.listSize);
        // The badge is hidden when the text is empty or exactly "0", e.g. after setCount(0).
        if(countText!=null&&countText.length()>0)
        if(!countText.equals("0"))
            GameApp.blackFont.drawString(g,countText,
                    x+32,y-2,Graphics.LEFT|Graphics.TOP);
        if(focused)
            g.drawImage(ImageCache2.getInstance().getImage(7), 
                    x+(width>>1), y+(height>>1), 
                    Graphics.HCENTER|Graphics.VCENTER);
    }
    
    public int getIconIndex()
    {
        return iconIndex;
    }
    
    public String getTitle()
    {
        return title;
    }
    public void setCount(short count)
    {
        countText=String.valueOf(count);
    }
    public short getCount()
    {
        try
        {
            // Any parse failure, including null text, yields 0.
            short count=Short.parseShort(countText);
            return count;
        }catch (Exception e) {
			return 0;
		}
    }
}
