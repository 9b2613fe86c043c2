// Stand-in for a camera, for tests and the start command: one RTSP conversation and the RTP it streams.
package camerastub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One RTSP control conversation, over a plain or TLS socket or an HTTP(S) tunnel, with RTP and
 * RTCP interleaved ("$", channel, length) on the stream that carries the responses. Every SETUP
 * without a Session header opens a new session (the SDK gives each track its own). Live streams
 * run in real time; recordings start where PLAY's Range says, run at the pace of Speed (else
 * Scale, kept within 0.1-16) and end with an RTCP BYE.
 */
final class RtspConnection {
    private static final Pattern INTERLEAVED = Pattern.compile("interleaved=(\\d+)-(\\d+)");
    private static final Pattern NPT = Pattern.compile("npt\\s*=\\s*([0-9.]+)\\s*-");
    private static final int MAX_PAYLOAD = 1400;

    private final CameraStub stub;
    private final String base;
    private final OutputStream out;
    private final Random random = new Random();
    private final Map<String, List<Track>> sessions = new ConcurrentHashMap<>();
    private final Track[] tracks = new Track[3];
    private final Object lock = new Object();

    private String path;
    private CameraStub.Recording recording;
    private boolean mjpeg;
    private boolean aac;
    private long liveStart;
    private long position;
    private double rate = 1;
    private boolean resync = true;
    private long baseNanos;
    private long baseMedia;
    private volatile boolean closed;
    private Thread streamer;

    /** One track (1 video, 2 audio) as set up: its interleaved channels and RTP counters. */
    private static final class Track {
        final int id;
        final int rtp;
        final int rtcp;
        final int ssrc;
        final int timeOffset;
        final int pt;
        final int clockPerMs;
        int seq;
        boolean playing;

        Track(int id, int rtp, int rtcp, int ssrc, int pt, int clockPerMs) {
            this.id = id;
            this.rtp = rtp;
            this.rtcp = rtcp;
            this.ssrc = ssrc;
            this.pt = pt;
            this.clockPerMs = clockPerMs;
            this.timeOffset = 1 + (ssrc & 0xFFFF);   // RTP time never 0: the SDK skips a 0 timestamp
        }
    }

    /** @param base the scheme, host and port the Content-Base names, e.g. rtsp://127.0.0.1:5000 */
    RtspConnection(CameraStub stub, String base, OutputStream out) {
        this.stub = stub;
        this.base = base;
        this.out = out;
    }

    /** Answers first (when not null), then the requests read from in until it ends; the connection stays open. */
    void serve(Wire first, InputStream in) throws IOException {
        Wire request = first;
        while (!closed && (request != null || (request = Wire.readHead(in)) != null)) {
            request.readBody(in);
            stub.record("RTSP", request);
            handle(request);
            request = null;
        }
    }

    void close() {
        synchronized (lock) {
            closed = true;
            lock.notifyAll();
        }
    }

    private void handle(Wire request) throws IOException {
        String cseq = request.header("CSeq");
        if (cseq == null) {
            respond(null, 400, "Bad Request", "", null);
            return;
        }
        String target = request.target.replaceFirst("^[a-zA-Z]+://[^/]*", "");
        int query = target.indexOf('?');
        if (query >= 0) target = target.substring(0, query);
        target = target.replaceAll("^/+|/+$", "");
        int trackId = 0;
        int slash = target.lastIndexOf('/');
        String last = target.substring(slash + 1);
        if (last.toLowerCase(Locale.ROOT).startsWith("trackid=")) {
            trackId = parseInt(last.substring(8));
            target = slash < 0 ? "" : target.substring(0, slash);
        }
        String sessionId = request.header("Session");
        if (sessionId != null) sessionId = sessionId.split(";")[0].trim();
        List<Track> session = sessionId == null ? null : sessions.get(sessionId);

        switch (request.method.toUpperCase(Locale.ROOT)) {
            case "OPTIONS":
                respond(cseq, 200, "OK", "Public: OPTIONS, DESCRIBE, SETUP, PLAY, PAUSE, TEARDOWN, "
                        + "GET_PARAMETER, NEXT_FRAME, PREV_FRAME\r\n" + sessionHeader(sessionId, session), null);
                break;
            case "GET_PARAMETER":
            case "SET_PARAMETER":
                respond(cseq, 200, "OK", sessionHeader(sessionId, session), null);
                break;
            case "DESCRIBE":
                describe(cseq, target);
                break;
            case "SETUP":
                setup(cseq, request, target, trackId, sessionId, session);
                break;
            case "PLAY":
                if (session == null) {
                    respond(cseq, 454, "Session Not Found", "", null);
                } else {
                    play(cseq, request, sessionId, session);
                }
                break;
            case "PAUSE":
                if (session == null) {
                    respond(cseq, 454, "Session Not Found", "", null);
                } else {
                    synchronized (lock) {
                        for (Track track : session) track.playing = false;
                        lock.notifyAll();
                    }
                    respond(cseq, 200, "OK", sessionHeader(sessionId, session), null);
                }
                break;
            case "TEARDOWN":
                if (session != null) {
                    synchronized (lock) {
                        sessions.remove(sessionId);
                        for (Track track : session) {
                            track.playing = false;
                            tracks[track.id] = null;
                        }
                        lock.notifyAll();
                    }
                }
                // This stub answers 200 even when the Session header is missing or names no known
                // session, whereas RFC 2326 defines 454 Session Not Found for an unknown session
                // identifier.
                respond(cseq, 200, "OK", "", null);
                break;
            case "NEXT_FRAME":
            case "PREV_FRAME":
                step(cseq, request.method.toUpperCase(Locale.ROOT).startsWith("NEXT") ? 1 : -1, sessionId, session);
                break;
            default:
                respond(cseq, 501, "Not Implemented", "", null);
        }
    }

    private void describe(String cseq, String target) throws IOException {
        Integer failure = target.isEmpty() ? Integer.valueOf(404) : stub.failures.get(target);
        if (failure != null) {
            respond(cseq, failure, "Failed", "", null);
            return;
        }
        CameraStub.Recording found = stub.recordings.get(target);
        String sdp;
        synchronized (lock) {
            path = target;
            recording = found;
            mjpeg = stub.mjpegPaths.contains(target);
            aac = stub.aacPaths.contains(target);
            liveStart = System.currentTimeMillis();
            position = 0;
            sdp = found != null ? Media.sdp(found.startMs, found.lengthMs, true, mjpeg, aac)
                    : Media.sdp(liveStart, 0, false, mjpeg, aac);
        }
        respond(cseq, 200, "OK", "Content-Base: " + base + "/" + target + "/\r\nContent-Type: application/sdp\r\n", sdp);
    }

    private void setup(String cseq, Wire request, String target, int trackId, String sessionId, List<Track> session)
            throws IOException {
        if (path == null || !target.equals(path) || (trackId != Media.VIDEO_TRACK && trackId != Media.AUDIO_TRACK)) {
            respond(cseq, 404, "Not Found", "", null);
            return;
        }
        if (sessionId != null && session == null) {
            respond(cseq, 454, "Session Not Found", "", null);
            return;
        }
        String transport = request.header("Transport");
        Matcher channels = transport == null ? null : INTERLEAVED.matcher(transport);
        // Only RTP interleaved on this RTSP connection is offered. A Transport without TCP or
        // without an interleaved range, such as plain UDP unicast, gets 461 here, although RFC
        // 2326 also defines UDP delivery.
        if (channels == null || !transport.contains("TCP") || !channels.find()) {
            respond(cseq, 461, "Unsupported Transport", "", null);
            return;
        }
        boolean video = trackId == Media.VIDEO_TRACK;
        Track track = new Track(trackId, parseInt(channels.group(1)), parseInt(channels.group(2)), random.nextInt(),
                video ? (mjpeg ? Media.MJPEG_PT : Media.VIDEO_PT) : (aac ? Media.AAC_PT : Media.AUDIO_PT),
                video ? 90 : (aac ? Media.AAC_RATE / 1000 : 8));
        synchronized (lock) {
            if (session == null) {
                sessionId = String.format("%08X", random.nextInt() & 0x7FFFFFFF);
                session = new ArrayList<>();
                sessions.put(sessionId, session);
            }
            session.add(track);
            tracks[trackId] = track;
        }
        // The 60-second timeout is only announced. Nothing in this stub expires a session, so a
        // client that never sends keep-alives still keeps its session until TEARDOWN, unlike a
        // server that enforces the timeout.
        respond(cseq, 200, "OK", "Session: " + sessionId + ";timeout=60\r\n"
                + String.format("Transport: RTP/AVP/TCP;unicast;interleaved=%d-%d;ssrc=%08X\r\n",
                track.rtp, track.rtcp, track.ssrc), null);
    }

    private void play(String cseq, Wire request, String sessionId, List<Track> session) throws IOException {
        String range;
        String scaleHeader = "";
        synchronized (lock) {
            if (recording != null) {
                Matcher npt = NPT.matcher(String.valueOf(request.header("Range")));
                if (npt.find()) {
                    long ms = (long) (Double.parseDouble(npt.group(1)) * 1000);
                    position = Math.max(0, Math.min(ms, recording.lengthMs)) / Media.FRAME_MS * Media.FRAME_MS;
                }
                String pace = request.header("Speed") != null ? request.header("Speed") : request.header("Scale");
                if (pace != null) {
                    try {
                        // A Speed or Scale below 0.1 is raised to 0.1. This includes the negative
                        // Scale that RFC 2326 uses for reverse play, so in this stub a recording
                        // only plays forward and PREV_FRAME is the only way back.
                        rate = Math.max(0.1, Math.min(16, Double.parseDouble(pace.trim())));
                    } catch (NumberFormatException e) {
                        respond(cseq, 400, "Bad Request", sessionHeader(sessionId, session), null);
                        return;
                    }
                    scaleHeader = String.format(Locale.US, "%s: %.3f\r\n",
                            request.header("Speed") != null ? "Speed" : "Scale", rate);
                }
                range = String.format(Locale.US, "npt=%.3f-%.3f", position / 1000.0, recording.lengthMs / 1000.0);
            } else {
                boolean wasPlaying = false;
                for (Track track : tracks) wasPlaying |= track != null && track.playing;
                if (!wasPlaying) position = (System.currentTimeMillis() - liveStart) / Media.AUDIO_MS * Media.AUDIO_MS;
                range = String.format(Locale.US, "npt=%.3f-", position / 1000.0);
            }
        }
        StringBuilder info = new StringBuilder();
        for (Track track : session) {
            if (info.length() > 0) info.append(',');
            info.append(String.format(Locale.US, "url=%s/%s/trackID=%d;seq=%d;rtptime=%d", base, path, track.id,
                    (track.seq + 1) & 0xFFFF, rtpTime(track, position)));
        }
        respond(cseq, 200, "OK", sessionHeader(sessionId, session) + "Range: " + range + "\r\n" + scaleHeader
                + "RTP-Info: " + info + "\r\n", null);
        synchronized (lock) {
            for (Track track : session) track.playing = true;
            resync = true;
            if (streamer == null) {
                streamer = new Thread(this::stream, "camerastub-rtp");
                streamer.setDaemon(true);
                streamer.start();
            }
            lock.notifyAll();
        }
    }

    /** Shows the picture one frame after (or before) the current one, paused or not. */
    private void step(String cseq, int direction, String sessionId, List<Track> session) throws IOException {
        if (session == null) {
            respond(cseq, 454, "Session Not Found", "", null);
            return;
        }
        List<byte[]> packets = new ArrayList<>();
        synchronized (lock) {
            long next = (position / Media.FRAME_MS + direction) * Media.FRAME_MS;
            long end = recording != null ? recording.lengthMs - Media.FRAME_MS : Long.MAX_VALUE;
            position = Math.max(0, Math.min(next, end));
            resync = true;
            if (tracks[Media.VIDEO_TRACK] != null) video(tracks[Media.VIDEO_TRACK], position, packets);
        }
        respond(cseq, 200, "OK", sessionHeader(sessionId, session), null);
        write(packets);
    }

    /** The loop that sends RTP while any track plays: 20 ms of sound a step, a picture every 100 ms. */
    private void stream() {
        List<byte[]> packets = new ArrayList<>();
        while (true) {
            packets.clear();
            synchronized (lock) {
                if (closed) return;
                Track video = tracks[Media.VIDEO_TRACK];
                Track audio = tracks[Media.AUDIO_TRACK];
                boolean videoOn = video != null && video.playing;
                boolean audioOn = audio != null && audio.playing;
                if (!videoOn && !audioOn) {
                    resync = true;
                    waitQuietly(0);
                    continue;
                }
                if (resync) {
                    baseNanos = System.nanoTime();
                    baseMedia = position;
                    resync = false;
                }
                double pace = recording != null ? rate : 1;
                long wait = baseNanos + (long) ((position - baseMedia) * 1_000_000L / pace) - System.nanoTime();
                if (wait > 1_000_000L) {
                    waitQuietly(wait / 1_000_000L);
                    continue;
                }
                if (recording != null && position >= recording.lengthMs) {
                    for (Track track : tracks) {
                        if (track != null && track.playing) {
                            // This BYE (version 2, one SSRC, length 1) is the only RTCP packet the
                            // stub ever sends. No sender reports go out, unlike an RTP sender
                            // under RFC 3550, so a client gets no RTCP mapping from RTP time to
                            // wall-clock time.
                            packets.add(interleave(track.rtcp, new byte[]{(byte) 0x81, (byte) 203, 0, 1,
                                    (byte) (track.ssrc >> 24), (byte) (track.ssrc >> 16), (byte) (track.ssrc >> 8),
                                    (byte) track.ssrc}));
                            track.playing = false;
                        }
                    }
                } else {
                    long aacMs = (position + Media.AAC_MS - 1) / Media.AAC_MS * Media.AAC_MS;   // next AAC frame
                    if (audioOn && !aac) packets.add(rtp(audio, true, position, Media.sound(position)));
                    if (audioOn && aac && aacMs < position + Media.AUDIO_MS) {
                        packets.add(rtp(audio, true, aacMs, aacPayload(Media.aacFrame())));
                    }
                    if (videoOn && position % Media.FRAME_MS == 0) video(video, position, packets);
                    position += Media.AUDIO_MS;
                }
            }
            write(packets);
        }
    }

    private void waitQuietly(long ms) {
        try {
            lock.wait(ms);
        } catch (InterruptedException e) {
            closed = true;
        }
    }

    /** RFC 3640 AAC-hbr: AU-headers-length 16 bits, one AU header (13-bit size, 3-bit index 0), the AU. */
    private static byte[] aacPayload(byte[] frame) {
        byte[] payload = new byte[4 + frame.length];
        payload[1] = 16;
        payload[2] = (byte) (frame.length >> 5);
        payload[3] = (byte) (frame.length << 3);
        System.arraycopy(frame, 0, payload, 4, frame.length);
        return payload;
    }

    /** The picture at media time ms: one RTP packet, or FU-A fragments (RTP/JPEG fragments) when it is large. */
    private void video(Track track, long ms, List<byte[]> packets) {
        if (mjpeg) {
            byte[] scan = Media.jpegScan(ms);
            for (int offset = 0; offset < scan.length; offset += MAX_PAYLOAD - 8) {
                int n = Math.min(MAX_PAYLOAD - 8, scan.length - offset);
                byte[] payload = new byte[8 + n];   // RFC 2435 main header: fragment offset, type 1, Q, size / 8
                payload[1] = (byte) (offset >> 16);
                payload[2] = (byte) (offset >> 8);
                payload[3] = (byte) offset;
                payload[4] = 1;
                payload[5] = Media.JPEG_Q;
                payload[6] = Media.WIDTH / 8;
                payload[7] = Media.HEIGHT / 8;
                System.arraycopy(scan, offset, payload, 8, n);
                packets.add(rtp(track, offset + n == scan.length, ms, payload));
            }
            return;
        }
        byte[] nal = Media.picture(ms);
        if (nal.length <= MAX_PAYLOAD) {
            packets.add(rtp(track, true, ms, nal));
            return;
        }
        for (int offset = 1; offset < nal.length; offset += MAX_PAYLOAD - 2) {
            int n = Math.min(MAX_PAYLOAD - 2, nal.length - offset);
            byte[] fragment = new byte[n + 2];
            fragment[0] = (byte) ((nal[0] & 0xE0) | 28);
            fragment[1] = (byte) ((offset == 1 ? 0x80 : 0) | (offset + n == nal.length ? 0x40 : 0) | (nal[0] & 0x1F));
            System.arraycopy(nal, offset, fragment, 2, n);
            packets.add(rtp(track, offset + n == nal.length, ms, fragment));
        }
    }

    private byte[] rtp(Track track, boolean marker, long ms, byte[] payload) {
        int pt = track.pt;
        int seq = ++track.seq & 0xFFFF;
        long ts = rtpTime(track, ms);
        byte[] packet = new byte[12 + payload.length];
        packet[0] = (byte) 0x80;
        packet[1] = (byte) ((marker ? 0x80 : 0) | pt);
        packet[2] = (byte) (seq >> 8);
        packet[3] = (byte) seq;
        for (int i = 0; i < 4; i++) {
            packet[4 + i] = (byte) (ts >> (24 - 8 * i));
            packet[8 + i] = (byte) (track.ssrc >> (24 - 8 * i));
        }
        System.arraycopy(payload, 0, packet, 12, payload.length);
        return interleave(track.rtp, packet);
    }

    private static long rtpTime(Track track, long ms) {
        return (track.timeOffset + ms * track.clockPerMs) & 0xFFFFFFFFL;
    }

    private static byte[] interleave(int channel, byte[] packet) {
        byte[] frame = new byte[4 + packet.length];
        frame[0] = '$';
        frame[1] = (byte) channel;
        frame[2] = (byte) (packet.length >> 8);
        frame[3] = (byte) packet.length;
        System.arraycopy(packet, 0, frame, 4, packet.length);
        return frame;
    }

    private static String sessionHeader(String sessionId, List<Track> session) {
        return session == null ? "" : "Session: " + sessionId + ";timeout=60\r\n";
    }

    private void respond(String cseq, int code, String reason, String headers, String body) throws IOException {
        ByteArrayOutputStream response = new ByteArrayOutputStream();
        byte[] content = body == null ? new byte[0] : body.getBytes(StandardCharsets.US_ASCII);
        String head = "RTSP/1.0 " + code + " " + reason + "\r\n"
                + (cseq != null ? "CSeq: " + cseq + "\r\n" : "")
                + "Server: camerastub\r\n" + headers
                + (content.length > 0 ? "Content-Length: " + content.length + "\r\n" : "") + "\r\n";
        response.write(head.getBytes(StandardCharsets.US_ASCII));
        response.write(content);
        write(List.of(response.toByteArray()));
    }

    private void write(List<byte[]> chunks) {
        if (chunks.isEmpty()) return;
        synchronized (out) {
            try {
                for (byte[] chunk : chunks) out.write(chunk);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }
    }

    private static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
