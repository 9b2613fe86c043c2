/*
 * Retrofit declaration of a GET request to "rest/v2.0/ping", resolved against the base URL of the
 * Retrofit instance that creates it.
 */
package server.ping;

import com.zenvalin.mobile_sdk.api.server.model.Pong;

import io.reactivex.Single;

import retrofit2.http.GET;

public interface PingApi {
  @GET("rest/v2.0/ping")
  Single<Pong> pingServer();
}
