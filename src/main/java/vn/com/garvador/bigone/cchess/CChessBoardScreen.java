/*
 * Drives a Xiangqi-style board screen on top of GameBoardScreen. It picks layout frames and images
 * that fit the screen, paints the 9×10 grid with pieces, cursor and last-move markers, and turns
 * key or pointer input into moves. A local move goes through onSelect: Board validates and applies
 * it, the opponent is tested for check or checkmate, and the from/to indexes are sent to the
 * server. Incoming moves arrive in onMoveReceived, are mirrored into local orientation where
 * needed and applied. turnSeat 0 means the local player may move, and pointer input waits until
 * initLayout has loaded every image.
 */
package vn.com.garvador.bigone.cchess;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.FrameInfo;
import unnamed.ImageCache;
import unnamed.ByteUtils;
import unnamed.AppResources;

import vn.com.garvador.bigone.PlayerSlot;
import vn.com.garvador.bigone.GameBoardScreen;
import vn.com.garvador.bigone.GameApp;

public class CChessBoardScreen extends GameBoardScreen {
	
	/**
	 * Created once in the constructor and reset each round; paintBoard reads its pieces array
	 * under this object's lock.
	 */
	private Board board;
	/**
	 * Grid spacing in pixels and the offset from the board image's corner to the first grid point,
	 * both read from the chosen board frame in initLayout.
	 */
	private int cellSize;
	private int boardOffset;
	/**
	 * Set by chooseLayout: 0 reserves an 18-pixel strip at the top, and 1 reserves the left margin
	 * instead and paints player avatars beside the board.
	 */
	private int layoutMode;
	private static CChessBoardScreen instance;
	/**
	 * Piece picked by an earlier select; null when nothing is picked.
	 */
	private Piece selectedPiece;
	/**
	 * Cursor cell, column 0..8 and row 0..9.
	 */
	private int cursorX;
	private int cursorY;
	/**
	 * Last-move highlight cells in grid coordinates; -1 means paintBoard draws no highlight.
	 */
	private int moveToX;
	private int moveToY;
	private int moveFromX;
	private int moveFromY;
	private Image boardImage;
	private Image pieceImage;
	private Image cursorImage;
	
	public CChessBoardScreen() {
		this.gameType = 2;
		// countdownTimer is reset to turnTimeMs / 1000, so each turn counts down from 60 seconds.
		this.turnTimeMs = 60000;
		this.warningThreshold = 15000;
		this.board = new Board();
	}
	
	public final void onRoundSetup() {
		super.resetRound();
		// The cursor starts at column 0, row 9, the last row of the grid, and clearing highlights
		// and the pick keeps paintBoard from drawing stale markers.
		this.cursorX = 0;
		this.cursorY = 9;
		this.moveFromX = -1;
		this.moveFromY = -1;
		this.moveToX = -1;
		this.moveToY = -1;
		this.selectedPiece = null;
		this.board.reset();
	}
	
	public final void onEnterGame() {
		// auxValue 1 puts the local player on side 0, otherwise side 1; roundCounter then doubles
		// as the local side, tested as roundCounter for self and 1 - roundCounter for the
		// opponent.
		if (this.auxValue == 1) {
			this.roundCounter = 0;
			this.board.playerSide = 0;
		} else {
			this.roundCounter = 1;
			this.board.playerSide = 1;
		}
		super.startGame();
		// Menu items 5 to 7 are enabled only when friendIndex is -1; isSinglePlayer decides which
		// of the two menus is changed.
		if (GameBoardScreen.friendIndex == -1) {
			if (!this.isSinglePlayer) {
				this.lobbyMenu.setItemEnabled(5, true);
				this.lobbyMenu.setItemEnabled(6, true);
				this.lobbyMenu.setItemEnabled(7, true);
			} else {
				this.spectatorMenu.setItemEnabled(5, true);
				this.spectatorMenu.setItemEnabled(6, true);
				this.spectatorMenu.setItemEnabled(7, true);
			}
			// resignation and the draw offer show while the game is played
			this.menu.setItemChecked(6, true);
			this.menu.setItemChecked(7, true);
			this.menu.layout();
		}
	}
	
	public static void clearInstance() {
		instance = null;
	}
	
	public final void onListClose() {
		this.moveFromX = -1;
		this.moveFromY = -1;
		this.moveToX = -1;
		this.moveToY = -1;
		super.onListClose();
	}
	
	/**
	 * Draws into the area the layout leaves: the board image centred there, then each uncaptured
	 * piece, the cursor and the last-move markers, all centred (anchor 3 is HCENTER | VCENTER) on
	 * grid points at startX + col * cellSize.
	 */
	public final void paintBoard(Graphics g) {
		int screenWidth = this.getScreenWidth();
		int screenHeight = this.getScreenHeight();
		int imgW = this.boardImage.getWidth();
		int imgH = this.boardImage.getHeight();
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		int yOffset = this.layoutMode == 0 ? 18 : 0;
		int xOffset = this.layoutMode == 0 ? 0 : AppResources.leftMargin + 4;
		if (this.layoutMode == 1) {
			this.paintPlayerAvatars(g, imgW);
		}
		// Narrowing the clip keeps board drawing out of the top strip in layout 0; the caller's
		// clip is restored at the end.
		g.clipRect(0, yOffset, screenWidth, screenHeight - yOffset);
		g.drawImage(this.boardImage, screenWidth + xOffset >> 1, screenHeight + yOffset >> 1, 3);
		// Left edge of the centred image plus boardOffset gives the first grid point, e.g. screen
		// 240, xOffset 0, image 220: (240 - 220) >> 1 = 10, plus the offset.
		int startX = ((screenWidth + xOffset - imgW >> 1) + this.boardOffset);
		int startY = ((screenHeight + yOffset - imgH >> 1) + this.boardOffset);
		// Held while iterating so a move attempted in onSelect, which takes the same lock, cannot
		// change pieces mid-draw.
		synchronized (this) {
			for (int i = 0; i < this.board.pieces.length; ++i) {
				Piece piece;
				if (!(piece = this.board.pieces[i]).captured) {
					int row = PositionUtil.toRow(piece.getIndex());
					int col = PositionUtil.toCol(piece.getIndex());
					// Colour 0 uses frame indexes 7 above those of the other colour for the same
					// piece type.
					if (piece.getColor() == 0) {
						ByteUtils.drawFrame(g, startX + col * this.cellSize, startY + row * this.cellSize, 3, this.pieceImage, 7 + piece.getPieceType(), 14);
					} else {
						ByteUtils.drawFrame(g, startX + col * this.cellSize, startY + row * this.cellSize, 3, this.pieceImage, piece.getPieceType(), 14);
					}
				}
			}
		}
		// Cursor and pick markers, both frame 2, are drawn only when friendIndex is -1.
		if (GameBoardScreen.friendIndex == -1) {
			ByteUtils.drawFrame(g, startX + this.cursorX * this.cellSize, startY + this.cursorY * this.cellSize, 3, this.cursorImage, 2, 3);
			if (this.selectedPiece != null) {
				int col = PositionUtil.toCol(this.selectedPiece.getIndex());
				int row = PositionUtil.toRow(this.selectedPiece.getIndex());
				ByteUtils.drawFrame(g, startX + col * this.cellSize, startY + row * this.cellSize, 3, this.cursorImage, 2, 3);
			}
		}
		// The move source uses frame 1 and the destination frame 0; both need turnStarted and a
		// destination cell.
		if (this.turnStarted && this.moveToX != -1 && this.moveToY != -1) {
			ByteUtils.drawFrame(g, startX + this.moveFromX * this.cellSize, startY + this.moveFromY * this.cellSize, 3, this.cursorImage, 1, 3);
			// the destination marker blinks every other second
			if (this.countdownTimer % 2 == 0) {
				ByteUtils.drawFrame(g, startX + this.moveToX * this.cellSize, startY + this.moveToY * this.cellSize, 3, this.cursorImage, 0, 3);
			}
		}
		g.setClip(clipX, clipY, clipW, clipH);
	}
	
	/**
	 * Keys 0 to 3 move the cursor up, down, left and right and wrap around the grid, e.g. up from
	 * row 0 lands on row 9; they are ignored outside a started turn, under an overlay or when
	 * friendIndex is not -1.
	 */
	public final void onSoftKey(int key) {
		super.onSoftKey(key);
		if (!this.hasActiveOverlay() && GameBoardScreen.friendIndex == -1) {
			switch (key) {
				case 0: {
					if (this.turnStarted) {
						--this.cursorY;
						if (this.cursorY < 0) {
							this.cursorY = 9;
						}
						GameApp.resetRepaintTimer();
						break;
					}
					break;
				}
				
				case 1: {
					if (this.turnStarted) {
						++this.cursorY;
						if (this.cursorY > 9) {
							this.cursorY = 0;
						}
						GameApp.resetRepaintTimer();
						break;
					}
					break;
				}
				
				case 2: {
					if (this.turnStarted) {
						--this.cursorX;
						if (this.cursorX < 0) {
							this.cursorX = 8;
						}
						GameApp.resetRepaintTimer();
						break;
					}
					break;
				}
				case 3: {
					if (this.turnStarted) {
						++this.cursorX;
						if (this.cursorX > 8) {
							this.cursorX = 0;
						}
						GameApp.resetRepaintTimer();
						break;
					}
					break;
				}
			}
		}
	}
	
	/**
	 * Maps a tap to a grid cell and handles it like a select; the base class sees the press
	 * afterwards in every case except the early return.
	 */
	public final void onPointerPressed(int x, int y) {
		if (!this.layoutReady) {
			return;
		}
		if (!this.hasActiveOverlay()) {
			int screenWidth = this.getScreenWidth();
			int screenHeight = this.getScreenHeight();
			int imgW = this.boardImage.getWidth();
			int imgH = this.boardImage.getHeight();
			int yOffset = this.layoutMode == 0 ? 18 : 0;
			int xOffset = this.layoutMode == 0 ? 0 : AppResources.leftMargin + 4;
			int tileSize;
			int tileSizeY = tileSize = this.cursorImage.getHeight();
			// Shifting the origin back by half a tile centres the tile rectangle at startX + col *
			// cellSize on the grid point paintBoard draws at. Integer division truncates toward
			// zero, so taps just left of or above the grid give 0, and pointInRect rejects them
			// when they fall outside the tile.
			int startX = ((screenWidth + xOffset - imgW - tileSize >> 1) + this.boardOffset);
			int startY = ((screenHeight + yOffset - imgH - tileSizeY >> 1) + this.boardOffset);
			int col = (x - startX) / this.cellSize;
			int row = (y - startY) / this.cellSize;
			if (col >= 0 && col < 9 && row >= 0 && row < 10 && ByteUtils.pointInRect(x, y, startX + col * this.cellSize, startY + row * this.cellSize, tileSize, tileSizeY)) {
				this.cursorX = col;
				this.cursorY = row;
				this.onSelect();
			}
		}
		super.onPointerPressed(x, y);
	}
	
	/**
	 * Acts only when friendIndex is -1, no server reply is pending, turnSeat is 0 and phase is 1.
	 * With a piece picked it tries to move it to the cursor. Otherwise a piece under the cursor
	 * becomes the pick, and an empty cell with a piece already picked shows a bubble and keeps
	 * that pick.
	 */
	protected final void onSelect() {
		super.onSelect();
		if (GameBoardScreen.friendIndex == -1 && !this.actionPending && this.turnSeat == 0 && this.phase == 1) {
			// The source cell is read before tryMove, so the highlight keeps the square the piece
			// left.
			int savedFromX = this.moveFromX;
			int savedFromY = this.moveFromY;
			if (this.selectedPiece != null) {
				savedFromX = PositionUtil.toCol(this.selectedPiece.getIndex());
				savedFromY = PositionUtil.toRow(this.selectedPiece.getIndex());
			}
			boolean moved = false;
			if (this.selectedPiece != null) {
				synchronized (this) {
					moved = this.board.tryMove(this.selectedPiece.getIndex(), PositionUtil.toIndex(this.cursorX, this.cursorY));
				}
			}
			if (moved) {
				this.moveFromX = savedFromX;
				this.moveFromY = savedFromY;
				this.moveToX = this.cursorX;
				this.moveToY = this.cursorY;
				this.selectedPiece = null;
				// Single-player hands the turn over at once; online play pauses the timer and
				// waits for the server to echo the move back into onMoveReceived.
				if (this.isSinglePlayer) {
					this.turnSeat = 1;
				} else {
					this.actionPending = true;
					this.timerRunning = false;
				}
				int fromIndex = PositionUtil.toIndex(this.moveFromX, this.moveFromY);
				int toIndex = PositionUtil.toIndex(this.cursorX, this.cursorY);
				boolean inCheck = false;
				CChessBoardScreen ourBoard = this;
				boolean gameOver = false;
				synchronized (ourBoard) {
					// The opponent's side is 1 - roundCounter.
					gameOver = ourBoard.board.isCheckmate(1 - ourBoard.roundCounter);
				}
				if (gameOver) {
					ourBoard.actionPending = true;
				} else if (ourBoard.board.isInCheck(1 - ourBoard.roundCounter)) {
					ourBoard.setSeatBubble(GameApp.userInfo.id, "Chi\u1ebfu t\u01b0\u1edbng!");
					inCheck = true;
				}
				GameApp.resetRepaintTimer();
				// bit 2: check, bit 4: checkmate
				int moveFlags = 0;
				if (inCheck) {
					moveFlags = 2;
				}
				if (gameOver) {
					moveFlags |= 4;
				}
				// Indexes travel as single bytes; the receiver adds 256 to negative bytes, so 200
				// goes out as -56 and comes back as 200.
				GameApp.gameSession.sendBytesWithIndex(moveFlags, new byte[] { (byte) fromIndex, (byte) toIndex }, ourBoard.lastSeat);
				if (ourBoard.responseState > 0) {
					--ourBoard.responseState;
				}
				// The menu item is shown only when offerCount is below 3 and no retries remain.
				if (ourBoard.offerCount < 3 && ourBoard.responseState == 0) {
					if (!ourBoard.isSinglePlayer) {
						ourBoard.lobbyMenu.setItemChecked(5, true);
					} else {
						ourBoard.spectatorMenu.setItemChecked(5, true);
					}
				}
				if (gameOver) {
					ourBoard.countdownTimer = 0;
					ourBoard.timerRunning = false;
					ourBoard.countdownMs = 0;
					ourBoard.actionPending = true;
					// After a mating move the countdown is zeroed and sendBytesPair is called with
					// first argument 1; onMoveReceived makes the same call with 0 when the local
					// side is mated.
					GameApp.gameSession.sendBytesPair(1, 1, new byte[0]);
				}
			} else if (this.board.hasPieceAt(this.cursorX, this.cursorY)) {
				this.selectedPiece = this.board.pieceAt(this.cursorX, this.cursorY);
			} else if (this.selectedPiece != null) {
				this.setSeatBubble(GameApp.userInfo.id, "N\u01b0\u1edbc \u0111i kh\u00f4ng h\u1ee3p l\u1ec7!");
			}
			GameApp.resetRepaintTimer();
		}
	}
	
	/**
	 * Ignores empty data. When the local player's own move comes back, it clears actionPending,
	 * restarts the full turn timer and leaves the turn with the opponent (turnSeat 1).
	 */
	public final void onMoveReceived(int playerId, int moveFlags, byte[] moveData, int seat) {
		if (moveData == null || moveData.length == 0) {
			return;
		}
		this.lastSeat = seat;
		if (playerId == GameApp.userInfo.id) {
			this.actionPending = false;
			this.timerRunning = true;
			this.countdownTimer = this.turnTimeMs / 1000;
			this.countdownMs = this.turnTimeMs;
			this.turnSeat = 1;
		} else {
			// Turns signed bytes back into 0..255, undoing the cast made in onSelect.
			int fromIndex = (moveData[0] >= 0) ? moveData[0] : (256 + moveData[0]);
			int toIndex = (moveData[1] >= 0) ? moveData[1] : (256 + moveData[1]);
			this.countdownTimer = 60;
			this.countdownMs = 60000;
			// A move by anyone other than friendIndex is mirrored into local orientation and gives
			// seat 0 the turn; a seated player acknowledges it with sendIntB unless the checkmate
			// bit is set.
			if (playerId != GameBoardScreen.friendIndex || playerId == -1) {
				fromIndex = PositionUtil.mirror(fromIndex);
				toIndex = PositionUtil.mirror(toIndex);
				this.turnSeat = 0;
				// When bit 4 (checkmate) is not set in moveFlags, the received move is acknowledged
				// to the server.
				if (GameBoardScreen.friendIndex == -1 && (moveFlags & 0x4) != 0x4) {
					GameApp.gameSession.sendIntB(seat);
				}
			} else {
				// A move by friendIndex is applied without mirroring and gives seat 1 the turn.
				this.turnSeat = 1;
			}
			this.board.applyMove(fromIndex, toIndex);
			this.moveFromX = PositionUtil.toCol(fromIndex);
			this.moveFromY = PositionUtil.toRow(fromIndex);
			this.moveToX = PositionUtil.toCol(toIndex);
			this.moveToY = PositionUtil.toRow(toIndex);
			// In single-player the local side, roundCounter, is tested after the opponent's move;
			// on mate the timer is zeroed and sendBytesPair is sent with 0.
			if (this.isSinglePlayer) {
				boolean gameOver = false;
				synchronized (this) {
					gameOver = this.board.isCheckmate(this.roundCounter);
				}
				if (gameOver) {
					this.countdownTimer = 0;
					this.timerRunning = false;
					this.countdownMs = 0;
					this.actionPending = true;
					GameApp.gameSession.sendBytesPair(0, 1, new byte[0]);
				} else if (this.board.isInCheck(this.roundCounter)) {
					this.showSeatBubble((PlayerSlot) this.seats.elementAt(1), "Chi\u1ebfu t\u01b0\u1edbng!");
				}
			}
			// The sender's bit 2 shows the check bubble on seat 1 whatever the local test above
			// found.
			if ((moveFlags & 0x2) == 0x2) {
				this.showSeatBubble((PlayerSlot) this.seats.elementAt(1), "Chi\u1ebfu t\u01b0\u1edbng!");
			}
		}
		GameApp.resetRepaintTimer();
		super.onMoveReceived(playerId, moveFlags, moveData, seat);
	}
	
	public final void buildGameMenu() {
		this.setSoftKeys(-1, -1, "", "");
	}
	
	public final void onRoundEnd() {
		super.prepareNextRound();
		for (int i = 0, j = this.seats.size(); i < j; ++i) {
			PlayerSlot slot;
			slot = (PlayerSlot) this.seats.elementAt(i);
			// Masking with 0xF keeps the low four bits of each seat's ready value and clears the
			// rest.
			slot.ready &= 0xF;
		}
		// While phase is 1, the board and last-move highlight are restored from stateData: bytes 0
		// and 1 are the from and to indexes, mirrored when auxValue is not 1, the same rule
		// loadState gets through its flag.
		if (this.phase == 1) {
			int[] syncSeats = {
					-1, -1
			};
			for (int i = 0, j = 2; i < j; ++i) {
				// Reads bytes 0 and 2 as unsigned values, mirrored like the indexes; each decides
				// whether its highlight is restored or set to -1.
				syncSeats[i] = ((this.stateData[i * 2] >= 0) ? this.stateData[i * 2] : (256 + this.stateData[i * 2]));
				if (this.auxValue != 1) {
					syncSeats[i] = PositionUtil.mirror(syncSeats[i]);
				}
			}
			int fromIndex = (this.stateData[0] >= 0) ? this.stateData[0] : (256 + this.stateData[0]);
			int toIndex = (this.stateData[1] >= 0) ? this.stateData[1] : (256 + this.stateData[1]);
			if (this.auxValue != 1) {
				fromIndex = PositionUtil.mirror(fromIndex);
				toIndex = PositionUtil.mirror(toIndex);
			}
			if (syncSeats[0] != -1) {
				this.moveFromX = PositionUtil.toCol(fromIndex);
				this.moveFromY = PositionUtil.toRow(fromIndex);
			} else {
				this.moveFromX = -1;
				this.moveFromY = -1;
			}
			if (syncSeats[1] != -1) {
				this.moveToX = PositionUtil.toCol(toIndex);
				this.moveToY = PositionUtil.toRow(toIndex);
			} else {
				this.moveToX = -1;
				this.moveToY = -1;
			}
			this.board.loadState(this.stateData, this.auxValue != 1);
			GameApp.resetRepaintTimer();
		}
	}
	
	/**
	 * Resets the timer to a full turn, updates the board's turn value and turnSeat, then clears
	 * highlights and the pick before the base class runs. When friendIndex is -1 or the seat is
	 * not friendIndex, turnSeat ends 0 and setTurn gets 2 if turnSeat was 0, else 1. For the
	 * friendIndex seat the two values swap and turnSeat ends 1.
	 */
	protected final void onTurnWaiting(int seat) {
		this.countdownTimer = this.turnTimeMs / 1000;
		this.countdownMs = this.turnTimeMs;
		if (GameBoardScreen.friendIndex == -1) {
			if (this.turnSeat == 0) {
				this.board.setTurn(2);
			} else {
				this.board.setTurn(1);
			}
			this.turnSeat = 0;
		} else if (GameBoardScreen.friendIndex == seat) {
			if (this.turnSeat == 0) {
				this.board.setTurn(1);
			} else {
				this.board.setTurn(2);
			}
			this.turnSeat = 1;
		} else {
			if (this.turnSeat == 0) {
				this.board.setTurn(2);
			} else {
				this.board.setTurn(1);
			}
			this.turnSeat = 0;
		}
		this.moveFromX = -1;
		this.moveFromY = -1;
		this.moveToX = -1;
		this.moveToY = -1;
		this.selectedPiece = null;
		super.onTurnWaiting(seat);
	}
	
	/**
	 * Same reset as onTurnWaiting, except turnSeat always ends 1 and setTurn gets 1 if turnSeat
	 * was 0, else 2.
	 */
	public final void onTurnSkipped(int skipReason) {
		this.countdownTimer = this.turnTimeMs / 1000;
		this.countdownMs = this.turnTimeMs;
		if (this.turnSeat == 0) {
			this.board.setTurn(1);
		} else {
			this.board.setTurn(2);
		}
		this.turnSeat = 1;
		this.moveFromX = -1;
		this.moveFromY = -1;
		this.moveToX = -1;
		this.moveToY = -1;
		this.selectedPiece = null;
		super.onTurnSkipped(skipReason);
	}
	
	public final void removeSeatById(int playerId, int moveFlags, byte[] moveData) {
		// Stops the turn and the timer before the base class removes the seat.
		this.turnStarted = false;
		this.timerRunning = false;
		this.turnSeat = 0;
		super.removeSeatById(playerId, moveFlags, moveData);
		GameApp.resetRepaintTimer();
	}
	
	/**
	 * Board frames keep cell size and offset in bytes 0 and 1, so their dimensions are read from
	 * byte 2. Each chooseLayout call sets layoutMode, so the value showList and painting use comes
	 * from the cursor-frame call.
	 */
	public final void initLayout() {
		FrameInfo boardFrame = this.chooseLayout(3, 2);
		int pieceImgId = this.chooseLayout(4, 0).imageId;
		int cursorImgId = this.chooseLayout(5, 0).imageId;
		this.cellSize = boardFrame.data[0];
		this.boardOffset = boardFrame.data[1];
		this.showList = (this.layoutMode == 0);
		this.layoutReady = false;
		// Images load only while still null, so later calls reuse them. layoutReady is true only
		// once all three exist, and onPointerPressed returns until then.
		if (this.boardImage == null) {
			this.boardImage = ImageCache.getInstance().getImage(boardFrame.imageId, (byte) 9);
		}
		if (this.pieceImage == null) {
			this.pieceImage = ImageCache.getInstance().getImage(pieceImgId, (byte) 9);
		}
		if (this.cursorImage == null) {
			this.cursorImage = ImageCache.getInstance().getImage(cursorImgId, (byte) 9);
		}
		if (this.boardImage != null && this.pieceImage != null && this.cursorImage != null) {
			this.layoutReady = true;
		}
	}
	
	// Frame width and height are stored as big-endian 16-bit values starting at fieldOffset.
	private static FrameInfo findNearestFrame(Vector frames, int maxWidth, int maxHeight, int fieldOffset) {
		// Prefers frames within maxWidth and maxHeight with the smallest width gap, later frames
		// winning ties. Only when none fits does it take the frame with the closest width either
		// way. Example: widths 176, 240 and 320, maxWidth 240, heights fitting: 240 wins with gap
		// 0.
		int bestExactIdx = -1;
		int bestFallbackIdx = -1;
		int bestExactDiff = 65535;
		int bestFallbackDiff = 65535;
		for (int i = 0; i < frames.size(); ++i) {
			FrameInfo frame;
			int frameW = (frame = (FrameInfo) frames.elementAt(i)).data[fieldOffset] << 8 | (frame.data[fieldOffset + 1] & 0xFF);
			int frameH = frame.data[fieldOffset + 2] << 8 | (frame.data[fieldOffset + 3] & 0xFF);
			if (maxWidth >= frameW && maxHeight >= frameH && bestExactDiff >= maxWidth - frameW) {
				bestExactDiff = maxWidth - frameW;
				bestExactIdx = i;
			} else if (bestFallbackDiff >= Math.abs(maxWidth - frameW)) {
				bestFallbackDiff = Math.abs(maxWidth - frameW);
				bestFallbackIdx = i;
			}
		}
		return (FrameInfo) frames.elementAt((bestExactIdx != -1) ? bestExactIdx : bestFallbackIdx);
	}
	
	/**
	 * Compares mode 0, with an 18-pixel top strip, against mode 1, with leftMargin + 3 pixels
	 * taken on the left. If both nearest frames fit, the one whose larger leftover dimension is
	 * smaller wins, ties going to mode 1. Otherwise a fitting mode 1 frame is used, else mode 0.
	 * Example: leftovers of 20 for mode 0 and 12 for mode 1 choose mode 1.
	 */
	private FrameInfo chooseLayout(int layoutType, int fieldOffset) {
		int screenWidth = this.getScreenWidth();
		int screenHeight = this.getScreenHeight();
		Vector layoutData = GameApp.filterItems(layoutType);
		FrameInfo nearestClipper = findNearestFrame(layoutData, screenWidth, screenHeight - 18, fieldOffset);
		int clipperWidth = nearestClipper.data[fieldOffset] << 8 | (nearestClipper.data[fieldOffset + 1] & 0xFF);
		int clipperHeight = nearestClipper.data[fieldOffset + 2] << 8 | (nearestClipper.data[fieldOffset + 3] & 0xFF);
		FrameInfo nearestPadded = findNearestFrame(layoutData, screenWidth - AppResources.leftMargin - 3, screenHeight, fieldOffset);
		int paddedWidth = nearestPadded.data[fieldOffset] << 8 | (nearestPadded.data[fieldOffset + 1] & 0xFF);
		int paddedHeight = nearestPadded.data[fieldOffset + 2] << 8 | (nearestPadded.data[fieldOffset + 3] & 0xFF);
		FrameInfo chosen;
		if (clipperWidth <= screenWidth && clipperHeight <= screenHeight - 18 && paddedWidth <= screenWidth - AppResources.leftMargin - 3 && paddedHeight <= screenHeight) {
			int clipperWaste = Math.max(screenWidth - clipperWidth, screenHeight - 18 - clipperHeight);
			int paddedWaste = Math.max(screenWidth - AppResources.leftMargin - 3 - paddedWidth, screenHeight - paddedHeight);
			if (clipperWaste >= paddedWaste) {
				chosen = nearestPadded;
				this.layoutMode = 1;
			} else {
				chosen = nearestClipper;
				this.layoutMode = 0;
			}
		} else if (paddedWidth <= screenWidth - AppResources.leftMargin - 3 && paddedHeight <= screenHeight) {
			chosen = nearestPadded;
			this.layoutMode = 1;
		} else {
			chosen = nearestClipper;
			this.layoutMode = 0;
		}
		return chosen;
	}
}
