/*
 * A process-wide singleton that binds to either the server or the client Bluetooth daemon service
 * and routes connect, send and close calls to the binder that service returns. init must run
 * first: it records the mode, binds the service and builds the event listener. onServiceConnected
 * then gives that listener to the binder, so daemon events arrive here as BlueSocketStatus values
 * or messages. Those events are posted to the main looper and delivered to each registered
 * callback. deInit detaches the listener and unbinds the service.
 */
package com.qualerix.socket.bluetooth;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.qualerix.socket.bluetooth.connection.BTConstants;
import com.qualerix.socket.bluetooth.daemon.BtBaseDaemon;
import com.qualerix.socket.bluetooth.daemon.BtClientDaemon;
import com.qualerix.socket.bluetooth.daemon.BtServerDaemon;
import com.qualerix.socket.bluetooth.daemon.IBluetoothEventListener;
import com.qualerix.socket.bluetooth.message.BTPackage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class QualerixBluetoothManager implements ServiceConnection {

    private static final String TAG = QualerixBluetoothManager.class.getSimpleName();

    /**
     * Bound to the main looper, so callbacks run on the UI thread whatever thread the daemon
     * reports from.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());
    private static QualerixBluetoothManager mInstance;

    private Application mContext;

    /**
     * Holds the result of bindService; deInit unbinds only when this is true.
     */
    private boolean isServiceBind = false;

    public enum BlueSocketStatus {
        NONE,
        CONNEDTIONED,
        CONNECTION_FAILED,
        DISCONNECTION,
        SEND_MESSAGE_SUCCESS,
        SEND_MESSAGE_FAILED,
    }

    public enum BlueSocketMode {
        UNKNOWN,
        SERVER,
        CLIENT
    }

    /**
     * Set by init. connectBTServer and disconnectBTServer act only in CLIENT mode, and
     * disconnectBTClient acts only in SERVER mode.
     */
    private BlueSocketMode mBTMode = BlueSocketMode.UNKNOWN;

    /**
     * Null until onServiceConnected runs, so every call routed through it is skipped without
     * notice before then.
     */
    private BtBaseDaemon.IBtDaemonCallback mBinder;

    /**
     * Copy-on-write, so a callback can add or remove itself while a notify loop walks a snapshot
     * of the list.
     */
    private List<IBluetoothCallback> mBluetoothCallbackList = new CopyOnWriteArrayList<>();
    private QualerixBluetoothManager() {

    }

    /**
     * Lazy creation, checked twice, with the second check under the class lock so only one
     * instance is built.
     */
    public static QualerixBluetoothManager getInstance() {
        if (mInstance == null) {
            synchronized (QualerixBluetoothManager.class) {
                if (mInstance == null) {
                    mInstance = new QualerixBluetoothManager();
                }
            }
        }

        return mInstance;
    }

    public void init(Application context, BlueSocketMode mode) {
        // A null or UNKNOWN mode throws before any field is changed.
        if (mode != BlueSocketMode.CLIENT && mode!= BlueSocketMode.SERVER) {
            throw new RuntimeException("the bt mode was invalid or unsupported!");
        }

        if (context == null) {
            throw new RuntimeException("the context is null");
        }

        mContext = context;
        mBTMode = mode;

        // SERVER mode binds BtServerDaemon and CLIENT mode binds BtClientDaemon. BIND_AUTO_CREATE
        // creates the service if it is not already running.
        Intent startIntent = new Intent(mContext,mBTMode == BlueSocketMode.SERVER?BtServerDaemon.class:BtClientDaemon.class);
        isServiceBind =  context.bindService(startIntent, this, Context.BIND_AUTO_CREATE);

        // Each daemon event maps to one status value, except received packages, which are passed
        // on as message payloads.
        mEventListener = new IBluetoothEventListener() {
            @Override
            public void onReceiveMessage(BTPackage btPackage) {
                notifyMessageOnMainThread(btPackage);
            }

            @Override
            public void onSendDone() {
                notifyStatusOnMainThread(BlueSocketStatus.SEND_MESSAGE_SUCCESS);
            }

            @Override
            public void onSendFailed() {
                notifyStatusOnMainThread(BlueSocketStatus.SEND_MESSAGE_FAILED);
            }

            @Override
            public void onConnectSuccess() {
                notifyStatusOnMainThread(BlueSocketStatus.CONNEDTIONED);
            }

            @Override
            public void onConnectFailed() {
                notifyStatusOnMainThread(BlueSocketStatus.CONNECTION_FAILED);
            }

            @Override
            public void onDisconnected() {
                notifyStatusOnMainThread(BlueSocketStatus.DISCONNECTION);
            }
        };
    }


    public void deInit() {
        // The listener and binder are cleared only when both are set. If the service never
        // connected, mEventListener stays set, but unbinding below still runs.
        if (mEventListener != null && mBinder != null) {
            mBinder.setCallback(null);
            mEventListener = null;
            mBinder = null;
        }


        if (isServiceBind) {
            mContext.unbindService(this);
            isServiceBind = false;
        }
    }

    protected IBluetoothEventListener mEventListener;

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The connected component's class name decides which binder type to cast to; any other
        // component throws.
        if (BtClientDaemon.class.getCanonicalName().equals(name.getClassName())) {
            mBinder = ((BtClientDaemon.BtClientBinder)service);
        } else if (BtServerDaemon.class.getCanonicalName().equals(name.getClassName())) {
            mBinder = ((BtServerDaemon.BtServiceBinder)service);
        } else {
            throw new RuntimeException("Error daemon type");
        }

        Log.d(BTConstants.TAG, "[Both]onServiceConnected mBinder="+ mBinder);
        if (mBinder != null) {
            mBinder.setCallback(mEventListener);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only a client daemon disconnect clears mBinder; after a server daemon disconnects,
        // mBinder keeps its previous value.
        if (BtClientDaemon.class.getCanonicalName().equals(name.getClassName())) {
            mBinder = null;
        }
    }

    public void sendMessage(BTPackage bt){
        // With no binder, the package is dropped without any failure status.
        if (mBinder != null) {
            mBinder.sendMessage(bt);
		}
    }



    public void connectBTServer(BluetoothDevice btServer) {
        Log.d(TAG, "connectBTServer mBinder: "+ mBinder);
        if (mBTMode == BlueSocketMode.CLIENT && mBinder != null) {
            mBinder.connect(btServer);
        }
    }

    public void disconnectBTServer() {
        if (mBTMode == BlueSocketMode.CLIENT && mBinder != null) {
            mBinder.close();
        }
    }

    public void disconnectBTClient() {
        if (mBTMode == BlueSocketMode.SERVER && mBinder != null) {
            mBinder.close();
        }
    }


    public boolean isActivied() {
        // Returns false before the service connects; after that, it returns whatever the daemon
        // reports.
        return mBinder != null && mBinder.isActived();
    }
    
    public BluetoothDevice getCurrentBtDevice() {
        if (mBinder != null) {
            return mBinder.getCurrentBtDevice();
        }

        return null;
    }

    public void addBluetoothCallback(IBluetoothCallback callback) {
        // Null and duplicate callbacks are ignored, so each callback gets one notification per
        // event.
        if (callback != null && !mBluetoothCallbackList.contains(callback)) {
            mBluetoothCallbackList.add(callback);
        }
    }

    public void removeBluetoothCallback(IBluetoothCallback callback) {
        if (callback != null) {
            mBluetoothCallbackList.remove(callback);
        }
    }

    private void notifyStatusOnMainThread(final BlueSocketStatus status) {
        // Posting instead of calling directly means callbacks run later on the main thread, in the
        // order they were registered.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (IBluetoothCallback callback : mBluetoothCallbackList) {
                    callback.onBluetoothStatusChange(status);
                }
            }
        });
    }

    private void notifyMessageOnMainThread(final BTPackage message) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (IBluetoothCallback callback : mBluetoothCallbackList) {
                    // Callbacks receive only the package's message payload, and it is read when
                    // the runnable runs.
                    callback.onBluetoothMessageReceiver(message.getMessage());
                }
            }
        });
    }
}
