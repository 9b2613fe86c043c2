/*
 * Holds a network endpoint as three mutable strings (ip, port, mac) and lets it pass between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor must handle the
 * fields in the same order: ip, then port, then mac. A Parcel stores values without names, so any
 * mismatch in that order would go undetected.
 */
package com.zenvalin.mobile_sdk.camera_core.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Address implements Parcelable {
    private String _ip;
    private String _port;
    private String _mac;

    public Address(String ip, String port, String mac) {
        _ip = ip;
        _port = port;
        _mac = mac;
    }

    /**
     * Reads the three strings in the order writeToParcel wrote them. Swapping any two reads would
     * silently exchange values, for example putting the port into _ip.
     */
    public Address(Parcel in) {
        _ip = in.readString();
        _port = in.readString();
        _mac = in.readString();
    }

    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };

    public String getIp() {
        return _ip;
    }

    public void setIp(String _ip) {
        this._ip = _ip;
    }

    public String getMac() {
        return _mac;
    }

    public void setMac(String _mac) {
        this._mac = _mac;
    }

    public String getPort() {
        return _port;
    }

    public void setPort(String _port) {
        this._port = _port;
    }

    @Override
    public String toString() {
        return "Address{" +
                "_ip='" + _ip + '\'' +
                ", _port='" + _port + '\'' +
                ", _mac='" + _mac + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Adding a field means writing it here and reading it in the Parcel constructor at the same
     * position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_ip);
        dest.writeString(_port);
        dest.writeString(_mac);
    }
}
