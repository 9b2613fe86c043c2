package message;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Shows one short status message (info, prompt, warning or error) over a player, in the given container view. */
public class MessageHelper {

    private static final int INFO_COLOR = Color.argb(0xCC, 0x33, 0x33, 0x33);
    private static final int WARNING_COLOR = Color.argb(0xCC, 0xE6, 0x8A, 0x00);
    private static final int ERROR_COLOR = Color.argb(0xCC, 0xC6, 0x28, 0x28);

    private final View container;
    private final TextView textView;

    /** The container is a TextView or holds one; it is hidden until a message is shown. */
    public MessageHelper(View container) {
        this.container = container;
        this.textView = findText(container);
    }

    public void showInfo(String message) {
        show(message, INFO_COLOR);
    }

    /** A prompt for the user to act (e.g. "speak now"); shown like an info message. */
    public void showPrompt(String message) {
        show(message, INFO_COLOR);
    }

    public void showMessage(String message) {
        show(message, INFO_COLOR);
    }

    public void showWarning(String message) {
        show(message, WARNING_COLOR);
    }

    public void showError(String message) {
        show(message, ERROR_COLOR);
    }

    public void hide() {
        container.post(() -> container.setVisibility(View.GONE));
    }

    public void hideMessage() {
        hide();
    }

    private void show(String message, int color) {
        // Callers report from streamer threads too, so the views are changed on their own thread.
        container.post(() -> {
            if (textView != null) {
                textView.setText(message);
            }
            container.setBackgroundColor(color);
            container.setVisibility(View.VISIBLE);
        });
    }

    private static TextView findText(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
