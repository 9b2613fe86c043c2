/*
 * Immutable record of a name plus two long identifiers, zone and camera, that Camera carries
 * inside its Parcel. The name is written first, then zone, then camera. The Parcel constructor
 * reads them in that same order, so a new field must be appended at the same position in both
 * methods.
 */
package com.zenvalin.mobile_sdk.camera_core.data;

import android.os.Parcel;
import android.os.Parcelable;

public class SystemProperties implements Parcelable {

    private final String _name;
    private final long _zoneId;
    private final long _cameraId;

    public SystemProperties(String name, long zoneId, long cameraId) {
        _name = name;
        _zoneId = zoneId;
        _cameraId = cameraId;
    }

    /**
     * Reading the longs out of order would swap the zone and camera ids with no error, since both
     * are plain longs.
     */
    public SystemProperties(Parcel in) {
        _name = in.readString();
        _zoneId = in.readLong();
        _cameraId = in.readLong();
    }

    public static final Creator<SystemProperties> CREATOR = new Creator<SystemProperties>() {
        @Override
        public SystemProperties createFromParcel(Parcel in) {
            return new SystemProperties(in);
        }

        @Override
        public SystemProperties[] newArray(int size) {
            return new SystemProperties[size];
        }
    };

    public String getName() {
        return _name;
    }

    public long getZoneId() {
        return _zoneId;
    }

    public long getCameraId() {
        return _cameraId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_name);
        dest.writeLong(_zoneId);
        dest.writeLong(_cameraId);
    }
}
