/*
 * Checks shared app-frame pieces through a live HomeActivity. These are module tags in
 * RKActivityManager with EventModuleFinish broadcasts on the default EventBus, MessageDialog
 * button handling, Router extras reaching the target intent, and MultiPicker's cascading columns.
 * Each activity-based test builds its own Home and destroys it before returning, so
 * RKActivityManager state from one test does not carry into the next.
 */
package com.qualerix.glass.mobileapp.appbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.qualerix.glass.mobileapp.appbase.mvp.RKActivityManager;
import com.qualerix.glass.mobileapp.appbase.widget.MultiPicker;
import com.qualerix.glass.mobileapp.appbase.widget.dialog.MessageDialog;
import com.qualerix.glass.mobileapp.home.HomeActivity;
import com.qualerix.glass.mobileapp.lib.event.EventModuleFinish;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppFrameTest {

    @Test
    public void modulesFinishByTag() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        RKActivityManager manager = RKActivityManager.getInstance();
        // Once set up, Home is on top under the "home" tag, and no other tag counts as top.
        assertTrue(manager.isTopModule("home"));
        assertFalse(manager.isTopModule("device"));

        // With HomeActivity in the list passed, finishModule leaves Home running.
        manager.finishModule("home", Collections.singletonList(HomeActivity.class));
        assertFalse(home.isFinishing());
        // Only an event carrying Home's own tag finishes it; "device" is ignored.
        EventBus.getDefault().post(new EventModuleFinish("device"));
        assertFalse(home.isFinishing());
        EventBus.getDefault().post(new EventModuleFinish("home"));
        assertTrue(home.isFinishing());
        controller.pause().stop().destroy();
        // Destroying Home removes it from the manager, so "home" is no longer top.
        assertFalse(manager.isTopModule("home"));
    }

    @Test
    public void messageDialogButtonsRunTheirListenerOrClose() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        List<Integer> clicks = new ArrayList<>();
        MessageDialog dialog = controller.get().makeAlertDialog().setTitle("t").setMessage("m")
                .setPositiveButton("yes", (d, which) -> clicks.add(which))
                .setNegativeButton("no", null).create();
        dialog.show();
        // Idling the looper lets the click's posted work run. The positive listener then receives
        // BUTTON_POSITIVE exactly once.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(AlertDialog.BUTTON_POSITIVE), clicks);
        // A null listener on the negative button still dismisses the dialog, and nothing is added
        // to clicks.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(1, clicks.size());
        controller.pause().stop().destroy();
    }

    @Test
    public void routerExtrasReachTheTarget() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // The "/home/index" route resolves to HomeActivity, and each typed extra arrives under its
        // key. The serializable 7 comes back as an Integer.
        controller.get().Router("/home/index").withString("s", "v").withBoolean("b", true)
                .withSerializable("z", 7).navigation();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("v", started.getStringExtra("s"));
        assertTrue(started.getBooleanExtra("b", false));
        assertEquals(7, started.getSerializableExtra("z"));
        controller.pause().stop().destroy();
    }

    @Test
    public void multiPickerCascadesFromTheFirstColumn() {
        MultiPicker picker = new MultiPicker(RuntimeEnvironment.getApplication());
        picker.setDataSourceRelate(new MultiPicker.DataSourceRelate() {
            public List<String> setFirstClassDataSource() {
                return Arrays.asList("A", "B", "C");
            }

            public List<String> setSecondClassDataSource(String first) {
                return first.equals("C") ? Collections.<String>emptyList() : Arrays.asList(first + "1", first + "2");
            }

            public List<String> setThirdClassDataSource(String first, String second) {
                return Collections.singletonList(second + "x");
            }
        });
        // getPickValue joins the three shown values. "missing" is not in the third list ["B2x"],
        // so that column shows B2x, which gives "B" + "B2" + "B2x".
        picker.setInitialValue("B", "B2", "missing");
        assertEquals("BB2B2x", picker.getPickValue());
        picker.setInitialIndex(0, 0, 0);
        assertEquals("AA1A1x", picker.getPickValue());
        // An index out of range keeps the column's value; an empty second list hides its column.
        picker.setInitialIndex(1, 5, 0);
        // First index 1 gives B and rebuilds the second list as [B1, B2]. Index 5 is past its end,
        // so that column keeps its position 0, giving B1 and then B1x.
        assertEquals("BB1B1x", picker.getPickValue());
        picker.setInitialIndex(7, 1, 0);
        // First index 7 is out of range, so the column stays on B. Second index 1 gives B2 and
        // then B2x.
        assertEquals("BB2B2x", picker.getPickValue());
        picker.setInitialValue("C", "", "");
        // "C" yields an empty second list, so that column contributes "". The third list is then
        // built from "" and gives "x", so the result is "Cx".
        assertEquals("Cx", picker.getPickValue());
    }
}
