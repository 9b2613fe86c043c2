package com.norlenex.nubo.feature.accountsettings;

import static org.junit.Assert.assertEquals;

import com.norlenex.nubo.LaunchedApp;
import com.norlenex.nubo.application.M2Application;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.config.ServerConfiguration;
import auth.LoginStatus;
import cloudstub.CloudState;
import cloudstub.CloudStub;

/**
 * For the account settings tests: the cloud stand-in, the app's server setting pointed at it, and
 * the seeded user signed in through the app's own password login.
 */
public final class SignedInCloud {

    public final CloudStub cloud;

    private SignedInCloud(CloudStub cloud) {
        this.cloud = cloud;
    }

    public static SignedInCloud start() throws Exception {
        CloudStub cloud = CloudStub.start();
        M2Application.getServerSettings().setConfiguration(ServerConfiguration.create(
                "127.0.0.1", String.valueOf(cloud.port()), "", "", false));
        SignedInCloud signedIn = new SignedInCloud(cloud);
        signedIn.signInAs(cloud.state().account);
        return signedIn;
    }

    /** Signs the user in through the app's own password login. */
    public void signInAs(CloudState.Account user) {
        AtomicReference<LoginStatus> result = new AtomicReference<>();
        M2Application.authManager().login(user.email, user.password, result::set);
        await("the login", () -> result.get() != null);
        assertEquals(LoginStatus.LoginSuccess, result.get());
    }

    public void stop() {
        cloud.stop();
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public void await(String what, BooleanSupplier condition) {
        LaunchedApp.waitFor(what, 10000, condition);
    }

    /** True once the stand-in has answered a request "METHOD /path". */
    public boolean received(String request) {
        synchronized (cloud.state()) {
            return cloud.state().requests.contains(request);
        }
    }
}
