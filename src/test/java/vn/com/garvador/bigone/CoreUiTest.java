package vn.com.garvador.bigone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.CheckBoxItem;
import unnamed.Form2;
import unnamed.ListItem;
import unnamed.MultiTapTextField;
import unnamed.ScrollList2;

/** Keys, taps, popups, text entry and the emoticon picker, on the login form the program starts with. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CoreUiTest {
    static LoginScreen login;
    static Form2 form;
    static MultiTapTextField nick;

    @BeforeClass
    public static void startAtLogin() throws Exception {
        Phone.start(new File("target/phone-coreui"));
        login = Phone.waitFor(LoginScreen.class, 15000);
        Thread.sleep(300);
        form = (Form2) LobbyTest.get(login, "form");
        nick = (MultiTapTextField) LobbyTest.get(login, "nickInput");
    }

    @Test
    public void a_keysAndTapsReachTheScreen() throws Exception {
        assertSame(nick, form.getFocused());
        Phone.press(Phone.DOWN);
        assertSame(LobbyTest.get(login, "passwordInput"), form.getFocused());
        Phone.press(Phone.DOWN);
        CheckBoxItem remember = (CheckBoxItem) LobbyTest.get(login, "rememberCheckBox");
        assertSame(remember, form.getFocused());
        boolean checked = remember.isChecked();
        Phone.press(Phone.FIRE);
        assertNotEquals("fire toggles the box", checked, remember.isChecked());
        Phone.tap(remember.getX() + 5, form.getY() + remember.getY() + 8);
        assertEquals("a tap on it toggles it back", checked, remember.isChecked());
        Phone.press(Phone.SOFT_LEFT);
        assertTrue("left soft opens the menu", login.menuOpen);
        Phone.press(Phone.SOFT_RIGHT);
        assertFalse("right soft closes it", login.menuOpen);
        Phone.tap(nick.getX() + 10, form.getY() + nick.getY() + 5);
        assertSame("a tap focuses the field", nick, form.getFocused());
    }

    @Test
    public void b_popupShowsAndRightSoftClosesIt() throws Exception {
        while (!"bt_login".equals(form.getFocused().getTag())) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE); // no nick yet: the login asks for one in a popup
        assertEquals("Vui lòng nhập tên nick", Phone.popupText());
        Phone.press(Phone.SOFT_RIGHT);
        assertTrue(GameApp.popupStack.empty());
        assertSame(login, GameApp.currentScreen);
    }

    @Test
    public void c_multiTapAndThePhoneTextBoxFillTheField() throws Exception {
        form.setFocus(nick);
        int[] keys = {4, 4, 3, 3, 5, 5, 5, -1, 5, 5, 5, 6, 6, 6};
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] < 0) {
                Thread.sleep(1100); // the same key after a second starts a new letter
            } else {
                Phone.press('0' + keys[i]);
            }
        }
        assertEquals("hello", nick.getInputText());
        Phone.type("hello2"); // fire opens the phone's TextBox, its OK hands the text back
        assertEquals("hello2", nick.getInputText());
        assertSame(GameApp.gameCanvas, Display.getDisplay(GameApp.midlet).getCurrent());
        // the same key pressed again at once after a clear types a new letter, leaving the one before it
        Phone.press('2');
        Phone.press(-8); // clear
        Phone.press('2');
        assertEquals("hello2a", nick.getInputText());
    }

    @Test
    public void d_emoticonPickerOpensOnTheLobbyChatTab() throws Exception {
        MainScreen lobby = MainScreen.getInstance();
        GameApp.changeScreen(lobby, 0);
        Phone.tap(160, 10); // the "Chat" tab
        Phone.press(Phone.SOFT_LEFT); // "Cảm xúc"
        assertTrue(lobby.editorOpen);
        int[] screen = Phone.pixels();
        int x = GameApp.emoticonPicker.getX() - 1, y = GameApp.emoticonPicker.getY() - 1;
        assertEquals("picker frame drawn", 0xA0A0A0, screen[y * 240 + x] & 0xFFFFFF);
        Phone.press(Phone.SOFT_RIGHT);
        assertFalse(lobby.editorOpen);
    }

    /** Text with emoticon codes is measured and drawn; the emptied codes of the table match nothing. */
    @Test(timeout = 5000)
    public void e_textWithEmoticonCodesIsMeasured() {
        assertEquals(16 + GameApp.blackFont.iconStringWidth("a"), GameApp.blackFont.iconStringWidth(":)a"));
    }

    /**
     * The list with a taller selected row, placed low: scrolled to its end, its bottom rows are hit; a
     * cleared selection reads as none; with no selectable row the keys do not hang it.
     */
    @Test(timeout = 5000)
    public void f_scrollListRowsAndSelection() {
        final boolean[] selectable = {true};
        java.util.Vector items = new java.util.Vector();
        for (int i = 0; i < 30; i++) {
            items.addElement(new ListItem() {
                public void paintItem(javax.microedition.lcdui.Graphics g, int x, int y, int width, int height, boolean selected) { }
                public boolean isSelectable() { return selectable[0]; }
                public int getId() { return 0; }
                public void onTick(long elapsed) { }
                public void onHide() { }
            });
        }
        ScrollList2 list = new ScrollList2(240, 100, 20, GameApp.gameCanvas);
        list.setPosition(0, 100);
        list.setItems(items);
        list.layout();
        list.setSelectedIndex(29);
        list.update(300);
        list.findItemAt(10, 165); // the row above the last, at the list's bottom
        assertEquals(28, list.getSelectedIndex());
        list.setSelectedIndex(-1);
        assertEquals(null, list.getSelectedItem());
        list.setSelectedIndex(5);
        selectable[0] = false;
        list.moveSelection(true);
        assertEquals(5, list.getSelectedIndex());
    }
}
