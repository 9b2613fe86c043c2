package onboarding;

import com.norlenex.nubo.application.M2Application;

/** Whether the first-run walkthrough still has to be shown, kept in the app preferences. */
public final class OnboardingState {

    /** Preference set to true once the user has gone through the walkthrough. */
    public static final String KEY_WALKTHROUGH_SHOWN = "Walkthrough Shown";

    private OnboardingState() {
    }

    public static boolean shouldShowWalkthrough() {
        return !M2Application.getPreferences().getBoolean(KEY_WALKTHROUGH_SHOWN, false);
    }
}
