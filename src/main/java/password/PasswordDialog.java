/*
 * Dialog showing the network's name over a masked password field. Connect dismisses the dialog and
 * then passes the typed text, which may be empty, to onPassword. Cancel only dismisses, so
 * onPassword is not called.
 */
package password;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.norlenex.nubo.R;
import com.norlenex.nubo.data.model.WifiStatus;

import java.util.function.Consumer;

/** Asks for the password of a secured Wi-Fi network and hands it to the caller on Connect. */
public class PasswordDialog extends Dialog {

    private final WifiStatus network;
    private final Consumer<String> onPassword;

    public PasswordDialog(@NonNull Context context, WifiStatus network, Consumer<String> onPassword) {
        super(context);
        this.network = network;
        this.onPassword = onPassword;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_wifi_password);
        TextView title = findViewById(R.id.network_name);
        EditText passwordInput = findViewById(R.id.password_input);
        Button connectButton = findViewById(R.id.connect_button);
        Button cancelButton = findViewById(R.id.cancel_button);
        title.setText(network.getName());
        // TYPE_TEXT_VARIATION_PASSWORD only takes effect together with TYPE_CLASS_TEXT; combined,
        // they mask the typed characters.
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        connectButton.setOnClickListener(v -> {
            dismiss();
            onPassword.accept(passwordInput.getText().toString());
        });
        cancelButton.setOnClickListener(v -> dismiss());
        // getWindow() may return null. When a window exists, the dialog is stretched to the full
        // width and sized to its content's height.
        if (getWindow() != null) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
