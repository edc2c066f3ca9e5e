package com.qualerix.glass.mobileapp.binderdevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.qualerix.glass.mobileapp.binderdevice.activity.BinderActivity;
import com.qualerix.glass.mobileapp.binderdevice.activity.WifiListActivity;
import com.qualerix.glass.mobileapp.binderdevice.activity.WifiQRActivity;
import com.qualerix.glass.mobileapp.binderdevice.utils.Util;
import com.qualerix.glass.mobileapp.home.HomeActivity;
import com.qualerix.glass.mobileapp.home.HomeConnectTest;
import com.qualerix.glass.mobileapp.lib.entity.bean.DeviceBinderData;
import com.qualerix.glasses.Glasses;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Binding new glasses as a user does it from Home: the binder screen, the Wi-Fi list, the QR
 * screen, and the glasses stand-in joining with what it read from the QR code.
 */
@RunWith(RobolectricTestRunner.class)
public class BindFlowTest {
    /**
     * The same BSSID is used for the connected network and for the first scan result, so that
     * result is the network the phone is on.
     */
    private static final String BSSID = "02:00:00:00:00:01";
    private Application mApp;
    private WifiManager mWifi;
    private Glasses mGlasses;
    private final List<ActivityController<?>> mControllers = new ArrayList<>();
    private HomeActivity mHome;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // The shadowed connection reports SSID "office" with network id 1. This is what the binder
        // screen prefills.
        mWifi = (WifiManager) mApp.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("office");
        shadowOf(info).setBSSID(BSSID);
        shadowOf(info).setNetworkId(1);
        shadowOf(mWifi).setConnectionInfo(info);
        // Created here but started only by the test that joins, so Home sees no glasses until
        // then.
        mGlasses = new Glasses(new File(mApp.getCacheDir(), "glasses"));
        mHome = start(HomeActivity.class, null);
    }

    @After
    public void tearDown() throws Exception {
        // Reverse order closes later screens before the screens that opened them; the glasses stop
        // last.
        for (int i = mControllers.size() - 1; i >= 0; i--) {
            mControllers.get(i).pause().stop().destroy();
        }
        mGlasses.stop();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        mControllers.add(controller);
        return controller.get();
    }

    /** Opens the screen the app last started, as the system would. */
    private <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    private static void allowPhoneState(WifiQRActivity qr) {
        // The QR screen asks for READ_PHONE_STATE first. Granting it in the shadow app and then
        // delivering the result lets the screen go on to build its code.
        String[] perms = shadowOf(qr).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_PHONE_STATE, perms[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
        qr.onRequestPermissionsResult(0, perms, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /** Reads the QR code off the screen, as the glasses' camera does, once Fresco shows it. */
    private static DeviceBinderData scan(WifiQRActivity qr) throws Exception {
        View image = qr.findViewById(R.id.binder_qr_image);
        // The bitmap is sized to the laid-out view, and the pixel array is reused on every try.
        Bitmap bitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        String[] text = new String[1];
        // The image appears asynchronously, so the view is redrawn and decoded until a decode
        // succeeds. A decode exception means the code is not shown yet, and the false return makes
        // waitFor try again. The one-slot array carries the text out of the lambda.
        HomeConnectTest.waitFor(() -> {
            image.draw(new Canvas(bitmap));
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            try {
                text[0] = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                        new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
            } catch (Exception notShownYet) {
                return false;
            }
            return true;
        });
        return new Gson().fromJson(text[0], DeviceBinderData.class);
    }

    @Test
    public void bindCardOpensBinderAndAPickedNetworkFillsTheName() {
        // Four results: the current "office", two "lab" entries with different BSSIDs, and one
        // with an empty SSID.
        shadowOf(mWifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("office", BSSID, "", -40, 2412),
                ShadowScanResult.newInstance("lab", "02:00:00:00:00:02", "", -50, 2437),
                ShadowScanResult.newInstance("lab", "02:00:00:00:00:03", "", -60, 2437),
                ShadowScanResult.newInstance("", "02:00:00:00:00:04", "", -60, 2437)));
        mHome.findViewById(com.qualerix.glass.mobileapp.R.id.card_bind_device).performClick();
        BinderActivity binder = next(BinderActivity.class);
        EditText ssid = binder.findViewById(R.id.binder_wifi_ssid);
        assertEquals("office", ssid.getText().toString());

        binder.findViewById(R.id.binder_wifi_choose).performClick();
        // The Wi-Fi list is opened for a result. Because it is built as a separate activity, its
        // result is handed back to the binder by hand with receiveResult.
        ShadowActivity.IntentForResult request = shadowOf(binder).getNextStartedActivityForResult();
        WifiListActivity list = start(WifiListActivity.class, request.intent);
        RecyclerView rows = list.findViewById(R.id.binder_wifi_list_rv);
        // The four scan results come down to two rows, and row 1 carries "lab".
        assertEquals(2, rows.getAdapter().getItemCount());
        rows.getChildAt(1).performClick();
        assertTrue(list.isFinishing());
        shadowOf(binder).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("lab", ssid.getText().toString());
    }

    @Test
    public void emptyScanShowsTheEmptyViewAndCancelReturnsNothing() {
        // An empty scan shows the empty view instead of the list. The title bar's right button
        // closes the screen with RESULT_CANCELED.
        shadowOf(mWifi).setScanResults(new ArrayList<>());
        WifiListActivity list = start(WifiListActivity.class, null);
        assertEquals(View.VISIBLE, list.findViewById(R.id.binder_wifi_list_empty).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.binder_wifi_list_rv).getVisibility());
        list.findViewById(R.id.title_bar_right).performClick();
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());
    }

    @Test
    public void glassesJoinWithTheScannedQrAndHomeClosesTheBinderScreens() throws Exception {
        mHome.findViewById(com.qualerix.glass.mobileapp.R.id.card_bind_device).performClick();
        BinderActivity binder = next(BinderActivity.class);
        ((EditText) binder.findViewById(R.id.binder_wifi_password)).setText("pass 1");
        binder.findViewById(R.id.binder_next).performClick();
        WifiQRActivity qr = next(WifiQRActivity.class);
        allowPhoneState(qr);
        assertEquals(View.GONE, qr.findViewById(R.id.binder_qr_exit).getVisibility());

        DeviceBinderData data = scan(qr);
        // The QR JSON carries the SSID, the BSSID, the password and this phone's SN as the ID.
        assertEquals(Arrays.asList("office", BSSID, "pass 1", Util.getSN(mApp)),
                Arrays.asList(data.getS(), data.getB(), data.getP(), data.getID()));
        mGlasses.uniqueId = data.getID();
        mGlasses.timestamp = data.getTS();
        mGlasses.start();
        // When the glasses join, Home finishes both the QR and binder screens and shows the
        // device-info card.
        HomeConnectTest.waitFor(() -> qr.isFinishing() && binder.isFinishing());
        assertEquals(View.VISIBLE, mHome.findViewById(com.qualerix.glass.mobileapp.R.id.clDeviceInfo).getVisibility());

        // Destroying the QR screen, which was opened last, leaves its "qr" cache folder with no
        // files.
        mControllers.remove(mControllers.size() - 1).pause().stop().destroy();
        assertEquals(0, new File(mApp.getCacheDir(), "qr").list().length);
    }

    @Test
    public void reconnectQrLeavesIdAndTimeOutAndExitsHome() throws Exception {
        ((RecyclerView) mHome.findViewById(com.qualerix.glass.mobileapp.R.id.rv_home_card_list))
                .getChildAt(0).performClick();
        BinderActivity binder = next(BinderActivity.class);
        binder.findViewById(R.id.binder_next).performClick();
        WifiQRActivity qr = next(WifiQRActivity.class);
        allowPhoneState(qr);

        DeviceBinderData data = scan(qr);
        // In this flow the code leaves out the ID and timestamp: ID is null and TS is 0, while the
        // network fields are still filled.
        assertNull(data.getID());
        assertEquals(0, data.getTS());
        assertEquals("office", data.getS());
        // The exit button is available here. It finishes the QR screen and starts Home.
        qr.findViewById(R.id.binder_qr_exit).performClick();
        assertTrue(qr.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void hotspotModeAsksForTheNameAndRefusesAnEmptyOne() {
        // Wi-Fi off with an empty connection makes the bind card show a popup first. Its positive
        // button leads to the binder screen in name-entry mode.
        mWifi.setWifiEnabled(false);
        shadowOf(mWifi).setConnectionInfo(ShadowWifiInfo.newInstance());
        mHome.findViewById(com.qualerix.glass.mobileapp.R.id.card_bind_device).performClick();
        PopupWindow popup = shadowOf(mApp).getLatestPopupWindow();
        popup.getContentView().findViewById(com.qualerix.glass.mobileapp.R.id.btn_popup_positive).performClick();
        BinderActivity binder = next(BinderActivity.class);
        TextView ssid = binder.findViewById(R.id.binder_wifi_ssid);
        // The SSID field asks for typing, and the network picker is hidden.
        assertEquals(binder.getString(R.string.binder_wifi_ssid_input_hint), ssid.getHint().toString());
        assertEquals(View.GONE, binder.findViewById(R.id.binder_wifi_choose).getVisibility());

        // An empty name is refused with a toast, and no screen is started.
        binder.findViewById(R.id.binder_next).performClick();
        assertEquals(binder.getString(R.string.binder_wifi_ssid_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    @Test
    public void deniedPhoneStateClosesTheQrScreenWithoutACode() {
        mHome.findViewById(com.qualerix.glass.mobileapp.R.id.card_bind_device).performClick();
        next(BinderActivity.class).findViewById(R.id.binder_next).performClick();
        WifiQRActivity qr = next(WifiQRActivity.class);
        String[] perms = shadowOf(qr).getLastRequestedPermission().requestedPermissions;
        // Denying the permission finishes the QR screen. File.list returns null for a path that is
        // not a directory, so no "qr" folder was ever made.
        qr.onRequestPermissionsResult(0, perms, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(qr.isFinishing());
        assertNull(new File(mApp.getCacheDir(), "qr").list());
    }

    @Test
    public void qrScreenWithoutItsExtrasToastsAndCloses() {
        // Routing with no extras makes the QR screen toast and finish before it asks for any
        // permission.
        ARouter.getInstance().build("/binder/wifi_qr").navigation();
        WifiQRActivity qr = next(WifiQRActivity.class);
        assertTrue(qr.isFinishing());
        assertEquals(qr.getString(R.string.binder_wifi_qr_initial_failed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(qr).getLastRequestedPermission());
    }
}
