/*
 * Carries one APN entry that the camera reports, with its credentials and a flag marking the Nubo
 * APN, and moves it between Android components as a Parcel.
 */
package com.zenvalin.mobile_sdk.nubo.network.api.camera.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/** An APN setting the camera found for its SIM's carrier; flagged when it is Nubo's own APN. */
public class AccessPointName implements Parcelable {

    public static final Creator<AccessPointName> CREATOR = new Creator<AccessPointName>() {
        @Override
        public AccessPointName createFromParcel(Parcel in) {
            // Values are read back in writeToParcel's order: apn, username, password, then the
            // flag as an int, where any nonzero value means true.
            return new AccessPointName(in.readString(), in.readString(), in.readString(), in.readInt() != 0);
        }

        @Override
        public AccessPointName[] newArray(int size) {
            return new AccessPointName[size];
        }
    };

    /**
     * JSON keys map to these fields through Gson's SerializedName, so a field can be renamed
     * without changing the JSON it reads.
     */
    @SerializedName("apn")
    private String _apn;

    @SerializedName("username")
    private String _username;

    @SerializedName("password")
    private String _password;

    @SerializedName("isNuboAPN")
    private boolean _nuboAPN;

    public AccessPointName(String apn, String username, String password, boolean nuboAPN) {
        _apn = apn;
        _username = username;
        _password = password;
        _nuboAPN = nuboAPN;
    }

    public boolean isNuboAPN() {
        return _nuboAPN;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_apn);
        dest.writeString(_username);
        dest.writeString(_password);
        // The flag is written as 1 or 0, which the CREATOR turns back into a boolean.
        dest.writeInt(_nuboAPN ? 1 : 0);
    }
}
