package status;

/** Connection state of a camera's Wi-Fi, as the cloud reports it; Gson reads the constant names. */
public enum WifiState {
    /** Not reported yet, or the last request failed. */
    Unknown,
    /** The camera has no Wi-Fi (the cloud answered 404). */
    Unsupported,
    Connected,
    Disconnected,
    Disabled
}
