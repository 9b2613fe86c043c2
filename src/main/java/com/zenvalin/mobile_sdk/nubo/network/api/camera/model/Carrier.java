/*
 * Holds the carrier name, country ISO code and APN list read from the camera's JSON, and parcels
 * them so that the list travels with its entries.
 */
package com.zenvalin.mobile_sdk.nubo.network.api.camera.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/** The mobile carrier the camera detected on its SIM: name, country and the APNs found for it. */
public class Carrier implements Parcelable {

    public static final Creator<Carrier> CREATOR = new Creator<Carrier>() {
        @Override
        public Carrier createFromParcel(Parcel in) {
            // The read order must match writeToParcel; the APN array is rebuilt element by element
            // with AccessPointName.CREATOR.
            return new Carrier(in.readString(), in.readString(), in.createTypedArray(AccessPointName.CREATOR));
        }

        @Override
        public Carrier[] newArray(int size) {
            return new Carrier[size];
        }
    };

    @SerializedName("name")
    private String _name;

    @SerializedName("countryIso")
    private String _countryIso;

    /**
     * The element order of the APN list is kept through the parcel round trip.
     */
    @SerializedName("apns")
    private AccessPointName[] _accessPointNames;

    public Carrier(String name, String countryIso, AccessPointName[] accessPointNames) {
        _name = name;
        _countryIso = countryIso;
        _accessPointNames = accessPointNames;
    }

    public String getName() {
        return _name;
    }

    public String getCountryIso() {
        return _countryIso;
    }

    public AccessPointName[] getAccessPointNames() {
        return _accessPointNames;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_name);
        dest.writeString(_countryIso);
        // writeTypedArray writes each entry through its own writeToParcel and records a null array
        // as null, which createTypedArray reads back as null.
        dest.writeTypedArray(_accessPointNames, flags);
    }
}
