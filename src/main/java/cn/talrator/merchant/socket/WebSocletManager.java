package cn.talrator.merchant.socket;

import android.content.Context;
import android.content.Intent;

import cn.talrator.merchant.R;
import cn.talrator.merchant.utils.Logs;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.handshake.ServerHandshake;

public class WebSocletManager {

    private final static String TAG="WebSocletManager";
    private WebSocketWorker worker;
    private URI uri = null;
    // 上下文
    private Context context;

    /**
     * Client that forwards text frames as broadcasts and tries to reconnect after a close or an
     * error.
     */
    private class WebSocketWorker extends WebSocketClient {
        public WebSocketWorker(URI serverUri, Draft protocolDraft) {
            super(serverUri, protocolDraft);
        }

        @Override
        public void onOpen(ServerHandshake handshakedata) {
            Logs.e(TAG, "onMessage" + handshakedata);
        }

        @Override
        public void onMessage(String message) {
            Logs.e(TAG, "onMessage" + message);
            Intent intent = new Intent();
            intent.putExtra("message", message);
            // The action comes from a string resource, so a receiver must register for that same
            // resource value to get these broadcasts.
            intent.setAction(context.getResources().getString(R.string.socket_action));
            context.sendBroadcast(intent);
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            Logs.e(TAG, "onClose" + reason);
            try {
                // Reconnects through the outer worker field, not through this instance. Failures
                // are only logged.
                worker.connect();
            } catch (Exception ex) {
                Logs.e(TAG, "connect" + ex);
                ex.printStackTrace();
            }

        }

        @Override
        public void onError(Exception ex) {
            Logs.e(TAG, "onError" + ex);
            try {
                worker.connect();
            } catch (Exception ex2) {
                Logs.e(TAG, "connect" + ex);
                ex.printStackTrace();
            }
        }
    }

}
