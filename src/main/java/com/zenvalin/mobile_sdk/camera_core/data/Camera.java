/*
 * Extends Device with an optional SystemProperties record and appends it to the Parcel after the
 * Device fields. Both directions first delegate to Device, so the base fields always come first
 * and the nested record comes last.
 */
package com.zenvalin.mobile_sdk.camera_core.data;

import android.os.Parcel;

public class Camera extends Device {

    private SystemProperties _systemProperties;

    /**
     * Leaves _systemProperties null, which writeToParcel later parcels as a null entry.
     */
    public Camera(Address address, DeviceModelInfo deviceModelInfo, int typeId) {
        super(address, deviceModelInfo, typeId);
    }

    public Camera(Address address, DeviceModelInfo deviceModelInfo, int typeId, SystemProperties systemProperties) {
        super(address, deviceModelInfo, typeId);
        _systemProperties = systemProperties;
    }

    /**
     * Passing the SystemProperties class loader lets readParcelable find its CREATOR. A null
     * written by writeParcelable comes back as null, as it does for cameras built without
     * properties.
     */
    public Camera(Parcel in) {
        super(in);
        _systemProperties = in.readParcelable(SystemProperties.class.getClassLoader());
    }

    public static final Creator<Camera> CREATOR = new Creator<Camera>() {
        @Override
        public Camera createFromParcel(Parcel in) {
            return new Camera(in);
        }

        @Override
        public Camera[] newArray(int size) {
            return new Camera[size];
        }
    };

    public SystemProperties getSystemProperties() {
        return _systemProperties;
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Must stay after super.writeToParcel, because the Parcel constructor reads the Device
        // fields before this value.
        dest.writeParcelable(_systemProperties, flags);
    }

}
