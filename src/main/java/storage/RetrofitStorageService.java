package storage;

import retrofit2.Retrofit;

/** StorageService over Retrofit; it has no endpoints yet, so it keeps nothing. */
public class RetrofitStorageService implements StorageService {

    public RetrofitStorageService(Retrofit retrofit) {
    }
}
