/*
 * Immutable brand and model pair that Device carries through a Parcel. writeToParcel and the
 * Parcel constructor both handle brand first and model second, and that order must stay matched
 * for the strings to land in the right fields.
 */
package com.zenvalin.mobile_sdk.camera_core.data;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceModelInfo implements Parcelable {
    private final String _brand;
    private final String _model;

    public DeviceModelInfo(String brand, String model) {
        _brand = brand;
        _model = model;
    }

    /**
     * Reading model before brand would swap the two values with no error, since both are plain
     * strings.
     */
    public DeviceModelInfo(Parcel in) {
        _brand = in.readString();
        _model = in.readString();
    }

    public static final Creator<DeviceModelInfo> CREATOR = new Creator<DeviceModelInfo>() {
        @Override
        public DeviceModelInfo createFromParcel(Parcel in) {
            return new DeviceModelInfo(in);
        }

        @Override
        public DeviceModelInfo[] newArray(int size) {
            return new DeviceModelInfo[size];
        }
    };

    public String getBrand() {
        return _brand;
    }

    public String getModel() {
        return _model;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_brand);
        dest.writeString(_model);
    }
}
