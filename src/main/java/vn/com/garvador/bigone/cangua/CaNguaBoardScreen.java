/*
 * Runs the client side of a four-colour race board game: a 48-cell track, four home slots per seat
 * and a stable count per seat, all kept in step with server messages. onMoveReceived stores dice
 * rolls and moves; onUpdate then animates the dice, computes the legal targets for the seat on
 * turn through pickTargetCells, buildMoves and addMoveIfFree, and walks a moving piece one cell
 * per 100 ms through applyMove, ending with a capture animation when it lands on an opponent.
 * Cells are coded as 0..47 for absolute track positions, -1..-4 for home slots and -100 for the
 * stable, and targets are worked out in a seat-relative view where index 0 is the seat's entry
 * cell. onSelect, onTimeout and the soft keys let the local seat pick and send a target, and
 * paintBoard draws everything, with cellToScreen turning cell codes into pixels. onRoundSetup or
 * onRoundEnd must build the per-seat vectors before updates or painting read them.
 */
package vn.com.garvador.bigone.cangua;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.ByteUtils;
import unnamed.FrameInfo;
import unnamed.ImageCache;

import vn.com.garvador.bigone.GameApp;
import vn.com.garvador.bigone.GameBoardScreen;
import vn.com.garvador.bigone.ImageCache2;
import vn.com.garvador.bigone.PlayerSlot;

/**
 * Ca Ngua game board screen with movement, capture, and multi-round logic.
 */
public class CaNguaBoardScreen extends GameBoardScreen
{
    /**
     * The track is four arms of 12 cells; a seat's entry cell is (position - 1) * CELLS_PER_RING,
     * so position 3 enters at cell 24.
     */
    private static final int CELLS_PER_RING = 12;
    private static final int RINGS = 4;
    /**
     * 48 track cells; in addMoveIfFree, seat-relative positions 48 to 51 just past the end stand
     * for the four home slots.
     */
    private static final int NUM_CELLS = CELLS_PER_RING * RINGS;
    /**
     * Dice values 0..5 are used directly as dice frame indices and count as 1..6 steps when moves
     * are built.
     */
    private static final int SELECTOR_FRAME_COUNT = 6;
    private static final int DICE_FRAME_COUNT = 6;
    /**
     * Each seat's colour index, used as the piece frame, is computed as (position + auxValue - 2)
     * % RINGS.
     */
    private static final int PLAYER_COLORS = 4;

    private static CaNguaBoardScreen instance;

    private Image boardImage;
    private Image pieceSprites;
    private Image selectorImage;
    private Image diceImage;

    /**
     * Pixel metrics read from the chosen board frame in initLayout; every drawing offset in
     * cellToScreen and paintBoard depends on them.
     */
    private int cellGap;
    private int cellSize;
    private int boardMargin;
    /**
     * One byte per absolute track cell: -1 when empty, otherwise the colour index of the piece
     * standing there.
     */
    private byte[] trackCells;
    /**
     * One byte[4] per seat, in seat order: slot k is -1 when empty, and cell code -k-1 refers to
     * slot k.
     */
    private Vector homeSlots;
    /**
     * Targets for the seat on turn, as Byte cell codes (absolute track index or -1..-4 home slot);
     * selectedTarget indexes into it.
     */
    private Vector moveTargets;
    /**
     * Per-seat Byte count of pieces still in the stable; 0 draws nothing, and -1 marks a seat
     * without game data whose name is painted instead.
     */
    private Vector pieceCounts;
    /**
     * Dice values 0..5 as received; shownDice1 and shownDice2 are the faces painted, which are
     * random while rollTimer runs.
     */
    private int dice1;
    private int dice2;
    private int shownDice1;
    private int shownDice2;
    /**
     * Milliseconds left of the dice animation; rollElapsed counts the time since the faces were
     * last changed.
     */
    private int rollTimer;
    private int rollElapsed;
    private int selectedTarget;
    /**
     * Cell codes of the piece being animated: fromCell advances one step at a time until it equals
     * toCell, and while both are -100 nothing walks.
     */
    private int fromCell;
    private int toCell;
    /**
     * Seat index, not colour, of the player whose piece is moving.
     */
    private int movingPiece;
    /**
     * Milliseconds until the next animation step, shared by the piece walk and the capture
     * highlight.
     */
    private int moveDelay;
    private int highlightFrame;
    /**
     * True once the targets for the current roll have been computed; clearing it makes onUpdate
     * recompute them after the dice animation.
     */
    private boolean turnPending;
    private int autoMoveDelay;
    private boolean moving;
    /**
     * Set when the last step landed on an occupied cell; the victim's colour stays on that cell
     * until the highlight finishes.
     */
    private boolean hitOpponent;
    private boolean autoMovePending;
    /**
     * Set when the turn should close after the running walk, either by onListClose or by a server
     * move carrying flag 8.
     */
    private boolean endTurnPending;

    /**
     * Creates the Ca Ngua board screen.
     */
    public CaNguaBoardScreen()
    {
        // turnTimeMs is in milliseconds; onMoveReceived restarts countdownTimer as turnTimeMs /
        // 1000 seconds, here 20.
        autoSkip = false;
        gameType = 14;
        turnTimeMs = 20000;
        warningThreshold = 7000;
    }

    /**
     * Initializes board state for a new match setup.
     */
    public final void onRoundSetup()
    {
        // Base round state is reset first, then each per-seat structure gets one entry per seat
        // present now; seats that join later get theirs in addSeatWithData.
        super.resetRound();
        trackCells = new byte[NUM_CELLS];
        for (int i = 0; i < NUM_CELLS; i++) {
            trackCells[i] = (byte) -1;
        }
        moveTargets = new Vector();
        int playerCount = seats.size();
        homeSlots = new Vector();
        for (int i = 0; i < playerCount; i++) {
            homeSlots.addElement(new byte[] {(byte) -1, (byte) -1, (byte) -1, (byte) -1});
        }
        pieceCounts = new Vector();
        for (int i = 0; i < playerCount; i++) {
            // Each seated player starts with all four pieces in the stable.
            pieceCounts.addElement(new Byte((byte) 4));
        }
        selectedTarget = -1;
        // fromCell equal to toCell keeps onUpdate from walking a piece until a move arrives.
        fromCell = -100;
        toCell = -100;
        highlightFrame = 0;
        moving = false;
        hitOpponent = false;
        autoMovePending = false;
        endTurnPending = false;
    }

    /**
     * Restores board menu defaults after reset.
     */
    public final void resetState()
    {
        super.resetState();
        lobbyMenu.setItemEnabled(5, false);
        lobbyMenu.setItemEnabled(6, false);
        lobbyMenu.setItemEnabled(7, false);
    }

    /**
     * Updates dice animation and piece movement each frame.
     *
     * @param deltaTime elapsed milliseconds
     */
    public final void onUpdate(long deltaTime)
    {
        // Phase one: while the roll animation runs, the faces change to random ones every 100 ms;
        // rollElapsed is set to 1000 together with rollTimer, so the first frame changes them at
        // once.
        if (rollTimer > 0) {
            rollTimer = (int) (rollTimer - deltaTime);
            rollElapsed = (int) (rollElapsed + deltaTime);
            if (rollElapsed > 100) {
                Random random = new Random();
                // Random.nextInt can be negative, so the remainder lies in -5..5 and abs brings it
                // to 0..5.
                shownDice1 = Math.abs(random.nextInt() % 6);
                shownDice2 = Math.abs(random.nextInt() % 6);
                rollElapsed = 0;
                GameApp.resetRepaintTimer();
            }
        } else if (!turnPending && turnStarted) {
            // Phase two, once per roll: after the animation ends, show the real dice and compute
            // the target list for the seat on turn.
            shownDice1 = dice1;
            shownDice2 = dice2;
            turnPending = true;
            timerPaused = false;
            int seatIndex = turnSeat;
            // Only two origin cells are tried; their target lists are merged with duplicates
            // dropped.
            int[] targets = pickTargetCells(seatIndex);
            Vector merged = mergeUnique(buildMoves(seatIndex, targets[0]), buildMoves(seatIndex, targets[1]));
            moveTargets = merged;
            if (moveTargets.size() > 0) {
                selectedTarget = 0;
            } else {
                selectedTarget = -1;
            }
            // With no legal target the seat gets an empty bubble, and when the local seat (index
            // 0) is on turn with freshRound set, the automatic send below fires after 2 seconds.
            if (moveTargets.size() <= 0) {
                showSeatBubble((PlayerSlot) seats.elementAt(turnSeat), "");
                if (turnSeat == 0 && freshRound) {
                    autoMoveDelay = 2000;
                    autoMovePending = true;
                }
            }
            refreshSoftKeys();
            GameApp.resetRepaintTimer();
        }
        // Phase three: moveDelay paces both the piece walk and the capture highlight at one step
        // per 100 ms.
        if (moveDelay > 0) {
            moveDelay = (int) (moveDelay - deltaTime);
        } else if (turnStarted) {
            if (moving) {
                if (fromCell != toCell) {
                    moveDelay = 100;
                    // Step one cell: leaving the track enters home slot -1, -100 enters from the stable
                    PlayerSlot player = (PlayerSlot) seats.elementAt(movingPiece);
                    int nextCell = 0;
                    // Example: a piece of position 2 (entry cell 12) on cell 11 steps to 12, which
                    // is its own entry, so it goes into home slot -1 instead; cell 47 wraps to 0,
                    // which for position 1 likewise becomes -1.
                    if (fromCell >= 0) {
                        nextCell = fromCell + 1;
                        if (nextCell == NUM_CELLS) {
                            nextCell = 0;
                        }
                        if (nextCell == (player.position - 1) * CELLS_PER_RING) {
                            nextCell = -1;
                        }
                    } else if (fromCell >= -RINGS + 1) {
                        nextCell = fromCell - 1;
                    } else if (fromCell == -100) {
                        nextCell = (player.position - 1) * CELLS_PER_RING;
                    }
                    // hitOpponent is overwritten on every step, so only the result of the step
                    // that reaches toCell survives into the capture animation.
                    hitOpponent = applyMove(fromCell, nextCell, movingPiece);
                    fromCell = nextCell;
                    refreshSoftKeys();
                    GameApp.resetRepaintTimer();
                } else {
                    // Arrival: the walk is over, so either restart the dice animation for the roll
                    // that came with the move, or close the turn when endTurnPending is set.
                    actionPending = false;
                    moving = false;
                    moveTargets.removeAllElements();
                    if (!endTurnPending) {
                        // Clearing turnPending makes phase two recompute targets with the new dice
                        // once this 1 second animation ends.
                        rollTimer = 1000;
                        rollElapsed = 1000;
                        turnPending = false;
                    } else {
                        moveTargets.removeAllElements();
                        endTurnPending = false;
                        timerPaused = false;
                        super.onListClose();
                    }
                }
            } else if (hitOpponent) {
                // Capture animation, reached only after moving is cleared: selector frames 0..5
                // are shown 100 ms apart before the capture is settled.
                if (highlightFrame < SELECTOR_FRAME_COUNT - 1) {
                    moveDelay = 100;
                    highlightFrame++;
                    refreshSoftKeys();
                    GameApp.resetRepaintTimer();
                } else {
                    // The victim seat is found from the colour still stored on the cell; its
                    // stable count grows by one and the cell then takes the mover's colour.
                    int victimIndex = findPlayerIndex(trackCells[toCell]);
                    byte count = ((Byte) pieceCounts.elementAt(victimIndex)).byteValue();
                    pieceCounts.setElementAt(new Byte((byte) (count + 1)), victimIndex);
                    int colorIndex = (((PlayerSlot) seats.elementAt(movingPiece)).position + auxValue - 2) % RINGS;
                    trackCells[toCell] = (byte) colorIndex;
                    hitOpponent = false;
                    highlightFrame = 0;
                    actionPending = false;
                }
            }
        }
        // The automatic send for a turn without targets waits out autoMoveDelay, then posts
        // message 1 with an empty payload and sets actionPending so onSelect and onTimeout send
        // nothing more.
        if (autoMoveDelay > 0) {
            autoMoveDelay = (int) (autoMoveDelay - deltaTime);
        } else if (turnStarted && autoMovePending) {
            GameApp.gameSession.sendBytesWithIndex(1, new byte[0], lastSeat);
            actionPending = true;
            timerRunning = false;
            autoMovePending = false;
        }
        super.onUpdate(deltaTime);
    }

    /**
     * Picks two candidate origin cells for the current dice roll.
     *
     * @param seatIndex seat index of active player
     * @return array of two cell indices
     */
    private int[] pickTargetCells(int seatIndex)
    {
        // Origins are collected in a fixed order: own-colour track cells by ascending absolute
        // index, then occupied home slots as -1..-4, then -100 for the stable as padding.
        Vector candidates = new Vector();
        int colorIndex = (((PlayerSlot) seats.elementAt(seatIndex)).position + auxValue - 2) % RINGS;
        for (int i = 0; i < NUM_CELLS; i++) {
            if (trackCells[i] == colorIndex) {
                candidates.addElement(new Integer(i));
            }
        }
        // Home slots are looked at only when fewer than two track pieces exist; example: one piece
        // on cell 30 and a piece in slot 0 give {30, -1}.
        if (candidates.size() < 2) {
            for (int i = 0; i < RINGS; i++) {
                if (((byte[]) homeSlots.elementAt(seatIndex))[i] != -1) {
                    candidates.addElement(new Integer(-i - 1));
                }
            }
        }
        // Padding with -100 guarantees two entries; a seat with nothing on the board gets {-100,
        // -100}, and mergeUnique then drops the repeated stable target.
        if (candidates.size() == 0) {
            candidates.addElement(new Integer(-100));
            candidates.addElement(new Integer(-100));
        } else if (candidates.size() == 1) {
            candidates.addElement(new Integer(-100));
        }
        return new int[] {
            ((Integer) candidates.elementAt(0)).intValue(),
            ((Integer) candidates.elementAt(1)).intValue()
        };
    }

    /**
     * Builds the list of allowed move destinations for a dice roll.
     *
     * @param seatIndex seat index of active player
     * @param cell board cell index for that seat
     * @return list of target cell bytes
     */
    private Vector buildMoves(int seatIndex, int cell)
    {
        int colorIndex = (((PlayerSlot) seats.elementAt(seatIndex)).position + auxValue - 2) % RINGS;
        byte fromCellIndex = (byte) cell;
        PlayerSlot player = (PlayerSlot) seats.elementAt(seatIndex);
        // Track cells become seat-relative: example, position 3 (entry 24) on absolute cell 10
        // gives 10 - 24 + 48 = 34 cells travelled; home slot and stable codes are left unchanged.
        if (fromCellIndex >= 0) {
            int relative = fromCellIndex - (player.position - 1) * CELLS_PER_RING;
            if (relative < 0) {
                relative += NUM_CELLS;
            }
            fromCellIndex = (byte) relative;
        }
        Vector result = new Vector();
        // view[0] is the seat's entry cell, so view is indexed with the relative position.
        byte[] view = trackFrom(player.position);
        // A double, or a one and a six, lets a piece leave the stable or climb a home slot
        if (dice1 == dice2 || (dice1 == 0 && dice2 == 5) || (dice1 == 5 && dice2 == 0)) {
            // Entering from the stable needs the entry cell free of the seat's own colour; an
            // opponent there is allowed and is captured on arrival.
            if (fromCellIndex == -100) {
                if (view[0] != colorIndex) {
                    result.addElement(new Byte(toTrackIndex((byte) 0, player.position)));
                }
            } else if (fromCellIndex < 0 && fromCellIndex > -RINGS && ((byte[]) homeSlots.elementAt(seatIndex))[-fromCellIndex] == -1) {
                // A piece in home slot -k (k 1..3) may climb when slot index k, the next one
                // inward, is empty.
                result.addElement(new Byte((byte) (fromCellIndex - 1)));
            }
        }
        // Each die counts value + 1 steps: a double of 2 and 2 gives 6 steps (both dice) and 3
        // steps (one die); dice 0 and 3 give 5 steps only.
        if (dice1 == dice2) {
            addMoveIfFree(view, result, seatIndex, fromCellIndex, dice1 + dice2 + 2);
            addMoveIfFree(view, result, seatIndex, fromCellIndex, dice1 + 1);
        } else {
            addMoveIfFree(view, result, seatIndex, fromCellIndex, dice1 + dice2 + 2);
        }
        return removeDuplicates(result);
    }

    /**
     * Returns a rotated view of the board starting at the player's home quadrant.
     *
     * @param startQuadrant 1..RINGS
     * @return rotated cell occupancy array
     */
    private byte[] trackFrom(int startQuadrant)
    {
        // Rotates left by 12 * (startQuadrant - 1); example: startQuadrant 3 puts trackCells[24]
        // at index 0 and trackCells[0] at index 24.
        byte[] rotated = new byte[NUM_CELLS];
        int offset = CELLS_PER_RING * (startQuadrant - 1);
        for (int i = offset; i < NUM_CELLS; i++) {
            rotated[i - offset] = trackCells[i];
        }
        for (int i = 0; i < offset; i++) {
            rotated[NUM_CELLS - offset + i] = trackCells[i];
        }
        return rotated;
    }

    /**
     * Removes duplicate byte values from a vector.
     *
     * @param values input values
     * @return unique values
     */
    private static Vector removeDuplicates(Vector values)
    {
        // First occurrences are kept in input order, each value compared against those already
        // kept.
        Vector unique = new Vector();
        for (int i = 0; i < values.size(); i++) {
            boolean duplicate = false;
            for (int j = 0; j < unique.size(); j++) {
                if (((Byte) values.elementAt(i)).byteValue() == ((Byte) unique.elementAt(j)).byteValue()) {
                    duplicate = true;
                    break;
                }
            }
            if (!duplicate) {
                unique.addElement(values.elementAt(i));
            }
        }
        return unique;
    }

    /**
     * Merges two move lists without duplicates.
     *
     * @param left first list
     * @param right second list
     * @return merged unique list
     */
    private Vector mergeUnique(Vector left, Vector right)
    {
        // Entries from left stay ahead of those from right, so targets of the first origin get the
        // lower numbers painted on the board.
        Vector merged = new Vector();
        for (int i = 0; i < left.size(); i++) {
            merged.addElement(left.elementAt(i));
        }
        for (int i = 0; i < right.size(); i++) {
            merged.addElement(right.elementAt(i));
        }
        return removeDuplicates(merged);
    }

    /**
     * Adds a move target if the path is clear.
     *
     * @param board current rotated board
     * @param targets output move list
     * @param seatIndex active seat index
     * @param fromCellIndex normalized from-cell index
     * @param steps number of steps
     */
    private void addMoveIfFree(byte[] board, Vector targets, int seatIndex, int fromCellIndex, int steps)
    {
        // Stable moves are handled in buildMoves; no step count moves a piece out of the stable
        // here.
        if (fromCellIndex == -100) {
            return;
        }
        PlayerSlot player = (PlayerSlot) seats.elementAt(seatIndex);
        if (fromCellIndex >= 0) {
            boolean clear = false;
            int colorIndex = (((PlayerSlot) seats.elementAt(seatIndex)).position + auxValue - 2) % RINGS;
            if (fromCellIndex >= 0) {
                clear = true;
                // Every cell strictly between start and destination must be empty of any colour;
                // positions past 47 are skipped here because they are home slots.
                for (int i = 1; i < steps; i++) {
                    if (fromCellIndex + i < NUM_CELLS && board[fromCellIndex + i] >= 0) {
                        clear = false;
                        break;
                    }
                }
                // The destination may hold an opponent, which means a capture, but not the seat's
                // own colour.
                if (fromCellIndex + steps < NUM_CELLS && board[fromCellIndex + steps] >= 0
                    && board[fromCellIndex + steps] == colorIndex) {
                    clear = false;
                }
                // Relative 48..51 are the four home slots and anything further overshoots;
                // example: 46 + 6 = 52 is rejected.
                if (fromCellIndex + steps > 51) {
                    clear = false;
                }
                // Reaching home slot n (n = position - 47, 1..4) needs slots 0..n-1 empty, so a
                // piece cannot jump one already home; example: 46 + 3 = 49 gives n 2, checking
                // slots 0 and 1.
                if (fromCellIndex + steps >= NUM_CELLS && fromCellIndex + steps <= 51) {
                    int slot = fromCellIndex + steps - 47;
                    for (int i = 0; i < slot; i++) {
                        if (((byte[]) homeSlots.elementAt(seatIndex))[i] >= 0) {
                            clear = false;
                            break;
                        }
                    }
                }
            }
            if (clear) {
                // Track destinations are turned back into absolute indices; home destinations 47 -
                // position give -1..-4 (49 gives -2) and pass through toTrackIndex unchanged.
                if (fromCellIndex + steps < NUM_CELLS) {
                    targets.addElement(new Byte(toTrackIndex((byte) (fromCellIndex + steps), player.position)));
                } else {
                    // Past the last cell the piece lands in a home slot (-1..-4)
                    targets.addElement(new Byte(toTrackIndex(
                        (byte) (47 - fromCellIndex - steps),
                        player.position)));
                }
            }
        } else if (fromCellIndex > -RINGS && steps == 1 - fromCellIndex
            && ((byte[]) homeSlots.elementAt(seatIndex))[-fromCellIndex] == -1) {
            // From home slot -k only an exact count of k + 1 steps climbs one slot, and only into
            // an empty one; example: -1 with 2 steps moves to -2.
            targets.addElement(new Byte((byte) (fromCellIndex - 1)));
        }
    }

    /**
     * Converts a seat-relative cell index to an absolute board index.
     *
     * @param cellIndex seat-relative index
     * @param startQuadrant player start quadrant
     * @return absolute index
     */
    private static byte toTrackIndex(byte cellIndex, int startQuadrant)
    {
        // Negative codes need no rotation. Example: relative 40 for startQuadrant 3 gives 40 + 24
        // = 64, minus 48 = 16; the largest sum, 47 + 36, still fits in a byte.
        byte rotated = cellIndex;
        if (rotated < 0) {
            return rotated;
        }
        rotated = (byte) (rotated + (startQuadrant - 1) * CELLS_PER_RING);
        if (rotated >= NUM_CELLS) {
            rotated = (byte) (rotated - NUM_CELLS);
        }
        return rotated;
    }

    /**
     * Maps a board index to screen coordinates.
     *
     * @param cellIndex board index
     * @param startQuadrant player start quadrant
     * @return screen x and y
     */
    private int[] cellToScreen(byte cellIndex, int startQuadrant)
    {
        // The result is the board origin plus a per-cell offset, shifted up and left by half the
        // cell gap; startQuadrant only matters for home slot codes.
        int x = 0;
        int y = 0;
        int screenWidth = getScreenWidth();
        int screenHeight = getScreenHeight();
        int boardWidth = boardImage.getWidth();
        // The board is centred horizontally and in the area below an 18 pixel top strip, using the
        // board width for both axes.
        int baseX = (screenWidth - boardWidth) >> 1;
        int baseY = (screenHeight - boardWidth + 18) >> 1;
        // Track cells walk round the board in runs of cells and gaps measured from an edge with a
        // 1 pixel border; cells 11, 23, 35 and 47 sit at the middle of the right, top, left and
        // bottom edges.
        if (cellIndex >= 0) {
            if (cellIndex < 6) {
                x = boardWidth - 6 * cellSize - 5 * cellGap - 1;
                y = boardWidth - (cellIndex + 1) * cellSize - cellIndex * cellGap - 1;
            } else if (cellIndex < 11) {
                x = boardWidth - (11 - cellIndex) * cellSize - (10 - cellIndex) * cellGap - 1;
                y = boardWidth - 6 * cellSize - 5 * cellGap - 1;
            } else if (cellIndex == 11) {
                x = boardWidth - cellSize - 1;
                y = (boardWidth - cellSize) >> 1;
            } else if (cellIndex < 18) {
                x = boardWidth - (cellIndex - 11) * cellSize - (cellIndex - 12) * cellGap - 1;
                y = 5 * cellSize + 5 * cellGap + 1;
            } else if (cellIndex < 23) {
                x = boardWidth - 6 * cellSize - 5 * cellGap - 1;
                y = (22 - cellIndex) * cellSize + (22 - cellIndex) * cellGap + 1;
            } else if (cellIndex == 23) {
                x = (boardWidth - cellSize) >> 1;
                y = 1;
            } else if (cellIndex < 30) {
                x = 1 + 5 * cellSize + 5 * cellGap;
                y = 1 + (cellIndex - 24) * cellSize + (cellIndex - 24) * cellGap;
            } else if (cellIndex < 35) {
                x = 1 + (34 - cellIndex) * cellSize + (34 - cellIndex) * cellGap;
                y = 1 + 5 * cellSize + 5 * cellGap;
            } else if (cellIndex == 35) {
                x = 1;
                y = (boardWidth - cellSize) >> 1;
            } else if (cellIndex < 42) {
                x = 1 + (cellIndex - 36) * cellSize + (cellIndex - 36) * cellGap;
                y = boardWidth - 6 * cellSize - 5 * cellGap - 1;
            } else if (cellIndex < 47) {
                x = 1 + 5 * cellSize + 5 * cellGap;
                y = boardWidth - (47 - cellIndex) * cellSize - (46 - cellIndex) * cellGap - 1;
            } else if (cellIndex == 47) {
                x = (boardWidth - cellSize) >> 1;
                y = boardWidth - cellSize - 1;
            }
        } else if (cellIndex >= -4) {
            // Home slots run from the edge of the track towards the board centre
            if (startQuadrant == 1) {
                // Example for quadrant 1: slot -4 lies level with cells 6..10, and each step
                // toward -1 moves boardMargin + cellGap further down, centred in a
                // boardMargin-wide box.
                x = (boardWidth - cellSize) >> 1;
                y = boardWidth - 6 * cellSize - 5 * cellGap - 1
                    + (cellIndex + 4) * (boardMargin + cellGap)
                    + ((boardMargin - cellSize) >> 1);
            } else if (startQuadrant == 2) {
                x = boardWidth - 6 * cellSize - 5 * cellGap - 1
                    + (cellIndex + 4) * (boardMargin + cellGap)
                    + ((boardMargin - cellSize) >> 1);
                y = (boardWidth - cellSize) >> 1;
            } else if (startQuadrant == 3) {
                x = (boardWidth - cellSize) >> 1;
                y = 6 * cellSize + 5 * cellGap + 1
                    - (cellIndex + 4) * (boardMargin + cellGap)
                    - ((boardMargin - cellSize) >> 1)
                    - cellSize;
            } else if (startQuadrant == 4) {
                x = 6 * cellSize + 5 * cellGap + 1
                    - (cellIndex + 4) * (boardMargin + cellGap)
                    - ((boardMargin - cellSize) >> 1)
                    - cellSize;
                y = (boardWidth - cellSize) >> 1;
            }
        }
        return new int[] {
            x + baseX - (cellGap >> 1),
            y + baseY - (cellGap >> 1)
        };
    }

    /**
     * Clears the shared screen instance.
     */
    public static void clearInstance()
    {
        instance = null;
    }

    /**
     * Handles menu exit while a move sequence is in progress.
     */
    public final void onListClose()
    {
        // While a piece is still walking, closing is deferred: onUpdate calls the base onListClose
        // once the piece reaches toCell.
        if (moving && fromCell != toCell) {
            timerPaused = false;
            endTurnPending = true;
            return;
        }
        super.onListClose();
    }

    /**
     * Sends the currently selected move target.
     */
    public final void onTimeout()
    {
        // Only the local seat (index 0), in phase 1, with friendIndex -1 and no send outstanding,
        // sends automatically when the timer runs out; an out-of-range selection falls back to the
        // first target.
        if (friendIndex == -1 && !actionPending && turnSeat == 0 && phase == 1) {
            if (moveTargets == null || moveTargets.size() == 0) {
                return;
            }
            if (selectedTarget < 0 || selectedTarget >= moveTargets.size()) {
                selectedTarget = 0;
            }
            actionPending = true;
            timerRunning = false;
            // Message 2 carries one byte, the chosen target's cell code as stored in moveTargets.
            GameApp.gameSession.sendBytesWithIndex(2, new byte[] {((Byte) moveTargets.elementAt(selectedTarget)).byteValue()}, lastSeat);
            refreshSoftKeys();
            GameApp.resetRepaintTimer();
        }
    }

    /**
     * Paints the board background, pieces, and dice overlay.
     *
     * @param graphics canvas graphics context
     */
    public final void paintBoard(Graphics graphics)
    {
        int screenWidth = getScreenWidth();
        int screenHeight = getScreenHeight();
        int boardWidth = boardImage.getWidth();
        int boardHeight = boardImage.getHeight();
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        // Drawing is limited to the area below the 18 pixel top strip; the caller's clip saved
        // above is restored at the end.
        graphics.clipRect(0, 18, screenWidth, screenHeight - 18);
        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so coordinates are top-left corners.
        graphics.drawImage(boardImage, (screenWidth - boardWidth) >> 1, (screenHeight - boardHeight + 18) >> 1, 20);
        for (int i = 0, count = seats.size(); i < count; i++) {
            Graphics g = graphics;
            int seat = i;
            byte pieces = 0;
            boolean showPieces = true;
            // A seat beyond pieceCounts draws no pieces and no name; a count of 0 skips the seat,
            // and -1 shows its name instead of pieces.
            if (seat < pieceCounts.size()) {
                pieces = ((Byte) pieceCounts.elementAt(seat)).byteValue();
                if (pieces == 0) {
                    continue;
                }
                if (pieces == -1) {
                    showPieces = false;
                }
            }
            PlayerSlot player = (PlayerSlot) seats.elementAt(seat);
            int colorIndex = (player.position + auxValue - 2) % RINGS;
            int startX = 0;
            int startY = 0;
            int direction = 1;
            screenWidth = getScreenWidth();
            screenHeight = getScreenHeight();
            boardWidth = boardImage.getWidth();
            boardHeight = boardImage.getHeight();
            // Stable pieces sit in the board corner of the seat's quadrant; positions 1 and 2 run
            // leftward from the right side (direction -1), positions 3 and 4 rightward.
            if (showPieces) {
                if (player.position == 1) {
                    startY = ((screenHeight + boardHeight + 18) >> 1) - 8 - boardMargin;
                    startX = ((screenWidth + boardWidth) >> 1) - 10 - boardMargin;
                    direction = -1;
                } else if (player.position == 2) {
                    startY = ((screenHeight - boardHeight + 18) >> 1) + 8;
                    startX = ((screenWidth + boardWidth) >> 1) - 10 - boardMargin;
                    direction = -1;
                } else if (player.position == 3) {
                    startY = ((screenHeight - boardHeight + 18) >> 1) + 8;
                    startX = ((screenWidth - boardWidth) >> 1) + 10;
                    direction = 1;
                } else if (player.position == 4) {
                    startY = ((screenHeight + boardHeight + 18) >> 1) - 8 - boardMargin;
                    startX = ((screenWidth - boardWidth) >> 1) + 10;
                    direction = 1;
                }
            } else {
                // Name labels use the same corners, with the bottom ones 25 pixels above the
                // board's lower edge and the right ones inset by four cell widths, the width the
                // name is clipped to.
                if (player.position == 1) {
                    startY = ((screenHeight + boardHeight + 18) >> 1) - 25;
                    startX = ((screenWidth + boardWidth) >> 1) - 10 - 4 * cellSize;
                } else if (player.position == 2) {
                    startY = ((screenHeight - boardHeight + 18) >> 1) + 8;
                    startX = ((screenWidth + boardWidth) >> 1) - 10 - 4 * cellSize;
                } else if (player.position == 3) {
                    startY = ((screenHeight - boardHeight + 18) >> 1) + 8;
                    startX = ((screenWidth - boardWidth) >> 1) + 10;
                    direction = 1;
                } else if (player.position == 4) {
                    startY = ((screenHeight + boardHeight + 18) >> 1) - 25;
                    startX = ((screenWidth - boardWidth) >> 1) + 10;
                }
            }
            if (showPieces) {
                for (int n = 0; n < pieces; n++) {
                    // Pieces are spaced cellSize + 5 pixels apart; example: cellSize 10 with
                    // direction -1 puts piece 2 at startX - 30.
                    ByteUtils.drawFrame(g, startX + n * direction * (cellSize + 5), startY, 20, pieceSprites, colorIndex, PLAYER_COLORS);
                }
            } else {
                GameApp.blackFont.drawStringClipped(g, player.name, startX, startY, 4 * cellSize, 20);
            }
        }
        // The stored colour selects the piece frame; the quadrant argument -1 plays no part for
        // track cells.
        for (int i = 0; i < trackCells.length; i++) {
            if (trackCells[i] != -1) {
                byte colorIndex = trackCells[i];
                int[] point = cellToScreen((byte) i, -1);
                ByteUtils.drawFrame(graphics, point[0], point[1], 20, pieceSprites, colorIndex, PLAYER_COLORS);
            }
        }
        for (int i = 0, count = seats.size(); i < count; i++) {
            PlayerSlot player = (PlayerSlot) seats.elementAt(i);
            // Home pieces are drawn only for seats whose ready value is non-zero, in that seat's
            // own home column.
            if (player.ready != 0) {
                int colorIndex = (player.position + auxValue - 2) % RINGS;
                for (int slot = 0; slot < RINGS; slot++) {
                    if (((byte[]) homeSlots.elementAt(i))[slot] != -1) {
                        Graphics g = graphics;
                        int[] point = cellToScreen((byte) (-slot - 1), player.position);
                        ByteUtils.drawFrame(g, point[0], point[1], 20, pieceSprites, colorIndex, PLAYER_COLORS);
                    }
                }
            }
        }
        // During the capture animation the selector frame is drawn 3 pixels up and left of the
        // destination.
        if (hitOpponent) {
            PlayerSlot player = (PlayerSlot) seats.elementAt(turnSeat);
            Graphics g = graphics;
            int[] point = cellToScreen((byte) toCell, player.position);
            ByteUtils.drawFrame(g, point[0] - 3, point[1] - 3, 20, selectorImage, highlightFrame, SELECTOR_FRAME_COUNT);
        }
        PlayerSlot activePlayer = (PlayerSlot) seats.elementAt(turnSeat);
        int diceX = 0;
        int diceY = 0;
        screenWidth = getScreenWidth();
        screenHeight = getScreenHeight();
        boardWidth = boardImage.getWidth();
        boardHeight = boardImage.getHeight();
        // The dice sit in the corner of the seat on turn, the second one 2 * cellSize + 2 pixels
        // to the right.
        if (activePlayer.position == 1) {
            diceY = ((screenHeight + boardHeight + 18) >> 1) - 4 * cellSize - 5;
            diceX = ((screenWidth + boardWidth) >> 1) - 4 * cellSize - 10;
        } else if (activePlayer.position == 2) {
            diceY = ((screenHeight - boardHeight + 18) >> 1) + 2 * cellSize + 5;
            diceX = ((screenWidth + boardWidth) >> 1) - 4 * cellSize - 10;
        } else if (activePlayer.position == 3) {
            diceY = ((screenHeight - boardHeight + 18) >> 1) + 2 * cellSize + 5;
            diceX = ((screenWidth - boardWidth) >> 1) + 8;
        } else if (activePlayer.position == 4) {
            diceY = ((screenHeight + boardHeight + 18) >> 1) - 4 * cellSize - 5;
            diceX = ((screenWidth - boardWidth) >> 1) + 8;
        }
        ByteUtils.drawFrame(graphics, diceX, diceY, 20, diceImage, shownDice1, DICE_FRAME_COUNT);
        ByteUtils.drawFrame(graphics, diceX + 2 * cellSize + 2, diceY, 20, diceImage, shownDice2, DICE_FRAME_COUNT);
        // Each target gets a 10 pixel disc numbered from 1 in moveTargets order.
        if (moveTargets != null && moveTargets.size() != 0) {
            boolean selectedVisible = false;
            int selectedX = 0;
            int selectedY = 0;
            PlayerSlot player = (PlayerSlot) seats.elementAt(turnSeat);
            for (int i = 0; i < moveTargets.size(); i++) {
                int[] point = cellToScreen((Byte) moveTargets.elementAt(i), player.position);
                int color = 16031663;
                // The selected target blinks: it gets a different fill and the pointer image only
                // on even countdownTimer values, and only for the local seat while freshRound is
                // set.
                if (freshRound && turnSeat == 0 && i == selectedTarget && countdownTimer % 2 == 0) {
                    selectedVisible = true;
                    color = 9093375;
                    selectedX = point[0];
                    selectedY = point[1];
                }
                graphics.setColor(color);
                graphics.fillArc(point[0], point[1], 10, 10, 0, 360);
                graphics.setColor(0);
                graphics.drawArc(point[0], point[1], 10, 10, 0, 360);
                GameApp.blackFont.drawString(graphics, i + 1 + "", point[0] + 5, point[1] + 7, 3);
            }
            if (selectedVisible) {
                // Anchor 10 is Graphics.RIGHT | Graphics.VCENTER, so the pointer ends at the
                // disc's left edge, centred half a cell below its top.
                graphics.drawImage(ImageCache2.getInstance().getImage(64), selectedX, selectedY + (cellSize >> 1), 10);
            }
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Adds a seat and an empty home slot tracker.
     *
     * @param seat seat metadata
     * @param values seat state bytes
     */
    public final void addSeatWithData(PlayerSlot seat, byte[] values)
    {
        // A seat joining after setup gets stable count -1, so paintBoard shows its name, and an
        // empty home, adding one entry each to pieceCounts and homeSlots.
        super.addSeatWithData(seat, values);
        pieceCounts.addElement(new Byte((byte) -1));
        homeSlots.addElement(new byte[] {(byte) -1, (byte) -1, (byte) -1, (byte) -1});
    }

    /**
     * Handles movement target selection via soft keys.
     *
     * @param action key action code
     */
    public final void onSoftKey(int action)
    {
        // Base handling runs first; cycling happens only with no overlay, a started turn,
        // freshRound set and at least two targets.
        super.onSoftKey(action);
        if (!hasActiveOverlay()) {
            if (!turnStarted) {
                return;
            }
            if (actionPending && turnSeat != 0) {
                return;
            }
            if (!freshRound) {
                return;
            }
            if (moveTargets == null || moveTargets.size() < 2) {
                return;
            }
            // Actions 0 and 2 step back and 1 and 3 step forward, wrapping; example: with 3
            // targets, stepping back from 0 selects 2.
            switch (action) {
            case 0:
            case 2:
                selectedTarget--;
                if (selectedTarget < 0) {
                    selectedTarget = moveTargets.size() - 1;
                }
                GameApp.resetRepaintTimer();
                break;

            case 1:
            case 3:
                selectedTarget++;
                if (selectedTarget >= moveTargets.size()) {
                    selectedTarget = 0;
                }
                GameApp.resetRepaintTimer();
                break;
            }
        }
    }

    /**
     * Ignores pointer input until the layout is loaded.
     *
     * @param pointerX pointer x coordinate
     * @param pointerY pointer y coordinate
     */
    public final void onPointerPressed(int pointerX, int pointerY)
    {
        // Nothing is handled until initLayout has loaded all four images.
        if (!layoutReady) {
            return;
        }
        super.onPointerPressed(pointerX, pointerY);
    }

    /**
     * Confirms the selected move target.
     */
    protected final void onSelect()
    {
        super.onSelect();
        // Same guard as onTimeout; setting actionPending after sending stops repeated presses from
        // sending a second target, until onMoveReceived clears it for this user.
        if (friendIndex == -1 && !actionPending && turnSeat == 0 && phase == 1) {
            if (moveTargets == null || moveTargets.size() == 0) {
                return;
            }
            if (selectedTarget < 0 || selectedTarget >= moveTargets.size()) {
                selectedTarget = 0;
            }
            GameApp.gameSession.sendBytesWithIndex(2, new byte[] {((Byte) moveTargets.elementAt(selectedTarget)).byteValue()}, lastSeat);
            actionPending = true;
            timerRunning = false;
            refreshSoftKeys();
            GameApp.resetRepaintTimer();
        }
    }

    /**
     * Applies a move locally and returns whether the destination was occupied.
     *
     * @param oldCell origin cell
     * @param newCell destination cell
     * @param seatIndex seat index of moving player
     * @return true if an opponent was captured
     */
    private boolean applyMove(int oldCell, int newCell, int seatIndex)
    {
        // The piece leaves its origin first: a home slot -1..-4 is freed, a track cell emptied, or
        // for -100 the stable count drops by one.
        boolean captured = false;
        if (oldCell < 0 && oldCell >= -RINGS) {
            ((byte[]) homeSlots.elementAt(seatIndex))[-oldCell - 1] = -1;
        } else if (oldCell >= 0) {
            trackCells[oldCell] = -1;
        } else if (oldCell == -100) {
            byte count = ((Byte) pieceCounts.elementAt(seatIndex)).byteValue();
            pieceCounts.setElementAt(new Byte((byte) (count - 1)), seatIndex);
        }
        // Home destinations are marked 1; an occupied track destination keeps the victim's colour,
        // is reported as a capture and pauses the timer, so onUpdate can settle it after the
        // highlight.
        if (newCell < 0 && newCell >= -RINGS) {
            ((byte[]) homeSlots.elementAt(seatIndex))[-newCell - 1] = 1;
        } else if (newCell >= 0) {
            int colorIndex = (((PlayerSlot) seats.elementAt(seatIndex)).position + auxValue - 2) % RINGS;
            if (trackCells[newCell] >= 0) {
                captured = true;
            }
            if (!captured) {
                trackCells[newCell] = (byte) colorIndex;
            } else {
                timerPaused = true;
            }
        }
        return captured;
    }

    /**
     * Processes a player message from the server.
     *
     * @param playerId id of the acting player
     * @param flags message flags
     * @param payload message payload
     * @param lastSeat value stored for replies
     */
    public final void onMoveReceived(int playerId, int flags, byte[] payload, int lastSeat)
    {
        if (payload == null) {
            return;
        }
        this.lastSeat = lastSeat;
        // Flag 1 is a dice roll: payload[0] and [1] are the dice, and payload[2] of zero passes
        // the turn to the next ready seat; the countdown and the dice animation restart.
        if ((flags & 1) > 0) {
            countdownTimer = turnTimeMs / 1000;
            countdownMs = turnTimeMs;
            dice1 = payload[0];
            dice2 = payload[1];
            if (payload[2] == 0) {
                turnSeat = nextActivePlayer(turnSeat);
            }
            timerPaused = true;
            rollTimer = 1000;
            rollElapsed = 1000;
            turnPending = false;
            // When the acting player is this user, the turn timer runs and actionPending is
            // cleared so a target can be sent.
            if (GameApp.userInfo.id == playerId) {
                timerRunning = true;
                actionPending = false;
            }
        } else if ((flags & 2) > 0) {
            // Finish any move still being animated before applying the new one
            if (moving && fromCell != toCell) {
                // The unfinished walk jumps straight to toCell, and a capture is settled at once
                // instead of animated.
                hitOpponent = applyMove(fromCell, toCell, movingPiece);
                if (hitOpponent) {
                    int victimIndex = findPlayerIndex(trackCells[toCell]);
                    byte count = ((Byte) pieceCounts.elementAt(victimIndex)).byteValue();
                    pieceCounts.setElementAt(new Byte((byte) (count + 1)), victimIndex);
                    int mySlot = (((PlayerSlot) seats.elementAt(movingPiece)).position + auxValue - 2) % RINGS;
                    trackCells[toCell] = (byte) mySlot;
                }
            }
            moving = false;
            highlightFrame = 0;
            hitOpponent = false;
            countdownTimer = turnTimeMs / 1000;
            countdownMs = turnTimeMs;
            // payload[0] is treated as a seat-relative target and converted with the mover's
            // quadrant; home slot codes pass through.
            byte target = payload[0];
            int seatIndex = indexOfSeat(playerId);
            byte rotatedTo = toTrackIndex(target, ((PlayerSlot) seats.elementAt(seatIndex)).position);
            // The origin is rebuilt from the candidates: the first one is used if it can reach the
            // target with the current dice, otherwise the second; this must run before dice1 and
            // dice2 take the next roll from payload[1] and [2].
            int[] candidates = pickTargetCells(seatIndex);
            int originCell;
            if (containsByte(rotatedTo, buildMoves(seatIndex, candidates[0]))) {
                originCell = candidates[0];
            } else {
                originCell = candidates[1];
            }
            dice1 = payload[1];
            dice2 = payload[2];
            // payload[3] of zero passes the turn to the next ready seat.
            if (payload[3] == 0) {
                turnSeat = nextActivePlayer(turnSeat);
            }
            timerPaused = true;
            // Starts the walk; onUpdate moves fromCell toward toCell one cell per 100 ms.
            fromCell = originCell;
            toCell = rotatedTo;
            movingPiece = seatIndex;
            moveDelay = 100;
            moving = true;
            if (GameApp.userInfo.id == playerId) {
                timerRunning = true;
                actionPending = false;
            }
            moveTargets.removeAllElements();
            // Flag 8 closes the turn once the walk ends and keeps input locked meanwhile.
            if ((flags & 8) > 0) {
                actionPending = true;
                endTurnPending = true;
            }
        }
        GameApp.resetRepaintTimer();
    }

    /**
     * Checks whether a byte exists in a vector of bytes.
     *
     * @param value target value
     * @param list vector of Byte values
     * @return true if found
     */
    private static boolean containsByte(byte value, Vector list)
    {
        for (int i = 0; i < list.size(); i++) {
            if (((Byte) list.elementAt(i)).byteValue() == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finds the seat occupying a screen color index.
     *
     * @param colorIndex color index 0..3
     * @return seat index, or -1
     */
    private int findPlayerIndex(int colorIndex)
    {
        // Only seats with ready value 2 match; example: auxValue 1 and position 3 give colour (3 +
        // 1 - 2) % 4 = 2. Returns -1 when none match.
        for (int i = 0, count = seats.size(); i < count; i++) {
            PlayerSlot player = (PlayerSlot) seats.elementAt(i);
            if (player.ready == 2 && (player.position + auxValue - 2) % RINGS == colorIndex) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Advances to the next ready seat.
     *
     * @param seatIndex current seat index
     * @return next active seat index
     */
    private int nextActivePlayer(int seatIndex)
    {
        // Walks forward cyclically at most seats.size() times, stopping on the first seat whose
        // ready value is 2; with 4 seats from seat 3 it checks 0, 1, 2, then 3, so if none qualify
        // it ends back on the start.
        for (int i = 0, count = seats.size(); i < count;) {
            if (++seatIndex == count) {
                seatIndex = 0;
            }
            i++;
            if (((PlayerSlot) seats.elementAt(seatIndex)).ready == 2) {
                break;
            }
        }
        return seatIndex;
    }

    /**
     * Clears the soft key labels.
     */
    public final void buildGameMenu()
    {
        setSoftKeys(-1, -1, "", "");
    }

    /**
     * Restores the board state from the round data.
     */
    public final void onRoundEnd()
    {
        // After the base prepares the next round, the first two bytes of stateData, when present,
        // are taken as dice.
        super.prepareNextRound();
        if (stateData.length > 0) {
            dice1 = stateData[0];
            dice2 = stateData[1];
        }
        // In phase 1 the board is rebuilt from round data: each seat's data holds its stable count
        // then four home slot bytes, and a seat without data gets -1 and is shown by name.
        if (phase == 1) {
            int count = seats.size();
            pieceCounts.removeAllElements();
            homeSlots.removeAllElements();
            for (int i = 0; i < count;) {
                byte pieces = -1;
                byte[] home = {(byte) -1, (byte) -1, (byte) -1, (byte) -1};
                PlayerSlot player = (PlayerSlot) seats.elementAt(i);
                if (player.data.length > 0) {
                    pieces = player.data[0];
                    home[0] = player.data[1];
                    home[1] = player.data[2];
                    home[2] = player.data[3];
                    home[3] = player.data[4];
                }
                pieceCounts.addElement(new Byte(pieces));
                homeSlots.addElement(home);
                i++;
            }
            // 50 bytes of stateData hold 48 cells then two dice; the cells are rotated by 12 *
            // ((auxValue - 1) % 4). Example: auxValue 2 gives trackCells[0] = stateData[12] and
            // trackCells[36] = stateData[0].
            if (stateData != null && stateData.length == NUM_CELLS + 2) {
                int colorIndex = (auxValue - 1) % RINGS;
                int offset = colorIndex * CELLS_PER_RING;
                for (int i = 0; i < NUM_CELLS - offset; i++) {
                    trackCells[i] = stateData[i + offset];
                }
                for (int i = NUM_CELLS - offset; i < NUM_CELLS; i++) {
                    trackCells[i] = stateData[i + offset - NUM_CELLS];
                }
                dice1 = stateData[NUM_CELLS];
                dice2 = stateData[NUM_CELLS + 1];
                shownDice1 = dice1;
                shownDice2 = dice2;
            }
            return;
        }
        // In phase 0 only the dice animation restarts, which leads to a target recompute once it
        // ends.
        if (phase == 0) {
            rollTimer = 1000;
            rollElapsed = 1000;
            turnPending = false;
        }
    }

    /**
     * Starts the game and refreshes the screen.
     */
    public final void onEnterGame()
    {
        super.startGame();
        refreshSoftKeys();
        GameApp.resetRepaintTimer();
    }

    /**
     * Removes a seat and clears any pieces of that seat from the track.
     *
     * @param seatIndex id of the leaving seat
     * @param value value passed to the base screen
     * @param scores data passed to the base screen
     */
    public final void removeSeatById(int seatIndex, int value, byte[] scores)
    {
        // The argument is resolved with indexOfSeat and its PlayerSlot kept now, because the base
        // removal below shifts seat indices.
        int previousSeat = indexOfSeat(seatIndex);
        PlayerSlot player = (PlayerSlot) seats.elementAt(previousSeat);
        int nextSeat = 0;
        if (phase == 1) {
            // The turn is remembered by id rather than index so it can be found again after the
            // removal.
            nextSeat = ((PlayerSlot) seats.elementAt(turnSeat)).id;
            // A player who leaves on turn hands it to the one the server names next.
            if (nextSeat == seatIndex) {
                nextSeat = ByteUtils.readInt(scores);
            }
        }
        super.removeSeatById(seatIndex, value, scores);
        if (phase == 1) {
            // The per-seat vectors drop the same index to stay aligned with seats; a leaver whose
            // ready value is 2 also has its colour cleared from the track.
            pieceCounts.removeElementAt(previousSeat);
            homeSlots.removeElementAt(previousSeat);
            if (player != null && player.ready == 2) {
                int colorIndex = (player.position + auxValue - 2) % RINGS;
                for (int i = 0; i < NUM_CELLS; i++) {
                    if (trackCells[i] == colorIndex) {
                        trackCells[i] = -1;
                    }
                }
            }
            // indexOfSeat on the remembered id gives the new index of the seat on turn.
            turnSeat = indexOfSeat(nextSeat);
        }
        refreshSoftKeys();
        GameApp.resetRepaintTimer();
    }

    /**
     * Loads board resources for the current screen size.
     */
    public final void initLayout()
    {
        int screenWidth = getScreenWidth();
        int screenHeight = getScreenHeight();
        // Frames for definitions 16 to 19 are picked for the area below the 18 pixel top strip;
        // board frame bytes 2, 3 and 4 give cellGap, cellSize and boardMargin.
        FrameInfo boardFrame = selectFrameForSize(16, screenWidth, screenHeight - 18);
        int piecesImageId = selectFrameForSize(17, screenWidth, screenHeight - 18).imageId;
        int selectorImageId = selectFrameForSize(18, screenWidth, screenHeight - 18).imageId;
        int diceImageId = selectFrameForSize(19, screenWidth, screenHeight - 18).imageId;
        cellGap = boardFrame.data[2];
        cellSize = boardFrame.data[3];
        boardMargin = boardFrame.data[4];
        layoutReady = false;
        // Images are loaded once and kept across layouts; layoutReady becomes true only when all
        // four are present, and pointer input waits for it.
        if (boardImage == null) {
            boardImage = ImageCache.getInstance().getImage(boardFrame.imageId, (byte) 9);
        }
        if (pieceSprites == null) {
            pieceSprites = ImageCache.getInstance().getImage(piecesImageId, (byte) 9);
        }
        if (selectorImage == null) {
            selectorImage = ImageCache.getInstance().getImage(selectorImageId, (byte) 9);
        }
        if (diceImage == null) {
            diceImage = ImageCache.getInstance().getImage(diceImageId, (byte) 9);
        }
        if (boardImage != null && pieceSprites != null && selectorImage != null && diceImage != null) {
            layoutReady = true;
        }
    }

    /**
     * Selects the largest frame that fits the board region, or else the nearest one in size.
     *
     * @param frameIndex definition index
     * @param width available width
     * @param height available height
     * @return chosen frame
     */
    private static FrameInfo selectFrameForSize(int frameIndex, int width, int height)
    {
        Vector frames = GameApp.filterItems(frameIndex);
        // The board must fit in a square of the smaller dimension.
        int size = Math.min(width, height);
        int fallback = -1;
        int selected = -1;
        int fallbackDelta = 65535;
        int selectedDelta = 65535;
        for (int i = 0; i < frames.size(); i++) {
            FrameInfo frame = (FrameInfo) frames.elementAt(i);
            // Each frame's minimum size is a big-endian 16-bit value in data[0] and data[1].
            int minSize = frame.data[0] << 8 | frame.data[1] & 0xFF;
            // Preferred is the fitting frame with the largest minimum (smallest non-negative gap,
            // ties to the later frame); other frames compete as fallback by absolute distance.
            // Example: size 176 with minima 128, 176, 240 picks 176; size 100 falls back to 128.
            if (size >= minSize && selectedDelta >= size - minSize) {
                selectedDelta = size - minSize;
                selected = i;
            } else if (fallbackDelta >= Math.abs(size - minSize)) {
                fallbackDelta = Math.abs(size - minSize);
                fallback = i;
            }
        }
        // With no frames listed both indices stay -1 and elementAt throws.
        return (FrameInfo) frames.elementAt(selected != -1 ? selected : fallback);
    }
}
