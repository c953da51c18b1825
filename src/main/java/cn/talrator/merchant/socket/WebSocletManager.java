/*
 * Holds one WebSocket client to a single address and turns each received text frame into an
 * app-wide broadcast that carries the text in a "message" extra, the extra SocketReceiver reads.
 * Creating the manager starts the connection; there is no start or stop method. When the
 * connection closes, a retry on the same worker is posted to the main thread five seconds later.
 * The Context passed in is held for the manager's whole life, and the worker uses it for resources
 * and for sending broadcasts.
 */
package cn.talrator.merchant.socket;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import cn.talrator.merchant.R;
import cn.talrator.merchant.utils.Logs;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;

public class WebSocletManager {

    private final static String TAG="WebSocletManager";
    private WebSocketWorker worker;
    private URI uri = null;
    // 上下文
    private Context context;

    /**
     * Connects to the notice socket at the given address; each text it sends is broadcast under
     * R.string.socket_action.
     */
    public WebSocletManager(Context context, String address) {
        this.context = context;
        this.uri = URI.create(address);
        // Draft_6455 selects the standard RFC 6455 WebSocket protocol for the handshake and
        // framing.
        worker = new WebSocketWorker(uri, new Draft_6455());
        // connect() returns at once; the handshake runs on the client's own thread, and success is
        // reported through onOpen.
        worker.connect();
    }

    /** A closed client can't connect again: reconnect() opens a fresh connection, off the socket's own thread. */
    private void reconnectLater() {
        // Posting to the main looper moves the retry off the socket thread that called onClose,
        // with a fixed 5000 ms delay and no limit on attempts.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                worker.reconnect();
            }
        }, 5000);
    }

    private class WebSocketWorker extends WebSocketClient {
        public WebSocketWorker(URI serverUri, Draft protocolDraft) {
            super(serverUri, protocolDraft);
        }

        @Override
        public void onOpen(ServerHandshake handshakedata) {
            Logs.e(TAG, "onOpen" + handshakedata);
        }

        @Override
        public void onMessage(String message) {
            Logs.e(TAG, "onMessage" + message);
            Intent intent = new Intent();
            intent.putExtra("message", message);
            // The broadcast action comes from a string resource, so any receiver must be
            // registered for that same string.
            intent.setAction(context.getResources().getString(R.string.socket_action));
            context.sendBroadcast(intent);
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            Logs.e(TAG, "onClose" + reason);
            // Every close, whether the remote side or this side started it, schedules another
            // connection attempt.
            reconnectLater();

        }

        @Override
        public void onError(Exception ex) {
            // Only logs the error; reconnecting is left to onClose.
            Logs.e(TAG, "onError" + ex);
        }
    }

}
