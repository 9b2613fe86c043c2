package app.camera2;

/** Signal strength of a Wi-Fi or mobile network, in the cloud's three levels; Gson reads the constant names. */
public enum SignalStrength {
    Unknown,
    Low,
    Medium,
    High
}
