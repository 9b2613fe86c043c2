package com.norlenex.nubo.feature.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.norlenex.nubo.CloudLogin;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.walkthrough.WalkthroughActivity;
import com.norlenex.nubo.feature.welcome.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import app.camera2.Camera;
import app.camera2.OAuthToken;
import app.config.ServerConfiguration;
import cloudstub.CloudStub;
import tokens.TokenRepository;

/** The OAuth deep link: SplashActivity opened by a link that carries an authorization code or an access token. */
@RunWith(RobolectricTestRunner.class)
public class SplashDeepLinkTest {

    private CloudStub cloud;
    private Application app;

    @Before
    public void pointTheServerSettingAtTheStandIn() throws Exception {
        cloud = CloudStub.start();
        app = RuntimeEnvironment.getApplication();
        M2Application.getServerSettings().setConfiguration(ServerConfiguration.create(
                "127.0.0.1", String.valueOf(cloud.port()), "", "", false));
    }

    @After
    public void stopTheStandIn() {
        cloud.stop();
    }

    @Test
    public void aCodeLinkIsExchangedAtTheCloudAndTheAppLogsIn() throws Exception {
        // Registers the code at the stub so that the exchange can succeed.
        cloud.state().addAuthorizationCode("code-from-the-browser");

        assertEquals(WalkthroughActivity.class.getName(), openLink("nubo://oauth?code=code-from-the-browser"));

        OAuthToken saved = new TokenRepository(app).load();
        assertNotNull(saved);
        // The saved access token is one the cloud issued.
        assertTrue(cloud.state().accessTokens.containsKey(saved.getAccessToken()));
        // The exchange removes the code from the cloud's list, so it cannot be used a second time.
        assertFalse(cloud.state().authorizationCodes.contains("code-from-the-browser"));
        assertNotNull(M2Application.getCameraManager().getCamera(101));
    }

    @Test
    public void aCodeTheCloudDoesNotKnowLogsNobodyInAndEndsOnTheWelcomeScreen() throws Exception {
        assertEquals(WelcomeActivity.class.getName(), openLink("nubo://oauth?code=never-issued"));

        assertNull(new TokenRepository(app).load());
        // The unknown code is still sent to the token endpoint; the cloud refuses it, so nothing
        // is saved.
        assertTrue(cloud.state().requests.contains("POST /oauth2/token"));
    }

    @Test
    public void anAccessTokenLinkLogsOutClearsTheSessionAndContinuesWithThatToken() throws Exception {
        // An earlier user's session: a saved token and a cached camera the new user doesn't have.
        new TokenRepository(app).save(CloudLogin.passwordLogin(cloud));
        // Camera 999 does not belong to the cloud's account; it is cached only so the test can see
        // the cache cleared.
        Camera stale = new Camera();
        stale.setId(999);
        M2Application.sessionCache().setCameras(Collections.singletonList(stale));
        // A second password login gives a token that is never saved, only placed in the link.
        OAuthToken linked = CloudLogin.passwordLogin(cloud);
        // Counted before the link opens, so the comparison afterwards shows the link made no token
        // request.
        int tokenRequests = count("POST /oauth2/token");

        assertEquals(WalkthroughActivity.class.getName(),
                openLink("nubo://oauth?access_token=" + linked.getAccessToken()));

        assertEquals("the link's token is used as it is", tokenRequests, count("POST /oauth2/token"));
        assertNull("logged out: the earlier saved token is gone, the link's token (no refresh token) is kept in memory only",
                new TokenRepository(app).load());
        // Camera 999 is gone and 101 is present: the cache was emptied, then filled with the
        // linked token's cameras.
        assertNull(M2Application.sessionCache().getCamera(999));
        assertNotNull(M2Application.sessionCache().getCamera(101));
    }

    @Test
    public void anAccessTokenTheCloudDoesNotKnowEndsOnTheWelcomeScreen() throws Exception {
        // "forged" is a token the cloud never issued.
        assertEquals(WelcomeActivity.class.getName(), openLink("nubo://oauth?access_token=forged"));
    }

    private int count(String request) {
        // Locked as in the other tests; frequency counts every matching request, duplicates
        // included.
        synchronized (cloud.state()) {
            return Collections.frequency(cloud.state().requests, request);
        }
    }

    private String openLink(String link) throws Exception {
        // Polls up to 20 seconds for the first started activity; returns null on timeout, which
        // fails the caller's assertEquals.
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next.getComponent().getClassName();
            }
            Thread.sleep(20);
        }
        return null;
    }

}
