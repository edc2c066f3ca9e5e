/*
 * Robolectric tests of AboutActivity. It is reached either from a bound HomeActivity, using
 * helpers and the fake glasses inherited from Screens, or opened directly with a ConnectionMessage
 * extra. The tests check the order and values of the info rows, copying the address, the OTA
 * dialog or toast, failed and successful unbinding, and the storage bar's fill.
 */
package com.qualerix.glass.mobileapp.about;

import static com.qualerix.glass.mobileapp.home.HomeConnectTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.qualerix.glass.mobileapp.R;
import com.qualerix.glass.mobileapp.binderdevice.utils.Util;
import com.qualerix.glass.mobileapp.home.HomeActivity;
import com.qualerix.glass.mobileapp.lib.base.storage.DefaultSPHelper;
import com.qualerix.glass.mobileapp.lib.event.EvenStartUDP;
import com.qualerix.glasses.Glasses;
import com.qualerix.socket.udp.message.ConnectionMessage;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest extends Screens {
    /**
     * Reads the view with the given id from each attached row and ends every value with '|'. Only
     * rows that are laid out as children are counted.
     */
    private static String rows(Activity about, int column) {
        RecyclerView list = about.findViewById(R.id.rcvInfoList);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            text.append(((TextView) list.getChildAt(i).findViewById(column)).getText()).append('|');
        }
        return text.toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The menu icon of the given row. Its click action depends on the row.
     */
    private static View icon(Activity about, int row) {
        return ((RecyclerView) about.findViewById(R.id.rcvInfoList)).getChildAt(row).findViewById(R.id.menu);
    }

    private static AboutActivity aboutOf(ConnectionMessage message) {
        // Stores a server address before opening, as if a device were bound.
        DefaultSPHelper.getInstance().put("qualerix_glass_server_address", "10.77.0.9");
        return (AboutActivity) open(Robolectric.buildActivity(AboutActivity.class,
                new Intent().putExtra("connection_msg", message)));
    }

    @Test
    public void aboutFromBoundHome() throws Exception {
        boundHome().findViewById(R.id.goAbout).performClick();
        AboutActivity about = next(AboutActivity.class);
        // Values in row order: version, SN, MAC and address.
        assertEquals("1.0.5-20201013|QG2000123456|02:00:00:00:77:01|10.77.0.1|", rows(about, R.id.value));
        assertEquals("glasses-lab 80%", text(about, R.id.tvWifiName) + " " + text(about, R.id.tvBatteryPercent));

        // Row 3 holds the address 10.77.0.1. Its icon copies the address and shows a tip toast.
        icon(about, 3).performClick();
        assertEquals("10.77.0.1", ((ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(about.getString(R.string.about_device_copy_paste_tip), ShadowToast.getTextOfLatestToast());

        // Row 0 is the version row. With the fake glasses, its icon opens a no-update-needed
        // dialog.
        icon(about, 0).performClick();
        assertEquals(about.getString(R.string.about_device_not_need_ota), shadowOf(ShadowDialog.getLatestDialog()).getTitle());
    }

    @Test
    public void unbindFailsOrGoesHomeUnbound() throws Exception {
        HomeActivity home = boundHome();
        home.findViewById(R.id.goAbout).performClick();
        AboutActivity about = next(AboutActivity.class);
        ArrayList<View> unbind = new ArrayList<>();
        about.getWindow().getDecorView().findViewsWithText(unbind, about.getString(R.string.about_unbind), View.FIND_VIEWS_WITH_TEXT);
        // A "busy" reply must show the failure toast, keep the stored address and leave the screen
        // open.
        sGlasses.unbindAnswer = "busy";
        unbind.get(0).performClick();
        confirm();
        // The reply arrives asynchronously, so the test waits for the toast.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(about.getString(R.string.settings_reset_unbind_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(Glasses.ADDRESS, DefaultSPHelper.getInstance().getString("qualerix_glass_server_address"));
        assertFalse(about.isFinishing());

        sGlasses.unbindAnswer = "success";
        unbind.get(0).performClick();
        confirm();
        waitFor(about::isFinishing);
        assertEquals(about.getString(R.string.settings_reset_unbind_success), ShadowToast.getTextOfLatestToast());
        // Success clears the stored address and the pair timestamp, hides the device info on the
        // home screen and restarts HomeActivity.
        assertEquals("", DefaultSPHelper.getInstance().getString("qualerix_glass_server_address"));
        assertEquals(View.GONE, home.findViewById(R.id.clDeviceInfo).getVisibility());
        assertEquals(0, Util.getPairTimestamp());
        assertEquals(HomeActivity.class.getName(), shadowOf(about.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // The glasses dropped the pairing too: once UDP runs again (as the QR screen starts it),
        // their broadcasts bind nothing.
        EventBus.getDefault().post(new EvenStartUDP());
        // Runs for 40 x 100 ms, idling the main looper and real time together, so UDP threads and
        // their main-thread posts both get to run.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertEquals(View.GONE, home.findViewById(R.id.clDeviceInfo).getVisibility());
    }

    @Test
    public void allRowsInOrderAndStoragePercent() {
        ConnectionMessage message = new ConnectionMessage("id", 1, "QG2000123456", "02:00", "1.0.5-1", "glass", 1);
        message.setDeviceName("Lab glasses");
        message.setBluetoothName("QG-BT");
        message.setGlassSn("GS-1");
        // 8e9 of 32e9 bytes is shown as "8.00GB/32GB", and the bar fills a quarter of its width.
        message.setStorageUsed(8_000_000_000L);
        message.setStorageTotal(32_000_000_000L);
        AboutActivity about = aboutOf(message);
        assertEquals("Device name|Bluetooth name|System version|SN|Glass SN|MAC address|Web address|", rows(about, R.id.title));
        assertEquals("8.00GB/32GB", text(about, R.id.tvStorageUsage));

        // Lets layout and any posted drawing finish, so the bar has a size and its fill.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View bar = about.findViewById(R.id.gpStorageUsage);
        Bitmap bitmap = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(bitmap));
        int divider = about.getResources().getColor(R.color.common_divider_color), y = bar.getHeight() / 2;
        // Just below 25% the pixel is filled. Just above it shows the divider colour, which marks
        // the end of the fill.
        assertTrue(divider != bitmap.getPixel(bar.getWidth() * 23 / 100, y));
        assertEquals(divider, bitmap.getPixel(bar.getWidth() * 27 / 100, y));
    }

    @Test
    public void bareMessageAndOtaWithoutDevice() {
        AboutActivity about = aboutOf(new ConnectionMessage("id", 1, "QG2000123456", "02:00", "1.0.5-1", "glass", 1));
        // Rows for unset optional fields are left out, and the extra-info block is hidden.
        assertEquals("System version|SN|MAC address|Web address|", rows(about, R.id.title));
        assertEquals(View.GONE, about.findViewById(R.id.clExtraInfo).getVisibility());
        icon(about, 0).performClick();
        // With no device bound, the OTA icon only shows a bind-a-device toast.
        assertEquals(about.getString(R.string.common_binder_device), ShadowToast.getTextOfLatestToast());
    }
}
