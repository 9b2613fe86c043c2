package notification;

import retrofit2.Retrofit;

/** notification.Api over Retrofit; it has no endpoints yet, so it keeps nothing. */
public class RetrofitApi implements Api {

    public RetrofitApi(Retrofit retrofit) {
    }
}
