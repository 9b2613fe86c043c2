package auth;

/**
 * Which credentials a request carries: the user's token, the app's client token, or the client
 * token for registration calls.
 */
public enum AuthType {
    User,
    Device,
    Registration
}
