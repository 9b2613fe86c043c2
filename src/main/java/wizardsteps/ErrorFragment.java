package wizardsteps;

import android.os.Bundle;

import androidx.annotation.StringRes;

import io.reactivex.Observable;

/** The add-camera wizard's error step: the doorbell wizard's error page with a "start again" button and a header the host chooses. */
public class ErrorFragment extends doorbell.wizard.ErrorFragment {

    @StringRes
    public int headerResId;

    public static ErrorFragment newInstance(String title, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("ERROR_TITLE", title);
        bundle.putString("ERROR_DESCRIPTION", message);
        ErrorFragment fragment = new ErrorFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /** The toolbar title shown with this error. */
    public void setHeader(@StringRes int headerResId) {
        this.headerResId = headerResId;
    }

    @Override
    public int getTitleResId() {
        return headerResId != 0 ? headerResId : super.getTitleResId();
    }

    public Observable<Integer> actionEvents() {
        return getActionObservable();
    }
}
