package com.qualerix.socket.websocket.interfaces;

import org.java_websocket.WebSocket;

/**
 * WebSocket connection events, delivered on the main thread.
 */
public interface SocketListener {

    void onConnected();

    /**
     * The connection could not be opened.
     */
    void onConnectFailed(Throwable e);

    /**
     * An open connection was closed.
     */
    void onDisconnect();

    void onError(WebSocket webSocket, Exception e);
}
