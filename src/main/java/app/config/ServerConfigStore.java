package app.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.norlenex.nubo.application.M2Application;

/**
 * Class used for storing the active server.
 */
public class ServerConfigStore {
    public static final String PREFS_NAME = "Server Configuration";
    public static final String KEY_SERVER_ADDRESS = "Server Address";
    public static final String KEY_SERVER_PORT = "Server Port";
    public static final String KEY_ACCOUNT_ADDRESS = "Account Address";
    public static final String KEY_HTTPS_ENABLED = "HTTPS Enabled";

    public ServerConfiguration configuration;
    public SharedPreferences preferences;

    /**
     * Constructor which initializes the Server Configuration object from last saved active server.
     * @param context Context used during initialization
     */
    public ServerConfigStore(Context context) {
        // Preferences are opened first because both branches below read them.
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // A missing key and a saved empty string both count as nothing saved, and production is
        // used.
        if (isServerAddressEmpty()) {
            configuration = getDefaultConfiguration();
        } else {
            configuration = loadSavedConfiguration();
        }

        // Every construction publishes the chosen configuration to the application, even the
        // default one.
        M2Application.setServerConfiguration(configuration);
    }

    // Get the default configuration
    public final ServerConfiguration getDefaultConfiguration() {
        return ServerEnvironments.INSTANCE.getProductionConfiguration();
    }

    /**
     * Get for the active server configuration object.
     * @return Active server configuration object
     */
    public ServerConfiguration getConfiguration(){
        return configuration;
    }

    // Check whether the stored server address is empty
    public final boolean isServerAddressEmpty() {
        return preferences.getString(KEY_SERVER_ADDRESS, "").isEmpty();
    }

    // Load and return saved server configuration
    public final ServerConfiguration loadSavedConfiguration() {
        // The sign-up URL is not persisted and comes back fixed. A missing port or account address
        // reads as "", and a missing HTTPS flag reads as true.
        return ServerConfiguration.create(
                preferences.getString(KEY_SERVER_ADDRESS, ""),
                preferences.getString(KEY_SERVER_PORT, ""),
                preferences.getString(KEY_ACCOUNT_ADDRESS, ""),
                "https://login.vidhub.example/#/login",
                preferences.getBoolean(KEY_HTTPS_ENABLED, true)
        );
    }

    // Save the current configuration to shared preferences
    public final void saveConfiguration() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_SERVER_ADDRESS, configuration.getServerAddress());
        editor.putString(KEY_SERVER_PORT, configuration.getServerPort());
        editor.putString(KEY_ACCOUNT_ADDRESS, configuration.getAccountAddress());
        editor.putBoolean(KEY_HTTPS_ENABLED, configuration.isHttpsEnabled());
        // apply updates the in-memory preferences at once and writes to disk asynchronously.
        editor.apply();

        // Published only after the editor is applied, so readers of the stored values and the
        // application agree.
        M2Application.setServerConfiguration(configuration);
    }

    /**
     * Set for the active server configuration.
     * @param serverConfiguration Server configuration to be active
     */
    public void setConfiguration(ServerConfiguration serverConfiguration){
        // Persists and publishes immediately. A null server address is stored as a removed key, so
        // the next start falls back to production.
        configuration = serverConfiguration;
        saveConfiguration();
    }

}
