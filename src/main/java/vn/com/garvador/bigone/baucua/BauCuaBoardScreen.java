/*
 * Runs a six-symbol dice betting table on top of IconMenuList. Server moves arrive in
 * onMoveReceived: type 1 adds one to a seat's per-symbol bet count in PlayerSlot.data ([flag,
 * s0..s5]), and type 2 stores three server dice and switches to rolling. onUpdate then reveals
 * those dice one at a time while the rest keep shuffling. Settlement from onListClose is held back
 * by settlePending until the last die is shown. Soft keys and taps move a 2×3 cursor, and onSelect
 * sends the chosen symbol index. initLayout must load the three sprite sheets before painting or
 * tap handling, since both read their sizes.
 */
package vn.com.garvador.bigone.baucua;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.ByteUtils;
import unnamed.FrameInfo;
import unnamed.ImageCache;

import vn.com.garvador.bigone.GameApp;
import vn.com.garvador.bigone.ImageCache2;
import vn.com.garvador.bigone.IconMenuList;
import vn.com.garvador.bigone.PlayerSlot;

/**
 * Bầu Cua board — 6-symbol dice game.
 */
public class BauCuaBoardScreen extends IconMenuList {

	/**
	 * Bầu Cua turn states: waiting → betting → rolling → result.
	 */
	private static final int STATE_WAITING     = 0;
	private static final int STATE_BETTING     = 1;
	private static final int STATE_ROLLING     = 2;
	private static final int STATE_RESULT      = 3;

	/**
	 * One of the STATE_* values; onRoundEnd may also set it straight from a server byte.
	 */
	private int state;
	/**
	 * Seat id that gets the marker image instead of a bet summary. Many server payloads overwrite
	 * it: results, seat add and remove, round state, and the seat flag scan.
	 */
	private int localPlayerId;

	/**
	 * Six-frame sheet for the bet grid; its width / 6 is the cell size used by painting and tap
	 * hit-testing.
	 */
	private Image diceSheet;
	private Image symbolSheet;
	/**
	 * Six-frame sheet for the rolling dice overlay; its height is used as the die size.
	 */
	private Image resultSheet;

	/** Bet-grid cursor column (0–2). */
	private int cursorCol;
	/** Bet-grid cursor row (0–1). */
	private int cursorRow;

	/** Server-assigned roll results: 3 values (0–5 each). */
	private int[] serverRolls = { 0, 0, 0 };
	/** Dice faces currently displayed (0–5 each). */
	private int[] rollResults = { 0, 0, 0 };
	/** Countdown before next die reveal. */
	private int rollCountdown;
	/** Elapsed ms for shuffle animation frame. */
	private int rollElapsed;
	/** True once all 3 dice have been revealed. */
	private boolean allRollsDone;
	/** Number of dice revealed (0–4). */
	private int rollsShown;
	/** True when the round result arrives during rolling — deferred until roll completes. */
	private boolean settlePending;

	public BauCuaBoardScreen() {
		// The ms and threshold values here are handed to the base class, which owns their meaning.
		autoSkip = false;
		gameType = 16;
		turnTimeMs = 0x4E20;
		warningThreshold = 0;
	}

	public final void resetState() {
		super.resetState();
		// Unchecks lobby menu items 5, 6 and 7 each time the base state is reset.
		lobbyMenu.setItemChecked(5, false);
		lobbyMenu.setItemChecked(6, false);
		lobbyMenu.setItemChecked(7, false);
	}

	public final void onUpdate(long elapsed) {
		// Reveal timeline after a type 2 move (countdown 1500, elapsed 1500, shown 0): the
		// unrevealed dice re-randomise about every 100 ms. When the countdown runs out, the next
		// die takes its server value and the countdown restarts. The fourth step copies nothing
		// and ends the roll, so a full roll takes about 4 × 1500 ms.
		if (state == STATE_ROLLING) {
			// Shuffle animation while waiting for the next die reveal
			if (rollCountdown > 0) {
				rollCountdown -= elapsed;
				rollElapsed += elapsed;
				// Once all three dice are shown (rollsShown == 3), the last 1500 ms wait runs
				// without shuffling, so the revealed faces stay put.
				if (rollElapsed > 100 && rollsShown < 3) {
					Random r = new Random();
					for (int i = rollsShown; i < 3; i++) {
						// Math.abs of nextInt() % 6 gives 0..5, because the remainder lies in
						// -5..5.
						rollResults[i] = Math.abs(r.nextInt() % 6);
					}
					rollElapsed = 0;
					GameApp.resetRepaintTimer();
				}
			} else if (!allRollsDone && turnStarted) {
				// Reveal-roll countdown — show next die result
				rollsShown++;
				// rollsShown reaches 4 on the closing step, so this guard keeps the index inside
				// the 3-element arrays.
				if (rollsShown <= 3) {
					rollResults[rollsShown - 1] = serverRolls[rollsShown - 1];
				}
				if (rollsShown < 4) {
					rollCountdown = 1500;
				} else {
					allRollsDone = true;
					// Settlement that arrived mid-roll is applied now and the state stays ROLLING.
					// Without a pending settlement the screen moves to RESULT.
					if (settlePending) {
						settlePending = false;
						updateMenuItems();
					} else {
						state = STATE_RESULT;
					}
				}
				GameApp.resetRepaintTimer();
			}
		}

		super.onUpdate(elapsed);
	}

	public final void onRoundSetup() {
		// Resets the base round first, then the cursor, the displayed faces (random until the
		// server rolls) and the reveal flags.
		super.resetRound();

		state = STATE_WAITING;
		showList = true;
		cursorCol = 0;
		cursorRow = 0;
		Random r = new Random();
		for (int i = 0; i < 3; i++) {
			rollResults[i] = Math.abs(r.nextInt() % 6);
		}
		settlePending = false;
		rollsShown = 0;
		allRollsDone = false;
	}

	public final void onSoftKey(int key) {
		super.onSoftKey(key);
		// Cursor keys are ignored while an overlay or a friend entry is active.
		if (this.hasActiveOverlay() || friendIndex != -1) {
			return;
		}

		// Bet cursor navigation
		switch (key) {
		// Rows wrap within 0..1 and columns within 0..2. For example, up from row 0 goes to row 1
		// and right from column 2 goes to column 0. Movement only happens once turnStarted is set.
		case 0x00: // Cursor up
			if (turnStarted) {
				cursorRow--;
				if (cursorRow < 0) {
					cursorRow = 1;
				}
				GameApp.resetRepaintTimer();
			}
			break;
		case 0x01: // Cursor down
			if (turnStarted) {
				cursorRow++;
				if (cursorRow == 2) {
					cursorRow = 0;
				}
				GameApp.resetRepaintTimer();
			}
			break;
		case 0x02: // Cursor left
			if (turnStarted) {
				cursorCol--;
				if (cursorCol < 0) {
					cursorCol = 2;
				}
				GameApp.resetRepaintTimer();
			}
			break;
		case 0x03: // Cursor right
			if (turnStarted) {
				cursorCol++;
				if (cursorCol == 3) {
					cursorCol = 0;
				}
				GameApp.resetRepaintTimer();
			}
			break;
		default:
			break;
		}
	}

	public final void onPointerPressed(int px, int py) {
		// No pointer input until all images are loaded
		if (!layoutReady) {
			return;
		}
		if (!this.hasActiveOverlay()) {
			int screenW = this.getScreenWidth();
			int screenH = this.getScreenHeight();

			// Same grid geometry as paintGrid()
			int cellSize = diceSheet.getWidth() / 6;
			// Centers three cells plus two 4 px gaps. For example, screenW 240 and cellSize 40
			// give (240 - 120 - 8) / 2 = 56 and a pitch of 44, so a tap at px 150 lands in column
			// (150 - 56) / 44 = 2.
			int gridStartX = (screenW - cellSize * 3 - 8) / 2;
			int gridStartY = 9 + (screenH - cellSize * 2 - 4) / 2;
			int slotPitch = cellSize + 4;

			int col = (px - gridStartX) / slotPitch;
			int row = (py - gridStartY) / slotPitch;

			// Integer division truncates toward zero, so a tap up to one pitch left of or above
			// the grid also yields 0. The rectangle test is applied on top of the range check.
			// Each slot spans its cell plus the 4 px gap after it.
			if (col >= 0 && col < 3 && row >= 0 && row < 2
					&& ByteUtils.pointInRect(px, py, gridStartX + col * slotPitch, gridStartY + row * slotPitch, slotPitch, slotPitch)) {
				cursorCol = col;
				cursorRow = row;
				// A tap moves the cursor and places a bet in one step, through the same path as
				// the select key.
				onSelect();
			}
		}
		super.onPointerPressed(px, py);
	}

	/** Post-roll data sync. */
	public final void onListClose() {
		// The first four bytes of the result payload hold the new localPlayerId.
		if (resultData != null) {
			localPlayerId = ByteUtils.readInt(resultData);
		}
		// The dice are still animating, so settlement waits for onUpdate to reach the fourth
		// reveal step.
		if (state == STATE_ROLLING) {
			settlePending = true;
			return;
		}
		updateMenuItems();
	}

	private void updateMenuItems() {
		int n = seats.size();
		for (int i = 0; i < n; i++) {
			PlayerSlot zone = (PlayerSlot) seats.elementAt(i);
			// Only seats with bet data get a result announcement and a signed amount bubble, such
			// as "+300$" or "-100$".
			if (zone.data != null && zone.data.length > 0) {
				announceResult(zone);
				showSeatBubble(zone, (zone.score >= 0) ? "+" + zone.score + "$" : zone.score + "$");
			}
		}
		showList = true;
		// showList is set before the base close runs.
		super.onListClose();
	}

	/**
	 * Bau Cua overlay: marker image next to the seat whose id is localPlayerId.
	 */
	public final void paintTiles(Graphics gfx) {
		int count = seats.size();

		for (int i = 0; i < count; i++) {
			int[] pos = getSeatLayout(i);
			PlayerSlot zone = (PlayerSlot) seats.elementAt(i);

			// pos[2] == 0 is drawn 2 px right of the seat with anchor 20 (TOP|LEFT); otherwise 2
			// px left with 24 (TOP|RIGHT).
			int iconX = (pos[2] == 0) ? (pos[0] + 2) : (pos[0] - 2);
			int boxW = (pos[2] == 0) ? 20 : 24;
			int iconY = pos[1];

			{
				if (zone.id == localPlayerId) {
					gfx.drawImage(ImageCache2.getInstance().getImage(0x3D), iconX, iconY, boxW);
				}
			}
		}
	}

	/**
	 * Bau Cua seat paint:
	 *  - Seat name per position
	 *  - Symbols bet on and total bet amount, or a marker image for localPlayerId
	 */
	public final void paintBoard(Graphics g) {
		// Resets the clip to the full screen before drawing the seat summaries, the grid and the
		// dice.
		g.setClip(0, 0, getScreenWidth(), getScreenHeight());
		int w = getScreenWidth();
		int h = getScreenHeight();
		int n = seats.size();
		int symW = symbolSheet.getWidth() / 6;

		for (int si = 0; si < n; si++) {
			PlayerSlot zone = (PlayerSlot) seats.elementAt(si);
			// Seven bytes are needed: a flag byte followed by one count per symbol.
			boolean hasBets = zone.data != null && zone.data.length >= 7;
			int score = 0;
			if (hasBets) {
				for (int s = 0; s < 6; s++) {
					score += zone.data[s + 1];
				}
			}
			// Total stake is the number of bets times the table stake. For example, counts
			// 2,0,1,0,0,0 at stake 100 show "300$".
			int totalBet = stake * score;
			// Positions 1–3 sit at the bottom of the screen and 4–6 at the top. Each seat shows
			// its name, then either the marker image (for localPlayerId) or one icon per symbol it
			// bet on plus its total.
			if (zone.position == 1) {
				// ── Zone 1: bottom-left ──
				GameApp.blackFont.drawStringClipped(g, zone.name, 1, h - 16, (w - 10) / 3, 0x14);
				if (hasBets) {
					if (zone.id == localPlayerId) {
						// Anchor 0x14 is TOP|LEFT; the centered seats use 0x11 (TOP|HCENTER) and
						// the right seats 0x18 (TOP|RIGHT).
						g.drawImage(ImageCache2.getInstance().getImage(0x3D), 1, h - 28, 0x14);
					} else {
						// Other players: show active symbols as small icons
						int col = 0;
						for (int s = 0; s < 6; s++) {
							if (zone.data[s + 1] > 0) {
								int srcX = 1 + col * (symW + 1);
								ByteUtils.drawFrame(g, srcX, h - 26, 0x14, symbolSheet, s, 6);
								col++;
							}
						}
						GameApp.blackFont.drawString(g, totalBet + "$", 1, h - 42, 0x14);
					}
				}
			} else if (zone.position == 2) {
				// ── Zone 2: bottom-center ──
				GameApp.blackFont.drawStringClipped(g, zone.name, w >> 1, h - 16, (w - 10) / 3, 0x11);
				if (hasBets) {
					int activeCount = 0;
					for (int s = 0; s < 6; s++) {
						if (zone.data[s + 1] > 0) {
							activeCount++;
						}
					}
					// Centers the row of active icons. For example, w 240, symW 15 and 3 symbols
					// give (240 - 48) >> 1 = 96.
					int startX = (w - (symW + 1) * activeCount) >> 1;
				if (zone.id == localPlayerId) {
					g.drawImage(ImageCache2.getInstance().getImage(0x3D), w >> 1, h - 28, 0x11);
				} else {
					int col = 0;
					for (int s = 0; s < 6; s++) {
						if (zone.data[s + 1] > 0) {
							int srcX = startX + 1 + col * (symW + 1);
							ByteUtils.drawFrame(g, srcX, h - 26, 0x14, symbolSheet, s, 6);
							col++;
						}
					}
					GameApp.blackFont.drawString(g, totalBet + "$", w >> 1, h - 42, 0x11);
				}
				}
			} else if (zone.position == 3) {
				// ── Zone 3: bottom-right ──
				GameApp.blackFont.drawStringClipped(g, zone.name, w - 1, h - 16, (w - 10) / 3, 0x18);
				if (hasBets) {
					if (zone.id == localPlayerId) {
						g.drawImage(ImageCache2.getInstance().getImage(0x3D), w - 1, h - 28, 0x18);
					} else {
						int col = 0;
						for (int s = 0; s < 6; s++) {
							if (zone.data[s + 1] > 0) {
								// Right-aligned seats place icons from the right edge inward, one
								// symW + 1 step per active symbol.
								int srcX = w - (col + 1) * (symW + 1);
								ByteUtils.drawFrame(g, srcX, h - 26, 0x14, symbolSheet, s, 6);
								col++;
							}
						}
						GameApp.blackFont.drawString(g, totalBet + "$", w - 1, h - 42, 0x18);
					}
				}
			} else if (zone.position == 4) {
				// ── Zone 4: top-left ──
				GameApp.blackFont.drawStringClipped(g, zone.name, 1, 18, (w - 10) / 3, 0x14);
				if (hasBets) {
					if (zone.id == localPlayerId) {
						g.drawImage(ImageCache2.getInstance().getImage(0x3D), 1, 34, 0x14);
					} else {
						int col = 0;
						for (int s = 0; s < 6; s++) {
							if (zone.data[s + 1] > 0) {
								int srcX = 1 + col * (symW + 1);
								ByteUtils.drawFrame(g, srcX, 34, 0x14, symbolSheet, s, 6);
								col++;
							}
						}
						GameApp.blackFont.drawString(g, totalBet + "$", 1, 44, 0x14);
					}
				}
			} else if (zone.position == 5) {
				// ── Zone 5: top-center ──
				GameApp.blackFont.drawStringClipped(g, zone.name, w >> 1, 18, (w - 10) / 3, 0x11);
				if (hasBets) {
					int activeCount = 0;
					for (int s = 0; s < 6; s++) {
						if (zone.data[s + 1] > 0) {
							activeCount++;
						}
					}
					int startX = (w - (symW + 1) * activeCount) >> 1;
				if (zone.id == localPlayerId) {
					g.drawImage(ImageCache2.getInstance().getImage(0x3D), w >> 1, 34, 0x11);
				} else {
					int col = 0;
					for (int s = 0; s < 6; s++) {
						if (zone.data[s + 1] > 0) {
							int srcX = startX + 1 + col * (symW + 1);
							ByteUtils.drawFrame(g, srcX, 34, 0x14, symbolSheet, s, 6);
							col++;
						}
					}
					GameApp.blackFont.drawString(g, totalBet + "$", w >> 1, 44, 0x11);
				}
				}
			} else if (zone.position == 6) {
				// ── Zone 6: top-right ──
				GameApp.blackFont.drawStringClipped(g, zone.name, w - 1, 18, (w - 10) / 3, 0x18);
				if (hasBets) {
					if (zone.id == localPlayerId) {
						g.drawImage(ImageCache2.getInstance().getImage(0x3D), w - 1, 34, 0x18);
					} else {
						int col = 0;
						for (int s = 0; s < 6; s++) {
							if (zone.data[s + 1] > 0) {
								int srcX = w - (col + 1) * (symW + 1);
								ByteUtils.drawFrame(g, srcX, 34, 0x14, symbolSheet, s, 6);
								col++;
							}
						}
						GameApp.blackFont.drawString(g, totalBet + "$", w - 1, 44, 0x18);
					}
				}
			}
		}

		// Bet grid
		paintGrid(g);

		// Dice overlay
		if (state == STATE_ROLLING) {
			int screenW = this.getScreenWidth();
			int screenH = this.getScreenHeight();
			int diceSzGfx = diceSheet.getWidth() / 6;
			int symraS = resultSheet.getHeight();
			// The overlay uses the result sheet's height as the die size and the same 4 px gaps as
			// the grid. It is centered vertically in the space above the grid and clamped to at
			// least y = 2.
			int gridX = (screenW - symraS * 3 - 8) / 2;
			int gridY = 9 + ((screenH - diceSzGfx * 2 - 4) / 2 - symraS) / 2;
			if (gridY < 2) {
				gridY = 2;
			}

			// gfx, x, y, anchor, spriteSheet, frameIndex, totalFrames
			ByteUtils.drawFrame(g, gridX, gridY, 20, resultSheet, rollResults[0], 6);
			ByteUtils.drawFrame(g, gridX + symraS + 4, gridY, 20, resultSheet, rollResults[1], 6);
			ByteUtils.drawFrame(g, gridX + symraS * 2 + 8, gridY, 20, resultSheet, rollResults[2], 6);
		}
	}

	private void paintGrid(Graphics g) {
		int screenW = this.getScreenWidth();
		int screenH = this.getScreenHeight();
		int diceSz = diceSheet.getWidth() / 6;
		int gridX = (screenW - diceSz * 3 - 8) / 2;
		// Matches the geometry in onPointerPressed; the extra 9 px shifts the grid down. Cell
		// index is row * 3 + col, the same 0..5 symbol index that bets are sent with.
		int gridY = 9 + (screenH - diceSz * 2 - 4) / 2;

		byte[] myBets = getMyBets();

		// Draw 2×3 symbol grid (spacing = diceSz + 4)
		for (int r = 0; r < 2; r++) {
			for (int c = 0; c < 3; c++) {
				int idx = r * 3 + c;
				int px = gridX + c * (diceSz + 4);
				int py = gridY + r * (diceSz + 4);
				ByteUtils.drawFrame(g, px, py, 20, diceSheet, idx, 6);
			}
		}

		// Cursor border (during betting)
		if (state == STATE_BETTING) {
			g.setColor(0xFF0000);
			g.drawRect(gridX + cursorCol * (diceSz + 4), gridY + cursorRow * (diceSz + 4), diceSz, diceSz);
			g.drawRect(gridX + cursorCol * (diceSz + 4) - 1, gridY + cursorRow * (diceSz + 4) - 1, diceSz + 2, diceSz + 2);
		} else if (state >= STATE_ROLLING) {
			// rollsShown can be 4 after the last reveal, so the count is capped at 3. Each cell
			// matching a revealed die is outlined, in both ROLLING and RESULT.
			int count = rollsShown > 3 ? 3 : rollsShown;
			g.setColor(0xFF0000);
			for (int r2 = 0; r2 < 2; r2++) {
				for (int c2 = 0; c2 < 3; c2++) {
					for (int i = 0; i < count; i++) {
						if (r2 * 3 + c2 == rollResults[i]) {
							g.drawRect(gridX + c2 * (diceSz + 4), gridY + r2 * (diceSz + 4), diceSz, diceSz);
						}
					}
				}
			}
		}

		// Bet amount badges
		if (freshRound && myBets != null && myBets.length >= 7) {
			for (int r3 = 0; r3 < 2; r3++) {
				for (int c3 = 0; c3 < 3; c3++) {
					int idx2 = r3 * 3 + c3;
					if (myBets[idx2 + 1] > 0) {
						int cx = gridX + c3 * (diceSz + 4) + (diceSz >> 1);
						// Row 0 badges center on the grid's top edge and row 1 badges on the
						// bottom edge of the second row. For example, with diceSz 40, row 1 gives
						// gridY + 84 = gridY + 44 + 40.
						int cy = gridY + r3 * (diceSz * 2 + 4);
						g.setColor(0xF49FAF);
						g.fillArc(cx - 7, cy - 7, 14, 14, 0, 360);
						g.setColor(0x202020);
						g.drawArc(cx - 7, cy - 7, 14, 14, 0, 360);
						GameApp.smallFont.drawString(g, myBets[idx2 + 1] + "", cx, cy + 1, 3);
					}
				}
			}
		}
	}

	protected final synchronized void onSelect() {
		super.onSelect();
		// Betting needs no friend entry, no pending action and phase 1. actionPending is set by
		// removeSeatById when the marked seat has left.
		if (friendIndex == -1 && !actionPending && phase == 1) {
			// Only allow betting if the first seat is ready (== 2)
			if (((PlayerSlot) seats.elementAt(0)).ready != 2) {
				return;
			}

			switch (state) {
			case STATE_BETTING:
				// A bet is sent only while betting and when localPlayerId is not the user's own
				// id.
				if (localPlayerId != GameApp.userInfo.id) {
					byte[] myBets = getMyBets();
					if (myBets != null && myBets.length >= 7) {
						int score = 0;
						for (int s = 0; s < 6; s++) {
							score += myBets[s + 1];
						}
						// At most 5 bets per round
						if (score > 4) {
							return;
						}
						// Symbol index is 3 * row + col; for example, row 1, column 2 sends 5.
						// lastSeat is the seat recorded by the latest incoming move.
						GameApp.gameSession.sendBytesWithIndex(1, new byte[] { (byte) (3 * cursorRow + cursorCol) }, lastSeat);
						break;
					}
					return;
				}
				break;
			default:
				break;
			}
			return;
		}
	}

	/** Returns the bet array [flag, s0, s1, s2, s3, s4, s5] of the first seat. */
	private byte[] getMyBets() {
		int wcsCount = seats.size();
		if (wcsCount < 0) {
			return null;
		}
		PlayerSlot zone = (PlayerSlot) seats.elementAt(0);
		return zone.data;
	}

	public final void onMoveReceived(int seatId, int type, byte[] data, int seat) {
		if (data == null) return;
		// The seat of every non-null move is kept for the next outgoing bet.
		lastSeat = seat;

		if (type == 0x01) { // Bet placed
			if (data.length <= 0) {
				return;
			}
			int symbolIdx = data[0];
			PlayerSlot zone = findSeat(seatId);
			if (symbolIdx >= 0 && symbolIdx <= 5 && zone != null && zone.data != null && zone.data.length >= 7) {
				// Adds one bet to the chosen symbol, in the byte after the flag.
				zone.data[symbolIdx + 1] = (byte) (zone.data[symbolIdx + 1] + 1);

				// Also count the bet on the seat with localPlayerId
				byte[] localBets = null;
				int wcsCount = seats.size();
				for (int i = 0; i < wcsCount; i++) {
					PlayerSlot wz = (PlayerSlot) seats.elementAt(i);
					if (wz.id == localPlayerId) {
						localBets = wz.data;
						break;
					}
				}
				if (localBets != null) {
					localBets[symbolIdx + 1] = (byte) (localBets[symbolIdx + 1] + 1);
				}
				GameApp.resetRepaintTimer();
			}
		} else if (type == 0x02) { // Dice settlement
			// A settlement needs three dice values, each used as a frame index 0..5.
			if (data.length < 3) {
				return;
			}
			state = STATE_ROLLING;
			statusText = "";
			showList = false;
			for (int i = 0; i < 3; i++) {
				serverRolls[i] = data[i];
			}
			rollCountdown = 1500;
			// Starting elapsed above 100 makes the first onUpdate tick shuffle at once.
			rollElapsed = 1500;
			rollsShown = 0;
		}
	}

	public final void onEnterGame() {
		super.startGame();

		turnSeat = -1;
		state = STATE_BETTING;
		statusText = "";
		refreshSoftKeys();
		GameApp.resetRepaintTimer();
	}

	public final void buildGameMenu() {
		/* BauCuaBoardScreen is a pure button grid — no menu items. */
		setSoftKeys(-1, -1, "", "");
	}

	public final void onRoundEnd() {
		super.prepareNextRound();

		if (phase == 1) {
			state = STATE_WAITING;
			turnSeat = -1;
		}

		// The state payload holds localPlayerId in bytes 0..3 and the round state in byte 4.
		if (stateData != null) {
			localPlayerId = ByteUtils.readInt(stateData);
			// Read round state
			state = stateData[4];
			if (state == 1) {
				statusText = "";
			} else if (state == 2) {
				statusText = "";
			}
		}

		// Re-derive localPlayerId from actual seat data
		int n = seats.size();
		for (int i = 0; i < n; i++) {
			PlayerSlot zone = (PlayerSlot) seats.elementAt(i);
			if (zone.data != null && zone.data.length > 0 && zone.data[0] == 1) {
				localPlayerId = zone.id;
			}
		}
	}

	public final void removeSeatById(int seatId, int type, byte[] data) {
		indexOfSeat(seatId);
		super.removeSeatById(seatId, type, data);

		// The removal payload carries the new localPlayerId, read after the base class has removed
		// the seat.
		localPlayerId = ByteUtils.readInt(data);

		// In game and no seat holds localPlayerId any more: block further actions
		if (phase == 1) {
			boolean inGame = false;
			int n = seats.size();
			for (int i = 0; i < n; i++) {
				PlayerSlot wz = (PlayerSlot) seats.elementAt(i);
				if (wz.id == localPlayerId) {
					inGame = true;
					break;
				}
			}
			if (!inGame) {
				actionPending = true;
			}
		}
		refreshSoftKeys();
		GameApp.resetRepaintTimer();
	}

	public final void addSeatWithData(PlayerSlot zone, byte[] buf) {
		super.addSeatWithData(zone, buf);

		// The join payload's first four bytes replace localPlayerId.
		localPlayerId = ByteUtils.readInt(buf);
	}

	public final void resetPlayers() {
		super.resetPlayers();
		// After a player reset the marker falls back to the user's own id.
		localPlayerId = GameApp.userInfo.id;
	}

	// ── Layout ──────────────────────────────────────────────────────────────
	public final void initLayout() {
		int screenW = this.getScreenWidth();
		int screenH = this.getScreenHeight();
		// The dice and result sheets are picked to fit the screen minus 60 px. The symbol sheet
		// takes the first item of its type, or -1 if there is none.
		FrameInfo bgInfo = pickSpriteForSize(0x19, screenW, screenH - 60);
		Vector iconSpriteFrames = GameApp.filterItems(0x1A);
		FrameInfo resultInfo = pickSpriteForSize(0x1B, screenW, screenH - 60);
		int iconSpriteId = iconSpriteFrames != null && iconSpriteFrames.size() > 0 ? ((FrameInfo) iconSpriteFrames.elementAt(0)).imageId : -1;

		// Guard: block pointer/tap events until assets are ready.
		layoutReady = false;

		// Sheets are loaded once and kept across layout passes.
		if (diceSheet == null) {
			diceSheet = ImageCache.getInstance().getImage(bgInfo.imageId, (byte) 9);
		}
		if (symbolSheet == null) {
			symbolSheet = ImageCache.getInstance().getImage(iconSpriteId, (byte) 9);
		}
		if (resultSheet == null) {
			resultSheet = ImageCache.getInstance().getImage(resultInfo.imageId, (byte) 9);
		}

		// Taps are allowed only when all three sheets loaded; a null from the cache leaves
		// layoutReady false.
		if (diceSheet != null && symbolSheet != null && resultSheet != null) {
			layoutReady = true;
		}
	}

	/**
	 * Returns the largest sprite that fits min(width, height), or else the closest size.
	 */
	private static FrameInfo pickSpriteForSize(int itemType, int width, int height) {
		Vector items = GameApp.filterItems(itemType);
		int targetSize = Math.min(width, height);
		int bestIndex = -1;
		int closestIndex = -1;
		int bestDiff = 0xFFFF;
		int closestDiff = 0xFFFF;
		for (int i = 0; i < items.size(); i++) {
			FrameInfo info = (FrameInfo) items.elementAt(i);
			// Sprite size is 4 + 3 × the big-endian 16-bit value in data[0..1].
			int spriteSize = 4 + ((info.data[0] << 8 | info.data[1] & 0xFF) * 3);
			// With >=, a later item wins ties. For example, target 180 with sizes 154 and 184
			// picks 154 (diff 26), and 184 is used only if nothing fits.
			if (targetSize >= spriteSize && bestDiff >= targetSize - spriteSize) {
				bestDiff = targetSize - spriteSize;
				bestIndex = i;
			} else if (closestDiff >= Math.abs(targetSize - spriteSize)) {
				closestDiff = Math.abs(targetSize - spriteSize);
				closestIndex = i;
			}
		}
		return (FrameInfo) items.elementAt(bestIndex != -1 ? bestIndex : closestIndex);
	}

	/** Bau Cua: seat panels at explicit positions per seat. */
	protected final void paintSeatChips(Graphics g) {
		// While waiting or in phase 0 the base layout is used. During play, each seat's panel is
		// drawn at a fixed spot for its position 1–6.
		if (state == STATE_WAITING || phase == 0) {
			super.paintSeatChips(g);
			return;
		}
		int w2 = this.getScreenWidth();
		int h2 = this.getScreenHeight();
		int wcsCount = seats.size();
		for (int i = 0; i < wcsCount; i++) {
			PlayerSlot zone = (PlayerSlot) seats.elementAt(i);
			if (zone.position == 1) {
				// Bottom-left seat
				zone.panel.paintLines(g, 50, h2 - 40, 0x21);
			} else if (zone.position == 2) {
				// Bottom-center seat
				zone.panel.paintLines(g, w2 >> 1, h2 - 40, 0x21);
			} else if (zone.position == 3) {
				// Bottom-right seat
				zone.panel.paintLines(g, w2 - 50, h2 - 40, 0x21);
			} else if (zone.position == 4) {
				// Top-left seat
				zone.panel.paintLines(g, 50, 30, 0x03);
			} else if (zone.position == 5) {
				// Top-center seat
				zone.panel.paintLines(g, w2 >> 1, 30, 0x11);
			} else if (zone.position == 6) {
				// Top-right seat
				zone.panel.paintLines(g, w2 - 50, 30, 0x11);
			}
		}
	}
}
