/*
 * Holds one UserRights reference, null until first set. Both the setter pair and the getter pair
 * use the same volatile field, so a value written through either is read through the other.
 */
package rights;

import app.contract.ConfigRepository;

/** Holds the signed-in user's rights, as the cloud last sent them. */
public class UserRightsManager implements ConfigRepository {

    private volatile UserRights configuration;

    public void setConfiguration(UserRights configuration) {
        this.configuration = configuration;
    }

    public UserRights getUserRights() {
        return configuration;
    }

    @Override
    public UserRights getConfig() {
        return configuration;
    }

    @Override
    public void setConfig(UserRights prefs) {
        setConfiguration(prefs);
    }

    /**
     * Start, stop and release do nothing, because holding the rights needs no set-up or clean-up.
     */
    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void release() {
    }
}
