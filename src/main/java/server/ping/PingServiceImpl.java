/*
 * Builds the PingApi from a given Retrofit instance and runs its ping request on the RxJava IO
 * scheduler.
 */
package server.ping;

import com.zenvalin.mobile_sdk.api.server.model.Pong;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Retrofit;

public class PingServiceImpl implements PingService {
  public final PingApi api;

  public PingServiceImpl(Retrofit retrofit) {
    this.api = retrofit.create(PingApi.class);
  }

  @Override
  public Single<Pong> pingServer() {
    // subscribeOn moves the network call off the subscriber's thread; the thread that receives the
    // result is left to the caller.
    return api.pingServer()
        .subscribeOn(Schedulers.io());
  }
}
