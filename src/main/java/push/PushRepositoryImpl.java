/*
 * Implements the push calls with a Retrofit-generated PushService, moves each request onto the IO
 * scheduler, and resubscribes on errors as RetryPolicy decides.
 */
package push;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Retrofit;

import retry.RetryPolicy;

public class PushRepositoryImpl implements PushRepository {

	public final PushService mService;

	public PushRepositoryImpl(Retrofit retrofit) {
		mService = retrofit.create(PushService.class);
	}

	@Override
	public Completable unregisterToken() {
		return mService.unregisterToken()
				.subscribeOn(Schedulers.io())
				.retry(new RetryPolicy());
	}

	@Override
	public Single<String> registerDevice(String uuid, String token, String applicationId) {
		// Each retry resubscribes and sends the whole request again, built from the same
		// arguments.
		return mService.registerDevice(new PushService.DeviceRegistrationRequest(uuid, token, applicationId))
				.subscribeOn(Schedulers.io())
				.retry(new RetryPolicy());
	}
}
