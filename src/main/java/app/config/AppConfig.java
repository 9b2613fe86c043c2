package app.config;

/**
 * The app's build-time configuration: switches that open features beyond what the account's plan
 * gives (off here, so the plan decides), the features this build offers, and extra detection types.
 */
public class AppConfig {

    /** Lets every user rename zones, not only premium users. */
    public boolean isZoneNameEditable() {
        return false;
    }

    /** Lets every account add cameras, whatever the account allows. */
    public boolean isAddCameraEnabled() {
        return false;
    }

    /** Comma-separated detection types the feed offers for every camera; none in this build. */
    public String getDetectionTypes() {
        return "";
    }

    /** The features this build offers. */
    public AppConfig getFeatures() {
        return this;
    }

    /** Swiping a zone card away deletes the zone. */
    public boolean isZoneSwipeEnabled() {
        return true;
    }

    /** Skips the fingerprint check before account changes, so the current password is always asked for; off. */
    public boolean isAccessCheckDisabled() {
        return false;
    }

    /** Sign-in through an external user registry: the app then offers no e-mail or password change; off. */
    public boolean isRegistryAuthEnabled() {
        return false;
    }

    /** Events can be shared to other apps. */
    public boolean isShareEnabled() {
        return true;
    }
}
