/*
 * Runs Home against a Glasses object serving from the app cache, covering pairing, disconnect,
 * unbinding and the messages Home keeps sending. setUp builds Home before the glasses start and
 * gives them the phone's serial. Each test then sets the glasses' pairing timestamp relative to
 * the stored one before calling start. waitFor is also used by the file manager and settings
 * tests.
 */
package com.qualerix.glass.mobileapp.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.qualerix.glass.mobileapp.QualerixApplication;
import com.qualerix.glass.mobileapp.R;
import com.qualerix.glass.mobileapp.binderdevice.utils.Util;
import com.qualerix.glass.mobileapp.lib.base.storage.DefaultSPHelper;
import com.qualerix.glasses.Glasses;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Home against the glasses stand-in on the test network (stubs/netns).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeConnectTest {
    private Glasses mGlasses;
    private ActivityController<HomeActivity> mController;

    @Before
    public void setUp() throws Exception {
        mGlasses = new Glasses(new File(RuntimeEnvironment.getApplication().getCacheDir(), "glasses"));
        mController = Robolectric.buildActivity(HomeActivity.class).setup();
        mGlasses.uniqueId = Util.getSN(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        mController.pause().stop().destroy();
        mGlasses.stop();
    }

    /**
     * Runs at most 200 rounds. Each advances the main looper by 100 ms and sleeps 50 ms of real
     * time, about 20 s of looper time and 10 s of real time. Main-thread callbacks need the looper
     * and network threads need real time. The final assert fails if the condition never held.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void pairedGlassesConnectAndDisconnect() throws Exception {
        // One newer than the stored pairing timestamp, so Home treats these glasses as bound.
        mGlasses.timestamp = Util.getPairTimestamp() + 1;
        mGlasses.start();
        HomeActivity home = mController.get();
        View deviceInfo = home.findViewById(R.id.clDeviceInfo);
        waitFor(() -> deviceInfo.getVisibility() == View.VISIBLE);

        String title = ((TextView) home.findViewById(R.id.tv_device_title)).getText().toString();
        // The title ends with the last six characters of the glasses' serial.
        assertTrue(title, title.endsWith(mGlasses.sn.substring(mGlasses.sn.length() - 6)));
        // Bound Home lists three cards, while unbound Home lists one.
        assertEquals(3, ((RecyclerView) home.findViewById(R.id.rv_home_card_list)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.tvStorageUsage).getVisibility());
        // Binding stores the glasses' address, takes their serial as the bound one and adopts
        // their pairing timestamp.
        assertEquals(Glasses.ADDRESS, DefaultSPHelper.getInstance().getString("qualerix_glass_server_address"));
        assertEquals(mGlasses.sn, QualerixApplication.getInstance().getBindSN());
        assertEquals(mGlasses.timestamp, Util.getPairTimestamp());
        waitFor(() -> mGlasses.requests.contains("/httpVersion") && !mGlasses.wsMessages.isEmpty());

        // After the glasses stop, Home hides the device panel, shows the bind card again and
        // clears the stored address.
        mGlasses.stop();
        waitFor(() -> deviceInfo.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, home.findViewById(R.id.card_bind_device).getVisibility());
        assertEquals("", DefaultSPHelper.getInstance().getString("qualerix_glass_server_address"));
    }

    @Test
    public void destroyedHomeStopsItsWakeMessages() throws Exception {
        mGlasses.timestamp = Util.getPairTimestamp() + 1;
        mGlasses.start();
        View first = mController.get().findViewById(R.id.clDeviceInfo);
        waitFor(() -> first.getVisibility() == View.VISIBLE);
        // The first Home is fully destroyed before a second one binds to the same glasses.
        mController.pause().stop().destroy();
        mController = Robolectric.buildActivity(HomeActivity.class).setup();
        View second = mController.get().findViewById(R.id.clDeviceInfo);
        waitFor(() -> second.getVisibility() == View.VISIBLE);
        // One wake period: only the new Home sends.
        int sent = mGlasses.wsMessages.size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        Thread.sleep(500);
        assertEquals(sent + 1, mGlasses.wsMessages.size());
    }

    @Test
    public void olderPairingIsUnboundAndOthersIgnored() throws Exception {
        // With a pairing older than the stored one, Home asks the glasses to unbind and never
        // shows the device panel.
        mGlasses.timestamp = Util.getPairTimestamp() - 1;
        mGlasses.start();
        waitFor(() -> mGlasses.requests.contains("/unbindUniqueId"));
        assertEquals(View.GONE, mController.get().findViewById(R.id.clDeviceInfo).getVisibility());
    }
}
