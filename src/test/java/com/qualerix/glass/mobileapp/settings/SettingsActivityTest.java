/*
 * Checks the settings screen opened from Home's settings icon, both unbound and bound, using
 * helpers inherited from Screens. It asserts which rows show, the version text and the exit
 * action. It also checks logout, whose confirmed dialog starts LoginActivity, and switching
 * device, which finishes settings and leaves Home unbound.
 */
package com.qualerix.glass.mobileapp.settings;

import static com.qualerix.glass.mobileapp.home.HomeConnectTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.qualerix.glass.mobileapp.R;
import com.qualerix.glass.mobileapp.account.activity.LoginActivity;
import com.qualerix.glass.mobileapp.about.Screens;
import com.qualerix.glass.mobileapp.home.HomeActivity;
import com.qualerix.glass.mobileapp.lib.base.storage.DefaultSPHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends Screens {

    /**
     * Looks up the view by id and returns its visibility constant.
     */
    private static int visibility(SettingsActivity settings, int id) {
        return settings.findViewById(id).getVisibility();
    }

    @Test
    public void unboundSettings() {
        home().findViewById(R.id.img_home_settings_entry).performClick();
        SettingsActivity settings = next(SettingsActivity.class);
        // Unbound settings offer only Bind, hide Unbind and the login block, and show no upgrade
        // badge.
        assertEquals(View.VISIBLE, visibility(settings, R.id.rlBindDevice));
        assertEquals(View.GONE, visibility(settings, R.id.rlUnBindDevice));
        assertEquals(View.GONE, visibility(settings, R.id.ll_setting_login_layout));
        assertEquals(View.GONE, visibility(settings, R.id.tvAppUpgradeImg));
        assertEquals("1.0.5-2020.12.03", ((TextView) settings.findViewById(R.id.tvAppVersion)).getText().toString());
        // Called directly with a null view; the screen must finish.
        settings.onExitClick(null);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void boundSettingsLogoutAndSwitch() throws Exception {
        HomeActivity home = boundHome();
        home.findViewById(R.id.img_home_settings_entry).performClick();
        SettingsActivity settings = next(SettingsActivity.class);
        // Once bound, Bind gives way to Unbind and the login block appears.
        assertEquals(View.GONE, visibility(settings, R.id.rlBindDevice));
        assertEquals(View.VISIBLE, visibility(settings, R.id.rlUnBindDevice));
        assertEquals(View.VISIBLE, visibility(settings, R.id.ll_setting_login_layout));
        settings.findViewById(R.id.tvLoginOut).performClick();
        // Logout first shows a dialog titled with the logout string; confirming starts
        // LoginActivity through the application.
        assertEquals(settings.getString(R.string.settings_logout), shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        confirm();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // Confirming Switch device finishes settings, restores the Bind row and clears the stored
        // address. Home then hides its device panel.
        settings.findViewById(R.id.rlSwitchDevice).performClick();
        confirm();
        waitFor(settings::isFinishing);
        assertEquals(View.VISIBLE, visibility(settings, R.id.rlBindDevice));
        assertEquals("", DefaultSPHelper.getInstance().getString("qualerix_glass_server_address"));
        assertEquals(View.GONE, home.findViewById(R.id.clDeviceInfo).getVisibility());
    }
}
