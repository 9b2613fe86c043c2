package events;

/** What happened to the user's authorization. */
public enum AuthEvent {
    Login,
    FreshLogin,
    Logout
}
