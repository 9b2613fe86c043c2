package misc;

import app.camera2.EventType;

import io.reactivex.Single;

import java.util.List;

/** The cloud's event type catalogue: the event types with their texts in a language, and the event details. */
public interface OtherService {

    /** @param language an ISO language code such as "en" */
    Single<List<EventType>> getEventTypesDetails(String language);

    /** The list is passed on as Gson reads it, without a model. */
    Single<List> getEventDetails();
}
