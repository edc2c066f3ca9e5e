/*
 * Robolectric checks of small helpers. They cover storage-size formatting, the short JSON keys of
 * DeviceBinderData, null handling in EventActivityFinish, device-ID matching in DeviceCenter, and
 * AndroidUtil.startThirdApp, which succeeds only when the package manager resolves a launcher
 * activity.
 */
package com.qualerix.glass.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualerix.glass.mobileapp.appbase.device.DeviceCenter;
import com.qualerix.glass.mobileapp.appbase.util.AndroidUtil;
import com.qualerix.glass.mobileapp.lib.entity.bean.DeviceBinderData;
import com.qualerix.glass.mobileapp.lib.event.EventActivityFinish;
import com.qualerix.glass.mobileapp.util.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class BasicsTest {

    @Test
    public void storageUnitsStepByThousandUpToTB() {
        // Fixes the locale so decimal numbers use a dot.
        Locale.setDefault(Locale.US);
        // 1000 stays in bytes, so the unit steps up only above 1000. 1500000 / 1000 / 1000 = 1.5
        // with one decimal. 2e15 bytes is 2000 TB, and it stays in TB with no decimals because TB
        // is the top unit.
        assertEquals("1000.0B", StorageUtils.getUnit(1000, 1));
        assertEquals("1.5MB", StorageUtils.getUnit(1500000, 1));
        assertEquals("2000TB", StorageUtils.getUnit(2e15f, 0));
    }

    @Test
    public void binderDataUsesShortKeysAndStampsDate() {
        DeviceBinderData data = DeviceBinderData.newBuilder().wifiSsid("home").wifiBssid("b")
                .wifiPwd("pw").userId("u").build();
        JsonObject json = new JsonParser().parse(data.toJson()).getAsJsonObject();
        assertEquals("home", json.get("S").getAsString());
        assertEquals("b", json.get("B").getAsString());
        assertEquals("pw", json.get("P").getAsString());
        assertEquals("u", json.get("U").getAsString());
        // TS is 0 when it was not set. D is filled in by build(). An unset ID is left out of the
        // JSON.
        assertEquals(0, json.get("TS").getAsLong());
        assertNotNull(json.get("D"));
        assertFalse(json.has("ID"));
    }

    @Test
    public void activityFinishWithoutListIsEmpty() {
        assertTrue(new EventActivityFinish(null).getFinishActivityList().isEmpty());
    }

    @Test
    public void onlyKnownDevicesAreAvailable() {
        assertTrue(DeviceCenter.getInstance().isAvailableDevice("87EB530938A74472BF1A954EFB218EB3"));
        // The same ID in lower case is rejected, so matching is case-sensitive.
        assertFalse(DeviceCenter.getInstance().isAvailableDevice("87eb530938a74472bf1a954efb218eb3"));
    }

    @Test
    public void thirdAppStartsOnlyWithLaunchIntent() {
        Application app = RuntimeEnvironment.getApplication();
        // With no launcher activity registered, and with an empty package name, nothing starts.
        assertFalse(AndroidUtil.startThirdApp(app, "com.qualerix.camera.cameradeploy"));
        assertFalse(AndroidUtil.startThirdApp(app, ""));

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.qualerix.camera.cameradeploy");
        ComponentName main = new ComponentName("com.qualerix.camera.cameradeploy", "Main");
        // Registers an activity with a MAIN/LAUNCHER filter for the package, so its launch intent
        // resolves.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main,
                new IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});

        assertTrue(AndroidUtil.startThirdApp(app, "com.qualerix.camera.cameradeploy"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.qualerix.camera.cameradeploy", started.getComponent().getPackageName());
        // The intent carries FLAG_ACTIVITY_NEW_TASK because it is started from the Application
        // context.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
