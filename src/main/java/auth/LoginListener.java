package auth;

/** Receives the outcome of a login or token refresh. */
@FunctionalInterface
public interface LoginListener {
    void onResult(LoginStatus status);
}
