package com.qualerix.socket.bluetooth.message;

import com.qualerix.socket.udp.message.base.IMessage;
import com.qualerix.socket.udp.message.base.UDPPackage;

/**
 * A frame on the Bluetooth link, laid out as UDPPackage: route byte, 4-byte big-endian length,
 * JSON payload.
 */
public class BTPackage extends UDPPackage {

    public BTPackage(byte route, IMessage message) {
        super(route, message);
    }

    /**
     * Null for every frame UDPPackage.decodeMessage rejects, an unknown route among them.
     */
    public static BTPackage decodeMessage(byte[] bytes) {
        UDPPackage udpPackage = UDPPackage.decodeMessage(bytes);
        return udpPackage == null ? null : new BTPackage(udpPackage.getRoute(), udpPackage.getMessage());
    }
}
