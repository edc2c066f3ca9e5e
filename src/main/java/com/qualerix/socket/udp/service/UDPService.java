/*
 * Bound Android service that exchanges discovery packets over UDP on the local Wi-Fi network.
 * onBind takes a ConnectionMessage and a SocketMode from the intent, acquires a multicast lock,
 * starts a monitor thread and registers a battery receiver that writes the charge level into that
 * shared message. In SERVER mode the thread's timer refreshes the message and sends it to the
 * subnet broadcast address every three seconds; in CLIENT mode the thread decodes received packets
 * and posts them through EventBus. onUnbind closes the thread and releases the lock, and onDestroy
 * unregisters the receiver.
 */
package com.qualerix.socket.udp.service;

import android.app.Service;
import android.app.usage.StorageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.storage.StorageManager;
import android.util.Log;

import com.qualerix.socket.common.core.utils.Logger;
import com.qualerix.socket.udp.SocketManager;
import com.qualerix.socket.udp.event.UDPClientEvent;
import com.qualerix.socket.udp.event.UDPServerEvent;
import com.qualerix.socket.udp.message.ConnectionMessage;
import com.qualerix.socket.udp.message.base.MessageType;
import com.qualerix.socket.udp.message.base.UDPPackage;
import com.qualerix.socket.udp.utils.Utils;
import com.qualerix.socket.websocket.util.NetUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class UDPService extends Service {

    private static final String TAG = UDPService.class.getSimpleName();
    private static final String MSG_UDP_BROADCAST = "msg_udp_broadcast";
    /**
     * The payload broadcast in SERVER mode. It is written by the battery receiver on the main
     * thread and by the timer task on the timer's thread.
     */
    private ConnectionMessage mConnectionMessage;
    /**
     * Comes from the binding intent. SERVER makes the thread broadcast, and CLIENT makes it decode
     * incoming packets.
     */
    private SocketManager.SocketMode mMode;
    private final IBinder mBinder = new LocalBinder();
    private UDPMonitorThread mUDPMonitorThread;/**统一管理多播UDP对象*/
    /**
     * Held from onBind to onUnbind so the Wi-Fi stack passes multicast and broadcast packets to
     * the socket instead of filtering them.
     */
    private WifiManager.MulticastLock mMulticastLock; // 多播锁
    private BatteryReceiver mBatteryReceiver;

    /**
     * Only the two accessors near the end read or write this flag.
     */
    private boolean isDeviceConnected = false;// 记录设备是否连接过

    @Override
    public IBinder onBind(Intent intent) {

        // Both extras must be present and must be read before the thread is created, because in
        // SERVER mode its constructor already schedules broadcasts that read mConnectionMessage.
        mConnectionMessage = (ConnectionMessage) intent.getSerializableExtra("connect_msg");
        mMode = (SocketManager.SocketMode) intent.getExtras().get("mode");
        Logger.d(" UDPService: 绑定UDPService, mMode=" + mMode);
        WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        mMulticastLock = wifi.createMulticastLock("multicast.qualerix");
        mMulticastLock.acquire();// 获取多播锁

        // The constructor opens the socket and, in SERVER mode, schedules the first send one
        // second later; start() begins the receive loop.
        mUDPMonitorThread = new UDPMonitorThread(mMode);
        mUDPMonitorThread.start();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // Each battery change updates the shared message, so the next timer send carries the new
        // level. ACTION_BATTERY_CHANGED is sticky, so the current level arrives soon after
        // registering.
        mBatteryReceiver = new BatteryReceiver() {
            @Override
            public void onPower(int level) {

                if (mConnectionMessage != null) {
                    mConnectionMessage.setPower(level);
                }
            }
        };
        registerReceiver(mBatteryReceiver, intentFilter);

        return mBinder;

    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.d("UDPService: 解绑UDPService");
        // Stops broadcasting and receiving and releases the lock, but the battery receiver stays
        // registered until onDestroy.
        if (mUDPMonitorThread != null) {
            mUDPMonitorThread.close();
            mUDPMonitorThread = null;
        }
        if (mMulticastLock != null) {
            // Releasing a lock that is not held throws, so the failure is only printed.
            try {
                mMulticastLock.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        Logger.d("UDPService: onCreate");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Logger.d("UDPService: onDestroy");

        if (mBatteryReceiver != null) {
            unregisterReceiver(mBatteryReceiver);
        }
        super.onDestroy();
    }

    public void restartListen() {
        // Re-enables decoding of incoming packets in CLIENT mode. It does nothing once onUnbind
        // has cleared the thread.
        if (mUDPMonitorThread != null) {
            mUDPMonitorThread.restartListen();
        }
    }

    public class LocalBinder extends Binder {
        public UDPService getService() {
            return UDPService.this;
        }
    }

    /**
     * UDP 监听线程
     */
    private class UDPMonitorThread extends Thread {

        /**
         * The loop condition for run and the guard in sendBroadcast; only close clears it.
         */
        private Boolean keepRunning;

        /**
         * Bound to UDP_PORT and used both to receive packets and, from the timer task, to send
         * them.
         */
        private MulticastSocket multicastSocket;
        private SocketManager.SocketMode mMode;
        private Timer timer = new Timer();

        private TimerTask task;

        /**
         * Gates CLIENT-mode decoding separately from keepRunning; restartListen sets it back to
         * true.
         */
        private Boolean keepListen;

        public UDPMonitorThread(SocketManager.SocketMode mode) {
            super("UDPMonitorThread");
            mMode = mode;
            // Set before the socket is opened so that sendBroadcast's keepRunning check passes
            // when the constructor calls it.
            keepRunning = keepListen = true;
            try {
                Logger.d(" [UDPServer] start UDPServer now port:" + SocketManager.UDP_PORT);
                multicastSocket = new MulticastSocket(SocketManager.UDP_PORT);
                // Passing true asks the socket to disable local loopback of its own multicast
                // sends; the address check in run also drops packets from the local address.
                multicastSocket.setLoopbackMode(true);
                multicastSocket
                        .setNetworkInterface(NetworkInterface.getByName("wlan0"));
                if (mMode == SocketManager.SocketMode.SERVER) {
                    EventBus.getDefault().post(new UDPServerEvent().setStatus(UDPServerEvent.ServerStatus.UDP_BROADCASTING));
                    sendBroadcast();
                }
            } catch (Exception e) {
                // On failure, close posts a disconnect event, and run later finds the socket null
                // or closed and exits.
                e.printStackTrace();
                Logger.e("[UDPServer] Exception creating socket: " + e);
                close();
            }

        }

        /**
         * Called from the constructor on failure, from onUnbind and from run's finally, so one
         * shutdown can run it twice and post the mode's disconnect event each time.
         */
        public void close() {
            Logger.d(" [UDPServer] close().....Bye....");
            keepRunning = keepListen = false;

            try {
                if (timer != null) {
                    timer.purge();
                    timer.cancel();
                    timer = null;
                }
                // Closing the socket makes a blocked receive throw, which ends run.
                if (multicastSocket != null && !multicastSocket.isClosed()) {
                    multicastSocket.close();
                }
            } catch (Exception e) {
                Logger.e("[UDPServer] Exception creating socket" + e);
            }

            if (mMode == SocketManager.SocketMode.CLIENT) {
                EventBus.getDefault().post(new UDPClientEvent().setStatus(UDPClientEvent.ClientStatus.UDP_DISCONNECT));
            } else {
                EventBus.getDefault().post(new UDPServerEvent().setStatus(UDPServerEvent.ServerStatus.UDP_DISCONNECT));
            }
        }


        @Override
        public void run() {
            super.run();
            try {
                // One buffer is reused for every packet, and longer datagrams are cut to 1024
                // bytes. Stale bytes past a shorter packet do no harm because decodeMessage reads
                // only the declared length.
                byte[] recvBuf = new byte[1024];

                while (keepRunning) {

                    if (multicastSocket == null || multicastSocket.isClosed()) {
                        return;
                    }
                    DatagramPacket packet = new DatagramPacket(recvBuf,
                            recvBuf.length);
                    multicastSocket.receive(packet);

                    InetAddress remoteIP = packet.getAddress();
                    if (!remoteIP.getHostAddress().equals(Utils.getLocalAddress().getHostAddress())) { // 屏蔽自己的发出的广播

                        // In SERVER mode, and in CLIENT mode once keepListen is cleared, packets
                        // are received and dropped, so the loop stays blocked in receive until
                        // close.
                        if (mMode == SocketManager.SocketMode.CLIENT && keepListen) {

                            UDPPackage udpp = UDPPackage.decodeMessage(packet.getData());
                            // Short, malformed or unknown-route packets are skipped without ending
                            // the loop.
                            if (udpp == null) {
                                continue;
                            }

                            Logger.d(" [UDPServer] UDP Recv: UDPPackage: " + udpp.toString() + "， remoteIP=" + remoteIP + ", mode=" + mMode);

                            EventBus.getDefault().post(new UDPClientEvent()
                                    .setStatus(UDPClientEvent.ClientStatus.RECV_UDP_BROADCAST)
                                    .setUDPPackage(udpp));

                        }

                    }
                }
            } catch (Exception e) {
                // Any exception, including the one caused by closing the socket, ends the loop for
                // good; a Thread cannot be restarted, so listening again needs a new bind.
                e.printStackTrace();
                Logger.e("[UDPServer] Exception in read e:" + e);
            } finally {
                close();
            }
        }

        InetAddress getBroadcastAddress() throws IOException {
            WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            DhcpInfo dhcp = wifi.getDhcpInfo();
            int broadcast = (dhcp.ipAddress & dhcp.netmask)
                    | ~dhcp.netmask;
            byte[] quads = new byte[4];
            for (int k = 0; k < 4; k++)
                quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
            return InetAddress.getByAddress(quads);
        }

        /**
         * Schedules the single shared task, first after 1 s and then every 3 s; only the
         * constructor calls this, and only in SERVER mode.
         */
        private void sendBroadcast() {
            if (!keepRunning) { // 已经关闭了
                return;
            }

            if (timer == null) {
                timer = new Timer();
            }

            if (task == null) {
                task = new TimerTask() {

                    @Override
                    public void run() {
                        // Any exception in a tick, such as a failed send, is swallowed, and the
                        // next tick tries again.
                        try {

                            if (mConnectionMessage == null) {
                                return;
                            }

                            // These fields are refreshed on every tick so that each packet
                            // reflects the current address, port, storage and installed apps.
                            mConnectionMessage.setHttpServer(getLocalIpAddress());
                            mConnectionMessage.setPort(NetUtil.getPort());

                            long [] info =  query();
                            mConnectionMessage.setStorageTotal(info[0]);
                            mConnectionMessage.setStorageUsed(info[1]);
                            mConnectionMessage.setAppInfo(getInstallAppInfo());

                            byte[] sendData = UDPPackage.obtainMessage(MessageType.CONNECTION, mConnectionMessage).parse();

                            // Sent to the subnet broadcast address on UDP_PORT, the same port the
                            // socket is bound to.
                            DatagramPacket dp = new DatagramPacket(sendData, sendData.length, getBroadcastAddress(), SocketManager.UDP_PORT);

                            multicastSocket.send(dp);

                        } catch (Exception e) {
                        }
                    }
                };
            }

            timer.schedule(task, 1000, 3000);
        }

        public void restartListen() {
            keepListen = true;
        }

    }

    public boolean isDeviceConnected(){
        return isDeviceConnected;
    }
    public void setDeviceConnected(boolean connected){
        isDeviceConnected = connected;
    }





    /**
     * 获取当前手机的ip地址
     */

    public static String getLocalIpAddress() {
        // Scans only the wlan0 interface and returns its last non-loopback IPv4 address, or null
        // if there is none or if enumeration fails.
        String hostIp = null;
        try {

            Enumeration<NetworkInterface> nis = NetworkInterface
                    .getNetworkInterfaces();
            InetAddress ia = null;
            while (nis.hasMoreElements()) {
                NetworkInterface ni = nis.nextElement();

                if (ni.getName() != null && "wlan0".equalsIgnoreCase(ni.getName())) {
                    Enumeration<InetAddress> ias = ni.getInetAddresses();
                    while (ias.hasMoreElements()) {
                        ia = ias.nextElement();
                        if (!(ia instanceof Inet4Address)) {
                            continue;// only ipv4
                        }

                        if (!ia.isLoopbackAddress()) {
                            hostIp = ia.getHostAddress();
                        }
                    }
                }
            }

        } catch (SocketException e) {
            Log.e("udp-msg", e.toString());
        }
        return hostIp;
    }




    /**
     * Returns {total, used} in bytes, summed over the volumes from the hidden
     * StorageManager.getVolumes method through reflection. Any failure stops the loop and returns
     * what was summed so far, possibly {0, 0}.
     */
    public long[] query() {
        long [] info = {0, 0};
        long total = 0;
        long used = 0;
        StorageManager storageManager = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
        try {

            Method storageVolumesMethod = StorageManager.class.getDeclaredMethod("getVolumes");
            List<Object> volumes = (List<Object>) storageVolumesMethod.invoke(storageManager);

            long size = 0;
            for (Object volume : volumes) {
                // Each volume object exposes a public int field named type. Only types 1 and 0 are
                // counted, and other types are skipped.
                Field typeField = volume.getClass().getField("type");
                int volumeType = typeField.getInt(volume);

                if (volumeType == 1) {
                    // Type 1 size comes from StorageStatsManager on API 26+ and from
                    // getPrimaryStorageSize on 25. Otherwise it is 0, and 0 or a failed query's -1
                    // falls back to the filesystem total below.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        size = getTotalSize((String)volume.getClass().getDeclaredMethod("getFsUuid").invoke(volume));
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                        size = (long) StorageManager.class.getMethod("getPrimaryStorageSize").invoke(storageManager);
                    } else {
                        size = 0;
                    }

                    // Only readable mounted volumes count. Used is size minus filesystem free
                    // space, so with a 64 GB size from storage stats and 20 GB free, used gains 44
                    // GB even if the filesystem itself is smaller.
                    if ( (boolean) volume.getClass().getDeclaredMethod("isMountedReadable").invoke(volume)) {
                        File jFile = (File) volume.getClass().getDeclaredMethod("getPath").invoke(volume);
                        if (size <= 0)
                            size = jFile.getTotalSpace();
                        total += size;
                        used += size -  jFile.getFreeSpace();
                    }
                } else if (volumeType == 0) {
                    // Type 0 volumes use their filesystem figures directly: 32 GB total with 10 GB
                    // free adds 32 GB to total and 22 GB to used.
                    boolean mounted = (boolean) volume.getClass().getDeclaredMethod("isMountedReadable").invoke(volume);
                    if ( mounted ) {
                        File jFile = (File) volume.getClass().getDeclaredMethod("getPath").invoke(volume);

                        used += jFile.getTotalSpace() -  jFile.getFreeSpace();
                        total += jFile.getTotalSpace();
                    }

                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        info[0] = total;
        info[1] = used;
        return info;
    }

    public long getTotalSize(String uuidStr) {
        // A null UUID selects StorageManager.UUID_DEFAULT. The caught errors return -1, which
        // query replaces with the filesystem total. An invalid UUID string throws
        // IllegalArgumentException, which is not caught here and reaches query's catch.
        try {
            UUID id;
            if (uuidStr == null) {
                id = StorageManager.UUID_DEFAULT;
            } else {
                id = UUID.fromString(uuidStr);
            }
            StorageStatsManager storageStatManager = getApplicationContext()
                    .getSystemService(StorageStatsManager.class);
            return storageStatManager.getTotalBytes(id);
        } catch (NoSuchFieldError | NoClassDefFoundError | NullPointerException | IOException e) {
            e.printStackTrace();
        }

        return -1;
    }

    public String getInstallAppInfo() {
        // Builds one fixed token followed by ';' for each of the three checked packages that is
        // installed, in a fixed order; the string is empty when none is installed.
        String appInfo = "";
        try{
            StringBuilder builder = new StringBuilder();
            if(isAppExist("com.qualerix.camera.cameradeploy")){
                builder.append("cameradeploy;");
            }
            if(isAppExist("com.qualerix.remotecooperation")){
                builder.append("remotecooperation;");
            }
            if(isAppExist("com.qualerix.glass.rplus")){
                builder.append("rplus;");
            }
            appInfo =  builder.toString();
        }catch (Exception e){
            e.printStackTrace();
        }
        return  appInfo;
    }

    private boolean isAppExist(String pkgName) {
        // getPackageInfo throws NameNotFoundException for absent packages, which maps to false;
        // null or empty names return false at once.
        boolean installed = false;
        if (pkgName == null || pkgName.isEmpty()) {
            return installed;
        }
        PackageInfo packageInfo = null;
        try {
            packageInfo = getApplicationContext().getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
        }
        if (packageInfo == null) {
            installed = false;
        } else {
            installed = true;
        }
        return installed;
    }


    /**
     * 监听电池电量状态
     */
    private abstract static class BatteryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                // 当前电量
                int current = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                // 总电量
                int total = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                // Converts level and scale to a whole percentage with integer division: level 45
                // on scale 50 gives 90, and level 1 on scale 3 gives 33.
                int power = current * 100 / total;

                onPower(power);

            }
        }

        /**
         * Implemented in onBind and called on the thread that delivers the broadcast, which for
         * this registration is the main thread.
         */
        public abstract void onPower(int power);
    }
}
