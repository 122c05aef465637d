/*
 * Runs the app the way a device would and reports the screen it ends on. The test opens the
 * manifest's launcher activity and then loops. Each pass idles the looper and the started services
 * through TestBase, then takes at most one activity the app asked for and opens it. Every opening
 * restarts the quiet window, and once SETTLE_MILLIS of wall-clock time pass with no new request,
 * the last opened screen counts as settled. open keeps other apps' screens out, and save renders
 * the final decor view to a PNG.
 */
package com.quadaren.hotmale;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start command: {@code mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false}.
 * It does the host's part and no more: the server replacement is started on 127.0.0.1 and the
 * app's URLs point at it (TestProcess), Robolectric creates MainApplication from the manifest, and
 * this opens the launcher activity the manifest names, then, as Android would, starts the services
 * and activities the app asks for, until the screen has settled. It prints the texts on screen and
 * saves a screenshot to target/start.png. A fresh server has no members, so the app shows its
 * login screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start extends TestBase {

    /**
     * Wall-clock milliseconds with no new activity request before the screen counts as settled;
     * each opening starts the count again.
     */
    private static final long SETTLE_MILLIS = 8000;

    @Test
    public void start() throws Exception {
        System.out.println("Server replacement: " + server().getApiBaseUrl() + " (REST), "
                + server().getChatUrl() + " (chat), " + server().getPhotoBaseUrl() + " (photos)");

        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity screen = open(launcher, null);
        // Example: if another activity is requested 3 s in, the deadline moves from 8 s to 11 s
        // after the start.
        long settled = System.currentTimeMillis() + SETTLE_MILLIS;
        while (System.currentTimeMillis() < settled) {
            // Each idle also moves the looper's fake clock 100 ms, so the app's delayed work runs
            // during the window.
            idle();
            Intent next = nextStartedActivity();
            if (next != null) {
                screen = open(next, screen);
                settled = System.currentTimeMillis() + SETTLE_MILLIS;
            }
            // The real sleep gives the app's network and socket threads time to answer between
            // passes.
            Thread.sleep(50);
        }

        System.out.println("On screen (" + screen.getClass().getSimpleName() + "):");
        for (String text : texts(screen)) {
            System.out.println("  " + text);
        }
        File png = new File("target/start.png");
        save(screen.getWindow().getDecorView(), png);
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Opens an activity of the app; another app's screen (a system setting) stays unopened.
     */
    private Activity open(Intent intent, Activity current) throws ClassNotFoundException {
        // resolveActivity gives null when nothing handles the intent; in that case, or for another
        // package's component, the current screen stays in place.
        ComponentName component = intent.resolveActivity(app().getPackageManager());
        if (component == null || !app().getPackageName().equals(component.getPackageName())) {
            System.out.println("Not this app's screen, left unopened: " + intent);
            return current;
        }
        Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        System.out.println("Opening " + type.getSimpleName());
        // Unlike TestBase.launch, the controller is not kept, so closeScreens never closes these
        // screens.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void save(View view, File file) throws Exception {
        // The bitmap takes the view's laid-out size; a view with a width or height of zero makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Creates the target directory when it is missing.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
