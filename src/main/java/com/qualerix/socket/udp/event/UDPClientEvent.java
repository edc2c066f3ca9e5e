/*
 * Client-side EventBus event whose ClientStatus SocketManager switches on. The status defaults to
 * UNKNOW, which SocketManager reports as DISCONNECT, and toString omits the package.
 */
package com.qualerix.socket.udp.event;

public class UDPClientEvent extends UDPBaseEvent {
    private ClientStatus mStatus = ClientStatus.UNKNOW;

    public enum ClientStatus {
        UNKNOW, RECV_UDP_BROADCAST, UDP_DISCONNECT
    }


    public ClientStatus getStatus() {
        return mStatus;
    }

    public UDPClientEvent setStatus(ClientStatus status) {
        mStatus = status;
        return this;
    }


    @Override
    public String toString() {
        return "UDPClientEvent{" +
                "mStatus=" + mStatus +
                "}";
    }
}
