package auth;

/** Told when a logout has finished clearing the user's data. */
@FunctionalInterface
public interface LogoutListener {
    void onLoggedOut();
}
