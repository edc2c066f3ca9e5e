/*
 * Tests SocketManager's UDP modes through its singleton on the test network. In SERVER mode the
 * manager broadcasts a ConnectionMessage on UDP_PORT, and the test receives it on its own socket,
 * decodes it and checks the fields the phone fills in. In CLIENT mode the manager receives
 * broadcasts but hands them on only after a client callback is set. tearDown stops the manager and
 * closes the test's socket, so the port is free for the next test.
 */
package com.qualerix.socket.udp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;

import com.qualerix.socket.udp.callback.IClientCallback;
import com.qualerix.socket.udp.message.ConnectionMessage;
import com.qualerix.socket.udp.message.base.IMessage;
import com.qualerix.socket.udp.message.base.MessageType;
import com.qualerix.socket.udp.message.base.UDPPackage;
import com.qualerix.socket.udp.service.UDPService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * SERVER and CLIENT mode on the test network (stubs/netns): the phone is 10.77.0.2 on wlan0.
 */
@RunWith(RobolectricTestRunner.class)
public class UDPServerTest {
    private DatagramSocket mReceiver;

    @After
    public void tearDown() {
        SocketManager.getInstance().stop();
        if (mReceiver != null) {
            mReceiver.close();
        }
    }

    @Test
    public void serverBroadcastsItsMessageUntilStopped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The phone's address and netmask go to the shadow WifiManager; the decoded message's http
        // server is then checked against the phone's address.
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x02004D0A;
        dhcp.netmask = 0x00FFFFFF;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        // A sticky battery broadcast with level 45 of scale 50 gives the asserted power of 90
        // percent.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
        // setReuseAddress only has effect before bind, so the socket is created unbound and then
        // bound to the broadcast port.
        mReceiver = new DatagramSocket(null);
        mReceiver.setReuseAddress(true);
        mReceiver.bind(new InetSocketAddress(SocketManager.UDP_PORT));
        mReceiver.setSoTimeout(5000);

        ConnectionMessage first = new ConnectionMessage("PHONE", 1L, "GLASS-A", "mac", "1.0.5", "t", 2);
        SocketManager.getInstance().start(app, SocketManager.SocketMode.SERVER, first);
        // The second start with GLASS-B must not replace the first message: the received sn is
        // still GLASS-A.
        SocketManager.getInstance().start(app, SocketManager.SocketMode.SERVER,
                new ConnectionMessage("PHONE", 1L, "GLASS-B", "mac", "1.0.5", "t", 2));
        shadowOf(Looper.getMainLooper()).idle();

        ConnectionMessage got = receive();
        assertEquals("GLASS-A", got.getSn());
        assertEquals("10.77.0.2", got.getHttpServer());
        assertEquals(6761, got.getPort());
        assertEquals("", got.getAppInfo());
        assertEquals(90, got.getPower());
        // Total and used storage are either both positive or both zero.
        assertEquals(got.getStorageTotal() > 0, got.getStorageUsed() > 0);

        // a listen restarted on the bound service is still ended by stop
        ((UDPService) ReflectionHelpers.getField(SocketManager.getInstance(), "mUDPService")).restartListen();
        SocketManager.getInstance().stop();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        // Two receives: one datagram still on its way when stop ran may arrive, but no second one
        // may follow within 4 s.
        mReceiver.setSoTimeout(4000);
        try {
            receive();
            receive();
            throw new AssertionError("still broadcasting after stop");
        } catch (SocketTimeoutException expected) {
            // no broadcast within 3 s
        }
    }

    @Test
    public void clientDropsBroadcastsUntilItHasACallback() throws Exception {
        List<IMessage> got = new ArrayList<>();
        // Set to null first, so the first broadcasts arrive while there is no callback.
        SocketManager.getInstance().setClientCallback(null);
        SocketManager.getInstance().start(RuntimeEnvironment.getApplication(), SocketManager.SocketMode.CLIENT);
        shadowOf(Looper.getMainLooper()).idle();
        // Sends from the other end of the test network to its broadcast address.
        mReceiver = new DatagramSocket(new InetSocketAddress("10.77.0.1", 0));
        mReceiver.setBroadcast(true);
        byte[] data = UDPPackage.obtainMessage(MessageType.CONNECTION,
                new ConnectionMessage("PHONE", 1L, "GLASS-A", "mac", "1.0.5", "t", 2)).parse();
        // Up to 40 sends 50 ms apart; the callback is set on the 21st round, so 20 broadcasts
        // arrive without one, and the loop stops at the first delivered message.
        for (int i = 0; i < 40 && got.isEmpty(); i++) {
            if (i == 20) {
                SocketManager.getInstance().setClientCallback(new IClientCallback() {
                    public void onStatusChange(SocketManager.SocketStatus status) {
                    }

                    public void onReceive(IMessage message) {
                        got.add(message);
                    }
                });
            }
            mReceiver.send(new DatagramPacket(data, data.length, InetAddress.getByName("10.77.0.255"), SocketManager.UDP_PORT));
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("GLASS-A", ((ConnectionMessage) got.get(0)).getSn());
        // EventBus logs a subscriber's exception instead of throwing it
        assertEquals("[]", ShadowLog.getLogsForTag("EventBus").toString());
    }

    private ConnectionMessage receive() throws Exception {
        DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
        mReceiver.receive(packet);
        // Trimmed to the packet's length, because the buffer is 1024 bytes.
        UDPPackage udpPackage = UDPPackage.decodeMessage(Arrays.copyOf(packet.getData(), packet.getLength()));
        return (ConnectionMessage) udpPackage.getMessage();
    }
}
