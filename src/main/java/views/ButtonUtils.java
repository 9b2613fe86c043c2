package views;

import android.view.ViewGroup;
import android.widget.TextView;

import com.norlenex.nubo.R;

/** Helpers for the purple action button that several layouts include. */
public final class ButtonUtils {

    private ButtonUtils() {
    }

    /** Sets the label of the purple button found inside the container. */
    public static void setPurpleButtonText(ViewGroup container, String text) {
        TextView button = container.findViewById(R.id.layout_purple_button_view);
        if (button != null) {
            button.setText(text);
        }
    }
}
