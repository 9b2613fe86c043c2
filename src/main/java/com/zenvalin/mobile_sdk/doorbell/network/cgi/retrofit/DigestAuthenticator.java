/*
 * OkHttp calls authenticate after the server rejects a request. The method looks for the first
 * WWW-Authenticate header that starts with "Digest " and reads its parameters. From realm, nonce,
 * qop and opaque it builds a copy of the rejected request with an Authorization header. Returning
 * null tells OkHttp to stop retrying and hand back the failed response. The method is synchronized
 * because the nonce counter is shared by every request using this authenticator.
 */
package com.zenvalin.mobile_sdk.doorbell.network.cgi.retrofit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/** Answers an HTTP Digest challenge (RFC 2617, MD5, qop "auth" or none) with the given user. */
public class DigestAuthenticator implements Authenticator {
    /**
     * Matches name=value pairs, with the value either quoted (group 2) or bare up to a comma or
     * whitespace (group 3). For example, realm="cam", qop=auth gives realm to cam and qop to auth.
     */
    private static final Pattern PARAMETER = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^,\\s]*))");

    private final String _username;
    private final String _password;
    private final SecureRandom _random = new SecureRandom();
    /**
     * Incremented once per qop answer for as long as this authenticator exists.
     */
    private int _nonceCount;

    public DigestAuthenticator(String username, String password) {
        _username = username;
        _password = password;
    }

    @Nullable
    @Override
    public synchronized Request authenticate(@Nullable Route route, @NonNull Response response) {
        String challenge = null;
        for (String header : response.headers("WWW-Authenticate")) {
            // A case-insensitive check of the first 7 characters, the length of "Digest ", so
            // "digest " also matches.
            if (header.regionMatches(true, 0, "Digest ", 0, 7)) {
                challenge = header.substring(7);
                break;
            }
        }
        // No digest challenge, or our answer was already refused: give up.
        if (challenge == null || response.request().header("Authorization") != null) {
            return null;
        }
        Map<String, String> parameters = new HashMap<>();
        Matcher matcher = PARAMETER.matcher(challenge);
        while (matcher.find()) {
            // Exactly one of the two value groups is non-null for each match.
            String value = matcher.group(2) != null ? matcher.group(2) : matcher.group(3);
            // Names are lowercased, so "Realm" and "realm" land on the same key.
            parameters.put(matcher.group(1).toLowerCase(Locale.US), value);
        }
        String realm = parameters.get("realm");
        String nonce = parameters.get("nonce");
        if (nonce == null) {
            return null;
        }
        String qop = parameters.get("qop");
        // Accepts auth anywhere in a comma list, e.g. "auth,auth-int". A challenge offering only
        // "auth-int" takes the form without qop.
        boolean useQop = qop != null && qop.matches("(?i)(.*,)?\\s*auth\\s*(,.*)?");
        Request request = response.request();
        // The uri must match the request line exactly, path plus query, because the server hashes
        // it too. For /netApp.cgi?action=get it is that whole string.
        String uri = request.url().encodedPath()
                + (request.url().encodedQuery() != null ? "?" + request.url().encodedQuery() : "");

        // HA1 is MD5 of user:realm:password, and HA2 is MD5 of method:uri.
        String ha1 = md5(_username + ":" + realm + ":" + _password);
        String ha2 = md5(request.method() + ":" + uri);
        StringBuilder authorization = new StringBuilder("Digest ")
                .append("username=\"").append(_username).append("\", ")
                .append("realm=\"").append(realm).append("\", ")
                .append("nonce=\"").append(nonce).append("\", ")
                .append("uri=\"").append(uri).append("\", ");
        String digest;
        if (useQop) {
            // nc is eight hex digits, so the third answer sends 00000003. cnonce is sixteen hex
            // digits of fresh randomness.
            String nc = String.format(Locale.US, "%08x", ++_nonceCount);
            String cnonce = String.format(Locale.US, "%016x", _random.nextLong());
            // The qop form hashes HA1:nonce:nc:cnonce:auth:HA2.
            digest = md5(ha1 + ":" + nonce + ":" + nc + ":" + cnonce + ":auth:" + ha2);
            authorization.append("qop=auth, nc=").append(nc)
                    .append(", cnonce=\"").append(cnonce).append("\", ");
        } else {
            // Without qop the response is MD5 of HA1:nonce:HA2, and no nc or cnonce is sent.
            digest = md5(ha1 + ":" + nonce + ":" + ha2);
        }
        authorization.append("response=\"").append(digest).append("\"");
        // opaque goes back unchanged only when the challenge carried it.
        if (parameters.get("opaque") != null) {
            authorization.append(", opaque=\"").append(parameters.get("opaque")).append("\"");
        }
        authorization.append(", algorithm=MD5");
        return request.newBuilder().header("Authorization", authorization.toString()).build();
    }

    private static String md5(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // Masking gives 0 to 255, so each byte becomes exactly two hex digits, e.g. byte
                // -1 becomes "ff".
                hex.append(String.format(Locale.US, "%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch only guards the checked
            // exception.
            throw new IllegalStateException("MD5 is not available", e);
        }
    }
}
