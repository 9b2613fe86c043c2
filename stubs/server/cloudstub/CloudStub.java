// Stand-in for the cloud server, for tests and the start command: the HTTP server and its routes.
package cloudstub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The cloud server's REST API on 127.0.0.1 (ephemeral port), at the paths of the app's Retrofit
 * interfaces, answering from a {@link CloudState}. User endpoints need a user's Bearer token from
 * oauth2/token; writes change the state.
 */
public final class CloudStub {

    private enum Auth { NONE, ANY_TOKEN, USER }

    private interface Handler {
        Reply handle(Call call) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final Auth auth;
        final Handler handler;

        Route(String method, String path, Auth auth, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(path);
            this.auth = auth;
            this.handler = handler;
        }
    }

    /** One request: its path groups, query, body and token. */
    private final class Call {
        final Matcher path;
        final Map<String, String> query;
        final String body;
        final String token;
        final Headers headers;

        Call(Matcher path, Map<String, String> query, String body, String token, Headers headers) {
            this.path = path;
            this.query = query;
            this.body = body;
            this.token = token;
            this.headers = headers;
        }

        long id(int group) {
            return Long.parseLong(path.group(group));
        }

        JsonObject json() {
            try {
                JsonElement element = JsonParser.parseString(body);
                if (element.isJsonObject()) return element.getAsJsonObject();
            } catch (RuntimeException ignored) {
                // answered below
            }
            throw new Fail(error(400, -1, "Bad request", "The body is not a JSON object"));
        }

        CloudState.Camera camera() {
            CloudState.Camera camera = state.camera(id(1));
            if (camera == null) throw new Fail(error(404, -1, "Not found", "No camera " + path.group(1)));
            return camera;
        }
    }

    private static final class Reply {
        final int status;
        final String body;
        /** A body that is not JSON (then with its content type), and extra headers. */
        byte[] data;
        String type;
        final Map<String, String> headers = new HashMap<>();

        Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    /** An error answer thrown out of a handler. */
    private static final class Fail extends RuntimeException {
        final Reply reply;

        Fail(Reply reply) {
            super(null, null, false, false);
            this.reply = reply;
        }
    }

    private static final List<String> ARM_MODES = Arrays.asList("armed", "silent", "disarmed", "custom", "private");
    private static final List<String> RECORDING_MODES = Arrays.asList("Continuous", "EventBased");
    private static final long EXPIRES_IN = 3600;

    private final Gson gson = new Gson();
    private final CloudState state;
    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();
    /** The user whose token the request being answered carries (the main user when it carries none). */
    private CloudState.Account caller;
    private volatile long lastRequest;

    private CloudStub(CloudState state) throws IOException {
        this.state = state;
        addRoutes();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts a server seeded from seed.json (system property cloudstub.seed, else stubs/server/seed.json). */
    public static CloudStub start() throws IOException {
        try (Reader seed = openSeed()) {
            return new CloudStub(CloudState.load(seed));
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The server root the app's Retrofit base URL points at, with its trailing slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public CloudState state() {
        return state;
    }

    /**
     * Stops once the app has sent nothing for half a second (at most ten seconds), so that work a test
     * left running in the background ends here and doesn't reach the next test's application.
     */
    public void stop() {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() - lastRequest < 500 && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
        }
        http.stop(0);
    }

    private static Reader openSeed() throws IOException {
        Path file = Paths.get(System.getProperty("cloudstub.seed", "stubs/server/seed.json"));
        if (Files.exists(file)) {
            return Files.newBufferedReader(file, StandardCharsets.UTF_8);
        }
        InputStream resource = CloudStub.class.getResourceAsStream("/seed.json");
        if (resource == null) throw new IOException("No seed file at " + file.toAbsolutePath());
        return new InputStreamReader(resource, StandardCharsets.UTF_8);
    }

    private void on(String method, String path, Auth auth, Handler handler) {
        routes.add(new Route(method, path, auth, handler));
    }

    private void addRoutes() {
        String v20 = "/rest/v2\\.0", v21 = "/rest/v2\\.1", v22 = "/rest/v2\\.2", v23 = "/rest/v2\\.3", v24 = "/rest/v2\\.4";
        String camera = v22 + "/cameras/(\\d+)";

        on("POST", "/oauth2/token", Auth.NONE, this::token);
        on("GET", v20 + "/ping", Auth.NONE, c -> json(new JsonObject()));

        // Account (app.api.AccountService)
        on("POST", v20 + "/passwordResets", Auth.ANY_TOKEN, this::passwordReset);
        on("GET", v23 + "/users/self", Auth.USER, c -> json(profile()));
        on("PATCH", v23 + "/users/self", Auth.USER, c -> patched(caller, c.json(), "email", "firstName", "lastName"));
        on("GET", v23 + "/users/self/details", Auth.USER, c -> json(details()));
        on("PATCH", v23 + "/users/self/details", Auth.USER,
                c -> patched(caller, c.json(), "phone", "companyName", "country", "language", "timeZone"));
        on("GET", v23 + "/users/self/credentials", Auth.USER, this::checkPassword);
        on("PATCH", v23 + "/users/self/credentials", Auth.USER, this::changePassword);
        on("GET", v24 + "/users/self/status", Auth.USER, c -> json(caller.status));
        on("PATCH", v24 + "/users/self/status", Auth.USER, c -> {
            caller.status = c.json();
            return noContent();
        });
        on("GET", v24 + "/users/self/featureFlags", Auth.USER, c -> json(caller.featureFlags));
        on("GET", v21 + "/users/self/rights", Auth.USER, c -> json(object("rights", gson.toJsonTree(caller.rights))));
        on("DELETE", v21 + "/users/self/tokens/current", Auth.USER, this::logout);
        on("DELETE", v20 + "/users/self/tokens/current", Auth.USER, this::unregisterPush);
        on("POST", v23 + "/users/self/push/devices/?", Auth.USER, this::registerPushDevice);
        on("GET", v21 + "/accounts/self/subscription/cameraslots", Auth.USER, c -> {
            JsonObject slots = new JsonObject();
            slots.addProperty("usedSlots", state.cameras.size());
            slots.addProperty("totalSlots", state.plan == null ? 0 : state.plan.totalSlots);
            return json(slots);
        });

        // Zones (zone.data.ZonesApi) and event types (misc.EventTypesApi)
        on("GET", v22 + "/accounts/(\\d+)/zones", Auth.USER, this::zones);
        on("GET", v22 + "/eventTypes/details", Auth.USER, c -> json(state.eventTypes));
        on("GET", v22 + "/eventTypes", Auth.USER, c -> json(state.eventTypes));
        on("POST", v22 + "/zones", Auth.USER, this::createZone);
        on("PATCH", v22 + "/zones/(\\d+)", Auth.USER, this::renameZone);
        on("PUT", v22 + "/zones/(\\d+)/cameras", Auth.USER, this::putZoneCameras);
        on("DELETE", v22 + "/zones/(\\d+)", Auth.USER, this::deleteZone);

        // Add-camera wizard (wizard.data.WizardApi, com.zenvalin.mobile_sdk.api.server.WizardApi)
        on("GET", v22 + "/wizards/supported", Auth.USER, c -> json(state.wizards));
        on("GET", v22 + "/cameras/products", Auth.USER, c -> json(state.products));
        on("GET", v22 + "/accounts/self/subscriptions/unassigned", Auth.USER, c -> {
            if (state.plan == null || state.cameras.size() >= state.plan.totalSlots) {
                return error(404, 4, "Not found", "No free subscription");
            }
            JsonObject subscription = object("id", gson.toJsonTree(state.cameras.size() + 1));
            subscription.addProperty("plan", state.plan.name);
            return json(subscription);
        });
        on("POST", v22 + "/cameras", Auth.USER, this::registerCamera);

        // Cameras (api.CameraService2)
        on("GET", v22 + "/cameras", Auth.USER, c -> json(cameraList()));
        on("GET", v24 + "/cameras/all/location", Auth.USER, c -> json(cameraList("id", "timezone", "location")));
        on("GET", v23 + "/cameras/all/status", Auth.USER, c -> json(cameraList(STATUS_FIELDS)));
        on("GET", v22 + "/cameras/all/mode", Auth.USER, c -> json(cameraList(MODE_FIELDS)));
        on("POST", "/rest/v1/camera/", Auth.USER, this::addCamera);
        on("GET", "/rest/v1/camera/(\\d+)/detection/audio/live", Auth.USER, c -> {
            StringBuilder lines = new StringBuilder();
            c.camera().device.audioLevels.forEach(level -> lines.append("{\"level\":").append(level).append("}\n"));
            return new Reply(200, lines.toString());
        });
        on("GET", camera, Auth.USER, c -> json(cameraJson(c.camera())));
        on("PATCH", camera, Auth.USER, c -> {
            requireRight("modifySettings");
            return patched(c.camera(), c.json(), "name", "location", "timezone");
        });
        on("DELETE", camera, Auth.USER, this::deleteCamera);
        on("GET", v24 + "/cameras/(\\d+)/location", Auth.USER, c -> json(cameraJson(c.camera(), "id", "timezone", "location")));
        on("GET", camera + "/status", Auth.USER, c -> json(cameraJson(c.camera(), STATUS_FIELDS)));
        on("GET", camera + "/mode", Auth.USER, c -> json(cameraJson(c.camera(), MODE_FIELDS)));
        on("PATCH", camera + "/mode", Auth.USER, this::changeMode);
        on("GET", camera + "/subscriptionRights", Auth.USER, c -> {
            JsonObject rights = object("id", gson.toJsonTree(c.camera().id));
            rights.addProperty("retentionDays", state.plan == null ? 0 : state.plan.retentionDays);
            return json(rights);
        });
        on("GET", camera + "/microphone", Auth.USER,
                c -> json(object("enabled", gson.toJsonTree(Boolean.TRUE.equals(c.camera().microphoneEnabled)))));
        on("PUT", camera + "/microphone", Auth.USER, c -> {
            requireRight("modifySettings");
            c.camera().microphoneEnabled = c.json().get("enabled").getAsBoolean();
            return noContent();
        });
        // The pan/tilt/zoom command's body is ignored in this stub: the route only checks that the
        // camera exists and answers 204, and nothing stored about the camera changes, whereas the
        // real server carries the move out on the camera.
        on("POST", camera + "/ptz", Auth.USER, c -> {
            c.camera();
            return noContent();
        });
        on("PUT", camera + "/zone/(\\d+)", Auth.USER, this::moveCamera);
        on("GET", v21 + "/cameras/(\\d+)/snapshot", Auth.USER, c -> {
            if (!Boolean.TRUE.equals(c.camera().snapshotEnabled)) return error(404, -1, "Not found", "The camera takes no snapshots");
            return media(snapshot(c.camera().id), "image/jpeg");
        });
        on("GET", v22 + "/cameras/all/firmware", Auth.USER, c -> {
            JsonArray all = new JsonArray();
            for (CloudState.Camera each : state.cameras) {
                if (each.device.firmware != null) all.add(firmware(each));
            }
            return json(all);
        });
        on("GET", camera + "/firmware", Auth.USER, c -> json(firmware(c.camera())));
        on("POST", camera + "/firmware/upgrade", Auth.USER, c -> {
            requireRight("modifySettings");
            CloudState.Camera upgraded = c.camera();
            if (!"upgradable".equals(firmware(upgraded).get("status").getAsString())) {
                return error(409, -1, "Conflict", "No firmware upgrade is offered");
            }
            upgraded.device.firmware.addProperty("status", "upgrading");
            upgraded.upgradeStatus = "upgrading";
            upgraded.connectionState = "updatingFirmware";
            // The install runs as a server job (valmeno.JobsApi, app.firmware2.FirmwareUpgradeJob) that tests move on.
            JsonObject job = new JsonObject();
            job.addProperty("jobId", "upgrade-" + upgraded.id + "-" + java.util.UUID.randomUUID());
            job.addProperty("cameraId", upgraded.id);
            job.addProperty("type", "camera.firmware.upgrade");
            job.addProperty("startTime", java.time.Instant.now().truncatedTo(java.time.temporal.ChronoUnit.MILLIS).toString());
            JsonObject versions = object("currentVersion", upgraded.device.firmware.get("currentVersion"));
            versions.add("targetVersion", upgraded.device.firmware.get("targetVersion"));
            job.add("jobDetails", versions);
            job.add("statusDetails", object("upgradeStatus", gson.toJsonTree("initializing")));
            state.upgradeJobs.add(job);
            return noContent();
        });
        on("GET", camera + "/video/settings", Auth.USER, c -> json(part(c.camera().device.video)));
        on("PATCH", camera + "/video/settings", Auth.USER, c -> {
            requireRight("modifySettings");
            merge(part(c.camera().device.video), c.json());
            return noContent();
        });
        on("DELETE", camera + "/video/settings", Auth.USER, c -> {
            requireRight("modifySettings");
            CloudState.Device device = c.camera().device;
            part(device.video);
            device.video = device.videoDefaults.deepCopy();
            return noContent();
        });
        on("GET", camera + "/footage/settings", Auth.USER, c -> json(part(c.camera().device.footage)));
        on("PATCH", camera + "/footage/settings", Auth.USER, c -> {
            requireRight("modifySettings");
            merge(part(c.camera().device.footage), c.json());
            return noContent();
        });
        on("GET", camera + "/deviceInfo", Auth.USER, c -> json(part(c.camera().device.deviceInfo)));
        on("GET", camera + "/connection/credentials", Auth.USER, c -> json(part(c.camera().device.credentials)));
        on("GET", camera + "/connection/details", Auth.USER, c -> json(part(c.camera().device.connectionDetails)));
        on("GET", camera + "/mobile/network", Auth.USER, c -> json(part(c.camera().device.mobile)));

        // Capabilities and subscription (subscription.SubscriptionApi), from what the camera has
        on("GET", camera + "/capabilities", Auth.USER, c -> {
            CloudState.Camera cam = c.camera();
            JsonObject capabilities = new JsonObject();
            capabilities.addProperty("wifi", cam.device.wifi != null);
            capabilities.addProperty("disableWifi", cam.device.wifi != null);
            capabilities.addProperty("scanWifi", cam.device.visibleWifi != null);
            capabilities.addProperty("audio", Boolean.TRUE.equals(cam.hasMicrophone));
            capabilities.addProperty("networkSwitch", Boolean.TRUE.equals(cam.cellular));
            return json(capabilities);
        });
        on("GET", camera + "/capabilities/video", Auth.USER, c -> {
            part(c.camera().device.video);
            return json(JsonParser.parseString("{\"rotations\":[0,180],\"exposure\":[\"auto\",\"low\",\"high\"],"
                    + "\"backlight\":[\"on\",\"off\"],\"nightview\":[\"auto\",\"on\",\"off\"]}"));
        });
        on("GET", camera + "/config", Auth.USER, c -> {
            part(c.camera().device.footage);
            return json(JsonParser.parseString("{\"resolutions\":[{\"name\":\"HD\",\"values\":[30,40,50,60]},"
                    + "{\"name\":\"FullHD\",\"values\":[40,60]}]}"));
        });
        // Live view: talking needs a microphone and a paid plan; pan/tilt/zoom needs a PTZ camera.
        on("GET", camera + "/capabilities/audio", Auth.USER, c -> {
            CloudState.Camera cam = c.camera();
            JsonObject audio = object("playAudio", gson.toJsonTree(Boolean.TRUE.equals(cam.hasMicrophone) && state.plan != null));
            audio.addProperty("ptz", cam.device.ptz != null);
            return json(audio);
        });
        on("GET", camera + "/capabilities/ptz", Auth.USER, c -> json(part(c.camera().device.ptz)));
        on("GET", v21 + "/accounts/self/subscription/clvr", Auth.USER,
                c -> json(object("hasClvr", gson.toJsonTree(state.plan != null))));
        on("GET", camera + "/subscription", Auth.USER, c -> {
            CloudState.Camera cam = c.camera();
            if (state.plan == null) return error(404, -1, "Not found", "No subscription: unpaid");
            JsonObject subscription = object("id", gson.toJsonTree(cam.id));
            subscription.addProperty("cameraId", cam.id);
            subscription.addProperty("plan", state.plan.name);
            return json(subscription);
        });

        // Detections (detection.DetectionApi): kinds motion, face, human, person, alarm, sound, infrared, doorbell
        on("GET", camera + "/detection/capabilities", Auth.USER, c -> json(part(c.camera().device.detectionCapabilities)));
        on("GET", camera + "/detection/(motion|face|human|person|alarm|sound|infrared|doorbell)", Auth.USER,
                c -> json(part(part(c.camera().device.detection).get(c.path.group(2)))));
        on("PUT", camera + "/detection/(motion|face|human|person|alarm|sound|infrared|doorbell)", Auth.USER, c -> {
            requireRight("modifySettings");
            JsonObject detection = part(c.camera().device.detection);
            part(detection.get(c.path.group(2)));
            detection.add(c.path.group(2), c.json());
            return noContent();
        });
        on("PATCH", camera + "/detection/alarm", Auth.USER, c -> {
            requireRight("modifySettings");
            merge(part(part(c.camera().device.detection).get("alarm")).getAsJsonObject(), c.json());
            return noContent();
        });

        // SIM card (cloud.OkService extras, sim.SimApi) and its data usage by ICCID
        on("GET", camera + "/(?:extras|sim)", Auth.USER, c -> {
            JsonObject sim = part(c.camera().device.sim).deepCopy();
            sim.addProperty("cameraId", c.camera().id);
            return json(sim);
        });
        // SimCardUpdate {apn, simStatus} for the camera's SIM card with that IMSI
        on("PUT", camera + "/sim/([^/]+)", Auth.USER, c -> {
            JsonObject sim = part(c.camera().device.sim);
            if (!sim.has("imsi") || !sim.get("imsi").getAsString().equals(c.path.group(2))) {
                return error(404, -1, "Not found", "No SIM card " + c.path.group(2));
            }
            merge(sim, c.json());
            JsonObject answer = sim.deepCopy();
            answer.addProperty("cameraId", c.camera().id);
            return json(answer);
        });
        on("GET", v22 + "/sim/([^/]+)/dataUsage", Auth.USER, c -> {
            for (CloudState.Camera each : state.cameras) {
                JsonObject sim = each.device.sim;
                if (sim != null && sim.has("iccid") && sim.get("iccid").getAsString().equals(c.path.group(1))) {
                    return json(part(each.device.dataUsage));
                }
            }
            return error(404, -1, "Not found", "No SIM card " + c.path.group(1));
        });
        on("GET", camera + "/wifi/status", Auth.USER, c -> json(part(c.camera().device.wifi)));
        on("PATCH", camera + "/wifi/status", Auth.USER, c -> {
            requireRight("modifySettings");
            merge(part(c.camera().device.wifi), c.json());
            return json(new JsonObject());
        });
        on("GET", camera + "/wifi/visible", Auth.USER, c -> json(part(c.camera().device.visibleWifi)));
        on("GET", camera + "/wifi/saved", Auth.USER, c -> json(part(c.camera().device.savedWifi)));
        on("POST", camera + "/wifi/saved", Auth.USER, this::saveWifi);
        on("PUT", camera + "/wifi/saved/([^/]+)", Auth.USER, this::joinSavedWifi);
        on("DELETE", camera + "/wifi/saved/([^/]+)", Auth.USER, c -> {
            requireRight("modifySettings");
            JsonArray saved = part(c.camera().device.savedWifi);
            saved.remove(savedNetwork(saved, c.path.group(2)));
            return noContent();
        });

        // Events (eventsapi.EventApi, urls.DefaultUrlProvider) and recordings (recordingsapi.Api)
        on("GET", v22 + "/events", Auth.USER, this::events);
        on("GET", v22 + "/events/(\\d+)", Auth.USER, c -> json(eventJson(event(c.id(1)))));
        on("DELETE", v22 + "/events/(\\d+)", Auth.USER, c -> {
            requireRight("deleteEvents");
            state.events.remove(event(c.id(1)));
            return noContent();
        });
        on("GET", v22 + "/events/(\\d+)\\.mp4", Auth.USER, c -> media(clip(event(c.id(1))), "video/mp4"));
        on("GET", v22 + "/events/(\\d+)\\.jpg", Auth.NONE, c -> {
            if (!state.accessTokens.containsKey(c.query.get("access_token"))) {
                return error(401, -1, "Unauthorized", "Missing or unknown access_token");
            }
            return media(snapshot(event(c.id(1))), "image/jpeg");
        });
        on("GET", camera + "/recordings", Auth.USER, this::recordings);

        // Daily summary (up.SummaryService): a summary job, read back through the camera's jobs (valmeno.JobsApi)
        on("POST", v21 + "/cameras/(\\d+)/summary", Auth.USER, this::createSummary);
        on("GET", v21 + "/cameras/(\\d+)/jobs", Auth.USER, c -> {
            long cameraId = c.camera().id;
            JsonArray jobs = new JsonArray();
            for (List<JsonObject> kind : List.of(state.summaryJobs, state.upgradeJobs)) {
                for (JsonObject job : kind) {
                    if (job.get("cameraId").getAsLong() == cameraId) jobs.add(job);
                }
            }
            return json(jobs);
        });
        on("GET", v21 + "/cameras/(\\d+)/jobs/([^/]+)", Auth.USER, c -> {
            long cameraId = c.camera().id;
            List<JsonObject> jobs = new ArrayList<>(state.summaryJobs);
            jobs.addAll(state.upgradeJobs);
            for (JsonObject job : jobs) {
                if (job.get("cameraId").getAsLong() == cameraId && job.get("jobId").getAsString().equals(c.path.group(2))) {
                    return json(job);
                }
            }
            return error(404, -1, "Not found", "No job " + c.path.group(2));
        });
        on("GET", v21 + "/cameras/(\\d+)/summary/([^/]+)\\.mp4", Auth.USER, c -> {
            c.camera();
            CloudState.Event video = new CloudState.Event();
            video.fileSize = 64000;
            return media(clip(video), "video/mp4");
        });

        // Where the camera library plays a camera's video from (com.zenvalin.mobile_sdk.api.server.StreamerApi)
        on("GET", camera + "/stream", Auth.USER, this::liveStream);
        on("GET", camera + "/recordings/(\\d+)/stream", Auth.USER, this::recordingStream);
    }

    /** StreamInfo of the live view: 409 (code 14) while the camera is not connected, 404 when it has no stream. */
    private Reply liveStream(Call call) {
        CloudState.Camera camera = call.camera();
        if (!"connected".equals(camera.connectionState)) return error(409, 14, "Device offline", "The camera is not connected");
        if (camera.device.streamUrl == null) return error(404, 4, "Not found", "The camera has no live stream");
        JsonObject info = new JsonObject();
        info.addProperty("url", camera.device.streamUrl);
        info.addProperty("talkUrl", camera.device.talkUrl);
        info.addProperty("audioStreamingMethod", camera.device.audioStreamingMethod == null ? "None" : camera.device.audioStreamingMethod);
        return json(info);
    }

    /** StreamInfo of one of the camera's recordings: its RTSP URL or MP4 chunks; 404 for another camera's or an unplayable one. */
    private Reply recordingStream(Call call) {
        CloudState.Camera camera = call.camera();
        CloudState.Recording recording = null;
        for (CloudState.Recording each : state.recordings) {
            if (each.id == call.id(2) && each.cameraId == camera.id) recording = each;
        }
        if (recording == null) return error(404, 4, "Not found", "No recording " + call.path.group(2) + " of camera " + camera.id);
        if (recording.streamUrl == null && recording.chunks.isEmpty()) {
            return error(404, 4, "Not found", "The recording cannot be played");
        }
        JsonObject info = new JsonObject();
        info.addProperty("url", recording.streamUrl);
        info.addProperty("startMs", recording.startTime);
        info.addProperty("endMs", recording.endTime);
        info.addProperty("ongoing", recording.ongoing);
        JsonArray chunks = new JsonArray();
        recording.chunks.forEach((startMs, url) -> {
            JsonObject chunk = new JsonObject();
            chunk.addProperty("startMs", startMs);
            chunk.addProperty("url", url);
            chunks.add(chunk);
        });
        info.add("chunks", chunks);
        return json(info);
    }

    private static final String[] STATUS_FIELDS = {"id", "connectionState", "recording", "statusDetails", "statusExtra"};
    private static final String[] MODE_FIELDS = {"id", "mode", "previousMode", "modeInfo", "recordingMode"};

    // The exchange

    private void serve(HttpExchange exchange) throws IOException {
        try {
            Reply reply;
            synchronized (state) {
                state.requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
                lastRequest = System.currentTimeMillis();
                if (state.outage == CloudState.Outage.DROP) {
                    return; // closed below without an answer: the client sees the connection end
                }
                reply = state.outage == CloudState.Outage.UNAVAILABLE ? new Reply(503, null) : route(exchange);
            }
            byte[] body = reply.data != null ? reply.data
                    : reply.body == null ? new byte[0] : reply.body.getBytes(StandardCharsets.UTF_8);
            if (body.length > 0) {
                exchange.getResponseHeaders().set("Content-Type", reply.type != null ? reply.type : "application/json; charset=utf-8");
            }
            reply.headers.forEach(exchange.getResponseHeaders()::set);
            exchange.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    private Reply route(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (Route route : routes) {
            Matcher matcher = route.path.matcher(path);
            if (!route.method.equals(method) || !matcher.matches()) continue;
            String token = bearer(exchange.getRequestHeaders().getFirst("Authorization"));
            boolean userToken = token != null && state.accessTokens.containsKey(token);
            boolean anyToken = userToken || (token != null && state.clientTokens.contains(token));
            if ((route.auth == Auth.USER && !userToken) || (route.auth == Auth.ANY_TOKEN && !anyToken)) {
                return error(401, -1, "Unauthorized", "Missing or unknown access token");
            }
            caller = userToken ? state.tokenUsers.getOrDefault(token, state.account) : state.account;
            try {
                return route.handler.handle(new Call(matcher, form(exchange.getRequestURI().getRawQuery()), body, token, exchange.getRequestHeaders()));
            } catch (Fail fail) {
                return fail.reply;
            } catch (Exception e) {
                return error(400, -1, "Bad request", String.valueOf(e));
            }
        }
        return error(404, -1, "Not found", method + " " + path);
    }

    private static String bearer(String header) {
        return header != null && header.startsWith("Bearer ") ? header.substring(7).trim() : null;
    }

    /** Decodes a query or an application/x-www-form-urlencoded body. */
    private static Map<String, String> form(String encoded) {
        Map<String, String> fields = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return fields;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            // a repeated name (a list query) keeps all its values, comma-separated
            fields.merge(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8),
                    (a, b) -> a + "," + b);
        }
        return fields;
    }

    // Answers

    private Reply json(Object value) {
        return new Reply(200, gson.toJson(value));
    }

    private static Reply noContent() {
        return new Reply(204, null);
    }

    /** The app's error body (app.model.ApiError); code -1 when none of the app's codes applies. */
    private Reply error(int status, int code, String title, String detail) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("title", title);
        error.addProperty("detail", detail);
        return new Reply(status, gson.toJson(error));
    }

    private static JsonObject object(String name, JsonElement value) {
        JsonObject object = new JsonObject();
        object.add(name, value);
        return object;
    }

    /** A camera sub-resource; 404 when the camera has none. */
    private <T> T part(T value) {
        if (value == null) throw new Fail(error(404, -1, "Not found", "The camera has no such resource"));
        return value;
    }

    private void requireRight(String right) {
        if (!caller.rights.contains(right)) {
            throw new Fail(error(403, -1, "Forbidden", "The user lacks the right " + right));
        }
    }

    /** Sets the named fields of {@code target} that the body carries; other fields of the body are ignored. */
    private Reply patched(Object target, JsonObject body, String... names) throws ReflectiveOperationException {
        for (String name : names) {
            if (body.has(name)) {
                Field field = target.getClass().getField(name);
                field.set(target, gson.fromJson(body.get(name), field.getGenericType()));
            }
        }
        return noContent();
    }

    /** Deep merge of a JSON patch into a stored JSON object. */
    private static void merge(JsonObject target, JsonObject patch) {
        for (Map.Entry<String, JsonElement> entry : patch.entrySet()) {
            JsonElement old = target.get(entry.getKey());
            if (old != null && old.isJsonObject() && entry.getValue().isJsonObject()) {
                merge(old.getAsJsonObject(), entry.getValue().getAsJsonObject());
            } else {
                target.add(entry.getKey(), entry.getValue());
            }
        }
    }

    // OAuth2

    private Reply token(Call call) {
        Map<String, String> form = form(call.body);
        String grant = String.valueOf(form.get("grant_type"));
        switch (grant) {
            case "password": {
                CloudState.Account account = state.user(String.valueOf(form.get("username")));
                if (account == null) {
                    return error(400, 0, "User not found", "No user with that e-mail address");
                }
                if (!account.password.equals(form.get("password"))) {
                    return error(400, 1, "Wrong password", "The password does not match");
                }
                if (account.blocked) {
                    return error(400, 2, "Account blocked", "The account is blocked");
                }
                return userToken(account);
            }
            case "client_credentials": {
                String access = CloudState.newToken();
                state.clientTokens.add(access);
                JsonObject token = new JsonObject();
                token.addProperty("access_token", access);
                token.addProperty("expires_in", EXPIRES_IN);
                return json(token);
            }
            case "authorization_code":
                if (!state.authorizationCodes.remove(form.get("code"))) {
                    return error(400, -1, "invalid_grant", "Unknown authorization code");
                }
                return userToken(state.account);
            case "refresh_token":
                if (!state.refreshTokens.remove(form.get("refresh_token"))) {
                    return error(400, -1, "invalid_grant", "Unknown refresh token");
                }
                return userToken(state.tokenUsers.getOrDefault(form.get("refresh_token"), state.account));
            default:
                return error(400, -1, "unsupported_grant_type", "Grant type " + grant);
        }
    }

    private Reply userToken(CloudState.Account user) {
        String access = CloudState.newToken();
        String refresh = CloudState.newToken();
        state.accessTokens.put(access, refresh);
        state.refreshTokens.add(refresh);
        state.tokenUsers.put(access, user);
        state.tokenUsers.put(refresh, user);
        JsonObject token = new JsonObject();
        token.addProperty("access_token", access);
        token.addProperty("refresh_token", refresh);
        token.addProperty("expires_in", EXPIRES_IN);
        return json(token);
    }

    private Reply logout(Call call) {
        state.refreshTokens.remove(state.accessTokens.remove(call.token));
        return unregisterPush(call);
    }

    /** v2.0 DELETE tokens/current (push.PushService.unregisterToken): ends this session's push registration; the session stays. */
    private Reply unregisterPush(Call call) {
        state.pushDevices.values().removeIf(device -> call.token.equals(device.get("session").getAsString()));
        return noContent();
    }

    /** POST push/devices: registers the body's device (imei, registrationId, os, appId) for pushes while this session lasts; answers its registration id. */
    private Reply registerPushDevice(Call call) {
        JsonObject device = call.json();
        if (!device.has("imei") || !device.has("registrationId") || !"android".equals(device.get("os").getAsString())) {
            return error(400, -1, "Bad request", "No device id, push token or os");
        }
        device.addProperty("session", call.token);
        state.pushDevices.put(device.get("imei").getAsString(), device);
        return new Reply(200, device.get("registrationId").getAsString());
    }

    // Account

    private JsonObject profile() {
        CloudState.Account account = caller;
        JsonObject profile = new JsonObject();
        profile.addProperty("userId", account.userId);
        profile.addProperty("accountId", account.accountId);
        profile.addProperty("email", account.email);
        profile.addProperty("firstName", account.firstName);
        profile.addProperty("lastName", account.lastName);
        return profile;
    }

    private JsonObject details() {
        CloudState.Account account = caller;
        JsonObject details = new JsonObject();
        details.addProperty("language", account.language);
        details.addProperty("timeZone", account.timeZone);
        details.addProperty("userId", account.userId);
        details.addProperty("accountId", account.accountId);
        details.addProperty("phone", account.phone);
        details.addProperty("companyName", account.companyName);
        details.addProperty("country", account.country);
        return details;
    }

    /** GET credentials with a password header: the credentials when it is the password, else error code 8 (account.model.LoginRequest). */
    private Reply checkPassword(Call call) {
        if (!state.account.password.equals(call.headers.getFirst("password"))) {
            return error(400, 8, "Wrong password", "The password does not match");
        }
        JsonObject credentials = new JsonObject();
        credentials.addProperty("userId", state.account.userId);
        credentials.addProperty("email", state.account.email);
        return json(object("usernameAndPassword", credentials));
    }

    private Reply changePassword(Call call) {
        JsonElement credentials = call.json().get("usernameAndPassword");
        JsonElement password = credentials != null && credentials.isJsonObject()
                ? credentials.getAsJsonObject().get("password") : null;
        if (password == null || password.getAsString().isEmpty()) {
            return error(400, -1, "Bad request", "No new password");
        }
        state.account.password = password.getAsString();
        return noContent();
    }

    private Reply passwordReset(Call call) {
        JsonElement email = call.json().get("email");
        if (email == null) return error(400, -1, "Bad request", "No e-mail address");
        state.passwordResets.add(email.getAsString());
        return noContent();
    }

    // Zones

    private Reply zones(Call call) {
        if (call.id(1) != state.account.accountId) {
            return error(403, -1, "Forbidden", "Not the signed-in account");
        }
        JsonArray zones = new JsonArray();
        for (CloudState.Zone zone : state.zones) {
            JsonObject json = gson.toJsonTree(zone).getAsJsonObject();
            json.add("cameraIds", gson.toJsonTree(state.cameraIds(zone.id)));
            json.addProperty("complete", true);
            zones.add(json);
        }
        return json(zones);
    }

    // Cameras

    /** The camera as app.camera2.Camera reads it, all of it or only the named fields. */
    private JsonObject cameraJson(CloudState.Camera camera, String... fields) {
        JsonObject all = gson.toJsonTree(camera).getAsJsonObject();
        all.remove("device");
        if (fields.length == 0) return all;
        JsonObject some = new JsonObject();
        for (String field : fields) {
            if (all.has(field)) some.add(field, all.get(field));
        }
        return some;
    }

    private JsonArray cameraList(String... fields) {
        JsonArray cameras = new JsonArray();
        for (CloudState.Camera camera : state.cameras) {
            cameras.add(cameraJson(camera, fields));
        }
        return cameras;
    }

    private Reply changeMode(Call call) {
        requireRight("changeArmMode");
        CloudState.Camera camera = call.camera();
        JsonObject body = call.json();
        String mode = body.has("mode") ? body.get("mode").getAsString() : null;
        String recordingMode = body.has("recordingMode") ? body.get("recordingMode").getAsString() : null;
        if ((mode != null && !ARM_MODES.contains(mode)) || (recordingMode != null && !RECORDING_MODES.contains(recordingMode))) {
            return error(400, -1, "Bad request", "Unknown mode");
        }
        if (mode != null && !mode.equals(camera.mode)) {
            camera.previousMode = camera.mode;
            camera.mode = mode;
        }
        if (recordingMode != null) camera.recordingMode = recordingMode;
        return noContent();
    }

    private Reply deleteCamera(Call call) {
        requireRight("deleteCamera");
        CloudState.Camera camera = call.camera();
        if (!state.account.password.equals(call.query.get("password"))) {
            return error(400, 8, "Wrong password", "The password does not match");
        }
        state.cameras.remove(camera);
        return noContent();
    }

    private Reply moveCamera(Call call) {
        requireRight("modifySettings");
        CloudState.Camera camera = call.camera();
        if (state.zone(call.id(2)) == null) {
            return error(404, -1, "Not found", "No zone " + call.path.group(2));
        }
        camera.zoneId = call.id(2);
        return noContent();
    }

    /** POST rest/v1/camera/: adds the camera (name, serialNumber) to the first zone; a known serial number answers that camera, one of another account is refused (302). */
    private Reply addCamera(Call call) {
        JsonObject body = call.json();
        String serial = body.has("serialNumber") ? body.get("serialNumber").getAsString() : null;
        if (serial == null || serial.isEmpty()) {
            return error(400, -1, "Bad request", "No serial number");
        }
        if (state.serialsInOtherAccounts.contains(serial)) {
            return new Reply(409, "{\"errorId\":302}");
        }
        long id = 1;
        for (CloudState.Camera camera : state.cameras) {
            if (serial.equals(camera.device.serialNumber)) return json(cameraJson(camera));
            id = Math.max(id, camera.id + 1);
        }
        CloudState.Camera camera = new CloudState.Camera();
        camera.id = id;
        camera.name = body.has("name") ? body.get("name").getAsString() : serial;
        camera.zoneId = state.zones.isEmpty() ? -1 : state.zones.get(0).id;
        camera.editable = true;
        camera.connectionState = "connected";
        camera.recording = false;
        camera.mode = "disarmed";
        camera.recordingMode = "EventBased";
        camera.device.serialNumber = serial;
        state.cameras.add(camera);
        return new Reply(201, gson.toJson(cameraJson(camera)));
    }

    /** POST zones {name, description, imagePath}: a new empty zone, answered as the zone list writes it. */
    private Reply createZone(Call call) {
        JsonElement name = call.json().get("name");
        if (name == null || name.isJsonNull() || name.getAsString().trim().isEmpty()) {
            return error(400, 3, "Bad request", "No zone name");
        }
        CloudState.Zone zone = state.zone(state.addZone(name.getAsString().trim()));
        JsonObject json = gson.toJsonTree(zone).getAsJsonObject();
        json.add("cameraIds", new JsonArray());
        json.addProperty("complete", true);
        return json(json);
    }

    private Reply renameZone(Call call) {
        CloudState.Zone zone = state.zone(call.id(1));
        JsonElement name = call.json().get("name");
        if (zone == null) return error(404, 4, "Not found", "No zone " + call.path.group(1));
        if (name == null || name.isJsonNull() || name.getAsString().trim().isEmpty()) {
            return error(400, 3, "Bad request", "No zone name");
        }
        zone.name = name.getAsString().trim();
        return noContent();
    }

    /** DELETE zones/{id}: only an empty zone goes (409 while it holds cameras). */
    private Reply deleteZone(Call call) {
        requireRight("modifySettings");
        CloudState.Zone zone = state.zone(call.id(1));
        if (zone == null) return error(404, 4, "Not found", "No zone " + call.path.group(1));
        if (!state.cameraIds(zone.id).isEmpty()) return error(409, -1, "Conflict", "The zone still holds cameras");
        state.zones.remove(zone);
        return noContent();
    }

    /** The camera's firmware versions (app.firmware.FirmwareVersionWrapper); 404 when none is known. */
    private JsonObject firmware(CloudState.Camera camera) {
        JsonObject firmware = part(camera.device.firmware).deepCopy();
        firmware.addProperty("cameraId", camera.id);
        return firmware;
    }

    /** PUT zones/{id}/cameras [ids]: those cameras move into the zone. */
    private Reply putZoneCameras(Call call) {
        requireRight("modifySettings");
        if (state.zone(call.id(1)) == null) return error(404, 4, "Not found", "No zone " + call.path.group(1));
        List<CloudState.Camera> moved = new ArrayList<>();
        for (JsonElement id : JsonParser.parseString(call.body).getAsJsonArray()) {
            CloudState.Camera camera = state.camera(id.getAsLong());
            if (camera == null) return error(404, 4, "Not found", "No camera " + id);
            moved.add(camera);
        }
        for (CloudState.Camera camera : moved) camera.zoneId = call.id(1);
        return noContent();
    }

    /**
     * POST rest/v2.2/cameras {name, deviceTypeId, zoneId, isPnP, hardwareId{mac}}: registers an unclaimed camera.
     * Errors carry the SDK's codes: 3 no name/MAC, 4 unknown MAC or zone, 5 MAC already in an account, 7 no free slot.
     */
    private Reply registerCamera(Call call) {
        JsonObject body = call.json();
        JsonObject hardware = body.has("hardwareId") ? body.getAsJsonObject("hardwareId") : new JsonObject();
        String mac = hardware.has("mac") ? hardware.get("mac").getAsString().toLowerCase() : "";
        String name = body.has("name") && !body.get("name").isJsonNull() ? body.get("name").getAsString().trim() : "";
        if (mac.isEmpty() || name.isEmpty()) return error(400, 3, "Validation error", "Name and MAC address are required");
        for (CloudState.Camera camera : state.cameras) {
            if (mac.equalsIgnoreCase(camera.macAddress)) return error(409, 5, "Duplicate resource", "The camera is already added");
        }
        Integer type = state.unclaimedDevices.get(mac);
        if (type == null) return error(404, 4, "Not found", "No camera with MAC address " + mac);
        long zoneId = body.has("zoneId") ? body.get("zoneId").getAsLong() : -1;
        if (state.zone(zoneId) == null) return error(404, 4, "Not found", "No zone " + zoneId);
        if (state.plan == null || state.cameras.size() >= state.plan.totalSlots) {
            return error(400, 7, "Subscription limits", "No free camera slot");
        }
        long id = 1;
        for (CloudState.Camera camera : state.cameras) id = Math.max(id, camera.id + 1);
        CloudState.Camera camera = new CloudState.Camera();
        camera.id = id;
        camera.name = name;
        camera.zoneId = zoneId;
        camera.macAddress = mac;
        camera.deviceType = type;
        camera.editable = true;
        camera.connectionState = "connected";
        camera.recording = false;
        camera.mode = "disarmed";
        camera.recordingMode = "EventBased";
        state.unclaimedDevices.remove(mac);
        state.cameras.add(camera);
        return new Reply(201, gson.toJson(object("id", gson.toJsonTree(id))));
    }

    // Wi-Fi

    private JsonObject savedNetwork(JsonArray saved, String networkId) {
        for (JsonElement network : saved) {
            JsonElement id = network.getAsJsonObject().get("networkId");
            if (id != null && id.getAsString().equals(networkId)) return network.getAsJsonObject();
        }
        throw new Fail(error(404, -1, "Not found", "No saved network " + networkId));
    }

    /**
     * POST wifi/saved: the body's ssid is saved under the next network id (its password is not kept) and the
     * camera joins it; a network listed in wifiPasswords needs its password.
     */
    private Reply saveWifi(Call call) {
        requireRight("modifySettings");
        JsonArray saved = part(call.camera().device.savedWifi);
        JsonObject body = call.json();
        if (!body.has("ssid")) return error(400, -1, "Bad request", "No ssid");
        String ssid = body.get("ssid").getAsString();
        String password = body.has("password") && !body.get("password").isJsonNull() ? body.get("password").getAsString() : "";
        CloudState.Device device = call.camera().device;
        if (device.wifiPasswords != null && device.wifiPasswords.has(ssid)
                && !device.wifiPasswords.get(ssid).getAsString().equals(password)) {
            return error(400, -1, "Wrong password", "The camera could not join " + ssid);
        }
        int id = 1;
        for (JsonElement network : saved) {
            id = Math.max(id, network.getAsJsonObject().get("networkId").getAsInt() + 1);
        }
        JsonObject network = new JsonObject();
        network.addProperty("networkId", String.valueOf(id));
        network.addProperty("ssid", ssid);
        network.addProperty("secured", !password.isEmpty());
        saved.add(network);
        if (device.wifi != null) { // the camera joins the network it was given
            device.wifi.addProperty("networkId", String.valueOf(id));
            device.wifi.addProperty("ssid", ssid);
            device.wifi.addProperty("state", "Connected");
        }
        return json(new JsonObject());
    }

    /** PUT wifi/saved/{networkId}: the camera connects to that saved network. */
    private Reply joinSavedWifi(Call call) {
        requireRight("modifySettings");
        CloudState.Device device = call.camera().device;
        JsonObject network = savedNetwork(part(device.savedWifi), call.path.group(2));
        JsonObject wifi = part(device.wifi);
        wifi.add("networkId", network.get("networkId"));
        wifi.add("ssid", network.get("ssid"));
        wifi.addProperty("state", "Connected");
        return json(new JsonObject());
    }

    // Events and recordings

    private CloudState.Event event(long id) {
        for (CloudState.Event event : state.events) {
            if (event.id == id) return event;
        }
        throw new Fail(error(404, -1, "Not found", "No event " + id));
    }

    /** The event with its recording's download URL. */
    private JsonObject eventJson(CloudState.Event event) {
        JsonObject json = gson.toJsonTree(event).getAsJsonObject();
        json.add("recording", object("url", gson.toJsonTree(baseUrl() + "rest/v2.2/events/" + event.id + ".mp4")));
        return json;
    }

    private static List<String> list(String commaSeparated) {
        return commaSeparated == null || commaSeparated.isEmpty() ? new ArrayList<>() : Arrays.asList(commaSeparated.split(","));
    }

    /** GET events: the asked cameras' events of the asked types after since, newest first, a page at a time; the Link header names the next page. */
    private Reply events(Call call) throws Exception {
        List<String> cameraIds = list(call.query.get("cameraIds"));
        List<String> types = list(call.query.get("eventTypes"));
        // since: epoch milliseconds (the app's converter writes its Date so)
        long since = Long.parseLong(call.query.getOrDefault("since", String.valueOf(Long.MIN_VALUE)));
        int limit = Math.min(Integer.parseInt(call.query.getOrDefault("limit", "200")), state.eventPageSize);
        int offset = Integer.parseInt(call.query.getOrDefault("offset", "0"));
        List<CloudState.Event> found = new ArrayList<>();
        for (CloudState.Event event : state.events) {
            if ((cameraIds.isEmpty() || cameraIds.contains(String.valueOf(event.cameraId)))
                    && (types.isEmpty() || types.contains(event.eventType)) && event.timestamp > since) {
                found.add(event);
            }
        }
        found.sort((a, b) -> Long.compare(b.timestamp, a.timestamp));
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(found.size(), offset + limit); i++) {
            page.add(eventJson(found.get(i)));
        }
        Reply reply = json(page);
        if (offset + limit < found.size()) {
            StringBuilder next = new StringBuilder(baseUrl() + "rest/v2.2/events?offset=" + (offset + limit));
            for (Map.Entry<String, String> field : call.query.entrySet()) {
                if (field.getKey().equals("offset")) continue;
                next.append('&').append(field.getKey()).append('=')
                        .append(java.net.URLEncoder.encode(field.getValue(), StandardCharsets.UTF_8));
            }
            reply.headers.put("Link", "<" + next + ">; rel=\"next\"");
        }
        return reply;
    }

    /**
     * POST cameras/{id}/summary {minTimestamp, maxTimestamp}: a finished "camera.summary" job on the camera,
     * whose details are the summary video's URL and a text counting the camera's events in that time.
     */
    private Reply createSummary(Call call) throws Exception {
        CloudState.Camera camera = call.camera();
        JsonObject range = call.json();
        java.text.SimpleDateFormat utc = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", java.util.Locale.US);
        long from = utc.parse(range.get("minTimestamp").getAsString()).getTime();
        long to = utc.parse(range.get("maxTimestamp").getAsString()).getTime();
        int count = 0;
        for (CloudState.Event event : state.events) {
            if (event.cameraId == camera.id && event.timestamp >= from && event.timestamp <= to) count++;
        }
        String jobId = "summary-" + (state.summaryJobs.size() + 1);
        JsonObject job = new JsonObject();
        job.addProperty("jobId", jobId);
        job.addProperty("cameraId", camera.id);
        job.addProperty("type", "camera.summary");
        JsonObject details = object("id", gson.toJsonTree(baseUrl() + "rest/v2.1/cameras/" + camera.id + "/summary/" + jobId + ".mp4"));
        details.addProperty("result", count + " events of " + camera.name);
        job.add("jobDetails", details);
        state.summaryJobs.add(job);
        return json(job);
    }

    /** GET cameras/{id}/recordings: at most limit recordings of the camera that end after since, oldest first. */
    private Reply recordings(Call call) {
        long cameraId = call.camera().id;
        long since = Long.parseLong(call.query.getOrDefault("since", "0"));
        List<CloudState.Recording> found = new ArrayList<>();
        for (CloudState.Recording recording : state.recordings) {
            if (recording.cameraId == cameraId && recording.endTime > since) found.add(recording);
        }
        found.sort((a, b) -> Long.compare(a.startTime, b.startTime));
        return json(found.subList(0, Math.min(found.size(), Integer.parseInt(call.query.getOrDefault("limit", "50")))));
    }

    private static Reply media(byte[] data, String type) {
        Reply reply = new Reply(200, null);
        reply.data = data;
        reply.type = type;
        return reply;
    }

    /** The event's clip: an MP4 file-type box, then filler up to its file size (40 kB when it has none). */
    private static byte[] clip(CloudState.Event event) {
        // The clip is only a 24-byte MP4 file-type box followed by filler bytes made from the
        // event id and the offset, so it has the size the app expects but holds no playable
        // footage, unlike a recording from the real server.
        byte[] data = new byte[event.fileSize > 0 ? (int) event.fileSize : 40000];
        byte[] head = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
        System.arraycopy(head, 0, data, 0, head.length);
        for (int i = head.length; i < data.length; i++) data[i] = (byte) (event.id + i);
        return data;
    }

    /** The event's snapshot: a small JPEG in a colour of its own. */
    private static byte[] snapshot(CloudState.Event event) throws IOException {
        return snapshot(event.id);
    }

    /** A small JPEG in a colour of its own for each id (an event's or a camera's). */
    private static byte[] snapshot(long id) throws IOException {
        // Every snapshot in this stub is a plain 64×36 fill whose hue depends only on the id
        // modulo 12 (ids 1 and 13 give the same colour), not a picture taken by the camera as the
        // real server serves.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 36, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D graphics = image.createGraphics();
        graphics.setColor(new java.awt.Color(java.awt.Color.HSBtoRGB((id % 12) / 12f, 0.5f, 0.8f)));
        graphics.fillRect(0, 0, 64, 36);
        graphics.dispose();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }
}
