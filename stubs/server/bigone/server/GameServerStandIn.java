/*
 * A stand-in for the game's server, written from the client's protocol (the client's own packet
 * builders, read loop and message handlers). It is not the real server: it keeps everything in
 * memory (accounts, rooms, tables, users online, lists), computes every answer from what the
 * clients sent, and writes each message in exactly the layout that the client's handler reads.
 *
 * Start: java -cp target/classes bigone.server.GameServerStandIn [port]   (default port 23456,
 * listens on 127.0.0.1 only). In a test: new GameServerStandIn(0).start(), getPort(), stop().
 *
 * Files: GameServerStandIn (listener), ClientConnection (framing, handshake, the one dispatch
 * switch on the request opcode), Packet (a client packet), Message (a server message writer),
 * World (shared state), Account, Room, Table, ChatLine (state records), AccountHandlers,
 * LobbyHandlers, TableHandlers, GameHandlers (the answers, one static method per request).
 */
package bigone.server;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public final class GameServerStandIn {

    public static final int DEFAULT_PORT = 23456;

    private final int requestedPort;
    private final World world;
    /** False for a second server of another one's world: stopping it leaves that world running. */
    private final boolean ownsWorld;
    private final List<ClientConnection> connections = new ArrayList<ClientConnection>();
    private ServerSocket serverSocket;
    private Thread acceptThread;
    private volatile boolean verbose;

    public GameServerStandIn(int port) {
        this.requestedPort = port;
        this.world = new World();
        this.ownsWorld = true;
    }

    /** Another server of the same world: its users show as on another server (state 5) to this one's. */
    public GameServerStandIn(int port, GameServerStandIn sameWorld) {
        this.requestedPort = port;
        this.world = sameWorld.world;
        this.ownsWorld = false;
    }

    /** Binds 127.0.0.1:port and returns once the server is listening; connections are served by threads. */
    public synchronized void start() throws IOException {
        if (serverSocket != null) {
            return;
        }
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort));
        serverSocket = socket;
        acceptThread = new Thread(new Runnable() {
            public void run() {
                acceptLoop();
            }
        }, "stand-in-accept");
        acceptThread.start();
        log("listening on 127.0.0.1:" + getPort());
    }

    /** The port actually bound (useful when started on port 0), or -1 when not started. */
    public synchronized int getPort() {
        return serverSocket == null ? -1 : serverSocket.getLocalPort();
    }

    /** Closes the listener and every connection; the state in memory is dropped with the object. */
    public void stop() {
        ServerSocket socket;
        Thread thread;
        synchronized (this) {
            socket = serverSocket;
            thread = acceptThread;
            serverSocket = null;
            acceptThread = null;
        }
        if (socket == null) {
            return;
        }
        try {
            socket.close();
        } catch (IOException e) {
        }
        dropConnections();
        if (thread != null) {
            try {
                thread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (ownsWorld) {
            world.shutdown();
        }
        log("stopped");
    }

    public World getWorld() {
        return world;
    }

    /** Closes every client socket, as a dropped network would; the accounts wait for a reconnect. */
    public void dropConnections() {
        List<ClientConnection> open;
        synchronized (connections) {
            open = new ArrayList<ClientConnection>(connections);
        }
        for (int i = 0; i < open.size(); i++) {
            open.get(i).close();
        }
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    void log(String text) {
        if (verbose) {
            System.out.println("[stand-in] " + text);
        }
    }

    void removeConnection(ClientConnection connection) {
        synchronized (connections) {
            connections.remove(connection);
        }
    }

    private void acceptLoop() {
        ServerSocket socket;
        synchronized (this) {
            socket = serverSocket;
        }
        while (socket != null && !socket.isClosed()) {
            Socket client;
            try {
                client = socket.accept();
            } catch (IOException e) {
                break;
            }
            ClientConnection connection = new ClientConnection(this, world, client);
            synchronized (connections) {
                connections.add(connection);
            }
            Thread thread = new Thread(connection, "stand-in-client-" + client.getPort());
            thread.setDaemon(true);
            thread.start();
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        GameServerStandIn server = new GameServerStandIn(port);
        server.setVerbose(true);
        server.start();
    }
}
