/*
 * Gson model of a camera's mobile connection that maps the network type and signal strength to a
 * MobileNetworkState. Its getters fill gaps: getStrength turns a missing strength into Unknown,
 * and getNetworkType returns fallback text. isKnown gates getNetworkGeneration.
 */
package app.camera2;

import com.google.gson.annotations.SerializedName;

import status.ConnectionState;
import status.MobileNetworkState;

public class MobileStatus {
    public static final String MOBILE_STATUS_TYPE = "MobileStatus";

    @SerializedName("network")
    public String network;
    @SerializedName("networkType")
    public String networkType;
    @SerializedName("state")
    public ConnectionState state;
    @SerializedName("strength")
    public SignalStrength strength;

    public MobileStatus(ConnectionState state) {
        this.state = state;
    }

    public MobileStatus(String network, String networkType, ConnectionState state, SignalStrength strength) {
        this.network = network;
        this.networkType = networkType;
        this.state = state;
        this.strength = strength;
    }

    public MobileNetworkState getNetworkGeneration() {
        // The isKnown guard comes first because it rules out a null networkType, which the string
        // switch would reject with a NullPointerException, and an Unknown strength. For example,
        // "Fourth_Generation" with Medium gives Medium4G, while "Second_Generation" or any
        // unlisted type gives Unknown.
        if (!isKnown()) return MobileNetworkState.Unknown;
        switch (networkType) {
            case "Fourth_Generation":
                switch (getStrength()) {
                    case Low:
                        return MobileNetworkState.Low4G;
                    case Medium:
                        return MobileNetworkState.Medium4G;
                    case High:
                        return MobileNetworkState.High4G;
                }
            case "Third_Generation":
                switch (getStrength()) {
                    case Low:
                        return MobileNetworkState.Low3G;
                    case Medium:
                        return MobileNetworkState.Medium3G;
                    case High:
                        return MobileNetworkState.High3G;
                }
        }
        return MobileNetworkState.Unknown;
    }

    public String getNetwork() {
        return network;
    }

    public String getNetworkType() {
        // This is a fallback for the caller only; the field itself stays null, so isKnown still
        // treats the type as missing.
        return networkType != null ? networkType : "Not connected";
    }

    public ConnectionState getState() {
        return state;
    }

    public SignalStrength getStrength() {
        // Replaces a null strength with Unknown in the field itself, so later reads and toString
        // show Unknown.
        if (strength == null) {
            strength = SignalStrength.Unknown;
        }
        return strength;
    }

    public boolean isConnected() {
        // Connected, Online and Ready all count as connected; any other state, or null, does not.
        return state == ConnectionState.Connected || state == ConnectionState.Online || state == ConnectionState.Ready;
    }

    public boolean isKnown() {
        if (networkType == null) return false;
        if (state == null) return false;
        if (state == ConnectionState.Unknown) return false;
        if (getStrength() == SignalStrength.Unknown) return false;
        // A "Second_Generation" type counts as unknown even when state and strength are set.
        if ("Second_Generation".equals(networkType)) return false;
        return true;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setState(ConnectionState state) {
        this.state = state;
    }

    public void setStrength(SignalStrength strength) {
        this.strength = strength;
    }

    @Override
    public String toString() {
        return "MobileStatus{" +
                "_network='" + network + '\'' +
                ", _networkType='" + networkType + '\'' +
                ", _state='" + state + '\'' +
                ", _strength='" + strength + '\'' +
                '}';
    }
}
