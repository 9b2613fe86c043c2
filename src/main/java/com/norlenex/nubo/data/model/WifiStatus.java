package com.norlenex.nubo.data.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import app.camera2.SignalStrength;
import status.WifiState;

/** A camera's Wi-Fi: its current connection (wifi/status) or one network of its saved or visible lists (Gson model). */
public class WifiStatus implements Comparable<WifiStatus> {

    /** Visibility flag of a network that the camera currently sees. */
    public static final int VISIBLE = 1;
    /** Visibility flag of a network that the camera has saved. */
    public static final int SAVED = 2;

    /** Id of the network on the camera; the saved-network endpoints address it by this id. */
    @SerializedName("networkId")
    public String networkId;
    @SerializedName("ssid")
    public String ssid;
    @SerializedName("state")
    public WifiState state;
    /** Whether the camera's Wi-Fi is switched on; null when the answer does not say. */
    @SerializedName("enabled")
    public Boolean enabled;
    @SerializedName("secured")
    public Boolean secured;
    @SerializedName("strength")
    public SignalStrength strength;

    /** VISIBLE and/or SAVED, set by the app from the list the network came from; never sent or read as JSON. */
    public transient int visibility;

    public WifiStatus() {
    }

    public WifiStatus(@Nullable WifiState state) {
        this.state = state;
    }

    /** Never null: a missing state reads as Unknown. */
    @NonNull
    public WifiState getState() {
        return state != null ? state : WifiState.Unknown;
    }

    public void setNetworkId(@Nullable String networkId) {
        this.networkId = networkId;
    }

    /** The network's name (its SSID). */
    @Nullable
    public String getName() {
        return ssid;
    }

    @Nullable
    public Boolean getEnabled() {
        return enabled;
    }

    /** Only an explicit false counts as switched off. */
    public boolean isWifiEnabled() {
        return !Boolean.FALSE.equals(enabled);
    }

    public boolean isConnected() {
        return getState() == WifiState.Connected;
    }

    public boolean isSecured() {
        return Boolean.TRUE.equals(secured);
    }

    /** Never null: a missing strength reads as Unknown. */
    @NonNull
    public SignalStrength getSignalStrength() {
        return strength != null ? strength : SignalStrength.Unknown;
    }

    /**
     * The visibility flags: 1 = visible only (not saved), 2 = saved only (out of range), 3 = saved
     * and visible.
     */
    public int getType() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    /** Same SSID; networks without an SSID match by network id. */
    public boolean isSameNetwork(@Nullable WifiStatus other) {
        if (other == null) return false;
        if (ssid != null) return ssid.equals(other.ssid);
        return other.ssid == null && networkId != null && networkId.equals(other.networkId);
    }

    /** Merges another report of the same network: the visibility flags add up, and the other's known values win. */
    public void updateFrom(@NonNull WifiStatus other) {
        visibility |= other.visibility;
        if (other.networkId != null) networkId = other.networkId;
        if (other.ssid != null) ssid = other.ssid;
        if (other.state != null) state = other.state;
        if (other.enabled != null) enabled = other.enabled;
        if (other.secured != null) secured = other.secured;
        if (other.strength != null) strength = other.strength;
    }

    /**
     * Orders by signal strength, then by name in reverse, so that a descending sort lists the
     * strongest networks first and equal ones from A to Z.
     */
    @Override
    public int compareTo(@NonNull WifiStatus other) {
        int byStrength = getSignalStrength().compareTo(other.getSignalStrength());
        if (byStrength != 0) return byStrength;
        String mine = ssid != null ? ssid : "";
        String theirs = other.ssid != null ? other.ssid : "";
        return theirs.compareToIgnoreCase(mine);
    }

    @NonNull
    @Override
    public String toString() {
        return "WifiStatus{networkId='" + networkId + "', ssid='" + ssid + "', state=" + state
                + ", enabled=" + enabled + ", secured=" + secured + ", strength=" + strength
                + ", visibility=" + visibility + '}';
    }
}
