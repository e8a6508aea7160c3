/*
 * Runs the screen for a 15 by 15 five-in-a-row game on top of GameBoardScreen, whose turn, timer
 * and menu fields it drives. initLayout picks board and piece assets and a layout that fits the
 * screen, and the paint methods, touch mapping and scrolling all derive the board origin the same
 * way from those choices. Local moves made with keys or touch are placed, checked for a win or a
 * full board, and sent through GameApp.gameSession. Incoming moves, restored round state and
 * take-back events change the shared CaroBoard and the turnSeat and countdown values. Touch is
 * ignored until initLayout has loaded both images.
 */
package vn.com.garvador.bigone.caro;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.AppResources;
import unnamed.ByteUtils;
import unnamed.FrameInfo;
import unnamed.ImageCache;

import vn.com.garvador.bigone.GameApp;
import vn.com.garvador.bigone.GameBoardScreen;
import vn.com.garvador.bigone.PlayerSlot;

public class CaroBoardScreen extends GameBoardScreen {

    private static CaroBoardScreen instance;

    private Image boardImage;
    private Image pieceImage;
    private CaroBoard board;

    /**
     * Scroll offsets in whole cells, added as cellSize times the offset to the board origin;
     * positive values move the board right or down. The paint methods declare locals with the same
     * names for the layout margins, so only this.offsetX and this.offsetY mean the scroll.
     */
    private int offsetX = 0;
    private int offsetY = 0;

    /**
     * Cell to mark as the latest move; -1 turns the mark off.
     */
    private int lastMoveX;
    private int lastMoveY;
    private int cursorX;
    private int cursorY;
    /**
     * Pixel pitch of one cell, taken from byte 0 of the chosen board asset; it is used for every
     * conversion between cells and pixels.
     */
    private int cellSize;

    private boolean canScrollX; // ¿se puede hacer scroll horizontal?
    private boolean canScrollY; // ¿se puede hacer scroll vertical?
    private int layout; // 0 = tablero bajo la barra superior; 1 = tablero junto al margen lateral

    public CaroBoardScreen() {
        gameType = 1;

        turnTimeMs = 20 * 1000; // milisegundos por turno
        warningThreshold = 7 * 1000; // Advertencia 7 segundos antes del fin
        this.board = new CaroBoard();
    }

    /**
     * Puts the cursor on the centre cell (7,7), hides the move mark and empties the board.
     */
    public final void onRoundSetup() {
        super.resetRound();
        cursorX = 7;
        cursorY = 7;
        lastMoveX = -1;
        lastMoveY = -1;
        board.clear();
    }

    public final void onEnterGame() {
        // roundCounter becomes the stone value this client places; onRoundEnd uses the same
        // mapping, and opponents get 1 - roundCounter.
        if (auxValue == 1) {
            roundCounter = 0;
        } else {
            roundCounter = 1;
        }
        super.startGame();
        if (friendIndex == -1) {
            if (!isSinglePlayer) {
                lobbyMenu.setItemEnabled(5, true);
                lobbyMenu.setItemEnabled(6, true);
                lobbyMenu.setItemEnabled(7, true);
            } else {
                spectatorMenu.setItemEnabled(5, true);
                spectatorMenu.setItemEnabled(6, true);
                spectatorMenu.setItemEnabled(7, true);
            }
            // resignation and the draw offer show while the game is played
            menu.setItemChecked(6, true);
            menu.setItemChecked(7, true);
            menu.layout();
        }
    }

    public static void clearInstance() {
        instance = null;
    }

    public final void onListClose() {
        lastMoveX = -1;
        lastMoveY = -1;
        super.onListClose();
    }

    protected final void paintResult(Graphics g) {
        int gw = getScreenWidth();
        int gh = getScreenHeight();
        int bw = boardImage.getWidth();
        int bh = boardImage.getHeight();
        int offsetY = (layout == 0 ? 18 : 0);        // offset Y según el layout
        int offsetX = (layout == 0 ? 0 : AppResources.leftMargin + 4);
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // swingRatio is the drawn share of the line in thousandths: full below 1000 ms, otherwise
        // 2000 - resultTimerMs. At 1500 ms half of lineSize is drawn, which is 40 px when cellSize
        // is 16.
        int swingRatio = (resultTimerMs < 1000 ? 1000 : (2000 - resultTimerMs));
        // Only statusCode 1 draws a line, and returning here comes before any clip change, so
        // there is nothing to restore.
        if (this.statusCode != 1) {
            return;
        }
        // recortar el marco del tablero
        g.clipRect(0, offsetY, gw, gh - offsetY);
        g.clipRect(((gw + offsetX - bw) >> 1), ((gh + offsetY - bh) >> 1), bw, bh);
        // (gw + offsetX - bw) >> 1 equals offsetX + (gw - offsetX - bw) / 2, which centres the
        // board image in the space right of the margin; for example gw 240, margin 0 and bw 200
        // give 20. The grid starts 4 px inside the image and then shifts by the scroll in cells.
        int startx = (((gw + offsetX - bw) >> 1) + 4 + this.cellSize * this.offsetX);
        int starty = (((gh + offsetY - bh) >> 1) + 4 + this.cellSize * this.offsetY);
        // Byte 2 carries the direction as two nibbles, dx + 1 low and dy + 1 high, matching
        // findWinningMove's codes: 18 is (1,0), 33 is (0,1), 34 is (1,1) and 32 is (-1,1).
        int boardCellX = resultData[0];
        int boardCellY = resultData[1];
        int directX = ((resultData[2] & 0xf) - 1);
        int directY = (((resultData[2] >> 4) & 0xf) - 1);
        int i = boardCellX;
        int j = boardCellY;
        g.setColor(0xff0000);
        int lineSize = 5 * cellSize; // la línea cruza 5 casillas
        // Each direction is drawn as two adjacent one-pixel lines for thickness. Row and column
        // lines run through the cell middle, and the (1,1) line starts at the start cell's
        // top-left corner.
        if (directX == 1 && directY == 0) {
            g.drawLine(startx + i * this.cellSize, starty + j * this.cellSize + (this.cellSize >> 1) - 1, startx + i * this.cellSize + swingRatio * lineSize / 1000, starty + j * this.cellSize + (this.cellSize >> 1) - 1);
            g.drawLine(startx + i * this.cellSize, starty + j * this.cellSize + (this.cellSize >> 1) - 2, startx + i * this.cellSize + swingRatio * lineSize / 1000, starty + j * this.cellSize + (this.cellSize >> 1) - 2);
        } else if (directX == 0 && directY == 1) {
            g.drawLine(startx + i * this.cellSize + (this.cellSize >> 1) - 1, starty + j * this.cellSize, startx + i * this.cellSize + (this.cellSize >> 1) - 1, starty + j * this.cellSize + swingRatio * lineSize / 1000);
            g.drawLine(startx + i * this.cellSize + (this.cellSize >> 1) - 2, starty + j * this.cellSize, startx + i * this.cellSize + (this.cellSize >> 1) - 2, starty + j * this.cellSize + swingRatio * lineSize / 1000);
        } else if (directX == 1 && directY == 1) {
            g.drawLine(startx + i * this.cellSize, starty + j * this.cellSize, startx + i * this.cellSize + swingRatio * lineSize / 1000, starty + j * this.cellSize + swingRatio * lineSize / 1000);
            g.drawLine(startx + i * this.cellSize + 1, starty + j * this.cellSize, startx + i * this.cellSize + swingRatio * lineSize / 1000 + 1, starty + j * this.cellSize + swingRatio * lineSize / 1000);
        } else if (directX == -1 && directY == 1) {
            // The (-1,1) line starts one cellSize right of the cell's left edge and runs left and
            // down.
            g.drawLine(startx + i * this.cellSize + cellSize, starty + j * this.cellSize, startx + i * this.cellSize - swingRatio * lineSize / 1000 + cellSize, starty + j * this.cellSize + swingRatio * lineSize / 1000);
            g.drawLine(startx + i * this.cellSize + cellSize, starty + j * this.cellSize - 1, startx + i * this.cellSize - swingRatio * lineSize / 1000 + cellSize, starty + j * this.cellSize + swingRatio * lineSize / 1000 - 1);
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public final void paintBoard(Graphics g) {
        int gw = getScreenWidth();
        int gh = getScreenHeight();
        int bw = boardImage.getWidth();
        int bh = boardImage.getHeight();
        // guardar dimensiones del clip
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipw = g.getClipWidth();
        int cliph = g.getClipHeight();

        int offsetY = (layout == 0 ? 18 : 0);        // offset Y según el layout
        int offsetX = (layout == 0 ? 0 : AppResources.leftMargin + 4);

        // mostrar los iconos de los jugadores si es layout 1
        if (layout == 1) {
            // Avatars are painted before the clip narrows to the board.
            paintPlayerAvatars(g, bw);
        }

        g.clipRect(0, offsetY, gw, gh - offsetY);// recortar el marco del tablero
        g.clipRect(((gw + offsetX - bw) >> 1), ((gh + offsetY - bh) >> 1), bw, bh);

        // calcular el inicio del tablero de juego
        int startx = (((gw + offsetX - bw) >> 1) + 4 + this.cellSize * this.offsetX);
        int starty = (((gh + offsetY - bh) >> 1) + 4 + this.cellSize * this.offsetY);

        // Anchor 20 is Graphics.TOP | Graphics.LEFT; the image sits 4 px up and left of the grid
        // origin so its border frames the cells.
        g.drawImage(boardImage, startx - 4, starty - 4, 20);
        for (int i = 0; i < 15; i++) {
            for (int j = 0; j < 15; j++) {
                // Stones use pieceImage index 0 or 1 to match their value, and empty cells draw
                // nothing.
                if (board.getCell(i, j) == 0) {
                    ByteUtils.drawFrame(g, startx + i * this.cellSize, starty + j * this.cellSize, 20, pieceImage, 0, 4);
                } else if (board.getCell(i, j) == 1) {
                    ByteUtils.drawFrame(g, startx + i * this.cellSize, starty + j * this.cellSize, 20, pieceImage, 1, 4);
                }
            }
        }

        // The cursor uses index 2 and is drawn after the stones, so it stays visible on an
        // occupied cell.
        ByteUtils.drawFrame(g, startx + cursorX * this.cellSize, starty + cursorY * this.cellSize, 20, pieceImage, 2, 4);
        // marcar la última jugada, parpadeando con la cuenta atrás
        if (turnStarted && lastMoveX != -1 && lastMoveY != -1 && (countdownTimer % 2 == 0)) {
            ByteUtils.drawFrame(g, startx + lastMoveX * this.cellSize, starty + lastMoveY * this.cellSize, 20, pieceImage, 3, 4);

        }

        // restaurar dimensiones del clip
        g.setClip(clipX, clipY, clipw, cliph);
    }

    /**
     * true increments offsetX, moving the board one cell right, and false decrements it. Each step
     * is gated by comparing doubled cursor and offset values with thresholds built from the screen
     * width divided by 10. Callers pass true when the cursor moves toward column 0.
     */
    private void scrollHorizontally(boolean isMoving) {
        if (!this.canScrollX) {
            return;
        }
        int gw = getScreenWidth();
        if (isMoving) { // scroll hacia la derecha
            if ((2 * this.cursorX) < (21 - (gw / 10)) && (2 * this.offsetX) < (15 - (gw / 10)) && this.offsetX >= 0) {
                this.offsetX++;
            }
            if (((2 * this.cursorX) <= (9 + (gw / 10)) || -(2 * this.offsetX) <= (15 - (gw / 10))) && this.offsetX < 0) {
                this.offsetX++;
            }
        } else { // scroll hacia la izquierda
            if (((2 * this.cursorX) >= (21 - (gw / 10))) || (2 * this.offsetX) <= (15 - (gw / 10))) {
                if (this.offsetX > 0) {
                    this.offsetX--;
                }
            }
            if (((2 * this.cursorX) > (9 + (gw / 10))) && -(2 * this.offsetX) < (15 - (gw / 10))) {
                if (this.offsetX <= 0) {
                    this.offsetX--;
                }
            }
        }
    }

    /**
     * Same scheme as scrollHorizontally, applied to offsetY and measured on the height below the
     * 18 px top bar.
     */
    private void scrollVertically(boolean isMoving) {
        if (!this.canScrollY) {
            return;
        }
        int gh = getScreenHeight() - 18;
        if (isMoving) {
            if ((2 * this.cursorY) < (21 - (gh / 10)) && (2 * this.offsetY) < (15 - (gh / 10)) && this.offsetY >= 0) {
                this.offsetY++;
            }

            if (((2 * this.cursorY) <= (9 + (gh / 10)) || -(2 * this.offsetY) <= (15 - (gh / 10))) && this.offsetY < 0) {
                this.offsetY++;
            }
        } else {
            if (((2 * this.cursorY) >= (21 - (gh / 10))) || (2 * this.offsetY) <= (15 - (gh / 10))) {
                if (this.offsetY > 0) {
                    this.offsetY--;
                }
            }
            if (((2 * this.cursorY) > (9 + (gh / 10))) && -(2 * this.offsetY) < (15 - (gh / 10))) {
                if (this.offsetY <= 0) {
                    this.offsetY--;
                }
            }
        }
    }

    public final void onSoftKey(int key) {
        super.onSoftKey(key);
        // While an overlay is open or friendIndex is not -1, only the superclass sees the key.
        if (this.hasActiveOverlay() || friendIndex != -1) {
            return;
        }

        switch (key) {
            case 0: // KEY_UP
                // The cursor moves only while turnStarted is set.
                if (this.turnStarted) {
                    cursorY--;
                    // Wrapping past row 0: without scrolling the cursor jumps to row 14. With
                    // scrolling, offsetY is reset and the cursor is stepped from 7 to 14 seven
                    // times, so the offset ends as if the cursor had walked to the far edge.
                    if (cursorY < 0) {
                        if (this.canScrollY) {
                            cursorY = 7;
                            offsetY = 0;
                            for (int i = 8; i < 15; i++) {
                                cursorY++;
                                scrollVertically(false);
                            }
                        } else {
                            cursorY = 14;
                        }
                    } else {
                        // Moving up passes true and moving down passes false; onMoveReceived uses
                        // the same pairing when it walks the cursor.
                        if (this.canScrollY) {
                            scrollVertically(true);
                        }
                    }
                    GameApp.resetRepaintTimer();
                }
                break;
            case 1: // KEY_DOWN
                if (this.turnStarted) {
                    cursorY++;
                    // Mirror of the up wrap: from past row 14 the cursor steps from 7 down to 0.
                    if (cursorY > 14) {
                        if (this.canScrollY) {
                            cursorY = 7;
                            this.offsetY = 0;
                            for (int i = 8; i < 15; i++) {
                                cursorY--;
                                scrollVertically(true);
                            }
                        } else {
                            cursorY = 0;
                        }
                    } else {
                        if (this.canScrollY) {
                            scrollVertically(false);
                        }
                    }

                    GameApp.resetRepaintTimer();
                }
                break;
            case 2: // KEY_LEFT
                if (this.turnStarted) {
                    cursorX--;
                    // Columns wrap the same way as rows, using offsetX and scrollHorizontally.
                    if (cursorX < 0) {
                        if (this.canScrollX) {
                            cursorX = 7;
                            this.offsetX = 0;
                            for (int i = 8; i < 15; i++) {
                                cursorX++;
                                scrollHorizontally(false);
                            }
                        } else {
                            cursorX = 14;
                        }
                    } else {
                        if (this.canScrollX) {
                            this.scrollHorizontally(true);
                        }
                    }
                    GameApp.resetRepaintTimer();
                }
                break;
            case 3: // KEY_RIGHT
                if (this.turnStarted) {
                    cursorX++;
                    if (cursorX > 14) {
                        if (this.canScrollX) {
                            cursorX = 7;
                            this.offsetX = 0;
                            for (int i = 8; i < 15; i++) {
                                cursorX--;
                                scrollHorizontally(true);
                            }
                        } else {
                            cursorX = 0;
                        }
                    } else {
                        if (this.canScrollX) {
                            this.scrollHorizontally(false);
                        }
                    }
                    GameApp.resetRepaintTimer();
                }
                break;
        }
    }

    public final void onPointerPressed(int x, int y) {
        // Until initLayout has both images, touches are dropped, including the superclass call.
        if (!this.layoutReady) {
            return;
        }

        if (!this.hasActiveOverlay()) {
            int gw = this.getScreenWidth();
            int gh = this.getScreenHeight();
            int bw = this.boardImage.getWidth();
            int bh = this.boardImage.getHeight();
            int ih = this.pieceImage.getHeight();
            int topOffset = (this.layout == 0 ? 18 : 0);    // offset Y según el layout
            int leftOffset = (this.layout == 0 ? 0 : AppResources.leftMargin + 4);
            // Same origin as paintBoard, so a touch maps back to the cell drawn there.
            int start_x = ((gw + leftOffset - bw) >> 1) + 4 + this.cellSize * this.offsetX;
            int start_y = ((gh + topOffset - bh) >> 1) + 4 + this.cellSize * this.offsetY;
            // Integer division truncates toward zero, so points up to one cell left of or above
            // the origin also give 0. The test below also checks the point against the ih by ih
            // square at that cell.
            int posX = (x - start_x) / cellSize;
            int posY = (y - start_y) / cellSize;

            if ((posX >= 0 && posX < 15 && posY >= 0 && posY < 15)
                    && (ByteUtils.pointInRect(x, y, start_x + posX * cellSize, start_y + posY * cellSize, ih, ih))) {
                // mover el cursor a la posición actual
                cursorX = posX;
                cursorY = posY;
                // A touch on a cell both moves the cursor and tries to play there.
                this.onSelect();
            }
        }

        super.onPointerPressed(x, y);
    }

    protected final void onSelect() {
        super.onSelect();

        // A move is accepted only with friendIndex -1, no earlier move still awaiting its echo,
        // seat 0 to move and phase 1.
        if (friendIndex != -1 || actionPending || turnSeat != 0 || this.phase != 1) {
            return;
        }

        if (board.getCell(cursorX, cursorY) == -1) { // elegir solo una casilla vacía
            // In single player the turn passes to seat 1 at once. Otherwise actionPending and the
            // stopped timer hold input until onMoveReceived sees this user's own move come back.
            if (this.isSinglePlayer) {
                turnSeat = 1;
            } else {
                this.actionPending = true;
                timerRunning = false;
            }

            // roundCounter decides this client's piece value: 0 when auxValue is 1, otherwise
            // 1.
            if (roundCounter == 0)
            {
                board.place(cursorX, cursorY, 0);
            } else {
                board.place(cursorX, cursorY, 1);
            }
            lastMoveX = cursorX;
            lastMoveY = cursorY;

            GameApp.resetRepaintTimer();

            // A win or a full board sets bit 4 in the flags sent with the move, and receivers send
            // no ACK for such moves.
            int moveResult = board.findWinningMove(cursorX, cursorY);
            int sideEffects = 0;
            if (moveResult != -1 || board.isFull()) {
                sideEffects |= 4;
            }

            // The move travels as x then y, tagged with the seat stored by the last
            // onMoveReceived.
            GameApp.gameSession.sendBytesWithIndex(sideEffects, new byte[]{(byte) cursorX, (byte) cursorY}, lastSeat);
            // responseState drops once per local move; item 5 is checked again when it reaches 0
            // while offerCount is below 3.
            if (responseState > 0) {
                responseState--;
            }
            if (this.offerCount < 3 && responseState == 0) {
                if (!isSinglePlayer) {
                    lobbyMenu.setItemChecked(5, true);
                } else {
                    spectatorMenu.setItemChecked(5, true);
                }
            }

            // A game-ending move zeroes the countdown and blocks input through actionPending. A
            // win is reported in preference to a full board.
            if ((sideEffects & 4) == 4) {
                countdownTimer = 0;
                timerRunning = false;
                countdownMs = 0;
                actionPending = true;
                if (moveResult != -1) {
                    // The result is split into three bytes, x, y and direction code; for example
                    // 1181443 becomes 3, 7 and 18.
                    GameApp.gameSession.sendBytesPair(1, 1, new byte[]{(byte) moveResult, (byte) (moveResult >> 8), (byte) (moveResult >> 16)});
                } else if (board.isFull()) {
                    // cuando el tablero está lleno -> hacer tablas
                    GameApp.gameSession.sendBytesPair(2, 0, new byte[0]);
                }
            }

        }
    }

    public final void onMoveReceived(int fromUserId, int flags, byte[] data, int seq) {
        // Shorter messages carry no coordinates and are dropped before any state changes.
        if (data == null || data.length < 2) {
            return;
        }

        // almacenar el asiento del que manda el mensaje de juego
        lastSeat = seq;
        // This user's own move has come back: input unlocks, the countdown restarts from
        // turnTimeMs and seat 1 gets the turn.
        if (fromUserId == GameApp.userInfo.id) {
            actionPending = false;
            timerRunning = true;//reactivate timer
            countdownTimer = turnTimeMs / 1000;
            countdownMs = turnTimeMs;
            turnSeat = 1;
        } else {
            // Another player's move restarts the countdown at a fixed 20 s.
            countdownTimer = 20;
            countdownMs = 20 * 1000;
            int actionX = data[0];
            int actionY = data[1];

            // turnSeat becomes 1 after a move by the watched friend and 0 after anyone else's.
            if (fromUserId == friendIndex && fromUserId != -1)
            {
                turnSeat = 1;
            } else {
                turnSeat = 0;
            }

            // In this client's own game, opponents play 1 - roundCounter and are acknowledged
            // unless bit 4 is set. When watching, the friend's stones take roundCounter and
            // everyone else's take 1 - roundCounter.
            if (friendIndex == -1) {
                // por cada acción, devolver ACK
                if ((flags & 4) != 4) {
                    GameApp.gameSession.sendIntB(seq);
                }

                board.place(actionX, actionY, 1 - roundCounter);
            } else if (fromUserId == friendIndex) {

                board.place(actionX, actionY, roundCounter);
            } else {
                board.place(actionX, actionY, 1 - roundCounter);
            }

            // The cursor walks one cell at a time toward the move so each step can scroll, which
            // keeps the move in view.
            if (cursorX < actionX) {
                while (cursorX < actionX) {
                    cursorX++;
                    scrollHorizontally(false);
                }
            } else if (cursorX > actionX) {
                while (cursorX > actionX) {
                    cursorX--;
                    scrollHorizontally(true);
                }
            }

            if (cursorY < actionY) {
                while (cursorY < actionY) {
                    cursorY++;
                    scrollVertically(false);
                }
            } else if (cursorY > actionY) {
                while (cursorY > actionY) {
                    cursorY--;
                    scrollVertically(true);
                }
            }

            lastMoveX = actionX;
            lastMoveY = actionY;

            // sólo en solitario: calcular el movimiento ganador y las tablas
            int moveResult;
            // Only a single-player client reports the opponent's win, with first argument 0 where
            // a local win uses 1, or a draw. It uses the same three-byte layout as onSelect.
            if (this.isSinglePlayer) {
                if ((moveResult = board.findWinningMove(actionX, actionY)) != -1) {
                    countdownTimer = 0;
                    timerRunning = false;
                    countdownMs = 0;
                    actionPending = true;
                    GameApp.gameSession.sendBytesPair(0, 1, new byte[]{(byte) moveResult, (byte) (moveResult >> 8), (byte) (moveResult >> 16)});
                } else if (board.isFull()) {
                    // cuando el tablero está lleno -> hacer tablas
                    countdownTimer = 0;
                    timerRunning = false;
                    countdownMs = 0;
                    actionPending = true;
                    GameApp.gameSession.sendBytesPair(2, 0, new byte[0]);
                }
            }
        }
        GameApp.resetRepaintTimer();
        super.onMoveReceived(fromUserId, flags, data, seq);
    }

    public final void onRoundEnd() {
        super.prepareNextRound();
        int msgCount = seats.size();
        // conservar sólo los 4 bits bajos del estado de cada asiento
        for (int i = 0; i < msgCount; i++) {
            PlayerSlot slot = (PlayerSlot) seats.elementAt(i);
            slot.ready &= 0x0F;
        }

        // Phase 1 is the phase onSelect plays in. Bytes 0 and 1 of stateData restore the mark, and
        // load reads bytes 0 to 3 as the last two moves and the cells from byte 4 on.
        if (phase == 1) {
            lastMoveX = stateData[0];
            lastMoveY = stateData[1];

            // cargar las celdas de nuevo
            board.load(stateData);

            if (auxValue == 1) {
                roundCounter = 0;
            } else {
                roundCounter = 1;
            }

            GameApp.resetRepaintTimer();
        }
    }

    protected final void onTurnWaiting(int fromSeat) {
        // In this client's own game the countdown restarts and stones come off so that seat 0
        // moves again: two when seat 0 was to move, one when seat 1 was. For events from the
        // watched friend the counts swap and seat 1 moves next.
        countdownTimer = turnTimeMs / 1000;
        countdownMs = turnTimeMs;
        if (friendIndex == -1) {
            if (turnSeat == 0) {
                board.undo(2);
            } else {
                board.undo(1);
            }
            turnSeat = 0;
        } else {
            if (friendIndex == fromSeat) {
                if (turnSeat == 0) {
                    board.undo(1);
                } else {
                    board.undo(2);
                }
                turnSeat = 1;
            } else {
                if (turnSeat == 0) {
                    board.undo(2);
                } else {
                    board.undo(1);
                }
                turnSeat = 0;
            }
        }
        // The mark is cleared because its stone may have been removed.
        lastMoveX = -1;
        lastMoveY = -1;

        super.onTurnWaiting(fromSeat);
    }

    public final void onTurnSkipped(int fromSeat) {
        // The reverse of onTurnWaiting's own-game case: one stone comes off when seat 0 was to
        // move and two when seat 1 was, and then seat 1 moves.
        countdownTimer = turnTimeMs / 1000;
        countdownMs = turnTimeMs;
        if (turnSeat == 0) {
            board.undo(1);
        } else {
            board.undo(2);
        }

        turnSeat = 1;

        lastMoveX = -1;
        lastMoveY = -1;

        super.onTurnSkipped(fromSeat);
    }

    public final void removeSeatById(int userId, int result, byte[] data) {
        // Clearing turnStarted also stops the cursor keys, since they need it.
        timerRunning = turnStarted = false;
        super.removeSeatById(userId, result, data);
        GameApp.resetRepaintTimer();
    }

    public final void buildGameMenu() {
        this.setSoftKeys(-1, -1, "", "");
    }

    /**
     * Encontrar el recurso con el tamaño más ajustado entre una lista de recursos.
     * Un recurso está siempre en forma cuadrada.
     */
    private static FrameInfo pickClosestAsset(Vector dimensions, int width, int height, int dataOffset) {
        // Sizes are big-endian 16-bit values at dataOffset, compared with the shorter requested
        // side. The largest size not above that side wins, with later entries winning ties; if
        // none fits, the closest larger size is used. For a side of 200, sizes 160, 192 and 248
        // give 192, while 248 and 300 give 248. An empty vector makes elementAt(-1) throw.
        int len = Math.min(width, height);
        int minDiff = 65535, assetIndex = -1;
        int smallerDiff = 65535, smallerSize = -1;
        for (int j = 0; j < dimensions.size(); j++) {
            FrameInfo asset = (FrameInfo) dimensions.elementAt(j);
            int dim = ((asset.data[dataOffset] << 8) | (asset.data[dataOffset + 1] & 0xff));
            if (len >= dim && smallerDiff >= len - dim) {
                smallerSize = j;
                smallerDiff = len - dim;
            } else if (minDiff >= Math.abs(len - dim)) {
                assetIndex = j;
                minDiff = Math.abs(len - dim);
            }
        }
        return (FrameInfo) dimensions.elementAt(smallerSize != -1 ? smallerSize : assetIndex);
    }

    /**
     * Entre las dos disposiciones, elegir la más adecuada.
     */
    private FrameInfo chooseLayout(int type, int dataOffset) {
        // Option 1 is layout 0, using the full width under the 18 px bar; option 2 is layout 1,
        // using the full height beside the left margin plus 3 px.
        int gw = this.getScreenWidth();
        int gh = this.getScreenHeight();
        Vector dimensions = GameApp.filterItems(type);
        FrameInfo option1 = pickClosestAsset(dimensions, gw, gh - 18, dataOffset);
        int size1 = (option1.data[dataOffset] << 8) | (option1.data[dataOffset + 1] & 0xff);
        FrameInfo option2 = pickClosestAsset(dimensions, gw - AppResources.leftMargin - 3, gh, dataOffset);
        int size2 = (option2.data[dataOffset] << 8) | (option2.data[dataOffset + 1] & 0xff);
        this.canScrollX = this.canScrollY = false;
        // las opciones pueden ser más grandes que el ancho de la pantalla
        FrameInfo opt;
        // When both fit, the option whose larger spare dimension is smaller wins, and ties go to
        // layout 1. For example, gw 240, gh 320 and leftMargin 40 with sizes 232 and 192 leave
        // spares of 70 and 128, so layout 0 is chosen.
        if (size1 <= gw && size1 <= gh - 18 && size2 <= gw - AppResources.leftMargin - 3 && size2 <= gh) {
            if (Math.max(gw - size1, gh - 18 - size1) >= Math.max(gw - AppResources.leftMargin - 3 - size2, gh - size2)) {
                opt = option2;
                this.layout = 1;
            } else {
                opt = option1;
                this.layout = 0;
            }
        } else if (size2 <= gw - AppResources.leftMargin - 3 && size2 <= gh) {
            opt = option2;
            this.layout = 1;
        } else {
            // If option 2 does not fit either, layout 0 is used, and the board scrolls along each
            // axis where it is too large.
            opt = option1;
            this.layout = 0;
            // verificar si se puede hacer scroll del tablero
            if (size1 > gw) {
                this.canScrollX = true;
            }
            if (size1 > gh - 18) {
                this.canScrollY = true;
            }
        }
        return opt;
    }

    public final void initLayout() {
        // buscar una textura adecuada para la capa de tablero
        FrameInfo b = chooseLayout(1, 1);
        FrameInfo t = chooseLayout(2, 0);
        this.cellSize = b.data[0];
        // The list is shown only in layout 0.
        this.showList = this.layout == 0;
        this.layoutReady = false;
        // Images are fetched only while still null, so a repeat call keeps the first images.
        if (this.boardImage == null) {
            this.boardImage = ImageCache.getInstance().getImage(b.imageId, (byte) 9);
        }
        if (this.pieceImage == null) {
            this.pieceImage = ImageCache.getInstance().getImage(t.imageId, (byte) 9);
        }
        // layoutReady, which gates touch handling, becomes true only when both images were
        // obtained.
        if (this.boardImage != null && this.pieceImage != null) {
            this.layoutReady = true;
        }


    }

}
