/*
 * Message kinds; each constant's ordinal is the route byte in UDPPackage.
 */
package com.qualerix.socket.udp.message.base;

public enum MessageType {
    CONNECTION
}
