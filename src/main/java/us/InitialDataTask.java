/*
 * run() sets onLoginStatus as the login task's listener and starts the login. A successful login
 * calls loadUserData, which starts three independent requests: user rights, cameras zipped with
 * their locations, and event types zipped with event details. When the cameras arrive, the zone
 * list for the stored user id is fetched, and its emptiness decides the success code. Every call
 * to the listener goes through notifyListener, and resultDelivered lets only the first code
 * through. Event-type results only fill a cache and never notify.
 */
package us;

import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.network_provider.NetworkUtils;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.data.model.zone.Zone;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import api.CameraRepository;
import app.camera2.Camera;
import app.camera2.EventType;
import logging.Logger2;
import rights.UserRights;
import login.task.LoginTask;
import auth.LoginStatus;

/** Fetches stuff from the backend so it can be used when the activity's UI is displayed */
public class InitialDataTask implements Runnable
{
	// --- Const ---
	public static final String TAG = "FetchInitialDataTask";
	
	// --- Objects ---
	/** The task's listener */
	public ResultListener listener;
	
	/**
	 * Collects the subscriptions for the rights, camera, event-type and zone requests.
	 */
	public CompositeDisposable disposables;
	
	/** Set once the listener has received a result */
	private final AtomicBoolean resultDelivered = new AtomicBoolean(false);
	
	/** Authentication task for initial login */
	public LoginTask authenticationTask;
	
	/**
	 * The task will call its {@link #listener listener's} {@link ResultListener#onResult(int)} method once the login
	 * and the initial data checks are done.
	 * @param authenticationTask Authentication task for initial login
	 * @param listener The task's listener
	 */
	public InitialDataTask(LoginTask authenticationTask, ResultListener listener)
	{
		this.authenticationTask = authenticationTask;
		this.listener = listener;
		disposables = new CompositeDisposable();
	}
	
	@Override
	public void run()
	{
		// The listener is set before run(), so a status reported synchronously during run() still
		// reaches onLoginStatus.
		authenticationTask.setListener(this::onLoginStatus);
		
		authenticationTask.run();
	}
	
	/**
	 * Checks whether we got a successful reply or not
	 * @param status The action result status
	 */
	public final void onLoginStatus(LoginStatus status)
	{
		Log.d(TAG, "onLoginStatusAvailable():: loginStatus: " + status);
		// Detaches from the login task as soon as one status has arrived.
		authenticationTask.clearListener();
		
		switch(status) {
			// Only success goes on to load data. Each other listed status maps straight to a final
			// code, and any status not listed becomes RESULT_UNKNOWN_ERROR.
			case LoginSuccess:
				loadUserData();
				break;
			
			case AccountBlocked:
				notifyListener(ResultCode.RESULT_ACCOUNT_BLOCKED);
				break;
			
			case FatalError:
				notifyListener(ResultCode.RESULT_FATAL_ERROR);
				break;
			
			case NonFatalError:
				notifyListener(ResultCode.RESULT_NON_FATAL_ERROR);
				break;
			
			case UserNotFound:
				notifyListener(ResultCode.RESULT_USER_NOT_FOUND);
				break;
			
			case UserPassMatchError:
				notifyListener(ResultCode.RESULT_WRONG_PASSWORD);
				break;
			
			case NoInternet:
				notifyListener(ResultCode.RESULT_NETWORK_ERROR);
				break;
			
			default:
				notifyListener(ResultCode.RESULT_UNKNOWN_ERROR);
				break;
		}
	}
	
	public final void loadUserData()
	{
		// The three requests run in no fixed order. A rights or camera failure can end the task
		// through reportFetchError, while an event-type failure is only logged.
		disposables.add(M2Application.getApiServices().getUserApi().getRights()
		                                 .subscribe(this::onUserRightsReceived,
				                                 this::onUserRightsError));
		
		fetchCameras();
		
		fetchEventTypes();
	}
	
	
	public final void onUserRightsReceived(UserRights userRightsConfiguration)
	{
		Logger2.info(TAG, "onUserRightsConfigurationFetched()::" + userRightsConfiguration);
		M2Application.getUserRightsManager().setConfiguration(userRightsConfiguration);
		
		M2Application.getPreferences().setUserRights(userRightsConfiguration.getRights());
	}
	
	private void onUserRightsError(Throwable throwable) throws Exception
	{
		Logger2.error(TAG, "getUserRights()::Failed: " + throwable.getMessage());
		// A rights failure reports an error; any result that comes after it is not delivered.
		reportFetchError(throwable);
	}
	
	public final void fetchEventTypes()
	{
		// Only the language part of the default locale is sent; for example, a German-Germany
		// locale yields "de".
		final String locale = Locale.getDefault().getLanguage();
		Logger2.info(TAG, "fetchEventTypes()::getEventTypesDetails for language: " + locale);
		
		// zip waits for both lists. cacheEventTypes stores the types map and passes the details
		// list on to onEventTypesFetched.
		disposables.add(Single.zip(
				M2Application.getApiServices().getPingApi().getEventTypesDetails(locale),
				M2Application.getApiServices().getPingApi().getEventDetails(),
				(eventTypes, eventDetails) -> cacheEventTypes(eventTypes, eventDetails)
		).subscribe(InitialDataTask::onEventTypesFetched, InitialDataTask::onEventTypesError));
	}
	
	public final void fetchCameras()
	{
		Log.d(TAG, "fetchCameraArray()");
		disposables.add(loadCamerasWithTimezones().subscribe(this::onCamerasFetched, this::onCamerasError));
	}
	
	public final void checkZones()
	{
		Log.d(TAG, "checkZones()");
		
		// The stored user id is flatMapped into the zone request, and subscribeOn runs that work
		// on the io scheduler.
		disposables.add(M2Application.getPreferences().getUserId()
									  .flatMap(id -> fetchZoneData(id))
									  .subscribeOn(Schedulers.io())
									  .subscribe(this::onZonesChecked, this::reportFetchError));
		
	}
	
	public final void notifyListener(int resultCode)
	{
		Logger2.info(TAG, "updateListener: " + resultCode);
		// compareAndSet makes delivery one-shot across threads. The first caller flips the flag
		// and reaches the listener; later codes, such as a rights error arriving after the zones,
		// are dropped even though the line above still logs them.
		if(!resultDelivered.compareAndSet(false, true)) {
			return;
		}
		listener.onResult(resultCode);
	}
	
	public final void onZonesChecked(List<Zone> zones)
	{
		Log.d(TAG, "checkZoneList():: size: " + (zones != null ? zones.size() : "null"));
		
		// A non-empty list gives RESULT_ZONES_FOUND (0); an empty list gives RESULT_NO_ZONES (1).
		if(!zones.isEmpty()) {
			notifyListener(ResultCode.RESULT_ZONES_FOUND);
		} else {
			notifyListener(ResultCode.RESULT_NO_ZONES);
		}
		
	}
	
	private void onCamerasFetched(Camera[] cameras) throws Exception
	{
		Logger2.info(TAG, "fetchCameraArray()::" + Arrays.toString(cameras));
		onCamerasReceived(cameras);
	}
	
	private void onCamerasError(Throwable throwable) throws Exception
	{
		Logger2.error(TAG, "Failed to fetch cameras: " + throwable.getMessage());
		reportFetchError(throwable);
	}
	
	public final void reportFetchError(Throwable throwable)
	{
		// Connection failures map to RESULT_NETWORK_ERROR; every other failure becomes
		// RESULT_ERROR.
		if(NetworkUtils.isNetworkConnectionError(throwable)) {
			notifyListener(ResultCode.RESULT_NETWORK_ERROR);
		} else {
			notifyListener(ResultCode.RESULT_ERROR);
		}
	}
	
	public final void onCamerasReceived(final Camera[] cameraArray)
	{
		// checkZones only subscribes here. Its result arrives later on the io scheduler,
		// independently of the camera-manager update below.
		Log.d(TAG, "onCameraListResponse():: size: " + (cameraArray != null ? cameraArray.length : "null"));
		
		// check zones now - cameras are loaded
		checkZones();
		
		// update application
		M2Application.getCameraManager().setCameras(Arrays.asList(cameraArray));
	}
	
	// combine cameras and camera locations (camera timezone) lists so camera timezone is set
	public static Camera[] mergeTimezones(Camera[] cameras, Camera[] timezones) throws Exception
	{
		// Indexes the location list by camera id, then copies the timezone onto each camera with a
		// matching id, modifying the cameras array in place. For cameras 1 and 2 with a location
		// only for 2, only camera 2 changes. If an id repeats in the locations, the last entry
		// wins.
		Map<Long, Camera> timezonesMap = new HashMap<>();
		for(Camera c : timezones) {
			timezonesMap.put(c.getId(), c);
		}
		
		for(Camera c : cameras) {
			if(timezonesMap.containsKey(c.getId())) {
				c.setTimezone(timezonesMap.get(c.getId()).getTimezone());
				System.out.println("Camera: " + c.getId() + " Timezone: " + c.getTimezone());
			}
			
		}
		
		return cameras;
	}
	
	public static void onEventTypesFetched(List eventDetails) throws Exception
	{
		Logger2.info(TAG, "fetchEventTypes()::" + eventDetails);
		M2Application.getEventTypeCache().setEventDetails(eventDetails);
	}
	
	public static void onEventTypesError(Throwable throwable) throws Exception
	{
		Logger2.error(TAG, "Failed to fetch event types: " + throwable.getMessage());
	}
	
	public static List cacheEventTypes(List eventTypes, List eventDetails) throws Exception
	{
		// cache event types
		Map<String, EventType> eventTypesDetailsMap = new HashMap<>();
		// The raw list is cast to EventType and keyed by id; a repeated id keeps the last entry.
		for(EventType detail : (List<EventType>) eventTypes) {
			eventTypesDetailsMap.put(detail.getId(), detail);
		}
		
		M2Application.getEventTypeCache().setEventTypes(eventTypesDetailsMap);
		
		// The details list is returned unchanged, so zip hands it to onEventTypesFetched.
		return eventDetails;
	}
	
	public static SingleSource<List<Zone>> fetchZoneData(Integer id) throws Exception
	{
		return M2Application.getApiServices().getFirmwareApi().getZones(id);
	}
	
	public final Single<Camera[]> loadCamerasWithTimezones()
	{
		// Both requests are zipped, so a failure of either one fails the whole result and reaches
		// onCamerasError.
		CameraRepository cameraRepository = M2Application.getApiServices().getVehicleApi();
		return Single.zip(
				cameraRepository.getCameras(),
				cameraRepository.getAllCameraLocations(),
				(cameras, timezones) -> mergeTimezones(cameras, timezones)
		);
	}
}
