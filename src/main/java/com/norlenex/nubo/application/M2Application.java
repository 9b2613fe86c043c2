package com.norlenex.nubo.application;

import setup.SetupSubscriptions;
import app.contract.ScheduleRepository;
import analytics.Analytics;
import app.camera.PushNotificationManager;
import streamer.StreamSettings;
import app.camera.FirmwareUpgradeMonitor;
import bus.BusProvider;
import app.contract.DeviceRepository;
import app.camera.GeofenceAreaManager;
import image.cache.PicassoProvider;
import app.contract.HistoryRepository;
import app.camera.RecordingByCameraManager;
import app.camera.SupportedCamerasManager;
import sim.SimRepository;
import app.contract.WizardRepository;
import auth.AuthType;
import network.HttpClientFactory;
import app.retrofit.RetrofitFactory;
import retrofit2.Retrofit;
import app.contract.LevelRepository;
import app.camera.DetectionManagerImp;
import urls.DefaultUrlProvider;
import urls.UrlProvider;
import app.config.AppConfig;
import app.services.AppState;
import app.contract.CameraEventStore;
import app.camera.PushRegistrationManager;
import app.camera.EventManagerImpl;
import com.norlenex.nubo.data.model.AccountFeatures;
import server.ping.PingService;
import app.contract.WifiRepository;
import app.contract.MediaRepository;
import app.contract.NotificationRepository;
import app.contract.DialogHelper;
import app.contract.TextRepository;
import app.camera.WifiStatusCache;
import app.camera.SimCardManagerImpl;
import app.camera.FirmwareUpdateNotifier;
import app.camera.FeedFilterManagerImpl;
import app.contract.SubscriptionRepository;
import app.contract.StatusRepository;
import app.camera.CameraDataCache;
import app.camera.ConnectivityManagerImpl;
import app.contract.PreferenceStore;
import app.contract.ZoneRepository;
import app.contract.DeviceCache;
import app.camera.CameraFirmwareStore;
import app.camera.ZoneManagerImpl;
import app.camera.CameraManagerImpl;
import android.util.LongSparseArray;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import app.api.AccountRepository;
import app.api2.ApiFacade;
import app.api2.RestApiClient;
import app.camera.AccountManagerImpl;
import app.camera.AuthenticationCoordinator;
import app.camera.AuthorizationManagerImpl;
import app.camera2.EventTypeCache;
import app.config.ServerConfigStore;
import app.config.ServerConfiguration;
import app.contract.Lifecycle;
import app.contract.LocationPermissionGate;
import app.contract.ResultHandler;
import app.contract.SettingsRepository;
import fingerprint.FingerprintAuthManager;
import fingerprint.NoOpFingerprintAuth;
import rights.UserRightsManager;
import session.SessionManager;
import tokens.TokenRepository;

/**
 * The application class named in the manifest: the service locator that the screens call for their
 * managers. Each getter hands out one instance, created once for this application object.
 */
public class M2Application extends Application {

    /** The REST paths start with it; Retrofit resolves them against the server URL. */
    public static final String API_PATH = "rest/";

    private static M2Application instance;
    private static ServerConfiguration serverConfiguration;

    private final List<Lifecycle> services = new ArrayList<>();
    private ServerConfigStore serverSettings;
    private ApiFacade apiClient;
    private TokenRepository tokenRepository;
    private AuthorizationManagerImpl authorizationManager;
    private AuthenticationCoordinator authenticationCoordinator;
    private AccountManagerImpl userManager;
    private AppPreferences preferences;
    private UserRightsManager userRightsManager;
    private EventTypeCache eventTypeCache;
    private SessionManager sessionManager;
    private LocationPermissionGate accessManager;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Reads the server setting and publishes it through setServerConfiguration. What talks to
        // the server is created on first use, from the setting in force then.
        serverSettings = new ServerConfigStore(this);
        tokenRepository = new TokenRepository(this);
        authenticationCoordinator = new AuthenticationCoordinator();
        userRightsManager = new UserRightsManager();
        eventTypeCache = new EventTypeCache();
        // Counts the screens from the start, so a push knows whether the app is in the foreground.
        getAppState();
    }

    /** The signed-in user's profile cache (the account manager). */
    private static synchronized AccountManagerImpl userManager() {
        if (instance.userManager == null) {
            instance.userManager = new AccountManagerImpl(getApiClient().getUserApi());
            instance.services.add(instance.userManager);
        }
        return instance.userManager;
    }

    public static M2Application getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    // --- server setting ---

    public static void setServerConfiguration(ServerConfiguration configuration) {
        serverConfiguration = configuration;
    }

    public static ServerConfigStore getServerSettings() {
        return instance.serverSettings;
    }

    /** Scheme, host and port of the cloud, without a trailing slash; callers append the REST path. */
    public static String getServerUrl() {
        String scheme = serverConfiguration.isHttpsEnabled() ? "https://" : "http://";
        String port = serverConfiguration.getServerPort();
        return scheme + serverConfiguration.getServerAddress() + (port == null || port.isEmpty() ? "" : ":" + port);
    }

    public static String getCurrentHost() {
        return serverConfiguration.getServerAddress();
    }

    // --- REST services ---

    public static synchronized ApiFacade getApiClient() {
        if (instance.apiClient == null) {
            instance.apiClient = RestApiClient.create(getServerUrl() + "/", API_PATH);
        }
        return instance.apiClient;
    }

    public static ApiFacade getApiServices() {
        return getApiClient();
    }

    /** The components are the application itself: its instance getters hand out their parts. */
    public static M2Application getApi() {
        return instance;
    }

    public static M2Application getManagers() {
        return instance;
    }

    /** The app lock (fingerprint) settings. */
    public synchronized LocationPermissionGate getAccessManager() {
        if (accessManager == null) {
            // The fingerprint lock needs API 23; older devices have no lock.
            accessManager = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? new FingerprintAuthManager(this) : new NoOpFingerprintAuth();
        }
        return accessManager;
    }

    public AccountRepository getAccountService() {
        return getApiClient().getUserApi();
    }

    // --- authorization and the signed-in user ---

    public static synchronized SettingsRepository authManager() {
        if (instance.authorizationManager == null) {
            instance.authorizationManager =
                    new AuthorizationManagerImpl(getApiClient().getSettingsApi(), instance.tokenRepository);
            instance.services.add(instance.authorizationManager);
        }
        return instance.authorizationManager;
    }

    public static SettingsRepository getAccountManager() {
        return authManager();
    }

    public static ResultHandler authTaskRunner() {
        return instance.authenticationCoordinator;
    }

    public static synchronized SessionManager getSessionManager() {
        if (instance.sessionManager == null) {
            instance.sessionManager = new SessionManager(userManager());
        }
        return instance.sessionManager;
    }

    public static synchronized AppPreferences getPreferences() {
        if (instance.preferences == null) {
            instance.preferences = new AppPreferences(instance, userManager());
        }
        return instance.preferences;
    }

    public static UserRightsManager getUserRightsManager() {
        return instance.userRightsManager;
    }

    public static EventTypeCache getEventTypeCache() {
        return instance.eventTypeCache;
    }

    /** Stops the running services, as on logout. */
    public static void stopServices() {
        for (Lifecycle service : instance.services) {
            service.stop();
        }
    }

    /** Forgets what belongs to the signed-in user: the saved token, the preferences and the profile. */
    public static void clearUserData() {
        instance.tokenRepository.save(null);
        getPreferences().edit().clear().apply();
        userManager().account = null;
        instance.userRightsManager.setConfiguration(null);
    }

    // --- cameras, zones and firmware state (app/camera managers, each created once) ---

    private CameraManagerImpl cameraManager;
    private ZoneManagerImpl zoneManager;
    private CameraFirmwareStore firmwareStore;

    /** The components are the application itself: its getters hand out their parts. */
    public static M2Application getAppComponent() {
        return instance;
    }

    public static M2Application getRepositories() {
        return instance;
    }

    /** The cached camera list, kept in sync with the cloud. */
    public static synchronized CameraManagerImpl getCameraManager() {
        if (instance.cameraManager == null) {
            instance.cameraManager = new CameraManagerImpl(getApiClient().getVehicleApi(), getApiClient().getHomeApi());
        }
        return instance.cameraManager;
    }

    public static DeviceCache getDeviceCache() {
        return getCameraManager();
    }

    /** The user's zones; the account id for the zone request comes from the signed-in user's profile. */
    public static synchronized ZoneRepository getZoneRepository() {
        if (instance.zoneManager == null) {
            instance.zoneManager = new ZoneManagerImpl(getApiClient().getFirmwareApi(), userManager());
        }
        return instance.zoneManager;
    }

    public static ZoneRepository zoneRepository() {
        return getZoneRepository();
    }

    /** Firmware versions, upgrade offers and running upgrades per camera. */
    public static synchronized PreferenceStore getFirmwareManager() {
        if (instance.firmwareStore == null) {
            instance.firmwareStore = new CameraFirmwareStore(new LongSparseArray<>());
        }
        return instance.firmwareStore;
    }

    public static PreferenceStore getPreferenceStore() {
        return getFirmwareManager();
    }

    /** The camera store that screens read cameras from: the cached camera list. */
    public static DeviceCache getCameraStore() {
        return getCameraManager();
    }

    // --- camera connectivity and capabilities (app/camera managers, each created once) ---

    private ConnectivityManagerImpl connectivityManager;
    private CameraDataCache cameraDataCache;

    /** Wi-Fi, mobile network and SIM status per camera. */
    public static synchronized StatusRepository getStatusRepository() {
        if (instance.connectivityManager == null) {
            instance.connectivityManager = new ConnectivityManagerImpl(getApiClient().getVehicleApi());
        }
        return instance.connectivityManager;
    }

    /** Capabilities and subscription data per camera, cached on first request. */
    public static synchronized SubscriptionRepository getSubscriptionRepository() {
        if (instance.cameraDataCache == null) {
            // No WizardRepository implementation exists; the cache keeps the field but never reads it.
            instance.cameraDataCache = new CameraDataCache(getApiClient().getCloudApi(), getApiClient().getCameraApi(), null);
        }
        return instance.cameraDataCache;
    }

    public static SubscriptionRepository getCameraService() {
        return getSubscriptionRepository();
    }

    /** The components (scheduleRepository, dialogHelper, filter store) are the application itself. */
    public static M2Application getComponent() {
        return getInstance();
    }

    // --- feed filters, firmware dialogs, push notifications, SIM cards, Wi-Fi lists (app/camera, each created once) ---

    private FeedFilterManagerImpl feedFilterManager;
    private FirmwareUpdateNotifier firmwareUpdateNotifier;
    private SimCardManagerImpl simCardManager;
    private WifiStatusCache wifiStatusCache;

    public static M2Application getDataStore() {
        return instance;
    }

    /** The activity-feed filters saved per zone. Its stop() starts it: the sync that drops cameras gone from a zone. */
    public static synchronized TextRepository getTextRepository() {
        if (instance.feedFilterManager == null) {
            instance.feedFilterManager = new FeedFilterManagerImpl(getPreferences(), getDeviceCache(), getZoneRepository(),
                    getAppContext().getResources());
            instance.feedFilterManager.stop();
        }
        return instance.feedFilterManager;
    }

    /** The firmware upgrade, success and failure dialogs. */
    public static synchronized DialogHelper getDialogHelper() {
        if (instance.firmwareUpdateNotifier == null) {
            instance.firmwareUpdateNotifier = new FirmwareUpdateNotifier();
        }
        return instance.firmwareUpdateNotifier;
    }

    public static DialogHelper dialogHelper() {
        return getDialogHelper();
    }

    public static DialogHelper getFirmwareNavigator() {
        return getDialogHelper();
    }

    /** The SIM cards of the cellular cameras. */
    public static synchronized MediaRepository getMediaRepository() {
        if (instance.simCardManager == null) {
            instance.simCardManager = new SimCardManagerImpl();
        }
        return instance.simCardManager;
    }

    /** The Wi-Fi networks each camera saved or sees. */
    public static synchronized WifiRepository getWifiRepository() {
        if (instance.wifiStatusCache == null) {
            instance.wifiStatusCache = new WifiStatusCache();
        }
        return instance.wifiStatusCache;
    }

    // --- screens of the start path ---

    private android.net.Uri pendingDeepLink;

    /** The deep link to open once the user is signed in; null drops it. */
    public void setPendingDeepLink(android.net.Uri deepLink) {
        pendingDeepLink = deepLink;
    }

    /** Message shown to a user without an account; %s is the user's language. */
    public static String getLanguageTemplate() {
        return getAppContext().getString(com.norlenex.nubo.R.string.NoAccountMessage);
    }

    /** The cloud's ping endpoint. */
    public PingService getServerApi() {
        return getApiClient().getDeviceApi();
    }

    public static M2Application getSdkServer() {
        return instance;
    }

    private AccountFeatures accountFeatures;

    public AccountFeatures getAccountFeatures() {
        if (accountFeatures == null) accountFeatures = new AccountFeatures(userManager());
        return accountFeatures;
    }

    /** The signed-in user's cached cameras, dropped when another user's token arrives. */
    public static DeviceCache sessionCache() {
        return getCameraManager();
    }

    // --- events, push registration, app state and config (app/camera managers and app/services, each created once) ---

    private EventManagerImpl eventManager;
    private PushRegistrationManager pushRegistrationManager;
    private AppState appState;
    private AppConfig appConfig;
    private UrlProvider imageUrlProvider;

    /** The camera store under the name the push notifications and screens use: the cached camera list. */
    public static DeviceCache getCameraRepository() {
        return getCameraManager();
    }

    /** The events of the user's cameras, fetched page by page from the cloud. */
    public static synchronized CameraEventStore getEventStore() {
        if (instance.eventManager == null) {
            instance.eventManager = new EventManagerImpl(getApiClient().getEventApi());
        }
        return instance.eventManager;
    }

    public static CameraEventStore getEventRepository() {
        return getEventStore();
    }

    /** The cloud's event types, which the event requests ask for. */
    public static EventTypeCache getEventSettings() {
        return getEventTypeCache();
    }

    /** The push registration of this device (the contract's AccountRepository). */
    public synchronized app.contract.AccountRepository getAccountRepository() {
        if (instance.pushRegistrationManager == null) {
            instance.pushRegistrationManager = new PushRegistrationManager(getAppContext());
            instance.pushRegistrationManager.stop();
        }
        return instance.pushRegistrationManager;
    }

    /** Sign-in, foreground and notification-block state; counts the started screens from its creation on. */
    public static synchronized AppState getAppState() {
        if (instance.appState == null) {
            instance.appState = new AppState();
            instance.registerActivityLifecycleCallbacks(instance.appState);
        }
        return instance.appState;
    }

    public static AppState getPushSettings() {
        return getAppState();
    }

    /** The build's feature switches and extra detection types. */
    public static synchronized AppConfig getAppConfig() {
        if (instance.appConfig == null) {
            instance.appConfig = new AppConfig();
        }
        return instance.appConfig;
    }

    public static AppConfig getConfig() {
        return getAppConfig();
    }

    /** URLs of the event images on the cloud. */
    public static synchronized UrlProvider getImageUrlProvider() {
        if (instance.imageUrlProvider == null) {
            instance.imageUrlProvider = new DefaultUrlProvider(getServerUrl() + "/" + API_PATH + "v2.2");
        }
        return instance.imageUrlProvider;
    }

    public static SettingsRepository getAuthManager() {
        return authManager();
    }

    private DetectionManagerImp detectionManager;

    /** The detections each camera has switched on, read and set bit by bit. */
    public static synchronized LevelRepository getDetectionRepository() {
        if (instance.detectionManager == null) {
            instance.detectionManager = new DetectionManagerImp(getApiClient().getCameraApi());
        }
        return instance.detectionManager;
    }

    private Retrofit setupRetrofit;
    private WizardRepository wizardRepository;
    private SimRepository simRepository;

    /** A user-authorized Retrofit on the cloud for the setup screens' repositories. */
    private static synchronized Retrofit getSetupRetrofit() {
        if (instance.setupRetrofit == null) {
            String baseUrl = getServerUrl() + "/";
            instance.setupRetrofit = RetrofitFactory.createRetrofit(baseUrl,
                    HttpClientFactory.createClient(baseUrl, AuthType.User, RestApiClient.CONNECT_TIMEOUT_MS, false));
        }
        return instance.setupRetrofit;
    }

    /** The camera kinds the add-camera wizard supports (SupportedCamerasManager). */
    public static synchronized WizardRepository getWizardRepository() {
        if (instance.wizardRepository == null) instance.wizardRepository = new SupportedCamerasManager(getSetupRetrofit());
        return instance.wizardRepository;
    }

    /** Carriers and SIM cards of cellular cameras. */
    public static synchronized SimRepository getSimRepository() {
        if (instance.simRepository == null) instance.simRepository = new SimRepository(getSetupRetrofit());
        return instance.simRepository;
    }

    private RecordingByCameraManager recordingManager;
    private PicassoProvider picassoProvider;

    /** The recordings of the user's cameras, fetched per camera from the cloud. */
    public static synchronized HistoryRepository getHistoryRepository() {
        if (instance.recordingManager == null) {
            instance.recordingManager = new RecordingByCameraManager(getApiClient().getRecordingApi());
        }
        return instance.recordingManager;
    }

    /** The Picasso that loads cloud images (event snapshots) with the user's token. */
    public static synchronized PicassoProvider getPicassoProvider() {
        if (instance.picassoProvider == null) {
            instance.picassoProvider = new PicassoProvider(getAppContext());
        }
        return instance.picassoProvider;
    }

    // --- geofencing (app/camera/GeofenceAreaManager, created once) ---

    private GeofenceAreaManager geofenceAreaManager;

    /** The geofence areas and per-camera home/away modes. Its stop() starts it: the executor its geofence results run on, and the zone updates. */
    public static synchronized DeviceRepository getDeviceRepository() {
        if (instance.geofenceAreaManager == null) {
            instance.geofenceAreaManager = new GeofenceAreaManager(getAppContext());
            instance.geofenceAreaManager.stop();
        }
        return instance.geofenceAreaManager;
    }

    /** The app's event bus (geofence transitions are posted on it). */
    public static BusProvider getEventBus() {
        return BusProvider.BUS;
    }

    // --- dashboard: firmware watch, stream settings, push notifications, analytics ---

    private FirmwareUpgradeMonitor firmwareUpgradeMonitor;
    private StreamSettings streamSettings;
    private PushNotificationManager pushNotificationManager;
    private Analytics analytics;

    /** Polls the firmware status of the cameras on screen and lists those with an upgrade offered. */
    public static synchronized ScheduleRepository scheduleRepository() {
        if (instance.firmwareUpgradeMonitor == null) {
            instance.firmwareUpgradeMonitor = new FirmwareUpgradeMonitor(getApiClient().getHomeApi(), getDeviceCache(), getFirmwareManager());
            instance.services.add(instance.firmwareUpgradeMonitor);
        }
        return instance.firmwareUpgradeMonitor;
    }

    public static ScheduleRepository getScheduleRepository() {
        return scheduleRepository();
    }

    /** Which cameras may start a live stream on their own. */
    public static synchronized StreamSettings getStreamSettings() {
        if (instance.streamSettings == null) {
            instance.streamSettings = new StreamSettings(getDeviceCache());
        }
        return instance.streamSettings;
    }

    /** Shows the push notifications of camera events and geofence alerts. */
    public static synchronized NotificationRepository getNotificationRepository() {
        if (instance.pushNotificationManager == null) {
            instance.pushNotificationManager = new PushNotificationManager(getAppContext());
        }
        return instance.pushNotificationManager;
    }

    public static synchronized Analytics getAnalytics() {
        if (instance.analytics == null) {
            instance.analytics = new Analytics();
        }
        return instance.analytics;
    }

    /** The signed-in user's session. */
    public SessionManager getSession() {
        return getSessionManager();
    }

    private SetupSubscriptions setupSubscriptions;

    /** The subscriptions the Nubo camera setup assigns. */
    public static synchronized SetupSubscriptions getSetupSubscriptions() {
        if (instance.setupSubscriptions == null) instance.setupSubscriptions = new SetupSubscriptions(getSetupRetrofit());
        return instance.setupSubscriptions;
    }

    /** The signed-in account's own settings: what it may do and which prompts it skips. */
    public static AccountFeatures getUserSettings() {
        return getInstance().getAccountFeatures();
    }

    /** The signed-in user's profile cache (AccountManagerImpl), e.g. whether the user owns the account. */
    public static AccountManagerImpl getUserManager() {
        return userManager();
    }

    /** The account's REST parts (getAccountService) are the application itself. */
    public static M2Application getDataComponent() {
        return instance;
    }

    private final android.os.Handler mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());

    /** Runs the task on the main thread. */
    public void post(Runnable task) {
        mainHandler.post(task);
    }
}
