/*
 * Declares an empty message type that holds no state.
 */
package com.qualerix.socket.message;

public class ConnectionStatusMessage {
}
