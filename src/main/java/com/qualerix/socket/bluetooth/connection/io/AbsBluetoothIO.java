/*
 * Base for one end of an RFCOMM link: subclasses connect, send, close and destroy, and share the
 * context, the BTDataThread and the callback set through setDataChangeCallback.
 */
package com.qualerix.socket.bluetooth.connection.io;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.qualerix.socket.bluetooth.message.BTPackage;

/**
 * One end of an RFCOMM link; the data thread carries its packages.
 */
public abstract class AbsBluetoothIO {

    protected Context mContext;
    /**
     * Assigned by subclasses; null until one does.
     */
    protected BTDataThread dataThread;
    protected IBTDataChangeCallback mDataChangeCallback;

    public AbsBluetoothIO(Context context) {
        mContext = context;
    }

    public void setDataChangeCallback(IBTDataChangeCallback callback) {
        mDataChangeCallback = callback;
    }

    public abstract BluetoothSocket connect(BluetoothDevice device);

    public abstract void close();

    public abstract void sendMessage(BTPackage btPackage);

    public abstract void destroy();

    public abstract boolean isActive();
}
