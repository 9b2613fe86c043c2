package tokens;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import app.camera2.OAuthToken;

/** Keeps the user's OAuth token across starts, as JSON in its own preferences file. */
public class TokenRepository {

    public static final String PREFS_NAME = "Token Storage";
    public static final String KEY_TOKEN = "OAuth Token";

    public final SharedPreferences preferences;
    public final Gson gson = new Gson();

    public TokenRepository(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The saved token, or null when there is none. */
    public OAuthToken load() {
        String json = preferences.getString(KEY_TOKEN, null);
        return json == null ? null : gson.fromJson(json, OAuthToken.class);
    }

    /** Saves the token; null removes it. */
    public void save(OAuthToken token) {
        if (token == null) {
            preferences.edit().remove(KEY_TOKEN).apply();
        } else {
            preferences.edit().putString(KEY_TOKEN, gson.toJson(token)).apply();
        }
    }
}
