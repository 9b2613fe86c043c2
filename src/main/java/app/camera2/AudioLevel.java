package app.camera2;

import com.google.gson.annotations.SerializedName;

/** One reading of a camera's live audio level, a JSON line of its detection/audio/live stream. */
public class AudioLevel {
    @SerializedName("level")
    public int level;
}
