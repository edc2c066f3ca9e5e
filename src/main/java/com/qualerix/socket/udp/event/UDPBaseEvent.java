/*
 * Base EventBus payload holding one UDPPackage. Because setUDPPackage returns the base type, chain
 * a subclass's setStatus before it when building an event.
 */
package com.qualerix.socket.udp.event;

import com.qualerix.socket.udp.message.base.UDPPackage;

@SuppressWarnings("unused")
public class UDPBaseEvent {
    private UDPPackage mUDPPackage;

    public UDPPackage getUDPPackage() {
        return mUDPPackage;
    }

    public UDPBaseEvent setUDPPackage(UDPPackage udpPackage) {
        mUDPPackage = udpPackage;
        return this;
    }

    @Override
    public String toString() {
        return "UDPBaseEvent{" +
                "mUDPPackage=" + mUDPPackage +
                '}';
    }
}
