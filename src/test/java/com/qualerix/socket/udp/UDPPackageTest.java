/*
 * Checks UDPPackage framing in both directions. A ConnectionMessage with every setter filled must
 * come out of obtainMessage, parse and decodeMessage with the same route and the same toString().
 * Malformed frames must decode to null rather than throw. The frame helper builds the layout that
 * the bad cases vary: one route byte, a four-byte big-endian length, then the payload.
 */
package com.qualerix.socket.udp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.qualerix.socket.udp.message.ConnectionMessage;
import com.qualerix.socket.udp.message.base.MessageType;
import com.qualerix.socket.udp.message.base.UDPPackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
public class UDPPackageTest {

    @Test
    public void connectionMessageSurvivesTheFrame() {
        ConnectionMessage sent = new ConnectionMessage("10.77.0.1", 6761, "PHONE-SN", 1234L,
                "GLASS0001", "aa:bb", "1.0.5-x", "type", 2, "cameradeploy;");
        sent.setDeviceName("dev");
        sent.setBluetoothName("bt");
        sent.setStorageTotal(64);
        sent.setStorageUsed(24);
        sent.setGlassSn("GSN");
        sent.setWifiName("wifi");
        sent.setPower(90);
        byte[] frame = UDPPackage.obtainMessage(MessageType.CONNECTION, sent).parse();
        // Seven trailing zero bytes, as in a receive buffer larger than the frame; decoding must
        // go by the length field, not the array size.
        byte[] padded = ByteBuffer.allocate(frame.length + 7).put(frame).array();

        UDPPackage got = UDPPackage.decodeMessage(padded);

        assertEquals(MessageType.CONNECTION.ordinal(), got.getRoute());
        assertEquals(sent.toString(), got.getMessage().toString());
    }

    @Test
    public void badFramesDecodeToNull() {
        byte[] payload = new ConnectionMessage().toData();
        assertNull(UDPPackage.decodeMessage(null));
        // Four bytes are shorter than the five-byte header.
        assertNull(UDPPackage.decodeMessage(new byte[4]));
        assertNull(UDPPackage.decodeMessage(frame((byte) 0, -1, payload)));
        // A length one greater than the payload that follows.
        assertNull(UDPPackage.decodeMessage(frame((byte) 0, payload.length + 1, payload)));
        // Route 5 with a correct length is also rejected.
        assertNull(UDPPackage.decodeMessage(frame((byte) 5, payload.length, payload)));
    }

    private static byte[] frame(byte route, int len, byte[] payload) {
        // 5 bytes of header: 1 for the route and 4 for the int length.
        return ByteBuffer.allocate(5 + payload.length).put(route).putInt(len).put(payload).array();
    }
}
