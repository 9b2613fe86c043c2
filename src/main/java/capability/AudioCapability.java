package capability;

import com.google.gson.annotations.SerializedName;

/** A camera's audio capability: whether the app may play its audio, and whether it has PTZ (Gson model). */
public class AudioCapability {

    @SerializedName("playAudio")
    public boolean playAudio;
    @SerializedName("ptz")
    public boolean ptz;

    public boolean canPlayAudio() {
        return playAudio;
    }

    public boolean hasPtz() {
        return ptz;
    }
}
