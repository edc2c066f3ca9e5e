/*
 * Server-side EventBus event carrying a ServerStatus. SocketManager forwards the package of
 * UDP_BROADCASTING events to the client callback and ignores UNKNOW and UDP_DISCONNECT; toString
 * omits the package.
 */
package com.qualerix.socket.udp.event;

public class UDPServerEvent extends UDPBaseEvent {
    private ServerStatus mStatus = ServerStatus.UNKNOW;

    public static enum ServerStatus {
        UNKNOW, UDP_BROADCASTING, UDP_DISCONNECT
    }

    public ServerStatus getStatus() {
        return mStatus;
    }

    public UDPServerEvent setStatus(ServerStatus status) {
        mStatus = status;
        return this;
    }


    @Override
    public String toString() {
        return "UDPServerEvent{" +
                "mStatus=" + mStatus +
                "}";
    }
}
