/*
 * Static helpers that build and read URL query strings, check string arguments, turn hex text into
 * bytes, and format or parse millisecond timestamps. The one shared formatter is fixed to UTC and
 * locked on itself for each use, while local formatting builds a fresh formatter on every call.
 */
package com.zenvalin.mobile_sdk.camera_core.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Utils {
    /**
     * Millisecond precision plus a numeric offset such as +0000; utcToMs needs that offset in its
     * input to parse.
     */
    private static final String DATE_FORMAT_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    /**
     * SimpleDateFormat is not thread-safe, so each use of this shared instance synchronizes on it.
     */
    private static final SimpleDateFormat UTC_DATE_FORMAT = new SimpleDateFormat(DATE_FORMAT_PATTERN, Locale.US);

    static {
        UTC_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public Utils() {
    }

    public static String appendUrlQuery(String url, String queryName, String value) {
        // Any occurrence of queryName, even inside the path or another value, leaves url
        // unchanged.
        if (url.contains(queryName)) {
            return url;
        }
        // Example: ("/a?x=1", "y", "2") gives "/a?x=1&y=2", and "/a" would get "?" instead; the
        // value is inserted as given, without encoding.
        String urlWithSeparator = url + (url.contains("?") ? "&" : "?");
        return String.format("%s%s=%s", urlWithSeparator, queryName, value);
    }

    public static void checkStringArg(String stringValue, String argName) throws IllegalArgumentException {
        if (TextUtils.isEmpty(stringValue)) {
            throw new IllegalArgumentException(String.format("%s cannot be null or empty", argName == null ? "Argument" : argName));
        }
    }

    public static String decodeHexBytes(byte[] hexBytes) {
        try {
            return new String(hexBytes, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            return null;
        }
    }

    public static String extractUrlQueryValue(String url, String queryName) {
        if (!url.contains(queryName)) {
            return null;
        } else {
            //Extract URL encoded value
            int queryIndex = url.indexOf(queryName + "=");
            // Skips matches not preceded by ? or &, so for "?ab=1&b=2" and "b" the "b=" inside
            // "ab=" is passed over and "2" is returned; a match at index 0 is accepted.
            while (queryIndex > 0 && url.charAt(queryIndex - 1) != '?' && url.charAt(queryIndex - 1) != '&') {
                queryIndex = url.indexOf(queryName + "=", queryIndex + 1);
            }
            if (queryIndex < 0) {
                return null;
            }
            int queryValueIndex = queryIndex + queryName.length() + 1;
            // The search starts at the match, so the value runs to the next & or the end and comes
            // back still URL-encoded.
            int paramSeparateIndex = url.indexOf("&", queryIndex);
            if (paramSeparateIndex < 0) {
                paramSeparateIndex = url.length();
            }

            return url.substring(queryValueIndex, paramSeparateIndex);
        }
    }

    /**
     * Maps one hex digit of either case to 0..15 and anything else to -1 by subtracting the ASCII
     * codes of '0', 'A' and 'a'.
     */
    private static int hexToBin(char ch) {
        if ('0' <= ch && ch <= '9') {
            return ch - 48;
        } else if ('A' <= ch && ch <= 'F') {
            return ch - 65 + 10;
        } else {
            return 'a' <= ch && ch <= 'f' ? ch - 97 + 10 : -1;
        }
    }

    public static String msToLocal(long millis) {
        Date date = new Date(millis);
        // A new formatter takes the device's default time zone, so the offset in the output
        // follows it.
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT_PATTERN, Locale.US);
        return format.format(date);
    }

    public static String msToUtc(long millis) {
        Date date = new Date(millis);
        synchronized (UTC_DATE_FORMAT) {
            return UTC_DATE_FORMAT.format(date);
        }
    }

    public static byte[] parseHexBinary(String hexStr) throws IllegalArgumentException {
        int strLen = hexStr.length();
        if (strLen % 2 != 0) {
            throw new IllegalArgumentException("hexBinary needs to be even-length: " + hexStr);
        } else {
            byte[] out = new byte[strLen / 2];

            // Each pair becomes one byte, high digit first: "0aFF" gives 0x0A and 0xFF (-1 as a
            // signed byte), and an empty string gives an empty array.
            for (int i = 0; i < strLen; i += 2) {
                int h = hexToBin(hexStr.charAt(i));
                int l = hexToBin(hexStr.charAt(i + 1));
                if (h != -1 && l != -1) {
                    out[i / 2] = (byte) (h * 16 + l);
                } else {
                    throw new IllegalArgumentException("contains illegal character for hexBinary: " + hexStr);
                }
            }

            return out;
        }
    }

    public static long utcToMs(String dateTimeUtc) throws ParseException {
        Date date;
        synchronized (UTC_DATE_FORMAT) {
            date = UTC_DATE_FORMAT.parse(dateTimeUtc);
        }
        return date.getTime();
    }
}
