/*
 * Gets a token the way a password login would: it posts a form-encoded password grant with the
 * seeded account's email and password to the stub's oauth2/token endpoint, then reads the JSON
 * answer into an OAuthToken with Gson.
 */
package com.norlenex.nubo;

import com.google.gson.Gson;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import app.camera2.OAuthToken;
import cloudstub.CloudStub;

/** The seeded account's token from the cloud stand-in's token endpoint, as an earlier login left it. */
public final class CloudLogin {

    private CloudLogin() {
    }

    public static OAuthToken passwordLogin(CloudStub cloud) throws Exception {
        // URLEncoder escapes characters such as '@' in the email, so the form fields stay intact.
        String form = "grant_type=password&username=" + URLEncoder.encode(cloud.state().account.email, "UTF-8")
                + "&password=" + URLEncoder.encode(cloud.state().account.password, "UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(cloud.baseUrl() + "oauth2/token").openConnection();
        connection.setRequestMethod("POST");
        // Needed before getOutputStream() may write a request body.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // HttpURLConnection throws on an error status here, so a refused login fails the caller
        // instead of returning a token.
        try (InputStream in = connection.getInputStream()) {
            return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), OAuthToken.class);
        }
    }
}
