/*
 * Unchecked exception for socket failures that can carry an ErrorType category; getErrorType
 * reports UNKNOWN whenever no category was given, as with the message-only and cause constructors.
 */
package com.norlenex.nubo.data.stomp.socket;

public class WebSocketException extends RuntimeException {

    public static final long serialVersionUID = 2L;

    /**
     * Set only by the two-argument message and type constructor; read it through getErrorType,
     * which replaces null with UNKNOWN.
     */
    public ErrorType errorType;

    public WebSocketException(String message) {
        super(message);
    }

    public WebSocketException(String message, ErrorType errorType) {
        super(message);
        this.errorType = errorType;
    }

    public WebSocketException(String message, Throwable e) {
        super(message, e);
    }

    public ErrorType getErrorType() {
        return errorType == null ? ErrorType.UNKNOWN : errorType;
    }

    public enum ErrorType {
        NOT_FOUND,
        UNAUTHORIZED,
        PROXY_AUTH,
        UNKNOWN
    }
}
