/*
 * Carries a camera model's url and list of names between Android components as a Parcelable.
 * writeToParcel writes the url and then the names, and the Parcel constructor reads them back in
 * that same order, which the two must keep.
 */
package com.norlenex.nubo.feature.setup.cloud_camera.supported_models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class DisplayCameraModel implements Parcelable {

    public String url;
    public List<String> names = null;

    public DisplayCameraModel(Parcel in) {
        this.url = (String) in.readValue((String.class.getClassLoader()));
        // readList needs an existing list to fill
        this.names = new ArrayList<>();
        in.readList(names, String.class.getClassLoader());
    }

    public static final Parcelable.Creator<DisplayCameraModel> CREATOR = new Parcelable.Creator<DisplayCameraModel>() {
        @Override
        public DisplayCameraModel createFromParcel(Parcel in) {
            return new DisplayCameraModel(in);
        }

        @Override
        public DisplayCameraModel[] newArray(int size) {
            return new DisplayCameraModel[size];
        }
    };

    public List<String> getNames() {
        return names;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        // writeValue also encodes null, so a null url survives the round trip.
        dest.writeValue(url);
        dest.writeList(names);
    }

    public DisplayCameraModel(String url, List<String> names) {
        this.url = url;
        this.names = names;
    }
}
