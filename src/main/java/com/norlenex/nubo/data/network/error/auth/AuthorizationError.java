package com.norlenex.nubo.data.network.error.auth;

import com.google.gson.Gson;

import app.model.ApiError;
import okhttp3.ResponseBody;
import retrofit2.HttpException;

/**
 * A failed authorization request. Its type is the code of the server's error body (0 user not
 * found, 1 wrong password, 2 account blocked), or -1 when the server sent none.
 */
public class AuthorizationError extends Exception {

    public static final int TYPE_UNKNOWN = -1;

    public final int type;

    public AuthorizationError(Throwable cause) {
        super(cause);
        this.type = readType(cause);
    }

    public int getType() {
        return type;
    }

    private static int readType(Throwable cause) {
        if (!(cause instanceof HttpException)) {
            return TYPE_UNKNOWN;
        }
        try {
            ResponseBody body = ((HttpException) cause).response().errorBody();
            ApiError error = body == null ? null : new Gson().fromJson(body.string(), ApiError.class);
            return error == null ? TYPE_UNKNOWN : error.code;
        } catch (Exception e) {
            return TYPE_UNKNOWN;
        }
    }
}
