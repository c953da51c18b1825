// Stand-in for the app's backend: its live-notice socket. Every app that connects gets each notice
// text (e.g. a new order) as one text frame.
package stubserver;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;

public final class Notices extends WebSocketServer {
    private final CountDownLatch started = new CountDownLatch(1);

    private Notices(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
    }

    /** Listens on 127.0.0.1:port; returns once it accepts connections. */
    public static Notices start(int port) {
        Notices notices = new Notices(port);
        notices.start();
        try {
            notices.started.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return notices;
    }

    @Override
    public void stop() {
        try {
            super.stop();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        // a failed bind never reaches onStart
        started.countDown();
    }
}
