/*
 * Stand-in for the smart glasses (a device, not rebuilt here). It does what the phone app talks
 * to: broadcasts the glasses' ConnectionMessage on UDP port 6789 every 3 s, accepts the phone's
 * WebSocket, and answers the HTTP requests of QualerixConstant on port 8848. It binds the glasses'
 * end of the test network (glass0, 10.77.0.1, see stubs/netns) and works on a folder of files.
 */
package com.qualerix.glasses;

import com.qualerix.socket.udp.message.ConnectionMessage;
import com.qualerix.socket.udp.message.base.MessageType;
import com.qualerix.socket.udp.message.base.UDPPackage;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Glasses {
    public static final String ADDRESS = "10.77.0.1";
    public static final String BROADCAST = "10.77.0.255";
    public static final int UDP_PORT = 6789;
    public static final int HTTP_PORT = 8848;

    /** The glasses' settings; change them before start(). */
    public String sn = "QG2000123456";
    public volatile String uniqueId = "";
    public volatile long timestamp;
    public String otaVersion = "1.0.5-20201013";
    public String appInfo = "cameradeploy;remotecooperation;";
    public int generation = 2;
    public String httpVersion = "4";
    public String wifiName = "glasses-lab";
    public int power = 80;
    public int wsPort = 6761;
    public File filesDir;
    /** What the unbind requests answer. */
    public volatile String unbindAnswer = "success";

    /** Every HTTP path asked and every WebSocket text received, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public final List<String> wsMessages = new CopyOnWriteArrayList<>();

    private ScheduledExecutorService mBroadcaster;
    private DatagramSocket mUdp;
    private WebSocketServer mWebSocket;
    private HttpServer mHttp;

    public Glasses(File filesDir) {
        this.filesDir = filesDir;
    }

    public ConnectionMessage message() {
        ConnectionMessage msg = new ConnectionMessage(ADDRESS, wsPort, uniqueId, timestamp, sn,
                "02:00:00:00:77:01", otaVersion, "glass", generation, appInfo);
        msg.setStorageTotal(filesDir.getTotalSpace());
        msg.setStorageUsed(used(filesDir));
        msg.setWifiName(wifiName);
        msg.setPower(power);
        return msg;
    }

    public void start() throws IOException {
        filesDir.mkdirs();
        mHttp = HttpServer.create(new InetSocketAddress(ADDRESS, HTTP_PORT), 0);
        mHttp.createContext("/", logged(this::handle));
        mHttp.createContext("/file/", logged(new GlassesFiles(filesDir)));
        mHttp.createContext("/face", logged(new GlassesFaces(new File(filesDir, "faces"))));
        mHttp.start();

        mWebSocket = new WebSocketServer(new InetSocketAddress(ADDRESS, wsPort)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                wsMessages.add(message);
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
            }

            @Override
            public void onStart() {
            }
        };
        mWebSocket.setReuseAddr(true);
        mWebSocket.start();

        mUdp = new DatagramSocket(new InetSocketAddress(ADDRESS, 0));
        mUdp.setBroadcast(true);
        mBroadcaster = Executors.newSingleThreadScheduledExecutor();
        mBroadcaster.scheduleAtFixedRate(this::broadcast, 0, 3, TimeUnit.SECONDS);
    }

    public void stop() throws InterruptedException {
        if (mBroadcaster != null) {
            mBroadcaster.shutdownNow();
            mUdp.close();
        }
        if (mWebSocket != null) {
            mWebSocket.stop(1000);
        }
        if (mHttp != null) {
            mHttp.stop(0);
        }
    }

    private void broadcast() {
        try {
            byte[] frame = UDPPackage.obtainMessage(MessageType.CONNECTION, message()).parse();
            mUdp.send(new DatagramPacket(frame, frame.length, InetAddress.getByName(BROADCAST), UDP_PORT));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Answers one HTTP request; an unbind answered "success" drops the pairing. Unknown paths get 404.
     */
    protected void handle(HttpExchange exchange) throws IOException {
        switch (exchange.getRequestURI().getPath()) {
            case "/unbindUniqueId":
            case "/unbindMasterId":
                String answer = unbindAnswer;
                if ("success".equals(answer)) {
                    uniqueId = "";
                    timestamp = 0;
                }
                reply(exchange, 200, answer);
                break;
            case "/httpVersion":
                reply(exchange, 200, httpVersion);
                break;
            default:
                reply(exchange, 404, "");
        }
    }

    /**
     * The handler, with each request it gets added to requests first.
     */
    private HttpHandler logged(HttpHandler handler) {
        return exchange -> {
            requests.add(exchange.getRequestURI().toString());
            handler.handle(exchange);
        };
    }

    protected static void reply(HttpExchange exchange, int status, String body) throws IOException {
        reply(exchange, status, body.getBytes(StandardCharsets.UTF_8));
    }

    protected static void reply(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Bytes used by the files under dir.
     */
    private static long used(File dir) {
        long used = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                used += file.isDirectory() ? used(file) : file.length();
            }
        }
        return used;
    }
}
