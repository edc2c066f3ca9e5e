/*
 * Serializable message type that converts itself to payload bytes via toData.
 */
package com.qualerix.socket.udp.message.base;

import java.io.Serializable;

public interface IMessage extends Serializable {
    public byte[] toData();
}
