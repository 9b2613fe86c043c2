/*
 * Describes a device by its Address, DeviceModelInfo, a numeric type id and a flag about adding by
 * MAC, and parcels all four. Camera extends it and depends on writeToParcel and the Parcel
 * constructor handling exactly these four values in this order: address, model info, type id, flag
 * byte.
 */
package com.zenvalin.mobile_sdk.camera_core.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Device implements Parcelable {

    private Address _address;
    private DeviceModelInfo _deviceModelInfo;
    private int _typeId;
    private boolean _addByMacMandatory;

    public Device(Address address, DeviceModelInfo deviceModelInfo, int typeId) {
        _address = address;
        _deviceModelInfo = deviceModelInfo;
        _typeId = typeId;
        // The flag starts false, and this class has no setter for it. Only a Parcel read can make
        // it true.
        _addByMacMandatory = false;
    }

    public Device(Parcel in) {
        _address = in.readParcelable(Address.class.getClassLoader());
        _deviceModelInfo = in.readParcelable(DeviceModelInfo.class.getClassLoader());
        _typeId = in.readInt();
        // The flag travels as a single byte; a positive byte reads back as true and zero as false.
        byte tmpAddByMacMandatory = in.readByte();
        _addByMacMandatory = tmpAddByMacMandatory < 0 ? null : tmpAddByMacMandatory > 0;
    }

    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel in) {
            return new Device(in);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };

    public Address getAddress() {
        return _address;
    }

    public DeviceModelInfo getDeviceModelInfo() {
        return _deviceModelInfo;
    }

    public void setDeviceModelInfo(DeviceModelInfo deviceModelInfo) {
        _deviceModelInfo = deviceModelInfo;
    }

    public int getTypeId() {
        return _typeId;
    }

    public void setTypeId(int typeId) {
        _typeId = typeId;
    }

    /**
     * Returns the primitive field boxed, so the result is never null.
     */
    public Boolean getAddByMacMandatory() {
        return _addByMacMandatory;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(_address, flags);
        dest.writeParcelable(_deviceModelInfo, flags);
        dest.writeInt(_typeId);
        // Because getAddByMacMandatory never returns null, this writes 1 for true and 0 for false.
        dest.writeByte((byte) (getAddByMacMandatory() == null ? -1 : getAddByMacMandatory() ? 1 : 0));
    }
}
