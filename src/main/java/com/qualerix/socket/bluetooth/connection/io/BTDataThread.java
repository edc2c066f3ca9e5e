package com.qualerix.socket.bluetooth.connection.io;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.qualerix.socket.bluetooth.connection.BTConstants;
import com.qualerix.socket.bluetooth.message.BTPackage;
import com.qualerix.socket.udp.message.base.UDPPackage;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Reads BTPackage frames from a connected socket until the link ends, and writes frames on the
 * caller's thread. The owner starts it and closes the socket.
 */
public class BTDataThread extends Thread {

    private static final int MAX_LEN = 1 << 20;

    private final BluetoothSocket mSocket;
    private volatile IBTDataChangeCallback mCallback;
    private volatile boolean mClosed = false;

    public BTDataThread(BluetoothSocket socket) {
        super("BTDataThread");
        mSocket = socket;
    }

    public void setConnectCallback(IBTDataChangeCallback callback) {
        mCallback = callback;
    }

    /**
     * Frames with an unknown route are skipped; a length outside 0..MAX_LEN cannot be skipped and
     * ends the link like any read error.
     */
    @Override
    public void run() {
        try {
            DataInputStream in = new DataInputStream(mSocket.getInputStream());
            while (!mClosed) {
                byte route = in.readByte();
                int len = in.readInt();
                if (len < 0 || len > MAX_LEN) {
                    throw new IOException("bad frame length " + len);
                }
                byte[] frame = new byte[UDPPackage.ROUTE_LEN + UDPPackage.LEN_LEN + len];
                ByteBuffer.wrap(frame).put(route).putInt(len);
                in.readFully(frame, UDPPackage.ROUTE_LEN + UDPPackage.LEN_LEN, len);
                BTPackage btPackage = BTPackage.decodeMessage(frame);
                if (btPackage != null && mCallback != null) {
                    mCallback.onRecvData(this, btPackage);
                }
            }
        } catch (IOException e) {
            Log.e(BTConstants.TAG, "[Data] read ended: " + e);
        }
        mClosed = true;
        if (mCallback != null) {
            mCallback.onSokcetIoError(this);
        }
    }

    public synchronized void send(BTPackage btPackage) {
        try {
            OutputStream out = mSocket.getOutputStream();
            out.write(btPackage.parse());
            out.flush();
        } catch (IOException e) {
            Log.e(BTConstants.TAG, "[Data] send failed: " + e);
            if (mCallback != null) {
                mCallback.onSendError(this);
            }
            return;
        }
        if (mCallback != null) {
            mCallback.onSendSuccess(this);
        }
    }

    public boolean sockActive() {
        return !mClosed && mSocket.isConnected();
    }

    /**
     * Stops the read loop and leaves the socket open. The interrupt ends a read blocked on a piped
     * stream; a blocked socket read ends when the owner closes the socket.
     */
    public void close() {
        mClosed = true;
        interrupt();
    }
}
