package vn.com.garvador.bigone;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/** The start: BigOneMidlet, the splash screen loading every resource, then the login screen. */
public class StartTest {
    @Test
    public void splashLoadsResourcesAndOpensLogin() throws Exception {
        Phone.start(new File("target/phone-start"));
        Phone.waitFor(SplashScreen.class, 5000);
        Phone.waitFor(LoginScreen.class, 15000);
        assertTrue("fonts loaded", GameApp.blackFont != null && GameApp.boldFont != null && GameApp.smallRedFont != null);
        // The login form's boxes (light grey text fields) show on the screen.
        int[] screen = Phone.pixels();
        int fields = 0;
        for (int i = 0; i < screen.length; i++) {
            // Counts pixels of the fields' light grey, ignoring alpha. More than 500 means the
            // boxes were really drawn.
            if ((screen[i] & 0xFFFFFF) == 0xE0E0E0) {
                fields++;
            }
        }
        assertTrue("text fields drawn: " + fields, fields > 500);
    }
}
