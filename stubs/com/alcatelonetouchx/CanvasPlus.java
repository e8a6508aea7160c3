/*
 * Stand-in for the phone vendor's canvas class com.alcatelonetouchx.CanvasPlus, which no registry
 * serves. Written from the client's own calls only: an lcdui Canvas that hands the key events to
 * the subclasses' keyPressee / keyReleasee / keyRepeatee hooks.
 */
package com.alcatelonetouchx;

import javax.microedition.lcdui.Canvas;

public abstract class CanvasPlus extends Canvas {

    protected void keyPressed(int keyCode) {
        keyPressee(keyCode);
    }

    protected void keyReleased(int keyCode) {
        keyReleasee(keyCode);
    }

    protected void keyRepeated(int keyCode) {
        keyRepeatee(keyCode);
    }

    public void keyPressee(int keyCode) {
    }

    protected void keyReleasee(int keyCode) {
    }

    public void keyRepeatee(int keyCode) {
    }
}
