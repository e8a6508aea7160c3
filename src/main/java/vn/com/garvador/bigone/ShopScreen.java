/*
 * Holds a settings form with a bet field, a player-count switch and a password field, shown as one
 * shared instance. onListClose refills it each time: the bet defaults to the low bound from
 * GameApp.getRange, and counts run from 2 to the seat limit. It hides the password row when a
 * table id is set, and every row but the bet when user flag 0x4 is clear. onMenuKey checks the bet
 * against limits that depend on limitMode and flags, then starts one of two screens. Password mode
 * picks the screen. setTableId clears that mode, so setPasswordMode must be called after it to
 * take effect.
 */
package vn.com.garvador.bigone;

import javax.microedition.lcdui.Graphics;

import unnamed.SwitchBar;
import unnamed.Form2;
import unnamed.ListCallback;
import unnamed.MultiTapTextField;
import unnamed.TextLabel;

/**
 * Screen for configuring a table: stake, number of players and password.
 */
public final class ShopScreen
        extends BaseScreen {
    private static ShopScreen instance;

    private Form2 form;
    private TextLabel balanceLabel;
    private MultiTapTextField betField;
    private TextLabel playerCountLabel;
    private SwitchBar playerCountChoice;
    private TextLabel passwordLabel;
    private MultiTapTextField passwordField;
    /**
     * -1 means no table was given; onListClose then shows the password row.
     */
    private int tableId;
    /**
     * Chooses between the two screens onMenuKey may start.
     */
    private boolean hasPassword;

    public ShopScreen() {
        screenId = 14;

        // Table settings form
        form = new Form2(getScreenWidth(), getScreenHeight() - 44, GameApp.gameCanvas);
        // Below the 21-pixel title, 44 pixels shorter than the screen.
        form.setPosition(0, 21);

        balanceLabel = new TextLabel("Ti\u1ec1n c\u01b0\u1ee3c:", GameApp.blackFont);
        balanceLabel.setPosition(3, 0);
        form.add(balanceLabel);

        betField = new MultiTapTextField(90, 18, GameApp.blackFont);
        betField.addMode(2);
        betField.setPosition(10, 20);
        form.add(betField);

        playerCountLabel = new TextLabel("S\u1ed1 l\u01b0\u1ee3ng ng\u01b0\u1eddi ch\u01a1i:", GameApp.blackFont);
        playerCountLabel.setPosition(3, 45);
        form.add(playerCountLabel);

        playerCountChoice = new SwitchBar(45, 18);
        playerCountChoice.setPosition(10, 65);
        form.add(playerCountChoice);

        passwordLabel = new TextLabel("M\u1eadt kh\u1ea9u:", GameApp.blackFont);
        passwordLabel.setPosition(3, 90);
        form.add(passwordLabel);

        passwordField = new MultiTapTextField(90, 18, GameApp.blackFont);
        passwordField.setPosition(10, 110);
        passwordField.setMaxLength(20);
        form.add(passwordField);
        tableId = -1;
        hasPassword = false;

        // Screen title
        setTitle("C\u1ea5u h\u00ecnh b\u00e0n");

        setHandler(form);
    }

    public static ShopScreen getInstance() {
        if (instance == null)
            instance = new ShopScreen();
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    public final void paintContent(Graphics g) {
        paintBackgroundCentered(g);
        paintTitle(g);
        form.paint(g);
        paintAll(g);

        paintActiveOverlay(g);
        paintSoftKeys(g);
    }

    public final void onSelect() {
        ListCallback editor;
        MessageBox dialog;
        // Only text fields open an editor; the cast requires the focused field to be a
        // ListCallback.
        if (form.getFocused() instanceof MultiTapTextField) {
            editor = (ListCallback) form.getFocused();
            GameApp.showDisplayable(dialog = new MessageBox(this, editor, -1));
        }
    }

    public final void onMenuKey() {
        int amount = 0;
        try {
            // Empty or non-numeric text leaves amount 0, which the mode-0 check accepts.
            amount = Integer.parseInt(betField.getInputText().trim());
        } catch (Exception ignored) {
        }

        boolean valid = false;
        if (GameApp.userInfo.limitMode == 0) {
            // Mode 0 accepts any bet from 0 to 1,000,000,000 inclusive.
            if (amount < 0 || amount > 1000000000) {
                GameApp.showPopup(-1, "Ti\u1ec1n c\u01b0\u1ee3c kh\u00f4ng h\u1ee3p l\u1ec7", this);
            } else {
                valid = true;
            }
        } else {
            int[] range = GameApp.getRange();
            int low = range[0];
            int high = range[1];
            // Only the first flag set counts, checked from the largest multiplier down: flags
            // 0x300 give ×10, and a range 100–1000 with only 0x100 allows up to 5000.
            if ((GameApp.userInfo.flags & 0x200) > 0) {
                high *= 10;
            } else if ((GameApp.userInfo.flags & 0x100) > 0) {
                high *= 5;
            } else if ((GameApp.userInfo.flags & 0x80) > 0) {
                high *= 2;
            }

            // The low bound is checked first; each message shows the bound followed by "$".
            if (amount < low) {
                GameApp.showPopup(-1, new StringBuffer()
                        .append("Vui l\u00f2ng nh\u1eadp ti\u1ec1n c\u01b0\u1ee3c kh\u00f4ng nh\u1ecf h\u01a1n ")
                        .append(low).append("$").toString(), this);
            } else if (amount > high) {
                GameApp.showPopup(-1, new StringBuffer()
                        .append("Vui l\u00f2ng nh\u1eadp ti\u1ec1n c\u01b0\u1ee3c kh\u00f4ng l\u1edbn h\u01a1n ")
                        .append(high).append("$").toString(), this);
            } else {
                valid = true;
            }
        }

        if (valid) {
            int playerCount = playerCountChoice.getSelectedId();
            String password = passwordField.getInputText();
            // Stored for both branches, and only once the bet is valid.
            GameBoardScreen.stake = amount;
            if (hasPassword) {
                // The invite state is on only when a password was typed.
                GameBoardScreen.inviteActive = password.length() > 0;
                GameApp.startScreenWithArgs(
                        this, 16,
                        false, new Object[]{
                                new Integer(amount),
                                password,
                                new Integer(playerCount)
                        });
            } else {
                GameApp.startScreenWithArgs(
                        this, 7,
                        true, new Object[]{
                                new Integer(tableId),
                                new Integer(amount),
                                new Integer(GameApp.selectedIndex),
                                new Integer(playerCount)
                        });
            }
        }
    }

    public final void refreshSoftKeys() {
        if (!hasActiveOverlay()) {
            setSoftKeys(1, 1, "\u0110\u1ed3ng \u00fd", "Tr\u1edf v\u1ec1");
        } else {
            super.refreshSoftKeys();
        }
    }

    public final void onListClose() {
        // Resets the bet text to the low bound on every call.
        betField.onTextInput(String.valueOf(GameApp.getRange()[0]));

        playerCountLabel.setActive(true);
        int max = GameBoardScreen.getMaxSeats(GameApp.selectedIndex);
        playerCountChoice.clear();
        // Option ids equal the counts; a limit below 2 adds none, which makes the index set below
        // -1.
        for (int i = 2; i <= max; ++i)
            playerCountChoice.addOption(i, String.valueOf(i));

        // Selects the last option, the largest count.
        playerCountChoice.setSelectedIndex(playerCountChoice.getCount() - 1);

        if (tableId == -1) {
            passwordLabel.setActive(true);
            passwordField.setActive(true);
            // Form height ends 20 pixels below the last shown widget: 130 with the password row,
            // 85 without.
            form.setHeight(passwordField.getY() + 20);
        } else {
            passwordLabel.setActive(false);
            passwordField.setActive(false);
            form.setHeight(playerCountChoice.getY() + 20);
        }

        // Runs after the table check so it overrides that choice, leaving only the bet row at
        // height 40.
        if ((GameApp.userInfo.flags & 0x4) == 0) {
            playerCountChoice.setActive(false);
            playerCountLabel.setActive(false);
            passwordLabel.setActive(false);
            passwordField.setActive(false);
            form.setHeight(betField.getY() + 20);
        }

        // Re-runs layout after the visibility and height changes.
        form.layout();
    }

    public final void setTableId(int id) {
        tableId = id;
        // Also turns password mode off.
        hasPassword = false;
    }

    public final void setPasswordMode(boolean enabled) {
        // Any call turns the mode on, whatever the argument; only setTableId turns it off.
        hasPassword = true;
    }
}
