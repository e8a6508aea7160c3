/*
 * Runs the client side of a two-player Battleship round on a 10 by 10 grid. It covers ship
 * placement, shooting, a short shot animation and drawing. Keys, taps and timeouts become network
 * moves through GameApp.gameSession, and onMoveReceived applies incoming moves to shared state:
 * the two grids, the ship list, turnSeat and the phase2 stage (0 idle, 1 placing, 2 shooting, 3
 * result reveal). onUpdate steps the shot animation and writes the shot marker into a grid. The
 * paint and pointer code all derive the same board origin from boardSide, boardOffset and the
 * board image size, and they read the images that initLayout loads.
 */
package vn.com.garvador.bigone.battleship;

import java.util.Random;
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

public class BattleShipBoardScreen extends GameBoardScreen {
    /**
     * Both grids are indexed [column][row] throughout, with columns and rows each running 0..9.
     */
    private static final int COL_COUNT = 10;
    private static final int ROW_COUNT = 10;
    /**
     * Used as the ship count (five ships, 20 bytes at four per ship) and as the animation step at
     * which a shot gets marked in a grid.
     */
    private static final int SIZE_LENGTH = 5;
    /**
     * Used as the literal 3: the per-ship byte offset of the length, the reveal value of phase2
     * and the move-right key command.
     */
    private static final int SIZE_MARGIN = 3;
    private static final int CELL_EMPTY = 0;

    private static BattleShipBoardScreen instance;
    /**
     * Cell encoding shared with drawGrid, onMoveReceived and onUpdate: 0 means unshot, and 16 + n
     * means shot. n is 0 for a miss, 1 for a hit and 2 for a cell in a sunk ship's span. Shots
     * from shooterSide 0 land in enemyGrid; all others land here.
     */
    private byte[][] myGrid = new byte[ROW_COUNT][COL_COUNT];
    private byte[][] enemyGrid = new byte[ROW_COUNT][COL_COUNT];
    private int cursorX;
    private int cursorY;
    private Image boardImage;
    private Image markerImage;
    private Image shipImage;
    private Image shipImageRotated;
    private Image cursorImageNormal;
    private Image cursorImageSpecial;
    /**
     * cellSize is the pixel pitch of one cell, and boardOffset is the distance from the board
     * image corner to cell (0, 0).
     */
    private int boardSide;
    private int cellSize;
    /**
     * boardSide is 0 for the layout under an 18-pixel top strip and 1 for the side layout that
     * also paints player avatars.
     */
    private int boardOffset;
    /**
     * 0 before the game, 1 while placing ships, 2 while shooting, 3 after a result list reveals
     * the ships.
     */
    private int phase2;
    /**
     * Decides which grid drawGrid reads: true shows myGrid with the ships, false shows enemyGrid
     * with the cursor.
     */
    private boolean ownBoardActive;
    private Ship[] ships;
    /**
     * Milliseconds left before the next animation step. onUpdate subtracts each frame's delta from
     * it.
     */
    private int animTimer;
    private boolean shotInProgress;
    /**
     * Runs 0..12. Frames 0..4 draw the shot overlay, and step 5 writes the marker.
     */
    private int animStep;
    private int targetX;
    private int targetY;
    /**
     * 0 for a miss, 1 for a hit that sank nothing, 2 for a hit that sank the ship held in
     * pendingShip.
     */
    private int shotKind;
    /**
     * The indexOfSeat result for the shooting seat. 0 sends markers to enemyGrid and any other
     * value sends them to myGrid.
     */
    private int shooterSide;
    /**
     * A single reused holder. Each sinking shot overwrites it, and onUpdate reads it when the
     * animation reaches step 5.
     */
    private Ship pendingShip;

    public BattleShipBoardScreen() {
        this.ships = null;
        this.pendingShip = new Ship(this);
        this.gameType = 15;
        // Placement turns start at 40000 ms. Shooting later switches to 20000 ms in onMoveReceived
        // and onRoundEnd.
        this.turnTimeMs = 40000;
        this.warningThreshold = 7000;
        this.autoSkip = false;
    }

    /**
     * Returns to phase2 0 with the cursor at (0, 0), no animation running, the own board shown and
     * both grids emptied. The ship array is left as it was.
     */
    public final void onRoundSetup() {
        super.resetRound();
        this.turnTimeMs = 40000;
        this.phase2 = 0;
        this.cursorX = 0;
        this.cursorY = 0;
        this.animTimer = 0;
        this.shotInProgress = false;
        this.animStep = 0;
        this.ownBoardActive = true;
        for (int x = 0; x < COL_COUNT; x++) {
            for (int y = 0; y < ROW_COUNT; y++) {
                this.myGrid[x][y] = CELL_EMPTY;
                this.enemyGrid[x][y] = CELL_EMPTY;
            }
        }
    }

    public final void onEnterGame() {
        // Sets the round counter from auxValue before the base class starts the game.
        if (this.auxValue == 1) {
            this.roundCounter = 0;
        } else {
            this.roundCounter = 1;
        }
        super.startGame();
        // In a fresh round a random layout is generated first, so a ship array exists before OK or
        // a timeout packs it.
        if (this.freshRound) {
            resetTurnTimer();
        }
        this.phase2 = 1;
        // The countdown is kept both in whole seconds and in milliseconds, e.g. 40000 ms gives 40.
        this.countdownTimer = this.turnTimeMs / 1000;
        this.countdownMs = this.turnTimeMs;
        this.statusText = "Xếp tàu";
        refreshSoftKeys();
        GameApp.resetRepaintTimer();
    }

    public static void clearInstance() {
        instance = null;
    }

    public final void onListClose() {
        // On status 1 the five ships are rebuilt from resultData in the same 20-byte layout
        // onSelect sends: column, row, horizontal flag (1 = true), length. Then the reveal stage
        // draws grid and ships. turnSeat 0 shows the enemy grid.
        if (this.statusCode == 1) {
            this.ships = new Ship[SIZE_LENGTH];
            for (int i = 0; i < SIZE_LENGTH; i++) {
                Ship tempShip = new Ship(this, this.resultData[i * 4], this.resultData[(i * 4) + 1], this.resultData[(i * 4) + 2] == 1, this.resultData[(i * 4) + SIZE_MARGIN]);
                this.ships[i] = tempShip;
            }
            if (this.turnSeat == 0) {
                this.ownBoardActive = false;
            } else {
                this.ownBoardActive = true;
            }
            this.phase2 = SIZE_MARGIN;
        }
        super.onListClose();
    }

    public final void paintBoard(Graphics g) {
        int w = getScreenWidth();
        int h = getScreenHeight();
        int bw = this.boardImage.getWidth();
        int bh = this.boardImage.getHeight();
        int clipXsaved = g.getClipX();
        int clipYsaved = g.getClipY();
        int clipWsaved = g.getClipWidth();
        int clipHsaved = g.getClipHeight();
        int menuHeight = 0;
        if (this.boardSide == 0) {
            menuHeight = 18;
        }
        int rightMargin = 0;
        if (this.boardSide != 0) {
            rightMargin = AppResources.leftMargin + 4;
        }
        // This grid origin formula is repeated in drawGrid, drawShips and onPointerPressed.
        // Example on the top layout with w 240, bw 200, boardOffset 5: x0 = ((240 - 200) >> 1) + 5
        // = 25. With h 320, menuHeight 18, bh 200: y0 = ((338 - 200) >> 1) + 5 - 7 = 67.
        int x0 = (((w + rightMargin) - bw) >> 1) + this.boardOffset;
        int y0 = ((((h + menuHeight) - bh) >> 1) + this.boardOffset) - 7;
        if (this.boardSide == 1) {
            paintPlayerAvatars(g, bw);
        }
        // The clip drops the top strip on the top layout. The saved clip is restored at the end
        // because clipRect only narrows it and drawShips changes it.
        g.clipRect(0, menuHeight, w, h - menuHeight);
        // The board image sits boardOffset pixels up and left of the grid origin. Anchor 20 is TOP
        // | LEFT in MIDP Graphics.
        g.drawImage(this.boardImage, x0 - this.boardOffset, y0 - this.boardOffset, 20);
        // Placement shows only the ships. Shooting shows markers plus either the own ships or the
        // cursor on the enemy grid. The reveal stage shows markers plus ships.
        if (this.phase2 == 1) {
            if (this.freshRound) {
                drawShips(g);
            }
        } else if (this.phase2 == 2) {
            drawGrid(g);
            if (this.freshRound) {
                if (this.ownBoardActive) {
                    drawShips(g);
                } else {
                    ByteUtils.drawFrame(g, ((this.cursorX * this.cellSize) + x0) + 1, ((this.cursorY * this.cellSize) + y0) + 1, 20, this.markerImage, 3, 4);
                }
            }
            // The shot overlay appears only for animStep 0..4. From step 5 on, the marker that
            // onUpdate wrote into the grid shows instead.
            if (this.shotInProgress && this.animStep < SIZE_LENGTH) {
                int offset;
                int sw = getScreenWidth();
                int sh = getScreenHeight();
                menuHeight = 0;
                if (this.boardSide == 0) {
                    menuHeight = 18;
                }
                // Recomputes the same grid origin as computed above.
                x0 = (((sw + (this.boardSide == 0 ? 0 : AppResources.leftMargin + 4)) - this.boardImage.getWidth()) >> 1) + this.boardOffset;
                y0 = ((((sh + menuHeight) - this.boardImage.getHeight()) >> 1) + this.boardOffset) - 7;
                Image image = this.cursorImageNormal;
                // Hits use the special cursor image, drawn 3 pixels up and left of the cell
                // corner. Misses use the normal image placed at the corner.
                if (this.shotKind == 0) {
                    offset = 0;
                } else {
                    offset = 3;
                }
                int x = (x0 - offset) + (this.targetX * this.cellSize);
                int y = (y0 - offset) + (this.targetY * this.cellSize);
                if (this.shotKind != 0) {
                    image = this.cursorImageSpecial;
                }
                ByteUtils.drawFrame(g, x, y, 20, image, this.animStep, SIZE_LENGTH);
            }
        } else if (this.phase2 == SIZE_MARGIN) {
            drawGrid(g);
            drawShips(g);
        }
        g.setClip(clipXsaved, clipYsaved, clipWsaved, clipHsaved);
    }

    private void drawGrid(Graphics g) {
        int w = getScreenWidth();
        int h = getScreenHeight();
        int bw = this.boardImage.getWidth();
        int bh = this.boardImage.getHeight();
        int menuHeight = 0;
        if (this.boardSide == 0) {
            menuHeight = 18;
        }
        int rightMargin = 0;
        if (this.boardSide != 0) {
            rightMargin = AppResources.leftMargin + 4;
        }
        int x0 = (((w + rightMargin) - bw) >> 1) + this.boardOffset;
        int y0 = ((((h + menuHeight) - bh) >> 1) + this.boardOffset) - 7;
        byte[][] grid = this.enemyGrid;
        if (this.ownBoardActive) {
            grid = this.myGrid;
        }
        for (int ix = 0; ix < COL_COUNT; ix++) {
            for (int iy = 0; iy < ROW_COUNT; iy++) {
                int cellValue = grid[ix][iy];
                // high nibble 1 marks a shot cell, the low nibble picks the marker frame
                if (cellValue >> 4 == 1) {
                    // Low nibbles 0, 1 and 2 select marker frames 2, 1 and 0. For example, a cell
                    // holding 17 draws frame 1, and other low nibbles draw nothing.
                    if ((cellValue & 0xf) == 0) {
                        ByteUtils.drawFrame(g, ((ix * this.cellSize) + x0) + 1, ((iy * this.cellSize) + y0) + 1, 20, this.markerImage, 2, 4);
                    } else if ((cellValue & 0xf) == 1) {
                        ByteUtils.drawFrame(g, ((ix * this.cellSize) + x0) + 1, ((iy * this.cellSize) + y0) + 1, 20, this.markerImage, 1, 4);
                    } else if ((cellValue & 0xf) == 2) {
                        ByteUtils.drawFrame(g, ((ix * this.cellSize) + x0) + 1, ((iy * this.cellSize) + y0) + 1, 20, this.markerImage, 0, 4);
                    }
                }
            }
        }
    }

    private void drawShips(Graphics g) {
        // Nothing is drawn while ships is null or empty, for example before any layout exists.
        if (this.ships != null) {
            if (this.ships.length != 0) {
                int sx = g.getClipX();
                int sy = g.getClipY();
                int sw = g.getClipWidth();
                int sh = g.getClipHeight();
                int w = getScreenWidth();
                int h = getScreenHeight();
                int menuHeight = 0;
                if (this.boardSide == 0) {
                    menuHeight = 18;
                }
                int rightMargin = 0;
                if (this.boardSide != 0) {
                    rightMargin = AppResources.leftMargin + 4;
                }
                int x0 = (((w + rightMargin) - this.boardImage.getWidth()) >> 1) + this.boardOffset;
                int y0 = ((((h + menuHeight) - this.boardImage.getHeight()) >> 1) + this.boardOffset) - 7;
                for (int i = 0; i < this.ships.length; i++) {
                    Ship ship = this.ships[i];
                    int x = x0 + (ship.column * this.cellSize);
                    int y = y0 + (ship.row * this.cellSize);
                    // Each ship spans length + 2 cells, so length 3 covers 5 cells. The clip is
                    // one cell across the span, and the ship strip is drawn shifted back by length
                    // cells, so the part that shows depends on the length.
                    int x2 = this.cellSize;
                    int y2 = (ship.length + 2) * this.cellSize;
                    // With the horizontal flag set, the span runs down the rows, as in shipCells,
                    // and the turned image is used. Otherwise the span runs along the columns.
                    if (ship.horizontal) {
                        g.setClip(x, y, x2, y2);
                        g.drawImage(this.shipImageRotated, x - (this.cellSize * ship.length), y, 20);
                    } else {
                        g.setClip(x, y, y2, x2);
                        g.drawImage(this.shipImage, x, y - (this.cellSize * ship.length), 20);
                    }
                }
                // Puts back the clip that paintBoard set.
                g.setClip(sx, sy, sw, sh);
                return;
            }
            return;
        }
    }

    public final void onSoftKey(int command) {
        super.onSoftKey(command);
        if (!hasActiveOverlay()) {
            // Cursor moves only for a seated player (friendIndex -1) during its turn; each axis wraps
            // 0..9.
            if (GameBoardScreen.friendIndex == -1) {
                // Commands 0 and 1 move the cursor up and down a row, and 2 and 3 move it left and
                // right a column. Outside turnStarted the key is ignored and nothing repaints.
                // Example: cursorX 9 with command 3 becomes 0.
                switch (command) {
                    case 0:
                        if (this.turnStarted) {
                            this.cursorY--;
                            if (this.cursorY < 0) {
                                this.cursorY = 9;
                            }
                            GameApp.resetRepaintTimer();
                            return;
                        }
                        return;
                    case 1:
                        if (this.turnStarted) {
                            this.cursorY += 1;
                            if (this.cursorY > 9) {
                                this.cursorY = 0;
                            }
                            GameApp.resetRepaintTimer();
                            return;
                        }
                        return;
                    case 2:
                        if (this.turnStarted) {
                            this.cursorX--;
                            if (this.cursorX < 0) {
                                this.cursorX = 9;
                            }
                            GameApp.resetRepaintTimer();
                            return;
                        }
                        return;
                    case SIZE_MARGIN /*3*/:
                        if (this.turnStarted) {
                            this.cursorX += 1;
                            if (this.cursorX > 9) {
                                this.cursorX = 0;
                            }
                            GameApp.resetRepaintTimer();
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
        }
    }

    public final void onPointerPressed(int x, int y) {
        if (this.layoutReady) {
            if (!hasActiveOverlay()) {
                int w = getScreenWidth();
                int h = getScreenHeight();
                int bw = this.boardImage.getWidth();
                int bh = this.boardImage.getHeight();
                int x2 = this.cellSize;
                int menuHeight = 0;
                if (this.boardSide == 0) {
                    menuHeight = 18;
                }
                int rightMargin = 0;
                if (this.boardSide != 0) {
                    rightMargin = AppResources.leftMargin + 4;
                }
                int x0 = (((w + rightMargin) - bw) >> 1) + this.boardOffset;
                int y0 = ((((h + menuHeight) - bh) >> 1) + this.boardOffset) - 7;
                // Integer division truncates toward zero. With cellSize 18 and x0 25, a tap at x
                // 20 gives (20 - 25) / 18 = 0, not -1, so it passes the range test. The cell
                // bounds check that follows separates such taps.
                int col = (x - x0) / this.cellSize;
                int row = (y - y0) / this.cellSize;
                if (col >= 0 && col < 10 && row >= 0 && row < 10 && ByteUtils.pointInRect(x, y, (this.cellSize * col) + x0, (this.cellSize * row) + y0, x2, x2)) {
                    // A tap on a cell moves the cursor there and then acts like the select key.
                    // One tap therefore places the cursor and fires, or submits the layout.
                    this.cursorX = col;
                    this.cursorY = row;
                    onSelect();
                }
            }
            // Once the layout is ready, the base handler receives every press, whether or not a
            // cell was hit.
            super.onPointerPressed(x, y);
        }
    }

    protected final void onSelect() {
        super.onSelect();
        // Acts only for a seated player, with no move awaiting a reply, while phase is 1.
        if (GameBoardScreen.friendIndex != -1 || this.actionPending || this.phase != 1) {
            return;
        }
        if (this.phase2 != 1) {
            if (this.phase2 == 2) {
                // Fires only on this side's turn (turnSeat 0), with the enemy grid shown, at a
                // cell whose high nibble is 0, that is, one not yet shot.
                if (this.turnSeat != 0 || this.ownBoardActive) {
                    return;
                }
                if (this.enemyGrid[this.cursorX][this.cursorY] >> 4 != 0) {
                    return;
                }
                // Move type 2 carries {column, row}. The timer stops, and actionPending blocks
                // further input until the result arrives in onMoveReceived.
                GameApp.gameSession.sendBytesWithIndex(2, new byte[]{(byte) this.cursorX, (byte) this.cursorY}, this.lastSeat);
                this.timerRunning = false;
                this.actionPending = true;
                refreshSoftKeys();
            }
            return;
        }
        // In placement, move type 1 packs four bytes per ship. For example, a ship at column 2,
        // row 4, horizontal, length 3 becomes {2, 4, 1, 3}. This needs ships filled by
        // resetTurnTimer or by a received layout.
        byte[] data = new byte[20];
        for (int i = 0; i < SIZE_LENGTH; i++) {
            Ship ship = this.ships[i];
            data[i * 4] = (byte) ship.column;
            data[(i * 4) + 1] = (byte) ship.row;
            data[(i * 4) + 2] = (byte) (ship.horizontal ? 1 : 0);
            data[(i * 4) + SIZE_MARGIN] = ship.length;
        }
        GameApp.gameSession.sendBytesWithIndex(1, data, this.lastSeat);
        this.actionPending = true;
        refreshSoftKeys();
        GameApp.resetRepaintTimer();
    }

    protected final synchronized void onBackKey() {
        super.onBackKey();
        // Ignored while a move is pending. During placement, Back draws a new random layout for a
        // seated player. During shooting, it switches between the two boards.
        if (this.phase == 1 && !this.actionPending) {
            if (this.phase2 == 1) {
                if (GameBoardScreen.friendIndex == -1) {
                    resetTurnTimer();
                    GameApp.resetRepaintTimer();
                }
            } else if (this.phase2 == 2) {
                this.ownBoardActive = !this.ownBoardActive;
                refreshSoftKeys();
                GameApp.resetRepaintTimer();
            }
        }
    }

    public final void onMoveReceived(int currentSeat, int type, byte[] data, int nextSeat) {
        // Null data is ignored entirely, including the lastSeat update.
        if (data != null) {
            this.lastSeat = nextSeat;
            // type bits: 1 = ships placed, 2 = shot result, 8 = turn passed
            if ((type & 1) > 0) {
                // Only a fresh round with exactly 20 bytes rebuilds the own ships, and myGrid is
                // emptied first.
                if (this.freshRound && data.length == 20) {
                    for (int ix = 0; ix < COL_COUNT; ix++) {
                        for (int iy = 0; iy < ROW_COUNT; iy++) {
                            this.myGrid[ix][iy] = CELL_EMPTY;
                        }
                    }
                    this.ships = new Ship[SIZE_LENGTH];
                    for (int i = 0; i < SIZE_LENGTH; i++) {
                        Ship ship = new Ship(this, data[i * 4], data[(i * 4) + 1], data[(i * 4) + 2] == 1, data[(i * 4) + SIZE_MARGIN]);
                        this.ships[i] = ship;
                    }
                }
                // Any type 1 move starts shooting with 20-second turns. The side whose turnSeat is
                // 0 is switched to the enemy grid.
                this.actionPending = false;
                this.timerRunning = true;
                this.statusText = "";
                this.phase2 = 2;
                this.turnTimeMs = 20000;
                this.countdownTimer = this.turnTimeMs / 1000;
                this.countdownMs = this.turnTimeMs;
                if (this.turnSeat == 0) {
                    this.ownBoardActive = false;
                }
            } else if ((type & 2) > 0) {
                // Payload layout: data[0] and data[1] are the target, data[2] is the hit flag, and
                // data[3..6] give the sunk ship's column, row, horizontal flag and length, with
                // length -1 when nothing sank. The payload therefore needs at least 7 bytes.
                if (this.turnSeat == 0) {
                    this.ownBoardActive = false;
                } else {
                    this.ownBoardActive = true;
                }
                // Input stays locked and the countdown paused until onUpdate finishes the
                // animation.
                this.actionPending = true;
                this.timerRunning = true;
                this.timerPaused = true;
                this.countdownTimer = this.turnTimeMs / 1000;
                this.countdownMs = this.turnTimeMs;
                this.targetX = data[0];
                this.targetY = data[1];
                this.shooterSide = indexOfSeat(currentSeat);
                byte hitFlag = data[2];
                // The cell counts as shot from its result on, though a shot arriving before the
                // animation's marking step cuts that animation short.
                if (inGrid(this.targetX, this.targetY)) {
                    (this.shooterSide == 0 ? this.enemyGrid : this.myGrid)[this.targetX][this.targetY] = (byte) (16 + hitFlag);
                }
                byte sunkColumn = data[SIZE_MARGIN];
                byte sunkRow = data[4];
                byte sunkHorizontal = data[5];
                byte sunkLength = data[6];
                // Example: {6, 5, 1, 4, 5, 0, 2} is a hit at (6, 5) that sinks a length-2 ship at
                // column 4, row 5, running along the columns. shotKind becomes 2, and step 5 later
                // marks columns 4..7 of row 5 with 18. A miss flips turnSeat, while a hit keeps
                // it.
                if (hitFlag == 1) {
                    if (sunkLength == -1) {
                        this.shotKind = 1;
                    } else {
                        this.pendingShip.column = sunkColumn;
                        this.pendingShip.row = sunkRow;
                        this.pendingShip.horizontal = sunkHorizontal == 1;
                        this.pendingShip.length = sunkLength;
                        this.shotKind = 2;
                    }
                } else {
                    this.shotKind = 0;
                    toggleSelectedSeat();
                }
                this.shotInProgress = true;
                this.animStep = 0;
                this.animTimer = 100;
                if ((type & 16) > 0) {
                    this.actionPending = true;
                }
            } else if ((type & 8) > 0) {
                // A turn pass flips turnSeat, restarts the countdown and shows a bubble on the
                // seat that passed.
                if (this.turnSeat == 0) {
                    this.ownBoardActive = false;
                }
                this.actionPending = false;
                this.timerRunning = true;
                this.countdownTimer = this.turnTimeMs / 1000;
                this.countdownMs = this.turnTimeMs;
                toggleSelectedSeat();
                setSeatBubble(currentSeat, "Bỏ lượt");
            }
            // Every branch refreshes the soft keys and repaints.
            refreshSoftKeys();
            GameApp.resetRepaintTimer();
        }
    }

    private void toggleSelectedSeat() {
        // turnSeat 0 counts as this side's turn in the shooting checks. Any nonzero value becomes
        // 0.
        if (this.turnSeat == 0) {
            this.turnSeat = 1;
        } else {
            this.turnSeat = 0;
        }
    }

    public final void buildGameMenu() {
        int leftCmd;
        int centerCmd;
        int rightCmd;
        String leftLabel;
        String centerLabel;
        String rightLabel;
        // Full controls go only to a seated player in a fresh round. Other viewers get Menu plus
        // the board toggle while shooting, or Menu alone otherwise.
        if (GameBoardScreen.friendIndex == -1 && this.freshRound) {
            // While a move awaits a reply, only Menu and a waiting label show.
            if (this.actionPending) {
                leftCmd = 1;
                centerCmd = -1;
                rightCmd = 1;
                leftLabel = "Menu";
                centerLabel = "";
                rightLabel = "Đợi ...";
            } else {
                switch (this.phase2) {
                    case 0:
                        setSoftKeys(1, -1, "Menu", "");
                        return;
                    case 1:
                        leftCmd = 1;
                        centerCmd = 1;
                        rightCmd = 1;
                        leftLabel = "Menu";
                        centerLabel = "Ngẫu nhiên";
                        rightLabel = "OK";
                        break;
                    case 2:
                        leftCmd = 1;
                        centerCmd = 1;
                        // The fire key is offered only when the enemy grid is shown on this side's
                        // turn. The center key toggles the board, and its label follows
                        // ownBoardActive.
                        if (this.ownBoardActive) {
                            rightCmd = -1;
                        } else if (this.turnSeat != 0) {
                            rightCmd = -1;
                        } else {
                            rightCmd = 1;
                        }
                        leftLabel = "Menu";
                        if (this.ownBoardActive) {
                            centerLabel = "Bên địch";
                        } else {
                            centerLabel = "Bên ta";
                        }
                        if (this.ownBoardActive || this.turnSeat != 0) {
                            rightLabel = "";
                        } else {
                            rightLabel = "Bắn";
                        }
                        break;
                    default:
                        return;
                }
                setSoftKeysWithCenter(leftCmd, centerCmd, rightCmd, leftLabel, centerLabel, rightLabel);
                return;
            }
            setSoftKeysWithCenter(leftCmd, centerCmd, rightCmd, leftLabel, centerLabel, rightLabel);
            return;
        }
        if (this.phase2 == 2) {
            String str = "Menu";
            if (this.ownBoardActive) {
                centerLabel = "Bên địch";
            } else {
                centerLabel = "Bên ta";
            }
            setSoftKeys(1, 1, str, centerLabel);
            return;
        }
        setSoftKeys(SIZE_MARGIN, -1, "Menu", "");
    }

    public final void onRoundEnd() {
        super.prepareNextRound();
        int vsize = this.seats.size();
        for (int i = 0; i < vsize; i++) {
            PlayerSlot slot = (PlayerSlot) this.seats.elementAt(i);
            // Keeps only the low 4 bits of each seat's ready value.
            slot.ready &= 15;
        }
        // While phase is 1, phase2 and the matching turn length are restored from stateData[0],
        // and both grids are restored from the seats.
        if (this.phase == 1) {
            this.phase2 = this.stateData[0];
            if (this.phase2 == 1) {
                this.turnTimeMs = 40000;
            } else if (this.phase2 == 2) {
                this.turnTimeMs = 20000;
            }
            for (int i2 = 0; i2 < vsize; i2++) {
                PlayerSlot slot2 = (PlayerSlot) this.seats.elementAt(i2);
                if (GameBoardScreen.friendIndex == slot2.id) {
                    // Each seat's 100 bytes map index i to [i / 10][i % 10], so byte 23 lands at
                    // column 2, row 3. The seat whose id equals friendIndex fills myGrid, and
                    // every other seat fills enemyGrid, so with several such seats the last one
                    // wins.
                    for (int i3 = 0; i3 < 100; i3++) {
                        this.myGrid[i3 / 10][i3 % 10] = slot2.data[i3];
                    }
                } else {
                    for (int i4 = 0; i4 < 100; i4++) {
                        this.enemyGrid[i4 / 10][i4 % 10] = slot2.data[i4];
                    }
                }
            }
            refreshSoftKeys();
            GameApp.resetRepaintTimer();
        }
    }

    public final void removeSeatById(int type, int currentSeat, byte[] data) {
        // Clears turnStarted and timerRunning before the base class removes the seat, then
        // repaints.
        this.turnStarted = false;
        this.timerRunning = false;
        super.removeSeatById(type, currentSeat, data);
        GameApp.resetRepaintTimer();
    }

    public final void initLayout() {
        // Frames 20..24 are all chosen by chooseLayout. The board frame compares size bytes at
        // index 2, and the others at index 0. Each call sets boardSide, so the value read below
        // comes from the last call, for frame 24.
        FrameInfo boardFrame = chooseLayout(20, 2);
        int markerImageId = chooseLayout(21, 0).imageId;
        int shipImageId = chooseLayout(22, 0).imageId;
        int specialCursorId = chooseLayout(23, 0).imageId;
        int normalCursorId = chooseLayout(24, 0).imageId;
        // The chosen board frame supplies the cell pitch in data[0] and the image-to-grid offset
        // in data[1].
        this.cellSize = boardFrame.data[0];
        this.boardOffset = boardFrame.data[1];
        boolean topLayout = this.boardSide == 0;
        this.showList = topLayout;
        this.layoutReady = false;
        // Each image loads only while its field is null, so later calls keep the first images.
        // layoutReady is cleared first and set again only when all five are present.
        if (this.boardImage == null) {
            this.boardImage = ImageCache.getInstance().getImage(boardFrame.imageId, (byte) 9);
        }
        if (this.markerImage == null) {
            this.markerImage = ImageCache.getInstance().getImage(markerImageId, (byte) 9);
        }
        if (this.shipImage == null) {
            this.shipImage = ImageCache.getInstance().getImage(shipImageId, (byte) 9);
        }
        if (this.cursorImageSpecial == null) {
            this.cursorImageSpecial = ImageCache.getInstance().getImage(specialCursorId, (byte) 9);
        }
        if (this.cursorImageNormal == null) {
            this.cursorImageNormal = ImageCache.getInstance().getImage(normalCursorId, (byte) 9);
        }
        if (!(this.boardImage == null || this.markerImage == null || this.shipImage == null || this.cursorImageSpecial == null || this.cursorImageNormal == null)) {
            // Transform 4 is Sprite.TRANS_MIRROR_ROT270, which swaps width and height. The copy is
            // rebuilt on every call.
            this.shipImageRotated = Image.createImage(this.shipImage, 0, 0, this.shipImage.getWidth(), this.shipImage.getHeight(), 4);
            this.layoutReady = true;
        }
    }

    private static FrameInfo pickClosestEntry(Vector candidates, int width, int height, int sizeIndex) {
        // The smaller side of the space is compared with a 16-bit size read big-endian from
        // data[sizeIndex] and data[sizeIndex + 1].
        int area = Math.min(width, height);
        int _minHigherIndex = -1;
        int _minHigherArea = 65535;
        int _minLowerIndex = -1;
        int _minLowerArea = 65535;
        for (int i = 0; i < candidates.size(); i++) {
            FrameInfo item = (FrameInfo) candidates.elementAt(i);
            int itemArea = ((item.data[sizeIndex] << 8) | (item.data[sizeIndex + 1] & 255));
            // An entry that fits with no larger gap than the best fit so far becomes the best fit.
            // All others compete on absolute difference. Example: for space 176 with sizes 160,
            // 200, 150, 160 fits with gap 16, while 200 and 150 go to the other bucket, so 160 is
            // returned. Equal gaps favour the later entry.
            if (area < itemArea || _minLowerArea < area - itemArea) {
                if (_minHigherArea >= Math.abs(area - itemArea)) {
                    _minHigherArea = Math.abs(area - itemArea);
                    _minHigherIndex = i;
                }
            } else {
                _minLowerArea = area - itemArea;
                _minLowerIndex = i;
            }
        }
        // The largest fitting entry wins, otherwise the nearest oversized one. With an empty
        // vector both indices stay -1, and elementAt(-1) throws ArrayIndexOutOfBoundsException.
        if (_minLowerIndex == -1) {
            return (FrameInfo) candidates.elementAt(_minHigherIndex);
        }
        return (FrameInfo) candidates.elementAt(_minLowerIndex);
    }

    private FrameInfo chooseLayout(int frameId, int sizeIndex) {
        int w = getScreenWidth();
        int h = getScreenHeight();
        Vector candidates = GameApp.filterItems(frameId);
        // Fits one entry to the top layout space (w by h - 18) and one to the side layout space (w
        // - leftMargin - 3 by h).
        FrameInfo closest0 = pickClosestEntry(candidates, w, h - 18, sizeIndex);
        int area0 = ((closest0.data[sizeIndex] << 8) | (closest0.data[sizeIndex + 1] & 255));
        FrameInfo closest1 = pickClosestEntry(candidates, (w - AppResources.leftMargin) - 3, h, sizeIndex);
        int area1 = ((closest1.data[sizeIndex] << 8) | (closest1.data[sizeIndex + 1] & 255));
        // If either pick overflows its space, the side layout is used when it fits, and the top
        // layout otherwise.
        if (area0 > w || area0 > h - 18 || area1 > (w - AppResources.leftMargin) - 3 || area1 > h) {
            if (area1 <= (w - AppResources.leftMargin) - 3 && area1 <= h) {
                this.boardSide = 1;
                return closest1;
            }
        } else if (Math.max(w - area0, (h - 18) - area0) >= Math.max(((w - AppResources.leftMargin) - 3) - area1, h - area1)) {
            this.boardSide = 1;
            return closest1;
        }
        this.boardSide = 0;
        return closest0;
    }

    public final void onUpdate(long diff) {
        // animTimer counts down by diff. Once it runs out, a shot animation during the turn
        // advances one step and rearms it for 100 ms.
        if (this.animTimer > 0) {
            this.animTimer = (int) (((long) this.animTimer) - diff);
        } else if (this.turnStarted && this.shotInProgress) {
            if (this.animStep < 12) {
                this.animStep += 1;
                this.animTimer = 100;
                // At step 5 the marker goes into the grid chosen by shooterSide. It is 16 for a
                // miss or a sinking shot and 17 for a plain hit, then 18 on each in-grid cell of
                // the sunk ship's length + 2 span.
                if (this.animStep == SIZE_LENGTH) {
                    byte[][] grid = this.myGrid;
                    if (this.shooterSide == 0) {
                        grid = this.enemyGrid;
                    }
                    if (inGrid(this.targetX, this.targetY)) {
                        grid[this.targetX][this.targetY] = 16;
                        if (this.shotKind == 1) {
                            grid[this.targetX][this.targetY] = 17;
                        }
                    }
                    if (this.shotKind == 2) {
                        for (int i = 0; i < this.pendingShip.length + 2; i++) {
                            int cellColumn = this.pendingShip.column;
                            int cellRow = this.pendingShip.row;
                            if (this.pendingShip.horizontal) {
                                cellRow += i;
                            } else {
                                cellColumn += i;
                            }
                            if (inGrid(cellColumn, cellRow)) {
                                grid[cellColumn][cellRow] = 18;
                            }
                        }
                    }
                }
                // Repaints only up to step 5. Steps 6..12 only wait.
                if (this.animStep <= SIZE_LENGTH) {
                    refreshSoftKeys();
                    GameApp.resetRepaintTimer();
                }
            } else {
                // After step 12 runs out, about 1300 ms after the result arrived, the countdown
                // resumes and input unlocks. The side whose turnSeat is 0 goes back to the enemy
                // grid.
                this.timerPaused = false;
                this.shotInProgress = false;
                this.actionPending = false;
                if (this.turnSeat == 0) {
                    this.ownBoardActive = false;
                }
                refreshSoftKeys();
                GameApp.resetRepaintTimer();
            }
        }
        // The base update runs on every frame, whether or not an animation is active.
        super.onUpdate(diff);
    }

    // places the five ships at random positions that do not touch already placed ones
    private void resetTurnTimer() {
        // Each ship is fixed before the next one is drawn. A candidate is drawn again while it
        // shares any cell with an earlier ship.
        this.ships = new Ship[SIZE_LENGTH];
        Vector occupiedCells = new Vector();
        new Vector();
        Vector shipCells2 = null;
        Ship ship2 = null;
        // Stored lengths 3, 2, 1, 1, 0 give spans of 5, 4, 3, 3 and 2 cells, since each ship
        // covers length + 2 cells.
        byte[] sizes = new byte[]{3, 2, 1, 1, 0};
        for (int i = 0; i < SIZE_LENGTH; i++) {
            // Adds the cells of ships 0..i-1 to occupiedCells before the test.
            for (int j = 0; j < i; j++) {
                Vector cells = shipCells(this.ships[j]);
                for (int k = 0; k < cells.size(); k++) {
                    occupiedCells.addElement(cells.elementAt(k));
                }
            }
            // shipCells2 is null for the first ship. For later ships it still holds the previous
            // ship's cells, which are already in occupiedCells, so overlaps returns true and a
            // fresh candidate is always drawn.
            while (overlaps(occupiedCells, shipCells2)) {
                byte size = sizes[i];
                Random random = new Random();
                boolean horizontal = random.nextInt() % 2 == 0;
                int column = 0;
                int row = 0;
                if (horizontal) {
                    // nextInt % n lies in -(n-1)..n-1, so Math.abs gives 0..n-1. Along the span
                    // the start stays within 0..(10 - size - 3). For example, size 3 gives 0..4,
                    // so a 5-cell span ends by cell 8.
                    column = Math.abs(random.nextInt() % 10);
                    row = Math.abs(random.nextInt() % ((10 - size) - 2));
                } else {
                    column = Math.abs(random.nextInt() % ((10 - size) - 2));
                    row = Math.abs(random.nextInt() % 10);
                }
                ship2 = new Ship(this, column, row, horizontal, size);
                shipCells2 = shipCells(ship2);
            }
            this.ships[i] = ship2;
        }
    }

    private static boolean inGrid(int column, int row) {
        // Guards every marker write, so span cells past the edge are skipped one by one.
        return column >= 0 && column < COL_COUNT && row >= 0 && row < ROW_COUNT;
    }

    private static boolean overlaps(Vector occupied, Vector candidate) {
        // A null vector counts as an overlap. This is what forces the placement loop's first pass.
        if (occupied == null || candidate == null) {
            return true;
        }
        for (int i = 0; i < occupied.size(); i++) {
            Cell cell1 = (Cell) occupied.elementAt(i);
            for (int j = 0; j < candidate.size(); j++) {
                Cell cell2 = (Cell) candidate.elementAt(j);
                if (cell1.column == cell2.column && cell1.row == cell2.row) {
                    return true;
                }
            }
        }
        return false;
    }

    private Vector shipCells(Ship ship) {
        // Horizontal spans step through rows, and others step through columns. For example, length
        // 1 at (2, 3) horizontal gives (2, 3), (2, 4), (2, 5).
        int size = ship.length + 2;
        Vector v = new Vector();
        for (int i = 0; i < size; i++) {
            if (ship.horizontal) {
                v.addElement(new Cell(this, ship.column, ship.row + i));
            } else {
                v.addElement(new Cell(this, ship.column + i, ship.row));
            }
        }
        return v;
    }

    public final void onTimeout() {
        // Acts only for a seated player with no move pending while phase is 1. On placement
        // timeout the current layout is sent as move type 1. When shooting on this side's turn, an
        // empty type 8 move passes the turn.
        if (GameBoardScreen.friendIndex == -1 && !this.actionPending && this.phase == 1) {
            if (this.phase2 != 1) {
                if (this.phase2 != 2) {
                    return;
                }
                if (this.turnSeat != 0) {
                    return;
                }
                this.actionPending = true;
                this.timerRunning = false;
                GameApp.gameSession.sendBytesWithIndex(8, new byte[0], this.lastSeat);
            } else {
                byte[] data = new byte[20];
                for (int i = 0; i < SIZE_LENGTH; i++) {
                    Ship ship = this.ships[i];
                    data[i * 4] = (byte) ship.column;
                    data[(i * 4) + 1] = (byte) ship.row;
                    data[(i * 4) + 2] = (byte) (ship.horizontal ? 1 : 0);
                    data[(i * 4) + SIZE_MARGIN] = ship.length;
                }
                this.actionPending = true;
                this.timerRunning = false;
                GameApp.gameSession.sendBytesWithIndex(1, data, this.lastSeat);
                refreshSoftKeys();
                GameApp.resetRepaintTimer();
            }
        }
    }
}
