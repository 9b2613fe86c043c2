package com.zenvalin.mobile_sdk.sniffer_client;

import java.util.Locale;

/** Helpers for what camera discovery finds on the network. */
public final class SnifferUtils {

    private SnifferUtils() {
    }

    /**
     * Writes a MAC address as six upper-case hex pairs joined by separator, whatever separators
     * (":", "-", ".", none) it came with; e.g. ("001a2b-3c4d5e", ":") gives "00:1A:2B:3C:4D:5E".
     * Returns the input unchanged when it does not hold exactly twelve hex digits.
     */
    public static String getFormattedMacAddress(String macAddress, String separator) {
        if (macAddress == null) {
            return null;
        }
        String digits = macAddress.replaceAll("[^0-9A-Fa-f]", "");
        if (digits.length() != 12) {
            return macAddress;
        }
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < 12; i += 2) {
            if (i > 0) {
                result.append(separator);
            }
            result.append(digits.substring(i, i + 2).toUpperCase(Locale.US));
        }
        return result.toString();
    }
}
