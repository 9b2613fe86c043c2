/*
 * Declares the HTTP calls Retrofit turns into requests under one detection path per camera: GET
 * and PUT for each detection with its own model, PUT and PATCH for the alarm, and a GET and PUT
 * pair that take the kind as a path segment. Reads return Single values, while writes return
 * Completable and so report only success or failure.
 */
package detection;

import detectionmodel.AlarmState;
import detectionmodel.FaceState;
import detectionmodel.HumanState;
import detectionmodel.MotionState;
import detectionmodel.PersonState;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/** Retrofit endpoints of a camera's detections; relative paths, like api.CameraService2. */
public interface DetectionApi {

    String DETECTION = "rest/v2.2/cameras/{cameraId}/detection";

    /**
     * The response JSON is turned into DetectionCapabilities by the Retrofit instance's converter.
     */
    @GET(DETECTION + "/capabilities")
    Single<DetectionCapabilities> getDetectionCapabilities(@Path("cameraId") long cameraId);

    @GET(DETECTION + "/motion")
    Single<MotionState> getMotionState(@Path("cameraId") long cameraId);

    /**
     * The whole MotionState is serialized as the body, so the server gets every field of the
     * model.
     */
    @PUT(DETECTION + "/motion")
    Completable putMotionState(@Path("cameraId") long cameraId, @Body MotionState state);

    @GET(DETECTION + "/face")
    Single<FaceState> getFaceState(@Path("cameraId") long cameraId);

    @PUT(DETECTION + "/face")
    Completable putFaceState(@Path("cameraId") long cameraId, @Body FaceState state);

    @GET(DETECTION + "/human")
    Single<HumanState> getHumanState(@Path("cameraId") long cameraId);

    @PUT(DETECTION + "/human")
    Completable putHumanState(@Path("cameraId") long cameraId, @Body HumanState state);

    @GET(DETECTION + "/person")
    Single<PersonState> getPersonState(@Path("cameraId") long cameraId);

    @PUT(DETECTION + "/person")
    Completable putPersonState(@Path("cameraId") long cameraId, @Body PersonState state);

    /**
     * One GET returns both alarm flags together in a single AlarmState.
     */
    @GET(DETECTION + "/alarm")
    Single<AlarmState> getAlarmState(@Path("cameraId") long cameraId);

    /** Replaces both alarm flags. */
    @PUT(DETECTION + "/alarm")
    Completable putAlarmState(@Path("cameraId") long cameraId, @Body AlarmState state);

    /** Changes only the keys present in the body. */
    @PATCH(DETECTION + "/alarm")
    Completable patchAlarmState(@Path("cameraId") long cameraId, @Body Map<String, Boolean> state);

    /** The detection of a kind named as in the capabilities (sound, infrared, doorbell): {"enabled": ...}. */
    @GET(DETECTION + "/{kind}")
    Single<Map<String, Boolean>> getState(@Path("cameraId") long cameraId, @Path("kind") String kind);

    /**
     * Retrofit URL-encodes the kind string into the path; a body such as {"enabled": true} sets
     * that detection.
     */
    @PUT(DETECTION + "/{kind}")
    Completable putState(@Path("cameraId") long cameraId, @Path("kind") String kind, @Body Map<String, Boolean> state);
}
