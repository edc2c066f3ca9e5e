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

import com.qualerix.socket.udp.message.ConnectionMessage;
import com.qualerix.socket.udp.message.base.UDPPackage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;

/**
 * SERVER mode on the test network (stubs/netns): the phone is 10.77.0.2 on wlan0.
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
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x02004D0A;
        dhcp.netmask = 0x00FFFFFF;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
        mReceiver = new DatagramSocket(null);
        mReceiver.setReuseAddress(true);
        mReceiver.bind(new InetSocketAddress(SocketManager.UDP_PORT));
        mReceiver.setSoTimeout(5000);

        ConnectionMessage first = new ConnectionMessage("PHONE", 1L, "GLASS-A", "mac", "1.0.5", "t", 2);
        SocketManager.getInstance().start(app, SocketManager.SocketMode.SERVER, first);
        SocketManager.getInstance().start(app, SocketManager.SocketMode.SERVER,
                new ConnectionMessage("PHONE", 1L, "GLASS-B", "mac", "1.0.5", "t", 2));
        shadowOf(Looper.getMainLooper()).idle();

        ConnectionMessage got = receive();
        assertEquals("GLASS-A", got.getSn());
        assertEquals("10.77.0.2", got.getHttpServer());
        assertEquals(6761, got.getPort());
        assertEquals("", got.getAppInfo());
        assertEquals(90, got.getPower());
        assertEquals(got.getStorageTotal() > 0, got.getStorageUsed() > 0);

        SocketManager.getInstance().stop();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        mReceiver.setSoTimeout(4000);
        try {
            receive();
            receive();
            throw new AssertionError("still broadcasting after stop");
        } catch (SocketTimeoutException expected) {
            // no broadcast within 3 s
        }
    }

    private ConnectionMessage receive() throws Exception {
        DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
        mReceiver.receive(packet);
        UDPPackage udpPackage = UDPPackage.decodeMessage(Arrays.copyOf(packet.getData(), packet.getLength()));
        return (ConnectionMessage) udpPackage.getMessage();
    }
}
