package jobdetails;

import com.google.gson.annotations.SerializedName;

/** The outcome a summary job carries once it is done: the summary's id and its text (Gson model). */
public class ServerJobDetails {

    @SerializedName("id")
    public String id;
    @SerializedName("result")
    public String result;

    public String getId() {
        return id;
    }

    public String getResult() {
        return result;
    }
}
