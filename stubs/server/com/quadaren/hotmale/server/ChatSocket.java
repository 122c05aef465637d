/* Server replacement used by the tests and the start command: the socket.io chat (auth, message, image, location, die). */
package com.quadaren.hotmale.server;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.quadaren.hotmale.server.Store.Member;
import com.quadaren.hotmale.server.Store.Message;
import com.quadaren.hotmale.server.Store.Photo;

import com.corundumstudio.socketio.protocol.JacksonJsonSupport;

import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFuture;
import io.netty.channel.EventLoopGroup;
import io.netty.util.concurrent.Future;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

final class ChatSocket {
    private final StubServer server;
    private final Store store;
    /**
     * Maps a socket's session id to the id of the member it is bound to; an entry exists only
     * between bind and unbind, and emit routes events through it.
     */
    private final Map<UUID, String> memberOf = new ConcurrentHashMap<>();
    private SocketIOServer io;
    /**
     * The port actually bound, read back from the channel once start returns, so it differs from
     * wantedPort when the system picks one, as it does for port 0.
     */
    int port;

    ChatSocket(StubServer server, Store store) {
        this.server = server;
        this.store = store;
    }

    void start(int wantedPort) {
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(wantedPort);
        // 32 << 20 is 33,554,432 bytes (32 MiB) for both websocket frames and HTTP bodies, which
        // bounds how large an image event can be.
        config.setMaxFramePayloadLength(32 << 20);
        config.setMaxHttpContentLength(32 << 20);
        config.getSocketConfig().setReuseAddress(true);
        // Every raw '\n' and '\r' byte is dropped before Jackson parses the packet, so a base64
        // "file" string sent with line breaks arrives as one unbroken string; an escaped "\n"
        // inside JSON is a backslash and an 'n', so it passes through unchanged.
        config.setJsonSupport(new JacksonJsonSupport() {
            @Override
            public <T> T readValue(String namespace, ByteBufInputStream src, Class<T> type) throws IOException {
                ByteArrayOutputStream json = new ByteArrayOutputStream();
                for (int b; (b = src.read()) >= 0; ) if (b != '\n' && b != '\r') json.write(b);
                return super.readValue(namespace, new ByteBufInputStream(Unpooled.wrappedBuffer(json.toByteArray())), type);
            }
        });
        io = new SocketIOServer(config);
        // A valid session cookie binds the socket without an answer; "auth" is sent in every case,
        // whether or not binding happened.
        io.addConnectListener(client -> {
            String cookie = client.getHandshakeData().getHttpHeaders().get("Cookie");
            String token = cookie == null ? null : StubServer.cookieValue(cookie);
            if (token != null) bind(client, token, false);
            client.sendEvent("auth");
        });
        io.addDisconnectListener(this::unbind);
        // The explicit form of binding: it always answers with "userid" or "failure", and a null
        // payload counts as no token.
        io.addEventListener("sessionid", Object.class, (client, data, ack) -> bind(client, data == null ? null : String.valueOf(data), true));
        // The type letters passed on here, t for text, p for photo and l for location, are also
        // the message types stored and sent back in payloads.
        io.addEventListener("message", Map.class, (client, data, ack) -> receive(client, "t", data));
        io.addEventListener("image", Map.class, (client, data, ack) -> receive(client, "p", data));
        io.addEventListener("location", Map.class, (client, data, ack) -> receive(client, "l", data));
        // Blocks until the server is bound and rethrows a failed bind; the future is cast to
        // ChannelFuture only to read the local address.
        Future<Void> bound = io.startAsync().syncUninterruptibly();
        port = ((InetSocketAddress) ((ChannelFuture) bound).channel().localAddress()).getPort();
    }

    void stop() {
        if (io == null) return;
        // Reaches the server's private bossGroup and workerGroup fields by reflection and shuts
        // each down with no quiet period, waiting at most 2 seconds; if either step fails the loop
        // ends, and io.stop still runs below.
        for (String name : new String[]{"bossGroup", "workerGroup"}) {
            try {
                Field field = SocketIOServer.class.getDeclaredField(name);
                field.setAccessible(true);
                ((EventLoopGroup) field.get(io)).shutdownGracefully(0, 2, TimeUnit.SECONDS).syncUninterruptibly();
            } catch (ReflectiveOperationException | RuntimeException e) {
                break;
            }
        }
        io.stop();
        io = null;
    }

    /**
     * Binds only when the token names an app member and the socket is not already bound to that
     * same id; switching to another member first unbinds the old one, so each socket adds at most
     * one to a member's sockets. store.session also refreshes lastActive.
     */
    private void bind(SocketIOClient client, String token, boolean answer) {
        String id;
        synchronized (store) {
            Member m = store.session(token);
            id = m == null ? null : m.id;
            if (id != null && !id.equals(memberOf.get(client.getSessionId()))) {
                unbind(client);
                memberOf.put(client.getSessionId(), id);
                m.sockets++;
            }
        }
        if (answer) client.sendEvent(id != null ? "userid" : "failure", Collections.singletonMap("id", id != null ? id : ""));
    }

    /**
     * Runs on disconnect as well as before a rebind; the count is clamped at zero.
     */
    private void unbind(SocketIOClient client) {
        synchronized (store) {
            String id = memberOf.remove(client.getSessionId());
            Member m = id == null ? null : store.members.get(id);
            if (m != null) m.sockets = Math.max(0, m.sockets - 1);
        }
    }

    /**
     * Both sides must resolve through store.member, so the sender must be bound and the recipient
     * an app member; a missing uid becomes "" and is named in the failure event.
     */
    private void receive(SocketIOClient client, String type, Map<?, ?> data) {
        String uid = data == null || data.get("uid") == null ? "" : String.valueOf(data.get("uid"));
        Map<String, Object> payload = null;
        synchronized (store) {
            Member from = store.member(memberOf.get(client.getSessionId())), to = store.member(uid);
            if (from != null && to != null) {
                Message msg = null;
                // Text needs data2 and location needs numeric lt and ln; both still fail when
                // addMessage returns null because the pair cannot see each other. Images check
                // visibility first, so no photo is stored for a blocked pair.
                if (type.equals("t") && data.get("data2") != null) {
                    msg = store.addMessage(from, to, "t", String.valueOf(data.get("data2")), null, 0, 0);
                } else if (type.equals("l") && data.get("lt") instanceof Number && data.get("ln") instanceof Number) {
                    msg = store.addMessage(from, to, "l", null, null, ((Number) data.get("lt")).doubleValue(), ((Number) data.get("ln")).doubleValue());
                } else if (type.equals("p") && Store.visible(from, to)) {
                    byte[] bytes = bytes(data.get("file"));
                    if (bytes != null && bytes.length > 0) {
                        Photo p = store.addPhoto(from, bytes, "image/jpeg", false, false, false, true);
                        msg = store.addMessage(from, to, "p", null, p.seed, 0, 0);
                    }
                }
                // Built while still holding the lock because payload reads the sender's photo
                // list.
                if (msg != null) payload = payload(from, msg);
            }
        }
        if (payload == null) {
            client.sendEvent("failure", Collections.singletonMap("id", uid));
            return;
        }
        // Only the recipient's sockets get "message"; the sender's other sockets are not told, and
        // the "messages" echo carries the client's umid back when one was sent.
        emit(uid, "message", payload);
        Map<String, Object> echo = new LinkedHashMap<>(payload);
        if (data.get("umid") != null) echo.put("umid", String.valueOf(data.get("umid")));
        client.sendEvent("messages", echo);
    }

    /**
     * A String goes through the MIME decoder, which skips characters outside the base64 alphabet;
     * a malformed string yields null, which receive treats as a failure.
     */
    private static byte[] bytes(Object file) {
        if (file instanceof byte[]) return (byte[]) file;
        if (file instanceof String) {
            try {
                return Base64.getMimeDecoder().decode((String) file);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Keys sent to clients: id, un and s describe the sender, mi is the message id as a string,
     * and st is the time in Store.time's format. For a photo, data, oh and oi hold the server's
     * photo base URL followed by Store.photoPath with size F, T and O, such as
     * "userphotos/a/alice/messages/<seed>.F.jpg" for user Alice.
     */
    Map<String, Object> payload(Member from, Message msg) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("id", from.id);
        o.put("un", from.username);
        o.put("s", from.mainSeed);
        o.put("t", msg.type);
        o.put("mi", String.valueOf(msg.id));
        o.put("st", Store.time(msg.time));
        if (msg.type.equals("t")) o.put("data", msg.text);
        if (msg.type.equals("l")) {
            Map<String, Object> at = new LinkedHashMap<>();
            at.put("lt", msg.lat);
            at.put("ln", msg.lon);
            o.put("data", at);
        }
        if (msg.type.equals("p")) {
            Photo p = null;
            for (Photo x : from.photos) if (x.seed.equals(msg.seed)) p = x;
            String base = server.getPhotoBaseUrl();
            o.put("data", base + Store.photoPath(from, p, "F"));
            o.put("oh", base + Store.photoPath(from, p, "T"));
            o.put("oi", base + Store.photoPath(from, p, "O"));
        }
        return o;
    }

    /**
     * Scans every connected client and sends to each one bound to memberId, so a member with two
     * sockets gets the event twice over; memberId must not be null.
     */
    void emit(String memberId, String event, Object payload) {
        if (io == null) return;
        for (SocketIOClient c : io.getAllClients()) {
            if (memberId.equals(memberOf.get(c.getSessionId()))) c.sendEvent(event, payload);
        }
    }

    /**
     * Only sends the event; the sockets stay bound until they disconnect.
     */
    void die(String memberId) {
        emit(memberId, "die", Collections.singletonMap("die", true));
    }
}
