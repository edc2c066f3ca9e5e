package com.qualerix.socket.bluetooth.connection;

/**
 * The Bluetooth side's log tag; also the service name the server listens under.
 */
public class BTConstants {
    public static final String TAG = "QualerixBT";
}
