// Stand-in for the cloud server, for tests and the start command: the HTTP server and its routes.
package cloudstub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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

        Call(Matcher path, Map<String, String> query, String body, String token) {
            this.path = path;
            this.query = query;
            this.body = body;
            this.token = token;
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

    public void stop() {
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
        on("PATCH", v23 + "/users/self", Auth.USER, c -> patched(state.account, c.json(), "email", "firstName", "lastName"));
        on("GET", v23 + "/users/self/details", Auth.USER, c -> json(details()));
        on("PATCH", v23 + "/users/self/details", Auth.USER,
                c -> patched(state.account, c.json(), "phone", "companyName", "country", "language", "timeZone"));
        on("GET", v23 + "/users/self/credentials", Auth.USER, this::checkPassword);
        on("PATCH", v23 + "/users/self/credentials", Auth.USER, this::changePassword);
        on("GET", v24 + "/users/self/status", Auth.USER, c -> json(state.account.status));
        on("PATCH", v24 + "/users/self/status", Auth.USER, c -> {
            state.account.status = c.json();
            return noContent();
        });
        on("GET", v24 + "/users/self/featureFlags", Auth.USER, c -> json(state.account.featureFlags));
        on("GET", v21 + "/users/self/rights", Auth.USER, c -> json(object("rights", gson.toJsonTree(caller.rights))));
        on("DELETE", v21 + "/users/self/tokens/current", Auth.USER, this::logout);
        on("DELETE", v20 + "/users/self/tokens/current", Auth.USER, this::logout);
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

        // Cameras (api.CameraService2)
        on("GET", v22 + "/cameras", Auth.USER, c -> json(cameraList()));
        on("GET", v24 + "/cameras/all/location", Auth.USER, c -> json(cameraList("id", "timezone", "location")));
        on("GET", v23 + "/cameras/all/status", Auth.USER, c -> json(cameraList(STATUS_FIELDS)));
        on("GET", v22 + "/cameras/all/mode", Auth.USER, c -> json(cameraList(MODE_FIELDS)));
        on("POST", "/rest/v1/camera/", Auth.USER, this::addCamera);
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
        on("POST", camera + "/ptz", Auth.USER, c -> {
            c.camera();
            return noContent();
        });
        on("PUT", camera + "/zone/(\\d+)", Auth.USER, this::moveCamera);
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
    }

    private static final String[] STATUS_FIELDS = {"id", "connectionState", "recording", "statusDetails", "statusExtra"};
    private static final String[] MODE_FIELDS = {"id", "mode", "previousMode", "modeInfo", "recordingMode"};

    // The exchange

    private void serve(HttpExchange exchange) throws IOException {
        try {
            Reply reply;
            synchronized (state) {
                state.requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
                if (state.outage == CloudState.Outage.DROP) {
                    return; // closed below without an answer: the client sees the connection end
                }
                reply = state.outage == CloudState.Outage.UNAVAILABLE ? new Reply(503, null) : route(exchange);
            }
            byte[] body = reply.body == null ? new byte[0] : reply.body.getBytes(StandardCharsets.UTF_8);
            if (body.length > 0) {
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            }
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
                return route.handler.handle(new Call(matcher, form(exchange.getRequestURI().getRawQuery()), body, token));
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
            fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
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
        return noContent();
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

    /** GET credentials?password=: the credentials when it is the password, else error code 8 (account.model.LoginRequest). */
    private Reply checkPassword(Call call) {
        if (!state.account.password.equals(call.query.get("password"))) {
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

    /** POST rest/v1/camera/: adds the camera (name, serialNumber) to the first zone; a known serial number answers that camera. */
    private Reply addCamera(Call call) {
        JsonObject body = call.json();
        String serial = body.has("serialNumber") ? body.get("serialNumber").getAsString() : null;
        if (serial == null || serial.isEmpty()) {
            return error(400, -1, "Bad request", "No serial number");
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

    // Wi-Fi

    private JsonObject savedNetwork(JsonArray saved, String networkId) {
        for (JsonElement network : saved) {
            JsonElement id = network.getAsJsonObject().get("networkId");
            if (id != null && id.getAsString().equals(networkId)) return network.getAsJsonObject();
        }
        throw new Fail(error(404, -1, "Not found", "No saved network " + networkId));
    }

    /** POST wifi/saved: the body's ssid is saved under the next network id (its password is not kept). */
    private Reply saveWifi(Call call) {
        requireRight("modifySettings");
        JsonArray saved = part(call.camera().device.savedWifi);
        JsonObject body = call.json();
        if (!body.has("ssid")) return error(400, -1, "Bad request", "No ssid");
        int id = 1;
        for (JsonElement network : saved) {
            id = Math.max(id, network.getAsJsonObject().get("networkId").getAsInt() + 1);
        }
        JsonObject network = new JsonObject();
        network.addProperty("networkId", String.valueOf(id));
        network.addProperty("ssid", body.get("ssid").getAsString());
        network.addProperty("secured", body.has("password") && !body.get("password").getAsString().isEmpty());
        saved.add(network);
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
}
