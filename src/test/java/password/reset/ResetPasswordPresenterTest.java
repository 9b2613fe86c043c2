/*
 * Checks ResetPasswordPresenter through a view that records each call as a string, in order. Codes
 * 0 and 1 give success and no camera, 4, 5 and 6 each give their own error string, and 2 and 8
 * both give the unknown error.
 */
package password.reset;

import static org.junit.Assert.assertEquals;

import com.norlenex.nubo.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import passwordreset.PasswordResetView;

/** The demo login's result codes pick the welcome screen's outcome; results after detach are dropped. */
public class ResetPasswordPresenterTest {

    private final List<String> outcomes = new ArrayList<>();

    private final PasswordResetView view = new PasswordResetView() {
        @Override
        public void onSuccess() {
            outcomes.add("success");
        }

        @Override
        public void onNoCameraLinked() {
            outcomes.add("no camera");
        }

        @Override
        public void showError(int messageId) {
            outcomes.add("error " + messageId);
        }
    };

    @Test
    public void eachResultCodePicksItsOutcome() {
        ResetPasswordPresenter presenter = new ResetPasswordPresenter();
        presenter.attach(view);

        // One outcome per code, in this order, so the expected list matches position by position.
        for (int code : new int[]{0, 1, 4, 5, 6, 2, 8}) {
            presenter.onResetResult(code);
        }

        assertEquals(List.of("success", "no camera",
                "error " + R.string.NoInternetConnection,
                "error " + R.string.UserCouldNotBeFound,
                "error " + R.string.PasswordDoesntMatch,
                "error " + R.string.AnUnknownErrorOccured,
                "error " + R.string.AnUnknownErrorOccured), outcomes);
    }

    @Test
    public void aResultAfterTheViewDetachedIsDropped() {
        ResetPasswordPresenter presenter = new ResetPasswordPresenter();
        presenter.attach(view);
        // After detach, onResetResult must not reach the view; outcomes stays empty even for the
        // success code 0.
        presenter.detach();

        presenter.onResetResult(0);

        assertEquals(List.of(), outcomes);
    }
}
