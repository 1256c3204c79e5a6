// Stand-in for Qiniu's upload servers (the zone query at uc.qbox.me and the form upload at upload.qiniup.com and
// the zone's other upload hosts), which cannot be reached here. The real Qiniu Android SDK talks to it unchanged:
// the JVM's proxy settings (http/https.proxyHost and proxyPort) point at this process. A CONNECT to a Qiniu host
// ends in this process's own TLS (a certificate for *.qiniup.com and *.qbox.me, which the app's JVM trusts through
// javax.net.ssl.trustStore); plain requests to Qiniu hosts are answered here; requests to other hosts go on to the
// next proxy (the backend stand-in). Zone query: the upload hosts of its one zone. Form upload (token, key, crc32,
// file): checks the token's policy (scope, deadline; the signature needs the account's secret key, which only the
// app's backend holds) and the crc32, keeps the file under DIR/bucket/key and answers {"key","hash"} with Qiniu's
// etag of the bytes received. It runs in its own JVM: a TLS server inside the Robolectric sandbox fails.
// Run: java stubs/qiniu/QiniuUpload.java PORT KEYSTORE DIR [NEXT_PROXY_PORT]
//   KEYSTORE: PKCS12, password changeit (build-res.sh makes target/qiniu/server.p12 and the trust store beside it).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class QiniuUpload {
    static final String PASSWORD = "changeit";
    static final int BLOCK = 4 * 1024 * 1024;
    static final String[] DOMAINS = {".qiniup.com", ".qbox.me"};
    /** The upload hosts of the one zone (z0) that the zone query names for every bucket. */
    static final String ZONE = "{\"ttl\":86400,\"up\":{"
            + "\"acc\":{\"main\":[\"upload.qiniup.com\"],\"backup\":[\"upload-nb.qiniup.com\"]},"
            + "\"old_acc\":{\"main\":[\"upload.qbox.me\"]},"
            + "\"src\":{\"main\":[\"up.qiniup.com\"],\"backup\":[\"up-nb.qiniup.com\"]},"
            + "\"old_src\":{\"main\":[\"up.qbox.me\"]}}}";

    private final File dir;
    private final SecureRandom random = new SecureRandom();

    private QiniuUpload(File dir) {
        this.dir = dir;
    }

    public static void main(String[] args) throws Exception {
        QiniuUpload qiniu = new QiniuUpload(new File(args[2]));
        InetAddress loopback = InetAddress.getLoopbackAddress();
        HttpServer plain = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        HttpsServer tls = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        tls.setHttpsConfigurator(new HttpsConfigurator(sslContext(args[1])));
        for (HttpServer server : new HttpServer[]{plain, tls}) {
            server.createContext("/", qiniu::handle);
            server.start();
        }
        int next = args.length > 3 ? Integer.parseInt(args[3]) : -1;
        ServerSocket proxy = new ServerSocket(Integer.parseInt(args[0]), 50, loopback);
        System.out.println("qiniu upload stand-in listening on port " + proxy.getLocalPort());
        System.out.flush();
        while (true) {
            Socket client = proxy.accept();
            new Thread(() -> route(client, plain.getAddress().getPort(), tls.getAddress().getPort(), next)).start();
        }
    }

    private static SSLContext sslContext(String keystore) throws IOException, GeneralSecurityException {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(managers.getKeyManagers(), null, null);
        return context;
    }

    // ---- the proxy ----

    /** Reads a request's head and joins the client to the server that answers it. */
    private static void route(Socket client, int plain, int tls, int next) {
        try {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            for (int last = 0, b; last != 0x0d0a0d0a; last = last << 8 | b) {
                if ((b = in.read()) < 0) throw new IOException("closed before the request head ended");
                head.write(b);
            }
            String[] line = head.toString("ISO-8859-1").split(" ", 3);
            boolean connect = "CONNECT".equals(line[0]);
            String host = connect ? line[1].replaceAll(":\\d+$", "") : URI.create(line[1]).getHost();
            boolean qiniu = host != null && Arrays.stream(DOMAINS).anyMatch(host::endsWith);
            int port = qiniu ? (connect ? tls : plain) : (connect ? -1 : next);
            OutputStream out = client.getOutputStream();
            if (port < 0) {
                out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                client.close();
                return;
            }
            Socket server = new Socket(InetAddress.getLoopbackAddress(), port);
            if (connect) {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            } else {
                server.getOutputStream().write(head.toByteArray());
            }
            new Thread(() -> pipe(server, client)).start();
            pipe(client, server);
        } catch (IOException | IllegalArgumentException e) {
            close(client);
        }
    }

    /** Copies from one socket to the other until either ends, then closes both. */
    private static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
            // the other side closed
        }
        close(from);
        close(to);
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    // ---- the upload server ----

    static final class Fail extends Exception {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String body;
        try {
            String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
            if ("GET".equals(method) && "/v2/query".equals(path)) {
                String query = ex.getRequestURI().getQuery();
                if (query == null || !query.matches("(.*&)?ak=[^&]+.*") || !query.matches("(.*&)?bucket=[^&]+.*")) {
                    throw new Fail(400, "ak and bucket are required");
                }
                body = ZONE;
            } else if ("POST".equals(method) && "/".equals(path)) {
                body = upload(ex);
            } else {
                throw new Fail(404, "no such api");
            }
        } catch (Fail f) {
            status = f.status;
            body = "{\"error\":\"" + f.getMessage() + "\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        byte[] reqId = new byte[12];
        random.nextBytes(reqId);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.getResponseHeaders().set("X-Reqid", Base64.getUrlEncoder().withoutPadding().encodeToString(reqId));
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A form upload: keeps the file under its bucket and key, answers the key and the file's etag. */
    private String upload(HttpExchange ex) throws IOException, Fail {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (!boundary.find()) throw new Fail(400, "multipart/form-data required");
        Map<String, byte[]> form = multipart(ex.getRequestBody().readAllBytes(), boundary.group(1));
        byte[] file = form.get("file");
        String token = text(form.get("token")), key = text(form.get("key"));
        if (file == null || token == null || key == null) throw new Fail(400, "file, token and key are required");
        String bucket = bucket(token, key);
        if (form.containsKey("crc32")) {
            CRC32 crc = new CRC32();
            crc.update(file);
            if (!String.valueOf(crc.getValue()).equals(text(form.get("crc32")))) throw new Fail(406, "crc32 not match");
        }
        File kept = new File(new File(dir, bucket), key);
        kept.getParentFile().mkdirs();
        Files.write(kept.toPath(), file);
        return "{\"key\":\"" + key.replace("\\", "\\\\").replace("\"", "\\\"") + "\",\"hash\":\"" + etag(file) + "\"}";
    }

    /** The bucket of an upload token "accessKey:sign:policy" whose policy allows this key now. */
    private static String bucket(String token, String key) throws Fail {
        String[] parts = token.split(":");
        String policy;
        try {
            policy = parts.length == 3 ? new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8) : "";
        } catch (IllegalArgumentException e) {
            policy = "";
        }
        Matcher scope = Pattern.compile("\"scope\"\\s*:\\s*\"([^\"]*)\"").matcher(policy);
        Matcher deadline = Pattern.compile("\"deadline\"\\s*:\\s*(\\d+)").matcher(policy);
        if (!scope.find() || !deadline.find()) throw new Fail(401, "bad token");
        if (Long.parseLong(deadline.group(1)) < System.currentTimeMillis() / 1000) throw new Fail(401, "expired token");
        String[] bucketAndKey = scope.group(1).split(":", 2);
        if (bucketAndKey.length == 2 && !bucketAndKey[1].equals(key)) throw new Fail(403, "key doesn't match scope");
        return bucketAndKey[0];
    }

    /** The parts of a multipart/form-data body by field name. */
    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> form = new HashMap<>();
        byte[] all = new byte[body.length + 2];
        all[0] = '\r';
        all[1] = '\n';
        System.arraycopy(body, 0, all, 2, body.length);
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = {'\r', '\n', '\r', '\n'};
        for (int at = indexOf(all, delimiter, 0); at >= 0; ) {
            int start = at + delimiter.length;
            int headEnd = indexOf(all, blank, start);
            int next = headEnd < 0 ? -1 : indexOf(all, delimiter, headEnd);
            if (next < 0) break;
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"")
                    .matcher(new String(all, start, headEnd - start, StandardCharsets.UTF_8));
            if (name.find()) form.put(name.group(1), Arrays.copyOfRange(all, headEnd + blank.length, next));
            at = next;
        }
        return form;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static String text(byte[] field) {
        return field == null ? null : new String(field, StandardCharsets.UTF_8);
    }

    /** Qiniu's etag: 0x16 and the SHA-1 of data up to 4 MiB, else 0x96 and the SHA-1 of its blocks' SHA-1s. */
    static String etag(byte[] data) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            byte[] digest;
            byte prefix;
            if (data.length <= BLOCK) {
                prefix = 0x16;
                digest = sha1.digest(data);
            } else {
                prefix = (byte) 0x96;
                MessageDigest blocks = MessageDigest.getInstance("SHA-1");
                for (int i = 0; i < data.length; i += BLOCK) {
                    blocks.update(sha1.digest(Arrays.copyOfRange(data, i, Math.min(data.length, i + BLOCK))));
                }
                digest = blocks.digest();
            }
            byte[] tag = new byte[digest.length + 1];
            tag[0] = prefix;
            System.arraycopy(digest, 0, tag, 1, digest.length);
            return Base64.getUrlEncoder().encodeToString(tag);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
