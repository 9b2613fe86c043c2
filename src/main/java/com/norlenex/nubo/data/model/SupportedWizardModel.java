/*
 * Carries one wizard camera type and its model groups between Android components as a Parcelable,
 * with a nested Detail for each group. writeToParcel and the Parcel constructors must keep the
 * same field order: type then details, and name then product ids. Detail.CREATOR is what rebuilds
 * the list of groups inside the outer parcel.
 */
package com.norlenex.nubo.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/** A kind of camera the add-camera wizard supports ("Nubo" or "PlugNPlay") with its model groups. */
public class SupportedWizardModel implements Parcelable {

    private String type;
    private List<Detail> details = new ArrayList<>();

    public SupportedWizardModel(String type, List<Detail> details) {
        this.type = type;
        this.details = details;
    }

    protected SupportedWizardModel(Parcel in) {
        type = in.readString();
        // createTypedArrayList returns null when a null list was written, so details can be null
        // after unparcelling despite the field's default.
        details = in.createTypedArrayList(Detail.CREATOR);
    }

    public String getType() {
        return type;
    }

    public List<Detail> getDetails() {
        return details;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        // Each Detail is written without its class name, so reading it back needs Detail.CREATOR,
        // as the Parcel constructor passes.
        dest.writeTypedList(details);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SupportedWizardModel> CREATOR = new Creator<SupportedWizardModel>() {
        @Override
        public SupportedWizardModel createFromParcel(Parcel in) {
            return new SupportedWizardModel(in);
        }

        @Override
        public SupportedWizardModel[] newArray(int size) {
            return new SupportedWizardModel[size];
        }
    };

    /** One group of models: the page that describes it and the product ids it covers. */
    public static class Detail implements Parcelable {

        private String name;
        private int[] productIds = new int[0];

        public Detail(String name, int[] productIds) {
            this.name = name;
            this.productIds = productIds;
        }

        protected Detail(Parcel in) {
            name = in.readString();
            // Read in the same order writeToParcel writes them; a null array written by
            // writeIntArray comes back as null.
            productIds = in.createIntArray();
        }

        public String getName() {
            return name;
        }

        public int[] getProductIds() {
            return productIds;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeIntArray(productIds);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Detail> CREATOR = new Creator<Detail>() {
            @Override
            public Detail createFromParcel(Parcel in) {
                return new Detail(in);
            }

            @Override
            public Detail[] newArray(int size) {
                return new Detail[size];
            }
        };
    }
}
