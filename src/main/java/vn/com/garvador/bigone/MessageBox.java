/*
 * A native text entry box that collects a line of text for a game screen and delivers it on OK.
 * Each constructor registers the box as the owner's pendingInput and preloads it with the target
 * widget's text. commandAction handles the result in one of two ways. With a target, the text is
 * written back into that widget and possibly submitted to the owner's dialog. Without a target,
 * sendMessage sends it as chat using extraData and the mode. The accent command hands the entry to
 * a separate input canvas, and onSelect appends emoticon codes.
 */
package vn.com.garvador.bigone;

public final class MessageBox extends javax.microedition.lcdui.TextBox implements unnamed.SelectionListener, javax.microedition.lcdui.CommandListener
{
    private javax.microedition.lcdui.Command cmdBack;
    private javax.microedition.lcdui.Command cmdOk;
    private javax.microedition.lcdui.Command cmdEmotion;
    private javax.microedition.lcdui.Command cmdAccents;
    private BaseScreen owner;
    private unnamed.ListCallback target;
    private int mode;
    /**
     * Set from the allowEmoticon flag; together with an active target, it decides whether the
     * extra commands exist and whether OK and back close the owner's editor.
     */
    private boolean withAccents = false;
    public static int mode1 = 1;
    public static int mode2 = 2;
    public static int mode3 = 3;
    public static int mode4 = 4;
    public static int mode5 = 5;
    public static int mode6 = 6;
    public static int mode7 = 7;
    public static int mode8 = 8;
    public static int mode9 = 9;
    public static int mode10 = 10;
    public static int mode11 = 11;
    public static int mode12 = 12;
    public static int mode13 = 13;
    public static int mode14 = 14;
    public static int mode15 = 15;
    public static int mode16 = 16;
    public static int mode17 = 17;
    public static int mode18 = 18;
    public static int mode19 = 19;
    public static int mode20 = 20;
    public static int mode21 = 21;
    public static int mode22 = 22;
    public static int mode23 = 22;
    public static int mode24 = 23;
    public static int mode25 = 24;
    public static int mode26 = 25;
    public static int mode27 = 26;
    public static int mode28 = 27;
    public static int mode29 = 28;
    public static int mode30 = 29;
    public static int mode31 = 30;
    public static int mode32 = 31;
    public static int mode33 = 32;
    public static int mode34 = 33;
    public static int mode35 = 35;
    public static int mode36 = 39;
    /**
     * Chat metadata that sendMessage reads and that is handed to the accent input canvases; while
     * it is null, sendMessage acts only for mode 37.
     */
    private java.util.Hashtable extraData = null;

    public MessageBox(BaseScreen owner, unnamed.ListCallback target, int mode)
    {
        // The target's count and selected index become the text box's maximum size and
        // constraints; without a target, the box takes 255 characters with constraints 0.
        super("BigOne", "", target == null ? 255 : target.getCount(), target == null ? 0 : target.getSelectedIndex());
        owner.pendingInput = this;
        init(owner, target, mode, false);
        insert(target == null ? "" : target.getInputText(), getCaretPosition());
    }

    public MessageBox(BaseScreen owner, unnamed.ListCallback target, int mode, boolean allowEmoticon)
    {
        super("BigOne", "", target == null ? 255 : target.getCount(), target == null ? 0 : target.getSelectedIndex());
        owner.pendingInput = this;
        init(owner, target, mode, allowEmoticon);
        insert(target == null ? "" : target.getInputText(), getCaretPosition());
    }

    private void init(BaseScreen owner, unnamed.ListCallback target, int mode, boolean allowEmoticon)
    {
        this.withAccents = allowEmoticon;
        this.owner = owner;
        this.target = target;
        this.mode = mode;
        this.cmdOk = new javax.microedition.lcdui.Command("OK", 4, 1);
        addCommand(this.cmdOk);
        // The accent and emotion commands are created only under the same test that commandAction
        // uses for inlineTab; otherwise those fields stay null and never match an incoming
        // command.
        if ((target != null && target.isActive()) || allowEmoticon) {
            this.cmdAccents = new javax.microedition.lcdui.Command("Viet co dau", 4, 2);
            addCommand(this.cmdAccents);
            this.cmdEmotion = new javax.microedition.lcdui.Command("Cam xuc", 4, 3);
            addCommand(this.cmdEmotion);
        }
        this.cmdBack = new javax.microedition.lcdui.Command("Tro lai", 2, 4);
        addCommand(this.cmdBack);
        setCommandListener(this);
    }

    public static void sendMessage(String message, java.util.Hashtable extraData, int mode)
    {
        if (extraData != null) {
            try {
                // A missing key falls back to -1 or an empty name; a value of another type throws,
                // is caught and printed below, and nothing is sent.
                int playerId = extraData.containsKey("playerid") ? ((java.lang.Integer) extraData.get("playerid")).intValue() : -1;
                String playerName = extraData.containsKey("playerName") ? (String) extraData.get("playerName") : "";
                if (mode == 36) {
                    byte playerState = extraData.containsKey("playerState") ? ((java.lang.Byte) extraData.get("playerState")).byteValue() : -1;
                    int avatarId = extraData.containsKey("playerAvatarId") ? ((java.lang.Integer) extraData.get("playerAvatarId")).intValue() : -1;
                    java.util.Date now = new java.util.Date();
                    String timeStr = unnamed.ByteUtils.formatDate(now, 1);
                    // Reuses this player's kind-1 chat entry or creates one, so the line is logged
                    // under "Tôi" with the current time before it is sent.
                    ChatList chatItem = unnamed.ChatScreen.getInstance().findItem(1, playerId, playerName);
                    if (chatItem == null) {
                        chatItem = unnamed.ChatScreen.getInstance().addItem(1, playerId, playerName, playerState, avatarId);
                    }
                    chatItem.addMessage("Tôi", message, timeStr);
                    GameApp.gameSession.sendTextWithId(playerId, message);
                } else if (mode == 38) {
                    java.util.Date now = new java.util.Date();
                    String timeStr = unnamed.ByteUtils.formatDate(now, 1);
                    ChatList chatItem = unnamed.ChatScreen.getInstance().findItem(5, playerId, playerName);
                    chatItem.addMessage("Tôi", message, timeStr);
                    GameApp.gameSession.sendObjectsWithType((short) 3585, (short) 4, new Object[]{playerName, message});
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (mode == 37) {
            // Without extraData, only mode 37 sends anything, as plain text; every other mode is
            // ignored here.
            GameApp.gameSession.sendText(message);
        }
    }

    public final void commandAction(javax.microedition.lcdui.Command cmd, javax.microedition.lcdui.Displayable displayable)
    {
        boolean inlineTab = (this.target != null && this.target.isActive()) || this.withAccents;
        if (cmd == this.cmdOk) {
            if (inlineTab) {
                this.owner.openEditor(false);
                this.owner.pendingInput = null;
            }
            // Text is trimmed and newlines become spaces, so "a\nb " is delivered as "a b".
            String text = getString().trim();
            text = text.replace('\n', ' ');
            // With a target, non-empty text goes back into it; if the target is the owner's
            // dialog, the dialog is also closed, submitted and cleared. Without a target, the text
            // is sent and the editor is always closed.
            if (this.target != null) {
                if (text.length() > 0) {
                    this.target.onTextInput(text);
                    this.target.setState(text.length());
                    if (this.target == this.owner.getDialog()) {
                        this.owner.dialogOpen = false;
                        this.owner.onTextSubmit(text);
                        this.owner.getDialog().clear();
                    }
                }
            } else {
                if (text.length() > 0) {
                    sendMessage(text, this.extraData, this.mode);
                }
                this.owner.openEditor(false);
                this.owner.pendingInput = null;
            }
            // The owner is told the mode and the text for any non-empty entry, whichever branch
            // ran.
            if (text.length() > 0) {
                this.owner.onEvent(this.mode, text);
            }
            BaseScreen.enterFullScreen();
        } else if (cmd == this.cmdBack) {
            if (inlineTab) {
                this.owner.openEditor(false);
                this.owner.pendingInput = null;
            }
            BaseScreen.enterFullScreen();
        } else if (cmd == this.cmdAccents) {
            // remindFlag, which the settings screen sets from its qwerty-keyboard option, picks
            // which input canvas continues the entry; both canvases get the current text and
            // extraData.
            if (!GameApp.remindFlag) {
                TextEntryCanvas canvas = new TextEntryCanvas(this.owner, this.target, this.mode, this.withAccents, getString());
                canvas.setDataTable(this.extraData);
                GameApp.showDisplayable(canvas);
            } else {
                VietnameseInputCanvas canvas = new VietnameseInputCanvas(this.owner, this.target, this.mode, this.withAccents, getString());
                canvas.setContext(this.extraData);
                GameApp.showDisplayable(canvas);
            }
        } else if (cmd == this.cmdEmotion) {
            ((BaseScreen) this.owner).dialogOpen = false;
            this.owner.openEditor(true);
            BaseScreen.enterFullScreen();
        }
    }

    /**
     * Appends the chosen emoticon code at the end of the text, not at the caret; index must be a
     * valid index into GameApp.emoticonCodes.
     */
    public final void onSelect(int index)
    {
        String text = getString();
        text = new StringBuffer().append(text).append(GameApp.emoticonCodes[index]).toString();
        setString(text);
    }

    public final void setExtraData(java.util.Hashtable extraData)
    {
        this.extraData = extraData;
    }
}
