/*
 * Checks the firmware changelog screen, opened directly with an intent carrying HTML notes,
 * version 1.1.0 and camera 101. When the cloud offers 1.0.0 to 1.1.0 and reports the camera as
 * updatingFirmware, the footer shows the new version, and clicking the purple button moves the
 * cloud's firmware status to upgrading. Launched with no such seeding, the screen is already
 * finishing once open returns.
 */
package com.norlenex.nubo.feature.firmware.changelog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.norlenex.nubo.R;
import com.norlenex.nubo.LaunchedApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: the firmware changelog screen: the new version's notes, and Install starting the upgrade at the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareChangeLogActivityTest {

    private LaunchedApp started;

    @After
    public void stopTheStandIn() {
        started.stop();
    }

    private FirmwareChangeLogActivity open() {
        return started.open(FirmwareChangeLogActivity.class,
                FirmwareChangeLogActivity.createIntent(started.app, "<p>Faster start</p>", "1.1.0", 101));
    }

    @Test
    public void theChangelogShowsAndInstallStartsTheUpgradeAtTheCloud() throws Exception {
        started = LaunchedApp.launch(cloud -> {
            cloud.state().offerFirmware(101, "1.0.0", "1.1.0");
            // This connection state is what keeps the screen open; the second test launches
            // without it and sees the screen finish.
            cloud.state().setConnectionState(101, "updatingFirmware");
        });
        FirmwareChangeLogActivity screen = open();
        assertFalse(screen.isFinishing());
        assertTrue(((TextView) screen.findViewById(R.id.text_footer_title)).getText().toString().contains("1.1.0"));

        screen.findViewById(R.id.layout_purple_button_view).performClick();
        started.await("the upgrade at the cloud", () -> started.inCloud(() ->
                "upgrading".equals(started.cloud.state().camera(101).device.firmware.get("status").getAsString())));
    }

    @Test
    public void theScreenClosesWhenNoUpdateIsRunning() throws Exception {
        started = LaunchedApp.launch();
        assertTrue(open().isFinishing());
    }
}
