package billing;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/** A camera's configuration on the cloud: the footage resolutions it offers and the brightness values of each (Gson model). */
public class BillingInfo {

    @SerializedName("resolutions")
    public List<ResolutionCapabilities> resolutions = new ArrayList<>();

    /** The names of the offered resolutions. */
    public List<String> getResolutions() {
        List<String> names = new ArrayList<>();
        for (ResolutionCapabilities resolution : resolutions) {
            names.add(resolution.name);
        }
        return names;
    }

    /** The capabilities of one resolution; an unknown name gives one with no values. */
    public ResolutionCapabilities getResolutionCapabilities(String name) {
        for (ResolutionCapabilities resolution : resolutions) {
            if (resolution.name != null && resolution.name.equals(name)) {
                return resolution;
            }
        }
        return new ResolutionCapabilities();
    }

    /** One resolution and the brightness values it allows. */
    public static class ResolutionCapabilities {
        @SerializedName("name")
        public String name;
        @SerializedName("values")
        public List<Integer> values = new ArrayList<>();

        public List<Integer> getValues() {
            return values;
        }
    }
}
