package settings;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

/** A camera's recording settings, the body of rest/v2.2/cameras/{id}/footage/settings (Gson model). */
public class FootageSettings {

    @SerializedName("options")
    public Options options;

    /** Never null: settings without options (an empty fallback, or a partial answer) read as default options. */
    @NonNull
    public Options getOptions() {
        if (options == null) {
            options = new Options();
        }
        return options;
    }

    /** The recorded image: resolution name, brightness and exposure levels. */
    public static class Options {

        @SerializedName("resolution")
        public String resolution;
        @SerializedName("brightness")
        public int brightness;
        @SerializedName("exposure")
        public int exposure;

        public String getResolution() {
            return resolution;
        }

        public int getBrightness() {
            return brightness;
        }

        public int getExposure() {
            return exposure;
        }
    }
}
