/*
 * Drives the singleton QualerixBluetoothManager through CLIENT and SERVER mode and records each
 * status and received message into mEvents, in arrival order. Each test calls init with a mode,
 * connects, exchanges one BTPackage that carries a ConnectionMessage, and ends the link. setUp
 * registers mCallback. tearDown calls deInit, lets the posted callbacks run and then unregisters,
 * so no state leaks into the next test. The await helpers run the main looper for up to 3 s. sent
 * decodes the bytes the app wrote. connectClient and awaitBinder wait for an active link or the
 * bound service.
 */
package com.qualerix.socket.bluetooth;

import static com.qualerix.socket.bluetooth.QualerixBluetoothManager.BlueSocketStatus.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import com.qualerix.socket.bluetooth.QualerixBluetoothManager.BlueSocketMode;
import com.qualerix.socket.bluetooth.QualerixBluetoothManager.BlueSocketStatus;
import com.qualerix.socket.bluetooth.connection.client.BluetoothClient;
import com.qualerix.socket.bluetooth.connection.server.BTServerAcceptThread;
import com.qualerix.socket.bluetooth.message.BTPackage;
import com.qualerix.socket.udp.message.ConnectionMessage;
import com.qualerix.socket.udp.message.base.IMessage;
import com.qualerix.socket.udp.message.base.MessageType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The Bluetooth shadows play the remote side: the test feeds frames into a socket's input and reads
 * what the app wrote from its output. Bound services run for real (robolectric.bindRealServices, set in the pom).
 */
@RunWith(RobolectricTestRunner.class)
public class QualerixBluetoothManagerTest {

    private final QualerixBluetoothManager mManager = QualerixBluetoothManager.getInstance();
    /**
     * Holds BlueSocketStatus values and message toString() results; tests compare whole lists, so
     * a duplicated or extra event fails them.
     */
    private final List<Object> mEvents = new ArrayList<>();
    private final IBluetoothCallback mCallback = new IBluetoothCallback() {
        @Override
        public void onBluetoothStatusChange(BlueSocketStatus status) {
            // Each callback must come on the main looper; the tests drain that looper to receive
            // them.
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            mEvents.add(status);
        }

        @Override
        public void onBluetoothMessageReceiver(IMessage message) {
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            mEvents.add(message.toString());
        }
    };
    private final ConnectionMessage mMessage = new ConnectionMessage("10.77.0.1", 6761, "PHONE", 1L,
            "GLASS0001", "aa:bb", "1.0.5", "type", 2, "rplus;");
    /**
     * The route byte is the ordinal of CONNECTION; the route-9 frame in a later test is the
     * unknown route.
     */
    private final BTPackage mPackage = new BTPackage((byte) MessageType.CONNECTION.ordinal(), mMessage);
    private Application mApp;
    private BluetoothDevice mDevice;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        mManager.addBluetoothCallback(mCallback);
    }

    @After
    public void tearDown() throws Exception {
        mManager.deInit();
        // With a condition that is already true the loop runs zero times, so this is one idle of
        // the main looper plus a passing check: it delivers what deInit posted before the callback
        // is removed.
        await(() -> true);
        mManager.removeBluetoothCallback(mCallback);
    }

    @Test
    public void clientModeConnectsAfterAFailedTryExchangesAndDisconnects() throws Exception {
        // a callback that removes itself while handled leaves the others notified
        mManager.addBluetoothCallback(new IBluetoothCallback() {
            public void onBluetoothStatusChange(BlueSocketStatus status) {
                mManager.removeBluetoothCallback(this);
            }

            public void onBluetoothMessageReceiver(IMessage message) {
            }
        });
        mManager.init(mApp, BlueSocketMode.CLIENT);
        await(() -> true);
        // A socket for the device that is closed before the manager connects makes the first try
        // end in CONNECTION_FAILED; ShadowBluetoothDevice.reset() then clears the shadow so the
        // next connect can succeed.
        mDevice.createRfcommSocketToServiceRecord(BTServerAcceptThread.mServerUUID).close();
        mManager.connectBTServer(mDevice);
        await(CONNECTION_FAILED);
        ShadowBluetoothDevice.reset();

        BluetoothSocket socket = connectClient();
        mManager.sendMessage(mPackage);
        await(SEND_MESSAGE_SUCCESS);
        assertEquals(mMessage.toString(), sent(socket).getMessage().toString());
        // Writing the frame bytes into the socket's input is the remote side sending the same
        // package back.
        shadowOf(socket).getInputStreamFeeder().write(mPackage.parse());
        await(mMessage.toString());

        // In CLIENT mode disconnectBTClient leaves isActivied true; disconnectBTServer is the call
        // that ends the link with DISCONNECTION.
        mManager.disconnectBTClient();
        assertTrue(mManager.isActivied());
        mManager.disconnectBTServer();
        await(DISCONNECTION);
        assertFalse(mManager.isActivied());
    }

    @Test
    public void serverModeAcceptsOneClientAndExchanges() throws Exception {
        // a second registration and a null one are ignored: each event below arrives once
        mManager.addBluetoothCallback(mCallback);
        mManager.addBluetoothCallback(null);
        mManager.init(mApp, BlueSocketMode.SERVER);
        // mBinder's this$0 is the enclosing instance of the binder's inner class; that instance's
        // mAcceptThread holds the server socket.
        Object daemon = ReflectionHelpers.getField(awaitBinder(), "this$0");
        Object acceptThread = ReflectionHelpers.getField(daemon, "mAcceptThread");
        // A device can only connect once the accept thread has created its server socket.
        await(() -> ReflectionHelpers.getField(acceptThread, "mServerSocket") != null);
        BluetoothServerSocket server = ReflectionHelpers.getField(acceptThread, "mServerSocket");

        // The shadow server accepts mDevice and returns the socket that the test then feeds and
        // reads.
        BluetoothSocket socket = shadowOf(server).deviceConnected(mDevice);
        await(CONNEDTIONED);
        assertEquals(mDevice, mManager.getCurrentBtDevice());
        shadowOf(socket).getInputStreamFeeder().write(mPackage.parse());
        await(mMessage.toString());
        mManager.sendMessage(mPackage);
        await(SEND_MESSAGE_SUCCESS);
        assertEquals(mMessage.toString(), sent(socket).getMessage().toString());

        // In SERVER mode it is the other way round: disconnectBTServer keeps the manager active
        // and disconnectBTClient ends the link.
        mManager.disconnectBTServer();
        assertTrue(mManager.isActivied());
        mManager.disconnectBTClient();
        await(DISCONNECTION);
        // A single CONNEDTIONED here shows that the second add of mCallback and the null add were
        // ignored.
        assertEquals(Arrays.asList(CONNEDTIONED, mMessage.toString(), SEND_MESSAGE_SUCCESS,
                DISCONNECTION), mEvents);
    }

    @Test
    public void unknownRouteIsSkippedBadLengthEndsTheLinkFailedWriteIsReported() throws Exception {
        mManager.init(mApp, BlueSocketMode.CLIENT);
        await(() -> true);
        BluetoothSocket socket = connectClient();
        // With the output's reading end closed, the app's write fails and SEND_MESSAGE_FAILED is
        // reported.
        shadowOf(socket).getOutputStreamSink().close();
        mManager.sendMessage(mPackage);
        await(SEND_MESSAGE_FAILED);

        PipedOutputStream feeder = shadowOf(socket).getInputStreamFeeder();
        // The frame with route 9 is skipped, so only the valid frame after it produces a message
        // event.
        feeder.write(new BTPackage((byte) 9, mMessage).parse());
        feeder.write(mPackage.parse());
        await(mMessage.toString());
        // A route byte followed by four -1 bytes as the length ends the link with DISCONNECTION
        // instead of waiting for a payload.
        feeder.write(new byte[] {0, -1, -1, -1, -1});
        await(DISCONNECTION);
        assertEquals(Arrays.asList(CONNEDTIONED, SEND_MESSAGE_FAILED, mMessage.toString(),
                DISCONNECTION), mEvents);
    }

    @Test
    public void clientIsActiveWhenItReportsTheConnection() {
        BluetoothClient client = new BluetoothClient(mApp);
        boolean[] active = new boolean[1];
        // The flag records whether isActive was already true when the callback reported connected.
        client.setClientConnectCallback(connected -> active[0] = connected && client.isActive());
        assertNotNull(client.connect(mDevice));
        // The flag is read right after connect returns with no looper idle, so the callback ran
        // inside connect.
        assertTrue(active[0]);
        client.destroy();
    }

    private BluetoothSocket connectClient() throws Exception {
        // Created before connectBTServer so the test has a handle on the socket it feeds and
        // reads.
        BluetoothSocket socket = mDevice.createRfcommSocketToServiceRecord(BTServerAcceptThread.mServerUUID);
        mManager.connectBTServer(mDevice);
        await(CONNEDTIONED);
        // Waits for isActivied too, not only the CONNEDTIONED event.
        await(mManager::isActivied);
        return socket;
    }

    private Object awaitBinder() throws InterruptedException {
        await(() -> ReflectionHelpers.getField(mManager, "mBinder") != null);
        return ReflectionHelpers.getField(mManager, "mBinder");
    }

    private static BTPackage sent(BluetoothSocket socket) throws IOException {
        PipedInputStream sink = shadowOf(socket).getOutputStreamSink();
        // Reads all available bytes as one frame; callers first wait for SEND_MESSAGE_SUCCESS, so
        // the write has finished.
        byte[] frame = new byte[sink.available()];
        sink.read(frame);
        return BTPackage.decodeMessage(frame);
    }

    private void await(Object event) throws InterruptedException {
        await(() -> mEvents.contains(event));
    }

    /** Runs the main looper, where the callbacks arrive, until done or 3 s have passed. */
    private void await(BooleanSupplier done) throws InterruptedException {
        // 300 rounds of about 10 ms give the 3 s limit; the condition is checked before each
        // round.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One last drain and check; on failure the message is the event list seen so far.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mEvents.toString(), done.getAsBoolean());
    }
}
