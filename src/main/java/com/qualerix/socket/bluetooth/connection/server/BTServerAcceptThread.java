package com.qualerix.socket.bluetooth.connection.server;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.qualerix.socket.bluetooth.connection.BTConstants;

import java.io.IOException;
import java.util.UUID;

/**
 * Listens on mServerUUID, accepts one client, then stops listening and hands the socket to
 * onAccepted.
 */
public abstract class BTServerAcceptThread extends Thread {

    /**
     * The Serial Port Profile UUID; clients open their RFCOMM socket to it.
     */
    public static final UUID mServerUUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private volatile BluetoothServerSocket mServerSocket;

    public BTServerAcceptThread() {
        super("BTServerAcceptThread");
    }

    @Override
    public void run() {
        BluetoothSocket socket = null;
        try {
            mServerSocket = BluetoothAdapter.getDefaultAdapter()
                    .listenUsingRfcommWithServiceRecord(BTConstants.TAG, mServerUUID);
            socket = mServerSocket.accept();
        } catch (IOException e) {
            Log.e(BTConstants.TAG, "[Server] accept ended: " + e);
        }
        closeServerSocket();
        onAccepted(socket);
    }

    /**
     * Called on this thread with the client's socket, or null when listening failed or was closed.
     */
    protected abstract void onAccepted(BluetoothSocket socket);

    public void close() {
        interrupt();
        closeServerSocket();
    }

    private void closeServerSocket() {
        if (mServerSocket != null) {
            try {
                mServerSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
