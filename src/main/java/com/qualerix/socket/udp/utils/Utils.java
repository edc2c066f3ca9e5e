package com.qualerix.socket.udp.utils;

import com.qualerix.socket.udp.service.UDPService;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class Utils {

    /**
     * The address UDPService.getLocalIpAddress finds (wlan0's IPv4); null when there is none.
     */
    public static InetAddress getLocalAddress() {
        String ip = UDPService.getLocalIpAddress();
        try {
            return ip == null ? null : InetAddress.getByName(ip);
        } catch (UnknownHostException e) {
            return null;
        }
    }
}
