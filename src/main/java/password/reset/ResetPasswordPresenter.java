/*
 * Runs an InitialDataTask around a DemoLoginTask and maps the integer result code it reports to
 * calls on the attached PasswordResetView. The result comes back through onResetResult, which does
 * nothing if the view has gone.
 */
package password.reset;

import com.norlenex.nubo.R;

import tasks.TaskRunner;

import mvp.BasePresenter;

import login.task.DemoLoginTask;

import passwordreset.PasswordResetView;

import us.InitialDataTask;
import us.ResultCode;

public class ResetPasswordPresenter extends BasePresenter<PasswordResetView> {
  public void requestReset() {
    // The no-argument DemoLoginTask uses the fixed guest credentials.
    TaskRunner.execute(new InitialDataTask(new DemoLoginTask(), this::onResetResult));
  }

  public final void onResetResult(final int error) {
    // The task finishes asynchronously, so the view may have detached in the meantime.
    if (!hasView()) {
      return;
    }
    switch (error) {
      case ResultCode.RESULT_ZONES_FOUND:
        getView().onSuccess();
        break;
      case ResultCode.RESULT_NO_ZONES:
        getView().onNoCameraLinked();
        break;
      case ResultCode.RESULT_NETWORK_ERROR:
        getView().showError(R.string.NoInternetConnection);
        break;
      case ResultCode.RESULT_USER_NOT_FOUND:
        getView().showError(R.string.UserCouldNotBeFound);
        break;
      case ResultCode.RESULT_WRONG_PASSWORD:
        getView().showError(R.string.PasswordDoesntMatch);
        break;
      // Any code not listed above, including codes added later, shows the generic error.
      default:
        getView().showError(R.string.AnUnknownErrorOccured);

    }
  }
}
