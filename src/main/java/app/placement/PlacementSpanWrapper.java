/*
 * Turns plain strings into SpannableStrings in which chosen token substrings become coloured,
 * non-underlined links. Each wrap method finds a token by its first occurrence, attaches the spans
 * through setClickableSpan, and binds the click to one of two help screens. Each help screen is
 * opened by looking up a link from HelpLinks by a fixed index and handing the URL to Navigator. A
 * token that is missing or runs past the end of the text is left as plain text, and the string is
 * still returned.
 */
package app.placement;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.norlenex.nubo.R;

import logging.Logger2;

import help.HelpLinks;

import navigation.Navigator;

public class PlacementSpanWrapper {
    public static final String TAG = "SimPlacementWrapper";

    /**
     * Used as the click target of SIM-location tokens; it simply forwards to openSimScreen.
     */
    public static void openSimPlacementDefault(Context context) {
        openSimScreen(context);
    }

    /**
     * Used as the click target of placement tokens; it simply forwards to openPlacementScreen.
     */
    public static void openPlacementDefault(Context context) {
        openPlacementScreen(context);
    }

    public static void openPlacementScreen(Context context) {
        final String uri = HelpLinks.getLink(context, 3);
        Navigator.openUrl(context, uri);
    }

    public static void openSimScreen(Context context) {
        final String uri = HelpLinks.getLink(context, 1);
        Navigator.openUrl(context, uri);
    }

    /**
     * Converts a start and length into the exclusive end index the span API expects: start 4 and
     * length 3 cover characters 4 to 6, with end 7.
     */
    public static void setSpan(SpannableString spannableString, Object what, int start, int tokenLength, int flag) {
        spannableString.setSpan(what, start, start + tokenLength, flag);
    }

    /**
     * The bounds check also covers absent tokens: indexOf gives -1, so start fails the test and no
     * span is added. Example: text "Find SIM here" and token "SIM" give start 5 and length 3, and
     * 8 <= 13, so both spans cover characters 5 to 7.
     */
    public static void setClickableSpan(Context context, SpannableString spannableString, int start, int length, final View.OnClickListener listener) {
        if (start >= 0 && start + length <= spannableString.length()) {
            // super.updateDrawState applies the default link styling, and then the underline is
            // switched off, so only the colour span below marks the link.
            PlacementSpanWrapper.setSpan(spannableString, new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    listener.onClick(widget);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            }, start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The colour span is INCLUSIVE_INCLUSIVE, so text inserted at either edge later is
            // coloured too, while the clickable range stays EXCLUSIVE_EXCLUSIVE and does not grow.
            PlacementSpanWrapper.setSpan(spannableString, new ForegroundColorSpan(context.getResources().getColor(R.color.light)),
                    start, length, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
    }

    /**
     * Links the SIM token first and then the placement token; if the exception is thrown, spans
     * already attached stay and the partly wrapped string is returned after logging.
     */
    public static SpannableString wrapSimAndPlacement (final Context context, String masterStringText,
                                                       String simLocationToken, String placementToken) {
        SpannableString spannableString = new SpannableString(masterStringText);
        try {
            setClickableSpan(context, spannableString, masterStringText.indexOf(simLocationToken),
                    simLocationToken.length(), v -> openSimPlacementDefault(context));
            setClickableSpan(context, spannableString, masterStringText.indexOf(placementToken),
                    placementToken.length(), v -> openPlacementDefault(context));
        } catch (ArrayIndexOutOfBoundsException e) {
            Logger2.log(TAG, "wrapStringWithSpansForPlacement: ", e);
        }
        return spannableString;
    }

    /**
     * Same as wrapSimAndPlacement with only the placement link; an absent token returns the text
     * without spans.
     */
    public static SpannableString wrapPlacement (final Context context, String masterStringText,
                                                 String placementToken) {
        SpannableString spannableString = new SpannableString(masterStringText);
        try {
            setClickableSpan(context, spannableString, masterStringText.indexOf(placementToken),
                    placementToken.length(), v -> openPlacementDefault(context));
        } catch (ArrayIndexOutOfBoundsException e) {
            Logger2.log(TAG, "wrapStringWithSpansForPlacement: ", e);
        }
        return spannableString;
    }

    /**
     * Links the given token to the SIM screen rather than to the placement screen; the same
     * catch-and-return rule applies.
     */
    public static SpannableString wrapPlacementSim(final Context context, String masterStringText,
                                                   String SdLocationToken) {
        SpannableString spannableString = new SpannableString(masterStringText);
        try {
            setClickableSpan(context, spannableString, masterStringText.indexOf(SdLocationToken),
                    SdLocationToken.length(), v -> openSimPlacementDefault(context));
        } catch (ArrayIndexOutOfBoundsException e) {
            Logger2.log(TAG, "wrapStringWithSpansForPlacement: ", e);
        }
        return spannableString;
    }

}
