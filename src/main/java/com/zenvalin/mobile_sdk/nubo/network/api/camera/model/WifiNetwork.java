/*
 * Describes one Wi-Fi network by SSID, encryption name, signal strength and password; it is filled
 * from the camera's JSON and passed between Android components as a Parcel.
 */
package com.zenvalin.mobile_sdk.nubo.network.api.camera.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/** A Wi-Fi network a camera can see or join: name, encryption, signal strength and password. */
public class WifiNetwork implements Parcelable {

    public static final Creator<WifiNetwork> CREATOR = new Creator<WifiNetwork>() {
        @Override
        public WifiNetwork createFromParcel(Parcel in) {
            // Constructor arguments are read in writeToParcel's order: essid, encryption,
            // strength, password. Swapping two writes would shift every later value.
            return new WifiNetwork(in.readString(), in.readString(), in.readInt(), in.readString());
        }

        @Override
        public WifiNetwork[] newArray(int size) {
            return new WifiNetwork[size];
        }
    };

    @SerializedName("essid")
    private String _essid;

    @SerializedName("encryption")
    private String _encryption;

    /**
     * The strength is kept as the int the JSON gives; no unit or range is applied here.
     */
    @SerializedName("strength")
    private int _strength;

    /**
     * The password is parcelled like the other strings, with no change.
     */
    @SerializedName("password")
    private String _password;

    public WifiNetwork(String essid, String encryption, int strength, String password) {
        _essid = essid;
        _encryption = encryption;
        _strength = strength;
        _password = password;
    }

    public String getEssid() {
        return _essid;
    }

    public String getEncryption() {
        return _encryption;
    }

    public int getStrength() {
        return _strength;
    }

    public String getPassword() {
        return _password;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_essid);
        dest.writeString(_encryption);
        // The int sits between the strings, so the reader must read it third.
        dest.writeInt(_strength);
        dest.writeString(_password);
    }
}
