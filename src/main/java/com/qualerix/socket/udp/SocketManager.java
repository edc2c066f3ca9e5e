/*
 * Process-wide singleton that binds UDPService in a chosen mode and relays its EventBus events to
 * app callbacks. start registers on the default EventBus, then binds the service, passing the mode
 * and a ConnectionMessage as intent extras; stop unbinds and unregisters. The ServiceConnection
 * fills mUDPService once binding completes, and updateDeviceConnectState relies on it. Handlers
 * run on the main thread and report received messages or a DISCONNECT status.
 */
package com.qualerix.socket.udp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.qualerix.socket.common.core.utils.Logger;
import com.qualerix.socket.udp.callback.IClientCallback;
import com.qualerix.socket.udp.callback.IServiceCallback;
import com.qualerix.socket.udp.event.UDPClientEvent;
import com.qualerix.socket.udp.event.UDPServerEvent;
import com.qualerix.socket.udp.message.ConnectionMessage;
import com.qualerix.socket.udp.message.base.UDPPackage;
import com.qualerix.socket.udp.service.UDPService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SocketManager {
    /**
     * volatile so that a thread passing the unsynchronized check in getInstance sees a fully
     * constructed instance.
     */
    private static volatile SocketManager mInstance;

    public static final String UDP_IP = "228.5.6.7";  //multicast group, range 224.0.0.0 - 239.255.255.255
    public static final Integer UDP_PORT = 6789;
    public static final Integer TCP_PORT = 6761;

    public Integer portServer = TCP_PORT;

    private Context mContext;

    public enum SocketMode {
        SERVER, CLIENT
    }
    private SocketMode mMode;
    private UDPService mUDPService;

    /**
     * Set in start before registering and binding, cleared in stop; it keeps a second start from
     * registering on EventBus or binding twice.
     */
    private volatile boolean mIsRunning = false;

    public static enum  SocketStatus {
        DISCONNECT
    }

    private SocketManager() {
    }

    public static SocketManager getInstance() {
        // Double-checked locking: the outer test skips the lock once the instance exists, and the
        // inner test stops two racing threads from each creating one.
        if(null == mInstance){
            synchronized (SocketManager.class){
                if (null == mInstance) {
                    mInstance = new SocketManager();
                }
            }
        }
        return mInstance;
    }

    public void start(Context context, SocketMode mode) {
        start(context, mode, new ConnectionMessage());
    }

    public void start(Context context, SocketMode mode, ConnectionMessage connectionMessage) {
        Logger.d(" 启动连接, mode=" + mode + " mIsRunning: " + mIsRunning);
        // A repeated start while running is ignored, so the first call's context, mode and message
        // stay; call stop first to switch mode.
        if(mIsRunning) {
            return;
        }
        mIsRunning = true;

        // Registers before binding so that events the service posts as soon as it starts already
        // have a subscriber.
        EventBus.getDefault().register(this);

        mContext = context;
        mMode = mode;
        Intent intent = new Intent(mContext, UDPService.class);
        intent.putExtra("mode", mMode);
        intent.putExtra("connect_msg", connectionMessage);
        // Binding is asynchronous and creates the service if needed; mUDPService stays null until
        // onServiceConnected runs.
        mContext.bindService(intent, mUDPServiceConnection, Context.BIND_AUTO_CREATE);
    }


    public void stop() {
        Logger.d("关闭连接, mode=" + mMode);
        // Unbinds only after a start, so stop before start only does the EventBus check.
        if(mIsRunning && mContext != null) {
            mIsRunning = false;
            mContext.unbindService(mUDPServiceConnection);
            // Cleared here because Android does not call onServiceDisconnected for an explicit
            // unbind.
            mUDPService = null;
        }
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);

    }

    //--------------------------------------eventbus event处理 start--------------------------------------

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(UDPClientEvent event) {
        Logger.d("ClientConnectStatusEvent event=" + event + ", mode=" + mMode);
        // In SERVER mode client events are dropped, while the server events below are handled in
        // either mode.
        if (mMode != SocketMode.CLIENT) return;

        switch (event.getStatus()) {
            case RECV_UDP_BROADCAST:
                final UDPPackage udpPackage = event.getUDPPackage();

                //组播，收到服务端的udp消息; dropped while no client callback is set
                if (mClientCallback != null)
                    mClientCallback.onReceive(udpPackage.getMessage());

                break;
            case UDP_DISCONNECT:
                break;
            default:
                // Reached only by UNKNOW, the status of a client event whose status was never set,
                // which is reported as DISCONNECT.
                mClientCallback.onStatusChange(SocketStatus.DISCONNECT);
                break;
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(UDPServerEvent event) {
        Logger.d("ReceiveMessageEvent event=" + event + ", mode=" + mMode);

        switch (event.getStatus()) {
            case UDP_BROADCASTING:
                Logger.i("收到自己发的消息 message=" + event.toString());
                // The server's own multicast message goes to the client callback, not the server
                // callback.
                if(mClientCallback != null)
                    mClientCallback.onReceive(event.getUDPPackage().getMessage());
                break;
            case UNKNOW:
            case UDP_DISCONNECT:
                break;
            default:
                // Each ServerStatus value has its own case above, so this branch runs only for
                // values not listed there.
                mServiceCallback.onStatusChange(SocketStatus.DISCONNECT);
                break;
        }
    }


    //--------------------------------------eventbus event处理 end--------------------------------------

    private ServiceConnection mUDPServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            // The cast requires UDPService to return its LocalBinder from onBind.
            mUDPService = ((UDPService.LocalBinder)iBinder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mUDPService = null;
        }
    };

    /**
     * Read on the main thread by the EventBus handlers; either may be null until its setter is
     * called.
     */
    private IClientCallback mClientCallback;
    private IServiceCallback mServiceCallback;

    /**
     * client消息回调
     */
    public void setClientCallback(IClientCallback callback) {
        mClientCallback = callback;
    }

    /**
     * server消息回调
     */
    public void setServiceCallback(IServiceCallback callback) {
        mServiceCallback = callback;
    }




    public void updateDeviceConnectState(boolean deviceConnected) {
        // Calls made before binding completes or after stop are dropped, not queued.
        if(mUDPService != null) mUDPService.setDeviceConnected(deviceConnected);
    }

}
