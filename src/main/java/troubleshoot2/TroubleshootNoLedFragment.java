/*
 * Shows a troubleshooting screen, built on CameraPreviewFragment, whose bottom link opens a help
 * page. The click goes to openHelpLink, which asks HelpLinks for link 1 for the current context
 * and hands that link to Navigator to open.
 */
package troubleshoot2;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.norlenex.nubo.R;

import androidx.annotation.NonNull;

import app.setup.CameraPreviewFragment;

import help.HelpLinks;

import navigation.Navigator;

public class TroubleshootNoLedFragment extends CameraPreviewFragment {
  public static TroubleshootNoLedFragment newInstance() {
    return new TroubleshootNoLedFragment();
  }

  @Override
  public android.view.View onCreateView(@NonNull LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
    // attachToRoot is false because the fragment framework adds the returned view to the container
    // itself.
    android.view.View
        view = inflater.inflate(R.layout.fragment_troubleshoot_no_led, container, false);

    view.findViewById(R.id.bottom_link_view).setOnClickListener(this::onBottomLinkClicked);

    return view;
  }

  private void onBottomLinkClicked(android.view.View view) {
    openHelpLink();
  }

  public final void openHelpLink() {
    // The same context is passed both to look up the link and to open it.
    String link = HelpLinks.getLink(getContext(), 1);
    Navigator.openUrl(getContext(), link);
  }
}
