// Stand-in for a camera, for tests and the start command: the listeners, the HTTP and SSDP answers and the state tests set and read.
package camerastub;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * A camera on 127.0.0.1, on two ephemeral ports: a plain one and a TLS one (certificate
 * src/main/res/raw/nubo_cam.crt, key stubs/camera/nubo_cam.key, or a key and certificate the caller gives;
 * left out when they are not found).
 * Each port tells by the first request what a connection is: RTSP (RTP interleaved), the two
 * halves of the RTSP-over-HTTP tunnel (GET and POST, matched by x-sessioncookie), or a plain
 * HTTP request: the doorbell CGI (digest auth), the camera's identification CGI and UPnP
 * description, the push-to-talk upload, or the local API (X-ClientSecret).
 * A third, UDP, port answers SSDP searches (M-SEARCH) as the camera would on its network, with its
 * UPnP description's URL.
 */
public final class CameraStub {
    /** How the SDK reaches an RTSP stream; each gives a URL form of {@link #rtspUrl}. */
    public enum Transport {
        /** RTSP over TCP on the plain port (the SDK itself uses this only for port 554). */
        TCP,
        /** rtspHttp:// - tunnelled over HTTP on the plain port. */
        HTTP_TUNNEL,
        /** rtspHttps:// - tunnelled over HTTPS on the TLS port. */
        HTTPS_TUNNEL,
        /** rtspSsl:// - RTSP over a TLS socket on the TLS port. */
        TLS
    }

    /** A recorded clip served under a path: its epoch start and its length. */
    public static final class Recording {
        public final long startMs;
        public final long lengthMs;

        public Recording(long startMs, long lengthMs) {
            this.startMs = startMs;
            this.lengthMs = lengthMs;
        }
    }

    /** A Wi-Fi network the doorbell sees, and the password that joins it. */
    public static final class Wifi {
        public final String ssid;
        public final String encryption;
        public final int linkQuality;
        public final String password;

        public Wifi(String ssid, String encryption, int linkQuality, String password) {
            this.ssid = ssid;
            this.encryption = encryption;
            this.linkQuality = linkQuality;
            this.password = password;
        }
    }

    /** A request the camera received: "RTSP" or "HTTP", method, target as sent, headers, body. */
    public static final class Received {
        public final String protocol;
        public final String method;
        public final String target;
        public final Map<String, String> headers;
        public final byte[] body;

        Received(String protocol, Wire wire) {
            this.protocol = protocol;
            this.method = wire.method;
            this.target = wire.target;
            this.headers = Collections.unmodifiableMap(wire.headers);
            this.body = wire.body;
        }

        @Override
        public String toString() {
            return protocol + " " + method + " " + target;
        }
    }

    private static final String REALM = "Login to camerastub";
    private static final Pattern DIGEST_PARAM = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^,\\s]*))");
    private static final Pattern CHUNK = Pattern.compile("/chunks/(.+)/(\\d{1,9})\\.mp4");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d{1,9})-(\\d{0,9})");
    /** Length of each MP4 chunk of a recording (the last one may be shorter). */
    public static final long CHUNK_MS = 1000;

    // --- State tests may set and read ---

    /** The bearer token the RTSP tunnel and talk accept; null accepts any non-empty one. */
    public volatile String accessToken;
    /** The doorbell's login (HTTP digest). */
    public volatile String doorbellUser = "admin";
    public volatile String doorbellPassword = "admin";
    /** The networks the doorbell's Wi-Fi scan reports. */
    public final List<Wifi> visibleWifi = new CopyOnWriteArrayList<>(List.of(
            new Wifi("Home", "WPA2-PSK", 80, "secret123"),
            new Wifi("Neighbour", "WPA2-PSK", 35, "other-pass")));
    /** What the doorbell was last told to join (setConfig WLan.eth2.*); null until then. */
    public volatile String joinedSsid;
    public volatile String joinedEncryption;
    public volatile String joinedPassword;
    /** Whether the Nubo camera's mobile (SIM) connection is up (local setup API). */
    public volatile boolean mobileConnected;
    /** The doorbell's and camera's identity. */
    public volatile String macAddress = "02:00:00:12:34:56";
    public volatile String deviceType = "IPC-STUB1";
    public volatile String manufacturer = "Stand-in";
    public volatile String serialNumber = "STUB0000001";
    /** The last PnP settings (panasonic.Kind1.* of setConfig) without their prefix. */
    public final Map<String, String> pnpSettings = new ConcurrentHashMap<>();
    /** The X-ClientSecret the local API accepts; null accepts any. */
    public volatile String clientSecret;
    /** Recordings by path (e.g. "recordings/7"); any other path is a live stream. */
    public final Map<String, Recording> recordings = new ConcurrentHashMap<>();
    /** Paths whose pictures are JPEG (RFC 2435) instead of H.264, and paths whose sound is AAC (RFC 3640) instead of G.711. */
    public final Set<String> mjpegPaths = ConcurrentHashMap.newKeySet();
    public final Set<String> aacPaths = ConcurrentHashMap.newKeySet();
    /** RTSP status code DESCRIBE answers for a path (e.g. 404, 401), instead of the stream. */
    public final Map<String, Integer> failures = new ConcurrentHashMap<>();
    /** Every request, in arrival order. */
    public final List<Received> received = new CopyOnWriteArrayList<>();
    /** The mu-law sound pushed to the talk URL. */
    public final ByteArrayOutputStream talkAudio = new ByteArrayOutputStream();

    private final ServerSocket plain;
    private final ServerSocket tls;
    private final DatagramSocket search;
    private final SSLContext sslContext;
    private final Map<String, RtspConnection> tunnels = new ConcurrentHashMap<>();
    private final Set<String> nonces = ConcurrentHashMap.newKeySet();
    private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();
    private volatile boolean stopped;

    private CameraStub(SSLContext sslContext) throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        this.sslContext = sslContext;
        plain = new ServerSocket(0, 50, loopback);
        tls = sslContext == null ? null : sslContext.getServerSocketFactory().createServerSocket(0, 50, loopback);
        accept(plain, "rtsp://127.0.0.1:" + plain.getLocalPort());
        if (tls != null) accept(tls, "rtsp://127.0.0.1:" + tls.getLocalPort());
        search = new DatagramSocket(0, loopback);
        Thread searches = new Thread(this::answerSearches, "camerastub-ssdp");
        searches.setDaemon(true);
        searches.start();
    }

    /** Starts the camera, finding its TLS key and certificate under the working directory. */
    public static CameraStub start() throws IOException {
        return start(Paths.get(System.getProperty("user.dir")));
    }

    /** Starts the camera; projectDir holds stubs/camera/nubo_cam.key and src/main/res/raw/nubo_cam.crt. */
    public static CameraStub start(Path projectDir) throws IOException {
        Path key = projectDir.resolve("stubs/camera/nubo_cam.key");
        Path cert = projectDir.resolve("src/main/res/raw/nubo_cam.crt");
        return new CameraStub(Files.exists(key) && Files.exists(cert) ? serverContext(key, cert) : null);
    }

    /** Starts the camera with the given TLS key and certificate (e.g. ones a test makes). */
    public static CameraStub start(PrivateKey key, Certificate certificate) throws IOException {
        return new CameraStub(serverContext(key, certificate));
    }

    /** Closes both ports and every open connection. */
    public void stop() {
        stopped = true;
        closeQuietly(plain);
        closeQuietly(tls);
        closeQuietly(search);
        for (RtspConnection connection : tunnels.values()) connection.close();
        for (Socket socket : sockets) closeQuietly(socket);
    }

    public int port() {
        return plain.getLocalPort();
    }

    /** The UDP port that answers SSDP searches. */
    public int searchPort() {
        return search.getLocalPort();
    }

    /** The TLS port; IllegalStateException when the key or certificate was not found. */
    public int tlsPort() {
        if (tls == null) throw new IllegalStateException("No TLS: key or certificate not found");
        return tls.getLocalPort();
    }

    /** The URL of the stream at path (a live camera, or a recording added to {@link #recordings}). */
    public String rtspUrl(Transport transport, String path) {
        String clean = path.replaceAll("^/+", "");
        switch (transport) {
            case TCP:
                return "rtsp://127.0.0.1:" + port() + "/" + clean;
            case HTTP_TUNNEL:
                return "rtspHttp://127.0.0.1:" + port() + "/" + clean;
            case HTTPS_TUNNEL:
                return "rtspHttps://127.0.0.1:" + tlsPort() + "/" + clean;
            default:
                return "rtspSsl://127.0.0.1:" + tlsPort() + "/" + clean;
        }
    }

    /** The HTTP-tunnel URL of the stream at path: the plain form the SDK takes on any port. */
    public String rtspUrl(String path) {
        return rtspUrl(Transport.HTTP_TUNNEL, path);
    }

    /** Adds a recording under path and returns its tunnel URL. */
    public String addRecording(String path, long startMs, long lengthMs) {
        recordings.put(path.replaceAll("^/+|/+$", ""), new Recording(startMs, lengthMs));
        return rtspUrl(path);
    }

    /** http://127.0.0.1:port/ - the doorbell CGI, the identification CGI, UPnP and talk. */
    public String httpBaseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** https://127.0.0.1:tlsPort/ - the same over TLS (the local API's form). */
    public String httpsBaseUrl() {
        return "https://127.0.0.1:" + tlsPort() + "/";
    }

    /** The HTTP URL of MP4 chunk index (each {@link #CHUNK_MS} long) of the recording at path; 404 past its end. */
    public String chunkUrl(String path, int index) {
        return httpBaseUrl() + "chunks/" + path.replaceAll("^/+|/+$", "") + "/" + index + ".mp4";
    }

    /** Where push-to-talk posts its sound (StreamInfo.talkUrl). */
    public String talkUrl() {
        return httpBaseUrl() + "talk";
    }

    /** A client context that trusts the camera's certificate (for HTTPS tunnels and rtspSsl://). */
    public SSLContext clientSslContext() {
        if (sslContext == null) throw new IllegalStateException("No TLS: key or certificate not found");
        return sslContext;
    }

    /**
     * Makes this JVM's default TLS clients trust the camera (SSLContext default, HttpsURLConnection
     * socket factory) and sets HttpsURLConnection's default host name check to accept 127.0.0.1:
     * the JDK's own default refuses every name, and the SDK's tunnel asks it for its POST socket.
     */
    public void installClientTls() {
        SSLContext.setDefault(clientSslContext());
        HttpsURLConnection.setDefaultSSLSocketFactory(clientSslContext().getSocketFactory());
        HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> "127.0.0.1".equals(host));
    }

    public List<Received> received(String method) {
        List<Received> found = new ArrayList<>();
        for (Received request : received) {
            if (request.method.equalsIgnoreCase(method)) found.add(request);
        }
        return found;
    }

    void record(String protocol, Wire wire) {
        received.add(new Received(protocol, wire));
    }

    private static SSLContext serverContext(Path key, Path cert) throws IOException {
        try {
            String pem = Files.readString(key).replaceAll("-----[A-Z ]+-----|\\s", "");
            PrivateKey privateKey = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem)));
            Certificate certificate;
            try (InputStream in = Files.newInputStream(cert)) {
                certificate = CertificateFactory.getInstance("X.509").generateCertificate(in);
            }
            return serverContext(privateKey, certificate);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Cannot load the camera's key and certificate", e);
        }
    }

    private static SSLContext serverContext(PrivateKey privateKey, Certificate certificate) throws IOException {
        try {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null, null);
            store.setKeyEntry("camera", privateKey, new char[0], new Certificate[]{certificate});
            store.setCertificateEntry("ca", certificate);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, new char[0]);
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(store);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
            return context;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Cannot load the camera's key and certificate", e);
        }
    }

    private void accept(ServerSocket server, String rtspBase) {
        Thread thread = new Thread(() -> {
            while (!stopped) {
                try {
                    Socket socket = server.accept();
                    sockets.add(socket);
                    Thread worker = new Thread(() -> serve(socket, rtspBase), "camerastub-conn");
                    worker.setDaemon(true);
                    worker.start();
                } catch (IOException e) {
                    if (!stopped) e.printStackTrace();
                }
            }
        }, "camerastub-accept");
        thread.setDaemon(true);
        thread.start();
    }

    /** Answers each M-SEARCH (ssdp:discover) for the root device or for all devices with where its UPnP description is. */
    private void answerSearches() {
        byte[] buffer = new byte[2048];
        while (!stopped) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                search.receive(packet);
                Wire request = Wire.readHead(new ByteArrayInputStream(packet.getData(), 0, packet.getLength()));
                if (request == null) continue;
                record("SSDP", request);
                String target = String.valueOf(request.header("ST"));
                if (!"M-SEARCH".equals(request.method) || !"\"ssdp:discover\"".equals(request.header("MAN"))
                        || !(target.equals("upnp:rootdevice") || target.equals("ssdp:all"))) continue;
                byte[] answer = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\n"
                        + "LOCATION: " + httpBaseUrl() + "upnpdevicedesc.xml\r\nSERVER: camerastub UPnP/1.0\r\n"
                        + "ST: upnp:rootdevice\r\nUSN: uuid:" + serialNumber + "::upnp:rootdevice\r\n\r\n")
                        .getBytes(StandardCharsets.US_ASCII);
                search.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
            } catch (IOException e) {
                if (!stopped) e.printStackTrace();
            }
        }
    }

    private void serve(Socket socket, String rtspBase) {
        try {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            Wire first = Wire.readHead(in);
            if (first == null) return;
            if (first.version.startsWith("RTSP/")) {
                RtspConnection rtsp = new RtspConnection(this, rtspBase, out);
                try {
                    rtsp.serve(first, in);
                } finally {
                    rtsp.close();
                }
            } else if ("GET".equals(first.method) && first.header("x-sessioncookie") != null) {
                tunnelGet(first, in, out, rtspBase);
            } else if ("POST".equals(first.method) && String.valueOf(first.header("Content-Type"))
                    .startsWith("application/x-rtsp-tunnelled")) {
                tunnelPost(first, in);
            } else {
                first.readBody(in);
                record("HTTP", first);
                answer(first, out);
            }
        } catch (IOException e) {
            // The peer went away.
        } finally {
            sockets.remove(socket);
            closeQuietly(socket);
        }
    }

    /** The GET half of a tunnel: answers 200 and keeps the body open for RTSP responses and RTP. */
    private void tunnelGet(Wire get, InputStream in, OutputStream out, String rtspBase) throws IOException {
        record("HTTP", get);
        String cookie = get.header("x-sessioncookie");
        if (!tokenAccepted(get.header("Authorization"))) {
            out.write(("HTTP/1.0 401 Unauthorized\r\nContent-Length: 0\r\nConnection: close\r\n\r\n")
                    .getBytes(StandardCharsets.US_ASCII));
            out.flush();
            return;
        }
        RtspConnection rtsp = new RtspConnection(this, rtspBase, out);
        tunnels.put(cookie, rtsp);
        try {
            out.write(("HTTP/1.0 200 OK\r\nServer: camerastub\r\nContent-Type: application/x-rtsp-tunnelled\r\n"
                    + "Cache-Control: no-cache\r\nPragma: no-cache\r\nConnection: close\r\n\r\n")
                    .getBytes(StandardCharsets.US_ASCII));
            out.flush();
            while (in.read() != -1) {
                // Nothing more comes on the GET; wait for the client to close it.
            }
        } finally {
            tunnels.remove(cookie, rtsp);
            rtsp.close();
        }
    }

    /** The POST half of a tunnel: Base64-coded RTSP requests for the GET with the same cookie. */
    private void tunnelPost(Wire post, InputStream in) throws IOException {
        record("HTTP", post);
        RtspConnection rtsp = tunnels.get(String.valueOf(post.header("x-sessioncookie")));
        if (rtsp == null || !tokenAccepted(post.header("Authorization"))) return;
        rtsp.serve(null, new Wire.Base64Stream(in));
    }

    private boolean tokenAccepted(String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer ")) return false;
        String token = authorization.substring(7).trim();
        return accessToken == null ? !token.isEmpty() && !"null".equals(token) : accessToken.equals(token);
    }

    // --- Plain HTTP requests ---

    private void answer(Wire request, OutputStream out) throws IOException {
        String path = request.target;
        String query = "";
        int mark = path.indexOf('?');
        if (mark >= 0) {
            query = path.substring(mark + 1);
            path = path.substring(0, mark);
        }
        Map<String, String> params = parseQuery(query);
        String action = params.getOrDefault("action", "");
        String body;
        String type = "text/plain";
        int code = 200;

        if (path.startsWith("/api/")) {
            // The Nubo camera's local setup API (device.DeviceApi); the Wi-Fi is checked against visibleWifi.
            String json = new String(request.body, StandardCharsets.UTF_8);
            com.google.gson.JsonObject in = json.trim().startsWith("{")
                    ? com.google.gson.JsonParser.parseString(json).getAsJsonObject() : new com.google.gson.JsonObject();
            String ssid = in.has("ssid") ? in.get("ssid").getAsString() : null;
            String password = in.has("password") ? in.get("password").getAsString() : "";
            Wifi network = null;
            for (Wifi wifi : visibleWifi) if (wifi.ssid.equals(ssid)) network = wifi;
            if (path.equals("/api/serial")) {
                respond(out, 200, "application/json", "{\"serialNumber\":\"" + serialNumber + "\"}", null);
            } else if (path.equals("/api/mobile/status")) {
                respond(out, 200, "application/json", "{\"connected\":" + mobileConnected + "}", null);
            } else if (path.equals("/api/connection")) {
                boolean up = "wifi".equals(params.get("type")) ? wifiJoined() : mobileConnected;
                respond(out, 200, "text/plain", up ? "connected" : "disconnected", null);
            } else if (path.equals("/api/wifi/validate") && request.method.equals("POST")) {
                // status 0: joinable; 1: no such network; 2: wrong password
                int status = network == null ? 1 : network.password == null || network.password.equals(password) ? 0 : 2;
                respond(out, 200, "application/json", "{\"status\":" + status + "}", null);
            } else if (path.equals("/api/wifi/config") && request.method.equals("POST") && ssid != null) {
                joinedSsid = ssid;
                joinedPassword = password;
                respond(out, 200, "text/plain", "ok", null);
            } else {
                respond(out, 404, "application/json", "{\"error\":\"no such endpoint\"}", null);
            }
            return;
        }
        if (request.header("X-ClientSecret") != null) {
            // The Nubo camera's local API: its Retrofit interface declares no endpoint yet.
            boolean secretOk = clientSecret == null || clientSecret.equals(request.header("X-ClientSecret"));
            respond(out, secretOk ? 404 : 401, "application/json",
                    secretOk ? "{\"error\":\"no such endpoint\"}" : "{\"error\":\"bad client secret\"}", null);
            return;
        }
        if (path.equals("/talk") && request.method.equals("POST")) {
            if (!tokenAccepted(request.header("Authorization"))) {
                respond(out, 401, type, "Unauthorized\r\n", null);
                return;
            }
            synchronized (talkAudio) {
                talkAudio.write(request.body);
            }
            respond(out, 200, type, "OK\r\n", null);
            return;
        }
        Matcher chunk = CHUNK.matcher(path);
        if (chunk.matches() && request.method.equals("GET")) {
            Recording clip = recordings.get(chunk.group(1));
            long from = Long.parseLong(chunk.group(2)) * CHUNK_MS;
            if (clip == null || from >= clip.lengthMs) {
                respond(out, 404, type, "Not Found\r\n", null);
                return;
            }
            byte[] mp4 = Mp4.chunk(from, Math.min(CHUNK_MS, clip.lengthMs - from));
            Matcher range = RANGE.matcher(String.valueOf(request.header("Range")));
            if (!range.matches()) {
                respond(out, 200, "video/mp4", mp4, "Accept-Ranges: bytes\r\n");
                return;
            }
            int first = Integer.parseInt(range.group(1));
            int last = range.group(2).isEmpty() ? mp4.length - 1 : Math.min(Integer.parseInt(range.group(2)), mp4.length - 1);
            if (first > last) {
                respond(out, 416, type, "Range Not Satisfiable\r\n", "Content-Range: bytes */" + mp4.length + "\r\n");
                return;
            }
            respond(out, 206, "video/mp4", java.util.Arrays.copyOfRange(mp4, first, last + 1),
                    "Content-Range: bytes " + first + "-" + last + "/" + mp4.length + "\r\n");
            return;
        }
        if (path.equals("/cgi-bin/magicBox.cgi") && action.equals("getDeviceType")) {
            respond(out, 200, type, "type=" + deviceType + "\r\n", null);
            return;
        }
        if (path.equals("/upnpdevicedesc.xml") || path.equals("/upnp_device_desc.xml")) {
            respond(out, 200, "text/xml", "<?xml version=\"1.0\"?>\r\n<root><device>"
                    + "<manufacturer>" + manufacturer + "</manufacturer>"
                    + "<modelNumber>" + deviceType + "</modelNumber>"
                    + "<serialNumber>" + serialNumber + "</serialNumber>"
                    + "<macAddress>" + macAddress + "</macAddress>"
                    + "<presentationURL>" + httpBaseUrl() + "</presentationURL>"
                    + "</device></root>\r\n", null);
            return;
        }
        if (path.equals("/cgi-bin/configManager.cgi") && action.equals("setConfig")
                && params.keySet().stream().anyMatch(k -> k.startsWith("panasonic."))) {
            params.forEach((k, v) -> {
                if (k.startsWith("panasonic.Kind1.")) pnpSettings.put(k.substring(16), v);
            });
            respond(out, 200, type, "OK\r\n", null);
            return;
        }

        // The doorbell CGI, behind HTTP digest.
        boolean doorbell = path.equals("/cgi-bin/configManager.cgi") || path.equals("/cgi-bin/netApp.cgi")
                || path.equals("/cgi-bin/wlan.cgi");
        if (!doorbell) {
            respond(out, 404, type, "Not Found\r\n", null);
            return;
        }
        if (!digestAccepted(request)) {
            String nonce = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
            nonces.add(nonce);
            respond(out, 401, type, "Unauthorized\r\n", "WWW-Authenticate: Digest realm=\"" + REALM
                    + "\", qop=\"auth\", nonce=\"" + nonce + "\", opaque=\"camerastub\"\r\n");
            return;
        }
        if (path.equals("/cgi-bin/netApp.cgi") && action.equals("getInterfaces")) {
            body = "netInterface[0].Name=eth0\r\nnetInterface[0].Type=Normal\r\n"
                    + "netInterface[0].PhysicalAddress=" + macAddress.replace("02:", "06:") + "\r\n"
                    + "netInterface[1].Name=eth2\r\nnetInterface[1].Type=Wireless\r\n"
                    + "netInterface[1].PhysicalAddress=" + macAddress + "\r\n";
        } else if (path.equals("/cgi-bin/wlan.cgi") && action.equals("scanWlanDevices")) {
            StringBuilder text = new StringBuilder("found=" + visibleWifi.size() + "\r\n");
            int i = 0;
            for (Wifi wifi : visibleWifi) {
                text.append("wlanDevice[").append(i).append("].SSID=").append(wifi.ssid).append("\r\n")
                        .append("wlanDevice[").append(i).append("].EncrAlgr=").append(wifi.encryption).append("\r\n")
                        .append("wlanDevice[").append(i).append("].LinkQuality=").append(wifi.linkQuality).append("\r\n");
                i++;
            }
            body = text.toString();
        } else if (action.equals("getConfig") && "WLan".equals(params.get("name"))) {
            body = "table.WLan.eth2.Enable=true\r\n"
                    + "table.WLan.eth2.ConnectEnable=" + (joinedSsid != null) + "\r\n"
                    + "table.WLan.eth2.LinkEnable=" + (joinedSsid != null) + "\r\n"
                    + "table.WLan.eth2.SSID=" + (joinedSsid != null ? joinedSsid : "") + "\r\n"
                    + "table.WLan.eth2.Encryption=" + (joinedEncryption != null ? joinedEncryption : "Off") + "\r\n"
                    + "table.WLan.eth2.LinkStatus=" + (wifiJoined() ? "Connected" : "Disconnected") + "\r\n";
        } else if (action.equals("getConfig") && "Network".equals(params.get("name"))) {
            body = "table.Network.DefaultInterface=eth2\r\ntable.Network.Hostname=camerastub\r\n"
                    + "table.Network.eth2.IPAddress=127.0.0.1\r\ntable.Network.eth2.PhysicalAddress=" + macAddress + "\r\n";
        } else if (action.equals("setConfig") && request.method.equals("POST")) {
            joinedSsid = params.get("WLan.eth2.SSID");
            joinedEncryption = params.get("WLan.eth2.Encryption");
            joinedPassword = params.get("WLan.eth2.Keys[0]");
            body = "OK\r\n";
        } else {
            code = 400;
            body = "Error\r\nBad Request!\r\n";
        }
        respond(out, code, type, body, null);
    }

    /** Whether the last network the doorbell was told to join is visible and the password fits. */
    public boolean wifiJoined() {
        for (Wifi wifi : visibleWifi) {
            if (wifi.ssid.equals(joinedSsid)) return wifi.password == null || wifi.password.equals(joinedPassword);
        }
        return false;
    }

    private boolean digestAccepted(Wire request) {
        String header = request.header("Authorization");
        if (header == null || !header.regionMatches(true, 0, "Digest ", 0, 7)) return false;
        Map<String, String> p = new LinkedHashMap<>();
        Matcher matcher = DIGEST_PARAM.matcher(header.substring(7));
        while (matcher.find()) p.put(matcher.group(1).toLowerCase(Locale.ROOT),
                matcher.group(2) != null ? matcher.group(2) : matcher.group(3));
        if (!doorbellUser.equals(p.get("username")) || !REALM.equals(p.get("realm"))
                || !nonces.contains(String.valueOf(p.get("nonce"))) || !request.target.equals(p.get("uri"))) {
            return false;
        }
        String ha1 = md5(doorbellUser + ":" + REALM + ":" + doorbellPassword);
        String ha2 = md5(request.method + ":" + p.get("uri"));
        String expected = p.get("qop") != null
                ? md5(ha1 + ":" + p.get("nonce") + ":" + p.get("nc") + ":" + p.get("cnonce") + ":" + p.get("qop") + ":" + ha2)
                : md5(ha1 + ":" + p.get("nonce") + ":" + ha2);
        return expected.equals(p.get("response"));
    }

    private static void respond(OutputStream out, int code, String type, String body, String headers) throws IOException {
        respond(out, code, type, body.getBytes(StandardCharsets.UTF_8), headers);
    }

    private static void respond(OutputStream out, int code, String type, byte[] content, String headers) throws IOException {
        String reason = code == 200 ? "OK" : code == 206 ? "Partial Content" : code == 401 ? "Unauthorized"
                : code == 404 ? "Not Found" : "Error";
        out.write(("HTTP/1.1 " + code + " " + reason + "\r\nServer: camerastub\r\nContent-Type: " + type
                + "\r\nContent-Length: " + content.length + "\r\nConnection: close\r\n"
                + (headers != null ? headers : "") + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(content);
        out.flush();
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void closeQuietly(AutoCloseable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (Exception e) {
            // Already closed.
        }
    }
}
