/*
 * Frames an IMessage for UDP as one route byte, a four-byte big-endian payload length, then the
 * payload from toData. parse builds that frame and decodeMessage reverses it, rebuilding the
 * message from the route byte, which obtainMessage takes from the MessageType ordinal. For
 * example, a 10-byte JSON payload with route 0 encodes to 15 bytes: 0x00, then 00 00 00 0A, then
 * the payload.
 */
package com.qualerix.socket.udp.message.base;

import com.qualerix.socket.common.core.utils.Logger;
import com.qualerix.socket.udp.message.ConnectionMessage;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class UDPPackage {
    /**
     * The header is ROUTE_LEN + LEN_LEN = 5 bytes, and decodeMessage rejects anything shorter.
     */
    public static final int ROUTE_LEN = 1;
    public static final int LEN_LEN = 4;

    private byte mRoute;
    private IMessage mMessage;

    public UDPPackage(byte route, IMessage message) {
        mRoute = route;
        mMessage = message;
    }

    @Override
    public String toString() {
        return "UDPPackage{" +
                "mRoute=" + mRoute +
                ", mMessage=" + mMessage +
                '}';
    }

    public static UDPPackage obtainMessage(MessageType route, IMessage message) {
        return new UDPPackage((byte) route.ordinal(), message);
    }

    /**
     * Bytes after the declared length are ignored, so a reused, oversized receive buffer can be
     * passed whole. Short input, a negative or too-large length, and an unknown route all return
     * null.
     */
    public static UDPPackage decodeMessage(byte[] bytes) {
        if (bytes == null || bytes.length < ROUTE_LEN + LEN_LEN) {
            return null;
        }
        ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
        byte route = byteBuffer.get();

        int len = byteBuffer.getInt();

        if (len < 0 || len > byteBuffer.remaining()) {
            return null;
        }

        byte[] data = new byte[len];
        byteBuffer.get(data, 0, len);

        IMessage message = null;
        MessageType type = null;
        if (route == MessageType.CONNECTION.ordinal()) {
            Logger.d(new String(data, StandardCharsets.UTF_8));
            message = new ConnectionMessage(data);
            type = MessageType.CONNECTION;
        }

        if(message == null){
            return null;
        }
        return UDPPackage.obtainMessage(type, message);
    }

    public byte[] parse() {

        byte[] data = mMessage.toData();

        ByteBuffer byteBuffer = ByteBuffer.allocate(ROUTE_LEN + LEN_LEN + data.length);

        byteBuffer.order(ByteOrder.BIG_ENDIAN);

        byteBuffer.put(mRoute);

        byteBuffer.putInt(data.length);

        byteBuffer.put(data);

        return byteBuffer.array();
    }

    public byte getRoute() {
        return mRoute;
    }

    public void setRoute(byte route) {
        mRoute = route;
    }

    public IMessage getMessage() {
        return mMessage;
    }

    public void setMessage(IMessage message) {
        mMessage = message;
    }
}
