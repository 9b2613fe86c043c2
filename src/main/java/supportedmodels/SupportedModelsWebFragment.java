/*
 * Wizard step that shows the supported-cameras web page in an embedded WebView instead of a native
 * list, reporting back enabled, cancel disabled and step 9.
 */
package supportedmodels;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import camera.wizard.BaseWizardFragment;

import com.norlenex.nubo.R;

import androidx.annotation.NonNull;

public class SupportedModelsWebFragment extends BaseWizardFragment {
    public static final String SUPPORTED_CAMERAS_URL = "https://support.cloudcam.example/portal/kb/articles/supported-cameras";

    @Override
    public int getTitleResId() {
        return R.string.SupportedModels;
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }

    @Override
    public boolean isCancelEnabled() {
        return false;
    }

    @Override
    public int getStep() {
        return 9;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wizard_mac_supported_models, container, false);

        WebView mWebView = view.findViewById(R.id.mac_supported_webview);
        // A plain WebViewClient keeps links followed inside this view rather than handing them to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());

        WebSettings webSettings = mWebView.getSettings();
        // Overview mode together with a wide viewport fits the page to the screen width.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // Pinch zoom works while the on-screen zoom buttons stay hidden.
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        mWebView.loadUrl(SUPPORTED_CAMERAS_URL);

        return view;
    }
}
