/*
 * Each accepted socket gets a pooled session that relays either a SOCKS5 CONNECT or a request
 * starting with an uppercase letter to the internal HttpServer, and closes anything else. There,
 * exchange parses the request into a Req and runs dispatch while holding the Store's monitor, so
 * handlers never run at the same time, then writes back the handler's JsonObject or Resp. Every
 * client and back socket is tracked in a shared set so that stop can close it. The routes are
 * filled in the constructor, before either listener starts.
 */
package standin.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in server for the app's backend (it stands in for the real API server, which is not
 * available; see shared/api.md). It binds 127.0.0.1 only and never connects anywhere but to
 * itself.
 * <ul>
 * <li>The front is a SOCKS5 listener (no authentication, CONNECT to an IPv4 address, a domain name
 * or an IPv6 address). Every CONNECT target is recorded ({@link #connects()}); the connection is
 * then relayed to the internal HTTP server, so the HTTP the app sends after the CONNECT reply is
 * answered here whatever host it named.</li>
 * <li>The internal HTTP server ({@link #httpPort()}) also takes plain HTTP directly, and so does
 * the SOCKS port when what arrives is not a SOCKS5 greeting.</li>
 * <li>Requests are routed on what follows the last "public/api/" in the path; the host and any
 * "~user/MyGST/..." prefix are ignored.</li>
 * </ul>
 * Start: {@code StandInServer.start(port)} (0 = a free port), or {@code main} with the port as the
 * first argument (default 19080).
 */
public final class StandInServer {

    /** Whether a method needs a bearer token. OPTIONAL: used when sent, else the body names the user. */
    enum Auth { NONE, OPTIONAL, REQUIRED }

    interface Handler {
        /** Returns a JsonObject (sent with 200) or a {@link Resp}. */
        Object handle(Req r) throws Exception;
    }

    private static final class Route {
        final Auth auth;
        final int expiryCode;
        final Handler handler;

        Route(Auth auth, int expiryCode, Handler handler) {
            this.auth = auth;
            this.expiryCode = expiryCode;
            this.handler = handler;
        }
    }

    /** One request, parsed. */
    static final class Req {
        String verb = "GET";
        String path = "";                         // what follows the last "public/api/"
        List<String> segments = new ArrayList<>(); // path split on "/", decoded
        Map<String, String> query = new LinkedHashMap<>();
        JsonObject body = new JsonObject();       // JSON body, else form fields, plus query parameters
        String contentType = "";
        byte[] raw = new byte[0];
        String token = "";
        Store.User user;                          // the token's user, when there is one

        /** Path segment n (0 = the method name), or "". */
        String seg(int n) {
            return n < segments.size() ? segments.get(n) : "";
        }
    }

    /** An answer other than "200 + JSON". */
    static final class Resp {
        final int code;
        final String contentType;
        final byte[] body;

        Resp(int code, String contentType, byte[] body) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
        }

        static Resp json(int code, JsonObject o) {
            return new Resp(code, "application/json; charset=utf-8", Json.GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static final String API = "public/api/";
    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

    private final Store store = new Store();
    private final Map<String, Route> routes = new HashMap<>();
    private final List<String> connects = new CopyOnWriteArrayList<>();
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();
    private final ExecutorService pool = Executors.newCachedThreadPool(daemon("standin-socks"));
    private final ExecutorService httpPool = Executors.newCachedThreadPool(daemon("standin-http"));
    private HttpServer http;
    private ServerSocket socks;
    private volatile boolean running;

    private StandInServer() {
        new AccountApi(store).register(this);
        new CustomerApi(store).register(this);
        new GoodsApi(store).register(this);
        new InvoiceApi(store).register(this);
        new ExpenseApi(store).register(this);
        new TransactionApi(store).register(this);
        new SummaryApi(store).register(this);
    }

    // ---------------------------------------------------------------- public API

    /** Starts the SOCKS5 front on 127.0.0.1:port (0 = a free port) and the internal HTTP server. */
    public static StandInServer start(int port) throws IOException {
        StandInServer s = new StandInServer();
        s.http = HttpServer.create(new InetSocketAddress(LOOPBACK, 0), 64);
        s.http.createContext("/", s::exchange);
        s.http.setExecutor(s.httpPool);
        s.http.start();
        s.socks = new ServerSocket();
        s.socks.setReuseAddress(true);
        s.socks.bind(new InetSocketAddress(LOOPBACK, port), 64);
        s.running = true;
        Thread t = new Thread(s::acceptLoop, "standin-socks-accept");
        t.setDaemon(true);
        t.start();
        System.out.println("[standin] SOCKS5 on 127.0.0.1:" + s.port() + ", HTTP on 127.0.0.1:" + s.httpPort());
        return s;
    }

    /** The SOCKS5 port (the one the JVM's socksProxyPort names). */
    public int port() {
        return socks.getLocalPort();
    }

    /** The internal HTTP server's port on 127.0.0.1, for plain HTTP sent directly. */
    public int httpPort() {
        return http.getAddress().getPort();
    }

    /** Every SOCKS CONNECT target so far, as "host:port" ("[v6addr]:port" for IPv6), in order. */
    public List<String> connects() {
        return Collections.unmodifiableList(connects);
    }

    public void clearConnects() {
        connects.clear();
    }

    /** The in-memory data (OTP lookup and other test accessors). */
    public Store store() {
        return store;
    }

    public void stop() {
        running = false;
        try {
            socks.close();
        } catch (IOException ignored) {
        }
        for (Socket s : open) closeQuietly(s);
        http.stop(0);
        pool.shutdownNow();
        httpPool.shutdownNow();
        System.out.println("[standin] stopped");
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 && !args[0].trim().isEmpty() ? Integer.parseInt(args[0].trim()) : 19080;
        start(port);
        new CountDownLatch(1).await(); // runs until the process is ended
    }

    // ---------------------------------------------------------------- routing

    void route(String name, Auth auth, Handler h) {
        routes.put(name, new Route(auth, 401, h));
    }

    /** A route whose callers treat {@code expiryCode} (400) as "token expired" (api.md 0.5). */
    void route(String name, Auth auth, int expiryCode, Handler h) {
        routes.put(name, new Route(auth, expiryCode, h));
    }

    private void exchange(HttpExchange ex) throws IOException {
        Resp resp;
        String name = "?";
        try {
            Req r = parse(ex);
            name = r.verb + " " + r.path;
            synchronized (store) {
                resp = dispatch(r);
            }
        } catch (Exception e) {
            e.printStackTrace(System.out);
            resp = Resp.json(500, Json.fail("Server error: " + e));
        }
        System.out.println("[standin] " + name + " -> " + resp.code);
        try {
            ex.getResponseHeaders().set("Content-Type", resp.contentType);
            if ("HEAD".equals(ex.getRequestMethod())) {
                ex.sendResponseHeaders(resp.code, -1);
            } else {
                ex.sendResponseHeaders(resp.code, resp.body.length == 0 ? -1 : resp.body.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(resp.body);
                }
            }
        } finally {
            ex.close();
        }
    }

    private Resp dispatch(Req r) throws Exception {
        if (r.path == null) return Resp.json(404, Json.fail("Not found"));
        Store.Blob blob = store.files.get(r.path);
        if (blob != null) return new Resp(200, blob.contentType, blob.data);
        Route route = routes.get(r.seg(0));
        if (route == null) return Resp.json(404, Json.fail("Unknown method: " + r.seg(0)));
        r.user = store.userForToken(r.token);
        boolean bad = route.auth == Auth.REQUIRED ? r.user == null : !r.token.isEmpty() && r.user == null;
        if (route.auth != Auth.NONE && bad) {
            return Resp.json(route.expiryCode, Json.fail("Unauthorized: the token is missing or has expired"));
        }
        Object out = route.handler.handle(r);
        return out instanceof Resp ? (Resp) out : Resp.json(200, (JsonObject) out);
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.verb = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        String rawPath = ex.getRequestURI().getRawPath();
        int at = rawPath == null ? -1 : rawPath.lastIndexOf(API);
        r.path = at < 0 ? null : decode(rawPath.substring(at + API.length()));
        if (r.path != null) {
            for (String s : rawPath.substring(at + API.length()).split("/")) r.segments.add(decode(s));
        }
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) r.query.putAll(form(q));
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        r.token = bearer(auth);
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        r.contentType = ct == null ? "" : ct;
        try (InputStream in = ex.getRequestBody()) {
            r.raw = in.readAllBytes();
        }
        if (!r.contentType.toLowerCase(Locale.ROOT).startsWith("multipart/") && r.raw.length > 0) {
            String text = new String(r.raw, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                r.body = Json.parseObject(text);
            } else if (text.contains("=")) {
                for (Map.Entry<String, String> e : form(text).entrySet()) r.body.addProperty(e.getKey(), e.getValue());
            }
        }
        for (Map.Entry<String, String> e : r.query.entrySet()) {
            if (!r.body.has(e.getKey())) r.body.addProperty(e.getKey(), e.getValue());
        }
        return r;
    }

    /** "Bearer<token>", "Bearer <token>" or a bare token; "" when there is none. */
    static String bearer(String header) {
        if (header == null) return "";
        String t = header.trim();
        if (t.regionMatches(true, 0, "Bearer", 0, 6)) t = t.substring(6).trim();
        return t;
    }

    private static Map<String, String> form(String text) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            m.put(decodeForm(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decodeForm(pair.substring(eq + 1)));
        }
        return m;
    }

    private static String decode(String s) {
        return decodeForm(s.replace("+", "%2B"));
    }

    private static String decodeForm(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** The parts of a multipart body: field name -> {filename, content type, bytes}. */
    static final class Part {
        String name = "", filename = "", contentType = "";
        byte[] data = new byte[0];
    }

    static List<Part> multipart(Req r) {
        List<Part> parts = new ArrayList<>();
        String boundary = null;
        for (String p : r.contentType.split(";")) {
            String t = p.trim();
            if (t.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                boundary = t.substring(9).trim();
                if (boundary.length() > 1 && boundary.startsWith("\"") && boundary.endsWith("\"")) {
                    boundary = boundary.substring(1, boundary.length() - 1);
                }
            }
        }
        if (boundary == null || boundary.isEmpty()) return parts;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] b = r.raw;
        int pos = indexOf(b, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break; // closing delimiter
            if (start + 1 < b.length && b[start] == '\r' && b[start + 1] == '\n') start += 2;
            else if (start < b.length && b[start] == '\n') start += 1;
            int next = indexOf(b, delim, start);
            if (next < 0) next = b.length;
            int headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int skip = 4;
            if (headEnd < 0 || headEnd > next) {
                headEnd = indexOf(b, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
                skip = 2;
            }
            if (headEnd >= 0 && headEnd < next) {
                Part part = new Part();
                for (String line : new String(b, start, headEnd - start, StandardCharsets.UTF_8).split("\r?\n")) {
                    String low = line.toLowerCase(Locale.ROOT);
                    if (low.startsWith("content-disposition:")) {
                        part.name = attr(line, "name");
                        part.filename = attr(line, "filename");
                    } else if (low.startsWith("content-type:")) {
                        part.contentType = line.substring(13).trim();
                    }
                }
                int end = next;
                if (end >= 2 && b[end - 2] == '\r' && b[end - 1] == '\n') end -= 2;
                else if (end >= 1 && b[end - 1] == '\n') end -= 1;
                int from = headEnd + skip;
                part.data = java.util.Arrays.copyOfRange(b, Math.min(from, end), end);
                parts.add(part);
            }
            pos = next < b.length ? next : -1;
        }
        return parts;
    }

    private static String attr(String line, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("(?i)(?:^|[;\\s])" + key + "=\"([^\"]*)\"|(?:^|[;\\s])" + key + "=([^;\\s]*)").matcher(line);
        return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : "";
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- SOCKS5 front

    private void acceptLoop() {
        while (running) {
            try {
                Socket s = socks.accept();
                open.add(s);
                pool.execute(() -> socksSession(s));
            } catch (IOException e) {
                if (!running) return;
            } catch (RuntimeException e) {
                if (!running) return; // pool shut down
            }
        }
    }

    private void socksSession(Socket client) {
        Socket back = null;
        try {
            client.setSoTimeout(15000);
            DataInputStream in = new DataInputStream(client.getInputStream());
            OutputStream out = client.getOutputStream();
            int first = in.readUnsignedByte();
            if (first != 5) {
                if (first < 'A' || first > 'Z') return;
                // not SOCKS: plain HTTP sent straight to this port ("GET /...") is served too
                back = new Socket(Proxy.NO_PROXY);
                back.connect(new InetSocketAddress(LOOPBACK, httpPort()), 5000);
                open.add(back);
                back.getOutputStream().write(first);
                client.setSoTimeout(0);
                relay(client, back);
                return;
            }
            int n = in.readUnsignedByte();
            byte[] methods = new byte[n];
            in.readFully(methods);
            boolean noAuth = false;
            for (byte m : methods) if (m == 0) noAuth = true;
            if (!noAuth) {
                out.write(new byte[]{5, (byte) 0xFF});
                out.flush();
                return;
            }
            out.write(new byte[]{5, 0});
            out.flush();
            if (in.readUnsignedByte() != 5) return;
            int cmd = in.readUnsignedByte();
            in.readUnsignedByte(); // reserved
            int atyp = in.readUnsignedByte();
            String host;
            if (atyp == 1) {
                byte[] a = new byte[4];
                in.readFully(a);
                host = (a[0] & 255) + "." + (a[1] & 255) + "." + (a[2] & 255) + "." + (a[3] & 255);
            } else if (atyp == 3) {
                byte[] a = new byte[in.readUnsignedByte()];
                in.readFully(a);
                host = new String(a, StandardCharsets.US_ASCII);
            } else if (atyp == 4) {
                byte[] a = new byte[16];
                in.readFully(a);
                host = "[" + InetAddress.getByAddress(a).getHostAddress() + "]"; // no lookup for a literal
            } else {
                reply(out, 8, 0);
                return;
            }
            int port = in.readUnsignedShort();
            if (cmd != 1) {
                reply(out, 7, 0);
                return;
            }
            connects.add(host + ":" + port);
            System.out.println("[standin] SOCKS CONNECT " + host + ":" + port);
            back = new Socket(Proxy.NO_PROXY);
            back.connect(new InetSocketAddress(LOOPBACK, httpPort()), 5000);
            open.add(back);
            reply(out, 0, back.getLocalPort());
            client.setSoTimeout(0);
            relay(client, back);
        } catch (IOException e) {
            // the client went away
        } finally {
            closeQuietly(client);
            if (back != null) closeQuietly(back);
        }
    }

    private static void reply(OutputStream out, int code, int port) throws IOException {
        out.write(new byte[]{5, (byte) code, 0, 1, 127, 0, 0, 1, (byte) (port >> 8), (byte) port});
        out.flush();
    }

    /** Copies both ways until both directions have ended. */
    private void relay(Socket a, Socket b) throws IOException {
        CountDownLatch otherWay = new CountDownLatch(1);
        pool.execute(() -> {
            try {
                pump(b.getInputStream(), a.getOutputStream());
                a.shutdownOutput();
            } catch (IOException ignored) {
                closeQuietly(a);
            } finally {
                otherWay.countDown();
            }
        });
        try {
            pump(a.getInputStream(), b.getOutputStream());
            b.shutdownOutput();
        } catch (IOException e) {
            closeQuietly(b);
        }
        try {
            otherWay.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void pump(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[16384];
        int n;
        while ((n = in.read(buf)) >= 0) {
            out.write(buf, 0, n);
            out.flush();
        }
    }

    private void closeQuietly(Socket s) {
        open.remove(s);
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }

    private static ThreadFactory daemon(String name) {
        return run -> {
            Thread t = new Thread(run, name);
            t.setDaemon(true);
            return t;
        };
    }
}
