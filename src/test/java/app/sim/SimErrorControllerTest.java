/*
 * Inflates the setup layout with the app theme and attaches a SimErrorController to its parent
 * view, together with a MediaPlayer that only records calls. Clicking the SIM error button must
 * then reset that flow and set its speed to 56.
 */
package app.sim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import com.norlenex.nubo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.player.MediaPlayer;

/** The setup layout inflates from the app's resources and its SIM error screen reaches the flow. */
@RunWith(RobolectricTestRunner.class)
public class SimErrorControllerTest {

    @Test
    public void retryButtonOfTheInflatedSetupLayoutMovesTheFlowToTheSimErrorState() {
        // The screen's theme, as SetupActivity has it.
        View root = LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme))
                .inflate(R.layout.activity_setup, null);
        RecordingFlow flow = new RecordingFlow();

        // The controller is built only so it wires the button, and no reference to it is kept.
        new SimErrorController(root.findViewById(R.id.id_parent_setup), flow);
        root.findViewById(R.id.sim_error_button).performClick();

        assertTrue(flow.reset);
        // speed starts at -1, so 56 shows that setSpeed was called with that value.
        assertEquals(56, flow.speed);
    }

    /**
     * Implements MediaPlayer by recording reset and setSpeed. Every other method does nothing or
     * returns a fixed value.
     */
    private static final class RecordingFlow implements MediaPlayer {
        boolean reset;
        int speed = -1;

        @Override public void setSpeed(int playbackSpeed) { speed = playbackSpeed; }
        @Override public void reset() { reset = true; }
        @Override public void goBack() { }
        @Override public boolean isPlaying() { return false; }
        @Override public void disableBack() { }
        @Override public void seekTo(int seekTimeMillis) { }
        @Override public void release() { }
        @Override public void setVolume(int volume) { }
        @Override public int getDuration() { return 0; }
        @Override public void prepare() { }
    }
}
