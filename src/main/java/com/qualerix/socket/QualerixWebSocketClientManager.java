/*
 * Keeps at most one WebSocket client at a time and relays its connection events to registered
 * listeners. initWebSocket closes the previous client and connects a new one. Each callback of
 * that client runs on a WebSocket thread and is posted to the main thread through dispatch, which
 * drops it if that client has since been replaced or destroyed. send writes only while the current
 * client is open. The listener list is copy-on-write, so listeners may be added or removed while a
 * delivery loop is iterating.
 */
package com.qualerix.socket;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qualerix.socket.common.core.utils.Logger;
import com.qualerix.socket.websocket.interfaces.SocketListener;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The phone's one WebSocket connection to the glasses. Listeners hear its events on the main
 * thread.
 */
public class QualerixWebSocketClientManager {
    private static QualerixWebSocketClientManager mInstance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<SocketListener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * volatile so send, which reads it without the lock, sees the latest client; every write
     * happens under the instance lock.
     */
    private volatile WebSocketClient mClient;

    public static synchronized QualerixWebSocketClientManager getInstance() {
        if (mInstance == null) {
            mInstance = new QualerixWebSocketClientManager();
        }
        return mInstance;
    }

    /**
     * Closes any earlier connection and starts connecting to url (ws://host:port).
     */
    public synchronized void initWebSocket(Context context, String url) {
        destroy();
        mClient = new WebSocketClient(URI.create(url)) {
            // Set only by onOpen, so onClose can tell a dropped connection from one that never
            // opened.
            private volatile boolean mOpened;

            @Override
            public void onOpen(ServerHandshake handshake) {
                mOpened = true;
                Logger.d("WebSocket open " + url);
                dispatch(this, SocketListener::onConnected);
            }

            @Override
            public void onMessage(String message) {
                Logger.d("WebSocket message " + message);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                Logger.d("WebSocket closed " + url + " code=" + code + " reason=" + reason);
                // A close after a successful open is a disconnect; a close before any open is
                // reported as a failed connect carrying the close reason.
                if (mOpened) {
                    dispatch(this, SocketListener::onDisconnect);
                } else {
                    Exception e = new Exception("connect failed: " + reason);
                    dispatch(this, listener -> listener.onConnectFailed(e));
                }
            }

            @Override
            public void onError(Exception ex) {
                Logger.e("WebSocket error " + ex);
                dispatch(this, listener -> listener.onError(this, ex));
            }
        };
        mClient.connect();
    }

    public void addListener(SocketListener listener) {
        // Adding the same listener twice keeps one entry, so it hears each event once.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(SocketListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Sends text while the connection is open; otherwise drops it.
     */
    public void send(String text) {
        // Copied to a local so a concurrent destroy cannot null it between the check and the send.
        WebSocketClient client = mClient;
        if (client != null && client.isOpen()) {
            client.send(text);
        }
    }

    public synchronized void destroy() {
        if (mClient != null) {
            mClient.close();
            mClient = null;
        }
    }

    private interface Event {
        void deliver(SocketListener listener);
    }

    /**
     * Delivers the event on the main thread, unless source is no longer the current connection
     * (destroyed or replaced meanwhile), whose late events would reach the next one's listeners.
     */
    private void dispatch(WebSocketClient source, Event event) {
        mHandler.post(() -> {
            if (source != mClient) {
                return;
            }
            for (SocketListener listener : mListeners) {
                event.deliver(listener);
            }
        });
    }
}
