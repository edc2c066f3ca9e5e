/*
 * Checks that calling initWebSocket a second time on the same URL gives a second "connected" event
 * and no "disconnect" from the replaced connection. A Glasses server runs in the app's cache
 * folder to accept the WebSocket. A listener records every event into a list that the test reads
 * while it waits. After the second connect the test gives any late event time to arrive before
 * comparing the list. The finally block removes the listener, destroys the manager and stops the
 * server, because getInstance returns one shared manager.
 */
package com.qualerix.socket;

import static com.qualerix.glass.mobileapp.home.HomeConnectTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.qualerix.glasses.Glasses;
import com.qualerix.socket.websocket.interfaces.SimpleListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The WebSocket manager against the glasses stand-in's server on the test network.
 */
@RunWith(RobolectricTestRunner.class)
public class QualerixWebSocketClientManagerTest {

    @Test
    public void aReplacedConnectionSendsNoLateEvents() throws Exception {
        Glasses glasses = new Glasses(new File(RuntimeEnvironment.getApplication().getCacheDir(), "glasses"));
        glasses.start();
        // A CopyOnWriteArrayList lets the callbacks add events while the waitFor conditions read
        // the size, with no locking.
        List<String> events = new CopyOnWriteArrayList<>();
        SimpleListener listener = new SimpleListener() {
            @Override
            public void onConnected() {
                events.add("connected");
            }

            @Override
            public void onDisconnect() {
                events.add("disconnect");
            }
        };
        QualerixWebSocketClientManager manager = QualerixWebSocketClientManager.getInstance();
        manager.addListener(listener);
        // Built from the server's fixed address and its wsPort, which is 6761 unless changed.
        String url = "ws://" + Glasses.ADDRESS + ":" + glasses.wsPort;
        try {
            manager.initWebSocket(RuntimeEnvironment.getApplication(), url);
            waitFor(() -> events.size() == 1);
            manager.initWebSocket(RuntimeEnvironment.getApplication(), url);
            waitFor(() -> events.size() == 2);
            // The pause plus draining the main looper lets a late disconnect from the first
            // connection be run and recorded, so the assertion would see it as a third event.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Arrays.asList("connected", "connected"), events);
        } finally {
            manager.removeListener(listener);
            manager.destroy();
            glasses.stop();
        }
    }
}
