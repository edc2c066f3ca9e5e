/*
 * Starts the app through the launch intent of its own package, builds that activity with
 * Robolectric's controller and sets it up. Only then does it configure and start a Glasses server,
 * which is paired to this phone by default. It then runs the main looper in 100 ms steps for
 * start.seconds, prints the visible texts, renders the decor view to a PNG, and tears down the
 * activity and the server. The glasses and glasses.paired system properties choose whether the
 * server runs and whom it is paired to.
 */
package com.qualerix.glass.mobileapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualerix.glass.mobileapp.binderdevice.utils.Util;
import com.qualerix.glasses.Glasses;
import com.qualerix.glasses.GlassesFiles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as the launcher does (the README's start command): the Application, then the
 * manifest's launcher activity, with the glasses stand-in on the test network paired to this
 * phone (-Dglasses.paired=false: paired to another phone; -Dglasses=false: no glasses). It runs a
 * few seconds, prints the texts on the screen and writes target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class comes from the launch intent's component, so the activity declared as launcher
        // is the one started.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        Glasses glasses = new Glasses(new File("target/glasses"));
        // Util.getSN gives this phone's id; "ANOTHER-PHONE" is used when glasses.paired is false.
        glasses.uniqueId = Boolean.parseBoolean(System.getProperty("glasses.paired", "true"))
                ? Util.getSN(RuntimeEnvironment.getApplication()) : "ANOTHER-PHONE";
        glasses.timestamp = System.currentTimeMillis();
        // With glasses=false nothing is started; glasses.stop() at the end still works, since it
        // skips fields that are null.
        if (Boolean.parseBoolean(System.getProperty("glasses", "true"))) {
            GlassesFiles.addSamples(glasses.filesDir);
            glasses.start();
        }
        // Long.getLong reads the system property; the default of 5 gives 50 steps.
        long seconds = Long.getLong("start.seconds", 5);
        for (long i = 0; i < seconds * 10; i++) {
            // idleFor moves the looper's clock forward 100 ms and runs what falls due, while the
            // sleep gives real threads such as sockets the same real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        View decor = controller.get().getWindow().getDecorView();
        System.out.println("=== Screen: " + launcher.getSimpleName() + " ===");
        printTexts(decor);
        // Sized to the decor view as laid out under the w360dp-h740dp qualifiers.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== Screenshot: " + png.getAbsolutePath() + " ===");
        controller.pause().stop().destroy();
        glasses.stop();
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
