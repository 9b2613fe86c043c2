package misc;

import app.camera2.EventType;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import retrofit2.Retrofit;

import retry.RetryPolicy;

/** OtherService over Retrofit: every call subscribes on the io scheduler and is retried as RetryPolicy decides. */
public class RetrofitOtherService implements OtherService {

    public final EventTypesApi api;

    public RetrofitOtherService(Retrofit retrofit) {
        this.api = retrofit.create(EventTypesApi.class);
    }

    @Override
    public Single<List<EventType>> getEventTypesDetails(String language) {
        return api.getEventTypesDetails(language).subscribeOn(Schedulers.io()).retry(new RetryPolicy());
    }

    @Override
    public Single<List> getEventDetails() {
        return api.getEventDetails().subscribeOn(Schedulers.io()).retry(new RetryPolicy());
    }
}
