package com.qualerix.socket.bluetooth.daemon;

import com.qualerix.socket.bluetooth.message.BTPackage;

/**
 * A daemon's events, raised on its worker threads or on the caller's thread for sends.
 */
public interface IBluetoothEventListener {

    void onReceiveMessage(BTPackage btPackage);

    void onSendDone();

    void onSendFailed();

    void onConnectSuccess();

    void onConnectFailed();

    void onDisconnected();
}
