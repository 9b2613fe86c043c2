/*
 * Declares push registration and token removal as Rx calls.
 */
package push;

import io.reactivex.Completable;
import io.reactivex.Single;

public interface PushRepository {
	Completable unregisterToken();

	Single<String> registerDevice(String uuid, String token, String applicationId);
}
