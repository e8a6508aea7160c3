package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

/**
 * A stand-in for the JSR-135 (MMAPI) interface javax.microedition.media.control.VideoControl, which
 * MicroEmulator 2.0.4 lacks. It declares only the members the client calls; on a phone the
 * platform's own interface is used.
 */
public interface VideoControl extends Control {
    int USE_DIRECT_VIDEO = 1;

    Object initDisplayMode(int mode, Object arg);

    void setVisible(boolean visible);

    byte[] getSnapshot(String imageType) throws MediaException;
}
