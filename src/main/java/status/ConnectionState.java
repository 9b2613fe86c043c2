package status;

/** Connection state of a camera's mobile (cellular) link, as the cloud reports it; Gson reads the constant names. */
public enum ConnectionState {
    /** Not reported yet, or the last request failed. */
    Unknown,
    /** The camera has no mobile modem (the cloud answered 404). */
    Unsupported,
    Connected,
    Online,
    Ready,
    Disconnected,
    Disabled,
    NoSimCard
}
