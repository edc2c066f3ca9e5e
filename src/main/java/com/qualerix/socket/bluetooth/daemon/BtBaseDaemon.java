/*
 * A bound Android service that owns one Bluetooth link and forwards that link's events to a single
 * listener. Connect results arrive through notifyConnected. Receive, socket-error and send results
 * arrive through the IBTDataChangeCallback methods. Subclasses supply sendMessage, close and
 * isActived, and may also supply connect. DaemonBinder routes each binder call to those hooks. The
 * listener and the current device are volatile fields, because they are written on the binder
 * caller's thread and read on the I/O threads that raise events. Unbinding closes the link.
 */
package com.qualerix.socket.bluetooth.daemon;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Binder;

import com.qualerix.socket.bluetooth.connection.io.BTDataThread;
import com.qualerix.socket.bluetooth.connection.io.IBTDataChangeCallback;
import com.qualerix.socket.bluetooth.message.BTPackage;

/**
 * A bound service holding one Bluetooth link. It relays the link's events to the listener set
 * through its binder and closes the link when unbound.
 */
public abstract class BtBaseDaemon extends Service implements IBTDataChangeCallback {

    /**
     * What QualerixBluetoothManager calls on the binder.
     */
    public interface IBtDaemonCallback {
        void setCallback(IBluetoothEventListener listener);

        void sendMessage(BTPackage btPackage);

        void connect(BluetoothDevice device);

        void close();

        boolean isActived();

        BluetoothDevice getCurrentBtDevice();
    }

    /**
     * Set only through DaemonBinder.setCallback. While it is null, every event is dropped without
     * error.
     */
    private volatile IBluetoothEventListener mListener;
    /**
     * Written by subclasses when a link starts and cleared in their close. Read through
     * getCurrentBtDevice.
     */
    protected volatile BluetoothDevice mCurrentDevice;

    /**
     * The server does not dial out, so only the client daemon overrides this.
     */
    protected void connect(BluetoothDevice device) {
    }

    protected abstract void sendMessage(BTPackage btPackage);

    protected abstract void close();

    protected abstract boolean isActived();

    @Override
    public boolean onUnbind(Intent intent) {
        // The link is closed before the default handling, so it never outlives the last bound
        // client. Service.onUnbind returns false by default, so onRebind is not requested.
        close();
        return super.onUnbind(intent);
    }

    protected void notifyConnected(boolean connected) {
        // The volatile field is read once into a local. A concurrent setCallback(null) between the
        // null check and the call therefore cannot cause a null dereference. Every forwarding
        // method below uses the same pattern.
        IBluetoothEventListener listener = mListener;
        if (listener != null) {
            // true becomes onConnectSuccess and false becomes onConnectFailed. Subclasses pass the
            // outcome of their connect or accept step here.
            if (connected) {
                listener.onConnectSuccess();
            } else {
                listener.onConnectFailed();
            }
        }
    }

    @Override
    public void onRecvData(BTDataThread thread, BTPackage btPackage) {
        IBluetoothEventListener listener = mListener;
        if (listener != null) {
            listener.onReceiveMessage(btPackage);
        }
    }

    @Override
    public void onSokcetIoError(BTDataThread thread) {
        // An I/O error on the data thread's socket is reported to the listener as a disconnect,
        // not as a separate error.
        IBluetoothEventListener listener = mListener;
        if (listener != null) {
            listener.onDisconnected();
        }
    }

    @Override
    public void onSendError(BTDataThread thread) {
        IBluetoothEventListener listener = mListener;
        if (listener != null) {
            listener.onSendFailed();
        }
    }

    @Override
    public void onSendSuccess(BTDataThread thread) {
        IBluetoothEventListener listener = mListener;
        if (listener != null) {
            listener.onSendDone();
        }
    }

    /**
     * Hands each call to the daemon it belongs to.
     */
    protected class DaemonBinder extends Binder implements IBtDaemonCallback {
        @Override
        public void setCallback(IBluetoothEventListener listener) {
            // Replaces any earlier listener. Passing null stops all forwarding.
            mListener = listener;
        }

        @Override
        public void sendMessage(BTPackage btPackage) {
            BtBaseDaemon.this.sendMessage(btPackage);
        }

        @Override
        public void connect(BluetoothDevice device) {
            BtBaseDaemon.this.connect(device);
        }

        @Override
        public void close() {
            BtBaseDaemon.this.close();
        }

        @Override
        public boolean isActived() {
            return BtBaseDaemon.this.isActived();
        }

        @Override
        public BluetoothDevice getCurrentBtDevice() {
            // Returns the field directly, not through a subclass hook. It reports the last device
            // recorded by connect or accept until close clears it.
            return mCurrentDevice;
        }
    }
}
