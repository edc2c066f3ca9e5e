/*
 * Server-side daemon. It starts listening in onCreate with a BTServerAcceptThread. When a client
 * is accepted, it stores the socket and the remote device, then starts a BTDataThread that reports
 * to this daemon, and finally signals success. A null socket from the accept step is reported as a
 * connect failure. Sends pass through only while the data thread's socket is active. close
 * releases the accept thread, the data thread and the socket, whichever exist.
 */
package com.qualerix.socket.bluetooth.daemon;

import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.IBinder;

import com.qualerix.socket.bluetooth.connection.io.BTDataThread;
import com.qualerix.socket.bluetooth.connection.server.BTServerAcceptThread;
import com.qualerix.socket.bluetooth.message.BTPackage;

import java.io.IOException;

/**
 * Server daemon: listens from creation, accepts one client and exchanges packages with it until
 * closed.
 */
public class BtServerDaemon extends BtBaseDaemon {

    private final IBinder mBinder = new BtServiceBinder();
    private BTServerAcceptThread mAcceptThread;
    /**
     * Volatile because they are written on the accept thread and read on binder threads.
     */
    private volatile BluetoothSocket mSocket;
    private volatile BTDataThread mDataThread;

    public class BtServiceBinder extends DaemonBinder {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mAcceptThread = new BTServerAcceptThread() {
            @Override
            protected void onAccepted(BluetoothSocket socket) {
                // A null socket means the accept ended without a client. It is reported as a
                // failure, and no data thread is created.
                if (socket == null) {
                    notifyConnected(false);
                    return;
                }
                mSocket = socket;
                mCurrentDevice = socket.getRemoteDevice();
                mDataThread = new BTDataThread(socket);
                // The callback is set before start, so events raised as soon as the thread runs
                // reach the daemon.
                mDataThread.setConnectCallback(BtServerDaemon.this);
                mDataThread.start();
                // Success is reported only after the data thread is running, so a listener may
                // send right away.
                notifyConnected(true);
            }
        };
        mAcceptThread.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    protected void sendMessage(BTPackage btPackage) {
        // Silently drops the package when no client has been accepted or its socket is no longer
        // active. This also guards against a null mDataThread.
        if (isActived()) {
            mDataThread.send(btPackage);
        }
    }

    /**
     * Ends listening or the client's link; the daemon does not listen again.
     */
    @Override
    protected void close() {
        // The accept thread always exists after onCreate. The data thread and socket are closed
        // only if a client was accepted.
        mAcceptThread.close();
        if (mDataThread != null) {
            mDataThread.close();
        }
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
                // A failure to close is printed and ignored, so the device is still cleared.
                e.printStackTrace();
            }
        }
        mCurrentDevice = null;
    }

    @Override
    protected boolean isActived() {
        // Stays false until a client has been accepted.
        return mDataThread != null && mDataThread.sockActive();
    }
}
