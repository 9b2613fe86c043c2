/*
 * Runs as a Robolectric test but works as a start command. It brings up a CloudStub, points the
 * server setting at it and can save a token first. It builds the launcher activity from the
 * manifest's launch intent. follow() then keeps building whatever activity is started next, until
 * none has started for a while. show() prints the visible texts of the screen reached and draws
 * its decor view into a PNG file.
 */
package com.norlenex.nubo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlenex.nubo.application.M2Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import app.config.ServerConfiguration;
import cloudstub.CloudStub;
import tokens.TokenRepository;

/**
 * The start command (not a test): starts the cloud stand-in, points the app's server setting at it,
 * launches the manifest's launcher activity as Android would, follows the activities the app starts,
 * then prints the screen it lands on and saves a picture of it to target/start-screen.png.
 * With -Dstart.login=true the seeded account's token is saved first, as after an earlier login.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * follow() stops once no new activity has started for this long. For example, if one starts 2
     * s in, the loop runs to at least 5 s.
     */
    private static final long QUIET_MS = 3000;
    /**
     * Hard cap on follow(), however often activities keep starting.
     */
    private static final long LIMIT_MS = 30000;

    @Test
    public void start() throws Exception {
        // The stub is stopped in the finally block, even when a launch or the picture fails.
        CloudStub cloud = CloudStub.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            M2Application.getServerSettings().setConfiguration(ServerConfiguration.create(
                    "127.0.0.1", String.valueOf(cloud.port()), "", "", false));
            // Boolean.getBoolean reads a system property, so without -Dstart.login=true no token
            // is saved and the app starts signed out.
            if (Boolean.getBoolean("start.login")) {
                new TokenRepository(app).save(CloudLogin.passwordLogin(cloud));
            }

            // The launch intent names the manifest's launcher activity; its class is loaded by
            // name to build that activity.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity screen = follow(Robolectric.buildActivity(launch.getComponent() == null ? null
                    : (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName()), launch));
            show(screen);
        } finally {
            cloud.stop();
        }
    }

    /** Runs the activity, then each activity it (or the app) starts, until none starts for a while. */
    private static Activity follow(ActivityController<? extends Activity> controller) throws Exception {
        // setup() takes the activity through create, start and resume.
        Activity current = controller.setup().get();
        long end = System.currentTimeMillis() + LIMIT_MS;
        long quietSince = System.currentTimeMillis();
        // Ends at whichever comes first, QUIET_MS without a new activity or LIMIT_MS in all.
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < QUIET_MS) {
            // Runs the work posted to the main looper, so the current screen can start its
            // successor.
            shadowOf(Looper.getMainLooper()).idle();
            // Activities started through the application context are checked first, then those
            // started by the current activity.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(current).getNextStartedActivity();
            }
            if (next != null && next.getComponent() != null) {
                System.out.println("start: " + next.getComponent().getShortClassName());
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type =
                        (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                // The new activity becomes current; the earlier one is left as it is and never
                // destroyed.
                current = Robolectric.buildActivity(type, next).setup().get();
                quietSince = System.currentTimeMillis();
            }
            // The short sleep gives background work, such as requests to the stub, time to finish
            // between looper runs.
            Thread.sleep(50);
        }
        // One last run of the looper, so that posted work settles before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();
        return current;
    }

    private static void show(Activity screen) throws Exception {
        View root = screen.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("screen: " + screen.getClass().getName());
        for (String text : texts) {
            System.out.println("  text: " + text);
        }
        // Bitmap.createBitmap rejects a zero size, so an unlaid-out view still gets a 1 by 1
        // picture.
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory; FileOutputStream fails if the
        // target folder does not exist.
        File png = new File("target/start-screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
    }

    private static void collectTexts(View view, List<String> texts) {
        // isShown() is false when the view or any ancestor is hidden, so a hidden group is skipped
        // with all its children.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out, so blank labels add no lines to the printout.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

}
