package event;

/** What happened to a camera's firmware upgrade: one is offered, it finished, or it failed. */
public class FirmwareUpdateEvent {

    public enum State {
        Initializing,
        Uploading,
        Upgrading,
        Restarting,
        Ping,
        UpgradeAvailable,
        Success,
        Error,
        ClientError
    }

    private final long cameraId;
    private final State state;

    public FirmwareUpdateEvent(long cameraId, State state) {
        this.cameraId = cameraId;
        this.state = state;
    }

    private int progress;

    /** A step of a running upgrade, with its progress in percent. */
    public FirmwareUpdateEvent(long cameraId, State state, int progress) {
        this(cameraId, state);
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }

    /** True once the upgrade ended, well or not. */
    public boolean isFinished() {
        return state == State.Success || state == State.Error || state == State.ClientError;
    }

    public long getCameraId() {
        return cameraId;
    }

    public State getState() {
        return state;
    }

    public boolean isUpgradeAvailable() {
        return state == State.UpgradeAvailable;
    }
}
