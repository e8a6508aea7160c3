/*
 * Callback pair for drawing onto a Graphics and receiving a key code.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Listener {
  public void render(final Graphics g);

  public void handleKey(final int keyCode);
}
