package home;

import retrofit2.Retrofit;

/** HomeService over Retrofit; it has no endpoints yet, so it keeps nothing. */
public class RetrofitHomeService implements HomeService {

    public RetrofitHomeService(Retrofit retrofit) {
    }
}
