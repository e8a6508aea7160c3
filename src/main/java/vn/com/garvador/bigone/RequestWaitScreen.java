/*
 * Shows a waiting indicator while one server request is outstanding, sends that request, and
 * decides how it may be cancelled. One shared instance is reused: start2 clears the per-request
 * state, setOwner and setArgs fill it in, and perform builds and sends the packet chosen by the
 * action id from the boxed values in args. The periodic update call counts elapsed and idle time,
 * advances the animation and starts a reconnect once the connection looks stalled. paint draws
 * either a fixed text line, a row of four dots, or a framed dialog with a message and spinner.
 * canClose cancels the pending request when the user backs out.
 */
package vn.com.garvador.bigone;

import javax.microedition.lcdui.Graphics;

import unnamed.CharMetrics;
import unnamed.LuckyWheelScreen;
import unnamed.PacketWriter;
import unnamed.TextBox2;
import unnamed.TimedBuffer;
import unnamed.Widget;
import unnamed.ByteUtils;

// ============================================================
// CLASS: RequestWaitScreen
// Displays a loading indicator or message dialog while waiting
// for a server response to a request action.
// Tracks elapsed time and triggers a reconnect on timeout.
// ============================================================

public final class RequestWaitScreen extends Widget {

    // ============================================================
    // FIELDS
    // ============================================================

    private static RequestWaitScreen instance;

    /**
     * Must be set after start2, which clears it, and before perform, which calls setSoftKeys on it
     * without a null check.
     */
    private BaseScreen owner;       // screen that triggered the request
    /**
     * Selects the branch in perform, decides in start2 whether text survives, and changes cancel
     * handling in canClose (7 and 1 are handled apart from the rest).
     */
    private int action;             // packet command id
    /**
     * When false, canClose refuses to close while a transition is running; when true, closing
     * sends or applies a cancel for the pending action.
     */
    private boolean blocking;
    private String message;         // optional waiting message text
    /**
     * Any non-empty value makes paint draw only this text and skip both indicators; start2 resets
     * it to "" for most actions.
     */
    private String text;            // display text; empty string = no text
    /**
     * Once set, the 5 to 30 second stale-buffer check in update is skipped until start2 clears it
     * again; the 30 second check still applies.
     */
    private boolean reconnecting;   // set after reconnect is initiated
    private TextBox2 textBox;       // multi-line text display
    /**
     * Boxed request values read by position in perform; each branch casts to an exact wrapper
     * type, so an Integer where a Byte is expected throws ClassCastException.
     */
    private Object[] args;          // Arguments for request dispatch
    /**
     * Counts update calls from 0 to 15 and then wraps; the animation frame is derived from it.
     */
    private int tick;               // animation frame counter
    /**
     * Capped near 60000; once it reaches that, the next update sets timedOut, which canClose
     * reads.
     */
    private int elapsedMs;          // accumulated elapsed time (ms)
    /**
     * Grows by deltaMs on each update that does not disconnect; resetIdle and a disconnect set it
     * back to 0.
     */
    private int idleMs;             // idle time since the last reset (ms)
    private boolean timedOut;       // set once elapsed time reaches 60 s
    /**
     * 0 to 3 for the dot row, 0 to 7 for the dialog spinner; update changes it and paint reads it.
     */
    private int frame;              // current animation frame index

    // ============================================================
    // CONSTRUCTOR
    // ============================================================

    public RequestWaitScreen() {
        // Only the constructor and start2 give initial values; height is left for case 7 of
        // perform to set.
        message = null;
        elapsedMs = 0;
        idleMs = 0;
        timedOut = false;
        args = null;
        // Width is taken once from the canvas at construction and reused for every dialog; case 7
        // of perform sizes its text box to the same value.
        width = GameApp.gameCanvas.getWidth() - 10;
        text = "";
        reconnecting = false;
    }

    // ============================================================
    // PUBLIC METHODS
    // ============================================================

    /**
     * Initialize this screen to wait for a server response.
     *
     * Sets the packet action, blocking flag and clears state. The static
     * text is kept only for actions 59, 62, 78, 138 and 145; for all other
     * actions it is cleared.
     *
     * @param action   Packet command id to track
     * @param blocking Whether closing this screen cancels the pending request
     */
    public final void start2(int action, boolean blocking) {
        // Resets all per-request state and drops the owner and args, so setOwner and setArgs must
        // be called after this and before perform.
        this.action = action;
        this.blocking = blocking;
        this.message = null;
        this.elapsedMs = 0;
        this.idleMs = 0;
        this.timedOut = false;
        this.tick = 0;
        this.textBox = null;
        this.frame = 0;
        this.args = null;
        this.owner = null;
        this.reconnecting = false;

        // Keep the static text only for certain actions
        boolean showText = false;
        // The listed cases fall through to one assignment; any other action id leaves showText
        // false, so a text set earlier is wiped. For example, action 59 keeps a prior setText
        // value, while action 60 clears it.
        switch (action) {
            case 78:
            case 62:
            case 59:
            case 145:
            case 138:
                showText = true;
                break;
        }

        // For the kept actions text is not reassigned, so whatever setText stored last, even from
        // an earlier request, is still drawn.
        if (!showText) {
            this.text = "";
        }
    }

    /**
     * Singleton accessor.
     */
    public static RequestWaitScreen getInstance() {
        // Created on first use and reused afterwards, so fields from the previous request remain
        // until start2 resets them.
        if (instance == null) {
            instance = new RequestWaitScreen();
        }
        return instance;
    }

    /**
     * Stored as given; perform uses it right away to install the cancel soft key.
     */
    public final void setOwner(BaseScreen owner) {
        this.owner = owner;
    }

    /**
     * The array is kept by reference, so changes the caller makes before perform are seen when the
     * packet is built.
     */
    public final void setArgs(Object[] args) {
        this.args = args;
    }

    /**
     * Dispatch the pending request to the server based on the action id.
     *
     * Resets animation/timing state, registers a cancel button, then sends the
     * appropriate packet via gameSession depending on this.action.
     */
    public final void perform() {
        // Reset animation and timing state
        this.tick = 0;
        // Only animation and elapsed time restart here; idleMs keeps the value from start2 or
        // resetIdle.
        this.frame = 0;
        this.elapsedMs = 0;
        this.timedOut = false;

        // Set the "Hủy" (Cancel) soft key on the owning screen
        this.owner.setSoftKeys(-1, 4, "", "Hủy");

        GameApp.resetRepaintTimer();

        // Every branch returns right after its send. Branches that read args require an array long
        // enough for their highest index, holding the matching wrapper types; a null args throws
        // NullPointerException in those branches.
        switch (this.action) {

            case 1:
                // With no session yet, a new connection is created and its thread started, and
                // nothing else is sent in this call; an existing session gets sendLogin instead.
                if (GameApp.gameSession == null) {
                    GameApp.gameSession = new ServerConnection();
                    new Thread(GameApp.gameSession).start();
                } else {
                    GameApp.gameSession.sendLogin();
                }
                return;

            case 2:
                // The Integer is narrowed to a byte, so only its low 8 bits go out; 200 is sent as
                // -56.
                GameApp.gameSession.sendMessage(
                        CharMetrics.command2((byte) ((Integer) this.args[0]).intValue()));
                return;

            case 3:
                GameApp.gameSession.sendRequest(((Integer) this.args[0]).intValue());
                return;

            case 4:
                GameApp.gameSession.sendMessage(
                        CharMetrics.command4(((Integer) this.args[0]).intValue()));
                return;

            case 5:
                GameApp.gameSession.sendMessage(CharMetrics.command5());
                return;

            case 7:
            {
                // Setting message switches update and paint from the dot row to the framed dialog
                // with a spinner.
                String waitMsg = "Vui lòng đợi người chơi đồng ý";
                this.message = waitMsg;
                int canvasWidth = GameApp.gameCanvas.getWidth();
                // Alignment 3 is passed through to TextBox2; the box is as wide as the dialog, so
                // the wrapped lines fit its interior.
                this.textBox = new TextBox2(canvasWidth - 10, 0, 3, GameApp.blackFont);
                this.textBox.setText(waitMsg);
                int textHeight = this.textBox.computeHeight();
                // The dialog height is the wrapped text height plus 32 pixels; text measuring 34
                // pixels gives a dialog 66 high. paint centres the box on the canvas using this
                // value.
                this.height = textHeight + 32;
                // Four Integer arguments are required; canClose later reuses args[0] to send the
                // cancel for this action.
                GameApp.gameSession.sendQuad(
                        ((Integer) this.args[0]).intValue(),
                        ((Integer) this.args[1]).intValue(),
                        ((Integer) this.args[2]).intValue(),
                        ((Integer) this.args[3]).intValue());
                return;
            }

            case 9:
                GameApp.gameSession.sendWithFlag(
                        ((Integer) this.args[0]).intValue(),
                        ((Integer) this.args[1]).intValue(),
                        ((Boolean) this.args[2]).booleanValue());
                return;

            case 10:
            {
                // Auto-unboxing reads both Integers; a null entry would throw NullPointerException
                // here.
                int roomId = ((Integer) this.args[0]);
                int tableStake = ((Integer) this.args[1]);

                // The board screen is created before the request is sent.
                GameBoardScreen.createScreen(roomId);
                // roomId is narrowed to a byte and tableStake to a short, so out-of-range values
                // wrap: roomId 200 goes out as -56 and stake 40000 as -25536.
                GameApp.gameSession.sendMessage(CharMetrics.command10((byte) roomId, (short) tableStake));
                return;
            }

            case 11:
                GameApp.gameSession.sendMessage(CharMetrics.command11());
                return;

            case 12:
            {
                int playerId = ((Integer) this.args[0]);
                String betInfo = (String) this.args[1];
                // args[2] must be a Byte; it is used both to create the board screen and as the
                // last packet field.
                byte betAmount = ((Byte) this.args[2]).byteValue();
                GameBoardScreen.createScreen(betAmount);
                GameApp.gameSession.sendMessage(
                        CharMetrics.command12(playerId, betInfo, betAmount));
                return;
            }

            case 13:
                GameApp.gameSession.sendAction();
                return;

            case 16:
            {
                int playerId = ((Integer) this.args[0]).intValue();
                String betInfo = (String) this.args[1];
                int loserFlag = ((Integer) this.args[2]).intValue();
                // The board screen is created from GameApp.selectedIndex rather than from any of
                // the args values.
                GameBoardScreen.createScreen(GameApp.selectedIndex);
                GameApp.gameSession.sendMessage(
                        CharMetrics.command16(playerId, betInfo, (byte) loserFlag));
                return;
            }

            case 18:
                GameApp.gameSession.sendMessage(
                        CharMetrics.command18(((Integer) this.args[0]).intValue()));
                return;

            case 19:
            {
                String name = (String) this.args[0];
                String avatar = (String) this.args[1];
                int gender = ((Integer) this.args[2]).intValue();
                String skinId = (String) this.args[3];
                String skinId2 = (String) this.args[4];
                int score1 = ((Integer) this.args[5]).intValue();
                int score2 = ((Integer) this.args[6]).intValue();
                int score3 = ((Integer) this.args[7]).intValue();
                String field9 = (String) this.args[8];
                String field10 = (String) this.args[9];
                String field11 = (String) this.args[10];
                String field12 = (String) this.args[11];
                // The packet order differs from the array order: args[0], args[11], gender as a
                // byte, args[4], three scores narrowed to bytes, args[8], args[3], args[9],
                // args[10], then args[1]. Reordering args requires matching changes here.
                GameApp.gameSession.sendMessage(CharMetrics.command19(
                        name, field12, (byte) gender, skinId2,
                        (byte) score1, (byte) score2, (byte) score3,
                        field9, skinId, field10, field11, avatar));
                return;
            }

            case 20:
                GameApp.gameSession.sendMessage(
                        CharMetrics.command20(((Integer) this.args[0]).intValue()));
                return;

            case 21:
            {
                // The flag is sent as a byte, 1 for true and 0 for false, and args[2] must be a
                // Short.
                boolean skinFlag = ((Boolean) this.args[1]).booleanValue();
                short skinShort = ((Short) this.args[2]).shortValue();
                GameApp.gameSession.sendMessage(CharMetrics.command21(
                        ((Integer) this.args[0]).intValue(),
                        (byte) (skinFlag ? 1 : 0),
                        skinShort));
                return;
            }

            case 22:
            {
                boolean equip = ((Boolean) this.args[1]).booleanValue();
                GameApp.gameSession.sendMessage(
                        CharMetrics.command22(((Integer) this.args[0]).intValue(), (byte) (equip ? 1 : 0)));
                return;
            }

            case 23:
            {
                int itemId = ((Integer) this.args[0]).intValue();
                int count = ((Integer) this.args[1]).intValue();
                String extra = (String) this.args[2];
                GameApp.gameSession.sendMessage(CharMetrics.command23(itemId, count, extra));
                return;
            }

            case 24:
            {
                int skinId = ((Integer) this.args[0]).intValue();
                int option = ((Integer) this.args[1]).intValue();
                boolean requestData = ((Boolean) this.args[2]).booleanValue();
                GameApp.gameSession.sendMessage(CharMetrics.command24(skinId, option));
                // When the third argument is true, a second message built by command20 with the
                // same skinId follows the first, so two packets go out for one wait.
                if (requestData) {
                    GameApp.gameSession.sendMessage(CharMetrics.command20(skinId));
                }
                return;
            }

            case 25:
                GameApp.gameSession.sendMessage(
                        CharMetrics.command25((String) this.args[0]));
                return;

            case 27:
                GameApp.gameSession.sendMessage(
                        CharMetrics.command27(((Integer) this.args[0]).intValue()));
                return;

            case 28:
            {
                String playerName = (String) this.args[0];
                int zone = ((Integer) this.args[1]).intValue();
                int rank = ((Integer) this.args[2]).intValue();
                int level = ((Integer) this.args[3]).intValue();
                int exp = ((Integer) this.args[4]).intValue();
                int item = ((Integer) this.args[5]).intValue();
                // Five of the Integer values are narrowed to bytes; only exp keeps its full 32
                // bits. The admin flag becomes 1 or 0.
                boolean admin = ((Boolean) this.args[6]).booleanValue();
                GameApp.gameSession.sendMessage(CharMetrics.command28(
                        playerName, (byte) zone, (byte) rank, (byte) level,
                        exp, (byte) item, (byte) (admin ? 1 : 0)));
                return;
            }

            case 30:
                GameApp.gameSession.sendIntA(((Integer) this.args[0]).intValue());
                return;

            case 31:
                GameApp.gameSession.sendMessage(
                        CharMetrics.command31(((Integer) this.args[0]).intValue()));
                return;

            case 32:
            {
                boolean flagA = ((Boolean) this.args[0]).booleanValue();
                int position = ((Integer) this.args[1]).intValue();
                boolean flagB = ((Boolean) this.args[2]).booleanValue();
                boolean flagC = ((Boolean) this.args[3]).booleanValue();
                GameApp.gameSession.sendMessage(CharMetrics.command32(
                        (byte) (flagA ? 1 : 0), position,
                        (byte) (flagB ? 1 : 0),
                        (byte) (flagC ? 1 : 0)));
                return;
            }

            case 36:
            {
                int cardIndex = ((Integer) this.args[0]).intValue();
                GameBoardScreen.currentScreen2();
                GameApp.gameSession.sendMessage(CharMetrics.command36((byte) cardIndex));
                return;
            }

            case 38:
                GameApp.gameSession.sendByteA(((Integer) this.args[0]).intValue());
                return;

            case 40:
                GameApp.gameSession.sendMessage(
                        CharMetrics.command40((String) this.args[0]));
                return;

            case 41:
            {
                int playerId = ((Integer) this.args[0]).intValue();
                byte bidDigit = ((Byte) this.args[1]).byteValue();
                // The Byte value both creates the board screen and goes into the packet.
                GameBoardScreen.createScreen(bidDigit);
                GameApp.gameSession.sendMessage(CharMetrics.command41(playerId, bidDigit));
                return;
            }

            case 42:
                GameApp.gameSession.sendMessage(
                        CharMetrics.command42((byte) ((Integer) this.args[0]).intValue()));
                return;

            case 45:
            {
                int playerId = ((Integer) this.args[0]).intValue();
                boolean flag = ((Boolean) this.args[1]).booleanValue();
                int option = ((Integer) this.args[2]).intValue();
                GameApp.gameSession.sendMessage(
                        CharMetrics.command45(playerId, (byte) (flag ? 1 : 0), (byte) option));
                return;
            }

            case 46:
                GameApp.gameSession.sendMessage(
                        CharMetrics.command46((byte) ((Integer) this.args[0]).intValue()));
                return;

            case 47:
            {
                int cardId = ((Integer) this.args[0]).intValue();
                int command = ((Integer) this.args[1]).intValue();
                GameApp.gameSession.sendMessage(CharMetrics.command47((byte) cardId, command));
                return;
            }

            case 50:
                GameApp.gameSession.sendMessage(CharMetrics.command50());
                return;

            case 51:
                GameApp.gameSession.sendMessage(
                        CharMetrics.command51(((Integer) this.args[0]).intValue()));
                return;

            case 52:
                // The byte value 34 is fixed here; no args are read.
                GameApp.gameSession.sendMessage(CharMetrics.command52((byte) 34));
                return;

            case 54:
                GameApp.gameSession.sendMessage(CharMetrics.command54());
                return;

            case 55:
                GameApp.gameSession.sendMessage(CharMetrics.command55());
                return;

            case 56:
                GameApp.gameSession.sendMessage(CharMetrics.command56());
                return;

            case 58:
                GameApp.gameSession.sendMessage(CharMetrics.command58(
                        ((Integer) this.args[0]).intValue(),
                        ((Integer) this.args[1]).intValue()));
                return;

            case 59:
                GameApp.gameSession.sendMessage(CharMetrics.command59(
                        ((Byte) this.args[0]).byteValue(),
                        ((Integer) this.args[1]).intValue()));
                return;

            case 61:
                GameApp.gameSession.sendMessage(CharMetrics.command61(
                        ((Integer) this.args[0]).intValue(),
                        ((Integer) this.args[1]).intValue(),
                        ((Byte) this.args[2]).byteValue(),
                        ((Integer) this.args[3]).intValue()));
                return;

            case 62:
                GameApp.gameSession.sendMessage(CharMetrics.command62(
                        ((Integer) this.args[0]).intValue(),
                        ((Integer) this.args[1]).intValue(),
                        ((Byte) this.args[2]).byteValue(),
                        (String) this.args[3],
                        ((Integer) this.args[4]).intValue()));
                return;

            case 64:
                GameApp.gameSession.sendMessage(CharMetrics.command64(
                        ((Integer) this.args[0]).intValue(),
                        ((Integer) this.args[1]).intValue(),
                        ((Byte) this.args[2]).byteValue()));
                return;

            case 65:
                GameApp.gameSession.sendMessage(CharMetrics.command65(
                        ((Integer) this.args[0]).intValue(),
                        ((Integer) this.args[1]).intValue(),
                        (String) this.args[2],
                        ((Byte) this.args[3]).byteValue()));
                return;

            case 67:
                GameApp.gameSession.sendMessage(CharMetrics.command67(
                        ((Integer) this.args[0]).intValue(),
                        ((Integer) this.args[1]).intValue(),
                        ((Integer) this.args[2]).intValue(),
                        ((Byte) this.args[3]).byteValue(),
                        ((Integer) this.args[4]).intValue(),
                        ((Byte) this.args[5]).byteValue()));
                return;

            case 68:
                GameApp.gameSession.sendMessage(CharMetrics.command68(
                        ((Integer) this.args[0]).intValue(),
                        ((Integer) this.args[1]).intValue(),
                        ((Byte) this.args[2]).byteValue()));
                return;

            case 69:
                GameApp.gameSession.sendMessage(
                        CharMetrics.command69(((Integer) this.args[0]).intValue()));
                return;

            case 70:
                GameApp.gameSession.sendIntC(((Integer) this.args[0]).intValue());
                return;

            case 71:
                GameApp.gameSession.sendMessage(CharMetrics.command71(
                        ((Integer) this.args[0]).intValue(),
                        ((Integer) this.args[1]).intValue()));
                return;

            case 72:
                GameApp.gameSession.sendPair(
                        ((Integer) this.args[0]).intValue(),
                        ((Integer) this.args[1]).intValue());
                return;

            case 73:
                GameApp.gameSession.sendMessage(CharMetrics.command73(
                        ((Integer) this.args[0]).intValue(),
                        ((Integer) this.args[1]).intValue()));
                return;

            case 74:
                GameApp.gameSession.sendMessage(CharMetrics.command74(
                        ((Integer) this.args[0]).intValue(),
                        ((Integer) this.args[1]).intValue()));
                return;

            case 75:
                GameApp.gameSession.sendMessage(CharMetrics.command75(
                        ((Integer) this.args[0]).intValue(),
                        ((Integer) this.args[1]).intValue()));
                return;

            case 76:
                GameApp.gameSession.sendMessage(CharMetrics.command76(
                        ((Integer) this.args[0]).intValue(),
                        ((Integer) this.args[1]).intValue()));
                return;

            case 77:
                GameApp.gameSession.sendMessage(CharMetrics.command77(
                        ((Integer) this.args[0]).intValue(),
                        ((Integer) this.args[1]).intValue(),
                        ((Byte) this.args[2]).byteValue(),
                        (String) this.args[3]));
                return;

            case 78:
                GameApp.gameSession.sendMessage(CharMetrics.command78(
                        ((Integer) this.args[0]).intValue(),
                        ((Integer) this.args[1]).intValue()));
                return;

            case 79:
                GameApp.gameSession.sendMessage(CharMetrics.command79(
                        ((Integer) this.args[0]).intValue(),
                        ((Integer) this.args[1]).intValue(),
                        (String) this.args[2]));
                return;

            case 80:
                GameApp.gameSession.sendMessage(
                        CharMetrics.command80((String) this.args[0]));
                return;

            case 81:
                GameApp.gameSession.sendMessage(CharMetrics.command81(
                        ((Integer) this.args[0]).intValue(),
                        (String) this.args[1]));
                return;

            case 82:
                GameApp.gameSession.sendMessage(CharMetrics.command82(
                        ((Integer) this.args[0]).intValue(),
                        ((Integer) this.args[1]).intValue()));
                return;

            case 83:
                GameApp.gameSession.sendMessage(CharMetrics.command83(
                        ((Integer) this.args[0]).intValue(),
                        ((Byte) this.args[1]).byteValue()));
                return;

            case 84:
                GameApp.gameSession.sendMessage(CharMetrics.command84(
                        ((Integer) this.args[0]).intValue(),
                        (String) this.args[1],
                        (String) this.args[2]));
                return;

            case 91:
                GameApp.gameSession.sendMessage(
                        CharMetrics.command91(((Integer) this.args[0]).intValue()));
                return;

            case 92:
                GameApp.gameSession.sendMessage(CharMetrics.command92(
                        (byte) ((Integer) this.args[0]).intValue(),
                        ((Integer) this.args[1]).intValue()));
                return;

            case 93:
                GameApp.gameSession.sendMessage(
                        CharMetrics.command93(((Integer) this.args[0]).intValue()));
                return;

            case 94:
                GameApp.gameSession.sendMessage(
                        CharMetrics.command94(((Integer) this.args[0]).intValue()));
                return;

            case 95:
                // Integer.shortValue keeps only the low 16 bits, so 70000 is sent as 4464; case 96
                // narrows the same way.
                GameApp.gameSession.sendMessage(CharMetrics.command95(
                        ((Integer) this.args[0]).intValue(),
                        ((Integer) this.args[1]).shortValue()));
                return;

            case 96:
                GameApp.gameSession.sendMessage(CharMetrics.command96(
                        ((Integer) this.args[0]).intValue(),
                        ((Integer) this.args[1]).shortValue()));
                return;

            case 97:
                GameApp.gameSession.sendMessage(
                        CharMetrics.command97(((Integer) this.args[0]).intValue()));
                return;

            case 98:
                GameApp.gameSession.sendMessage(
                        CharMetrics.command98(((Integer) this.args[0]).intValue()));
                return;

            case 99:
                GameApp.gameSession.sendMessage(CharMetrics.command99(
                        ((Integer) this.args[0]).intValue(),
                        ((Integer) this.args[1]).intValue()));
                return;

            case 100:
                GameApp.gameSession.sendMessage(CharMetrics.command100(
                        ((Integer) this.args[0]).intValue(),
                        (String) this.args[1]));
                return;

            case 101:
                GameApp.gameSession.sendMessage(CharMetrics.command101(
                        ((Integer) this.args[0]).intValue(),
                        ((Byte) this.args[1]).byteValue(),
                        ((Byte) this.args[2]).byteValue()));
                return;

            case 103:
                GameApp.gameSession.sendMessage(CharMetrics.command103(
                        ((Integer) this.args[0]).intValue(),
                        ((Integer) this.args[1]).intValue()));
                return;

            case 104:
                GameApp.gameSession.sendBytePair(
                        ((Integer) this.args[0]).intValue(),
                        ((Byte) this.args[1]).byteValue(),
                        ((Byte) this.args[2]).byteValue());
                return;

            case 106:
                GameApp.gameSession.sendMessage(CharMetrics.command106(
                        ((Byte) this.args[0]).byteValue(),
                        ((Short) this.args[1]).shortValue()));
                return;

            case 113:
                GameApp.gameSession.sendMessage(CharMetrics.command113(
                        ((Integer) this.args[0]).intValue(),
                        (String) this.args[1],
                        (String) this.args[2],
                        ((Byte) this.args[3]).byteValue(),
                        ((Integer) this.args[4]).intValue(),
                        ((Integer) this.args[5]).intValue()));
                return;

            case 114:
                GameApp.gameSession.sendMessage(
                        CharMetrics.command114(((Integer) this.args[0]).intValue()));
                return;

            case 115:
                GameApp.gameSession.sendMessage(CharMetrics.command115(
                        ((Integer) this.args[0]).intValue(),
                        ((Byte) this.args[1]).byteValue(),
                        ((Byte) this.args[2]).byteValue(),
                        ((Byte) this.args[3]).byteValue(),
                        (String) this.args[4],
                        ((Integer) this.args[5]).intValue()));
                return;

            case 117:
                GameApp.gameSession.sendMessage(CharMetrics.command117(
                        ((Integer) this.args[0]).intValue(),
                        ((Integer) this.args[1]).intValue(),
                        ((Byte) this.args[2]).byteValue()));
                return;

            case 118:
                GameApp.gameSession.sendMessage(CharMetrics.command118(
                        ((Integer) this.args[0]).intValue(),
                        ((Integer) this.args[1]).intValue(),
                        ((Integer) this.args[2]).intValue()));
                return;

            case 119:
                GameApp.gameSession.sendMessage(CharMetrics.command119(
                        ((Integer) this.args[0]).intValue(),
                        (String) this.args[1]));
                return;

            case 120:
                GameApp.gameSession.sendMessage(CharMetrics.command120(
                        ((Integer) this.args[0]).intValue(),
                        ((Integer) this.args[1]).intValue(),
                        ((Byte) this.args[2]).byteValue(),
                        (String) this.args[3]));
                return;

            case 121:
                GameApp.gameSession.sendMessage(CharMetrics.command121(
                        ((Integer) this.args[0]).intValue(),
                        (String) this.args[1],
                        (String) this.args[2]));
                return;

            case 122:
                // args[0] must be a Short and args[2] a byte array, handed over as is.
                GameApp.gameSession.sendShortIntBytes(
                        ((Short) this.args[0]).shortValue(),
                        ((Integer) this.args[1]).intValue(),
                        (byte[]) this.args[2]);
                return;

            case 123:
                GameApp.gameSession.sendMessage(
                        CharMetrics.command123(((Integer) this.args[0]).intValue()));
                return;

            case 124: // create the session, or reset counters and send
                // As in case 1, a missing session is only created; with a session, the request
                // counter and saved index are reset before command124 is sent.
                if (GameApp.gameSession == null) {
                    GameApp.gameSession = new ServerConnection();
                    new Thread(GameApp.gameSession).start();
                } else {
                    PacketWriter.requestCount = 0;
                    GameApp.savedIndex = -1;
                    GameApp.gameSession.sendMessage(CharMetrics.command124());
                }
                return;

            case 125:
                // When the session has to be created, args[0] is not sent in this call.
                if (GameApp.gameSession == null) {
                    GameApp.gameSession = new ServerConnection();
                    new Thread(GameApp.gameSession).start();
                } else {
                    GameApp.gameSession.sendMessage(
                            CharMetrics.command125((String) this.args[0]));
                }
                return;

            case 126:
                GameApp.gameSession.sendMessage(CharMetrics.command126(
                        ((Integer) this.args[0]).intValue(),
                        ((Integer) this.args[1]).intValue(),
                        ((Byte) this.args[2]).byteValue()));
                return;

            case 127:
                GameApp.gameSession.sendMessage(CharMetrics.command127());
                return;

            case 130:
                // The lucky wheel instance is obtained before the request goes out; the returned
                // object is not kept here.
                LuckyWheelScreen.getInstance();
                GameApp.gameSession.sendMessage(CharMetrics.command130());
                return;

            case 132:
                GameApp.gameSession.sendMessage(CharMetrics.command132(
                        ((Integer) this.args[0]).intValue(),
                        ((Integer) this.args[1]).intValue(),
                        ((Byte) this.args[2]).byteValue(),
                        (String) this.args[3],
                        ((Integer) this.args[4]).intValue(),
                        ((Byte) this.args[5]).byteValue()));
                return;

            case 135:
                GameApp.gameSession.sendMessage(CharMetrics.command135());
                return;

            case 137:
                GameApp.gameSession.sendMessage(CharMetrics.command137(
                        ((Integer) this.args[0]).intValue(),
                        ((Byte) this.args[1]).byteValue()));
                return;

            case 138:
                GameApp.gameSession.sendMessage(CharMetrics.command138(
                        ((Integer) this.args[0]).intValue(),
                        ((Integer) this.args[1]).intValue()));
                return;

            case 139: // packet built directly with the packet writer
            {
                int first = ((Integer) this.args[0]).intValue();
                int second = ((Integer) this.args[1]).intValue();
                String textA = (String) this.args[2];
                String textB = (String) this.args[3];
                int third = ((Integer) this.args[4]).intValue();
                // PacketWriter is a shared instance. reset must come first, or bytes from an
                // earlier packet would go out too.
                PacketWriter writer = PacketWriter.getInstance();
                writer.reset();
                // The request id is written first, so the body values follow it in the order
                // written below.
                writer.writeRequest((short) 139);
                writer.writeInt(first);
                writer.writeInt(second);
                writer.writeUTF(textA);
                writer.writeUTF(textB);
                writer.writeInt(third);
                GameApp.gameSession.sendMessage(writer.toPacket());
                return;
            }

            case 140:
            {
                String itemText = (String) this.args[0];
                int first = ((Integer) this.args[1]).intValue();
                int second = ((Integer) this.args[2]).intValue();
                PacketWriter writer = PacketWriter.getInstance();
                writer.reset();
                writer.writeRequest((short) 140);
                writer.writeUTF(itemText);
                writer.writeInt(first);
                writer.writeInt(second);
                GameApp.gameSession.sendMessage(writer.toPacket());
                return;
            }

            case 141:
            {
                Integer value = (Integer) this.args[0];
                PacketWriter writer = PacketWriter.getInstance();
                writer.reset();
                writer.writeRequest((short) 141);
                writer.writeInt(value.intValue());
                GameApp.gameSession.sendMessage(writer.toPacket());
                return;
            }

            case 143:
            {
                PacketWriter writer = PacketWriter.getInstance();
                writer.reset();
                writer.writeRequest((short) 143);
                GameApp.gameSession.sendMessage(writer.toPacket());
                return;
            }

            case 144:
            {
                PacketWriter writer = PacketWriter.getInstance();
                writer.reset();
                writer.writeRequest((short) 144);
                // The counter is increased before it is written, so a count of 4 goes out as 5,
                // and each of these requests sends a new value.
                GameApp.sessionCount++;
                writer.writeInt(GameApp.sessionCount);
                GameApp.gameSession.sendMessage(writer.toPacket());
                return;
            }

            case 145:
            {
                int first = ((Integer) this.args[0]).intValue();
                int second = ((Integer) this.args[1]).intValue();
                int third = ((Integer) this.args[2]).intValue();
                PacketWriter writer = PacketWriter.getInstance();
                writer.reset();
                writer.writeRequest((short) 145);
                writer.writeInt(first);
                writer.writeInt(second);
                writer.writeInt(third);
                // The last value is written into the body and also passed to toPacket.
                GameApp.gameSession.sendMessage(writer.toPacket(third));
                return;
            }

            case 147:
            {
                Integer value = (Integer) this.args[0];
                int intValue = value.intValue();
                PacketWriter writer = PacketWriter.getInstance();
                writer.reset();
                writer.writeRequest((short) 147);
                writer.writeInt(intValue);
                GameApp.gameSession.sendMessage(writer.toPacket());
                return;
            }

            case 153:
                GameApp.gameSession.sendMessage(CharMetrics.command153(
                        ((Integer) this.args[0]).intValue(),
                        (String) this.args[1]));
                return;

            case 3585:
                // Holding GameApp.lockObject makes this build and send run one at a time with any
                // other code that holds the same lock; the two branches below do the same.
                synchronized (GameApp.lockObject) {
                    GameApp.gameSession.sendMessage(
                            CharMetrics.build((short) 3585, this.args));
                }
                return;

            case 3586:
                synchronized (GameApp.lockObject) {
                    GameApp.gameSession.sendMessage(CharMetrics.command3586(
                            (String) this.args[0],
                            (String) this.args[1]));
                }
                return;

            case 3841:
                synchronized (GameApp.lockObject) {
                    GameApp.gameSession.sendMessage(CharMetrics.command3841(
                            ((Byte) this.args[0]).byteValue(),
                            ((Short) this.args[1]).shortValue(),
                            ((Byte) this.args[2]).byteValue()));
                }
                return;

            default: // Fallback: send raw packet with command and args
                // Any action id without its own branch is narrowed to a short and sent with the
                // args array unchanged; an id above 32767 would wrap to a negative value.
                GameApp.gameSession.sendObjects((short) this.action, this.args);
                return;
        }
    }

    /**
     * Called on each update while this screen is active.
     *
     * Increments elapsed time and idle counter, checks for timeout/disconnect,
     * animates the loading indicator, and triggers reconnect if needed.
     *
     * @param deltaMs Milliseconds since last update
     */
    public final void update(long deltaMs) {
        // Only track certain actions
        if (!ServerConnection.shouldTrack(this.action)) {
            // Untracked actions get no timing, no reconnect and no animation, so the indicator
            // stays on its current frame.
            return;
        }

        // Accumulate elapsed time; mark timed-out when it reaches 60 s
        if (this.elapsedMs < 60000) {
            // The long delta is narrowed back to int by the compound assignment. With elapsedMs at
            // 59990 and deltaMs 50 it becomes 60040, and the following update sets timedOut.
            this.elapsedMs += deltaMs;
        } else if (!this.timedOut) {
            this.timedOut = true;
        }

        // Handle idle disconnection logic (not applicable to action == 7)
        if (ServerConnection.shouldTrack(this.action) && !GameApp.paused && this.action != 7) {

            // This idle check is skipped while the app is paused and for action 7, which waits on
            // another player instead.
            boolean shouldDisconnect = false;

            // Reaching 30000 idle ms forces a disconnect even if reconnecting is already set.
            if (this.idleMs >= 30000) {
                // Idle for 30+ seconds: always disconnect
                shouldDisconnect = true;
            } else if (this.idleMs >= 5000 && !this.reconnecting && GameApp.historyList.size() > 0) {
                // Idle for 5-30 seconds: disconnect only if the first buffer is older than 35 s
                TimedBuffer lastBuffer = (TimedBuffer) GameApp.historyList.elementAt(0);
                // Age of the oldest history entry in ms: with now at 100000 and a timestamp of
                // 60000, the entry is 40000 ms old, over 35000, so a disconnect is triggered.
                long wallMs = System.currentTimeMillis();
                long elapsed = wallMs - lastBuffer.getTimestamp();
                if (elapsed > 35000) {
                    shouldDisconnect = true;
                }
            }

            if (shouldDisconnect) {
                // Setting reconnecting blocks the 5 to 30 second check until start2 runs again, so
                // the stale-buffer rule can fire at most once per request.
                this.reconnecting = true;
                // GameApp.waitTicks is set to 20000 before the reconnect or new session starts.
                GameApp.waitTicks = 20000;
                // The idle timer restarts at 0, so a further forced disconnect needs another 30000
                // ms of idle time.
                this.idleMs = 0;

                if (GameApp.autoLogin) {
                    // ServerConnection.reconnect is called only while fewer than 3 attempts are
                    // counted; at 3 or more the user is shown a connection error instead.
                    if (ServerConnection.reconnectCount < 3) {
                        // Attempt reconnect while fewer than 3 attempts were made
                        ServerConnection.reconnect(false);
                    } else {
                        // Too many attempts: show error
                        GameApp.showMessage("Lỗi kết nối. Vui lòng đăng nhập lại.");
                    }
                } else {
                    // Reconnect disabled: close session and start a fresh one
                    GameApp.gameSession.closeAfter(-1);
                    // The old session is closed before the new one replaces it and its thread is
                    // started.
                    GameApp.gameSession = new ServerConnection();
                    new Thread(GameApp.gameSession).start();
                }
            } else {
                // Not yet disconnecting: simply increment idle timer
                this.idleMs += deltaMs;
            }
        }

        // Advance animation frame counter
        this.tick++;

        // Both indicators are centred on the canvas, so repaint regions are worked out from its
        // centre.
        int centerX = GameApp.gameCanvas.getWidth() >> 1;
        int centerY = GameApp.gameCanvas.getHeight() >> 1;

        if (this.message == null) {
            // Dots animation: 4-frame cycle, tick wraps at 16
            if (this.tick > 15) {
                // With tick kept in 0 to 15, dividing by 4 yields frames 0 to 3 and dividing by 2
                // yields 0 to 7.
                this.tick = 0;
            }
            // Each dot frame lasts four updates: ticks 0 to 3 give frame 0, ticks 12 to 15 give
            // frame 3.
            int newFrame = this.tick / 4;
            if (this.frame != newFrame) {
                // A repaint is requested only when the frame changes, not on every tick.
                this.frame = newFrame;
                // Repaint only the small indicator area
                GameApp.gameCanvas.repaint(centerX - 50, centerY - 13, 100, 26);
            }
        } else {
            // Message dialog animation: 8-frame cycle, repaints the whole dialog
            if (this.tick > 15) {
                this.tick = 0;
            }
            // Each spinner frame lasts two updates, giving the eight frames that paint passes to
            // drawFrame.
            int newFrame = this.tick / 2;
            if (this.frame != newFrame) {
                this.frame = newFrame;
                // The repaint box equals the dialog box that paint draws, centred from the same
                // width and height.
                GameApp.gameCanvas.repaint(
                        centerX - (this.width >> 1),
                        centerY - (this.height >> 1),
                        this.width, this.height);
            }
        }
    }

    /**
     * Draw the waiting dialog or indicator on screen.
     *
     * If text is non-empty, the static text is drawn.
     * Otherwise either a dialog box with the message text and an animated
     * indicator is shown, or a simple 4-dot indicator.
     *
     * @param g 2D graphics object
     */
    public final void paint(Graphics g) {
        // Non-empty text wins over both indicators, so a text kept by start2 hides the spinner for
        // the whole request.
        if (!this.text.equals("")) {
            // Simple centred static text
            int centerY = 20 + ((BaseScreen.getScreenWidth() - 40) >> 1);
            int centerX = BaseScreen.getScreenWidth() >> 1;
            // Anchor 3 is handed to the font's drawString together with the centre x computed
            // above.
            GameApp.blackFont.drawString(g, this.text, centerX, centerY, 3);
            return;
        }

        // Both remaining layouts are centred on the canvas, matching the repaint areas used in
        // update.
        int centerX = GameApp.gameCanvas.getWidth() >> 1;
        int centerY = GameApp.gameCanvas.getHeight() >> 1;

        if (this.message == null) {
            // Draw 4 dots, then the highlighted dot at the current frame
            for (int i = -2; i < 2; i++) {
                // The loop draws dots at offsets -50, -25, 0 and 25 from the centre, all with
                // variant 1 of image 3.
                ByteUtils.drawFrame(g, centerX + i * 25, centerY, 6, ImageCache2.getInstance().getImage(3), 1, 2);
            }
            // The highlighted dot sits at 25 times (frame - 2); frame 3 puts it at centerX + 25,
            // over the last dot of the row.
            ByteUtils.drawFrame(g, centerX + 25 * (this.frame - 2), centerY, 6, ImageCache2.getInstance().getImage(3), 0, 2);
        } else {
            // Draw a dialog box with the waiting message and animated indicator
            int dialogX = centerX - (this.width >> 1);
            int dialogY = centerY - (this.height >> 1);

            // Fill background
            g.setColor(13623781);
            // The fill covers the full box; the border lines below are drawn over its outer
            // pixels.
            g.fillRect(dialogX, dialogY, this.width, this.height);

            // 3D border: highlights on top/left, shadows on bottom/right
            g.setColor(15790320); // Highlight
            // Top and left edges use the lighter colour, bottom and right the darker one, giving a
            // raised look.
            g.drawLine(dialogX, dialogY, dialogX + this.width - 1, dialogY);
            g.drawLine(dialogX, dialogY, dialogX, dialogY + this.height - 1);
            g.setColor(3158064); // Shadow
            g.drawLine(dialogX, dialogY + this.height - 1, dialogX + this.width, dialogY + this.height - 1);
            g.drawLine(dialogX + this.width - 1, dialogY, dialogX + this.width - 1, dialogY + this.height - 1);

            // Save old clip state
            int clipX = g.getClipX();
            // The current clip is saved so it can be put back once the text and spinner are drawn
            // inside the tighter clip.
            int clipY = g.getClipY();
            int clipW = g.getClipWidth();
            int clipH = g.getClipHeight();

            // Set clip to inset dialog area so text doesn't bleed over border
            g.setClip(dialogX + 1, dialogY + 2, this.width - 2, this.height - 4);

            // Draw the word-wrapped message text centred
            this.textBox.paintLines(g, centerX, dialogY, 17);

            // Draw the animated indicator below the text
            int dotsY = centerY + (this.textBox.getHeight() >> 1);
            // The spinner sits half the text height below the centre and shows frame 0 to 7 of
            // image 4, matching the eight frames update cycles through.
            ByteUtils.drawFrame(g, centerX, dotsY, 3, ImageCache2.getInstance().getImage(4), this.frame, 8);

            // Restore original clip
            g.setClip(clipX, clipY, clipW, clipH);
        }
    }

    /**
     * Handle a request to close this screen.
     *
     * Returns false if the request may not be cancelled (clearing the screens
     * once it timed out). Otherwise sends or applies the cancel matching the
     * pending action, removes the top pending entry if it belongs to the
     * current screen, and returns true.
     *
     * @return true if canClose
     */
    public final boolean canClose() {
        // The whole check runs under GameApp.saveLock, so the cancel and the stack pop cannot
        // interleave with other code holding that lock.
        synchronized (GameApp.saveLock) {
            // Outside a transition the screen closes at once and nothing is cancelled.
            if (!GameApp.transitioning) {
                return true;
            }

            // A non-cancellable wait refuses to close; after the 60 s timeout the first refusal
            // also clears every screen.
            if (!this.blocking) {
                // Not cancellable: once timed out, clear all screens
                if (this.timedOut) {
                    GameApp.clearScreens();
                }
                return false;
            }

            // Cancel depending on what action was in progress
            if (this.action == 7) {
                // The cancel reuses args[0] from the original action 7 request, so args must still
                // hold that array.
                GameApp.gameSession.sendMessage(CharMetrics.command8(
                        ((Integer) this.args[0]).intValue()));
            } else if (this.action == 1) {
                // Cancel login: close session and reset
                if (GameApp.gameSession != null) {
                    // A login in progress is cancelled by closing the session and clearing the
                    // connection tasks.
                    GameApp.gameSession.closeAfter(-1);
                }
                ServerConnection.clearTasks();

                // The login screen is shown only when the current screen is MainMenuScreen2; from
                // any other screen the display is left as it is.
                if (GameApp.currentScreen instanceof MainMenuScreen2) {
                    GameApp.changeScreen(LoginScreen.getInstance(), 0, true);
                }
            } else {
                // Mark the buffer of the request being waited on as cancelled
                int size = GameApp.historyList.size();
                // Entries are matched by their y field against GameApp.requestId; when nothing
                // matches, no entry and no turn state change.
                for (int i = 0; i < size; i++) {
                    TimedBuffer buf = (TimedBuffer) GameApp.historyList.elementAt(i);
                    // Only the first buffer that matches the request is marked. A break stops the
                    // search, so any duplicates are left as they are.
                    if (buf.y == GameApp.requestId) {
                        // Both the matching buffer and the shared turn state are set to state 1.
                        buf.state = 1;
                        GameApp.turnState.state = 1;
                        break;
                    }
                }
            }

            // Pop the top of the screen stack if it belongs to the current screen
            int stackSize = BaseScreen.screenStack.size();
            // An empty stack is skipped, so the elementAt call never sees an index of -1.
            if (stackSize > 0) {
                // The top entry's screen and the current screen are both cast to BaseScreen to
                // compare tags, so each must be a BaseScreen.
                PendingAction top = (PendingAction) BaseScreen.screenStack.elementAt(stackSize - 1);
                // The top pending entry is popped only when both tag and screenId match the current
                // screen. Entries queued for other screens stay put.
                if (((BaseScreen) top.screen).tag == ((BaseScreen) GameApp.currentScreen).tag
                        && top.screen.screenId == GameApp.currentScreen.screenId) {
                    BaseScreen.screenStack.removeElementAt(stackSize - 1);
                }
            }

            // Every path that reaches here returns true, whether or not a matching history entry
            // or stack entry was found.
            return true;
        }
    }

    /**
     * Reset the idle timeout counter.
     *
     * @param param Unused
     */
    public final void resetIdle(int param) {
        // Clearing the idle count delays the 5 and 30 second disconnect checks in update; the
        // parameter is ignored.
        this.idleMs = 0;
    }

    /**
     * Set a static text message to display instead of the indicator.
     *
     * @param text Text to show; pass "" to revert to the indicator
     */
    public final void setText(String text) {
        // Takes effect on the next paint; start2 may clear it again, depending on the action it is
        // given.
        this.text = text;
    }
}
