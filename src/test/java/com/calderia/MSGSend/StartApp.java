/*
 * Runs the nested Robolectric test through JUnitCore from a plain main method. The program prints
 * each failure's trace and exits with 0 only when the run succeeds. The test reads the launcher
 * activity's class name from the package manager's launch intent and builds that activity. It then
 * lets 2500 ms pass and builds whatever activity the splash started, from the splash's own intent.
 * Last, it walks the decor view for visible texts and draws it into a bitmap.
 */
package com.calderia.MSGSend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app the way the launcher does, inside Robolectric: the manifest's launcher activity,
 * its splash animation, then the activity it opens. Prints the texts on the screen and saves a
 * picture of the window to target/screen.png.
 * mvn -q test-compile exec:java -Dexec.mainClass=com.calderia.MSGSend.StartApp -Dexec.classpathScope=test
 */
public class StartApp {

    public static void main(String[] args) {
        // Set before JUnitCore creates the runner, so the setting applies to this run.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Run.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Native graphics mode makes root.draw paint real pixels into the bitmap.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {
        @Test
        public void start() throws Exception {
            // Null when the manifest names no launcher activity, and the next line then throws.
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // The component's class is loaded by name; asSubclass throws if it is not an Activity.
            Activity splash = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                    .setup().get();
            System.out.println("Started " + splash.getClass().getSimpleName());
            // 2500 ms is the same wait StartTest gives the splash before it opens the next
            // activity.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
            // Null if the splash started nothing in that time.
            Intent next = shadowOf(splash).getNextStartedActivity();
            Activity main = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            // Runs work the new activity posted during setup, so the texts and picture show its
            // settled state.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Now showing " + main.getClass().getSimpleName()
                    + " (splash finished: " + splash.isFinishing() + ")");
            System.out.println("Title: " + main.getTitle());
            View root = main.getWindow().getDecorView();
            printTexts(root, "  ");
            // Takes its size from the decor view's laid-out size; a zero width or height makes
            // createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and the target folder must already
            // exist.
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved target/screen.png");
        }

        /**
         * Skips any view that is not VISIBLE together with its whole subtree. It prints each
         * TextView subclass with non-empty text, buttons and edit fields included, all at the same
         * indent whatever their depth.
         */
        private static void printTexts(View view, String indent) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    printTexts(((ViewGroup) view).getChildAt(i), indent);
                }
            }
        }
    }
}
