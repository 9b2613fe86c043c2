// Stand-in for the cloud server, for tests and the start command: its in-memory state (account, zones, cameras, tokens).
package cloudstub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.Reader;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What the stand-in knows, seeded from seed.json. Field names are the app's JSON names, so Gson
 * writes the answers straight from these objects. Tests may read and change it; the server locks
 * on this object while it answers a request, so hold the lock (or use the methods) when changing it.
 */
public class CloudState {

    /** How the server fails on purpose: not at all, 503 to every request, or closing every connection unanswered. */
    public enum Outage { NONE, UNAVAILABLE, DROP }

    /** The signed-in user's account (users/self and its sub-resources). */
    public static class Account {
        public int userId;
        public int accountId;
        public String email;
        public String password;
        public String firstName;
        public String lastName;
        public String phone;
        public String companyName;
        public String country;
        public String language;
        public String timeZone;
        /** Logins of a blocked account fail with error code 2. */
        public boolean blocked;
        public List<String> rights = new ArrayList<>();
        public JsonObject featureFlags = new JsonObject();
        /** Helpdesk access: enabled, expirationDate, showVideo. */
        public JsonObject status = new JsonObject();
    }

    /** A zone; its camera ids come from the cameras' zone ids. */
    public static class Zone {
        public long id;
        public String name;

        public Zone(long id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /** A camera with the JSON names of app.camera2.Camera; {@link #device} holds its sub-resources and is never sent as part of it. */
    public static class Camera {
        public long id;
        public String name;
        public long zoneId;
        public String timezone;
        public String location;
        public String macAddress;
        public Integer deviceType;
        public String details;
        public String upgradeStatus;
        public Boolean editable;
        public Boolean cellular;
        public Boolean hasSimCard;
        public Boolean doorbell;
        public Boolean videoDoorbell;
        public Boolean hasMicrophone;
        public Boolean microphoneEnabled;
        public Boolean snapshotEnabled;
        public Boolean locked;
        public Boolean disabled;
        public Boolean armRequired;
        /** "connected", "disconnected" or "updatingFirmware". */
        public String connectionState;
        public Boolean recording;
        public String statusDetails;
        public String statusExtra;
        /** "armed", "silent", "disarmed", "custom" or "private". */
        public String mode;
        public String previousMode;
        public String modeInfo;
        /** "Continuous" or "EventBased". */
        public String recordingMode;
        public Device device = new Device();
    }

    /** A camera's sub-resources; a null one is answered with 404 (the camera lacks it). */
    public static class Device {
        public String serialNumber;
        public JsonObject video;
        public JsonObject footage;
        public JsonObject wifi;
        public JsonArray savedWifi;
        public JsonArray visibleWifi;
        public JsonObject mobile;
        public JsonObject deviceInfo;
        public JsonObject credentials;
        public JsonObject connectionDetails;
        /** The video settings as seeded; DELETE video/settings goes back to them. */
        public transient JsonObject videoDefaults;
        /** Which detections the camera has (detection.DetectionCapabilities) and each one's state, by kind (motion, face, human, person, alarm, sound, infrared, doorbell). */
        public JsonObject detectionCapabilities;
        public JsonObject detection;
        /** A cellular camera's SIM card (extras.CameraExtras) and the data usage of its ICCID (sim.SimDataUsage). */
        public JsonObject sim;
        public JsonObject dataUsage;
        /** The passwords of secured networks the camera sees, by ssid: joining one needs it. */
        public JsonObject wifiPasswords;
        /** The microphone's audio levels that rest/v1/camera/{id}/detection/audio/live streams, a JSON line each. */
        public List<Integer> audioLevels = new ArrayList<>();
        /** Firmware versions (currentVersion, targetVersion, status "upgradable"/"upgrading"/"upToDate"); null: none known. */
        public JsonObject firmware;
        /** A PTZ camera's controls (capability.PtzCapability: panTilt, zoom); null: no PTZ. */
        public JsonObject ptz;
        /**
         * Where the live view is played from (an RTSP URL, e.g. a camera stand-in's) and where push-to-talk
         * posts (StreamInfo of cameras/{id}/stream); a null streamUrl is answered with 404.
         */
        public String streamUrl;
        public String talkUrl;
        /** "None", "HalfDuplex" or "FullDuplex". */
        public String audioStreamingMethod;
    }

    /** The paid plan: camera slots and days of recordings kept. */
    public static class Plan {
        public final String name;
        public final int totalSlots;
        public final int retentionDays;

        public Plan(String name, int totalSlots, int retentionDays) {
            this.name = name;
            this.totalSlots = totalSlots;
            this.retentionDays = retentionDays;
        }
    }

    /** A camera's event (JSON names of the app's CameraEvent); its clip is served at events/{id}.mp4, its snapshot at events/{id}.jpg. */
    public static class Event {
        public long id;
        public long cameraId;
        /** Epoch milliseconds. */
        public long timestamp;
        public String eventType;
        public String fileName;
        public long fileSize;
        public boolean remoteOnly;
        public boolean downloadRestricted;
    }

    /** A continuous recording of a camera (JSON names of the app's recording.Recording), epoch milliseconds. */
    public static class Recording {
        public long id;
        public long cameraId;
        public long startTime;
        public long endTime;
        /**
         * Where it is played from (cameras/{id}/recordings/{id}/stream, not listed): an RTSP URL, or its MP4
         * chunks by start (epoch ms); ongoing while it is still being written. Neither: 404.
         */
        public transient String streamUrl;
        public transient Map<Long, String> chunks = new java.util.TreeMap<>();
        public transient boolean ongoing;
    }

    public Account account;
    /** The cameras' events and recordings. */
    public List<Event> events = new ArrayList<>();
    public List<Recording> recordings = new ArrayList<>();
    /** The most events one page holds, whatever limit is asked for; the rest follow through the Link header. */
    public int eventPageSize = 200;
    /** Daily-summary jobs made ("camera.summary"): jobId, cameraId, type and jobDetails (the video's URL and a text). */
    public final List<JsonObject> summaryJobs = new ArrayList<>();
    /** Firmware upgrade jobs ("camera.firmware.upgrade") that installs started: jobId, cameraId, startTime, endTime, jobDetails, statusDetails. */
    public final List<JsonObject> upgradeJobs = new ArrayList<>();
    /** Further users of the same account (its zones and cameras), e.g. the guest the demo login signs in as. */
    public List<Account> users = new ArrayList<>();
    public List<Zone> zones = new ArrayList<>();
    public List<Camera> cameras = new ArrayList<>();
    public JsonArray eventTypes = new JsonArray();
    /** The add-camera wizard's kinds (SupportedWizardModel: type, details) and the camera products' names (id, name). */
    public JsonArray wizards = new JsonArray();
    public JsonArray products = new JsonArray();
    /** Cameras made but in no account yet, by MAC address ("02:00:..", lower case) with their device type: only these can be added. */
    public Map<String, Integer> unclaimedDevices = new HashMap<>();
    /** Serial numbers of cameras in another account: adding one is refused with error id 302. Only a test sets them. */
    public Set<String> serialsInOtherAccounts = new HashSet<>();

    /** Null while unpaid: no camera slots and no retention days. Only a test sets it. */
    public Plan plan;
    public Outage outage = Outage.NONE;

    /** The user's access tokens, each with the refresh token issued with it. */
    public final Map<String, String> accessTokens = new HashMap<>();
    /** Client tokens (client_credentials grant): they authorize no user endpoint. */
    public final Set<String> clientTokens = new HashSet<>();
    public final Set<String> refreshTokens = new HashSet<>();
    /** The user each access and refresh token was issued to. */
    public final Map<String, Account> tokenUsers = new HashMap<>();
    /** Authorization codes the authorization_code grant accepts, once each. */
    public final Set<String> authorizationCodes = new HashSet<>();
    /** The e-mail addresses password resets were asked for, in order. */
    public final List<String> passwordResets = new ArrayList<>();
    /** Devices registered for pushes, by device id (imei): the registration body plus the session token it was made with. */
    public final Map<String, JsonObject> pushDevices = new HashMap<>();
    /** Every request, as "METHOD /path", in order. */
    public final List<String> requests = new ArrayList<>();

    private static final SecureRandom random = new SecureRandom();

    static CloudState load(Reader seed) {
        CloudState state = new Gson().fromJson(seed, CloudState.class);
        for (Camera camera : state.cameras) {
            if (camera.device.video != null) {
                camera.device.videoDefaults = camera.device.video.deepCopy();
            }
        }
        return state;
    }

    /** The account's user (the main one or a further one) with that e-mail address, or null. */
    public synchronized Account user(String email) {
        if (account.email.equalsIgnoreCase(email)) return account;
        for (Account user : users) {
            if (user.email.equalsIgnoreCase(email)) return user;
        }
        return null;
    }

    public synchronized Camera camera(long id) {
        for (Camera camera : cameras) {
            if (camera.id == id) return camera;
        }
        return null;
    }

    public synchronized Zone zone(long id) {
        for (Zone zone : zones) {
            if (zone.id == id) return zone;
        }
        return null;
    }

    public synchronized List<Long> cameraIds(long zoneId) {
        List<Long> ids = new ArrayList<>();
        for (Camera camera : cameras) {
            if (camera.zoneId == zoneId) ids.add(camera.id);
        }
        return ids;
    }

    /** A new random token, hex. */
    static String newToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    // Test hooks.

    public synchronized void setPlan(String name, int totalSlots, int retentionDays) {
        plan = new Plan(name, totalSlots, retentionDays);
    }

    public synchronized void setOutage(Outage outage) {
        this.outage = outage;
    }

    public synchronized void addAuthorizationCode(String code) {
        authorizationCodes.add(code);
    }

    /** Access tokens stop working; refresh tokens still do. */
    public synchronized void expireAccessTokens() {
        accessTokens.clear();
        clientTokens.clear();
    }

    public synchronized void renameCamera(long id, String name) {
        camera(id).name = name;
    }

    public synchronized void setConnectionState(long id, String connectionState) {
        camera(id).connectionState = connectionState;
    }

    /** Offers the camera a firmware upgrade to that version. */
    public synchronized void offerFirmware(long id, String currentVersion, String targetVersion) {
        JsonObject firmware = new JsonObject();
        firmware.addProperty("currentVersion", currentVersion);
        firmware.addProperty("targetVersion", targetVersion);
        firmware.addProperty("status", "upgradable");
        camera(id).device.firmware = firmware;
        camera(id).upgradeStatus = "upgradable";
    }

    /** The camera's running firmware upgrade job reaches a step ("uploading", "upgrading", ...) with current of total done. */
    public synchronized void upgradeStep(long id, String step, long current, long total) {
        JsonObject status = runningUpgrade(id).getAsJsonObject("statusDetails");
        status.addProperty("upgradeStatus", step);
        JsonObject progress = new JsonObject();
        progress.addProperty("current", current);
        progress.addProperty("total", total);
        status.add("progress", progress);
    }

    /** The camera's running firmware upgrade job ends: installed (the target is now current) or failed. */
    public synchronized void endUpgrade(long id, boolean installed) {
        JsonObject job = runningUpgrade(id);
        job.getAsJsonObject("statusDetails").addProperty("upgradeStatus", installed ? "success" : "error");
        job.addProperty("endTime", java.time.Instant.now().truncatedTo(java.time.temporal.ChronoUnit.MILLIS).toString());
        JsonObject firmware = camera(id).device.firmware;
        if (installed) firmware.add("currentVersion", firmware.get("targetVersion"));
        firmware.addProperty("status", installed ? "upToDate" : "error");
        camera(id).upgradeStatus = firmware.get("status").getAsString();
        camera(id).connectionState = "connected";
    }

    private JsonObject runningUpgrade(long id) {
        for (JsonObject job : upgradeJobs) {
            if (job.get("cameraId").getAsLong() == id && !job.has("endTime")) return job;
        }
        throw new IllegalStateException("No firmware upgrade runs on camera " + id);
    }

    /** Adds an empty zone with the next free id and returns that id. */
    public synchronized long addZone(String name) {
        long id = 1;
        for (Zone zone : zones) id = Math.max(id, zone.id + 1);
        zones.add(new Zone(id, name));
        return id;
    }
}
