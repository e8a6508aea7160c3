/*
 * Runs a two-player chess table on top of GameBoardScreen: it sizes the board from the screen,
 * paints squares, markers and pieces from a Position, and turns key or pointer input into moves.
 * onSelect first takes one of the player's own pieces into pendingSquare and then a target, builds
 * the move in Position squares and hands it to sendMove, which checks it against
 * Position.getMoves, plays it and sends a five-byte payload. Promotions go through promotionMenu
 * and onListSelect instead. Opponent moves arrive in onMoveReceived, and turn-waiting or skip
 * events roll the Position back with undoMove. Cursor and marker squares are static and kept in
 * screen coordinates; when roundCounter is 1 the board is shown mirrored, so screen square n is
 * Position square 63 - n.
 */
package vn.com.garvador.bigone.kingchess;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.ByteUtils;
import unnamed.FrameInfo;
import unnamed.ImageCache;
import unnamed.InputPage;

import vn.com.garvador.bigone.GameApp;
import vn.com.garvador.bigone.GameBoardScreen;
import vn.com.garvador.bigone.PlayerSlot;

public final class KChessBoardScreen extends GameBoardScreen {
    /**
     * Holds the game state in Position squares; it is replaced at each round setup.
     */
    private Position board = new Position();
    /** Whether the game that isGameOver found over is drawn. */
    private boolean drawn;
    private Image pieceImage;
    private static KChessBoardScreen instance;
    /**
     * These layout results are written by updateMenuItems and read by painting and pointer
     * hit-testing. Because they are static, every instance sees the last layout.
     */
    private static byte squareSize = 0;
    private static int boardTop = 0;
    private static int boardLeft = 0;
    /**
     * Cursor square in screen coordinates; -1 in either field hides the cursor.
     */
    private static byte cursorRow = 1;
    private static byte cursorCol = 1;
    private static byte lastRow = -1;
    private static byte lastCol = -1;
    /**
     * pendingSquare holds the chosen piece and selectedSquare the last chosen target, both as
     * screen squares 0..63 or -1. lastMoveSquare marks the opponent's last destination.
     */
    private static byte selectedSquare = -1;
    private static byte lastMoveSquare = -1;
    private static byte pendingSquare = -1;
    private static int margin = 5;
    private int padding = 0;
    private boolean showHighlight = false;
    private InputPage promotionMenu;
    /**
     * A shorter screen side in [scoreThresholds[i], scoreThresholds[i+1]) selects marginTable[i]
     * as the board margin.
     */
    private static int[] scoreThresholds = new int[]{0, 160, 200, 230, 270, 300, 350, 400, 1000};
    private static int[] marginTable = new int[]{0, 1, 2, 2, 3, 3, 4, 5};
    /**
     * Screen width seen at the last layout; paintBoard compares against it to notice a rotation.
     */
    private static int lastScreenWidth = 0;

    public static void clearInstance() {
        instance = null;
    }

    public KChessBoardScreen() {
        lastScreenWidth = getScreenWidth();
        gameType = 3;
        // turnTimeMs is divided by 1000 to set countdownTimer, so 60000 gives a 60-second turn.
        turnTimeMs = 60000;
        warningThreshold = 15000;
    }

    // Computes square size and board origin from the current screen size.
    private void updateMenuItems() {
        int height = this.getScreenHeight();
        int width = this.getScreenWidth();
        this.showHighlight = false;
        // With a shorter side of 240, the band [230, 270) at index 3 gives margin 2. A side of
        // 1000 or more matches no band and keeps the previous margin.
        int minSide = Math.min(height, width);
        int count = scoreThresholds.length;
        for (int i = 0; i < count - 1; ++i) {
            if (minSide < scoreThresholds[i] || minSide >= scoreThresholds[i + 1]) continue;
            margin = marginTable[i];
        }
        // The test holds when height <= 0.8 * width. A wide screen puts the board beside a strip a
        // fifth of the height wide and shows avatars; otherwise a list area is kept and 40 px of
        // height are taken off.
        if (width <= 5 * (width - height)) {
            this.showList = false;
            int fifth = height / 5;
            // The left operand is evaluated first, so this is (h - 2m) - 8 * ((h - 2m) >> 3): the
            // leftover after eight whole squares, halved and added to the margin. height then
            // holds the square size. For 320x240 with margin 2: height 236, square 29, top 2 + 2 =
            // 4, and boardLeft = (320 - 232 - 48) / 2 + 48 = 68.
            boardTop = this.padding = margin + ((height -= 2 * margin) - 8 * (height >>= 3) >> 1);
            width -= 8 * height + fifth;
            boardLeft = (width >>= 1) + fifth;
            this.showHighlight = true;
            squareSize = (byte) height;
        } else {
            this.showList = true;
            // For a 240x320 screen the reduced height 280 exceeds 240, so the width decides:
            // square 29, padding 4, and boardTop (280 - 232) / 2 + 20 = 44.
            if ((height -= 40) > width) {
                this.padding = margin + ((width -= 2 * margin) - 8 * (width >>= 3) >> 1);
                boardTop = height - 8 * width >> 1;
                boardTop += 20;
                boardLeft = this.padding;
                squareSize = (byte) width;
            } else {
                boardTop = this.padding = margin + ((height -= 2 * margin) - 8 * (height >>= 3) >> 1);
                boardLeft = width - 8 * height >> 1;
                boardTop += 20;
                squareSize = (byte) height;
            }
        }
    }

    @Override
    public final void onEnterGame() {
        super.startGame();
        // Items 5 to 7 are enabled only when friendIndex is -1, the same case in which key and
        // select input is handled. They go in lobbyMenu for multiplayer and in spectatorMenu for
        // single player.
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

    @Override
    public final void onRoundSetup() {
        super.resetRound();
        this.refreshSoftKeys();
        this.board = new Position();
        lastScreenWidth = getScreenWidth();
        this.updateMenuItems();
        // auxValue 1 keeps the board unmirrored, and any other value mirrors it with roundCounter
        // 1. In each branch one turnSeat value makes side 1 move first in the new Position, with
        // enPassantSquare set to 0.
        if (auxValue == 1) {
            roundCounter = 0;
            if (turnSeat == 1) {
                this.board.sideToMove = 1;
                this.board.enPassantSquare = 0;
            }
        } else {
            roundCounter = 1;
            if (turnSeat == 0) {
                this.board.sideToMove = 1;
                this.board.enPassantSquare = 0;
            }
        }
        // The cursor starts on screen row 6, column 3, and all markers are cleared.
        cursorRow = 6;
        cursorCol = 3;
        lastRow = -1;
        lastCol = -1;
        pendingSquare = -1;
        lastMoveSquare = -1;
    }

    private static int rowToY(int n) {
        // Returns the centre of a square: with boardTop 44 and squares of 29, row 2 gives 44 + 58
        // + 14 = 116.
        return boardTop + n * squareSize + (squareSize >> 1);
    }

    private static int colToX(int n) {
        return boardLeft + n * squareSize + (squareSize >> 1);
    }

    // Draws only the corner segments of a square outline.
    private static void drawCorners(Graphics g, int x, int y, int s) {
        // Each edge keeps its first and last third, so for s = 29 the top edge covers x..x+9 and
        // x+19..x+29.
        g.drawLine(x, y, x + s / 3, y);
        g.drawLine(x + s * 2 / 3, y, x + s, y);
        g.drawLine(x, y + s, x + s / 3, y + s);
        g.drawLine(x + s * 2 / 3, y + s, x + s, y + s);
        g.drawLine(x, y, x, y + s / 3);
        g.drawLine(x, y + s * 2 / 3, x, y + s);
        g.drawLine(x + s, y, x + s, y + s / 3);
        g.drawLine(x + s, y + s * 2 / 3, x + s, y + s);
    }

    @Override
    public final void paintBoard(Graphics g) {
        // A width change, such as a rotation, redoes the layout before anything is drawn.
        if (lastScreenWidth != this.getScreenWidth()) {
            lastScreenWidth = this.getScreenWidth();
            this.updateMenuItems();
            GameApp.resetRepaintTimer();
        }
        // Mirrors the Position in place so that screen squares line up with it. The matching flip
        // at the end restores it, so both flips must run on every paint.
        if (roundCounter == 1) {
            this.board.flipPieces();
            this.board.flipSquares();
        }
        g.setColor(2105376);
        g.fillRect(boardLeft - 1, boardTop - 1, 8 * squareSize + 2, 8 * squareSize + 2);
        // Each step fills a 2x2 block: squares with an even row + col get 0xFFFFFF, and the others
        // get 0xFF8900.
        for (int r = 0; r < 8; r += 2) {
            for (int col : new int[]{0, 2, 4, 6}) {
                g.setColor(0xFF8900);
                g.fillRect(boardLeft + col * squareSize, boardTop + (r + 1) * squareSize, squareSize, squareSize);
                g.fillRect(boardLeft + (col + 1) * squareSize, boardTop + r * squareSize, squareSize, squareSize);
                g.setColor(0xFFFFFF);
                g.fillRect(boardLeft + col * squareSize, boardTop + r * squareSize, squareSize, squareSize);
                g.fillRect(boardLeft + (col + 1) * squareSize, boardTop + (r + 1) * squareSize, squareSize, squareSize);
            }
        }
        // Three nested rectangles give a three-pixel outline. lastMoveSquare is already a screen
        // square, so it is not mirrored here.
        if (lastMoveSquare >= 0) {
            lastCol = (byte)Position.colOf(lastMoveSquare);
            lastRow = (byte)Position.rowOf(lastMoveSquare);
            g.setColor(6554371);
            g.drawRect(boardLeft + lastCol * squareSize, boardTop + lastRow * squareSize, squareSize, squareSize);
            g.drawRect(boardLeft + lastCol * squareSize + 1, boardTop + lastRow * squareSize + 1, squareSize - 2, squareSize - 2);
            g.drawRect(boardLeft + lastCol * squareSize + 2, boardTop + lastRow * squareSize + 2, squareSize - 4, squareSize - 4);
        }
        // The chosen piece's square is filled solid; the pieces drawn later stay on top of it.
        if (pendingSquare != -1) {
            int x = colToX(Position.colOf(pendingSquare));
            int y = rowToY(Position.rowOf(pendingSquare));
            g.setColor(10343282);
            g.fillRect(x - (squareSize >> 1), y - (squareSize >> 1), squareSize, squareSize);
        }
        if (cursorCol != -1 && cursorRow != -1) {
            g.setColor(8388863);
            KChessBoardScreen.drawCorners(g, boardLeft + cursorCol * squareSize, boardTop + cursorRow * squareSize, squareSize);
            KChessBoardScreen.drawCorners(g, boardLeft + cursorCol * squareSize + 1, boardTop + cursorRow * squareSize + 1, squareSize - 2);
            KChessBoardScreen.drawCorners(g, boardLeft + cursorCol * squareSize + 2, boardTop + cursorRow * squareSize + 2, squareSize - 4);
        }
        if (this.showHighlight) {
            this.paintPlayerAvatars(g, 8 * squareSize);
        }
        // Squares whose type or owner is 6 are skipped. Other pieces use frame owner * 6 + type,
        // six per side, centred on the square.
        for (int n = 0; n < 64; ++n) {
            int type = this.board.typeAt(n);
            int owner = this.board.ownerAt(n);
            if (type == 6 || owner == 6) continue;
            ByteUtils.drawFrame(g, KChessBoardScreen.colToX(Position.colOf(n)), KChessBoardScreen.rowToY(Position.rowOf(n)), 3, this.pieceImage, owner * 6 + type, 12);
        }
        if (roundCounter == 1) {
            this.board.flipPieces();
            this.board.flipSquares();
        }
    }

    @Override
    public final void onSoftKey(int key) {
        super.onSoftKey(key);
        if (this.hasActiveOverlay() || friendIndex != -1) {
            return;
        }
        // Keys 0 to 3 move the cursor up, down, left and right, wrapping around the edges. They
        // only work once turnStarted is set.
        switch (key) {
            case 0: {
                if (turnStarted) {
                    if (--cursorRow < 0) {
                        cursorRow = 7;
                    }
                    GameApp.resetRepaintTimer();
                }
                break;
            }
            case 1: {
                if (turnStarted) {
                    if (++cursorRow > 7) {
                        cursorRow = 0;
                    }
                    GameApp.resetRepaintTimer();
                }
                break;
            }
            case 2: {
                if (turnStarted) {
                    if (--cursorCol < 0) {
                        cursorCol = 7;
                    }
                    GameApp.resetRepaintTimer();
                }
                break;
            }
            case 3: {
                if (turnStarted) {
                    if (++cursorCol > 7) {
                        cursorCol = 0;
                    }
                    GameApp.resetRepaintTimer();
                }
                break;
            }
        }
    }

    @Override
    public final void onPointerPressed(int x, int y) {
        super.onPointerPressed(x, y);
        if (this.hasActiveOverlay()) {
            return;
        }
        // Integer division truncates toward zero, so a tap up to one square above or left of the
        // board would give 0. The explicit < checks turn such taps into -1.
        byte row = (byte)((y - boardTop) / squareSize);
        if (y < boardTop || row > 7) {
            row = -1;
        }
        byte col = (byte)((x - boardLeft) / squareSize);
        if (x < boardLeft || col > 7) {
            col = -1;
        }
        // A tap on the board moves the cursor there and acts as a select.
        if (row >= 0 && col >= 0) {
            cursorRow = row;
            cursorCol = col;
            this.onSelect();
        }
    }

    /**
     * Finds the first generated move with the same from and to. A promotion of 0 accepts any
     * promotion; a non-zero one must match. A matching move that makeMove refuses sends nothing
     * and shows no message.
     */
    private void sendMove(int from, int to, int promotion) {
        Move found = null;
        boolean matched = false;
        MoveList moves = this.board.getMoves();
        int count = moves.size();
        for (int i = 0; i < count; ++i) {
            Move move = (Move) moves.elementAt(i);
            found = move;
            if (move.from != from || found.to != to || promotion != 0 && found.promotion != promotion) continue;
            matched = true;
            break;
        }
        if (matched) {
            if (this.board.makeMove(found)) {
                // Single player passes the turn at once. Otherwise the screen waits with the timer
                // stopped until onMoveReceived sees the move come back with the player's own id.
                if (isSinglePlayer) {
                    turnSeat = 1;
                } else {
                    actionPending = true;
                    timerRunning = false;
                }
                // The payload order of from, to, promotion, flags and symbol is the order
                // Move(byte[]) reads in onMoveReceived.
                byte[] payload = new byte[5];
                payload[0] = (byte) found.from;
                payload[1] = (byte) found.to;
                payload[2] = (byte) found.promotion;
                payload[3] = (byte) found.flags;
                payload[4] = (byte) found.symbol;
                // Flag bit 2 reports check after the move, and bit 4 marks the game as over. A
                // check also shows a bubble on seat 1.
                int actionFlags = 0;
                if (this.board.isInCheck(this.board.sideToMove)) {
                    actionFlags = 2;
                    this.showSeatBubble((PlayerSlot) seats.elementAt(1), "Chi\u1ebfu!");
                }
                GameApp.resetRepaintTimer();
                if (!this.isGameOver()) {
                    GameApp.gameSession.sendBytesWithIndex(actionFlags, payload, lastSeat);
                } else {
                    GameApp.gameSession.sendBytesWithIndex(actionFlags | 4, payload, lastSeat);
                    this.countdownTimer = 0;
                    timerRunning = false;
                    countdownMs = 0;
                    actionPending = true;
                    // A drawn end sends the pair (2, 0), and any other end sends (1, 1).
                    GameApp.gameSession.sendBytesPair(this.drawn ? 2 : 1, this.drawn ? 0 : 1, new byte[0]);
                }
                // responseState counts down by one per move sent. Item 5 is checked again only
                // once it reaches 0, offerCount is below 3 and more than two pieces remain.
                if (responseState > 0) {
                    --responseState;
                }
                if (offerCount < 3 && responseState == 0 && this.board.countPieces() > 2) {
                    if (!isSinglePlayer) {
                        lobbyMenu.setItemChecked(5, true);
                    } else {
                        spectatorMenu.setItemChecked(5, true);
                    }
                }
            }
        } else {
            this.setSeatBubble(GameApp.userInfo.id, "N\u01b0\u1edbc \u0111i kh\u00f4ng h\u1ee3p l\u1ec7!");
            return;
        }
    }

    @Override
    protected final void onSelect() {
        super.onSelect();
        // Selection is ignored unless friendIndex is -1, no move is waiting to come back, turnSeat
        // is 0 and phase is 1.
        if (friendIndex != -1 || actionPending || turnSeat != 0 || phase != 1) {
            return;
        }
        selectedSquare = (byte)Position.squareIndex(cursorRow, cursorCol);
        int owner = this.board.ownerAt(selectedSquare);
        // selectedSquare is a screen square, so when roundCounter is 1 the owner is read from the
        // mirrored square.
        if (roundCounter == 1) {
            owner = this.board.ownerAt(63 - selectedSquare);
        }
        // An owner equal to roundCounter means the player's own side. Tapping such a piece picks
        // it, and tapping the same piece again drops it.
        if (owner == roundCounter) {
            if (pendingSquare != selectedSquare) {
                pendingSquare = selectedSquare;
            } else {
                pendingSquare = -1;
            }
        } else if (pendingSquare != -1) {
            // The move is built in Position squares, with both ends mirrored when the board is
            // flipped.
            Move move = new Move(pendingSquare, selectedSquare);
            if (roundCounter == 1) {
                move = new Move(63 - pendingSquare, 63 - selectedSquare);
            }
            // A pawn reaching the last rank needs a promotion choice.
            boolean isPromotion = (move.to < 8 && this.board.sideToMove == 0 || move.to > 55 && this.board.sideToMove == 1) && this.board.typeAt(move.from) == 0;
            if (isPromotion) {
                MoveList moves = this.board.getMoves();
                Move legal = null;
                int count = moves.size();
                for (int i = 0; i < count; ++i) {
                    Move candidate = (Move) moves.elementAt(i);
                    if (candidate.from == move.from && candidate.to == move.to) {
                        legal = candidate;
                        break;
                    }
                }
                // Only a legal promotion opens the menu, and pendingSquare stays set so
                // onListSelect can rebuild the move. Otherwise sendMove gets promotion 0 and
                // reports the move as invalid when nothing matches.
                if (legal != null) {
                    this.listBox = this.promotionMenu;
                    this.listOpen = true;
                    this.setSoftKeys(-1, 1, "", "Đóng");
                    GameApp.resetRepaintTimer();
                } else {
                    this.sendMove(move.from, move.to, 0);
                    pendingSquare = -1;
                }
            } else {
                this.sendMove(move.from, move.to, 0);
                pendingSquare = -1;
            }
        }
        GameApp.resetRepaintTimer();
    }

    @Override
    public final void onMoveReceived(int playerId, int flags, byte[] data, int seat) {
        if (data == null || data.length == 0) {
            return;
        }
        this.lastSeat = seat;
        // This is the player's own move coming back: the wait is cleared, the countdown restarts
        // and the turn goes to seat 1.
        if (playerId == GameApp.userInfo.id) {
            actionPending = false;
            timerRunning = true;
            this.countdownTimer = (turnTimeMs / 1000);
            countdownMs = turnTimeMs;
            turnSeat = 1;
        } else {
            // Other players' payloads need five bytes with both squares in 0..63; anything else is
            // dropped before the Position is touched.
            if (data.length < 5) {
                return;
            }
            Move move = new Move(data);
            if (move.from < 0 || move.from > 63 || move.to < 0 || move.to > 63) {
                return;
            }
            this.board.makeMove(move);
            // Stored as a screen square so that paintBoard can draw it without mirroring.
            lastMoveSquare = (byte)(roundCounter == 1 ? 63 - move.to : move.to);
            if (isSinglePlayer) {
                turnSeat = 0;
                // In single player, check and game over are tested locally. A game over sends (2,
                // 0) when drawn and (0, 1) otherwise.
                if (this.board.isInCheck(this.board.sideToMove)) {
                    this.setSeatBubble(GameApp.userInfo.id, "Chi\u1ebfu!");
                }
                if (this.isGameOver()) {
                    this.countdownTimer = 0;
                    timerRunning = false;
                    countdownMs = 0;
                    actionPending = true;
                    GameApp.gameSession.sendBytesPair(this.drawn ? 2 : 0, this.drawn ? 0 : 1, new byte[0]);
                }
            } else {
                // In multiplayer, check is taken from flag bit 2 set by the sender.
                if ((flags & 2) == 2 && !isSinglePlayer) {
                    this.setSeatBubble(GameApp.userInfo.id, "Chi\u1ebfu!");
                }
                this.countdownTimer = (turnTimeMs / 1000);
                countdownMs = turnTimeMs;
                // The turn returns to us unless the message came from the watched player.
                // Spectators (friendIndex -1) request state unless flag 4 is set.
                if (playerId != friendIndex || playerId == -1) {
                    turnSeat = 0;
                    if (friendIndex == -1 && (flags & 4) != 4) {
                        GameApp.gameSession.sendIntB(seat);
                    }
                } else {
                    turnSeat = 1;
                }
            }
        }
        GameApp.resetRepaintTimer();
        super.onMoveReceived(playerId, flags, data, seat);
    }

    @Override
    protected final void onTurnWaiting(int playerId) {
        // With friendIndex -1, or for any player other than friendIndex, two moves are undone when
        // turnSeat is 0 and one otherwise, and the turn goes to seat 0. For the friendIndex player
        // it is one undo at turnSeat 0 and two otherwise, and the turn goes to seat 1. The cursor
        // and markers are then cleared.
        this.countdownTimer = (turnTimeMs / 1000);
        countdownMs = turnTimeMs;
        if (friendIndex == -1) {
            if (turnSeat == 0) {
                this.board.undoMove();
            }
            this.board.undoMove();
            turnSeat = 0;
        } else if (friendIndex == playerId) {
            if (turnSeat == 0) {
                this.board.undoMove();
            } else {
                this.board.undoMove();
                this.board.undoMove();
            }
            turnSeat = 1;
        } else {
            if (turnSeat == 0) {
                this.board.undoMove();
            }
            this.board.undoMove();
            turnSeat = 0;
        }
        cursorRow = -1;
        cursorCol = -1;
        selectedSquare = -1;
        lastMoveSquare = -1;
        lastRow = -1;
        lastRow = -1;
        pendingSquare = -1;
        super.onTurnWaiting(playerId);
    }

    @Override
    public final void onTurnSkipped(int playerId) {
        // Undoes one move when turnSeat is 0 and two otherwise, then clears the markers and gives
        // the turn to seat 1.
        if (turnSeat == 0) {
            this.board.undoMove();
        } else {
            this.board.undoMove();
            this.board.undoMove();
        }
        cursorRow = -1;
        cursorCol = -1;
        selectedSquare = -1;
        lastMoveSquare = -1;
        lastRow = -1;
        lastRow = -1;
        pendingSquare = -1;
        this.countdownTimer = (turnTimeMs / 1000);
        countdownMs = turnTimeMs;
        turnSeat = 1;
        super.onTurnSkipped(playerId);
    }

    @Override
    public final void onRoundEnd() {
        super.prepareNextRound();
        // While phase is 1 the Position is reloaded from stateData. The board is mirrored only
        // when friendIndex is not -1 and auxValue is not 1, and roundCounter is not reset to 0
        // here.
        if (phase == 1) {
            boolean flipBoard = true;
            this.board.loadState(stateData);
            if (friendIndex == -1 || auxValue == 1) {
                flipBoard = false;
            }
            if (flipBoard) {
                roundCounter = 1;
            }
            GameApp.resetRepaintTimer();
        }
    }

    /**
     * This returns true on mate, stalemate, a third repetition or 100 half-moves without progress;
     * drawn tells the last three, which end the game drawn, from a mate.
     */
    private boolean isGameOver() {
        MoveList moveList = this.board.getMoves();
        boolean hasLegalMove = false;
        int count = moveList.size();
        for (int i = 0; i < count; ++i) {
            Move move = (Move)moveList.elementAt(i);
            // makeMove returns false for a move it refuses. The first accepted move is undone at
            // once, so the Position is left as it was.
            if (!this.board.makeMove(move)) continue;
            this.board.undoMove();
            hasLegalMove = true;
            break;
        }
        String result = null;
        if (!hasLegalMove) {
            if (this.board.isInCheck(this.board.sideToMove)) {
                result = this.board.sideToMove == 0 ? "0 - 1 Black mates" : "1 - 0 White mates";
            } else {
                result = "0 - 0 Stalemate";
            }
        } else if (this.board.repetitionCount() == 3) {
            result = "1/2 - 1/2 Draw by repetition";
        } else if (this.board.halfMoveClock >= 100) {
            result = "1/2 - 1/2 Draw by fifty move rule";
        }
        // drawn is false only for a mate, where there is no legal move and the side is in check.
        // It is set even while the game goes on.
        this.drawn = hasLegalMove || !this.board.isInCheck(this.board.sideToMove);
        if (result != null) {
            return true;
        }
        return false;
    }

    @Override
    public final void buildGameMenu() {
        this.setSoftKeys(-1, -1, "", "");
    }

    @Override
    public final void onListSelect(int option) {
        super.onListSelect(option);
        // 1812 is the offset given to promotionMenu in initLayout, so only that list completes a
        // move. option is the chosen item id (4, 3, 1 or 2) and is passed on as the promotion,
        // with screen squares mirrored back when roundCounter is 1.
        if (this.listBox.getOffset() == 1812) {
            this.sendMove(roundCounter == 0 ? (int)pendingSquare : 63 - pendingSquare, roundCounter == 0 ? (int)selectedSquare : 63 - selectedSquare, option);
            pendingSquare = -1;
            this.listOpen = false;
            this.refreshSoftKeys();
            GameApp.resetRepaintTimer();
        }
    }

    @Override
    public final void initLayout() {
        Vector items = GameApp.filterItems(11);
        FrameInfo frame = new FrameInfo();
        this.layoutReady = false;
        this.updateMenuItems();
        // Pick the sprite set whose size fits the current square size.
        for (int i = 0; i < items.size() && ((frame = (FrameInfo) items.elementAt(i)).data[0] > squareSize || frame.data[0] + 5 <= squareSize); ++i) {
        }
        int imageId = frame.imageId;
        // The image is loaded only once, so a later layout with a new square size keeps the first
        // sprite set.
        if (this.pieceImage == null) {
            this.pieceImage = ImageCache.getInstance().getImage(imageId, (byte)9);
        }
        // layoutReady and the promotion menu both depend on the image loading. The item ids are
        // the promotion codes that sendMove compares.
        if (this.pieceImage != null) {
            this.layoutReady = true;
            this.promotionMenu = new InputPage("Lựa chọn", GameApp.whiteFont, 131, 5, GameApp.gameCanvas);
            this.promotionMenu.setOffset(1812);
            this.promotionMenu.addItemFull(4, "Phong Hậu", this.pieceImage, 4, 12, false);
            this.promotionMenu.addItemFull(3, "Phong Xe", this.pieceImage, 3, 12, false);
            this.promotionMenu.addItemFull(1, "Phong Mã", this.pieceImage, 1, 12, false);
            this.promotionMenu.addItemFull(2, "Phong Tượng", this.pieceImage, 2, 12, false);
            this.promotionMenu.layout();
        }
    }

    @Override
    public final void removeSeatById(int playerId, int flags, byte[] data) {
        // The turn and timer are stopped, and turnSeat is reset, before the base class removes the
        // seat.
        turnStarted = false;
        timerRunning = false;
        turnSeat = 0;
        super.removeSeatById(playerId, flags, data);
        GameApp.resetRepaintTimer();
    }
}
