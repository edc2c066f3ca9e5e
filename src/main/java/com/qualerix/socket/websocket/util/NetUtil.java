package com.qualerix.socket.websocket.util;

import com.qualerix.socket.udp.SocketManager;

public class NetUtil {

    /**
     * The port of this side's WebSocket server, announced in the connection message.
     */
    public static int getPort() {
        return SocketManager.getInstance().portServer;
    }
}
