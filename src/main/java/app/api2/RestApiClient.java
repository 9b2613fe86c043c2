/*
 * Builds the concrete client behind ApiFacade. create makes three OkHttp clients for the same base
 * URL: user auth with the long timeout, device auth with the long timeout, and user auth with the
 * short ping timeout. It wraps each client in its own Retrofit instance, and wireApis fills the
 * public service fields from them. After that the getters hand back those fields, so every caller
 * shares the same service objects. initAll cancels calls only on the clients kept in
 * okHttpClients, which are the user and device clients.
 */
package app.api2;

import app.api.AccountRepository;
import app.api.RetrofitAccountRepository;
import auth.AuthType;
import callbacks.ResultListener;
import api.CameraRepository;
import api.CameraRepositoryImpl;
import detection.DetectionService;
import detection.RetrofitDetectionService;
import device.DeviceService;
import firmware.FirmwareService;
import firmware.RetrofitFirmwareService;
import home.HomeService;
import home.RetrofitHomeService;
import network.HttpClientFactory;
import io.reactivex.Flowable;
import java.util.ArrayList;
import java.util.List;
import valmeno.JobRepository;
import valmeno.RetrofitJobRepository;
import misc.OtherService;
import misc.RetrofitOtherService;
import notification.Api;
import notification.RetrofitApi;
import oauth.OAuth2Service;
import oauth.RetrofitOAuth2Service;
import okhttp3.OkHttpClient;
import server.ping.PingService;
import server.ping.PingServiceImpl;
import profile.ProfileRepository;
import profile.RetrofitProfileRepository;
import push.PushRepository;
import push.PushRepositoryImpl;
import app.retrofit.RetrofitFactory;
import retrofit2.Retrofit;
import storage.RetrofitStorageService;
import storage.StorageService;
import subscription.RetrofitSubscriptionService;
import subscription.SubscriptionService;
import zone.data.RetrofitZoneRepository;
import zone.data.ZoneRepository;

public class RestApiClient implements ApiFacade {

    /**
     * Timeout in milliseconds (60 s) passed to HttpClientFactory for the user-auth and device-auth
     * clients.
     */
    public static final long CONNECT_TIMEOUT_MS = 60000L;
    /**
     * 10 s timeout passed to HttpClientFactory only for the client behind pingApi.
     */
    public static final long PING_TIMEOUT_MS = 10000L;
    public static final long MAX_RETRIES = 3L;
    public static final long RETRY_DELAY_MS = 3000L;

    public String baseUrl;
    public String apiPath;
    /**
     * Clients whose dispatchers initAll cancels. create puts the user client first and the device
     * client second, and leaves the ping client out.
     */
    public List<OkHttpClient> okHttpClients;

    public AccountRepository userApi;
    public ProfileRepository profileApi;
    public CameraRepository vehicleApi;
    public DeviceService deviceApi;
    public FirmwareService zoneApi;
    public HomeService homeApi;
    public JobRepository firmwareApi;
    public ResultListener cloudApi;
    public PushRepository alarmApi;
    public PingService pingApi;
    public OAuth2Service settingsApi;
    public DetectionService cameraApi;
    public ZoneRepository accountApi;
    public Api sessionApi;
    public StorageService storageApi;
    public OtherService otherApi;
    public SubscriptionService subscriptionApi;
    public eventsapi.EventApi eventApi;
    public recordingsapi.Api recordingApi;
    public up.SummaryService summaryApi;

    /**
     * Stores the values as given. The service fields stay null until wireApis runs, which create
     * does before returning the object.
     */
    public RestApiClient(String baseUrl, String apiPath, List<OkHttpClient> okHttpClients) {
        this.baseUrl = baseUrl;
        this.apiPath = apiPath;
        this.okHttpClients = okHttpClients;
    }

    /**
     * Each of the three clients gets its own Retrofit instance with the same base URL, so the
     * services differ only in the auth type and timeout of the client beneath them.
     */
    public static ApiFacade create(String baseUrl, String apiPath) {
        // isTestMode always returns false, so all three clients are built with that flag off.
        OkHttpClient authorizedUser = HttpClientFactory.createClient(baseUrl, AuthType.User, CONNECT_TIMEOUT_MS, isTestMode());
        OkHttpClient authorizedDevice = HttpClientFactory.createClient(baseUrl, AuthType.Device, CONNECT_TIMEOUT_MS, isTestMode());
        OkHttpClient authorizedPing = HttpClientFactory.createClient(baseUrl, AuthType.User, PING_TIMEOUT_MS, isTestMode());

        Retrofit retrofitAuthorizedUser = RetrofitFactory.createRetrofit(baseUrl, authorizedUser);
        Retrofit retrofitAuthorizedDevice = RetrofitFactory.createRetrofit(baseUrl, authorizedDevice);
        Retrofit retrofitAuthorizedPing = RetrofitFactory.createRetrofit(baseUrl, authorizedPing);

        List<OkHttpClient> clients = new ArrayList<>();
        clients.add(authorizedUser);
        clients.add(authorizedDevice);

        RestApiClient restApiClient = new RestApiClient(baseUrl, apiPath, clients);
        // Wiring happens on the new object before it is returned, so callers of create never see
        // unset service fields.
        wireApis(retrofitAuthorizedUser, retrofitAuthorizedDevice, retrofitAuthorizedPing, restApiClient);

        return restApiClient;
    }

    /**
     * Assigns each service field from one source. settingsApi uses the device-auth Retrofit,
     * pingApi uses the short-timeout Retrofit and deviceApi uses the application context. Every
     * other field assigned here uses the user-auth Retrofit. zoneApi holds a FirmwareService and
     * accountApi holds a ZoneRepository, and the getters return fields by type.
     */
    public static void wireApis(Retrofit retrofitAuthorizedUser, Retrofit retrofitAuthorizedDevice,
                                Retrofit retrofitAuthorizedPing, RestApiClient restApiClient) {
        restApiClient.settingsApi = new RetrofitOAuth2Service(retrofitAuthorizedDevice);
        restApiClient.userApi = new RetrofitAccountRepository(retrofitAuthorizedUser);
        restApiClient.profileApi = new RetrofitProfileRepository(retrofitAuthorizedUser);
        restApiClient.zoneApi = new RetrofitFirmwareService(retrofitAuthorizedUser);
        restApiClient.alarmApi = new PushRepositoryImpl(retrofitAuthorizedUser);
        restApiClient.pingApi = new PingServiceImpl(retrofitAuthorizedPing);
        restApiClient.vehicleApi = new CameraRepositoryImpl(retrofitAuthorizedUser);
        restApiClient.firmwareApi = new RetrofitJobRepository(retrofitAuthorizedUser);
        restApiClient.homeApi = new RetrofitHomeService(retrofitAuthorizedUser);
        restApiClient.cameraApi = new RetrofitDetectionService(retrofitAuthorizedUser);
        restApiClient.storageApi = new RetrofitStorageService(retrofitAuthorizedUser);
        restApiClient.accountApi = new RetrofitZoneRepository(retrofitAuthorizedUser);
        restApiClient.sessionApi = new RetrofitApi(retrofitAuthorizedUser);
        restApiClient.otherApi = new RetrofitOtherService(retrofitAuthorizedUser);
        restApiClient.subscriptionApi = new RetrofitSubscriptionService(retrofitAuthorizedUser);
        // The one service here not built on Retrofit: it takes the application context from
        // M2Application instead of an HTTP client.
        restApiClient.deviceApi = new device.NuboDeviceService(com.norlenex.nubo.application.M2Application.getAppContext());
        // These three interfaces get Retrofit-generated implementations straight from create(),
        // with no wrapper class, all on the user-auth Retrofit.
        restApiClient.eventApi = retrofitAuthorizedUser.create(eventsapi.EventApi.class);
        restApiClient.recordingApi = retrofitAuthorizedUser.create(recordingsapi.Api.class);
        restApiClient.summaryApi = retrofitAuthorizedUser.create(up.SummaryService.class);
    }

    /**
     * Constant false, passed as the last argument of every HttpClientFactory.createClient call in
     * create.
     */
    public static boolean isTestMode() {
        return false;
    }

    /**
     * Cancels every queued and running call on the client's dispatcher. The throws clause lets
     * this method serve as the RxJava Consumer in initAll.
     */
    public static void cancelClient(OkHttpClient okHttpClient) throws Exception {
        okHttpClient.dispatcher().cancelAll();
    }

    @Override
    public void initAll() {
        // forEach on a Flowable built from a list visits the clients in order on the calling
        // thread. Calls on the ping client are not touched.
        Flowable.fromIterable(okHttpClients)
                .forEach(RestApiClient::cancelClient);
    }

    /**
     * Like the getters below, returns a field assigned once in wireApis; here it is the
     * RetrofitOtherService on the user-auth Retrofit.
     */
    @Override
    public OtherService getPingApi() {
        return otherApi;
    }

    @Override
    public String getBaseUrl() {
        return baseUrl;
    }

    @Override
    public CameraRepository getVehicleApi() {
        return vehicleApi;
    }

    @Override
    public DeviceService device() {
        return deviceApi;
    }

    @Override
    public ProfileRepository getProfileApi() {
        return profileApi;
    }

    @Override
    public DetectionService getCameraApi() {
        return cameraApi;
    }

    @Override
    public SubscriptionService getCloudApi() {
        return subscriptionApi;
    }

    @Override
    public AccountRepository getUserApi() {
        return userApi;
    }

    /**
     * Returns zoneApi, the RetrofitFirmwareService built on the user-auth Retrofit.
     */
    @Override
    public FirmwareService getHomeApi() {
        return zoneApi;
    }

    @Override
    public Api getNotificationApi() {
        return sessionApi;
    }

    @Override
    public String getApiPath() {
        return apiPath;
    }

    /**
     * Returns accountApi, the RetrofitZoneRepository built on the user-auth Retrofit.
     */
    @Override
    public ZoneRepository getFirmwareApi() {
        return accountApi;
    }

    @Override
    public StorageService getStorageApi() {
        return storageApi;
    }

    @Override
    public ResultListener getAccountApi() {
        return cloudApi;
    }

    /**
     * Returns pingApi, the only service built on the short-timeout client.
     */
    @Override
    public PingService getDeviceApi() {
        return pingApi;
    }

    /**
     * Returns settingsApi, the only Retrofit service built on the device-auth client.
     */
    @Override
    public OAuth2Service getSettingsApi() {
        return settingsApi;
    }

    @Override
    public HomeService getSessionApi() {
        return homeApi;
    }

    @Override
    public PushRepository getAlarmApi() {
        return alarmApi;
    }

    /**
     * Returns firmwareApi, the RetrofitJobRepository.
     */
    @Override
    public JobRepository getSubscriptionApi() {
        return firmwareApi;
    }

    @Override
    public eventsapi.EventApi getEventApi() {
        return eventApi;
    }

    @Override
    public recordingsapi.Api getRecordingApi() {
        return recordingApi;
    }

    @Override
    public up.SummaryService getSummaryApi() {
        return summaryApi;
    }
}
