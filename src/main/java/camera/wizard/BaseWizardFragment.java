package camera.wizard;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

/**
 * One step of a setup wizard. The hosting wizard activity reads the toolbar title, the back and
 * cancel buttons and the step number from the step it shows.
 */
public abstract class BaseWizardFragment extends Fragment {

    /** The title shown when {@link #getTitleResId()} returns 0. */
    public String getTitle() {
        return "";
    }

    /** The title of the step as a string resource, or 0 to show {@link #getTitle()}. */
    @StringRes
    public int getTitleResId() {
        return 0;
    }

    public boolean isBackEnabled() {
        return true;
    }

    public boolean isCancelEnabled() {
        return false;
    }

    /** The step number, or -1 for a step outside the numbered flow. */
    public int getStep() {
        return -1;
    }

    /** Called when the user asks to go back while this step is shown. */
    public void onBackRequested() {
    }
}
