/*
 * Gson fills the public boolean fields by their serialized names, and each accessor returns
 * exactly one field unchanged. Paired flags such as object and objectDetection, or person and
 * personDetection, are read from separate JSON keys and are never combined.
 */
package detection;

import com.google.gson.annotations.SerializedName;

/** Which detections a camera supports, from rest/v2.2/cameras/{id}/detection/capabilities; an absent flag is false (Gson model). */
public class DetectionCapabilities {

    /** Motion detection in the video image. */
    @SerializedName("videoMotion")
    public boolean videoMotion;
    /**
     * Its JSON name, sound, is also a kind string the generic DetectionApi getState and putState
     * calls take.
     */
    @SerializedName("sound")
    public boolean sound;
    /** Passive infrared (PIR) detection. */
    @SerializedName("infrared")
    public boolean infrared;
    /**
     * The doorbell kind is likewise reached through the generic kind endpoints rather than its own
     * model.
     */
    @SerializedName("doorbell")
    public boolean doorbell;
    /**
     * Independent of objectDetection; one being true says nothing about the other.
     */
    @SerializedName("object")
    public boolean object;
    @SerializedName("objectDetection")
    public boolean objectDetection;
    /**
     * Independent of personDetection, which comes from its own key.
     */
    @SerializedName("person")
    public boolean person;
    @SerializedName("personDetection")
    public boolean personDetection;
    /**
     * face, human and alarm each have dedicated endpoints and models in DetectionApi.
     */
    @SerializedName("face")
    public boolean face;
    @SerializedName("human")
    public boolean human;
    @SerializedName("alarm")
    public boolean alarm;

    public boolean isVideoMotionSupported() {
        return videoMotion;
    }

    public boolean isSoundSupported() {
        return sound;
    }

    public boolean isInfraredSupported() {
        return infrared;
    }

    /**
     * Returns the doorbell flag, despite the has prefix it shares with face, human and alarm.
     */
    public boolean hasDoorbellDetection() {
        return doorbell;
    }

    public boolean isObjectSupported() {
        return object;
    }

    public boolean isObjectDetectionSupported() {
        return objectDetection;
    }

    public boolean isPersonSupported() {
        return person;
    }

    public boolean isPersonDetectionSupported() {
        return personDetection;
    }

    public boolean hasFace() {
        return face;
    }

    public boolean hasHuman() {
        return human;
    }

    public boolean hasAlarm() {
        return alarm;
    }
}
