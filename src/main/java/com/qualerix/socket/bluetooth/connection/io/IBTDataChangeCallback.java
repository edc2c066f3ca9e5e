package com.qualerix.socket.bluetooth.connection.io;

import com.qualerix.socket.bluetooth.message.BTPackage;

/**
 * Events of one BTDataThread. onRecvData and onSokcetIoError come from the reading thread, the
 * send results from the thread that called send.
 */
public interface IBTDataChangeCallback {

    void onRecvData(BTDataThread thread, BTPackage btPackage);

    /**
     * The read loop ended: the link broke, a frame was malformed, or the thread was closed.
     */
    void onSokcetIoError(BTDataThread thread);

    void onSendError(BTDataThread thread);

    void onSendSuccess(BTDataThread thread);
}
