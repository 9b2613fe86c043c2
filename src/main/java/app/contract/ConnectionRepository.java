/*
 * Connection contract with a synchronous isConnected check and an auto-retry switch; the status
 * message, session profile and retry count arrive as Rx Singles.
 */
package app.contract;

import account.model.UserProfile;
import io.reactivex.Single;

public interface ConnectionRepository extends Lifecycle {

    void setAutoRetry(boolean retry);

    boolean isConnected();

    Single<String> getStatusMessage();

    Single<UserProfile> fetchSession();

    Single<Integer> getRetryCount();
}
