package auth;

/** Outcome of a login or token refresh. */
public enum LoginStatus {
    LoginSuccess,
    UserNotFound,
    UserPassMatchError,
    AccountBlocked,
    NoInternet,
    NonFatalError,
    FatalError
}
