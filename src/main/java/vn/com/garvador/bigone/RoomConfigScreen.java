/*
 * Collects fee, player limit, room name, password and chat minutes for a chat room in a scrolling
 * form, and passes them to GameApp as screen action 139 when the menu key is pressed. One instance
 * is built lazily by getInstance and kept, typed values included, until clearInstance drops it.
 * Selecting a text field opens a MessageBox with that field as its callback.
 */
package vn.com.garvador.bigone;

import javax.microedition.lcdui.Graphics;

import unnamed.SwitchBar;
import unnamed.Form2;
import unnamed.MultiTapTextField;
import unnamed.ListCallback;
import unnamed.TextLabel;
import unnamed.Widget;

public final class RoomConfigScreen extends BaseScreen
{
    private static RoomConfigScreen instance;
    private Form2 form;
    private TextLabel feeLabel;
    private MultiTapTextField feeField;
    private TextLabel limitLabel;
    private MultiTapTextField limitField;
    private TextLabel nameLabel;
    private MultiTapTextField roomNameField;
    private TextLabel passwordLabel;
    private MultiTapTextField passwordField;
    private TextLabel chatTimeLabel;
    private SwitchBar chatTimeChoice;
    
    public RoomConfigScreen()
    {
        this.screenId = 14;
        // The form spans the full width and the screen height less 44, starting at y = 21, so it
        // leaves 21 pixels above it and 23 below it.
        this.form = new Form2(getScreenWidth(), getScreenHeight() - 44, GameApp.gameCanvas);
        this.form.setPosition(0, 21);
        this.feeLabel = new TextLabel("Phí tham gia:", GameApp.whiteFont);
        this.feeLabel.setPosition(3, 0);
        this.form.add(this.feeLabel);
        this.feeField = new MultiTapTextField(90, 18, GameApp.blackFont);
        // Only the fee and limit fields get mode 2, and these are the two values onMenuKey parses
        // as integers.
        this.feeField.addMode(2);
        this.feeField.setPosition(10, 20);
        this.form.add(this.feeField);
        this.limitLabel = new TextLabel("Giới hạn số lượng người:", GameApp.whiteFont);
        this.limitLabel.setPosition(3, 45);
        this.form.add(this.limitLabel);
        this.limitField = new MultiTapTextField(90, 18, GameApp.blackFont);
        this.limitField.addMode(2);
        this.limitField.setPosition(10, 65);
        this.form.add(this.limitField);
        this.nameLabel = new TextLabel("Tên phòng:", GameApp.whiteFont);
        this.nameLabel.setPosition(3, 90);
        this.form.add(this.nameLabel);
        this.roomNameField = new MultiTapTextField(90, 18, GameApp.blackFont);
        this.roomNameField.setPosition(10, 110);
        this.roomNameField.setMaxLength(60);
        this.form.add(this.roomNameField);
        this.passwordLabel = new TextLabel("Mật khẩu:", GameApp.whiteFont);
        this.passwordLabel.setPosition(3, 130);
        this.form.add(this.passwordLabel);
        this.passwordField = new MultiTapTextField(90, 18, GameApp.blackFont);
        this.passwordField.setPosition(10, 150);
        this.passwordField.setMaxLength(20);
        this.form.add(this.passwordField);
        this.chatTimeLabel = new TextLabel("Thời gian chat (phút):", GameApp.whiteFont);
        this.chatTimeLabel.setPosition(3, 170);
        this.form.add(this.chatTimeLabel);
        // Each option's id equals its label, so getSelectedId in onMenuKey sends the minutes
        // directly; choosing "30" sends 30. Index 0 makes 10 the starting choice.
        this.chatTimeChoice = new SwitchBar(45, 18);
        this.chatTimeChoice.addOption(10, "10");
        this.chatTimeChoice.addOption(20, "20");
        this.chatTimeChoice.addOption(30, "30");
        this.chatTimeChoice.addOption(40, "40");
        this.chatTimeChoice.addOption(50, "50");
        this.chatTimeChoice.addOption(60, "60");
        this.chatTimeChoice.addOption(80, "80");
        this.chatTimeChoice.addOption(100, "100");
        this.chatTimeChoice.addOption(120, "120");
        this.chatTimeChoice.addOption(150, "150");
        this.chatTimeChoice.addOption(180, "180");
        this.chatTimeChoice.setPosition(10, 190);
        this.chatTimeChoice.setSelectedIndex(0);
        this.form.add(this.chatTimeChoice);
        // 210 sits just past the bottom of the switch bar, which starts at y = 190 and is 18 high,
        // so it ends at 208.
        this.form.setMinScroll(210);
        setTitle("Cấu hình phòng chat");
        setHandler(this.form);
    }
    
    /**
     * Sends screen action 139 with fee, limit, name, password and minutes, in that order.
     * Does nothing if the fee or limit field is empty or not a number.
     */
    public final void onMenuKey()
    {
        int fee;
        int limit;
        try
        {
            // parseInt accepts a leading sign, so "-5" is sent as -5; name and password are not
            // checked and are sent as typed, even when empty.
            fee = Integer.parseInt(this.feeField.getInputText());
            limit = Integer.parseInt(this.limitField.getInputText());
        }
        catch (NumberFormatException e)
        {
            return;
        }
        GameApp.startScreenWithArgs(this, 139, false, new Object[] { new Integer(fee), new Integer(limit), this.roomNameField.getInputText(), this.passwordField.getInputText(), new Integer(this.chatTimeChoice.getSelectedId()) });
    }
    
    /**
     * Dropping the instance makes the next getInstance build a new screen with empty fields and
     * the first widget focused.
     */
    static void clearInstance()
    {
        instance = null;
    }
    
    public static RoomConfigScreen getInstance()
    {
        if (instance == null)
        {
            instance = new RoomConfigScreen();
            // Focus is set only when the screen is created, so a reused instance keeps the field
            // that had focus last time.
            instance.form.focusFirst();
        }
        return instance;
    }
    
    public final void onSelect()
    {
        Widget focused = this.form.getFocused();
        if ((focused instanceof MultiTapTextField))
        {
            // The cast expects a MultiTapTextField to also be a ListCallback; otherwise it throws
            // ClassCastException.
            ListCallback callback = (ListCallback)this.form.getFocused();
            MessageBox box = new MessageBox(this, callback, -1);
            GameApp.showDisplayable(box);
        }
    }
    
    public final void paintContent(Graphics g)
    {
        paintBackgroundCentered(g);
        paintTitle(g);
        // Drawing order sets layering: the form covers background and title, and the overlay and
        // soft keys, drawn after it, appear on top.
        this.form.paint(g);
        super.paintAll(g);
        super.paintActiveOverlay(g);
        super.paintSoftKeys(g);
    }
    
    public final void refreshSoftKeys()
    {
        // These labels appear only while no overlay is open; otherwise the base screen sets the
        // soft keys.
        if (!hasActiveOverlay()) {
            setSoftKeys(1, 1, "Đồng ý", "Trở về");
        } else {
            super.refreshSoftKeys();
        }
    }
}
