/*
 * Wraps a camera hotspot's ESSID so it can pass between Android components in a Parcel:
 * writeToParcel writes the one string and CREATOR rebuilds the object from it.
 */
package com.zenvalin.mobile_sdk.wizard.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A Wi-Fi hotspot opened by a camera in setup mode, known by its ESSID. */
public class CameraHotspot implements Parcelable {

    public static final Creator<CameraHotspot> CREATOR = new Creator<CameraHotspot>() {
        @Override
        public CameraHotspot createFromParcel(Parcel in) {
            // Reads back the single string that writeToParcel wrote, so the two must keep the same
            // order if fields are ever added.
            return new CameraHotspot(in.readString());
        }

        @Override
        public CameraHotspot[] newArray(int size) {
            return new CameraHotspot[size];
        }
    };

    private final String _essid;

    public CameraHotspot(String essid) {
        _essid = essid;
    }

    public String getEssid() {
        return _essid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_essid);
    }
}
