package callbacks;

/** The camera setup screen as the setup presenter sees it: the outcomes of adding the camera. */
public interface SetupCallbacks {

    /** The camera was added and is online. */
    void onSetupSucceeded();

    /** Adding the camera failed. */
    void onConnectionFailed();

    /** The camera was added and still needs its Wi-Fi set up. */
    void onFinalStepRequested();
}
