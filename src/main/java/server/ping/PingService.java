/*
 * Contract for pinging the server, with the reply delivered once as a Single.
 */
package server.ping;

import com.zenvalin.mobile_sdk.api.server.model.Pong;

import io.reactivex.Single;

public interface PingService {
  Single<Pong> pingServer();
}
