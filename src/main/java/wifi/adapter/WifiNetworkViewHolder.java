/*
 * Holds the name text and the signal and encryption icons of one Wi-Fi row, and fills them from a
 * WifiNetwork in bind(). The strength picks one of three signal icons using two thresholds, and
 * the encryption icon is hidden only for the encryption value "none".
 */
package wifi.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvalin.mobile_sdk.nubo.network.api.camera.model.WifiNetwork;
import com.norlenex.nubo.R;

public class WifiNetworkViewHolder extends RecyclerView.ViewHolder {
  public static final String NO_ENCRYPTION = "none";

  /**
   * A strength below 33 uses the first icon, 33 to 49 the second, and 50 and above the third.
   */
  public static final int LOW_SIGNAL_THRESHOLD = 33;
  public static final int MEDIUM_SIGNAL_THRESHOLD = 50;

  public TextView nameText;
  public ImageView signalIcon;
  public ImageView encryptionIcon;

  public WifiNetworkViewHolder(View itemView) {
    super(itemView);
    this.nameText = (TextView) itemView.findViewById(R.id.text_name);
    this.signalIcon = (ImageView) itemView.findViewById(R.id.image_signal);
    this.encryptionIcon = (ImageView) itemView.findViewById(R.id.image_encryption);
  }

  /**
   * Sets visual elements in row with values in the supplied Wi-Fi network
   *
   * @param network supplied Wi-Fi network
   */
  public void bind(WifiNetwork network) {
    this.nameText.setText(network.getEssid());

    // Example: a strength of 40 fails the first test and passes the second, so the row shows
    // wifi_and_2.
    if (network.getStrength() < LOW_SIGNAL_THRESHOLD) {
      this.signalIcon.setImageResource(R.drawable.wifi_and_1);
    } else if (network.getStrength() < MEDIUM_SIGNAL_THRESHOLD) {
      this.signalIcon.setImageResource(R.drawable.wifi_and_2);
    } else {
      this.signalIcon.setImageResource(R.drawable.wifi_and_3);
    }

    // INVISIBLE keeps the icon's space so the row layout does not shift. getEncryption() must not
    // be null or equals throws, and the comparison is case-sensitive.
    this.encryptionIcon.setVisibility(
        network.getEncryption().equals(NO_ENCRYPTION) ? View.INVISIBLE : View.VISIBLE
    );
  }
}
