package com.norlenex.nubo.feature.summary.download;

import java.io.IOException;

/** A download the server refused because the user's authorization was not accepted (401/403). */
public class AuthorizationException extends IOException {

    public AuthorizationException(String message) {
        super(message);
    }
}
