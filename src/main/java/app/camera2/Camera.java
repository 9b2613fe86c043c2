package app.camera2;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.norlenex.nubo.R;

import event.FirmwareUpdateEvent;

// The single-type import wins over app.camera2.CameraStatus (the status response model).
import status.CameraStatus;

/** A cloud camera as the REST API describes it, plus the snapshot the app caches for it. */
public class Camera {
    /** Id of a camera that was not found or not fetched (for example after a failed status call). */
    public static final long NO_ID = -1L;

    @SerializedName("id")
    public long id = NO_ID;
    @SerializedName("name")
    public String name;
    @SerializedName("zoneId")
    public long zoneId = NO_ID;
    /** A time zone id such as "Europe/Amsterdam"; the location endpoints fill it. */
    @SerializedName("timezone")
    public String timezone;
    @SerializedName("location")
    public String location;
    @SerializedName("macAddress")
    public String macAddress;
    @SerializedName("deviceType")
    public Integer deviceType;
    @SerializedName("details")
    public String details;
    /** The firmware upgrade state; "upgradable" when a newer firmware is offered. */
    @SerializedName("upgradeStatus")
    public String upgradeStatus;

    // Capabilities and flags. They are boxed so that a partial response (status, mode, location)
    // can be told apart from a false value when cameras are merged.
    @SerializedName("editable")
    public Boolean editable;
    @SerializedName("cellular")
    public Boolean cellular;
    @SerializedName("hasSimCard")
    public Boolean hasSimCard;
    @SerializedName("doorbell")
    public Boolean doorbell;
    @SerializedName("videoDoorbell")
    public Boolean videoDoorbell;
    @SerializedName("hasMicrophone")
    public Boolean hasMicrophone;
    @SerializedName("microphoneEnabled")
    public Boolean microphoneEnabled;
    @SerializedName("snapshotEnabled")
    public Boolean snapshotEnabled;
    @SerializedName("locked")
    public Boolean locked;
    @SerializedName("disabled")
    public Boolean disabled;
    @SerializedName("armRequired")
    public Boolean armRequired;
    /** Days of cloud recordings kept; the subscription rights endpoint fills it. */
    @SerializedName("retentionDays")
    public Integer retentionDays;

    // Fields of the status endpoint.
    @SerializedName("connectionState")
    public CameraStatus connectionState;
    @SerializedName("recording")
    public Boolean recording;
    @SerializedName("statusDetails")
    public String statusDetails;
    @SerializedName("statusExtra")
    public String statusExtra;

    // Fields of the mode endpoint. "mode" and "recordingMode" are also the keys api.ModeRequest sends.
    @SerializedName("mode")
    public ArmMode armMode;
    @SerializedName("previousMode")
    public ArmMode previousArmMode;
    @SerializedName("modeInfo")
    public String armModeInfo;
    @SerializedName("recordingMode")
    public RecordingMode recordingMode;

    /** The last snapshot fetched for this camera; never sent or read as JSON. */
    public transient Bitmap snapshot;

    public Camera() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getZoneId() {
        return zoneId;
    }

    public void setZoneId(long zoneId) {
        this.zoneId = zoneId;
    }

    @Nullable
    public String getTimezone() {
        return timezone;
    }

    /** Same value as {@link #getTimezone()}; both spellings have callers. */
    @Nullable
    public String getTimeZone() {
        return timezone;
    }

    public void setTimezone(@Nullable String timezone) {
        this.timezone = timezone;
    }

    @Nullable
    public String getLocation() {
        return location;
    }

    public void setLocation(@Nullable String location) {
        this.location = location;
    }

    @Nullable
    public String getMacAddress() {
        return macAddress;
    }

    /** 0 when the response has no device type. */
    public int getDeviceType() {
        return deviceType != null ? deviceType : 0;
    }

    @Nullable
    public String getDetails() {
        return details;
    }

    @Nullable
    public String getUpgradeStatus() {
        return upgradeStatus;
    }

    public boolean isEditable() {
        return Boolean.TRUE.equals(editable);
    }

    public boolean isCellular() {
        return Boolean.TRUE.equals(cellular);
    }

    public boolean hasSimCard() {
        return Boolean.TRUE.equals(hasSimCard);
    }

    public boolean isDoorbell() {
        return Boolean.TRUE.equals(doorbell);
    }

    public boolean isVideoDoorbell() {
        return Boolean.TRUE.equals(videoDoorbell);
    }

    public boolean hasMicrophone() {
        return Boolean.TRUE.equals(hasMicrophone);
    }

    public void setMicrophoneEnabled(boolean microphoneEnabled) {
        this.microphoneEnabled = microphoneEnabled;
    }

    public boolean isSnapshotEnabled() {
        return Boolean.TRUE.equals(snapshotEnabled);
    }

    public boolean isLocked() {
        return Boolean.TRUE.equals(locked);
    }

    public boolean isDisabled() {
        return Boolean.TRUE.equals(disabled);
    }

    public boolean isArmRequired() {
        return Boolean.TRUE.equals(armRequired);
    }

    /** 0 when the response has no retention days. */
    public int getRetentionDays() {
        return retentionDays != null ? retentionDays : 0;
    }

    /** The raw connection state; null until a status response has been merged in. */
    @Nullable
    public CameraStatus getConnectionState() {
        return connectionState;
    }

    public void setConnectionState(@Nullable CameraStatus connectionState) {
        this.connectionState = connectionState;
    }

    /** The connection state, {@link CameraStatus#Disconnected} while it is unknown. */
    @NonNull
    public CameraStatus getStatus() {
        return connectionState != null ? connectionState : CameraStatus.Disconnected;
    }

    /** Same value as {@link #getStatus()}. */
    @NonNull
    public CameraStatus getConnectionStatus() {
        return getStatus();
    }

    public boolean isOnline() {
        return connectionState == CameraStatus.Connected;
    }

    public boolean isRecording() {
        return Boolean.TRUE.equals(recording);
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    @Nullable
    public String getStatusDetails() {
        return statusDetails;
    }

    public void setStatusDetails(@Nullable String statusDetails) {
        this.statusDetails = statusDetails;
    }

    @Nullable
    public String getStatusExtra() {
        return statusExtra;
    }

    public void setStatusExtra(@Nullable String statusExtra) {
        this.statusExtra = statusExtra;
    }

    /**
     * The firmware upgrade step the status endpoint reports while the camera updates: the step is
     * named in statusDetails and its percent done in statusExtra. Null when statusDetails names no step.
     */
    @Nullable
    public FirmwareUpdateEvent getFirmwareUpdateEvent() {
        for (FirmwareUpdateEvent.State state : FirmwareUpdateEvent.State.values()) {
            if (state.name().equalsIgnoreCase(statusDetails)) {
                int progress = 0;
                try {
                    progress = statusExtra != null ? Integer.parseInt(statusExtra.trim()) : 0;
                } catch (NumberFormatException e) {
                    // No percentage given: the step is shown without progress.
                }
                return new FirmwareUpdateEvent(id, state, progress);
            }
        }
        return null;
    }

    @Nullable
    public ArmMode getArmMode() {
        return armMode;
    }

    public void setArmMode(@Nullable ArmMode armMode) {
        this.armMode = armMode;
    }

    @Nullable
    public ArmMode getPreviousArmMode() {
        return previousArmMode;
    }

    public void setPreviousArmMode(@Nullable ArmMode previousArmMode) {
        this.previousArmMode = previousArmMode;
    }

    @Nullable
    public String getArmModeInfo() {
        return armModeInfo;
    }

    public void setArmModeInfo(@Nullable String armModeInfo) {
        this.armModeInfo = armModeInfo;
    }

    @Nullable
    public RecordingMode getRecordingMode() {
        return recordingMode;
    }

    public void setRecordingMode(@Nullable RecordingMode recordingMode) {
        this.recordingMode = recordingMode;
    }

    @Nullable
    public Bitmap getSnapshot() {
        return snapshot;
    }

    public void setSnapshot(@Nullable Bitmap snapshot) {
        this.snapshot = snapshot;
    }

    public boolean hasSnapshot() {
        return snapshot != null;
    }

    /** The cached snapshot, shown as the camera's thumbnail. */
    @Nullable
    public Bitmap getThumbnail() {
        return snapshot;
    }

    public boolean hasThumbnail() {
        return snapshot != null;
    }

    /**
     * Keeps this camera's own values and fills each one it lacks (null, or -1 for the zone id)
     * from {@code old}: used when a fresh list replaces the cached cameras.
     */
    public void copyStatusFrom(@NonNull Camera old) {
        merge(this, old);
    }

    /**
     * Takes every value that {@code other} has and keeps this camera's value where {@code other}
     * lacks it, so a partial response (status or mode only) updates this camera in place.
     */
    public void updateFrom(@NonNull Camera other) {
        merge(other, this);
    }

    private void merge(Camera first, Camera second) {
        name = pick(first.name, second.name);
        zoneId = first.zoneId != NO_ID ? first.zoneId : second.zoneId;
        timezone = pick(first.timezone, second.timezone);
        location = pick(first.location, second.location);
        macAddress = pick(first.macAddress, second.macAddress);
        deviceType = pick(first.deviceType, second.deviceType);
        details = pick(first.details, second.details);
        upgradeStatus = pick(first.upgradeStatus, second.upgradeStatus);
        editable = pick(first.editable, second.editable);
        cellular = pick(first.cellular, second.cellular);
        hasSimCard = pick(first.hasSimCard, second.hasSimCard);
        doorbell = pick(first.doorbell, second.doorbell);
        videoDoorbell = pick(first.videoDoorbell, second.videoDoorbell);
        hasMicrophone = pick(first.hasMicrophone, second.hasMicrophone);
        microphoneEnabled = pick(first.microphoneEnabled, second.microphoneEnabled);
        snapshotEnabled = pick(first.snapshotEnabled, second.snapshotEnabled);
        locked = pick(first.locked, second.locked);
        disabled = pick(first.disabled, second.disabled);
        armRequired = pick(first.armRequired, second.armRequired);
        retentionDays = pick(first.retentionDays, second.retentionDays);
        connectionState = pick(first.connectionState, second.connectionState);
        recording = pick(first.recording, second.recording);
        statusDetails = pick(first.statusDetails, second.statusDetails);
        statusExtra = pick(first.statusExtra, second.statusExtra);
        armMode = pick(first.armMode, second.armMode);
        previousArmMode = pick(first.previousArmMode, second.previousArmMode);
        armModeInfo = pick(first.armModeInfo, second.armModeInfo);
        recordingMode = pick(first.recordingMode, second.recordingMode);
        snapshot = pick(first.snapshot, second.snapshot);
    }

    private static <T> T pick(T preferred, T fallback) {
        return preferred != null ? preferred : fallback;
    }

    /** Cameras are equal when their ids are. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Camera)) return false;
        return id == ((Camera) o).id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    @NonNull
    @Override
    public String toString() {
        return "Camera{id=" + id + ", name='" + name + "', zoneId=" + zoneId + '}';
    }

    /**
     * Arm mode of a camera. The order is kept: geofencing stores ordinals. The JSON value is the
     * lower-case name, as api.ModeRequest sends it.
     */
    public enum ArmMode {
        @SerializedName("armed")
        Armed(R.string.ArmModeArmed, R.string.ArmModeArmedDescription),
        @SerializedName("silent")
        Silent(R.string.ArmModeSilent, R.string.ArmModeSilentDescription),
        @SerializedName("disarmed")
        Disarmed(R.string.ArmModeDisarmed, R.string.ArmModeDisarmedDescription),
        @SerializedName("custom")
        Custom(R.string.ArmModeCustom, R.string.ArmModeCustomDescription),
        @SerializedName("private")
        Private(R.string.ArmModePrivate, R.string.ArmModePrivateDescription);

        private final int translatedId;
        private final int descriptionId;

        ArmMode(int translatedId, int descriptionId) {
            this.translatedId = translatedId;
            this.descriptionId = descriptionId;
        }

        /** The string resource of the mode's name. */
        public int getTranslatedId() {
            return translatedId;
        }

        /** The string resource that says what the mode does. */
        public int getDescriptionId() {
            return descriptionId;
        }
    }

    /** Recording mode of a camera. The JSON value is the constant name, as api.ModeRequest sends it. */
    public enum RecordingMode {
        Continuous(R.string.RecordingModeContinuous),
        EventBased(R.string.RecordingModeEventBased);

        private final int translatedId;

        RecordingMode(int translatedId) {
            this.translatedId = translatedId;
        }

        /** The string resource of the mode's name. */
        public int getTranslatedId() {
            return translatedId;
        }
    }
}
