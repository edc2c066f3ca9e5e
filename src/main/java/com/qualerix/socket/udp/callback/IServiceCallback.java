/*
 * Server-side listener that SocketManager notifies on the main thread with a DISCONNECT status
 * while handling server events.
 */
package com.qualerix.socket.udp.callback;

import com.qualerix.socket.udp.SocketManager;
import com.qualerix.socket.udp.message.base.IMessage;

public interface IServiceCallback {

    void onStatusChange(SocketManager.SocketStatus status);

    /**
     * server收到的信息
     *
     * @param message 客户端发送过来的消息
     */
    void onReceive(IMessage message);


}
