/*
 * Opens an RFCOMM connection to a device using the UUID the server listens on. It wraps the
 * connected socket in a BTDataThread and relays that thread's receive, send and error events to
 * the base class's data-change callback. connect blocks until the socket connects or fails, then
 * reports the outcome once through the client connect callback. sendMessage and isActive both
 * require a data thread whose socket is active; close stops the thread, and destroy also closes
 * the socket.
 */
package com.qualerix.socket.bluetooth.connection.client;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import com.qualerix.socket.bluetooth.connection.BTConstants;
import com.qualerix.socket.bluetooth.connection.io.AbsBluetoothIO;
import com.qualerix.socket.bluetooth.connection.io.BTDataThread;
import com.qualerix.socket.bluetooth.connection.io.IBTDataChangeCallback;
import com.qualerix.socket.bluetooth.connection.server.BTServerAcceptThread;
import com.qualerix.socket.bluetooth.message.BTPackage;

import java.io.IOException;

public class BluetoothClient extends AbsBluetoothIO {

    private IBTClientConnectCallback mClientConnectCallback;
    private BluetoothSocket btSocket;

    public BluetoothClient(Context context) {
        super(context);
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public BluetoothClient setClientConnectCallback(IBTClientConnectCallback mClientConnectCallback) {
        this.mClientConnectCallback = mClientConnectCallback;
        return this;
    }

    private void destroySocket() {
        if (btSocket != null) {
            // Errors from close are only printed, and btSocket is cleared either way so the next
            // createSocket starts from nothing.
            try {
                Thread.dumpStack();
                Log.e(BTConstants.TAG,"GlassesBtclient destroySocket close");
                btSocket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            btSocket = null;
        }
    }

    private BluetoothSocket createSocket(BluetoothDevice device) throws IOException {
        // Any earlier socket is closed first, so at most one socket is held at a time.
        destroySocket();
        // Uses the same UUID as BTServerAcceptThread, so the client and the server's listening
        // socket meet on one service record.
        btSocket = device.createRfcommSocketToServiceRecord(BTServerAcceptThread.mServerUUID);
        return btSocket;
    }

    public BTDataThread getConnect() {
        return dataThread;
    }

    @Override
    public BluetoothSocket connect(BluetoothDevice device) {
        BluetoothSocket bluetoothSocket = null;
        // A null device returns null and fires no callback at all.
        if (device != null) {
            try {
                Log.d(BTConstants.TAG, "[Client]connect device="+device.getName());
                bluetoothSocket = createSocket(device);
                bluetoothSocket.connect();
                // Created only after connect() succeeds. The relays read mDataChangeCallback when
                // each event occurs, so a callback set after connecting is still used.
                dataThread = new BTDataThread(bluetoothSocket);
                dataThread.setConnectCallback(new IBTDataChangeCallback() {
                    @Override
                    public void onRecvData(BTDataThread thread, BTPackage btPackage) {
                        if (mDataChangeCallback != null) {
                            mDataChangeCallback.onRecvData(thread, btPackage);
                        }
                    }

                    @Override
                    public void onSokcetIoError(BTDataThread thread) {
                        if (mDataChangeCallback != null) {
                            mDataChangeCallback.onSokcetIoError(thread);
                        }
                    }

                    @Override
                    public void onSendError(BTDataThread thread) {
                        if (mDataChangeCallback != null) {
                            mDataChangeCallback.onSendError(thread);
                        }
                    }

                    @Override
                    public void onSendSuccess(BTDataThread thread) {
                        if (mDataChangeCallback != null) {
                            mDataChangeCallback.onSendSuccess(thread);
                        }
                    }
                });
                // Success is reported once dataThread holds the thread for this socket, so the
                // listener can send and query the connection at once.
                if (mClientConnectCallback != null) {
                    Log.d(BTConstants.TAG,"[Client] 连接成功 !");
                    mClientConnectCallback.onClientConnected(true);
                }
            } catch (IOException e) {
                // If socket.connect() throws, dataThread still holds any thread from an earlier
                // connection, and that thread is closed here before false is reported.
                try {
                    if (dataThread != null) {
                        Log.e(BTConstants.TAG,"GlassesBtClient 8888 close");
                        dataThread.close();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                if (mClientConnectCallback != null) {
                    mClientConnectCallback.onClientConnected(false);
                }

                e.printStackTrace();
            }
        }

        // Returns the unconnected socket when connect() failed, and null when creating the socket
        // failed, so callers learn the outcome from the callback, not from this value.
        return bluetoothSocket;
    }

    @Override
    public void close() {
        // Only the data thread is closed and cleared; btSocket stays referenced until destroy or
        // the next connect.
        if (dataThread != null) {
            Log.e(BTConstants.TAG ,"GlassesBtClient close");
            dataThread.close();
            dataThread = null;
        }
    }

    @Override
    public void sendMessage(BTPackage btPackage) {
        // A package sent while no active connection exists is dropped without notice.
        if (dataThread != null && dataThread.sockActive()) {
            dataThread.send(btPackage);
        }
    }

    @Override
    public void destroy() {
        // Stops the data thread first, then closes and releases the socket.
        close();
        destroySocket();
    }

    @Override
    public boolean isActive() {
        return dataThread != null && dataThread.sockActive();
    }
}
