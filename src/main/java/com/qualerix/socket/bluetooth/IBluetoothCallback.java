package com.qualerix.socket.bluetooth;

import com.qualerix.socket.udp.message.base.IMessage;

/**
 * QualerixBluetoothManager calls these on the main thread.
 */
public interface IBluetoothCallback {

    void onBluetoothStatusChange(QualerixBluetoothManager.BlueSocketStatus status);

    /**
     * The payload of a BTPackage read from the link.
     */
    void onBluetoothMessageReceiver(IMessage message);
}
