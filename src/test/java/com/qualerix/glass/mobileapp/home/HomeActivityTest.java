/*
 * Checks Home with no glasses connected. setUp turns on both the GPS and network location
 * providers, so only the test that turns GPS off expects the location dialog. Each test builds a
 * fresh HomeActivity through start(). It then inspects the bind card, help link, device panel,
 * card list, popups and the AlertDialogs shown on back and on resume. tearDown runs pause, stop
 * and destroy only when a test has started Home.
 */
package com.qualerix.glass.mobileapp.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qualerix.glass.mobileapp.QualerixApplication;
import com.qualerix.glass.mobileapp.R;
import com.qualerix.glass.mobileapp.lib.base.storage.DefaultSPHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Each test method gets its own application instance and its own activity.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private Application mApp;
    private ActivityController<HomeActivity> mController;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // Both providers must be on; turning either off makes Home ask for location on resume.
        LocationManager lm = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    @After
    public void tearDown() {
        // The one test that never starts Home leaves mController null.
        if (mController != null) {
            mController.pause().stop().destroy();
        }
    }

    private HomeActivity start() {
        // setup() runs the activity through create, start and resume, so resume-time dialogs are
        // already showing.
        mController = Robolectric.buildActivity(HomeActivity.class).setup();
        return mController.get();
    }

    @Test
    public void appStartInitialisesTheLibraries() {
        assertTrue(mApp instanceof QualerixApplication);
        // Before any binding, the stored server address is empty.
        assertEquals("", DefaultSPHelper.getInstance().getString("qualerix_glass_server_address"));
    }

    @Test
    public void unboundHomeShowsBindCardHelpAndWifiCard() {
        HomeActivity home = start();
        // Unbound Home shows the bind card, the "you may need" label and the connect-help link,
        // and hides the device panel.
        assertEquals(View.VISIBLE, home.findViewById(R.id.card_bind_device).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_home_you_maybe_need).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.llConnectHelp).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.clDeviceInfo).getVisibility());
        RecyclerView list = home.findViewById(R.id.rv_home_card_list);
        // The card list then holds a single card, the Wi‑Fi connect one.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(home.getString(R.string.home_menu_connect_wifi),
                ((TextView) list.getChildAt(0).findViewById(R.id.tv_card_title)).getText().toString());
    }

    @Test
    public void helpLinkOpensTheHelpPopup() {
        HomeActivity home = start();
        // The help link opens a popup window whose content text is the connect-help string.
        home.findViewById(R.id.llConnectHelp).performClick();
        PopupWindow popup = shadowOf(mApp).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(home.getString(R.string.home_bottom_popup_connect_help_content),
                ((TextView) popup.getContentView().findViewById(R.id.tv_popup_content)).getText().toString());
    }

    @Test
    public void bindCardWithoutWifiOffersTheHotspot() {
        ((WifiManager) mApp.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        HomeActivity home = start();
        // With Wi‑Fi off, the bind card's popup offers the choose-confirm button.
        home.findViewById(R.id.card_bind_device).performClick();
        PopupWindow popup = shadowOf(mApp).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(home.getString(R.string.home_bottom_popup_connect_choose_confirm),
                ((TextView) popup.getContentView().findViewById(R.id.btn_popup_positive)).getText().toString());
    }

    @Test
    public void backAsksBeforeClosingEveryScreen() {
        HomeActivity home = start();
        // Back only shows a confirm dialog; the activity finishes after the positive button and an
        // idle of the main looper.
        home.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(home.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void resumeAsksForLocationWhenAProviderIsOff() {
        ((WifiManager) mApp.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        LocationManager lm = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
        // GPS off on resume shows a dialog, and its positive button starts the location source
        // settings screen.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        HomeActivity home = start();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(home).getNextStartedActivity().getAction());
    }
}
