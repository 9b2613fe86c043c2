/*
 * Runs ServiceClientImpl over HTTPS against a CameraStub serving a certificate the test signs
 * itself. Before each test a new RSA key pair and self-signed certificate are made, and the stub
 * is started with them and given the client secret it accepts; after each test it is stopped. call
 * borrows the Retrofit instance behind the CameraService proxy to send a GET for Probe's path.
 * That request therefore uses the client's own base URL, certificate pinning and headers, and call
 * returns the error it ends with. The tests map that error through NetworkUtils to a
 * MobileSdkError code and read the request the stub recorded.
 */
package com.zenvalin.mobile_sdk.nubo.network.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.network_provider.NetworkUtils;
import com.zenvalin.mobile_sdk.nubo.network.api.camera.service.CameraService;

import camerastub.CameraStub;

import io.reactivex.Single;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.net.ssl.SSLException;

import okhttp3.ResponseBody;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Retrofit;
import retrofit2.http.GET;

/**
 * The camera's local HTTPS client: it trusts only the certificate it is given (here one the test
 * makes for 127.0.0.1 and the stand-in serves) and sends the client secret with every request.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceClientImplTest {
    /** CameraService declares no endpoint yet; a request to any path shows what the client sends. */
    interface Probe {
        /**
         * A relative path is resolved against the client's base URL; the stub records it as target
         * /info.
         */
        @GET("info")
        Single<ResponseBody> info();
    }

    private KeyPair keys;
    private X509Certificate certificate;
    private CameraStub camera;

    @Before
    public void startCamera() throws Exception {
        keys = newKeyPair();
        certificate = selfSigned(keys);
        camera = CameraStub.start(keys.getPrivate(), certificate);
        camera.clientSecret = "s3cret";
    }

    @After
    public void stopCamera() {
        camera.stop();
    }

    @Test
    public void pinnedCertificateAndSecretReachTheCamera() throws Exception {
        // Even a request the camera accepts ends in an error, because the stub has no info
        // endpoint, so call still has a failure to return.
        Throwable answer = call(new ServiceClientImpl(camera.httpsBaseUrl(), certificate), "s3cret");

        // The secret is accepted: the camera answers "no such endpoint", not 401.
        assertEquals(MobileSdkError.CODE_RESOURCE_NOT_FOUND_ERROR,
                NetworkUtils.getMobileSdkErrorByThrowable(answer).getCode());
        // The last recorded request is the one call just sent.
        CameraStub.Received request = camera.received.get(camera.received.size() - 1);
        assertEquals("/info", request.target);
        // The secret passed to getCameraService travels in the X-ClientSecret header.
        assertEquals("s3cret", request.headers.get("X-ClientSecret"));
        assertEquals("*/*", request.headers.get("Accept"));
    }

    @Test
    public void wrongSecretIsAnAuthenticationErrorAndOtherCertificatesAreRefused() throws Exception {
        Throwable answer = call(new ServiceClientImpl(camera.httpsBaseUrl(), certificate), "guess");

        MobileSdkError error = NetworkUtils.getMobileSdkErrorByThrowable(answer);
        assertEquals(MobileSdkError.CODE_AUTHENTICATION_ERROR, error.getCode());
        // The response body comes through verbatim as the error's detail message.
        assertEquals("{\"error\":\"bad client secret\"}", error.getDetailMessage());

        int before = camera.received.size();
        // This client pins a second, freshly made certificate, so the stub's certificate fails the
        // TLS handshake before any HTTP request is sent. The unchanged received count confirms
        // this.
        Throwable refused = call(new ServiceClientImpl(camera.httpsBaseUrl(), selfSigned(newKeyPair())), "s3cret");
        assertTrue(String.valueOf(refused), refused instanceof SSLException);
        assertEquals(before, camera.received.size());
    }

    /** Sends one request through the client's own Retrofit (base URL, pinning, headers) and returns its failure. */
    private static Throwable call(ServiceClient client, String secret) throws Exception {
        CameraService service = client.getCameraService(RuntimeEnvironment.getApplication(), null, secret);
        // Retrofit.create returns a java.lang.reflect.Proxy whose handler is an inner class of
        // Retrofit. this$0 is that handler's reference to its enclosing Retrofit, read by
        // reflection because it is not accessible.
        Object handler = Proxy.getInvocationHandler(service);
        Field outer = handler.getClass().getDeclaredField("this$0");
        outer.setAccessible(true);
        // Probe shares the base URL and OkHttp client of the real service.
        Probe probe = ((Retrofit) outer.get(handler)).create(Probe.class);
        // test() subscribes a TestObserver, and awaitDone waits up to 15 s. assertNoValues fails
        // if the call succeeded, and errors().get(0) throws IndexOutOfBoundsException when no
        // error arrived in time.
        return probe.info().test().awaitDone(15, java.util.concurrent.TimeUnit.SECONDS).assertNoValues().errors().get(0);
    }

    private static KeyPair newKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    /** A self-signed certificate for 127.0.0.1, valid for a day. */
    private static X509Certificate selfSigned(KeyPair keys) throws Exception {
        // The IP goes in both the common name and an iPAddress subject alternative name, since
        // HTTPS hostname checks for an IP host look at the SAN.
        X500Name name = new X500Name("CN=127.0.0.1");
        // The same algorithm identifier goes inside the TBS part and again in the outer
        // certificate; X.509 requires the two to match.
        AlgorithmIdentifier algorithm = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
        long now = System.currentTimeMillis();
        V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
        tbs.setSerialNumber(new ASN1Integer(BigInteger.valueOf(now)));
        tbs.setIssuer(name);
        tbs.setSubject(name);
        // Validity starts a minute back, so a check made at once or with a slightly different
        // clock still falls inside it. It ends one day (86,400,000 ms) ahead.
        tbs.setStartDate(new Time(new Date(now - 60_000)));
        tbs.setEndDate(new Time(new Date(now + 86_400_000)));
        tbs.setSignature(algorithm);
        // getEncoded of an RSA public key is already a DER SubjectPublicKeyInfo, so it can be
        // parsed directly.
        tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(keys.getPublic().getEncoded()));
        tbs.setExtensions(new Extensions(new Extension(Extension.subjectAlternativeName, false,
                new GeneralNames(new GeneralName(GeneralName.iPAddress, "127.0.0.1")).getEncoded())));
        TBSCertificate unsigned = tbs.generateTBSCertificate();
        Signature signer = Signature.getInstance("SHA256withRSA");
        // Signing the DER encoding of the TBS part with the certificate's own private key makes it
        // self-signed, matching its equal issuer and subject.
        signer.initSign(keys.getPrivate());
        signer.update(unsigned.getEncoded(ASN1Encoding.DER));
        // An X.509 certificate is the sequence of TBS part, signature algorithm and signature bit
        // string; the JDK factory parses it into an X509Certificate.
        ASN1EncodableVector certificate = new ASN1EncodableVector();
        certificate.add(unsigned);
        certificate.add(algorithm);
        certificate.add(new DERBitString(signer.sign()));
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(new DERSequence(certificate).getEncoded()));
    }
}
