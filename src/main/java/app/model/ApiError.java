/*
 * Holds an error body's code, title and detail, filled by Gson from the JSON keys named in the
 * annotations.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class ApiError {
    @SerializedName("code")
    public final int code;
    @SerializedName("title")
    public final String title;
    @SerializedName("detail")
    public final String detail;

    public ApiError(int code, String title, String detail) {
        this.code = code;
        this.title = title;
        this.detail = detail;
    }
}
