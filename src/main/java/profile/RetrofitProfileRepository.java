package profile;

import retrofit2.Retrofit;

/** ProfileRepository over Retrofit; it has no endpoints yet, so it keeps nothing. */
public class RetrofitProfileRepository implements ProfileRepository {

    public RetrofitProfileRepository(Retrofit retrofit) {
    }
}
