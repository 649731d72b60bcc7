/*
 * Stand-in for the app's backend (its own small program, not app code; not served anywhere): an
 * in-memory HTTP server for the /bdz/api/v1 routes the app calls (rules and state in Rules).
 * The app's URLs name made-up hosts and stay as they are: start() points the JVM's proxy settings
 * (http/https.proxyHost and proxyPort) at this server on 127.0.0.1, so every request arrives here
 * as a proxy request ("GET http://host//bdz/api/v1/...?..."), or for an https:// URL as
 * "CONNECT host:443": that is answered 200 and then spoken to in TLS, with a certificate for the host
 * made once per JVM by the JDK's own keytool (the app's HTTP client trusts any certificate but
 * checks that it names the host). It notes which routes were asked for in plain HTTP. WeChat's API
 * (https://api.weixin.qq.com/sns/...) is answered the same way, by WeChatApi.
 */
package backend;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.Clock;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class StubBackend {

    /** Time source for days, the 22:00 draws and record times; tests may replace it. */
    public static volatile Clock clock = Clock.systemDefaultZone();

    private static final String[] PROXY_KEYS = {"http.proxyHost", "http.proxyPort", "https.proxyHost",
            "https.proxyPort", "http.nonProxyHosts"};
    private static final Map<String, SSLContext> tls = new HashMap<>();

    private final ServerSocket server;
    private final Rules rules = new Rules();
    private final WeChatApi weChat = new WeChatApi();
    private final Set<String> plainPaths = ConcurrentHashMap.newKeySet();
    private volatile boolean unavailable;

    private StubBackend() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
    }

    /** Starts a server with empty state on a free port and routes the JVM's HTTP(S) through it. */
    public static StubBackend start() {
        try {
            StubBackend backend = new StubBackend();
            daemon(backend::acceptLoop);
            String port = String.valueOf(backend.getPort());
            String[] values = {"127.0.0.1", port, "127.0.0.1", port, ""}; // nothing bypasses the proxy
            for (int i = 0; i < values.length; i++) System.setProperty(PROXY_KEYS[i], values[i]);
            return backend;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** A login code of WeChat's API for the WeChat account, as the WeChat app gets one for a user. */
    public String weChatCode(String account, String nickname) {
        return weChat.issueCode(account, nickname);
    }

    /** While set, every request is answered 503 Service Unavailable, as by a backend that is down. */
    public void setUnavailable(boolean unavailable) {
        this.unavailable = unavailable;
    }

    /** Whether a request for this route (as in "user/login") came in plain HTTP, not in TLS. */
    public boolean heardInPlainText(String route) {
        return plainPaths.contains("/bdz/api/v1/" + route);
    }

    public void stop() {
        for (String key : PROXY_KEYS) System.clearProperty(key);
        try {
            server.close();
        } catch (IOException ignored) {
        }
    }

    private void acceptLoop() {
        while (true) {
            try {
                Socket socket = server.accept();
                daemon(() -> serve(socket));
            } catch (IOException closed) {
                return;
            }
        }
    }

    private static void daemon(Runnable run) {
        Thread thread = new Thread(run, "stub-backend");
        thread.setDaemon(true);
        thread.start();
    }

    /** One request a connection; a CONNECT turns the same socket into TLS and reads it there. */
    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            String[] line = readLine(in).split(" ");
            boolean overTls = "CONNECT".equals(line[0]);
            Map<String, String> headers = readHeaders(in);
            if (overTls) {
                out.write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                String host = line[1].substring(0, line[1].lastIndexOf(':'));
                SSLSocket ssl = (SSLSocket) tls(host).getSocketFactory().createSocket(s, host, s.getPort(), true);
                ssl.setUseClientMode(false);
                in = new BufferedInputStream(ssl.getInputStream());
                out = ssl.getOutputStream();
                line = readLine(in).split(" ");
                headers = readHeaders(in);
            }
            answer(line[1], headers, in, out, overTls);
        } catch (IOException | RuntimeException dropped) {
            // the client went away or sent no request line; nothing to answer
        }
    }

    private void answer(String target, Map<String, String> headers, InputStream in, OutputStream out,
            boolean overTls) throws IOException {
        byte[] body = readBody(headers, in);
        if (unavailable) {
            out.write("HTTP/1.1 503 Service Unavailable\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                    .getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            return;
        }
        if (target.startsWith("http://") || target.startsWith("https://")) {
            int slash = target.indexOf('/', target.indexOf("://") + 3);
            target = slash < 0 ? "/" : target.substring(slash);
        }
        int q = target.indexOf('?');
        String path = (q < 0 ? target : target.substring(0, q)).replaceAll("/+", "/");
        if (!overTls) plainPaths.add(path);
        Map<String, String> params = new HashMap<>();
        if (q >= 0) parseForm(target.substring(q + 1), params);
        String type = headers.getOrDefault("content-type", "");
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        } else if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0], params);
        }
        String json = path.startsWith("/sns/") ? weChat.handle(path, params) : rules.handle(path, params);
        byte[] bytes = (json == null ? "{\"message\":\"not found\"}" : json).getBytes(StandardCharsets.UTF_8);
        String head = "HTTP/1.1 " + (json == null ? "404 Not Found" : "200 OK")
                + "\r\nContent-Type: application/json;charset=UTF-8\r\nContent-Length: " + bytes.length
                + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(bytes);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') line.write(b);
        }
        if (b == -1 && line.size() == 0) throw new IOException("end of stream");
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new HashMap<>();
        for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
            int colon = line.indexOf(':');
            if (colon > 0) headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
        }
        return headers;
    }

    private static byte[] readBody(Map<String, String> headers, InputStream in) throws IOException {
        byte[] body = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0").trim())];
        new DataInputStream(in).readFully(body);
        return body;
    }

    private static void parseForm(String form, Map<String, String> params) throws IOException {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + boundary.replace("\"", "")))) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) continue;
            String value = part.substring(head + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            String key = part.substring(name + 6, part.indexOf('"', name + 6));
            params.put(key, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    /** A key pair and self-signed certificate for the host, made once per JVM with the JDK's keytool. */
    private static synchronized SSLContext tls(String host) throws IOException {
        if (tls.containsKey(host)) return tls.get(host);
        Path dir = Files.createTempDirectory("stub-backend");
        Path store = dir.resolve("stub.p12");
        Path log = dir.resolve("keytool.log");
        char[] pass = "stubpass".toCharArray();
        try {
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                    "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=" + host, "-ext", "SAN=dns:" + host, "-storetype", "PKCS12",
                    "-keystore", store.toString(),
                    "-storepass", "stubpass", "-keypass", "stubpass")
                    .redirectErrorStream(true).redirectOutput(log.toFile()).start();
            if (keytool.waitFor() != 0) throw new IOException("keytool: " + new String(Files.readAllBytes(log)));
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store.toFile())) {
                keyStore.load(in, pass);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, pass);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            tls.put(host, context);
            return context;
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        } finally {
            Files.deleteIfExists(store);
            Files.deleteIfExists(log);
            Files.deleteIfExists(dir);
        }
    }
}
