package options;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps the raw values of a video option set (1 rotation, 2 exposure, 3 backlight, 4 nightview,
 * 8 exposure level) to the labels shown to the user.
 */
public final class OptionLabels {

    /** The exposure levels a camera accepts, from darkest to brightest. */
    private static final List<String> EXPOSURE_LEVELS = Arrays.asList("-2", "-1", "0", "1", "2");

    private OptionLabels() {
    }

    /** The exposure levels of option set 8. */
    public static List<String> getAll() {
        return new ArrayList<>(EXPOSURE_LEVELS);
    }

    /**
     * Value to label for each value of the set. Rotation values read as degrees, exposure levels
     * keep their sign, and named options read as words.
     */
    public static Map<String, String> get(Context context, int optionSet, List<String> values) {
        Map<String, String> labels = new LinkedHashMap<>();
        for (String value : values) {
            labels.put(value, label(optionSet, value));
        }
        return labels;
    }

    private static String label(int optionSet, String value) {
        if (value == null) {
            return "";
        }
        switch (optionSet) {
            case 1:
                return value + "°";
            case 8:
                return value.startsWith("-") || value.equals("0") ? value : "+" + value;
            default:
                String words = value.replace('_', ' ').toLowerCase();
                return words.isEmpty() ? words : Character.toUpperCase(words.charAt(0)) + words.substring(1);
        }
    }
}
