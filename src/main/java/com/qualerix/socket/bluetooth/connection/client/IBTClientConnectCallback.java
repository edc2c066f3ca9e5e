package com.qualerix.socket.bluetooth.connection.client;

/**
 * BluetoothClient reports each connect attempt here, on the connecting thread.
 */
public interface IBTClientConnectCallback {

    void onClientConnected(boolean connected);
}
