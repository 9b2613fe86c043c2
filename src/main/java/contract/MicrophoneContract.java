package contract;

/** The microphone screen as its StreamController sees it. */
public interface MicrophoneContract {
    /** Tells the user the microphone state could not be read. */
    void showErrorDialog();

    /** Lets the user use the switch. */
    void enableToggle();

    /** The camera reported its microphone on or off. */
    void onMicrophoneStateChanged(boolean microphoneEnabled);
}
