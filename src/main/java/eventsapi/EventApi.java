package eventsapi;

import com.norlenex.nubo.data.model.events.CameraEvent;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.Date;
import java.util.List;

import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Retrofit endpoints of the cameras' events, newest first, a page at a time. The response's Link
 * header holds the next page's URL between '<' and '>'; relative paths, like api.CameraService2.
 */
public interface EventApi {

    String EVENTS = "rest/v2.2/events";

    @GET(EVENTS)
    Single<Result<List<CameraEvent>>> getEvents(@Query("limit") int limit,
                                                @Query("cameraIds") List<Long> cameraIds,
                                                @Query("eventTypes") List<String> eventTypes);

    /** Only events after {@code since} (epoch milliseconds); a null date asks for all. */
    @GET(EVENTS)
    Single<Result<List<CameraEvent>>> getEventsSince(@Query("limit") int limit,
                                                     @Query("cameraIds") List<Long> cameraIds,
                                                     @Query("eventTypes") List<String> eventTypes,
                                                     @Query("since") Date since);

    /** The next page, by the URL the previous page's Link header gave. */
    @GET
    Single<Result<List<CameraEvent>>> getEventsPage(@Url String nextPageUrl);

    /** One event as the cloud has it now, with its recording's download URL. */
    @GET(EVENTS + "/{eventId}")
    Single<CameraEvent> getEvent(@Path("eventId") long eventId);

    /** Deletes the event (and its recording) on the cloud. */
    @DELETE(EVENTS + "/{eventId}")
    Completable deleteEvent(@Path("eventId") long eventId);
}
