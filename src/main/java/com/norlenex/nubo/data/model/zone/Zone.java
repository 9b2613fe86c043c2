package com.norlenex.nubo.data.model.zone;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/** A zone (group of cameras) of the user's account, as the zone API describes it. */
public class Zone {
    /** Id of a zone that was not found. */
    public static final long NO_ID = -1L;

    @SerializedName("id")
    public Long id = NO_ID;
    @SerializedName("name")
    public String name;
    @SerializedName("cameraIds")
    public List<Long> cameraIds = new ArrayList<>();
    @SerializedName("complete")
    public boolean complete;

    public Zone() {
    }

    public Zone(long id, String name) {
        this.id = id;
        this.name = name;
    }

    /** Boxed, never null; -1 when the zone was not found. */
    @NonNull
    public Long getId() {
        return id != null ? id : NO_ID;
    }

    public String getName() {
        return name;
    }

    /** Never null; empty when the zone has no cameras. */
    @NonNull
    public List<Long> getCameraIds() {
        if (cameraIds == null) {
            cameraIds = new ArrayList<>();
        }
        return cameraIds;
    }

    /** Same list as {@link #getCameraIds()}. */
    @NonNull
    public List<Long> getCameras() {
        return getCameraIds();
    }

    public void setCameraIds(List<Long> cameraIds) {
        this.cameraIds = cameraIds;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }
}
