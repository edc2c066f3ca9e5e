package com.qualerix.glass.mobileapp.about;

import static com.qualerix.glass.mobileapp.home.HomeConnectTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.qualerix.glass.mobileapp.R;
import com.qualerix.glass.mobileapp.binderdevice.utils.Util;
import com.qualerix.glass.mobileapp.home.HomeActivity;
import com.qualerix.glasses.Glasses;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the About and Settings tests: opens screens as the user reaches them (Home, bound to
 * the glasses stand-in, then a click) and closes them after each test.
 */
public class Screens {
    static final List<ActivityController<?>> OPENED = new ArrayList<>();
    static Glasses sGlasses;

    /** Destroys the screens a test opened and stops the glasses. */
    @After
    public void closeAll() throws Exception {
        for (ActivityController<?> c : OPENED) {
            c.pause().stop().destroy();
        }
        OPENED.clear();
        if (sGlasses != null) {
            sGlasses.stop();
            sGlasses = null;
        }
    }

    public static HomeActivity home() {
        return (HomeActivity) open(Robolectric.buildActivity(HomeActivity.class));
    }

    /** Home, bound to the glasses stand-in. */
    public static HomeActivity boundHome() throws Exception {
        HomeActivity home = home();
        sGlasses = new Glasses(new File(home.getCacheDir(), "glasses"));
        sGlasses.uniqueId = Util.getSN(home);
        sGlasses.timestamp = Util.getPairTimestamp() + 1;
        sGlasses.start();
        waitFor(() -> home.findViewById(R.id.clDeviceInfo).getVisibility() == View.VISIBLE);
        return home;
    }

    /** The screen the last click started. */
    public static <T extends Activity> T next(Class<T> type) {
        return type.cast(open(Robolectric.buildActivity(type,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity())));
    }

    static Activity open(ActivityController<? extends Activity> controller) {
        OPENED.add(controller.setup());
        return controller.get();
    }

    public static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
    }
}
