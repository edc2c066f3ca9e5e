package com.qualerix.socket.websocket.interfaces;

import org.java_websocket.WebSocket;

/**
 * A SocketListener that does nothing, to override only the events of interest.
 */
public class SimpleListener implements SocketListener {

    @Override
    public void onConnected() {
    }

    @Override
    public void onConnectFailed(Throwable e) {
    }

    @Override
    public void onDisconnect() {
    }

    @Override
    public void onError(WebSocket webSocket, Exception e) {
    }
}
