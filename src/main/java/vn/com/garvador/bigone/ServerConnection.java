/*
 * Runs one socket session with the game server on its own thread. run() opens the socket, trying
 * each host in ServerConfig.gameJars in turn when ServerConfig.enabled is set, and may send an
 * automatic re-login. It then loops, reading a 15-byte header and a body per message and passing
 * the body, chosen by message id, to a ListRow handler or a screen change. Outgoing packets go
 * through sendMessage, which records trackable requests in GameApp.historyList so that a later
 * resync can resend queued ones. GameApp statics carry the shared state: savedIndex is the last
 * applied sequence id, tasks holds sessions waiting to be closed, lockObject serializes writes and
 * saveLock serializes message handling.
 */
package vn.com.garvador.bigone;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

import unnamed.CharMetrics;
import unnamed.DataReader;
import unnamed.ImageCache;
import unnamed.ListRow;
import unnamed.PacketWriter;
import unnamed.TimedBuffer;

public final class ServerConnection implements Runnable
{
    private StreamConnection connection;
    private OutputStream output;
    private InputStream input;

    /**
     * Cleared by disconnect, by closeAfter(-1), by a 4124 message and by a connect that took too
     * long; the read loop in run stops once this is false, and the IOException handler reads it to
     * tell a failed open from a dropped session.
     */
    public boolean connected = false;

    public short code;

    private boolean disabled = false;
    
    /**
     * Shared by all sessions. reconnect raises it by one, and any ordinary message (not 4154 or
     * 4156) or clearTasks sets it back to 0; once it reaches 3, an IOException on the current
     * session shows an error instead of reconnecting.
     */
    public static int reconnectCount = 0;

    public ServerConnection()
    {

    }

    /**
     * connected is cleared before the streams close, so the read loop does not start another
     * message; closeAfter(-1) closes the streams and socket at once instead of scheduling the
     * close.
     */
    public final void disconnect()
    {
        connected = false;
        closeAfter(-1);
    }

    /**
     * Whole life of a session: open, optional auto-login, read and dispatch until connected is
     * false or an error occurs, then in finally either start a fresh session or close this one.
     */
    public final void run()
    {
        // Set only when an IOException hits the current session after it connected and with fewer
        // than 3 reconnects; finally then calls reconnect(true) instead of closing.
        boolean broken = false;

        try
        {

            // Clears the fields before opening, so a failed open leaves closeAfter nothing stale
            // to close.
            connected = false;
            connection = null;
            input = null;
            output = null;

            // While loggingIn is true, sendMessage records packets but does not write them; a 4156
            // on auto-login, a resync message, a slow connect or finally clears it again.
            GameApp.loggingIn = true;

            // Start time for the 40-second limit checked after the socket opens.
            long time = System.currentTimeMillis();

            // Connect to server.

            if(ServerConfig.enabled)
            {
                // The first host that opens stops the loop and turns ServerConfig.enabled off, so
                // GameApp.serverHost stays on that host and later sessions take the single-host
                // branch.
                ServerConfig.loadGameList();

                for(int i = 0; i < ServerConfig.gameJars.length; i++)
                {
                    GameApp.serverHost = ServerConfig.gameJars[i];

                    // Reset for each host, so only the failure of the last host can be rethrown.
                    IOException ioException = null;

                    try
                    {
                        connection = (StreamConnection) Connector.open("socket://" + GameApp.serverHost + ":" + GameApp.serverPort + "", Connector.READ_WRITE, false);

                        output = connection.openOutputStream();
                        input = connection.openInputStream();
                        ServerConfig.enabled = false;

                        break;
                    }
                    catch (IOException e)
                    {
                        ioException = e;
                    }

                    // Only after the last host fails is its exception thrown; it reaches the
                    // IOException handler with connected still false.
                    if(i == ServerConfig.gameJars.length - 1)
                    {
                        if(ioException != null)
                        {
                            throw ioException;
                        }
                    }
                }
            }
            else
            {

                try
                {
                    // Same socket URL form as the host loop, built from GameApp.serverHost and
                    // serverPort; any failure goes on to the outer handler.
                    connection = (StreamConnection) Connector.open("socket://" + GameApp.serverHost + ":" + GameApp.serverPort + "", Connector.READ_WRITE, false);

                    output = connection.openOutputStream();

                    input = connection.openInputStream();
                }
                catch (IOException e)
                {
                    throw e;
                }
            }

            connected = true;

            // If opening took 40000 ms or more, the session is given up: connected goes false so
            // the read loop never runs, the timers are reset, and finally closes the socket
            // because broken stays false.
            if(System.currentTimeMillis() - time >= 40000L)
            {
                // Connecting took too long.

                connected = false;

                GameApp.loggingIn = false;

                GameApp.keepAliveTimer = 10000;

                GameApp.idleTicks = 200000;

                GameApp.waitTicks = 5000;
            }
            else if (GameApp.autoLogin)
            {
                // Sends the auto-login packet, hands the old session to the delayed close, and
                // makes this the current session, all under lockObject so that no other write can
                // slip in between.
                synchronized (GameApp.lockObject)
                {
                    output.write(CharMetrics.command87(GameApp.userInfo.id, GameApp.userInfo.description));

                    output.flush();

                    if (GameApp.gameSession != null)
                    {
                        // A value other than -1 only queues the old session in GameApp.tasks; the
                        // read loop below closes queued slots whose index is below an incoming
                        // connectId.
                        GameApp.gameSession.closeAfter(PacketWriter.requestCount);
                    }

                    GameApp.gameSession = this;
                }
            }
            else
            {
                // A plain connection starts counting afresh; with savedIndex at -1, only a seqId
                // of -1 or lower counts as already seen.
                PacketWriter.requestCount = 0;

                GameApp.savedIndex = -1;
            }

            while (connected)
            {
                // Read message header.

                byte[] header = new byte[15];

                // read may return fewer bytes than asked, so it loops until the buffer is full; -1
                // means the peer closed the stream and is reported as an IOException.
                for (int i = 0; i < header.length;)
                {
                    int read = input.read(header, i, header.length - i);

                    if (read == -1)
                    {
                        throw new IOException("End of stream");
                    }

                    i += read;
                }

                // Example: header bytes 00 00 00 20 give a length of 32, which leaves a body of 17
                // bytes.
                int dataLength = ((header[0] & 0xFF) << 24) | ((header[1] & 0xFF) << 16) | ((header[2] & 0xFF) << 8) | (header[3] & 0xFF);

                // A length below 15 would make the body size negative, so it ends the session
                // through the IOException path.
                if (dataLength < header.length)
                {
                    throw new IOException("Invalid message length");
                }

                // The two bytes are added without masking; every id in the switch below has a low
                // byte under 0x80, so this yields the intended value, e.g. 0x10 and 0x3C give
                // 4156.
                short messageId = (short) ((header[4] << 8) + header[5]);

                byte zipCode = header[6];

                int connectId = ((header[7] & 0xFF) << 24) | ((header[8] & 0xFF) << 16) | ((header[9] & 0xFF) << 8) | (header[10] & 0xFF);

                int seqId = ((header[11] & 0xFF) << 24) | ((header[12] & 0xFF) << 16) | ((header[13] & 0xFF) << 8) | (header[14] & 0xFF);

                // Check message skip.

                if (GameApp.savedIndex >= seqId && messageId != 4156 && messageId != 4154)
                {
                    // Skip this message.

                    skipBytes(dataLength - 15);

                    continue;
                }

                // The session reply to an auto-login ends login mode, so sendMessage writes
                // packets directly again.
                if (messageId == 4156 && GameApp.autoLogin)
                {
                    GameApp.loggingIn = false;
                }

                // Check reset count.

                if (messageId != 4154 && messageId != 4156)
                {
                    reconnectCount = 0;
                    
                    GameApp.savedIndex = seqId;

                    GameApp.keepAliveTimer = 10000;
                }

                // Check new reconnect.

                if (connectId != -1)
                {
                    Slot slot;

                    // Close old tasks.

                    for (int i = 0; i < GameApp.tasks.size();)
                    {
                        // i is not advanced after a removal because the later elements shift down
                        // into slot i.
                        slot = (Slot) GameApp.tasks.elementAt(i);

                        if (slot.index < connectId)
                        {
                            slot.target.closeAfter(-1);

                            GameApp.tasks.removeElementAt(i);
                        }
                        else i++;
                    }

                    // Check close history requests.

                    if (messageId != 4154 && messageId != 4156)
                    {
                        // History entries with y below connectId, or equal to it when the flag
                        // byte is 0, are dropped; 4154 and 4156 leave the history untouched.
                        for (int i = 0; i < GameApp.historyList.size();)
                        {
                            TimedBuffer request = (TimedBuffer) GameApp.historyList.elementAt(i);

                            if (request.y < connectId || (request.y == connectId && zipCode == 0))
                            {
                                GameApp.historyList.removeElementAt(i);
                            }
                            else i++;
                        }
                    }

                    // Resend queued requests, at most five.

                    int count = GameApp.historyList.size();

                    int index = 0;

                    synchronized (GameApp.lockObject)
                    {
                        for (int i = 0; i < count; i++)
                        {
                            TimedBuffer request = (TimedBuffer) GameApp.historyList.elementAt(i);

                            if (request.state == 2)
                            {
                                request.state = 0;

                                output.write(request.getData());

                                output.flush();
                            }

                            index++;

                            if (index >= 5)
                            {
                                break;
                            }
                        }
                    }

                    // After a resync, the timers restart and login mode ends whatever the message
                    // id.
                    GameApp.waitTicks = 20000;

                    GameApp.idleTicks = 200000;

                    GameApp.loggingIn = false;
                }

                boolean background = false;

                // Marks a message for the current turn's connection with flag byte 0, or any
                // message with connect id -2; after handling, such a message clears transitioning
                // and refreshes the screen.
                if ((GameApp.turnState.y == connectId && zipCode == 0) || connectId == -2)
                {
                    background = true;
                }

                // Read message.

                ImageCache.getInstance().ensureFreeMemory(dataLength);

                // Size is dataLength - 15 and never negative, because lengths below 15 were
                // rejected above.
                byte[] data = new byte[dataLength - 15];

                for (int i = 0; i < data.length;)
                {
                    int read = input.read(data, i, data.length - i);

                    if (read == -1)
                    {
                        throw new IOException("End of stream");
                    }

                    i += read;
                }

                // saveLock is held from the pending check through dispatch, the sleep and the
                // screen refresh.
                synchronized (GameApp.saveLock)
                {
                    boolean skip = false;

                    // Skip messages whose request is still pending.

                    for (int i = 0; i < GameApp.historyList.size(); i++)
                    {
                        TimedBuffer request = (TimedBuffer) GameApp.historyList.elementAt(i);

                        if (request.y == connectId && request.state == 1)
                        {
                            skip = true;
                            break;
                        }
                    }

                    if (GameApp.turnState.y == connectId && GameApp.turnState.state == 1)
                    {
                        skip = true;
                    }

                    if (skip)
                    {
                        continue;
                    }

                    try
                    {
                        DataReader reader = new DataReader(data);

                        // Each id goes to one handler that reads the body with reader; ids not
                        // listed fall through to default and are ignored.
                        switch(messageId)
                        {
                            case 4097:
                            {
                                ListRow.handleSystemAction(reader);
                                break;
                            }
                            case 4098:
                            {
                                ListRow.handleUserProfile(reader);
                                break;
                            }
                            case 4100:
                            {
                                ListRow.handleStatusUpdate(reader);
                                break;
                            }
                            case 4101:
                            {
                                ListRow.handleBoardLayout(reader);
                                break;
                            }
                            case 4102:
                            {
                                ListRow.handleRoomCreate(reader);
                                break;
                            }
                            case 4104:
                            {
                                ListRow.handleRoomState(reader);
                                break;
                            }
                            case 4105:
                            {
                                ListRow.handleMenuList(reader);
                                break;
                            }
                            case 4106:
                            {
                                ListRow.handleTabList(reader);
                                break;
                            }
                            case 4107:
                            {
                                ListRow.handleSeatStatus(reader);
                                break;
                            }
                            case 4108:
                            {
                                ListRow.handleMultiTextMessage(reader);
                                break;
                            }
                            case 4109:
                            {
                                ListRow.handleNotice(reader);
                                break;
                            }
                            case 4110:
                            {
                                ListRow.handlePlayerLayout(reader);
                                break;
                            }
                            case 4111:
                            {
                                ListRow.handleTimeMessage(reader);
                                break;
                            }
                            case 4112:
                            {
                                ListRow.handleChatText(reader);
                                break;
                            }
                            case 4113:
                            {
                                ListRow.handleKick(reader);
                                break;
                            }
                            case 4114:
                            {
                                ListRow.handleBinaryData(reader);
                                break;
                            }
                            case 4116:
                            {
                                ListRow.handleRoomState2(reader);
                                break;
                            }
                            case 4118:
                            {
                                ListRow.handleChatLine(reader);
                                break;
                            }
                            case 4119:
                            {
                                // Resets the menu screen to its first item and tab before showing
                                // it.
                                MenuScreen screen = MenuScreen.getInstance();
                                screen.setSelectedIndex(0);
                                screen.selectTab(0);
                                GameApp.changeScreen(screen, 1);
                                break;
                            }
                            case 4120:
                            {
                                ListRow.handleSeatUpdateList(reader);
                                break;
                            }
                            case 4121:
                            {
                                ListRow.handleGameInfo(reader);
                                break;
                            }
                            case 4122:
                            {
                                ListRow.handleTournament(reader);
                                break;
                            }
                            case 4123:
                            {
                                // Static board state is reset before switching to the main screen.
                                GameBoardScreen.initStatics();
                                GameApp.changeScreen(MainScreen.getInstance(), 2);
                                break;
                            }
                            case 4124:
                            {
                                // Acts on GameApp.gameSession, which may differ from this session:
                                // marks it closed, shows the login screen and clears the
                                // current-session reference.
                                GameApp.gameSession.connected = false;
                                GameApp.changeScreen(LoginScreen.getInstance(), 0);
                                GameApp.gameSession = null;
                                break;
                            }
                            case 4125:
                            {
                                ListRow.handleVoteInfo(reader);
                                break;
                            }
                            case 4126:
                            {
                                ListRow.handleFriendGroup(reader);
                                break;
                            }
                            case 4127:
                            {
                                ListRow.handleMemberJoin(reader);
                                break;
                            }
                            case 4128:
                            {
                                ListRow.handleRoomEnter(reader);
                                break;
                            }
                            case 4129:
                            {
                                ListRow.handleMessageCount(reader);
                                break;
                            }
                            case 4130:
                            {
                                ListRow.handleMemberRefreshOld(reader);
                                break;
                            }
                            case 4131:
                            {
                                ListRow.handleSeatBubble(reader);
                                break;
                            }
                            case 4132:
                            {
                                ListRow.handleSeatReady(reader);
                                break;
                            }
                            case 4133:
                            {
                                ListRow.handleSeatOrder(reader);
                                break;
                            }
                            case 4135:
                            {
                                ListRow.handleInviteNotice(reader);
                                break;
                            }
                            case 4136:
                            {
                                ListRow.handleUpdateNotice(reader);
                                break;
                            }
                            case 4137:
                            {
                                ListRow.handleAnnouncement(reader);
                                break;
                            }
                            case 4138:
                            {
                                ListRow.handleDialogOpen(reader);
                                break;
                            }
                            case 4139:
                            {
                                ListRow.handleActivationPrompt(reader);
                                break;
                            }
                            case 4142:
                            {
                                ListRow.handleRequestAlert(reader);
                                break;
                            }
                            case 4143:
                            {
                                // This handler also gets the raw body array next to the reader.
                                ListRow.handleCacheChunk(reader, data);
                                break;
                            }
                            case 4144:
                            {
                                ListRow.handleTableLayout(reader);
                                break;
                            }
                            case 4145:
                            {
                                // Replies at once through the current session with command66.
                                GameApp.gameSession.sendMessage(CharMetrics.command66());
                                break;
                            }
                            case 4146:
                            {
                                ListRow.handleChatRoomList(reader);
                                break;
                            }
                            case 4147:
                            {
                                ListRow.handleTabListRoom(reader);
                                break;
                            }
                            case 4148:
                            {
                                ListRow.handleSeatUpdateOld(reader);
                                break;
                            }
                            case 4149:
                            {
                                ListRow.handleRoomModeOld(reader);
                                break;
                            }
                            case 4150:
                            {
                                ListRow.handleChatLine2(reader);
                                break;
                            }
                            case 4151:
                            {
                                ListRow.handleRoomCreate2(reader);
                                break;
                            }
                            case 4152:
                            {
                                ListRow.handleRoomOpenOld(reader);
                                break;
                            }
                            case 4153:
                            {
                                ListRow.handleSeatMode(reader);
                                break;
                            }
                            case 4154:
                            {
                                // This session is passed on to the ack and session-info handlers.
                                ListRow.handleAck(this, reader);
                                break;
                            }
                            case 4156:
                            {
                                ListRow.handleSessionInfo(this, reader);
                                break;
                            }
                            case 4157:
                            {
                                ListRow.handlePrompt(reader);
                                break;
                            }
                            case 4158:
                            {
                                ListRow.handleOptionPrompt(reader);
                                break;
                            }
                            case 4159:
                            {
                                ListRow.handleRankInfo(reader);
                                break;
                            }
                            case 4160:
                            {
                                ListRow.handleRankNotice(reader);
                                break;
                            }
                            case 4161:
                            {
                                ListRow.handleRedirect(reader);
                                break;
                            }
                            case 4162:
                            {
                                ListRow.handleMenuItems(reader);
                                break;
                            }
                            case 4163:
                            {
                                ListRow.handleInviteOptions(reader);
                                break;
                            }
                            case 4164:
                            {
                                ListRow.handleDetailList(reader);
                                break;
                            }
                            case 4165:
                            {
                                ListRow.handleTournamentList(reader);
                                break;
                            }
                            case 4166:
                            {
                                ListRow.handleAccountInfo(reader);
                                break;
                            }
                            case 4168:
                            {
                                ListRow.handleCounters(reader);
                                break;
                            }
                            case 4169:
                            {
                                ListRow.handleFriendRequests(reader);
                                break;
                            }
                            case 4170:
                            {
                                ListRow.handleAlbum(reader);
                                break;
                            }
                            case 4171:
                            {
                                ListRow.handleAlbumList(reader);
                                break;
                            }
                            case 4172:
                            {
                                ListRow.handleMailList(reader);
                                break;
                            }
                            case 4173:
                            {
                                ListRow.handleMail(reader);
                                break;
                            }
                            case 4174:
                            {
                                ListRow.handleGiftList(reader);
                                break;
                            }
                            case 4175:
                            {
                                ListRow.handleDownloadProgress(reader);
                                break;
                            }
                            case 4176:
                            {
                                ListRow.handleRankList(reader);
                                break;
                            }
                            case 4177:
                            {
                                ListRow.handleYahooList(reader);
                                break;
                            }
                            case 4180:
                            {
                                ListRow.handleYahooEvent(reader);
                                break;
                            }
                            case 4181:
                            {
                                ListRow.handleFriendProfile(reader);
                                break;
                            }
                            case 4182:
                            {
                                ListRow.handleGuildMembers(reader);
                                break;
                            }
                            case 4183:
                            {
                                ListRow.handleContactList(reader);
                                break;
                            }
                            case 4184:
                            {
                                ListRow.handleMemberList(reader);
                                break;
                            }
                            case 4185:
                            {
                                ListRow.handlePageList(reader);
                                break;
                            }
                            case 7681:
                            {
                                ListRow.handleServerCommand(reader);
                                break;
                            }
                            case 7683:
                            {
                                ListRow.handleServerMessage(reader);
                                break;
                            }
                            default:
                            {
                                break;
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // A failing handler is printed and ignored so that one bad message does
                        // not end the session; the next header is still read.
                        e.printStackTrace();
                    }

                    try
                    {
                        // Pauses 150 ms after each handled message, which caps processing at about
                        // six messages per second; an interrupt only cuts the pause short.
                        Thread.sleep(150);
                    }
                    catch (InterruptedException e)
                    {
                    }

                    if (background)
                    {
                        // A background message ends any screen transition, then soft keys are
                        // reloaded and a repaint scheduled.
                        GameApp.transitioning = false;

                        // Reload softkeys and repaint.

                        if (GameApp.currentScreen != null)
                        {
                            GameApp.currentScreen.refreshSoftKeys();
                        }

                        GameApp.resetRepaintTimer();
                    }
                }
            }
        }
        catch (IOException e)
        {
            // Only the current session reacts: an error shows if the socket never reached
            // connected or three reconnects were already tried; otherwise broken leads to a
            // reconnect in finally.
            if (this == GameApp.gameSession)
            {
                if (!connected || reconnectCount >= 3)
                {
                    GameApp.showMessage("Lỗi kết nối. Vui lòng đăng nhập lại.");
                }
                else broken = true;
            }
        }
        catch (Exception e)
        {
            // Any other failure on the current session always shows the error and never
            // reconnects.
            if (this == GameApp.gameSession)
            {
                GameApp.showMessage("Lỗi kết nối. Vui lòng đăng nhập lại.");
            }
        }
        finally
        {
            // A session that is not, or is no longer, the current one (such as a reconnect attempt
            // that never took over) leaves login mode, resets the wait timer and resets the
            // transition's idle state if one is running.
            if (this != GameApp.gameSession)
            {
                GameApp.loggingIn = false;

                GameApp.waitTicks = 20000;

                if (GameApp.transitioning)
                {
                    GameApp.transition.resetIdle(0);
                }
            }

            // A broken session starts a new ServerConnection thread; in every other case this
            // one's streams and socket are closed at once.
            if (broken)
            {
                GameApp.waitTicks = 20000;

                reconnect(true);
            }
            else closeAfter(-1);
        }
    }

    /**
     * Reads and drops exactly bytes bytes into a buffer of that size, so the next read starts at a
     * header; in run bytes is never negative since lengths below 15 are rejected.
     */
    private void skipBytes(int bytes) throws IOException
    {
        byte[] data = new byte[bytes];

        for (int i = 0; i < data.length;)
        {
            long read;

            read = input.read(data, i, data.length - i);

            if (read == -1)
            {
                throw new IOException("End of stream");
            }

            i += read;
        }
    }

    /**
     * -1 closes now; any other value adds a Slot for this session to GameApp.tasks, which run's
     * resync step closes later when a message arrives with a connectId above the slot's index, or
     * clearTasks closes along with all others.
     */
    public final void closeAfter(int connectId)
    {
        if (connectId != -1)
        {
            GameApp.tasks.addElement(new Slot(this, connectId, this));
        }
        else
        {
            connected = false;

            // Each close has its own try so one failure does not stop the rest; a field is set to
            // null only when its close succeeded.
            if (input != null)
            {
                try
                {
                    input.close();

                    input = null;
                }
                catch (Exception e)
                {
                }
            }

            if (output != null)
            {
                try
                {
                    output.close();

                    output = null;
                }
                catch (Exception e)
                {
                }
            }

            if (connection != null)
            {
                try
                {
                    connection.close();

                    connection = null;
                }
                catch (Exception e)
                {
                }
            }
        }
    }

    /**
     * Records and writes one packet under lockObject. Packets other than type 63 first purge
     * queued type-63 requests, a type-63 packet may be deferred, trackable types are stored in
     * history, and the bytes go out only when login mode is off and the packet was not deferred.
     */
    public final void sendMessage(byte[] data)
    {
        synchronized (GameApp.lockObject)
        {
            try
            {
                // The type sits at bytes 4-5, the same place as the message id in an incoming
                // header, read here as an unsigned big-endian value.
                int type = ((data[4] & 0xFF) << 8) | (data[5] & 0xFF);

                // Sending anything other than type 63 removes each queued (state 2) type-63
                // request from history and drops its ImageCache entry, keyed by the int at bytes
                // 17-20 and the byte at 21.
                if (type != 63)
                {
                    // Drop queued requests of type 63.

                    for (int i = 0; i < GameApp.historyList.size(); )
                    {
                        TimedBuffer request = (TimedBuffer) GameApp.historyList.elementAt(i);

                        if (request.state == 2 && request.x == 63)
                        {
                            byte[] buffer = request.getData();

                            int requestId = ((buffer[17] & 0xFF) << 24) | ((buffer[18] & 0xFF) << 16)
                                    | ((buffer[19] & 0xFF) << 8) | (buffer[20] & 0xFF);

                            byte requestType = buffer[21];

                            ImageCache.getInstance().removeEntry(requestId, requestType);

                            // i stays put after removal because later entries shift down.
                            GameApp.historyList.removeElementAt(i);
                        }
                        else i++;
                    }
                }

                boolean addTask = false;

                // A type-63 packet is deferred when history already holds five or more entries,
                // unless its image id (bytes 17-20) matches an item in GameApp.itemList; e.g. with
                // 5 entries and no match it is stored in state 2, not written, and a later resync
                // resends it.
                if (type == 63)
                {
                    if (GameApp.historyList.size() >= 5)
                    {
                        addTask = true;

                        int imageId = ((data[17] & 0xFF) << 24) | ((data[18] & 0xFF) << 16)
                                | ((data[19] & 0xFF) << 8) | (data[20] & 0xFF);

                        for (int i = 0; i < GameApp.itemList.length; i++)
                        {
                            if (GameApp.itemList[i].imageId == imageId)
                            {
                                addTask = false;

                                break;
                            }
                        }
                    }
                }

                // Stored with the current request count, savedIndex and state 2 when deferred,
                // else state 0; during a resync, run resends only entries in state 2.
                if (shouldTrack(type))
                {
                    TimedBuffer request = new TimedBuffer
                            (type, PacketWriter.requestCount, GameApp.savedIndex, addTask ? 2 : 0);

                    request.setData(data);

                    GameApp.historyList.addElement(request);
                }

                // While loggingIn is true, the packet is not written at all; only a tracked packet
                // is kept, in history.
                if (!GameApp.loggingIn)
                {
                    if (!addTask)
                    {
                        output.write(data);
                        output.flush();
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Types 59, 62, 78, 138 and 145 are never stored in history; every other type is.
     */
    public static boolean shouldTrack(int messageId)
    {
        switch (messageId)
        {
            case 59:
            case 62:
            case 78:
            case 138:
            case 145:
                return false;
        }

        return true;
    }

    /**
     * Writes without lockObject, without history and without flushing; errors are ignored, and
     * flushOutput must follow for the bytes to be sent.
     */
    public final void writeRaw(byte[] data)
    {
        try
        {
            output.write(data);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Pairs with writeRaw; a failed flush is ignored.
     */
    public final void flushOutput()
    {
        try
        {
            output.flush();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Resets the request counter and savedIndex so the new login starts a fresh sequence, then
     * sends the user's login data with the locale tag "vi", the canvas width and height, the
     * platform and the device info.
     */
    public final void sendLogin()
    {
        PacketWriter.requestCount = 0;

        GameApp.savedIndex = -1;

        sendMessage(CharMetrics.login
                ((byte) GameApp.userInfo.loginType, (byte) 34, (short)
                        GameApp.pendingCount, GameApp.stateFlags, GameApp.userInfo.name, GameApp.userInfo.description, "vi", (short)
                        GameApp.gameCanvas.getWidth(), (short) GameApp.gameCanvas.getHeight(), GameApp.getPlatform(),
                GameApp.buildDeviceInfo(), GameApp.newsCounter));
    }

    public final void sendRequest(int requestId)
    {
        sendMessage(CharMetrics.command3((short) requestId));
    }

    /**
     * When lock is true the board screen for screenId is created before the request goes out; the
     * flag travels as byte 1 or 0.
     */
    public final void sendWithFlag(int requestId, int screenId, boolean lock)
    {
        byte value = lock ? (byte) 1 : (byte) 0;

        if (lock)
        {
            GameBoardScreen.createScreen(screenId);
        }

        sendMessage(CharMetrics.command9(requestId,
                value));
    }

    /**
     * Creates the board screen first; screenId and c are cut to their low 8 bits, e.g. 300 becomes
     * 44.
     */
    public final void sendQuad(int a, int b, int screenId, int c)
    {
        GameBoardScreen.createScreen(screenId);

        sendMessage(CharMetrics.command7(a, b, (byte) screenId, (byte) c));
    }

    public final void sendAction()
    {
        sendMessage(CharMetrics.command13());
    }

    /**
     * a and b are cut to bytes, so only values from -128 to 255 survive as given.
     */
    public final void sendBytesPair(int a, int b, byte[] data)
    {
        sendMessage(CharMetrics.command35((byte) a, (byte) b, data));
    }

    public final void sendBytesWithIndex(int a, byte[] data, int index)
    {
        sendMessage(CharMetrics.command34((byte) a, data, index));
    }

    public final void sendText(String text)
    {
        sendMessage(CharMetrics.command15(text));
    }

    public final void sendTextWithId(int id, String text)
    {
        sendMessage(CharMetrics.command26(id, text));
    }

    public final void sendTextAlt(String text)
    {
        sendMessage(CharMetrics.command29(text));
    }

    public final void sendIntA(int value)
    {
        sendMessage(CharMetrics.command30(value));
    }

    public final void sendByteA(int value)
    {
        sendMessage(CharMetrics.command38((byte) value));
    }

    public final void sendBoolean(boolean flag)
    {
        sendMessage(CharMetrics.command44((byte) (flag ? 1 : 0)));
    }

    public final void sendByteB(int value)
    {
        sendMessage(CharMetrics.command53((byte) value));
    }

    /**
     * Restarts the keep-alive and idle timers before sending command88.
     */
    public final void sendReset()
    {
        GameApp.keepAliveTimer = 10000;

        GameApp.idleTicks = 200000;

        sendMessage(CharMetrics.command88());
    }

    /**
     * Unless callNow is set, does nothing when the current screen is not a GameBoardScreen and no
     * transition is running. Otherwise it bumps reconnectCount, resets the timers and starts a new
     * session thread, which becomes the current session only through run's auto-login path.
     */
    public static void reconnect(boolean callNow)
    {
        if (!(GameApp.currentScreen instanceof GameBoardScreen) && !GameApp.transitioning && !callNow)
        {
            return;
        }

        try
        {
            reconnectCount ++;
           
            GameApp.keepAliveTimer = 10000;

            GameApp.idleTicks = 200000;

            GameApp.waitTicks = 20000;

            // A failure to start the thread is ignored, while reconnectCount has already been
            // increased.
            new Thread(new ServerConnection()).start();
        }
        catch (Exception e)
        {
        }
    }

    public final void sendIntB(int value)
    {
        sendMessage(CharMetrics.command86(value));
    }

    public final void sendMixed(int value1, byte value2, int value3)
    {
        sendMessage(CharMetrics.command129(value1, value2, value3));
    }

    public final void sendIntC(int value)
    {
        sendMessage(CharMetrics.command70(value));
    }

    public final void sendPair(int value1, int value2)
    {
        sendMessage(CharMetrics.command72(value1, value2));
    }

    /**
     * Closes every scheduled session at once instead of waiting for a resync, empties the list and
     * resets the reconnect counter.
     */
    public static void clearTasks()
    {
    	reconnectCount = 0;

        for (int i = 0; i < GameApp.tasks.size(); i++)
        {
            Slot Slot = (Slot) GameApp.tasks.elementAt(i);

            Slot.target.closeAfter(-1);
        }

        GameApp.tasks.removeAllElements();
    }

    /**
     * The packet is built while lockObject is held; sendMessage takes the same monitor again,
     * which Java allows because monitors are reentrant.
     */
    public final void sendObjects(short opcode, Object[] args)
    {
        synchronized (GameApp.lockObject)
        {
            sendMessage(CharMetrics.buildOptional(opcode, args));
        }
    }

    /**
     * Same locking as sendObjects; value is passed to buildWithZone between the opcode and the
     * arguments.
     */
    public final void sendObjectsWithType(short opcode, short value, Object[] args)
    {
        synchronized (GameApp.lockObject)
        {
            sendMessage(CharMetrics.buildWithZone(opcode, value, args));
        }
    }

    /**
     * cmd is passed as an int and v1 and v2 as bytes, unchanged, to command104.
     */
    public final void sendBytePair(int cmd, byte v1, byte v2)
    {
        sendMessage(CharMetrics.command104(cmd, v1, v2));
    }

    /**
     * Package-private, unlike the other senders, so only code in this package can call it.
     */
    final void sendShortIntBytes(short opcode, int value, byte[] data)
    {
        this.sendMessage(CharMetrics.command122((short) opcode, value, data));
    }
}
