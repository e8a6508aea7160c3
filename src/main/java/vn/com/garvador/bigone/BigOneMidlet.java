package vn.com.garvador.bigone;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that the phone starts: the first startApp hands it to GameApp.start.
 */
public final class BigOneMidlet extends MIDlet {
    private boolean started;

    protected void startApp() {
        // startApp runs again on resume after pauseApp. The flag lets only the first call start
        // the game.
        if (!started) {
            started = true;
            GameApp.start(this);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        GameApp.exitApp();
    }

    // Dials a number through the phone (the hotline in the main menu).
    public void makeACall(String number) {
        try {
            // If the phone cannot dial, the exception is only printed and the player is shown
            // nothing.
            platformRequest("tel:" + number);
        } catch (ConnectionNotFoundException e) {
            e.printStackTrace();
        }
    }
}
