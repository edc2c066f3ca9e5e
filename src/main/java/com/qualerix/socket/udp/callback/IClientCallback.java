/*
 * Client-side listener that SocketManager calls on the main thread with received multicast
 * messages and a DISCONNECT status.
 */
package com.qualerix.socket.udp.callback;

import com.qualerix.socket.udp.SocketManager;
import com.qualerix.socket.udp.message.base.IMessage;

public interface IClientCallback {

    void onStatusChange(SocketManager.SocketStatus status);

    /**
     * client收到的信息
     *
     * @param message 服务端发送过来的消息
     */
    void onReceive(IMessage message);


}
