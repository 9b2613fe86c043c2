/*
 * Shows a single-button bottom dialog about a camera reset. Pressing confirm calls the optional
 * listener and then dismisses. The Handler is created in show and cleared in dismiss, so dismiss
 * expects show to have run first.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.norlenex.nubo.R;

import listener.ActionListener;

public class ResettingCameraDialog extends Dialog {

    public ActionListener listener;
    public Handler handler;

    public ResettingCameraDialog(Context context) {
        super(context, R.style.BottomScreenDialog);
        setContentView(R.layout.dialog_resetting_camera);
        dimWindow();
        setCancelable(true);

        Button confirmButton = findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(this::onConfirmClicked);
    }

    /**
     * Listener first, dismiss second, so the callback runs while the dialog is still showing.
     * Without a listener the button only closes the dialog.
     */
    private void onConfirmClicked(View view) {
        if (listener != null) {
            listener.onAction();
        }
        dismiss();
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public final void dimWindow() {
        if (getWindow() != null) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.dimAmount = 0.5f;
            getWindow().setAttributes(layoutParams);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Drops every pending callback and message on the Handler created in show.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void show() {
        super.show();
        handler = new Handler();
    }

}
