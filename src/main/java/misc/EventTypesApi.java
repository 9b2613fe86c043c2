package misc;

import app.camera2.EventType;

import io.reactivex.Single;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

/** Retrofit endpoints of the event type catalogue; relative paths, like api.CameraService2. */
public interface EventTypesApi {

    @GET("rest/v2.2/eventTypes/details")
    Single<List<EventType>> getEventTypesDetails(@Query("language") String language);

    @GET("rest/v2.2/eventTypes")
    Single<List> getEventDetails();
}
