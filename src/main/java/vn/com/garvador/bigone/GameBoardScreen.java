/*
 * Provides the shared table screen that every game board extends: it keeps the seat roster, the
 * phase (0 waiting at the table, 1 playing, 2 finished), the turn and ready countdowns, the menus
 * and the header, and it turns menu, list, key, pointer and text input into server requests
 * through GameApp.gameSession. Game-specific work is reached by switching on GameApp.selectedIndex
 * and calling the matching subclass, so each instance must be the subclass registered for the
 * current game id in createScreen. A typical cycle is resetState when the board is shown, seat
 * additions while waiting, startGame, onMoveReceived and prepareNextRound during play, onListClose
 * for the result, and returnToLobby. onUpdate drives every countdown from frame time and
 * paintContent draws according to the phase; both treat seat 0 as the local player, whom
 * resetPlayers places first. Static fields such as stake, friendIndex and isSinglePlayer are
 * shared by every cached board.
 */
package vn.com.garvador.bigone;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.AppResources;
import unnamed.ByteUtils;
import unnamed.ImageCache;
import unnamed.InputPage;
import unnamed.MenuList;
import unnamed.MultiTapTextField;
import unnamed.CharMetrics;
import unnamed.TimedBuffer;

import vn.com.garvador.bigone.battleship.BattleShipBoardScreen;
import vn.com.garvador.bigone.baucua.BauCuaBoardScreen;
import vn.com.garvador.bigone.cangua.CaNguaBoardScreen;
import vn.com.garvador.bigone.cardgame.Card;
import vn.com.garvador.bigone.cardgame.Card3CardsBoardScreen;
import vn.com.garvador.bigone.cardgame.CardBinhBoardScreen;
import vn.com.garvador.bigone.cardgame.CardLiengBoardScreen;
import vn.com.garvador.bigone.cardgame.CardPokerBoardScreen;
import vn.com.garvador.bigone.cardgame.CardTLMBBoardScreen;
import vn.com.garvador.bigone.cardgame.CardTLMNDemlaBoardScreen;
import vn.com.garvador.bigone.cardgame.CardTLMNNewBoardScreen;
import vn.com.garvador.bigone.cardgame.CardTLMNNormalBoardScreen;
import vn.com.garvador.bigone.cardgame.CardTalaBoardScreen;
import vn.com.garvador.bigone.cardgame.CardTanBoardScreen;
import vn.com.garvador.bigone.cardgame.CardXamBoardScreen;
import vn.com.garvador.bigone.cardgame.CardXidachBoardScreen;
import vn.com.garvador.bigone.cardgame.CardXitoBoardScreen;
import vn.com.garvador.bigone.caro.CaroBoardScreen;
import vn.com.garvador.bigone.cchess.CChessBoardScreen;
import vn.com.garvador.bigone.chan.CardChanBoardScreen;
import vn.com.garvador.bigone.kingchess.KChessBoardScreen;

public abstract class GameBoardScreen extends BaseScreen
{
	/** Game id this board was set up for; -1 until assigned. */
	protected int gameType;

	/** Menu for a seated player at a multi-player table. */
	protected MenuList lobbyMenu;

	/** Menu used while friendIndex is not -1. */
	private MenuList playingMenu;

	/** Menu used in single-player mode. */
	protected MenuList spectatorMenu;

	/** True while the turn bar with the current player's timer is shown. */
	protected boolean timerRunning;

	/** True while the turn timer is drawn and counting. */
	protected boolean showTimer;

	/** True while the turn countdown is paused. */
	protected boolean timerPaused;

	/** True while the lobby ready countdown is running. */
	private boolean readyCountdown;

	/** Server seat number of the local player (or of the watched player); seats are numbered from it. */
	public int auxValue;

	/** Index of the seat whose turn it is, or -1. */
	protected int turnSeat;

	/** Table number shown in the header. */
	public int tableId;

	/** Stake of the table. */
	public static int stake = 0;

	/** True when joining the table needs a password. */
	public static boolean inviteActive;

	/** -1 when the local user holds a seat at the table. */
	public static int friendIndex;

	/** True when playing a local single-player game. */
	public static boolean isSinglePlayer;

	/**
	 * Set true by resetPlayers and, for a seated user, by startGame; cleared by resetRound and
	 * prepareNextRound. This class only writes it.
	 */
	protected boolean freshRound;

	/** Seconds left in the current countdown. */
	protected int countdownTimer;

	/** Milliseconds left in the current countdown. */
	protected int countdownMs;

	/** True while the turn countdown is active. */
	protected boolean turnStarted;

	/** True while a sent action awaits the server's answer. */
	protected boolean actionPending;

	/** True while the end-of-game result is shown. */
	private boolean showingResult;

	/** Milliseconds the end-of-game result stays on screen. */
	protected int resultTimerMs;

	/**
	 * Shared toggle for menu command 9 and table-command item 7: each use flips it, sending
	 * sendByteB(0) when it turns on and sendByteB(1) when it turns off, so both entry points see
	 * one state.
	 */
	private boolean optionToggled;

	/** Turn time in milliseconds. */
	protected int turnTimeMs;

	/** Remaining time in milliseconds below which the timer blinks. */
	protected int warningThreshold;

	/** When true, a turn timeout sends an empty move instead of calling onTimeout(). */
	protected boolean autoSkip;

	/** Player slots at the table. */
	protected Vector seats;

	/**
	 * Set to 1 by the constructor and by resetPlayers; the full-table checks in this class use
	 * getMaxSeats instead.
	 */
	public int maxPlayers;

	/** 0 = waiting in the table, 1 = playing, 2 = game finished. */
	protected int phase;

	/**
	 * Latest state payload stored by setState or setStateData; resetPlayers clears it to null.
	 */
	protected byte[] stateData;

	/**
	 * Status byte stored by setStatusData together with resultData.
	 */
	protected byte statusCode;

	/**
	 * Result payload stored by setStatusData.
	 */
	protected byte[] resultData;

	/**
	 * Counts the sends of menu command 5 made while the turn countdown was active; reset to 0 by
	 * resetState and resetRound.
	 */
	protected int offerCount;

	/**
	 * Set to 0 by resetState and to 2 by onTurnWaiting and onTurnSkipped; no other value is
	 * assigned in this class.
	 */
	protected int responseState;

	/**
	 * Sends of menu command 7 this round; once it exceeds 3 the item is disabled, so the fourth
	 * send is the last one. Reset by resetState and resetRound.
	 */
	private int requestCount;

	/** Number of players that have finished the current game. */
	private int finishCount;

	/** True when the header bar is drawn. */
	protected boolean showList;

	/**
	 * Set only at the end of the base initLayout; while it is false, paintContent draws nothing
	 * and resetState falls back to the login screen.
	 */
	protected boolean layoutReady;

	/**
	 * Reset to -1 by resetRound.
	 */
	protected int lastMoveIndex;

	/** Sequence number of the last move received, sent back with the next move. */
	protected int lastSeat;

	/** Side of the local player in two-player games: 0 or 1. */
	protected int roundCounter;

	/** Header text with game name, table, room and stake. */
	private String defaultSoftKeys;

	/** Table management commands. */
	private InputPage menuCommands;

	/** Text shown in the turn bar instead of the current player's name. */
	protected String statusText;

	/** Board screen instances, one per game id. */
	private static Hashtable screenCache = new Hashtable();

	/** Board screen class names by game id. */
	private static Hashtable screenClassNames = null;

	/**
	 * Builds the three menus, the chat field and the table command list once per instance; which
	 * menu is active is decided later by resetState, startGame and returnToLobby.
	 */
	public GameBoardScreen()
	{
		// Every board shares screen id 19.
		this.screenId = 19;
		this.gameType = -1;
		this.showList = true;
		// initLayout runs here, before the menus exist, and dispatches on GameApp.selectedIndex,
		// so a board has to be constructed while the selection names its own game.
		this.initLayout();
		// The item ids added below are the command ids onMenuItem switches on; id -1 is the only
		// item added with true and has no case in onMenuItem.
		this.lobbyMenu = new MenuList(GameApp.whiteFont, 5, GameApp.gameCanvas);
		this.lobbyMenu.addItem(2, "", false);
		this.lobbyMenu.addItem(1, "", false);
		this.lobbyMenu.addItem(3, "Thông tin người chơi", false);
		this.lobbyMenu.addItem(4, "", false);
		this.lobbyMenu.addItem(5, "", false);
		this.lobbyMenu.addItem(6, "", false);
		this.lobbyMenu.addItem(7, "", false);
		this.lobbyMenu.addItem(-1, "", true);
		this.lobbyMenu.addItem(10, "Thoát", false);
		// Items 5, 6 and 7 start disabled; startGame enables 6 and 7 for a seated user,
		// onListClose disables all three again, and command 5 or onTurnWaiting disables 5.
		this.lobbyMenu.setItemEnabled(5, false);
		this.lobbyMenu.setItemEnabled(6, false);
		this.lobbyMenu.setItemEnabled(7, false);
		this.lobbyMenu.layout();
		// Offers command 11 for taking a seat in place of the table commands 1 and 4.
		this.playingMenu = new MenuList(GameApp.whiteFont, 5, GameApp.gameCanvas);
		this.playingMenu.addItem(2, "", false);
		this.playingMenu.addItem(3, "Thông tin người chơi", false);
		this.playingMenu.addItem(11, "", false);
		this.playingMenu.addItem(-1, "", true);
		this.playingMenu.addItem(10, "Thoát", false);
		this.playingMenu.layout();
		// Holds commands 5, 6, 7 and 9 but not 2 or 4, so neither the table-command list nor the
		// invite screen can be reached in single-player mode.
		this.spectatorMenu = new MenuList(GameApp.whiteFont, 5, GameApp.gameCanvas);
		this.spectatorMenu.addItem(3, "Thông tin người chơi", false);
		this.spectatorMenu.addItem(5, "", false);
		this.spectatorMenu.addItem(6, "", false);
		this.spectatorMenu.addItem(7, "", false);
		this.spectatorMenu.addItem(9, "", false);
		this.spectatorMenu.addItem(-1, "", true);
		this.spectatorMenu.addItem(10, "Thoát", false);
		this.spectatorMenu.setItemEnabled(5, false);
		this.spectatorMenu.setItemEnabled(6, false);
		this.spectatorMenu.setItemEnabled(7, false);
		this.spectatorMenu.layout();
		// Default menu until resetState picks one.
		this.menu = this.lobbyMenu;
		// Starts read-only; the password path of command 11 and table item 1 make it editable, and
		// opening chat sets it read-only again. onTextSubmit reads dialogId to tell which path
		// opened it.
		this.dialog = new MultiTapTextField(this.getScreenWidth() - 6, 17, GameApp.smallFont);
		this.dialog.setReadOnly(true);
		this.dialog.setCanvas(GameApp.gameCanvas);
		this.dialog.setMaxLength(100);
		// Offset 3 is the list mode onListSelect checks to recognise this table-command list, and
		// these item ids match its branches.
		this.menuCommands = new InputPage("", GameApp.whiteFont, 131, 5, GameApp.gameCanvas);
		this.menuCommands.setOffset(3);
		this.menuCommands.addItem(1, "", ImageCache2.getInstance().getImage(41), false);
		this.menuCommands.addItem(2, "Kick", ImageCache2.getInstance().getImage(41), false);
		this.menuCommands.addItem(3, "", ImageCache2.getInstance().getImage(41), false);
		this.menuCommands.addItem(4, "", ImageCache2.getInstance().getImage(41), false);
		this.menuCommands.addItem(6, "", ImageCache2.getInstance().getImage(41), false);
		this.menuCommands.addItem(7, "", ImageCache2.getInstance().getImage(41), false);
		this.menuCommands.layout();
		// With autoSkip on, onUpdate answers the local player's timeout by sending an empty move
		// rather than calling onTimeout.
		this.autoSkip = true;
		this.phase = 0;
		this.seats = new Vector();
		this.maxPlayers = 1;
		this.tableId = 0;
		GameBoardScreen.inviteActive = false;
		this.statusText = "";
	}

	/**
	 * Prepares the board when it is shown: resets the screen stack,
	 * picks the menu, resets counters and timers and builds the
	 * header text. Returns to the login screen if the layout
	 * cannot be set up.
	 */
	public void resetState()
	{
		// The stack is rebuilt with one pending entry that leads to the main menu, so that entry
		// is the only thing left below the board.
		BaseScreen.screenStack.removeAllElements();
		PendingAction pending = new PendingAction(this, -1, null, MainMenuScreen2.getInstance());
		GamesScreen.getInstance().setEntry(pending);
		BaseScreen.screenStack.addElement(pending);

		// A second initLayout attempt covers a board whose layout flag is still false; if it stays
		// false, the session is abandoned for the login screen with the image cache rebuilt.
		if (!this.layoutReady)
		{
			this.initLayout();
		}

		if (!this.layoutReady)
		{
			GameApp.changeScreen(LoginScreen.getInstance(), 0);
			GameApp.clearCache();
			ImageCache.resetInstance();
			ImageCache.getInstance();
			GameApp.showPopup(-1, "Có lỗi không rõ nguyên nhân xảy ra. Vui lòng đăng nhập lại.", LoginScreen.getInstance());
			return;
		}

		// A seated user gets the single-player or table menu; a user who is not seated gets
		// playingMenu.
		if (GameBoardScreen.friendIndex == -1)
		{
			if (GameBoardScreen.isSinglePlayer)
			{
				this.menu = this.spectatorMenu;
			}
			else
			{
				this.menu = this.lobbyMenu;
			}
		}
		else
		{
			this.menu = this.playingMenu;
		}

		this.offerCount = 0;
		this.requestCount = 0;
		this.responseState = 0;
		this.showingResult = false;
		// readyCountdown is cleared before startTimer below, which may re-arm it; the reverse
		// order would cancel a countdown that had just started.
		this.readyCountdown = false;
		this.actionPending = false;
		this.updateMenuItems();

		// Waiting phase: resets the checked state of items 5 to 7 at a multi-player table, lets
		// the game prepare its round, and arms the 25 second ready countdown for a non-host seat.
		if (this.phase == 0)
		{
			if (!GameBoardScreen.isSinglePlayer)
			{
				this.menu.setItemChecked(5, false);
				this.menu.setItemChecked(6, false);
				this.menu.setItemChecked(7, false);
				this.menu.layout();
			}
			this.onRoundSetup();
			this.startTimer();
		}

		// The playing phase starts a full turn countdown, e.g. turnTimeMs 30000 gives
		// countdownTimer 30 and countdownMs 30000.
		if (this.phase == 1)
		{
			this.timerRunning = true;
			this.countdownTimer = this.turnTimeMs / 1000;
			this.countdownMs = this.turnTimeMs;
			this.turnStarted = true;
		}
		else
		{
			// countdownMs is left untouched here, so a ready countdown armed by startTimer keeps
			// its 25000 ms; onUpdate then derives countdownTimer from it, e.g. 24950 ms gives 24 +
			// 1 = 25.
			this.timerRunning = false;
			this.countdownTimer = 0;
			this.turnStarted = false;
		}

		this.showTimer = true;
		this.timerPaused = false;
		// Header built from the current game id's title, the table, the room and the stake passed
		// through ByteUtils.formatNumber with '.'.
		this.defaultSoftKeys = "" + GameBoardScreen.getGameTitle(GameApp.selectedIndex) + ", "
				+ "" + " " + this.tableId + ", "
				+ "" + " " + GameApp.userInfo.currentRoom + ", "
				+ "" + " " + ByteUtils.formatNumber(GameBoardScreen.stake, '.') + "$";

		// A room type of 0 is replaced by 1 before the base screen resets.
		if (GameApp.userInfo.currentRoomType == 0)
		{
			GameApp.userInfo.currentRoomType = 1;
		}

		// The base reset runs last, after menu, timers and header are in place.
		super.resetState();
	}

	/**
	 * Enables or disables the table management commands based on
	 * whether the local player is the host.
	 */
	private void updateMenuItems()
	{
		// Seat 0 is the local player; item 1 is allowed only for a seated host, item 2 for a
		// seated user who is host or has flag bit 0x8.
		PlayerSlot player = (PlayerSlot) this.seats.elementAt(0);
		this.menuCommands.setItemChecked(1, GameBoardScreen.friendIndex == -1 && player.host);
		this.menuCommands.setItemChecked(2, GameBoardScreen.friendIndex == -1 && (player.host || (GameApp.userInfo.flags & 8) > 0));

		// In phase 0 the values set above stand; in any other phase both items are turned off
		// whatever the host status.
		if (this.phase == 0)
		{
			if (this.menuCommands.isItemChecked(1))
			{
				this.menuCommands.setItemChecked(1, true);
			}
			if (this.menuCommands.isItemChecked(2))
			{
				this.menuCommands.setItemChecked(2, true);
			}
		}
		else
		{
			this.menuCommands.setItemChecked(1, false);
			this.menuCommands.setItemChecked(2, false);
		}

		this.menuCommands.layout();
	}

	/**
	 * Resets the seat panels, timers and counters for a new round.
	 */
	public void resetRound()
	{
		// Calls removeMarked(1) on every seat panel, the same 1 that setSeatBubble passes to
		// addMessage.
		int count = this.seats.size();
		for (int i = 0; i < count; i++)
		{
			((PlayerSlot) this.seats.elementAt(i)).panel.removeMarked(1);
		}

		this.statusText = "";
		this.showingResult = false;
		this.timerRunning = false;
		this.showTimer = true;
		this.timerPaused = false;
		this.readyCountdown = false;
		// The turn countdown is refilled but not started: turnStarted stays false until startGame
		// or prepareNextRound.
		this.countdownTimer = this.turnTimeMs / 1000;
		this.countdownMs = this.turnTimeMs;
		this.turnStarted = false;
		this.actionPending = false;
		this.offerCount = 0;
		this.requestCount = 0;
		this.lastMoveIndex = -1;
		this.freshRound = false;
	}

	/**
	 * Sets single-player mode. When enabled, resets the seats and
	 * adds a computer player.
	 */
	public final void setSinglePlayer(boolean single)
	{
		// The flag is static, so it switches every cached board; while it is true onUpdate skips
		// turn countdowns and paintContent shows no timer bar.
		GameBoardScreen.isSinglePlayer = single;

		if (single)
		{
			this.resetPlayers();
			// The computer seat is added after the local seat, so it sits at index 1.
			PlayerSlot cpu = new PlayerSlot(-1, "", (byte) -1, (byte) 0, 0, -1, (byte) 3, false);
			this.seats.addElement(cpu);
		}
	}

	/**
	 * Removes all players and seats only the local player.
	 */
	public void resetPlayers()
	{
		// Back to phase 0 with seat 0 holding the local user built from GameApp.userInfo; the many
		// reads of seats.elementAt(0) depend on that index.
		this.phase = 0;
		this.stateData = null;
		this.seats.removeAllElements();
		PlayerSlot local = new PlayerSlot(GameApp.userInfo.id, GameApp.userInfo.name, GameApp.userInfo.gender, (byte) GameApp.userInfo.rank, GameApp.userInfo.coins, GameApp.modeId, (byte) 1, true);
		this.maxPlayers = 1;
		this.seats.addElement(local);
		this.freshRound = true;
	}

	/**
	 * Adds a player; while waiting in the table, clears every
	 * player's ready state.
	 */
	public void addSeatWithData(PlayerSlot player, byte[] text)
	{
		this.seats.addElement(player);
		// A new arrival while waiting resets every ready state to 0, so all players confirm again;
		// startTimer then gives seat 0 the value 3 and may re-arm its 25 second countdown.
		if (this.phase == 0)
		{
			int count = this.seats.size();
			for (int i = 0; i < count; i++)
			{
				((PlayerSlot) this.seats.elementAt(i)).ready = 0;
			}
			this.startTimer();
		}
		this.refreshSoftKeys();
		GameApp.resetRepaintTimer();
	}

	/**
	 * Adds a player slot to the current board roster.
	 */
	public final void addSeat(PlayerSlot player)
	{
		this.seats.addElement(player);
	}

	/**
	 * Removes all player slots from the current board roster.
	 */
	public final void clearSeats()
	{
		this.seats.removeAllElements();
	}

	/**
	 * Marks the player with the given id as ready.
	 */
	public final void markSeatInactive(int playerId)
	{
		// Ready value 1 is what paintSeats marks with a badge and what refreshSoftKeys and
		// onBackKey check; an unknown id changes nothing.
		PlayerSlot seat = this.findSeat(playerId);
		if (seat != null)
		{
			seat.ready = 1;
			GameApp.resetRepaintTimer();
		}
	}

	/**
	 * Makes the seat of the player with the given id the current
	 * turn seat, or -1 if no player matches.
	 */
	public final void selectSeat(int playerId)
	{
		// turnSeat is an index into seats, not an id, so it points to a different player if seats
		// are later removed or sorted.
		int count = this.seats.size();
		for (int i = 0; i < count; i++)
		{
			PlayerSlot player = (PlayerSlot) this.seats.elementAt(i);
			if (player.id == playerId)
			{
				this.turnSeat = i;
				return;
			}
		}
		this.turnSeat = -1;
	}

	/**
	 * Starts the game: switches menus, starts the turn timer and
	 * marks every player as playing.
	 */
	public void startGame()
	{
		// Only a seated user switches menus and gets items 6 and 7 enabled; at a multi-player
		// table the table commands 1 and 2 are turned off for the game.
		if (GameBoardScreen.friendIndex == -1)
		{
			if (GameBoardScreen.isSinglePlayer)
			{
				this.menu = this.spectatorMenu;
			}
			else
			{
				this.menu = this.lobbyMenu;
				this.menuCommands.setItemChecked(1, false);
				this.menuCommands.setItemChecked(2, false);
				this.menuCommands.layout();
			}
			this.menu.setItemEnabled(6, true);
			this.menu.setItemEnabled(7, true);
			this.menu.layout();
		}

		// onRoundSetup runs before phase becomes 1; the countdown values are those left by
		// resetRound or resetState.
		this.onRoundSetup();
		this.turnStarted = true;
		this.timerRunning = true;
		this.timerPaused = false;
		this.showTimer = true;
		this.phase = 1;
		int count = this.seats.size();
		for (int i = 0; i < count; i++)
		{
			// Every seat, ready or not, gets ready value 2 and slot -1, meaning no finishing rank
			// yet; markSeatFinished later hands out ranks from 1.
			PlayerSlot player = (PlayerSlot) this.seats.elementAt(i);
			player.ready = 2;
			player.slot = -1;
		}
		this.finishCount = 0;
		if (GameBoardScreen.friendIndex == -1)
		{
			this.freshRound = true;
		}
		this.refreshSoftKeys();
		GameApp.resetRepaintTimer();
	}

	/**
	 * Ends the game: shows the result for a while and stops the
	 * turn timer.
	 */
	public void onListClose()
	{
		// Phase 2 with a 2000 ms result window; onUpdate counts resultTimerMs down and then clears
		// showingResult.
		this.phase = 2;
		this.resultTimerMs = 2000;
		this.showingResult = true;
		this.actionPending = false;
		this.timerRunning = false;
		this.readyCountdown = false;
		this.turnStarted = false;
		this.countdownTimer = this.turnTimeMs / 1000;
		this.countdownMs = this.turnTimeMs;
		int count = this.seats.size();
		for (int i = 0; i < count; i++)
		{
			PlayerSlot player = (PlayerSlot) this.seats.elementAt(i);
			player.ready = 3;
		}
		if (GameBoardScreen.friendIndex == -1 && this.menu != null)
		{
			this.menu.setItemEnabled(5, false);
			this.menu.setItemEnabled(6, false);
			this.menu.setItemEnabled(7, false);
		}
		// With menu null and menuOpen false, no board menu is available until resetState,
		// startGame or returnToLobby assigns one; menu code in this class checks for null first.
		this.menuOpen = false;
		this.menu = null;
		// startTimer runs after readyCountdown was cleared, so a non-host seat at a table of more
		// than two seats gets a fresh 25 second ready countdown, which runs during the result
		// display because turnStarted is now false.
		this.startTimer();
		this.refreshSoftKeys();
		GameApp.resetRepaintTimer();
	}

	/**
	 * Resets the local seat and, for a non-host at a table with
	 * more than two seats, starts the 25 second ready countdown.
	 */
	private void startTimer()
	{
		// Seat 0 gets ready value 3 whether or not the countdown starts.
		PlayerSlot seat = (PlayerSlot) this.seats.elementAt(0);
		seat.ready = 3;
		// The countdown applies only at a multi-player table the user sits at, for games of more
		// than two seats, and not to the host; e.g. game 4 with 4 seats arms it, game 1 with 2
		// seats does not.
		if (!GameBoardScreen.isSinglePlayer && GameBoardScreen.friendIndex == -1 && GameBoardScreen.getMaxSeats(GameApp.selectedIndex) > 2 && !seat.host)
		{
			this.countdownMs = 25000;
			this.readyCountdown = true;
		}
	}

	/**
	 * Draws the end-of-game result; empty by default.
	 */
	protected void paintResult(Graphics g)
	{
	}

	/**
	 * Marks the new host and removes the player who left.
	 */
	public void removeSeatById(int playerId, int hostId, byte[] text)
	{
		int count = this.seats.size();
		boolean isHost = false;
		// The first pass rewrites host flags: only a seat whose id equals hostId keeps one, and if
		// none matches, every flag is cleared.
		for (int i = 0; i < count; i++)
		{
			PlayerSlot player = (PlayerSlot) this.seats.elementAt(i);
			if (player.id == hostId)
			{
				// isHost turns true only when the local user becomes host now, not when already
				// host, so the table commands are re-evaluated just on that change.
				if (!player.host && hostId == GameApp.userInfo.id)
				{
					isHost = true;
				}
				player.host = true;
				// The new host at seat 0 no longer runs the ready countdown, matching startTimer's
				// exclusion of hosts.
				if (this.readyCountdown && i == 0)
				{
					this.readyCountdown = false;
				}
			}
			else
			{
				player.host = false;
			}
		}

		if (isHost)
		{
			this.updateMenuItems();
		}

		// The departing seat is removed after the host pass, so it loses any host flag first;
		// turnSeat is not shifted for the removed index.
		for (int i = 0; i < count; i++)
		{
			PlayerSlot player = (PlayerSlot) this.seats.elementAt(i);
			if (player.id == playerId)
			{
				this.seats.removeElementAt(i);
				return;
			}
		}
	}

	/**
	 * Advances the connection timers, the turn and ready
	 * countdowns, the result display and the seat panels.
	 */
	public void onUpdate(long deltaTime)
	{
		super.onUpdate(deltaTime);
		// Connection timers advance only while no screen transition or pause is in progress.
		if (!GameApp.transitioning && !GameApp.paused)
		{
			// idleTicks counts down by the frame time; once negative, sendReset is called on every
			// update, since this method does not raise it again.
			if (GameApp.idleTicks >= 0)
			{
				GameApp.idleTicks -= (int) deltaTime;
			}
			else
			{
				GameApp.gameSession.sendReset();
			}

			// When any queued history entry has x equal to 88 or 34, waitTicks counts down; once
			// it is below 0 and ServerConnection.reconnectCount is under 3, it is reloaded to
			// 20000 ms and reconnect(false) is called, so attempts are at least 20 seconds apart.
			if (GameApp.historyList.size() > 0)
			{
				int count = GameApp.historyList.size();
				boolean found = false;
				for (int i = 0; i < count; i++)
				{
					TimedBuffer entry = (TimedBuffer) GameApp.historyList.elementAt(i);
					if (entry.x == 88 || entry.x == 34)
					{
						found = true;
						break;
					}
				}
				if (found)
				{
					if (GameApp.waitTicks >= 0)
					{
						GameApp.waitTicks -= (int) deltaTime;
					}
					else if (ServerConnection.reconnectCount < 3)
					{
						GameApp.waitTicks = 20000;
						ServerConnection.reconnect(false);
					}
				}
			}
		}

		// The turn countdown runs only in multi-player games and freezes while paused or while the
		// timer is hidden.
		if (this.turnStarted)
		{
			if (!GameBoardScreen.isSinglePlayer)
			{
				if (this.countdownMs > 0)
				{
					if (!this.timerPaused && this.showTimer)
					{
						this.countdownMs -= (int) deltaTime;
						int oldTimer = this.countdownTimer;
						// The shown second rounds up: 14500 ms gives 15, 999 ms gives 1, and a
						// value that drops to -20 ms gives 0 + 1 = 1 because integer division
						// truncates toward zero.
						this.countdownTimer = this.countdownMs / 1000 + 1;
						// Repaints only when the shown second changes, not on every frame.
						if (this.countdownTimer != oldTimer)
						{
							GameApp.resetRepaintTimer();
						}
					}
				}
				else if (this.turnSeat == 0 && this.countdownTimer != 0 && GameBoardScreen.friendIndex == -1)
				{
					// Reached once countdownMs is used up, and only when the local seat 0 holds
					// the turn at a table the user sits at; setting countdownTimer to 0 makes this
					// fire once, since the test above then fails on later frames.
					this.countdownTimer = 0;
					if (this.autoSkip)
					{
						// The empty move is sent with actionPending set, so the board waits for
						// the server's answer instead of acting again.
						GameApp.gameSession.sendBytesPair(0, 0, new byte[0]);
						this.actionPending = true;
						GameApp.resetRepaintTimer();
					}
					else
					{
						this.onTimeout();
					}
				}
				else if (this.gameType == 20 && this.turnSeat == -1 && this.statusText.length() > 0 && this.countdownTimer != 0 && GameBoardScreen.friendIndex == -1)
				{
					// Game 20 also times out when no seat holds the turn but a status text is
					// shown, and this path calls onTimeout whatever autoSkip says.
					this.countdownTimer = 0;
					this.onTimeout();
				}
			}
		}
		else if (this.readyCountdown)
		{
			// The ready countdown runs only while no turn countdown is active; soft keys refresh
			// each new second so the right label can blink, and on expiry sendRequest is issued
			// with the current room.
			if (this.countdownMs > 0)
			{
				this.countdownMs -= (int) deltaTime;
				int oldTimer = this.countdownTimer;
				this.countdownTimer = this.countdownMs / 1000 + 1;
				if (this.countdownTimer != oldTimer)
				{
					this.refreshSoftKeys();
					GameApp.resetRepaintTimer();
				}
			}
			else
			{
				this.readyCountdown = false;
				GameApp.gameSession.sendRequest(GameApp.userInfo.currentRoom);
			}
		}

		// resultTimerMs counts down regardless of phase; only game 1 repaints every frame
		// meanwhile.
		if (this.resultTimerMs > 0)
		{
			this.resultTimerMs -= (int) deltaTime;
			boolean needsRefresh;
			switch (GameApp.selectedIndex)
			{
				case 1:
					needsRefresh = true;
					break;
				default:
					needsRefresh = false;
					break;
			}
			if (needsRefresh)
			{
				GameApp.resetRepaintTimer();
			}
		}
		else if (this.showingResult)
		{
			// When the result window ends, a user who is not seated returns to the waiting table
			// automatically; a seated user stays in phase 2 until onMenuKey.
			this.showingResult = false;
			if (GameBoardScreen.friendIndex != -1)
			{
				this.returnToLobby();
			}
		}

		// Seat panels advance every frame, even while paused or transitioning.
		int count = this.seats.size();
		for (int i = 0; i < count; i++)
		{
			((PlayerSlot) this.seats.elementAt(i)).panel.update(deltaTime);
		}
	}

	/**
	 * Called when the local player's turn time runs out.
	 */
	public void onTimeout()
	{
		// Dispatch on the current game id; the call is virtual, so it runs whatever onTimeout the
		// actual object has, and the cast only fails with ClassCastException when the board is not
		// the subclass for that id. Ids without a case do nothing.
		switch (GameApp.selectedIndex)
		{
			case 4:
				((CardTLMBBoardScreen) this).onTimeout();
				break;
			case 5:
				((CardTLMNNormalBoardScreen) this).onTimeout();
				break;
			case 6:
				((CardTalaBoardScreen) this).onTimeout();
				break;
			case 9:
				((CardLiengBoardScreen) this).onTimeout();
				break;
			case 10:
				((CardXitoBoardScreen) this).onTimeout();
				break;
			case 12:
				((CardChanBoardScreen) this).onTimeout();
				break;
			case 14:
				((CaNguaBoardScreen) this).onTimeout();
				break;
			case 15:
				((BattleShipBoardScreen) this).onTimeout();
				break;
			case 17:
				((CardPokerBoardScreen) this).onTimeout();
				break;
			case 18:
				((CardTLMNNewBoardScreen) this).onTimeout();
				break;
			case 19:
				((CardTLMNDemlaBoardScreen) this).onTimeout();
				break;
			case 20:
				((CardXamBoardScreen) this).onTimeout();
				break;
		}
	}

	/**
	 * Draws the board: background, header, phase-dependent
	 * content, seat panels and overlays.
	 */
	public final void paintContent(Graphics g)
	{
		// Nothing is drawn until the layout is ready.
		if (!this.layoutReady)
		{
			return;
		}
		// halfW holds the full width; centers below use halfW >> 1.
		int halfW = this.getScreenWidth();
		this.paintBackgroundCentered(g);

		// The header strip, tiled from image 22 across the width at height 13, appears in the
		// waiting phase or whenever showList is set.
		if (this.showList || this.phase == 0)
		{
			ByteUtils.drawTiled(g, 0, 0, ImageCache2.getInstance().getImage(22), this.getScreenWidth(), 13, 13);
		}

		if (this.phase == 0)
		{
			// Anchor 3 centers the header text at y 9.
			GameApp.smallFont.drawString(g, this.defaultSoftKeys, halfW >> 1, 9, 3);
			this.paintSeats(g, true);
			if (this.readyCountdown)
			{
				this.paintTimerBar(g);
			}
			this.paintTiles(g);
		}
		else if (this.phase == 1)
		{
			if (this.timerRunning && this.showList)
			{
				// The turn bar needs a turn seat or a status text; when statusText is empty,
				// turnSeat is therefore not -1, which keeps the seat lookup below valid.
				if (this.turnSeat != -1 || this.statusText.length() != 0)
				{
					int screenW = this.getScreenWidth();
					if (!GameBoardScreen.isSinglePlayer)
					{
						int barWidth = ImageCache2.getInstance().getImage(59).getWidth();
						int barHeight = ImageCache2.getInstance().getImage(59).getHeight();

						if (this.statusText.length() > 0)
						{
							// The name or status is clipped to the width left of the timer bar.
							GameApp.smallFont.drawStringClipped(g, this.statusText, 3, 0, screenW - 35 - barWidth, 16);
						}
						else
						{
							GameApp.smallFont.drawStringClipped(g, ((PlayerSlot) this.seats.elementAt(this.turnSeat)).name, 3, 0, screenW - 35 - barWidth, 16);
						}

						if (this.showTimer)
						{
							// Image 59 is anchored top-right (24) at x screenW - 25, and the
							// elapsed part is blacked out from its right end.
							g.drawImage(ImageCache2.getInstance().getImage(59), screenW - 25, 5, 24);
							// The frame blinks red on odd seconds once the remaining time is at or
							// below warningThreshold, e.g. threshold 5000: 5 s red, 4 s white, 3 s
							// red; above the threshold it stays white.
							if (1000 * this.countdownTimer <= this.warningThreshold && this.countdownTimer % 2 == 1)
							{
								g.setColor(16711680);
							}
							else
							{
								g.setColor(16777215);
							}
							g.drawRect(screenW - 25 - barWidth - 1, 4, barWidth + 1, barHeight + 1);
							g.setColor(0);
							// Elapsed width = barWidth * (turn seconds - countdownTimer) / turn
							// seconds; with barWidth 40, turnTimeMs 30000 and 20 s left, 40 * 10 /
							// 30 = 13 px are covered.
							g.fillRect(screenW - 25 - barWidth * (this.turnTimeMs / 1000 - this.countdownTimer) / (this.turnTimeMs / 1000), 5, barWidth * (this.turnTimeMs / 1000 - this.countdownTimer) / (this.turnTimeMs / 1000), barHeight);
							GameApp.smallFont.drawString(g, String.valueOf(this.countdownTimer), screenW - 20, 0, 20);
						}
					}
					else
					{
						// Single-player games show only the centered name, with no timer.
						GameApp.smallFont.drawString(g, ((PlayerSlot) this.seats.elementAt(this.turnSeat)).name, screenW >> 1, 0, 17);
					}
				}
			}
			this.paintBoard(g);
		}
		else if (this.phase == 2)
		{
			if (this.showList)
			{
				GameApp.smallFont.drawString(g, "", halfW >> 1, 9, 3);
			}
			this.paintBoard(g);
			if (this.showingResult)
			{
				this.paintResult(g);
			}
		}

		// The chat icon (image 62) sits centered at (8, 8), inside the 0 to 20 area that
		// onPointerPressed treats as a tap to chat.
		if (!GameBoardScreen.isSinglePlayer && GameBoardScreen.friendIndex == -1 && GameApp.gameCanvas.hasPointerEvents())
		{
			g.drawImage(ImageCache2.getInstance().getImage(62), 8, 8, 3);
		}
		// Overlays are painted after the board in this order, so the soft keys end up on top.
		this.paintSeatChips(g);
		this.paintAll(g);
		this.paintPopup(g);
		this.paintMenu(g);
		this.paintActiveOverlay(g);
		this.paintSoftKeys(g);
	}

	/**
	 * Renders an animated spinner in the bottom center of the screen.
	 */
	protected final void paintSpinner(Graphics g)
	{
		// Frame index countdownTimer % 3 steps through the three frames of image 56 as the seconds
		// change; the spinner sits 40 px plus one card height above the bottom.
		ByteUtils.drawFrame(g, this.getScreenWidth() >> 1, this.getScreenHeight() - 40 - Card.cardHeight, 17, ImageCache2.getInstance().getImage(56), this.countdownTimer % 3, 3);
	}

	/**
	 * Draws the 25 second ready countdown bar above the local
	 * player's avatar.
	 */
	protected void paintTimerBar(Graphics g)
	{
		// The position comes from the local seat's avatar size, falling back to
		// AppResources.leftMargin when no avatar is loaded.
		PlayerSlot pTimer = (PlayerSlot) this.seats.elementAt(0);
		int avatarW = AppResources.leftMargin;
		int avatarH = AppResources.leftMargin;
		if (pTimer.avatar != null)
		{
			avatarW = pTimer.avatar.getWidth();
			avatarH = pTimer.avatar.getHeight();
		}
		// The shift binds after the subtraction: x = (width - avatarW - 24) / 2.
		int x = this.getScreenWidth() - avatarW - 24 >> 1;
		int y = this.getScreenHeight() - avatarH - 45;
		int timerW = ImageCache2.getInstance().getImage(59).getWidth();
		int timerH = ImageCache2.getInstance().getImage(59).getHeight();
		g.drawImage(ImageCache2.getInstance().getImage(59), x, y, 20);
		g.setColor(2105376);
		g.setColor(16777215);
		g.drawRect(x - 1, y - 1, timerW + 1, timerH + 1);
		g.setColor(0);
		// Uses a fixed 25 second scale matching startTimer's 25000 ms; e.g. a 40 px bar with 10 s
		// left covers 40 * 15 / 25 = 24 px from the right end.
		g.fillRect(x + timerW - timerW * (25 - this.countdownTimer) / 25, y, timerW * (25 - this.countdownTimer) / 25, timerH);
	}

	/**
	 * Draws the countdown number badge next to the seat whose
	 * turn it is.
	 */
	protected void paintCountdownBadge(Graphics g)
	{
		if (!this.showTimer)
		{
			return;
		}

		int halfW = this.getScreenWidth();
		int halfH = this.getScreenHeight();
		int cx = 0;
		int cy = 0;

		// Needs a current turn seat; elementAt(-1) would throw.
		PlayerSlot player = (PlayerSlot) this.seats.elementAt(this.turnSeat);
		// Larger screens place the badge at a fixed offset, smaller ones relative to the center:
		// position 1 with height 320 gives y 220, with height 200 gives y 110.
		if (player.position == 1)
		{
			cx = (halfW >> 1) - 10;
			cy = halfH > 220 ? halfH - 100 : (halfH >> 1) + 10;
		}
		else if (player.position == 2)
		{
			cx = halfW > 200 ? halfW - 90 : (halfW >> 1) + 10;
			cy = (halfH >> 1) - 7;
		}
		else if (player.position == 3)
		{
			cx = (halfW >> 1) - 10;
			cy = halfH > 220 ? 85 : (halfH >> 1) - 25;
		}
		else if (player.position == 4)
		{
			cx = halfW > 200 ? 70 : (halfW >> 1) - 30;
			cy = (halfH >> 1) - 7;
		}

		// A 20 by 15 box with the seconds centered in it.
		g.setColor(14725248);
		g.fillRect(cx, cy, 20, 15);
		GameApp.blackFont.drawString(g, String.valueOf(this.countdownTimer), cx + 10, cy + 7, 3);
		g.setColor(3158064);
		g.drawRect(cx, cy, 20, 15);
	}

	/**
	 * Game-specific drawing while waiting in the table (Card 3 Cards and Card Xidach).
	 */
	protected void paintTiles(Graphics g)
	{
		// Only games 7 and 8 draw anything extra in the waiting phase; the dispatch works like
		// onTimeout.
		switch (GameApp.selectedIndex)
		{
			case 7:
				((Card3CardsBoardScreen) this).paintTiles(g);
				break;
			case 8:
				((CardXidachBoardScreen) this).paintTiles(g);
				break;
		}
	}

	/**
	 * Delegates to game-specific paint board.
	 */
	protected void paintBoard(Graphics g)
	{
		// Every game id from 1 to 20 has a case, so each board's own paintBoard runs in phases 1
		// and 2.
		switch (GameApp.selectedIndex)
		{
			case 1:
				((CaroBoardScreen) this).paintBoard(g);
				break;
			case 2:
				((CChessBoardScreen) this).paintBoard(g);
				break;
			case 3:
				((KChessBoardScreen) this).paintBoard(g);
				break;
			case 4:
				((CardTLMBBoardScreen) this).paintBoard(g);
				break;
			case 5:
				((CardTLMNNormalBoardScreen) this).paintBoard(g);
				break;
			case 6:
				((CardTalaBoardScreen) this).paintBoard(g);
				break;
			case 7:
				((Card3CardsBoardScreen) this).paintBoard(g);
				break;
			case 8:
				((CardXidachBoardScreen) this).paintBoard(g);
				break;
			case 9:
				((CardLiengBoardScreen) this).paintBoard(g);
				break;
			case 10:
				((CardXitoBoardScreen) this).paintBoard(g);
				break;
			case 11:
				((CardBinhBoardScreen) this).paintBoard(g);
				break;
			case 12:
				((CardChanBoardScreen) this).paintBoard(g);
				break;
			case 13:
				((CardTanBoardScreen) this).paintBoard(g);
				break;
			case 14:
				((CaNguaBoardScreen) this).paintBoard(g);
				break;
			case 15:
				((BattleShipBoardScreen) this).paintBoard(g);
				break;
			case 16:
				((BauCuaBoardScreen) this).paintBoard(g);
				break;
			case 17:
				((CardPokerBoardScreen) this).paintBoard(g);
				break;
			case 18:
				((CardTLMNNewBoardScreen) this).paintBoard(g);
				break;
			case 19:
				((CardTLMNDemlaBoardScreen) this).paintBoard(g);
				break;
			case 20:
				((CardXamBoardScreen) this).paintBoard(g);
				break;
		}
	}

	/**
	 * Handles keyboard input: opens the chat input for printable
	 * keys while seated at a multi-player table.
	 */
	public final void handleCommand(int keyCode)
	{
		// Typing opens chat only for a seated user at a multi-player table with no overlay already
		// active.
		if (!this.hasActiveOverlay() && !GameBoardScreen.isSinglePlayer && GameBoardScreen.friendIndex == -1)
		{
			boolean show = false;
			// Letters A to Z and a to z, space, '.' and ',' always open chat; with
			// GameApp.remindFlag set any printable ASCII code from 32 to 126 does, otherwise only
			// the digits 0 to 9, and '*' and '#' qualify either way.
			if ((keyCode >= 65 && keyCode <= 90)
				|| (keyCode >= 97 && keyCode <= 122)
				|| keyCode == 32 || keyCode == 46 || keyCode == 44)
			{
				show = true;
			}
			else if ((GameApp.remindFlag && keyCode >= 32 && keyCode <= 126)
				|| (!GameApp.remindFlag && keyCode >= 48 && keyCode <= 57)
				|| keyCode == 42 || keyCode == 35)
			{
				show = true;
			}
			if (show)
			{
				// Chat uses dialog id MessageBox.mode4, which onTextSubmit routes to setSeatChat
				// and sendText.
				this.dialog.setReadOnly(true);
				this.dialog.addMode(0);
				this.dialogText = "";
				this.dialogId = MessageBox.mode4;
				this.dialogOpen = true;
				this.refreshSoftKeys();
			}
		}
		// The key still reaches the base handler after the dialog is opened.
		super.handleCommand(keyCode);
	}

	/**
	 * Routes menu key to base and hides host seat's speech bubble.
	 */
	public void onSoftKey(int menuId)
	{
		((PlayerSlot) this.seats.elementAt(0)).panel.clearMessages();
		// The local bubble is cleared before the base class handles the key.
		super.onSoftKey(menuId);
	}

	/**
	 * Hides the local seat's speech bubble.
	 */
	protected void onSelect()
	{
		((PlayerSlot) this.seats.elementAt(0)).panel.clearMessages();
	}

	/**
	 * After a finished game, starts a new single-player game or
	 * returns to the table.
	 */
	protected final void onMenuKey()
	{
		// Acts only after a finished game; other phases ignore the key.
		if (this.phase == 2)
		{
			// Single-player clears every finishing rank and opens screen 13 for a new game instead
			// of returning to the table.
			if (GameBoardScreen.isSinglePlayer)
			{
				this.menu = this.spectatorMenu;
				int count = this.seats.size();
				for (int i = 0; i < count; i++)
				{
					PlayerSlot player = (PlayerSlot) this.seats.elementAt(i);
					player.slot = -1;
				}
				GameApp.startScreenWithArgs(this, 13, false, null);
				return;
			}
			this.returnToLobby();
		}
	}

	/**
	 * While waiting in the table, marks the local player ready or
	 * requests leaving; after a finished game, requests leaving.
	 */
	protected void onBackKey()
	{
		if (this.phase == 0)
		{
			// A seated player who is not yet ready becomes ready: the ready countdown stops at 0
			// and sendAction tells the server; pressing again while ready does nothing.
			if (GameBoardScreen.friendIndex == -1)
			{
				PlayerSlot me = (PlayerSlot) this.seats.elementAt(0);
				if (me.ready != 1)
				{
					me.ready = 1;
					this.readyCountdown = false;
					this.countdownMs = 0;
					this.countdownTimer = 0;
					GameApp.gameSession.sendAction();
					this.refreshSoftKeys();
					GameApp.resetRepaintTimer();
				}
				return;
			}
			// A user who is not seated leaves instead.
			this.requestLeave();
			return;
		}
		// While playing, phase 1, the key does nothing here.
		if (this.phase == 2)
		{
			this.requestLeave();
		}
	}

	/**
	 * Resets board state back to the table after a finished game.
	 */
	private void returnToLobby()
	{
		// Back to the waiting phase; finishing ranks are cleared, while ready states stay as
		// onListClose left them.
		this.phase = 0;
		if (GameBoardScreen.friendIndex == -1)
		{
			this.menu = this.lobbyMenu;
			this.menu.setItemChecked(5, false);
			this.menu.setItemChecked(6, false);
			this.menu.setItemChecked(7, false);
			this.menu.layout();
		}
		else
		{
			this.menu = this.playingMenu;
		}
		int count = this.seats.size();
		for (int i = 0; i < count; i++)
		{
			PlayerSlot player = (PlayerSlot) this.seats.elementAt(i);
			player.slot = -1;
		}
		// updateMenuItems now sees phase 0 and may allow the host commands again.
		this.updateMenuItems();
		this.refreshSoftKeys();
		GameApp.resetRepaintTimer();
	}

	/**
	 * Handles a command chosen from the board menu.
	 */
	public final void onMenuItem(int commandId)
	{
		switch (commandId)
		{
			// Command 1 opens the emoticon picker; the chosen entry arrives in onOption.
			case 1:
				this.menuOpen = false;
				GameApp.emoticonPicker.selectFirst(0);
				this.editorOpen = true;
				this.refreshSoftKeys();
				GameApp.resetRepaintTimer();
				return;
			// Command 2 shows the table-command list, whose offset 3 routes its choices in
			// onListSelect.
			case 2:
				this.listBox = this.menuCommands;
				this.listBox.selectFirstChecked();
				this.listOpen = true;
				this.refreshSoftKeys();
				GameApp.resetRepaintTimer();
				return;
			// Command 3 lists every seat not flagged selected, in list mode 1, so choosing one
			// sends command37 for that player and the game id.
			case 3:
			{
				this.listBox = new InputPage("", GameApp.whiteFont, 131, 5, GameApp.gameCanvas);
				this.listBox.setOffset(1);
				int count = this.seats.size();
				for (int i = 0; i < count; i++)
				{
					PlayerSlot player = (PlayerSlot) this.seats.elementAt(i);
					if (!player.selected)
					{
						this.listBox.addItemFull(player.id, player.name, ImageCache2.getInstance().getImage(10), player.type + 1, 3, false);
					}
				}
				this.listBox.layout();
				this.listOpen = true;
				this.menuOpen = false;
				this.refreshSoftKeys();
				GameApp.resetRepaintTimer();
				return;
			}
			case 4:
				this.menuOpen = false;
				// A full table, judged by getMaxSeats, shows a popup instead of opening screen 55.
				if (this.seats.size() == GameBoardScreen.getMaxSeats(GameApp.selectedIndex))
				{
					GameApp.showPopup(-1, "", this);
					return;
				}
				GameApp.startScreenWithArgs(this, 55, true, null);
				return;
			case 5:
				// Command 5 acts only while the turn countdown is active: it marks an action
				// pending, counts the offer and disables item 5 for a seated user.
				if (this.turnStarted)
				{
					this.actionPending = true;
					GameApp.gameSession.sendMessage(CharMetrics.command43());
					this.offerCount++;
					if (GameBoardScreen.friendIndex == -1 && this.menu != null)
					{
						this.menu.setItemEnabled(5, false);
					}
				}
				this.menuOpen = false;
				this.refreshSoftKeys();
				GameApp.resetRepaintTimer();
				return;
			case 6:
				if (this.turnStarted)
				{
					// Command 6 opens screen 38 with the single argument 0.
					GameApp.startScreenWithArgs(this, 38, false, new Object[] {new Integer(0)});
				}
				this.menuOpen = false;
				this.refreshSoftKeys();
				GameApp.resetRepaintTimer();
				return;
			case 7:
				if (this.turnStarted)
				{
					GameApp.gameSession.sendByteA(2);
					this.requestCount++;
					// Item 7 is disabled after the fourth send, since requestCount 4 is the first
					// value above 3.
					if (this.requestCount > 3 && this.menu != null)
					{
						this.menu.setItemEnabled(7, false);
					}
				}
				this.menuOpen = false;
				this.refreshSoftKeys();
				GameApp.resetRepaintTimer();
				return;
			case 9:
				// Command 9 flips optionToggled and relabels the item; with no menu it falls to
				// the break and does nothing.
				if (this.menu != null)
				{
					if (!this.optionToggled)
					{
						this.menu.setItemLabel(9, "");
						this.optionToggled = true;
						GameApp.gameSession.sendByteB(0);
					}
					else
					{
						this.menu.setItemLabel(9, "");
						this.optionToggled = false;
						GameApp.gameSession.sendByteB(1);
					}
					this.menu.layout();
					this.menuOpen = false;
					this.refreshSoftKeys();
					GameApp.resetRepaintTimer();
					return;
				}
				break;
			case 10:
				this.menuOpen = false;
				this.refreshSoftKeys();
				// Leaving goes through requestLeave, which picks screen 56 or screen 3.
				this.requestLeave();
				return;
			case 11:
				// Command 11 takes a seat: a full table shows a popup, a password-protected one
				// asks for the password first (answered in onTextSubmit), and otherwise screen 12
				// opens with the local id, an empty password and the game id.
				if (this.seats.size() == GameBoardScreen.getMaxSeats(GameApp.selectedIndex))
				{
					GameApp.showPopup(-1, "", this);
				}
				else if (GameBoardScreen.inviteActive)
				{
					// the table needs a password before joining
					this.dialog.setReadOnly(false);
					this.dialogText = "";
					this.dialogId = MessageBox.mode2;
					this.dialogOpen = true;
					this.refreshSoftKeys();
					GameApp.resetRepaintTimer();
				}
				else
				{
					PlayerSlot me = (PlayerSlot) this.seats.elementAt(0);
					GameApp.startScreenWithArgs(this, 12, false, new Object[] {new Integer(me.id), "", new Byte((byte) GameApp.selectedIndex)});
				}
				this.menuOpen = false;
				this.refreshSoftKeys();
				break;
			default:
				break;
		}
	}

	/**
	 * Handles an item chosen from the popup list; the list mode
	 * tells which command opened it.
	 */
	public void onListSelect(int itemId)
	{
		// The base handler runs first; the list offset then says which list produced itemId, and
		// in every mode except 3 the item id is a player id.
		super.onListSelect(itemId);
		int mode = this.listBox.getOffset();
		if (mode == 3)
		{
			// Item 1 opens editable stake input with dialog id mode8, checked against the bet
			// range in onTextSubmit.
			if (itemId == 1)
			{
				this.dialog.addMode(2);
				this.dialog.setReadOnly(false);
				this.dialogText = "";
				this.dialogId = MessageBox.mode8;
				this.dialogOpen = true;
				this.listOpen = false;
				this.refreshSoftKeys();
				GameApp.resetRepaintTimer();
				return;
			}
			// Items 2, 3 and 4 open a list of the other players in modes 4, 5 and 6; with only the
			// local seat present the list simply closes.
			if (itemId == 2)
			{
				if (this.seats.size() > 1)
				{
					this.showPlayerMenu(4);
					this.listOpen = true;
				}
				else
				{
					this.listOpen = false;
				}
				this.refreshSoftKeys();
				GameApp.resetRepaintTimer();
				return;
			}
			if (itemId == 3)
			{
				if (this.seats.size() > 1)
				{
					this.showPlayerMenu(5);
					this.listOpen = true;
				}
				else
				{
					this.listOpen = false;
				}
				this.refreshSoftKeys();
				GameApp.resetRepaintTimer();
				return;
			}
			if (itemId == 4)
			{
				if (this.seats.size() > 1)
				{
					this.showPlayerMenu(6);
					this.listOpen = true;
				}
				else
				{
					this.listOpen = false;
				}
				this.refreshSoftKeys();
				GameApp.resetRepaintTimer();
				return;
			}
			// Item 6 needs user flag bit 0x10 and then opens the player list in mode 2; without
			// the bit a popup is shown instead.
			if (itemId == 6)
			{
				this.listOpen = false;
				if ((GameApp.userInfo.flags & 0x10) > 0)
				{
					if (this.seats.size() > 1)
					{
						this.showPlayerMenu(2);
						this.listOpen = true;
					}
				}
				else
				{
					GameApp.showPopup(-1, "Bạn chưa kích hoạt chức năng này. Bạn có thể kích hoạt nó tại cửa hàng.", this);
				}
				this.refreshSoftKeys();
				GameApp.resetRepaintTimer();
				return;
			}
			// Item 7 is the same toggle as menu command 9 and shares optionToggled with it.
			if (itemId == 7)
			{
				if (!this.optionToggled)
				{
					this.menuCommands.setItemText(7, "");
					this.optionToggled = true;
					GameApp.gameSession.sendByteB(0);
				}
				else
				{
					this.menuCommands.setItemText(7, "");
					this.optionToggled = false;
					GameApp.gameSession.sendByteB(1);
				}
				this.listOpen = false;
				this.refreshSoftKeys();
				GameApp.resetRepaintTimer();
				return;
			}
		}
		else
		{
			if (mode == 1)
			{
				GameApp.gameSession.sendMessage(CharMetrics.command37(itemId, (byte) GameApp.selectedIndex));
				this.listOpen = false;
				this.refreshSoftKeys();
				GameApp.resetRepaintTimer();
				return;
			}
			// Kicking the host is refused locally: the first seat with host set is compared to the
			// chosen id before command90 is sent.
			if (mode == 4)
			{
				int count = this.seats.size();
				int hostId = -1;
				for (int i = 0; i < count; i++)
				{
					PlayerSlot player = (PlayerSlot) this.seats.elementAt(i);
					if (player.host)
					{
						hostId = player.id;
						break;
					}
				}
				if (hostId == itemId)
				{
					GameApp.showPopup(-1, "Không thể kick chủ bàn", this);
				}
				else
				{
					GameApp.gameSession.sendMessage(CharMetrics.command90(itemId));
				}
				this.listOpen = false;
				this.refreshSoftKeys();
				GameApp.resetRepaintTimer();
				return;
			}
			if (mode == 5)
			{
				GameApp.gameSession.sendIntA(itemId);
				this.listOpen = false;
				this.refreshSoftKeys();
				GameApp.resetRepaintTimer();
				return;
			}
			if (mode == 6)
			{
				GameApp.gameSession.sendPair(GameApp.userInfo.id, itemId);
				this.listOpen = false;
				this.refreshSoftKeys();
				GameApp.resetRepaintTimer();
				return;
			}
			// Mode 2 sends command14 with 0 and the chosen player id.
			if (mode == 2)
			{
				GameApp.gameSession.sendMessage(CharMetrics.command14((byte) 0, itemId));
				this.listOpen = false;
				this.refreshSoftKeys();
				GameApp.resetRepaintTimer();
				return;
			}
			// Mode 100 sends sendQuad with the chosen id, the stake, the game id and -1.
			if (mode == 100)
			{
				GameApp.gameSession.sendQuad(itemId, GameBoardScreen.stake, GameApp.selectedIndex, -1);
				this.listOpen = false;
				this.refreshSoftKeys();
				GameApp.resetRepaintTimer();
			}
		}
	}

	/**
	 * Handles text entered in the input field: table password,
	 * chat message or a new stake.
	 */
	public void onTextSubmit(String text)
	{
		// The dialogId stored when the dialog was opened decides what the text means.
		if (this.dialogId == MessageBox.mode2)
		{
			PlayerSlot me = (PlayerSlot) this.seats.elementAt(0);
			GameApp.startScreenWithArgs(this, 12, false, new Object[] {new Integer(me.id), text, new Byte((byte) GameApp.selectedIndex)});
			return;
		}
		// Chat text is shown in the local bubble first, then sent.
		if (this.dialogId == MessageBox.mode4)
		{
			this.setSeatChat(GameApp.userInfo.id, text);
			GameApp.gameSession.sendText(text);
			return;
		}
		if (this.dialogId == MessageBox.mode8)
		{
			// Unparseable input leaves amount at 0, which the minimum check below rejects unless
			// the minimum is 0 or less.
			int amount = 0;
			try
			{
				amount = Integer.parseInt(text.trim());
			}
			catch (Exception e)
			{
			}
			// GameApp.getRange gives [min, max]; user flag bits raise the maximum with the highest
			// bit winning: 0x200 times 10, else 0x100 times 5, else 0x80 doubled. E.g. range [100,
			// 1000] with 0x100 allows up to 5000.
			int[] range = GameApp.getRange();
			int minBet = range[0];
			int maxBet = range[1];
			if ((GameApp.userInfo.flags & 0x200) > 0)
			{
				maxBet *= 10;
			}
			else if ((GameApp.userInfo.flags & 0x100) > 0)
			{
				maxBet *= 5;
			}
			else if ((GameApp.userInfo.flags & 0x80) > 0)
			{
				maxBet <<= 1;
			}
			if (amount < minBet)
			{
				GameApp.showPopup(-1, "Vui lòng nhập tiền cược không nhỏ hơn " + minBet + "$", this);
				return;
			}
			if (amount > maxBet)
			{
				GameApp.showPopup(-1, "Vui lòng nhập tiền cược không lớn hơn " + maxBet + "$", this);
				return;
			}
			// Only an amount inside the range reaches the server.
			GameApp.gameSession.sendMessage(CharMetrics.command89(amount));
		}
	}

	/**
	 * Opens the leave confirmation.
	 */
	private void requestLeave()
	{
		// Single-player opens screen 56 directly; otherwise screen 3 gets the current room as its
		// argument.
		if (GameBoardScreen.isSinglePlayer)
		{
			GameApp.startScreenWithArgs(this, 56, true, null);
			return;
		}
		GameApp.startScreenWithArgs(this, 3, false, new Object[] {new Integer(GameApp.userInfo.currentRoom)});
	}

	/**
	 * Handles a move from the server; flag 4 stops the local
	 * player's turn timer.
	 */
	public void onMoveReceived(int playerId, int flags, byte[] data, int extra)
	{
		// A move by anyone but the local user plays sound 0.
		if (playerId != GameApp.userInfo.id)
		{
			GameApp.restartSound(0);
		}
		// Bit 4 zeroes the countdown and marks an action pending; turnStarted stays true, yet
		// onUpdate's expiry branch sees countdownTimer 0 and does not fire.
		if ((flags & 4) == 4)
		{
			this.actionPending = true;
			this.timerRunning = false;
			this.countdownMs = 0;
			this.countdownTimer = 0;
		}
	}

	/**
	 * Updates the stake, rebuilds the header text and clears every
	 * player's ready state.
	 */
	public final void setStake(int newStake)
	{
		GameBoardScreen.stake = newStake;
		// The title here comes from gameType, whereas resetState uses GameApp.selectedIndex.
		this.defaultSoftKeys = "" + GameBoardScreen.getGameTitle(this.gameType) + ", "
				+ "" + " " + this.tableId + ", "
				+ "" + " " + GameApp.userInfo.currentRoom + ", "
				+ "" + " " + ByteUtils.formatNumber(GameBoardScreen.stake, '.') + "$";
		// A stake change clears every ready state so players confirm again, and startTimer re-arms
		// the local ready countdown.
		int count = this.seats.size();
		for (int i = 0; i < count; i++)
		{
			PlayerSlot player = (PlayerSlot) this.seats.elementAt(i);
			player.ready = 0;
		}
		this.startTimer();
		this.refreshSoftKeys();
		GameApp.resetRepaintTimer();
	}

	/**
	 * Updates the soft key labels for the current phase.
	 */
	public final void refreshSoftKeys()
	{
		// With an overlay active the base class chooses the keys.
		if (!this.hasActiveOverlay())
		{
			if (this.phase == 0)
			{
				if (GameBoardScreen.friendIndex == -1)
				{
					PlayerSlot player = (PlayerSlot) this.seats.elementAt(0);
					// A ready seat gets right key id -1, any other id 1; during the ready
					// countdown the right label is swapped on odd seconds, which is why onUpdate
					// refreshes once per second.
					int rightId = player.ready == 1 ? -1 : 1;
					String right = player.ready == 1 ? "" : "";
					if (this.readyCountdown && this.countdownTimer % 2 == 1)
					{
						right = "";
					}
					this.setSoftKeys(1, rightId, "Menu", right);
					return;
				}
				this.setSoftKeys(1, 1, "Menu", "Thoát");
				return;
			}
			if (this.phase == 1)
			{
				// While playing, each game builds its own soft keys.
				this.buildGameMenu();
				return;
			}
			if (this.phase == 2)
			{
				this.setSoftKeys(1, 1, "", "Thoát");
				return;
			}
		}
		else
		{
			super.refreshSoftKeys();
		}
	}

	/**
	 * Game-specific soft key update while playing.
	 */
	protected void buildGameMenu()
	{
		// Dispatches for every game id from 1 to 20, in the same way as onTimeout.
		switch (GameApp.selectedIndex)
		{
			case 1:
				((CaroBoardScreen) this).buildGameMenu();
				break;
			case 2:
				((CChessBoardScreen) this).buildGameMenu();
				break;
			case 3:
				((KChessBoardScreen) this).buildGameMenu();
				break;
			case 4:
				((CardTLMBBoardScreen) this).buildGameMenu();
				break;
			case 5:
				((CardTLMNNormalBoardScreen) this).buildGameMenu();
				break;
			case 6:
				((CardTalaBoardScreen) this).buildGameMenu();
				break;
			case 7:
				((Card3CardsBoardScreen) this).buildGameMenu();
				break;
			case 8:
				((CardXidachBoardScreen) this).buildGameMenu();
				break;
			case 9:
				((CardLiengBoardScreen) this).buildGameMenu();
				break;
			case 10:
				((CardXitoBoardScreen) this).buildGameMenu();
				break;
			case 11:
				((CardBinhBoardScreen) this).buildGameMenu();
				break;
			case 12:
				((CardChanBoardScreen) this).buildGameMenu();
				break;
			case 13:
				((CardTanBoardScreen) this).buildGameMenu();
				break;
			case 14:
				((CaNguaBoardScreen) this).buildGameMenu();
				break;
			case 15:
				((BattleShipBoardScreen) this).buildGameMenu();
				break;
			case 16:
				((BauCuaBoardScreen) this).buildGameMenu();
				break;
			case 17:
				((CardPokerBoardScreen) this).buildGameMenu();
				break;
			case 18:
				((CardTLMNNewBoardScreen) this).buildGameMenu();
				break;
			case 19:
				((CardTLMNDemlaBoardScreen) this).buildGameMenu();
				break;
			case 20:
				((CardXamBoardScreen) this).buildGameMenu();
				break;
		}
	}

	/**
	 * Shows a chat bubble for the player with the given id and
	 * plays a sound.
	 */
	public final void setSeatChat(int playerId, String text)
	{
		// Chat uses message type 0 and plays sound 1; an unknown id is ignored.
		PlayerSlot player = this.findSeat(playerId);
		if (player != null)
		{
			GameApp.restartSound(1);
			player.panel.addMessage(text, 0);
			GameApp.resetRepaintTimer();
		}
	}

	/**
	 * Shows a speech bubble for the player with the given id.
	 */
	public final void setSeatBubble(int playerId, String text)
	{
		PlayerSlot player = this.findSeat(playerId);
		if (player != null)
		{
			// Bubbles use message type 1 and play no sound.
			player.panel.addMessage(text, 1);
			GameApp.resetRepaintTimer();
		}
	}

	/**
	 * Shows a speech bubble for the given player.
	 */
	public static void showSeatBubble(PlayerSlot player, String text)
	{
		// Null-safe static form used by announceResult.
		if (player == null)
		{
			return;
		}
		player.panel.addMessage(text, 1);
		GameApp.resetRepaintTimer();
	}

	/**
	 * Returns layout info [x, y, type] for a player's seat
	 * based on their position (1=bottom, 2=right, 3=top, 4=left).
	 */
	protected int[] getSeatLayout(int seatIndex)
	{
		int halfW = this.getScreenWidth();
		int halfH = this.getScreenHeight();
		// Sizes come from AppResources.leftMargin rather than the loaded avatar, so every seat is
		// laid out as the same square.
		int avatarW = AppResources.leftMargin;
		int avatarH = AppResources.leftMargin;

		PlayerSlot player = (PlayerSlot) this.seats.elementAt(seatIndex);
		if (player.position == 1)
		{
			// The shift binds after + and -: with width 240 and leftMargin 40, x = (240 + 40 - 24)
			// >> 1 = 128.
			return new int[] {halfW + avatarW - 24 >> 1, halfH - avatarH - 35, 0};
		}
		if (player.position == 2)
		{
			// Only the right-hand seat, position 2, returns type 1.
			return new int[] {halfW - avatarW - 1, halfH - avatarH - 15 >> 1, 1};
		}
		if (player.position == 3)
		{
			return new int[] {halfW + avatarW - 24 >> 1, 21, 0};
		}
		if (player.position == 4)
		{
			return new int[] {avatarW + 1, halfH - avatarH - 15 >> 1, 0};
		}
		// Positions outside 1 to 4 yield [0, 0, 0].
		return new int[] {0, 0, 0};
	}

	/**
	 * Draws all player seats: avatars, turn highlight and names;
	 * with details also ready badges, level icons, balance and
	 * host badge.
	 */
	protected void paintSeats(Graphics g, boolean showDetails)
	{
		int halfW = this.getScreenWidth();
		int halfH = this.getScreenHeight();
		int seatCount = this.seats.size();
		for (int i = 0; i < seatCount; i++)
		{
			PlayerSlot player = (PlayerSlot) this.seats.elementAt(i);
			int avatarW = AppResources.leftMargin;
			int avatarH = AppResources.leftMargin;
			// Avatars load on first paint and stay stored in the seat.
			if (player.avatarId != -1 && player.avatar == null)
			{
				player.avatar = ImageCache.getInstance().getImage(player.avatarId, (byte) 1);
			}

			if (player.position == 1)
			{
				if (player.avatar != null)
				{
					// Bottom seat: avatar centered half an avatar above height - 35, framed in
					// dark gray.
					g.drawImage(player.avatar, halfW - 24 >> 1, halfH - 35 - (avatarW >> 1), 3);
					g.setColor(2105376);
					g.drawRect(halfW - avatarW - 24 >> 1, halfH - avatarH - 35, avatarW, avatarH);
				}
				// The bottom seat gets its blinking turn frame only while the user is not seated;
				// the other positions blink whenever it is their turn in phase 1.
				if (GameBoardScreen.friendIndex != -1 && this.phase == 1 && this.turnSeat == i)
				{
					// Red on odd seconds and dark gray on even ones, so the frame blinks once per
					// second.
					if (this.countdownTimer % 2 == 1)
					{
						g.setColor(16711680);
					}
					else
					{
						g.setColor(2105376);
					}
					g.drawRect(halfW - avatarW - 24 >> 1, halfH - avatarH - 35, avatarW, avatarH);
				}
				// Details are a badge from image 54 when ready is 1, frame level - 1 of the 9
				// frames in image 12, the balance text and image 55 for the host.
				if (showDetails)
				{
					if (player.ready == 1)
					{
						g.drawImage(ImageCache2.getInstance().getImage(54), halfW - avatarW - 24 >> 1, halfH - avatarH - 35, 20);
					}
					ByteUtils.drawFrame(g, halfW + avatarW - 24 >> 1, halfH - avatarH - 35, 20, ImageCache2.getInstance().getImage(12), player.level - 1, 9);
					GameApp.blackFont.drawString(g, player.balanceText, halfW + avatarW - 24 >> 1, halfH - avatarH - 15, 20);
					if (player.host)
					{
						g.drawImage(ImageCache2.getInstance().getImage(55), (halfW + avatarW - 24 >> 1) - 16, halfH - avatarH - 35, 20);
					}
				}
				// Names are clipped to the avatar width plus 24.
				GameApp.blackFont.drawStringClipped(g, player.name, halfW >> 1, halfH - 35, avatarW + 24, 17);
			}
			else if (player.position == 2)
			{
				if (player.avatar != null)
				{
					// Right seat: avatar centered 1 px in from the right edge, vertically around
					// (height - 15) / 2.
					g.drawImage(player.avatar, halfW - 1 - (avatarW >> 1), halfH - 15 >> 1, 3);
					g.setColor(2105376);
					g.drawRect(halfW - avatarW - 1, halfH - avatarH - 15 >> 1, avatarW, avatarH);
				}
				if (this.phase == 1 && this.turnSeat == i)
				{
					if (this.countdownTimer % 2 == 1)
					{
						g.setColor(16711680);
					}
					else
					{
						g.setColor(2105376);
					}
					g.drawRect(halfW - avatarW - 1, halfH - avatarH - 15 >> 1, avatarW, avatarH);
				}
				if (showDetails)
				{
					if (player.ready == 1)
					{
						g.drawImage(ImageCache2.getInstance().getImage(54), halfW - 1, halfH - avatarH - 15 >> 1, 24);
					}
					ByteUtils.drawFrame(g, halfW - avatarW - 25, halfH - avatarH - 15 >> 1, 20, ImageCache2.getInstance().getImage(12), player.level - 1, 9);
					GameApp.blackFont.drawString(g, player.balanceText, halfW - avatarW - 1, halfH - avatarH + 25 >> 1, 24);
					if (player.host)
					{
						g.drawImage(ImageCache2.getInstance().getImage(55), halfW - avatarW + 15, halfH - avatarH - 15 >> 1, 24);
					}
				}
				GameApp.blackFont.drawStringClipped(g, player.name, halfW - 1, halfH + avatarH - 15 >> 1, avatarW + 24, 24);
			}
			else if (player.position == 3)
			{
				if (player.avatar != null)
				{
					g.drawImage(player.avatar, halfW - 24 >> 1, 21 + (avatarH >> 1), 3);
					g.setColor(2105376);
					g.drawRect(halfW - avatarW - 24 >> 1, 21, avatarW, avatarH);
				}
				if (this.phase == 1 && this.turnSeat == i)
				{
					if (this.countdownTimer % 2 == 1)
					{
						g.setColor(16711680);
					}
					else
					{
						g.setColor(2105376);
					}
					g.drawRect(halfW - avatarW - 24 >> 1, 21, avatarW, avatarH);
				}
				if (showDetails)
				{
					if (player.ready == 1)
					{
						g.drawImage(ImageCache2.getInstance().getImage(54), halfW - avatarW - 24 >> 1, 21, 20);
					}
					ByteUtils.drawFrame(g, halfW + avatarW - 24 >> 1, 21, 20, ImageCache2.getInstance().getImage(12), player.level - 1, 9);
					GameApp.blackFont.drawString(g, player.balanceText, halfW + avatarW - 24 >> 1, 41, 20);
					if (player.host)
					{
						g.drawImage(ImageCache2.getInstance().getImage(55), (halfW + avatarW - 24 >> 1) - 16, 21, 20);
					}
				}
				GameApp.blackFont.drawStringClipped(g, player.name, halfW >> 1, avatarH + 21, avatarW + 24, 17);
			}
			else if (player.position == 4)
			{
				if (player.avatar != null)
				{
					g.drawImage(player.avatar, 1 + (avatarW >> 1), halfH - 15 >> 1, 3);
					g.setColor(2105376);
					g.drawRect(1, halfH - avatarH - 15 >> 1, avatarW, avatarH);
				}
				if (this.phase == 1 && this.turnSeat == i)
				{
					if (this.countdownTimer % 2 == 1)
					{
						g.setColor(16711680);
					}
					else
					{
						g.setColor(2105376);
					}
					g.drawRect(1, halfH - avatarH - 15 >> 1, avatarW, avatarH);
				}
				if (showDetails)
				{
					if (player.ready == 1)
					{
						g.drawImage(ImageCache2.getInstance().getImage(54), 1, halfH - avatarH - 15 >> 1, 20);
					}
					ByteUtils.drawFrame(g, avatarW + 1, halfH - avatarH - 15 >> 1, 20, ImageCache2.getInstance().getImage(12), player.level - 1, 9);
					GameApp.blackFont.drawString(g, player.balanceText, avatarW + 1, halfH - avatarH + 25 >> 1, 20);
					if (player.host)
					{
						g.drawImage(ImageCache2.getInstance().getImage(55), avatarW - 15, halfH - avatarH - 15 >> 1, 20);
					}
				}
				GameApp.blackFont.drawStringClipped(g, player.name, 1, halfH + avatarH - 15 >> 1, avatarW + 24, 20);
			}
		}
	}

	/**
	 * Draws the chat panel of every seat on the board.
	 */
	protected void paintSeatChips(Graphics g)
	{
		int halfW = this.getScreenWidth();
		int halfH = this.getScreenHeight();

		int seatCount = this.seats.size();
		for (int i = 0; i < seatCount; i++)
		{
			PlayerSlot player = (PlayerSlot) this.seats.elementAt(i);
			// The bottom panel is anchored bottom-center (33) at height - 40; the others hang from
			// top-center (17).
			if (player.position == 1)
			{
				player.panel.paintLines(g, halfW >> 1, halfH - 40, 33);
			}
			else if (player.position == 2)
			{
				player.panel.paintLines(g, halfW - 50, (halfH >> 1) - 20, 17);
			}
			else if (player.position == 3)
			{
				player.panel.paintLines(g, halfW >> 1, 30, 17);
			}
			else if (player.position == 4)
			{
				player.panel.paintLines(g, 50, (halfH >> 1) - 20, 17);
			}
		}
	}

	/**
	 * Returns the board screen for the given game id, creating it
	 * by class name on first use.
	 */
	public static GameBoardScreen createScreen(int gameId)
	{
		// The id-to-class table is filled once, on first use.
		if (GameBoardScreen.screenClassNames == null)
		{
			GameBoardScreen.screenClassNames = new Hashtable();
			GameBoardScreen.screenClassNames.put(new Integer(1), "vn.com.garvador.bigone.caro.CaroBoardScreen");
			GameBoardScreen.screenClassNames.put(new Integer(2), "vn.com.garvador.bigone.cchess.CChessBoardScreen");
			GameBoardScreen.screenClassNames.put(new Integer(3), "vn.com.garvador.bigone.kingchess.KChessBoardScreen");
			GameBoardScreen.screenClassNames.put(new Integer(14), "vn.com.garvador.bigone.cangua.CaNguaBoardScreen");
			GameBoardScreen.screenClassNames.put(new Integer(15), "vn.com.garvador.bigone.battleship.BattleShipBoardScreen");
			GameBoardScreen.screenClassNames.put(new Integer(16), "vn.com.garvador.bigone.baucua.BauCuaBoardScreen");
			GameBoardScreen.screenClassNames.put(new Integer(12), "vn.com.garvador.bigone.chan.CardChanBoardScreen");
			GameBoardScreen.screenClassNames.put(new Integer(4), "vn.com.garvador.bigone.cardgame.CardTLMBBoardScreen");
			GameBoardScreen.screenClassNames.put(new Integer(5), "vn.com.garvador.bigone.cardgame.CardTLMNNormalBoardScreen");
			GameBoardScreen.screenClassNames.put(new Integer(6), "vn.com.garvador.bigone.cardgame.CardTalaBoardScreen");
			GameBoardScreen.screenClassNames.put(new Integer(7), "vn.com.garvador.bigone.cardgame.Card3CardsBoardScreen");
			GameBoardScreen.screenClassNames.put(new Integer(8), "vn.com.garvador.bigone.cardgame.CardXidachBoardScreen");
			GameBoardScreen.screenClassNames.put(new Integer(11), "vn.com.garvador.bigone.cardgame.CardBinhBoardScreen");
			GameBoardScreen.screenClassNames.put(new Integer(13), "vn.com.garvador.bigone.cardgame.CardTanBoardScreen");
			GameBoardScreen.screenClassNames.put(new Integer(9), "vn.com.garvador.bigone.cardgame.CardLiengBoardScreen");
			GameBoardScreen.screenClassNames.put(new Integer(10), "vn.com.garvador.bigone.cardgame.CardXitoBoardScreen");
			GameBoardScreen.screenClassNames.put(new Integer(17), "vn.com.garvador.bigone.cardgame.CardPokerBoardScreen");
			GameBoardScreen.screenClassNames.put(new Integer(18), "vn.com.garvador.bigone.cardgame.CardTLMNNewBoardScreen");
			GameBoardScreen.screenClassNames.put(new Integer(19), "vn.com.garvador.bigone.cardgame.CardTLMNDemlaBoardScreen");
			GameBoardScreen.screenClassNames.put(new Integer(20), "vn.com.garvador.bigone.cardgame.CardXamBoardScreen");
		}
		Integer key = new Integer(gameId);
		// One instance per id is cached and reused, so per-board fields persist across visits
		// until overwritten.
		GameBoardScreen screen = (GameBoardScreen) GameBoardScreen.screenCache.get(key);

		if (screen == null)
		{
			// Construction goes through Class.forName and newInstance, and the new board's
			// constructor runs initLayout against GameApp.selectedIndex, so gameId should equal
			// the current selection as currentScreen2 ensures; an unknown id hands null to
			// forName, and that or any construction failure is swallowed, returning null without
			// caching so the next call tries again.
			try
			{
				Class cls = Class.forName((String) GameBoardScreen.screenClassNames.get(key));
				screen = (GameBoardScreen) cls.newInstance();
				GameBoardScreen.screenCache.put(key, screen);
			}
			catch (Exception e)
			{
			}
		}
		return screen;
	}

	/**
	 * Returns the board screen for the current game.
	 */
	public static GameBoardScreen currentScreen2()
	{
		return GameBoardScreen.createScreen(GameApp.selectedIndex);
	}

	/**
	 * Returns false for games 11 and 16, true for all others.
	 */
	public static boolean hasChatSupport(int gameId)
	{
		switch (gameId)
		{
			case 11:
			case 16:
				return false;
			default:
				return true;
		}
	}

	public static void initStatics()
	{
	}

	/**
	 * Finds a seat in the seats vector by id, returning null
	 * if no seat with that id exists.
	 */
	public final PlayerSlot findSeat(int playerId)
	{
		// Linear scan returning the first seat with that id.
		int count = this.seats.size();
		for (int i = 0; i < count; i++)
		{
			PlayerSlot player = (PlayerSlot) this.seats.elementAt(i);
			if (player.id == playerId)
			{
				return player;
			}
		}
		return null;
	}

	/**
	 * Finds the index of a seat by player id, returning -1 if not found.
	 */
	public final int indexOfSeat(int playerId)
	{
		int count = this.seats.size();
		for (int i = 0; i < count; i++)
		{
			PlayerSlot player = (PlayerSlot) this.seats.elementAt(i);
			if (player.id == playerId)
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Sets the board phase and stores state data.
	 */
	public final void setState(int newPhase, byte[] data)
	{
		this.phase = newPhase;
		this.stateData = data;
	}

	/**
	 * Stores state data (board state payload) received from server.
	 */
	public final void setStateData(byte[] data)
	{
		this.stateData = data;
	}

	/**
	 * Stores game status byte and result data from server.
	 */
	public final void setStatusData(byte status, byte[] data)
	{
		this.statusCode = status;
		this.resultData = data;
	}

	/**
	 * While playing, restarts the turn timer and recounts the
	 * players that have already finished.
	 */
	public final void prepareNextRound()
	{
		// Only while playing: refills the turn countdown and restarts it with nothing pending.
		if (this.phase == 1)
		{
			this.countdownTimer = this.turnTimeMs / 1000;
			this.countdownMs = this.turnTimeMs;
			this.turnStarted = true;
			this.actionPending = false;
			this.timerRunning = true;
			this.showTimer = true;
			this.timerPaused = false;
			// finishCount is rebuilt in one pass: seqNum starts at 1 and steps each time a seat's
			// slot is at least seqNum. With slots [1, 2, -1, -1] in seat order it reaches 3,
			// giving finishCount 2; unranked seats, slot -1, never step it.
			byte seqNum = 1;
			int seq2Size = this.seats.size();
			for (int i = 0; i < seq2Size; i++)
			{
				if (seqNum <= ((PlayerSlot) this.seats.elementAt(i)).slot)
				{
					seqNum++;
				}
			}
			this.finishCount = seqNum - 1;
			this.freshRound = false;
			return;
		}
		// Outside play the count simply resets.
		this.finishCount = 0;
	}

	/**
	 * Sorts seats by position.
	 */
	public final void sortSeats()
	{
		// Exchange sort by ascending position: [3, 1, 2] becomes [1, 3, 2] and then [1, 2, 3].
		// Equal positions keep no fixed order, and turnSeat and the rule that seat 0 is local
		// refer to indexes, so they see the new order.
		int size = this.seats.size();
		for (int i = 0; i < size - 1; i++)
		{
			for (int j = i + 1; j < size; j++)
			{
				PlayerSlot s1 = (PlayerSlot) this.seats.elementAt(i);
				PlayerSlot s2 = (PlayerSlot) this.seats.elementAt(j);
				if (s1.position > s2.position)
				{
					this.seats.setElementAt(s2, i);
					this.seats.setElementAt(s1, j);
				}
			}
		}
	}

	/**
	 * Handles an action result from the server: 0 only clears the
	 * pending flag, anything else is passed to onTurnWaiting.
	 */
	public final void onActionResult(int playerId, byte result)
	{
		// Result 0 only releases the pending action; any other value goes to onTurnWaiting, which
		// receives the player id.
		if (result == 0)
		{
			this.actionPending = false;
			GameApp.resetRepaintTimer();
			return;
		}
		this.onTurnWaiting(playerId);
	}

	/**
	 * Disables menu item 5 and clears the pending action.
	 */
	protected void onTurnWaiting(int seatIndex)
	{
		// Item 5 is turned off for a seated user when a menu exists.
		if (GameBoardScreen.friendIndex == -1 && this.menu != null)
		{
			this.menu.setItemEnabled(5, false);
		}
		this.responseState = 2;
		this.actionPending = false;
		GameApp.resetRepaintTimer();
	}

	/**
	 * Disables menu item 5 and clears the pending action.
	 */
	protected void onTurnSkipped(int seatIndex)
	{
		// Same effects as onTurnWaiting.
		if (GameBoardScreen.friendIndex == -1 && this.menu != null)
		{
			this.menu.setItemEnabled(5, false);
		}
		this.responseState = 2;
		this.actionPending = false;
		GameApp.resetRepaintTimer();
	}

	/**
	 * Sends the chosen quick chat text to the server and shows it
	 * as the local player's bubble.
	 */
	protected final void onOption(int dialogId)
	{
		// The base class runs first; only if it left no dialog open is the choice treated as an
		// emoticon, indexing GameApp.emoticonCodes by dialogId.
		super.onOption(dialogId);
		if (!this.dialogOpen)
		{
			// The code is shown in the local bubble and sent as chat text.
			this.setSeatChat(GameApp.userInfo.id, GameApp.emoticonCodes[dialogId]);
			GameApp.gameSession.sendText(GameApp.emoticonCodes[dialogId]);
			this.editorOpen = false;
			this.refreshSoftKeys();
			GameApp.resetRepaintTimer();
		}
	}

	/**
	 * Returns true for games 1, 2 and 3.
	 */
	public static boolean isTwoPlayerGame(int gameId)
	{
		switch (gameId)
		{
			case 1:
			case 2:
			case 3:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Returns the maximum number of seats per game type.
	 */
	public static int getMaxSeats(int gameId)
	{
		// Unknown ids give 0, which makes startTimer's more-than-two test false and never matches
		// a seat count.
		switch (gameId)
		{
			case 1:
			case 2:
			case 3:
			case 15:
				return 2;
			case 4:
			case 5:
			case 6:
			case 11:
			case 12:
			case 13:
			case 14:
			case 18:
			case 19:
			case 20:
				return 4;
			case 7:
			case 9:
			case 16:
			case 17:
				return 6;
			case 8:
			case 10:
				return 5;
			default:
				return 0;
		}
	}

	/**
	 * Returns the full game title string for the given game type.
	 */
	public static String getFullTitle(int gameId)
	{
		// Ids without a case return the empty string.
		String title = "";
		switch (gameId)
		{
			case 1:
				title = "Caro";
				break;
			case 2:
				title = "";
				break;
			case 3:
				title = "";
				break;
			case 4:
				title = "";
				break;
			case 5:
				title = "Tiến lên miền Nam";
				break;
			case 6:
				title = "";
				break;
			case 7:
				title = "";
				break;
			case 8:
				title = "";
				break;
			case 9:
				title = "Liêng";
				break;
			case 10:
				title = "";
				break;
			case 11:
				title = "Binh";
				break;
			case 12:
				title = "";
				break;
			case 13:
				title = "";
				break;
			case 14:
				title = "";
				break;
			case 15:
				title = "";
				break;
			case 16:
				title = "";
				break;
			case 17:
				title = "Poker";
				break;
			case 18:
				title = "Tiến lên miền Nam Mới";
				break;
			case 19:
				title = "Tiến lên miền Nam Đếm lá";
				break;
			case 20:
				title = "";
				break;
		}
		return title;
	}

	/**
	 * Returns the game title string for the given game type.
	 */
	public static String getGameTitle(int gameId)
	{
		String title = "";
		switch (gameId)
		{
			case 1:
				title = "Caro";
				break;
			case 2:
				title = "";
				break;
			case 3:
				title = "";
				break;
			case 4:
				title = "";
				break;
			case 5:
				title = "";
				break;
			case 6:
				title = "";
				break;
			case 7:
				title = "";
				break;
			case 8:
				title = "";
				break;
			case 9:
				title = "Liêng";
				break;
			case 10:
				title = "";
				break;
			case 11:
				title = "Binh";
				break;
			case 12:
				title = "";
				break;
			case 13:
				title = "";
				break;
			case 14:
				title = "";
				break;
			case 15:
				title = "";
				break;
			case 16:
				title = "";
				break;
			case 17:
				title = "Poker";
				break;
			case 18:
				title = "";
				break;
			case 19:
				title = "";
				break;
			case 20:
				title = "";
				break;
		}
		return title;
	}

	/**
	 * Counts the seats whose ready state is not 3 (finished).
	 */
	protected final int countActiveSeats()
	{
		int activeCount = 0;
		int count = this.seats.size();
		for (int i = 0; i < count; i++)
		{
			PlayerSlot player = (PlayerSlot) this.seats.elementAt(i);
			if (player.ready != 3)
			{
				activeCount++;
			}
		}
		return activeCount;
	}

	/**
	 * Shows the result of a finished player as a speech bubble.
	 */
	public final void announceResult(PlayerSlot player)
	{
		String text = "";
		// Two-seat games always use the maxrank wording; larger games pick their wording by id.
		int maxRank = GameBoardScreen.getMaxSeats(GameApp.selectedIndex);
		boolean tractor = false;
		boolean maxrank = false;
		if (maxRank != 2)
		{
			switch (GameApp.selectedIndex)
			{
				case 7:
				case 10:
				case 13:
				case 14:
				case 15:
				case 17:
					tractor = true;
					break;
				case 8:
				case 9:
				case 11:
				case 12:
				case 16:
				case 20:
					maxrank = true;
					break;
			}
		}
		else
		{
			maxrank = true;
		}

		// tractor games only tell rank 1 apart from everything else.
		if (tractor)
		{
			if (player.slot == 1)
			{
				text = "Thắng";
			}
			else
			{
				text = "Thua";
			}
		}
		else if (maxrank)
		{
			// maxrank games tell rank 1, rank 0 and any other rank apart.
			if (player.slot == 1)
			{
				text = "Thắng";
			}
			else if (player.slot == 0)
			{
				text = "Thua";
			}
			else
			{
				text = "";
			}
		}
		else
		{
			// Other games pick a text per rank 1 to 4 and a separate text for last place, taken as
			// a rank above 1 equal to countActiveSeats; since markSeatFinished gives the seat
			// ready value 3 only after this call, the announced player is still counted.
			switch (player.slot)
			{
				case 1:
					text = "";
					break;
				case 2:
					text = "";
					break;
				case 3:
					text = "";
					break;
				case 4:
					text = "";
					break;
			}
			if (player.slot > 1 && player.slot == this.countActiveSeats())
			{
				text = "";
			}
		}

		// In the per-rank branch a rank of 0 or -1 produces no bubble.
		if (player.slot > 0 || tractor || maxrank)
		{
			GameBoardScreen.showSeatBubble(player, text);
		}
	}

	/**
	 * Gives the player at the given index the next finishing rank
	 * and, unless showResult is true, announces the result.
	 */
	protected final void markSeatFinished(int index, boolean showResult)
	{
		// Ranks count up from 1 in finishing order: the first call after startGame gives slot 1,
		// the next slot 2. The bubble is shown only when showResult is false, and ready becomes 3
		// afterwards.
		this.finishCount++;
		PlayerSlot player = (PlayerSlot) this.seats.elementAt(index);
		player.slot = (byte) this.finishCount;
		if (!showResult)
		{
			this.announceResult(player);
		}
		player.ready = 3;
	}

	/**
	 * Returns the player ranked first, or null.
	 */
	protected final PlayerSlot getWinnerSeat()
	{
		// Returns the first seat with slot 1, or null while nobody holds rank 1.
		int count = this.seats.size();
		for (int i = 0; i < count; i++)
		{
			PlayerSlot player = (PlayerSlot) this.seats.elementAt(i);
			if (player.slot == 1)
			{
				return player;
			}
		}
		return null;
	}

	/**
	 * Draws avatars, names and the turn timer for a two-player
	 * layout (second seat at the top, others at the bottom).
	 */
	protected final void paintPlayerAvatars(Graphics g, int playerCount)
	{
		int halfW = this.getScreenWidth();
		int halfH = this.getScreenHeight();
		int avatarSize = AppResources.leftMargin;

		for (int i = 0; i < this.seats.size(); i++)
		{
			PlayerSlot player = (PlayerSlot) this.seats.elementAt(i);

			// Seat 1 is drawn at the top, y 1; every other seat at the bottom, leftMargin + 40
			// above the bottom edge.
			int baseY = i == 1 ? 1 : halfH - AppResources.leftMargin - 40;

			if (this.phase == 1 && i == this.turnSeat && this.timerRunning && !GameBoardScreen.isSinglePlayer)
			{
				int barWidth = ImageCache2.getInstance().getImage(59).getWidth();
				int barHeight = ImageCache2.getInstance().getImage(59).getHeight();
				// The center is x = (width + leftMargin - playerCount) >> 2, e.g. width 240,
				// leftMargin 40 and playerCount 0 give 70; the timer bar's right edge sits at that
				// center plus half the bar width, minus 9.
				int barCenterX = (halfW + avatarSize - playerCount >> 2) + (barWidth >> 1);
				int barX = barCenterX - 9;
				int barY = baseY;
				g.drawImage(ImageCache2.getInstance().getImage(59), barX, barY, 24);
				// Same blink rule as paintContent's turn bar, with dark gray instead of white.
				if (1000 * this.countdownTimer <= this.warningThreshold && this.countdownTimer % 2 == 1)
				{
					g.setColor(16711680);
				}
				else
				{
					g.setColor(2105376);
				}
				g.drawRect(barX - barWidth - 1, barY - 1, barWidth + 1, barHeight + 1);
				g.setColor(0);
				g.fillRect(barX - barWidth * (this.turnTimeMs / 1000 - this.countdownTimer) / (this.turnTimeMs / 1000), barY, barWidth * (this.turnTimeMs / 1000 - this.countdownTimer) / (this.turnTimeMs / 1000), barHeight);
				GameApp.blackFont.drawString(g, String.valueOf(this.countdownTimer), barX + 5, barY - 5, 20);
			}

			// Avatars are fetched lazily when the seat is flagged selected or has an avatar id.
			if (player.selected || player.avatarId != -1)
			{
				if (player.avatar == null)
				{
					player.avatar = ImageCache.getInstance().getImage(player.avatarId, (byte) 1);
				}

				// Selected seats draw the avatar centered without a frame; others draw it
				// top-centered with a dark gray frame.
				if (player.selected)
				{
					g.drawImage(player.avatar, halfW + avatarSize - playerCount >> 2, baseY + 14 + (AppResources.leftMargin >> 1), 3);
				}
				else if (player.avatar != null)
				{
					g.drawImage(player.avatar, halfW + avatarSize - playerCount >> 2, baseY + 14, 17);
					g.setColor(2105376);
					g.drawRect((halfW + avatarSize - playerCount >> 2) - (AppResources.leftMargin >> 1), baseY + 14, AppResources.leftMargin, AppResources.leftMargin);
				}

				if (this.phase == 1 && i == this.turnSeat)
				{
					if (this.countdownTimer % 2 == 1)
					{
						g.setColor(16711680);
					}
					else
					{
						g.setColor(2105376);
					}
					g.drawRect((halfW + avatarSize - playerCount >> 2) - (AppResources.leftMargin >> 1), baseY + 14, AppResources.leftMargin, AppResources.leftMargin);
				}
			}
			// Names are clipped to leftMargin width below the avatar.
			GameApp.blackFont.drawStringClipped(g, player.name, halfW + avatarSize - playerCount >> 2, baseY + 14 + AppResources.leftMargin, AppResources.leftMargin, 17);
		}
	}

	/**
	 * Fills the popup list with every other player, in the given
	 * list mode.
	 */
	private void showPlayerMenu(int selectedSeat)
	{
		// The parameter becomes the list offset, the mode onListSelect branches on; the local user
		// is left out by id.
		this.listBox = new InputPage("", GameApp.whiteFont, 131, 5, GameApp.gameCanvas);
		this.listBox.setOffset(selectedSeat);
		int count = this.seats.size();
		for (int i = 0; i < count; i++)
		{
			PlayerSlot player = (PlayerSlot) this.seats.elementAt(i);
			if (player.id != GameApp.userInfo.id)
			{
				this.listBox.addItemFull(player.id, player.name, ImageCache2.getInstance().getImage(10), player.type + 1, 3, false);
			}
		}
		this.listBox.layout();
	}

	/**
	 * On pointer press within the top-left 20x20 area, opens the
	 * chat input.
	 */
	public void onPointerPressed(int x, int y)
	{
		// The hit area is 0 to 20 inclusive on both axes, around the chat icon paintContent draws
		// at (8, 8); the press still reaches the base handler.
		if (!this.hasActiveOverlay() && !GameBoardScreen.isSinglePlayer && GameBoardScreen.friendIndex == -1 && x >= 0 && x <= 20 && y >= 0 && y <= 20)
		{
			this.dialog.setReadOnly(true);
			this.dialog.addMode(0);
			this.dialogText = "";
			this.dialogId = MessageBox.mode4;
			this.dialogOpen = true;
			this.refreshSoftKeys();
			GameApp.resetRepaintTimer();
		}
		super.onPointerPressed(x, y);
	}

	/**
	 * Game-specific layout initialization; marks the layout ready.
	 */
	protected void initLayout()
	{
		// Ids 1 to 20 except 16 have a case; layoutReady becomes true after the switch in every
		// case.
		switch (GameApp.selectedIndex)
		{
			case 1:
				((CaroBoardScreen) this).initLayout();
				break;
			case 2:
				((CChessBoardScreen) this).initLayout();
				break;
			case 3:
				((KChessBoardScreen) this).initLayout();
				break;
			case 4:
				((CardTLMBBoardScreen) this).initLayout();
				break;
			case 5:
				((CardTLMNNormalBoardScreen) this).initLayout();
				break;
			case 6:
				((CardTalaBoardScreen) this).initLayout();
				break;
			case 7:
				((Card3CardsBoardScreen) this).initLayout();
				break;
			case 8:
				((CardXidachBoardScreen) this).initLayout();
				break;
			case 9:
				((CardLiengBoardScreen) this).initLayout();
				break;
			case 10:
				((CardXitoBoardScreen) this).initLayout();
				break;
			case 11:
				((CardBinhBoardScreen) this).initLayout();
				break;
			case 12:
				((CardChanBoardScreen) this).initLayout();
				break;
			case 13:
				((CardTanBoardScreen) this).initLayout();
				break;
			case 14:
				((CaNguaBoardScreen) this).initLayout();
				break;
			case 15:
				((BattleShipBoardScreen) this).initLayout();
				break;
			case 17:
				((CardPokerBoardScreen) this).initLayout();
				break;
			case 18:
				((CardTLMNNewBoardScreen) this).initLayout();
				break;
			case 19:
				((CardTLMNDemlaBoardScreen) this).initLayout();
				break;
			case 20:
				((CardXamBoardScreen) this).initLayout();
				break;
		}
		this.layoutReady = true;
	}

	/**
	 * Game-specific setup when entering the table or starting a game.
	 */
	public void onEnterGame()
	{
		// Dispatch for every game id from 1 to 20.
		switch (GameApp.selectedIndex)
		{
			case 1:
				((CaroBoardScreen) this).onEnterGame();
				break;
			case 2:
				((CChessBoardScreen) this).onEnterGame();
				break;
			case 3:
				((KChessBoardScreen) this).onEnterGame();
				break;
			case 4:
				((CardTLMBBoardScreen) this).onEnterGame();
				break;
			case 5:
				((CardTLMNNormalBoardScreen) this).onEnterGame();
				break;
			case 6:
				((CardTalaBoardScreen) this).onEnterGame();
				break;
			case 7:
				((Card3CardsBoardScreen) this).onEnterGame();
				break;
			case 8:
				((CardXidachBoardScreen) this).onEnterGame();
				break;
			case 9:
				((CardLiengBoardScreen) this).onEnterGame();
				break;
			case 10:
				((CardXitoBoardScreen) this).onEnterGame();
				break;
			case 11:
				((CardBinhBoardScreen) this).onEnterGame();
				break;
			case 12:
				((CardChanBoardScreen) this).onEnterGame();
				break;
			case 13:
				((CardTanBoardScreen) this).onEnterGame();
				break;
			case 14:
				((CaNguaBoardScreen) this).onEnterGame();
				break;
			case 15:
				((BattleShipBoardScreen) this).onEnterGame();
				break;
			case 16:
				((BauCuaBoardScreen) this).onEnterGame();
				break;
			case 17:
				((CardPokerBoardScreen) this).onEnterGame();
				break;
			case 18:
				((CardTLMNNewBoardScreen) this).onEnterGame();
				break;
			case 19:
				((CardTLMNDemlaBoardScreen) this).onEnterGame();
				break;
			case 20:
				((CardXamBoardScreen) this).onEnterGame();
				break;
		}
	}

	/**
	 * Game-specific round setup.
	 */
	public void onRoundSetup()
	{
		// Called by resetState in phase 0 and by startGame, for every game id from 1 to 20.
		switch (GameApp.selectedIndex)
		{
			case 1:
				((CaroBoardScreen) this).onRoundSetup();
				break;
			case 2:
				((CChessBoardScreen) this).onRoundSetup();
				break;
			case 3:
				((KChessBoardScreen) this).onRoundSetup();
				break;
			case 4:
				((CardTLMBBoardScreen) this).onRoundSetup();
				break;
			case 5:
				((CardTLMNNormalBoardScreen) this).onRoundSetup();
				break;
			case 6:
				((CardTalaBoardScreen) this).onRoundSetup();
				break;
			case 7:
				((Card3CardsBoardScreen) this).onRoundSetup();
				break;
			case 8:
				((CardXidachBoardScreen) this).onRoundSetup();
				break;
			case 9:
				((CardLiengBoardScreen) this).onRoundSetup();
				break;
			case 10:
				((CardXitoBoardScreen) this).onRoundSetup();
				break;
			case 11:
				((CardBinhBoardScreen) this).onRoundSetup();
				break;
			case 12:
				((CardChanBoardScreen) this).onRoundSetup();
				break;
			case 13:
				((CardTanBoardScreen) this).onRoundSetup();
				break;
			case 14:
				((CaNguaBoardScreen) this).onRoundSetup();
				break;
			case 15:
				((BattleShipBoardScreen) this).onRoundSetup();
				break;
			case 16:
				((BauCuaBoardScreen) this).onRoundSetup();
				break;
			case 17:
				((CardPokerBoardScreen) this).onRoundSetup();
				break;
			case 18:
				((CardTLMNNewBoardScreen) this).onRoundSetup();
				break;
			case 19:
				((CardTLMNDemlaBoardScreen) this).onRoundSetup();
				break;
			case 20:
				((CardXamBoardScreen) this).onRoundSetup();
				break;
		}
	}

	/**
	 * Game-specific round end handling.
	 */
	public void onRoundEnd()
	{
		// Dispatch for every game id from 1 to 20, like onRoundSetup.
		switch (GameApp.selectedIndex)
		{
			case 1:
				((CaroBoardScreen) this).onRoundEnd();
				break;
			case 2:
				((CChessBoardScreen) this).onRoundEnd();
				break;
			case 3:
				((KChessBoardScreen) this).onRoundEnd();
				break;
			case 4:
				((CardTLMBBoardScreen) this).onRoundEnd();
				break;
			case 5:
				((CardTLMNNormalBoardScreen) this).onRoundEnd();
				break;
			case 6:
				((CardTalaBoardScreen) this).onRoundEnd();
				break;
			case 7:
				((Card3CardsBoardScreen) this).onRoundEnd();
				break;
			case 8:
				((CardXidachBoardScreen) this).onRoundEnd();
				break;
			case 9:
				((CardLiengBoardScreen) this).onRoundEnd();
				break;
			case 10:
				((CardXitoBoardScreen) this).onRoundEnd();
				break;
			case 11:
				((CardBinhBoardScreen) this).onRoundEnd();
				break;
			case 12:
				((CardChanBoardScreen) this).onRoundEnd();
				break;
			case 13:
				((CardTanBoardScreen) this).onRoundEnd();
				break;
			case 14:
				((CaNguaBoardScreen) this).onRoundEnd();
				break;
			case 15:
				((BattleShipBoardScreen) this).onRoundEnd();
				break;
			case 16:
				((BauCuaBoardScreen) this).onRoundEnd();
				break;
			case 17:
				((CardPokerBoardScreen) this).onRoundEnd();
				break;
			case 18:
				((CardTLMNNewBoardScreen) this).onRoundEnd();
				break;
			case 19:
				((CardTLMNDemlaBoardScreen) this).onRoundEnd();
				break;
			case 20:
				((CardXamBoardScreen) this).onRoundEnd();
				break;
		}
	}
}
