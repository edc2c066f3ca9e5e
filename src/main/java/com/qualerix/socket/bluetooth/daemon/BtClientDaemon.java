/*
 * Client-side daemon. onCreate builds a BluetoothClient, routes its connect outcome to
 * notifyConnected and registers the daemon for data events. connect records the device and dials
 * on a new thread. The client's data thread is started only after a successful dial. sendMessage,
 * close and isActived delegate to the client, so onCreate must run before any binder call while
 * mClient is still null.
 */
package com.qualerix.socket.bluetooth.daemon;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.IBinder;

import com.qualerix.socket.bluetooth.connection.client.BluetoothClient;
import com.qualerix.socket.bluetooth.connection.client.IBTClientConnectCallback;
import com.qualerix.socket.bluetooth.message.BTPackage;

/**
 * Client daemon: dials a server through BluetoothClient on a worker thread.
 */
public class BtClientDaemon extends BtBaseDaemon {

    /**
     * One binder instance, returned for every bind.
     */
    private final IBinder mBinder = new BtClientBinder();
    private BluetoothClient mClient;

    public class BtClientBinder extends DaemonBinder {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The client reports its connect outcome through this callback, which becomes
        // onConnectSuccess or onConnectFailed on the listener.
        mClient = new BluetoothClient(this).setClientConnectCallback(new IBTClientConnectCallback() {
            @Override
            public void onClientConnected(boolean connected) {
                notifyConnected(connected);
            }
        });
        // The daemon itself receives the data thread's events and forwards them through the base
        // class.
        mClient.setDataChangeCallback(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * The data thread is started only when this attempt connected; a failed attempt leaves the
     * previous, closed one in place.
     */
    @Override
    protected void connect(final BluetoothDevice device) {
        // Set before the attempt is made. getCurrentBtDevice therefore reports this device while
        // dialing and after a failed attempt, until close clears it.
        mCurrentDevice = device;
        // Dials off the caller's thread. The outcome reaches the listener through the connect
        // callback set in onCreate, not through this method.
        new Thread("BtClientConnect") {
            @Override
            public void run() {
                // Both a non-null result and an active client are required before the connection's
                // thread is started.
                if (mClient.connect(device) != null && mClient.isActive()) {
                    mClient.getConnect().start();
                }
            }
        }.start();
    }

    @Override
    protected void sendMessage(BTPackage btPackage) {
        mClient.sendMessage(btPackage);
    }

    @Override
    protected void close() {
        // The device is cleared after the client is destroyed, so getCurrentBtDevice returns null
        // once closed.
        mClient.destroy();
        mCurrentDevice = null;
    }

    @Override
    protected boolean isActived() {
        return mClient.isActive();
    }
}
