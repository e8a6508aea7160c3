/*
 * Contract for anything drawn into a given rectangle, with an optional highlighted state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// ###############################################################################
// painter interface
public interface Paintable {
    void paint(Graphics graphics, int x, int y, int width, int height, boolean highlighted);
}
