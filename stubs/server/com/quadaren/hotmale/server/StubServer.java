/* Server replacement used by the tests and the start command: lifecycle, HTTP (REST and photos), URLs and test helpers. */
package com.quadaren.hotmale.server;

import com.quadaren.hotmale.server.Store.Member;
import com.quadaren.hotmale.server.Store.Message;
import com.quadaren.hotmale.server.Store.Photo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {
    public static final String COOKIE = "fridae_login";
    public static final String API_PATH = "/v3.1/android/api/";

    final Store store = new Store();
    final ChatSocket chat = new ChatSocket(this, store);
    private final Api api = new Api(this, store);
    private HttpServer http;
    private ExecutorService pool;

    public StubServer start() {
        return start(0, 0);
    }

    public synchronized StubServer start(int httpPort, int chatPort) {
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server-http");
            t.setDaemon(true);
            return t;
        });
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
        chat.start(chatPort);
        return this;
    }

    public synchronized void stop() {
        chat.stop();
        if (http != null) http.stop(0);
        if (pool != null) pool.shutdownNow();
        http = null;
    }

    public String getApiBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + API_PATH;
    }

    public String getChatUrl() {
        return "http://127.0.0.1:" + chat.port;
    }

    public String getPhotoBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/userphotos/")) {
                Photo p;
                synchronized (store) {
                    p = store.photoAt(path);
                }
                if (p == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), null);
                else send(ex, 200, p.contentType, p.bytes, null);
                return;
            }
            Api.Reply reply = path.startsWith(API_PATH) ? api.handle(path.substring(API_PATH.length()).replaceAll("/+$", ""), request(ex)) : null;
            if (reply == null) {
                send(ex, 404, "application/json", Api.code("0001").toString().getBytes(StandardCharsets.UTF_8), null);
                return;
            }
            String cookie = reply.cookie == null ? null : reply.cookie.isEmpty() ? COOKIE + "=; Path=/; Max-Age=0"
                    : COOKIE + "=" + reply.cookie + "; Path=/; Max-Age=31536000; HttpOnly";
            send(ex, 200, "application/json; charset=utf-8", reply.body.toString().getBytes(StandardCharsets.UTF_8), cookie);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body, String cookie) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (cookie != null) ex.getResponseHeaders().add("Set-Cookie", cookie);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Api.Request request(HttpExchange ex) throws IOException {
        Map<String, String> params = new LinkedHashMap<>(), types = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            parseMultipart(body, type, params, files, types);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        String session = null;
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies != null) for (String c : cookies) if (cookieValue(c) != null) session = cookieValue(c);
        return new Api.Request(params, files, types, session);
    }

    static String cookieValue(String header) {
        String found = null;
        for (String part : header.split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0 && part.substring(0, eq).trim().equals(COOKIE) && !part.substring(eq + 1).trim().isEmpty()) found = part.substring(eq + 1).trim();
        }
        return found;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String type, Map<String, String> params, Map<String, byte[]> files, Map<String, String> types) {
        String boundary = null;
        for (String part : type.split(";")) if (part.trim().startsWith("boundary=")) boundary = part.trim().substring(9).replace("\"", "");
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
            String name = null, contentType = null;
            boolean file = false;
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)\\bname=\"([^\"]*)\"").matcher(line);
                    if (m.find()) name = m.group(1);
                    file = lower.contains("filename=");
                } else if (lower.startsWith("content-type:")) {
                    contentType = line.substring(13).trim();
                }
            }
            if (name != null && file) {
                files.put(name, content);
                types.put(name, contentType);
            } else if (name != null) {
                params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    public String addMember(String username, String password) {
        synchronized (store) {
            if (!Store.validUsername(username) || store.byUsername(username) != null) throw new IllegalArgumentException(username);
            Member m = store.addMember(username, password, true);
            m.lastActive = 0;
            return m.id;
        }
    }

    public String addSsoAccount(String username, String password) {
        synchronized (store) {
            if (!Store.validUsername(username) || store.byUsername(username) != null) throw new IllegalArgumentException(username);
            return store.addMember(username, password, false).id;
        }
    }

    public void setNeedsNewPassword(String memberId, boolean needs) {
        synchronized (store) {
            record(memberId).needsNewPassword = needs;
        }
    }

    public String newSession(String memberId) {
        synchronized (store) {
            return store.newSession(record(memberId));
        }
    }

    public void setLocation(String memberId, double lat, double lon) {
        synchronized (store) {
            Member m = record(memberId);
            m.lat = lat;
            m.lon = lon;
            m.locTime = Store.now();
        }
    }

    public String addPhoto(String memberId, byte[] jpeg, boolean main, boolean vault, boolean hidden) {
        synchronized (store) {
            return store.addPhoto(record(memberId), jpeg, "image/jpeg", main, vault, hidden, false).seed;
        }
    }

    public void setPerksCode(String memberId, String perksCode, String perksEnd) {
        synchronized (store) {
            record(memberId).perksCode = perksCode == null ? "" : perksCode;
            record(memberId).perksEnd = perksEnd == null ? "" : perksEnd;
        }
    }

    public void setProfileField(String memberId, String key, String value) {
        synchronized (store) {
            if (store.setProfile(record(memberId), key, value) == null) throw new IllegalArgumentException(key + "=" + value);
        }
    }

    public String sendChatText(String fromId, String toId, String text) {
        Map<String, Object> payload;
        Message msg;
        synchronized (store) {
            msg = store.addMessage(record(fromId), record(toId), "t", text, null, 0, 0);
            if (msg == null) return null;
            payload = chat.payload(record(fromId), msg);
        }
        chat.emit(toId, "message", payload);
        return String.valueOf(msg.id);
    }

    public void sendDie(String memberId) {
        chat.die(memberId);
    }

    public String memberId(String username) {
        synchronized (store) {
            Member m = store.byUsername(username);
            return m == null ? null : m.id;
        }
    }

    public Member member(String memberId) {
        synchronized (store) {
            return store.members.get(memberId);
        }
    }

    public List<Store.Heart> hearts() {
        synchronized (store) {
            return new ArrayList<>(store.hearts);
        }
    }

    public List<Message> messages() {
        synchronized (store) {
            return new ArrayList<>(store.messages);
        }
    }

    public List<Store.Report> reports() {
        synchronized (store) {
            return new ArrayList<>(store.reports);
        }
    }

    private Member record(String memberId) {
        Member m = store.members.get(memberId);
        if (m == null) throw new IllegalArgumentException("no member " + memberId);
        return m;
    }

    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("api=" + server.getApiBaseUrl());
        System.out.println("chat=" + server.getChatUrl());
        System.out.println("photos=" + server.getPhotoBaseUrl());
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        Thread.currentThread().join();
    }
}
