/*
 * The README's start command (mvn -q test -Dtest=StartApp): the platform stand-in on 127.0.0.1, then App and the
 * launcher activity as Android would start them, in Robolectric; it prints the screen the app reaches.
 */
package com.torsavo.boanjie;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Prints each screen the app opens on the way, then the visible text of the screen where it stops.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        // Granted before anything launches, so permission checks in the activities find storage
        // writes allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The entry activity is resolved from the manifest's launcher intent, as a device would.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = null;
        // Each pass builds and sets up one activity. If that activity finishes while starting
        // another, the loop follows the new intent. It stops at an activity that stays open or
        // that started nothing.
        while (intent != null) {
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            System.out.println("打开: " + activity.getClass().getName());
            // Advances the main looper clock two seconds, so delayed messages posted by the new
            // activity run.
            shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(2));
            final Activity current = activity;
            // A condition that is already true makes waitFor do exactly one idle of the main
            // looper.
            waitFor(() -> true);
            intent = current.isFinishing() ? shadowOf(current).getNextStartedActivity() : null;
        }
        // Real time for work off the main thread, such as network answers, followed by one more
        // idle so that their results reach the screen.
        Thread.sleep(1000);
        waitFor(() -> true);
        System.out.println("当前界面: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView());
    }

    /**
     * Walks the view tree depth first. It skips hidden views together with their children, and
     * prints any non-empty TextView text; buttons and edit fields count as TextViews here.
     */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
