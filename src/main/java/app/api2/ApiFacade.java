/*
 * Declares one access point for the app's remote and device services: callers get each service
 * object, the base URL and the API path through getters on the same object. RestApiClient builds
 * every service once in create, so its getters only return values fixed at that point.
 */
package app.api2;

import app.api.AccountRepository;
import callbacks.ResultListener;
import api.CameraRepository;
import detection.DetectionService;
import device.DeviceService;
import eventsapi.EventApi;
import firmware.FirmwareService;
import home.HomeService;
import valmeno.JobRepository;
import misc.OtherService;
import notification.Api;
import oauth.OAuth2Service;
import server.ping.PingService;
import profile.ProfileRepository;
import push.PushRepository;
import storage.StorageService;
import subscription.SubscriptionService;
import zone.data.ZoneRepository;

public interface ApiFacade {

    /**
     * In RestApiClient this cancels every queued and running call on the user and device HTTP
     * clients instead of building anything.
     */
    void initAll();

    OtherService getPingApi();

    String getBaseUrl();

    CameraRepository getVehicleApi();

    DeviceService device();

    ProfileRepository getProfileApi();

    DetectionService getCameraApi();

    SubscriptionService getCloudApi();

    AccountRepository getUserApi();

    FirmwareService getHomeApi();

    Api getNotificationApi();

    String getApiPath();

    ZoneRepository getFirmwareApi();

    StorageService getStorageApi();

    ResultListener getAccountApi();

    PingService getDeviceApi();

    OAuth2Service getSettingsApi();

    HomeService getSessionApi();

    PushRepository getAlarmApi();

    JobRepository getSubscriptionApi();

    EventApi getEventApi();

    /**
     * Written fully qualified because the simple name Api already refers to the imported
     * notification.Api.
     */
    recordingsapi.Api getRecordingApi();

    up.SummaryService getSummaryApi();

}
