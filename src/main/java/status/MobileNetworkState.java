package status;

/** Mobile network generation combined with its signal strength, as MobileStatus.getNetworkGeneration maps them. */
public enum MobileNetworkState {
    Unknown,
    Low3G,
    Medium3G,
    High3G,
    Low4G,
    Medium4G,
    High4G
}
