package com.qualerix.socket.udp.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class Utils {

    /**
     * The last non-loopback IPv4 address of "wlan0", as UDPService.getLocalIpAddress finds it;
     * null when there is none.
     */
    public static InetAddress getLocalAddress() {
        InetAddress address = null;
        try {
            NetworkInterface ni = NetworkInterface.getByName("wlan0");
            if (ni == null) {
                return null;
            }
            Enumeration<InetAddress> ias = ni.getInetAddresses();
            while (ias.hasMoreElements()) {
                InetAddress ia = ias.nextElement();
                if (ia instanceof Inet4Address && !ia.isLoopbackAddress()) {
                    address = ia;
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return address;
    }
}
