/*
 * Drives the helpdesk-access screen under Robolectric against a signed-in SignedInCloud and
 * checks, through the account status JSON held in the cloud state, that each duration option and
 * the video switch reach the cloud. Each test builds the activity, waits for the grant the screen
 * sends on opening, then taps options through pickOption and polls with await until the saved
 * expirationDate falls inside the expected window. status copies the status under the state's
 * lock, and endTime parses its expirationDate into epoch milliseconds, so every assertion compares
 * against the current clock.
 */
package com.norlenex.nubo.feature.accountsettings.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.norlenex.nubo.R;
import com.norlenex.nubo.feature.accountsettings.SignedInCloud;
import com.norlenex.nubo.feature.common.button.settings.SettingsButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;

/** Job: helpdesk access for a chosen time, with or without video, saved at the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AllowSupportAccessWithEndTimeActivityTest {

    /**
     * One hour in milliseconds: 60 × 60 × 1000 = 3,600,000, used to build windows such as 47 to 49
     * hours from now.
     */
    private static final long HOUR = 60L * 60 * 1000;

    private SignedInCloud signedIn;

    @Before
    public void signIn() throws Exception {
        // Each test gets a fresh signed-in cloud, so status written in one test cannot leak into
        // the next; the @After method stops it.
        signedIn = SignedInCloud.start();
    }

    @After
    public void stopTheStandIn() {
        signedIn.stop();
    }

    @Test
    public void theChosenDurationAndTheVideoSwitchAreSavedAtTheCloud() throws Exception {
        AllowSupportAccessWithEndTimeActivity screen =
                Robolectric.buildActivity(AllowSupportAccessWithEndTimeActivity.class).setup().get();

        // opening the screen grants access without an end (the default option) and with video
        signedIn.await("the first grant", () -> status().has("expirationDate"));
        assertTrue(status().get("enabled").getAsBoolean());
        assertTrue(status().get("showVideo").getAsBoolean());
        // The default option has no end, so the cloud holds a far-future date; anything beyond a
        // year from now passes, 365 × 24 × HOUR being about 3.15e10 ms.
        assertTrue(endTime() > System.currentTimeMillis() + 365L * 24 * HOUR);

        // 48 hours
        pickOption(screen, R.string.HelpdeskDuration48h);
        // The end drops below 49 hours from now only once the 48 h grant has replaced the
        // far-future one; the next line then bounds it from below at 47 hours.
        signedIn.await("the 48 h grant", () -> endTime() < System.currentTimeMillis() + 49 * HOUR);
        long end = endTime();
        assertTrue(end > System.currentTimeMillis() + 47 * HOUR);

        // video off keeps the duration
        CompoundButton video = switchOf(screen.findViewById(R.id.row_show_video));
        assertTrue(video.isChecked());
        video.setChecked(false);
        signedIn.await("video off", () -> !status().get("showVideo").getAsBoolean());
        // Turning video off sends the grant again, possibly from a later clock, so the end only
        // has to stay within one hour of the 48 h end recorded above.
        assertTrue(Math.abs(endTime() - end) < HOUR);
    }

    @Test
    public void eachOptionSendsItsOwnEndTime() throws Exception {
        AllowSupportAccessWithEndTimeActivity screen =
                Robolectric.buildActivity(AllowSupportAccessWithEndTimeActivity.class).setup().get();
        signedIn.await("the first grant", () -> status().has("expirationDate"));
        int[] labels = {R.string.HelpdeskDuration4h, R.string.HelpdeskDuration12h, R.string.HelpdeskDuration24h};
        int[] hours = {4, 12, 24};
        for (int i = 0; i < labels.length; i++) {
            int h = hours[i];
            pickOption(screen, labels[i]);
            // h is copied out of the array so the lambda captures an effectively final value; the
            // tolerance is one minute, e.g. picking 12 h must leave the end within 60,000 ms of
            // now + 43,200,000 ms.
            signedIn.await(h + " h", () -> Math.abs(endTime() - (System.currentTimeMillis() + h * HOUR)) < 60000);
        }
    }

    private JsonObject status() {
        // The state object is the lock; reading under it and returning a deep copy lets the test
        // inspect the status while the cloud side keeps writing to the original.
        synchronized (signedIn.cloud.state()) {
            return signedIn.cloud.state().account.status.deepCopy();
        }
    }

    private long endTime() {
        try {
            // The pattern expects milliseconds and a numeric zone offset; a missing or differently
            // shaped date becomes an AssertionError that carries the parse failure.
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").parse(status().get("expirationDate").getAsString()).getTime();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private void pickOption(AllowSupportAccessWithEndTimeActivity screen, int label) {
        RecyclerView list = screen.findViewById(R.id.recycler_allow_support_access);
        // A RecyclerView has no child rows until it is measured and laid out, so an exact
        // 1080×1920 pass makes the option rows exist before row() searches them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        String text = screen.getString(label);
        row(list, text).performClick();
        // Idling the main looper runs the work the click posted; the second layout rebinds the
        // rows so the check mark reflects the new selection.
        shadowOf(Looper.getMainLooper()).idle();
        list.layout(0, 0, 1080, 1920);
        ImageView check = row(list, text).findViewById(R.id.iv_selected);
        assertTrue("the picked row shows its check", check.getVisibility() == View.VISIBLE && check.getDrawable() != null);
    }

    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Matches on the visible label, so only rows currently attached as children can be
            // found; any other label ends in the AssertionError below.
            if (text.equals(((TextView) row.findViewById(R.id.text_time_name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no option " + text);
    }

    private static CompoundButton switchOf(SettingsButton row) {
        for (int i = 0; i < row.getChildCount(); i++) {
            // Only direct children are searched, and the first CompoundButton among them is
            // returned.
            if (row.getChildAt(i) instanceof CompoundButton) return (CompoundButton) row.getChildAt(i);
        }
        throw new AssertionError("no switch in the row");
    }
}
