// Stand-in for a camera, for tests and the start command: reading HTTP and RTSP messages off a socket.
package camerastub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

/** The head and body of one HTTP or RTSP request, and the readers both kinds share. */
final class Wire {
    final String method;
    final String target;
    final String version;
    final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    byte[] body = new byte[0];

    private Wire(String method, String target, String version) {
        this.method = method;
        this.target = target;
        this.version = version;
    }

    String header(String name) {
        return headers.get(name);
    }

    /** Reads a request line and its headers (not the body); null at the end of the stream. */
    static Wire readHead(InputStream in) throws IOException {
        String line;
        do {
            line = readLine(in);
            if (line == null) return null;
        } while (line.isEmpty());
        String[] parts = line.split(" ", 3);
        if (parts.length < 3) throw new IOException("Bad request line: " + line);
        Wire wire = new Wire(parts[0], parts[1], parts[2].trim());
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) wire.headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
        }
        return wire;
    }

    /** Reads the body the headers announce: Content-Length bytes, or chunks. */
    void readBody(InputStream in) throws IOException {
        String length = header("Content-Length");
        if ("chunked".equalsIgnoreCase(header("Transfer-Encoding"))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            while (true) {
                String size = readLine(in);
                if (size == null) throw new IOException("Chunked body ends early");
                int n = Integer.parseInt(size.split(";")[0].trim(), 16);
                if (n == 0) {
                    while ((size = readLine(in)) != null && !size.isEmpty()) {
                        // trailers
                    }
                    break;
                }
                out.write(in.readNBytes(n));
                readLine(in);
            }
            body = out.toByteArray();
        } else if (length != null) {
            int n = Integer.parseInt(length.trim());
            body = in.readNBytes(n);
            if (body.length < n) throw new IOException("Body ends early");
        }
    }

    /** A line without its CR LF (or LF); null at the end of the stream. */
    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream(80);
        int b;
        while ((b = in.read()) != -1 && b != '\n') line.write(b);
        if (b == -1 && line.size() == 0) return null;
        String text = line.toString(StandardCharsets.ISO_8859_1);
        return text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
    }

    /**
     * The body of a tunnel POST: Base64 text in which every RTSP request was encoded on its own,
     * so padding may come in the middle. Decodes it one 4-character group at a time.
     */
    static final class Base64Stream extends InputStream {
        private final InputStream in;
        private byte[] decoded = new byte[0];
        private int next;

        Base64Stream(InputStream in) {
            this.in = in;
        }

        @Override
        public int read() throws IOException {
            while (next >= decoded.length) {
                char[] group = new char[4];
                for (int i = 0; i < 4; ) {
                    int c = in.read();
                    if (c == -1) return -1;
                    if (!Character.isWhitespace(c)) group[i++] = (char) c;
                }
                try {
                    decoded = Base64.getDecoder().decode(new String(group));
                } catch (IllegalArgumentException e) {
                    throw new IOException("Bad Base64 in tunnel: " + new String(group), e);
                }
                next = 0;
            }
            return decoded[next++] & 0xFF;
        }
    }
}
