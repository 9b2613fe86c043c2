/*
 * Builds the alert shown when mobile data runs out: a title, a message and a single acknowledge
 * button. The message is searched for the localized OnWifi and YourAccount phrases, and each
 * phrase found becomes a colored, clickable span. The Wi-Fi span runs a caller's callback, and the
 * account span launches the data settings screen. A phrase that a translation words differently is
 * left as plain text.
 */
package datausage;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;

import com.norlenex.nubo.R;

import dialog.AlertDialogBuilder;

import navigation.DataSettingsLauncher;

import util.ColorResolver;
import util.SpanUtils;

/**
 * Dialogs relating to data limit errors
 */
public class DataUsageDialogs {

	/**
	 * Callback to provide some action
	 */
	public interface Callback2 {
		void onAction();
	}

	public static Dialog createDialog(Context context) {
		// No Wi-Fi link is added here, so the null callback is never reached.
		return buildDialog(context, false, null);
	}

	public static Dialog buildDialog(Context context, boolean allowWifiSettings, final Callback2 wifiCallback) {
		return new AlertDialogBuilder(context)
				.setTitle(context.getString(R.string.NotEnoughDataToLiveView))
				.setMessage(buildMessage(context, allowWifiSettings, wifiCallback))
				.setPositiveButton(context.getString(R.string.GotIt))
				.withoutNegativeButton()
				.build();
	}

	public static SpannableString buildMessage(Context context, boolean allowWifiSettings, final Callback2 wifiCallback) {

		final String displayMessage = context.getString(R.string.YouRanOutOfMobileData);
		SpannableString linkifiedMessage = new SpannableString(displayMessage);

		// The Wi-Fi link is optional, while the account link below is always attempted.
		if (allowWifiSettings) {
			linkWifiSettings(context, linkifiedMessage, displayMessage, wifiCallback);
		}

		linkYourAccount(context, linkifiedMessage, displayMessage);

		return linkifiedMessage;
	}

	public static void linkWifiSettings(final Context context, SpannableString linkifiedMessage, String displayMessage, final Callback2 callback) {
		applyClickSpan(linkifiedMessage, displayMessage, context.getString(R.string.OnWifi), () -> {
			runCallback(callback);
		});
	}

	public static void linkYourAccount(final Context context, SpannableString linkifiedMessage, String displayMessage) {
		applyClickSpan(linkifiedMessage, displayMessage, context.getString(R.string.YourAccount), () -> {
			openAccount(context);
		});
	}

	public static void applyClickSpan(SpannableString linkifiedMessage, String displayMessage, String subString, SpanUtils.ClickCallback clickCallback) {
		// Only the first occurrence is linked; for the message "Switch on Wi-Fi" and the phrase
		// "on Wi-Fi", start is 7 and both spans get the length 8.
		int start = displayMessage.indexOf(subString);
		// A phrase missing from the message leaves the text unchanged instead of failing.
		if (start < 0) {
			return;
		}

		SpanUtils.setClickSpan(linkifiedMessage, start, subString.length(), clickCallback);
		SpanUtils.setColorSpan(linkifiedMessage, start, subString.length(), ColorResolver.getColor(R.color.light));
	}

	public static void openAccount(final Context context) {
		openDataSettings(context);
	}

	public static void openDataSettings(final Context context) {
		new DataSettingsLauncher(context).run();
	}

	public static void runCallback(Callback2 callback) {
		// With a null callback the Wi-Fi link is still clickable but does nothing.
		if (callback != null) {
			callback.onAction();
		}
	}
}
