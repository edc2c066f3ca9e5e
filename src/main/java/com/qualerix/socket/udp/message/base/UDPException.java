/*
 * Checked exception for UDP errors, built from a message, a cause, or both.
 */
package com.qualerix.socket.udp.message.base;

public class UDPException extends Exception {

    public UDPException(String message) {
        super(message);
    }

    public UDPException(String message, Throwable cause) {
        super(message, cause);
    }

    public UDPException(Throwable cause) {
        super(cause);
    }
}
