/*
 * Helpers for the OkHttp and Retrofit stack: interceptors and header strings for authorization, a
 * host name verifier, and the mapping from Retrofit's HttpException and other throwables to
 * MobileSdkError. The two error mappers try the error body first and fall back to
 * getMobileSdkErrorByHttpCode when the body is absent, unreadable or not a usable error object.
 * isFatalErrorFromThrowable and isNetworkConnectionError sort failures for callers, and
 * logResponse sends a call only to log its outcome. The class keeps no state between calls.
 */
package com.zenvalin.mobile_sdk.network_provider;

import android.util.Base64;

import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkErrorFactory;
import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.network_provider.error.RequestError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.net.UnknownHostException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import okhttp3.logging.HttpLoggingInterceptor;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.internal.tls.OkHostnameVerifier;
import okhttp3.Request;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class NetworkUtils {

    public static final String ACCESS_TOKEN_AUTHORIZATION = "ANDROID:ANDROID";

    private static final String CONTENT_TYPE = "Content-Type";
    private static final String HTML_CONTENT_TYPE = "text/html";
    private static final String JSON_CONTENT_TYPE = "application/json";
    private static final String LOG_TAG = "NetworkUtils";
    private static final String TEXT_CONTENT_TYPE = "text/plain";

    public static final int DEFAULT_HTTPS_PORT = 443;
    public static final int HTTP_CODE_BAD_REQUEST = 400;
    public static final int HTTP_CODE_CONFLICT = 409;
    public static final int HTTP_CODE_FORBIDDEN = 403;
    public static final int HTTP_CODE_GATEWAY_TIMEOUT = 504;
    public static final int HTTP_CODE_INTERNAL_SERVER_ERROR = 500;
    public static final int HTTP_CODE_METHOD_NOT_ALLOWED = 405;
    public static final int HTTP_CODE_NOT_FOUND = 404;
    public static final int HTTP_CODE_UNAUTHORIZED = 401;

    /**
     * Uses addHeader, so a request that already carries an Authorization header ends up with two;
     * RetrofitFactory's HeaderInterceptor replaces the header instead.
     */
    public static Interceptor getAuthorizationInterceptor(final String authorization) {
        Interceptor interceptor = new Interceptor() {
            @Override
            public okhttp3.Response intercept(final Interceptor.Chain chain) throws IOException {
                Request newRequest = chain.request().newBuilder()
                        .addHeader("Authorization", authorization)
                        .build();
                return chain.proceed(newRequest);
            }
        };
        return interceptor;
    }

    public static String getBasicAuthorization(final String credentials) {
        // The credentials use the standard Base64 alphabet, with no line breaks, so the header
        // stays on one line. For example, "user:pass" gives "Basic dXNlcjpwYXNz".
        String auth = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
        return auth;
    }

    public static HostnameVerifier getHostnameVerifier(final String hostName) {
        // Accepts only an exact, case-sensitive match of the host name whose session certificate
        // is also valid for that host.
        return (hostname, session) -> hostname.equals(hostName)
                && OkHostnameVerifier.INSTANCE.verify(hostname, session);
    }

    /**
     * Built at level NONE, under which HttpLoggingInterceptor writes no request or response lines.
     */
    public static Interceptor getLoggingInterceptor() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);

        return logging;
    }

    /**
     * Each listed status maps to one factory code, with errorMsg as the message; any other status,
     * including 405 and 500, takes code 1, so a 503 gives code 1.
     */
    public static MobileSdkError getMobileSdkErrorByHttpCode(int httpCode,
            String errorMsg) {

        switch (httpCode) {
            case HTTP_CODE_BAD_REQUEST:
                return MobileSdkErrorFactory.getErrorByCode(3,
                        errorMsg);

            case HTTP_CODE_UNAUTHORIZED:
                return MobileSdkErrorFactory.getErrorByCode(8,
                        errorMsg);

            case HTTP_CODE_FORBIDDEN:
                return MobileSdkErrorFactory.getErrorByCode(9,
                        errorMsg);

            case HTTP_CODE_NOT_FOUND:
                return MobileSdkErrorFactory.getErrorByCode(4,
                        errorMsg);

            case HTTP_CODE_CONFLICT:
                return MobileSdkErrorFactory.getErrorByCode(5,
                        errorMsg);

            case HTTP_CODE_GATEWAY_TIMEOUT:
                return MobileSdkErrorFactory.getErrorByCode(14,
                        errorMsg);

            default:
                return MobileSdkErrorFactory.getErrorByCode(1,
                        errorMsg);

        }
    }

    public static MobileSdkError getMobileSdkErrorByHttpException(final int requestCode,
            HttpException httpException) {

        Response<?> response = httpException.response();
        // A response body can be read only once, and string() consumes it here.
        if (response.errorBody() != null) {
            try {
                String errorMsg = response.errorBody().string();
                // Gson returns null for an empty body, which then falls through to the status
                // mapping; only IOException is caught, so malformed JSON raises
                // JsonSyntaxException to the caller.
                RequestError requestError = new Gson().fromJson(errorMsg, RequestError.class);
                if (requestError != null) {
                    // The caller's requestCode, not the HTTP status, becomes the error code, and
                    // the raw body text is passed on alongside the parsed title.
                    return new MobileSdkError(requestCode, requestError.getTitle(), errorMsg, "");
                }

            } catch (IOException e) {
                Log.e(LOG_TAG, "Failed to parse response: " + e.getMessage());
            }
        }

        // Reached when there is no body, reading it failed, or it parsed to null;
        // HttpException.message() is the status message from the response.
        return getMobileSdkErrorByHttpCode(httpException.code(), httpException.message());
    }

    /**
     * Resolves a throwable in order: a MobileSdkError is returned unchanged, an HttpException goes
     * through the status and body checks below, and anything else becomes factory code 2 with the
     * throwable's own message.
     */
    public static MobileSdkError getMobileSdkErrorByThrowable(Throwable ex) {
        if (ex instanceof MobileSdkError) {
            return (MobileSdkError) ex;
        }

        if (ex instanceof HttpException) {
            HttpException httpException = (HttpException) ex;
            // A 504 is handled before the body is read, so a gateway's error page never replaces
            // the status message.
            if (httpException.code() == HTTP_CODE_GATEWAY_TIMEOUT) {
                return getMobileSdkErrorByHttpCode(httpException.code(), httpException.message());
            }
            Response<?> response = httpException.response();
            if (response.errorBody() != null) {
                try {
                    // The body is read once into text, decoded with the platform default charset,
                    // and reused for both parsing and the message.
                    String errorMsg = new String(response.errorBody().bytes());
                    Headers headers = httpException.response().headers();
                    // Only a Content-Type containing application/json is parsed, so
                    // "application/json; charset=utf-8" qualifies, while a text/html error page
                    // goes straight to the status mapping with the page text as its message.
                    if ((headers.get(CONTENT_TYPE) != null) && (headers.get(CONTENT_TYPE).contains(JSON_CONTENT_TYPE))) {
                        // the body has already been consumed above, so parse the text read from it
                        String json = errorMsg;
                        RequestError requestError = new Gson().fromJson(json, RequestError.class);
                        // A parsed object without a code is not used; it falls to the status
                        // mapping below like a non-JSON body.
                        if ((requestError != null) && (requestError.getCode() != null)) {
                            return new MobileSdkError(requestError.getCode(), requestError.getTitle(), errorMsg, "");
                        }
                    }

                    // For example, a 404 whose plain text body is "no such item" gives
                    // getMobileSdkErrorByHttpCode(404, "no such item"), that is factory code 4
                    // with that text.
                    return getMobileSdkErrorByHttpCode(httpException.code(), errorMsg);
                } catch (JsonSyntaxException | IOException e) {
                    Log.e(LOG_TAG, "Failed to parse response: " + e.getMessage());
                }
            }

            // Used when there is no body or reading or parsing threw; the body may already be
            // consumed by then, so only the status message is used.
            return getMobileSdkErrorByHttpCode(httpException.code(), httpException.message());
        }

        return MobileSdkErrorFactory.getErrorByCode(2,
                ex.getMessage(), "");
    }

    public static String getTokenAuthorization(final String accessToken) {
        String auth = "Bearer " + accessToken;
        return auth;
    }

    /**
     * True only for the client errors 400, 401, 403, 404, 405 and 409; 500, 504, any other status
     * and any non-HTTP throwable give false.
     */
    public static boolean isFatalErrorFromThrowable(Throwable ex) {
        if (ex instanceof HttpException) {
            HttpException httpException = (HttpException) ex;
            switch (httpException.code()) {
                case HTTP_CODE_BAD_REQUEST:
                case HTTP_CODE_CONFLICT:
                case HTTP_CODE_FORBIDDEN:
                case HTTP_CODE_METHOD_NOT_ALLOWED:
                case HTTP_CODE_NOT_FOUND:
                case HTTP_CODE_UNAUTHORIZED:
                    return true;

                default:
                    return false;
            }

        }

        return false;
    }

    /**
     * Only a failed host name lookup counts; a timeout or a refused connection gives false.
     */
    public static boolean isNetworkConnectionError(Throwable ex) {
        return ex instanceof UnknownHostException;
    }

    /**
     * Enqueues the call, so it runs asynchronously and this method returns at once; a Call can be
     * executed only once, so the caller must not have run it already.
     */
    public static void logResponse(String tag, Call<ResponseBody> call) {
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call1, Throwable t) {
                Log.e(tag,"Failed to send request::" + t.getMessage(), t);
            }

            @Override
            public void onResponse(Call<ResponseBody> call1, Response<ResponseBody> response) {
                // A successful status with no body is logged on the unsuccessful branch, with its
                // code and message.
                if (response.isSuccessful() && (response.body() != null)) {
                    try {
                        Log.d(tag, "Response successful::" +
                                response.body().string());
                    } catch (IOException e) {
                        Log.e(tag, "Failed to read response body::" + e.getMessage(), e);
                    }

                } else {
                    Log.e(tag,"Response unsuccessful::" + response.code() +
                            "::" + response.message());
                }

            }
        });

    }
}
