/*
 * Attaches a click listener to the FAQ button in rootView that opens the help URL HelpLinks
 * returns for 1.
 */
package troubleshoot;

import android.content.Context;
import android.view.View;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;

import help.HelpLinks;

import navigation.Navigator;

/**
 * Faq button
 *
 */
public class ConsultFaqButton {

    public Context context;
    public View rootView;

    public ConsultFaqButton(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
        initViews();
    }

    /**
     * Static, and ignores its view argument; it uses the application context from M2Application,
     * not the instance's context field.
     */
    public static void onConsultFaqClick(View view) {
        Context context = M2Application.getAppContext();
        Navigator.openUrl(context, HelpLinks.getUrl(context, 1));
    }

    public void initViews() {
        View faqButton = rootView.findViewById(R.id.troubleshoot_consult_faq);
        faqButton.setOnClickListener((View v) -> ConsultFaqButton.onConsultFaqClick(v));
    }
}
