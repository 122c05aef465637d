/* Server replacement used by the tests and the start command: the REST endpoints under /v3.1/android/api/. */
package com.quadaren.hotmale.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quadaren.hotmale.server.Store.Heart;
import com.quadaren.hotmale.server.Store.Member;
import com.quadaren.hotmale.server.Store.Message;
import com.quadaren.hotmale.server.Store.Photo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Answers the REST endpoints by name against one shared Store and returns JSON bodies that always
 * carry a statusCode string. handle() takes the store's lock for every call. The endpoints used
 * before sign-in (username check, login, registration and token migration) run directly; every
 * other endpoint needs a session found by Store.session and goes through member(). signedIn()
 * saves device fields and issues a fresh session, which is returned both as the cookie and as
 * authtoken. The remaining helpers turn Store records into the short-key JSON shapes of users,
 * profiles, photos, chats, messages, places and perks plans, and PAGE sets the paging size.
 */
final class Api {
    /**
     * Holds one call's form parameters, the bytes of uploaded files and their content types keyed
     * by field name, and the session value that handle() resolves for member endpoints.
     */
    static final class Request {
        final Map<String, String> params;
        final Map<String, byte[]> files;
        final Map<String, String> types;
        final String session;

        Request(Map<String, String> params, Map<String, byte[]> files, Map<String, String> types, String session) {
            this.params = params;
            this.files = files;
            this.types = types;
            this.session = session;
        }

        /**
         * A missing parameter reads as "" and values are trimmed, so an isEmpty() check covers
         * both absent and blank input; code that needs the exact text, such as passwords, reads
         * params directly instead.
         */
        String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }
    }

    /**
     * The cookie stays null unless signedIn() sets a new session value or logout sets it to an
     * empty string.
     */
    static final class Reply {
        final JsonObject body;
        String cookie;

        Reply(JsonObject body) {
            this.body = body;
        }
    }

    /**
     * Page size for the conversation list in chats() and for message history in history().
     */
    static final int PAGE = 20;
    private final StubServer server;
    private final Store store;

    Api(StubServer server, Store store) {
        this.server = server;
        this.store = store;
    }

    static JsonObject code(String statusCode) {
        JsonObject o = new JsonObject();
        o.addProperty("statusCode", statusCode);
        return o;
    }

    static Reply reply(String statusCode) {
        return new Reply(code(statusCode));
    }

    static Reply error(String statusCode, String error) {
        Reply r = reply(statusCode);
        r.body.addProperty("error", error);
        return r;
    }

    /**
     * Every call, including those made before sign-in, runs under the store's lock, so endpoints
     * read and change Store state one at a time. An unknown endpoint gives 0005 when there is no
     * session, and null from member() when there is one.
     */
    Reply handle(String endpoint, Request r) {
        synchronized (store) {
            switch (endpoint) {
                case "checkusername": {
                    // A badly formed name gives 0001; otherwise 0000 means the name is already
                    // taken and 0002 means it is free.
                    if (!Store.validUsername(r.param("username"))) return reply("0001");
                    return reply(store.byUsername(r.param("username")) != null ? "0000" : "0002");
                }
                case "login": {
                    Member m = store.byUsername(r.param("j_username"));
                    if (m == null) return error("0002", "Unknown username");
                    // The password is compared untrimmed and case-sensitively; a missing
                    // j_password makes equals() false rather than throwing.
                    if (!m.password.equals(r.params.get("j_password"))) return error("0003", "Wrong password");
                    // Accounts not yet on the app get 0006, and app accounts flagged for a new
                    // password get 0007. Both receive a one-time token for register/token or
                    // login/migrate/sso instead of a session.
                    if (!m.app || m.needsNewPassword) {
                        Reply out = reply(m.app ? "0007" : "0006");
                        out.body.addProperty("requires_register", true);
                        out.body.addProperty("token", store.newToken(m));
                        return out;
                    }
                    return signedIn(m, r);
                }
                case "register/sso": {
                    // The username is trimmed by param(), but the password is taken raw.
                    String username = r.param("username"), password = r.params.getOrDefault("password", "");
                    if (!Store.validUsername(username)) return error("0001", "Invalid username");
                    if (store.byUsername(username) != null) return error("0004", "Username taken");
                    if (password.isEmpty()) return error("0001", "Password required");
                    if (!password.equals(r.params.get("passwordConfirm"))) return error("0008", "Passwords differ");
                    Member m = store.addMember(username, password, true);
                    m.email = r.param("email");
                    return signedIn(m, r);
                }
                case "register/token":
                case "login/migrate/sso": {
                    // register/token moves a non-app account onto the app; login/migrate/sso also
                    // replaces the password of an account flagged needsNewPassword. The two
                    // endpoints read the token from different parameter names.
                    boolean migrate = endpoint.startsWith("login");
                    String token = r.param(migrate ? "token" : "ssoauthtoken");
                    Member m = store.members.get(store.tokens.get(token));
                    // The token must belong to the same username, compared case-insensitively, and
                    // the account must be in the matching state: flagged for migration, or not yet
                    // on the app for register/token.
                    if (m == null || !m.username.equalsIgnoreCase(r.param("username")) || (migrate ? !m.needsNewPassword : m.app)) {
                        return error("0008", "Invalid token");
                    }
                    // This is checked before the token is removed, so a missing new password
                    // leaves the token usable for a retry.
                    if (migrate && r.params.getOrDefault("newpassword", "").isEmpty()) return error("0001", "Password required");
                    // From here on the token is used up, so it works only once.
                    store.tokens.remove(token);
                    if (migrate) m.password = r.params.get("newpassword");
                    m.needsNewPassword = false;
                    m.app = true;
                    return signedIn(m, r);
                }
                default:
                    Member me = store.session(r.session);
                    return me == null ? reply("0005") : member(endpoint, me, r);
            }
        }
    }

    private Reply signedIn(Member m, Request r) {
        // Only device fields that were actually sent overwrite the stored ones; keys that are
        // absent keep their earlier values.
        for (String k : Arrays.asList("deviceBrand", "deviceModel", "deviceOS", "appVersion", "lang")) {
            if (r.params.containsKey(k)) m.device.put(k, r.param(k));
        }
        m.lastActive = Store.now();
        Reply reply = userHttp(m);
        // The new session value goes out twice: as the cookie and as authtoken in the body.
        reply.cookie = store.newSession(m);
        reply.body.addProperty("authtoken", reply.cookie);
        return reply;
    }

    private Reply member(String endpoint, Member me, Request r) {
        switch (endpoint) {
            case "logout": {
                // Only the session used for this call is removed from store.sessions.
                store.sessions.remove(r.session);
                Reply out = reply("0000");
                out.cookie = "";
                return out;
            }
            case "user/profile":
                return userHttp(me);
            case "profile/get": {
                // An unknown userId gives 0001 before any view is recorded; otherwise recordView
                // runs before the reply is built.
                Member m = store.member(r.param("userId"));
                if (m == null) return reply("0001");
                store.recordView(me, m);
                Reply out = reply("0000");
                out.body.add("profile", profileData(me, m));
                out.body.addProperty("lastActivityTime", Store.time(m.lastActive));
                out.body.addProperty("favorite", me.favorites.containsKey(m.id) ? 1 : 0);
                out.body.addProperty("hot", me.hots.containsKey(m.id) ? 1 : 0);
                out.body.addProperty("blocked", me.blocked.containsKey(m.id));
                out.body.addProperty("canSendHeart", store.canSendHeart(me, m));
                out.body.addProperty("status", Store.online(m) ? "online" : "offline");
                // webStatus is always 0, while mobileStatus follows the member's online state.
                out.body.addProperty("webStatus", 0);
                out.body.addProperty("mobileStatus", Store.online(m) ? 1 : 0);
                return out;
            }
            case "profile/update": {
                // The new value comes from data when that is present, otherwise from value, and it
                // is not trimmed. 0001 covers both a missing value and a null result from
                // Store.setProfile.
                String value = r.params.containsKey("data") ? r.params.get("data") : r.params.get("value");
                return reply(value != null && store.setProfile(me, r.param("item"), value) != null ? "0000" : "0001");
            }
            case "user/settings": {
                Reply out = reply("0000");
                out.body.add("setting", settings(me));
                return out;
            }
            case "user/update/setting": {
                String item = r.param("item"), value = r.param("value");
                // Only keys in SETTING_DEFAULTS are accepted, and every key except
                // preferredLanguage and visibility must parse as an integer. Values are stored as
                // trimmed strings and turned back into numbers by settings().
                if (!Store.SETTING_DEFAULTS.containsKey(item) || (isIntSetting(item) && Store.intValue(value) == null)) return reply("0001");
                me.settings.put(item, value);
                return reply("0000");
            }
            case "user/unread": {
                Reply out = reply("0000");
                int unreadHearts = 0;
                // Unread hearts are counted by scanning every heart in the store; the views count
                // uses only the first TRACK_DAYS period.
                for (Heart h : store.hearts) if (h.to.equals(me.id) && !h.read) unreadHearts++;
                out.body.addProperty("messages", store.unreadMessages(me, null));
                out.body.addProperty("hearts", unreadHearts);
                out.body.addProperty("vaultRequests", me.vaultRequests.size());
                out.body.addProperty("views", store.viewers(me, Store.TRACK_DAYS[0]).size());
                return out;
            }
            case "device/update/token":
                me.pushToken = r.param("tokenId");
                // An empty tokenId still replaces the stored token before 0001 is returned.
                return reply(me.pushToken.isEmpty() ? "0001" : "0000");
            case "account/delete":
                // Deletion needs the exact current password, compared untrimmed.
                if (!me.password.equals(r.params.get("password"))) return reply("0003");
                store.deleteMember(me);
                return reply("0000");
            case "report": {
                // The reported id must be an existing member; contentId and notes are optional and
                // are stored as "" when absent.
                if (r.param("type").isEmpty() || store.member(r.param("id")) == null) return reply("0001");
                store.reports.add(new Store.Report(me.id, r.param("type"), r.param("id"), r.param("contentId"), r.param("notes"), Store.now()));
                return reply("0000");
            }
            case "location/update": {
                // Non-numeric or out-of-range coordinates give 0001 and leave the stored location
                // as it was.
                if (!locate(me, r)) return reply("0001");
                Reply out = reply("0000");
                out.body.addProperty("perksCode", me.perksCode);
                out.body.addProperty("message", me.hasPerks() ? "Your perks membership is active" : "You have no perks membership");
                return out;
            }
            case "location/around2":
            case "location/filter2":
                // The result of the location update is ignored, so a bad or missing position still
                // lists the users around the last stored one. filter2 passes every request
                // parameter to matches(); around2 applies no filter.
                locate(me, r);
                return users(grid(me, endpoint.endsWith("filter2") ? r.params : null), me);
            case "location/getCountries":
            case "location/getRegions":
            case "location/getCities":
                return places(endpoint, r);
            case "list/favorite/get2":
                return users(me.favorites, me);
            case "list/block/get2":
                return users(me.blocked, me);
            case "list/hot/getWhoHotOther2":
                return users(me.hots, me);
            case "list/hot/get2": {
                Map<String, Long> who = new LinkedHashMap<>();
                // These are the members who marked me hot, each mapped to the time they did it, so
                // users() lists them newest first.
                for (Member m : store.members.values()) if (m.hots.containsKey(me.id)) who.put(m.id, m.hots.get(me.id));
                return users(who, me);
            }
            case "list/favorite/add":
            case "list/hot/add":
            case "list/block/add": {
                // hot reads the hottedUid parameter, while favorite and block read userId. Adding
                // someone again only refreshes the timestamp.
                Member m = store.member(r.param(endpoint.startsWith("list/hot") ? "hottedUid" : "userId"));
                if (m == null || m == me) return reply("0001");
                list(me, endpoint).put(m.id, Store.now());
                return reply("0000");
            }
            case "list/favorite/delete":
            case "list/hot/delete":
            case "list/block/delete": {
                // An idList that is empty after parsing gives 0001; ids not in the list are simply
                // ignored.
                Set<String> ids = ids(r.param("idList"));
                if (ids.isEmpty()) return reply("0001");
                list(me, endpoint).keySet().removeAll(ids);
                return reply("0000");
            }
            case "list/track/getCount": {
                Reply out = reply("0000");
                JsonArray counts = new JsonArray();
                // There is one count per TRACK_DAYS period, in the same order as the day index
                // that list/track/get2 takes.
                for (int days : Store.TRACK_DAYS) counts.add(store.viewers(me, days).size());
                out.body.add("periodCounts", counts);
                return out;
            }
            case "list/track/get2": {
                Integer day = Store.intValue(r.param("day"));
                // day is an index into TRACK_DAYS, not a number of days: day=0 selects the period
                // TRACK_DAYS[0], and any index past the array gives 0001.
                if (day == null || day < 0 || day >= Store.TRACK_DAYS.length) return reply("0001");
                return users(store.viewers(me, Store.TRACK_DAYS[day]), me);
            }
            case "heart/send":
                // The receiver is passed even when the lookup found nobody; 0001 follows whenever
                // Store.sendHeart returns null.
                return reply(store.sendHeart(me, store.member(r.param("receiverId"))) != null ? "0000" : "0001");
            case "heart/getAll2": {
                JsonArray list = new JsonArray();
                // The loop walks store.hearts backward, so hearts added later come first. Only
                // hearts sent to me by visible senders are listed, and totalCount counts just
                // those.
                for (int i = store.hearts.size() - 1; i >= 0; i--) {
                    Heart h = store.hearts.get(i);
                    Member from = store.member(h.from);
                    if (!h.to.equals(me.id) || !Store.visible(me, from)) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("heartId", String.valueOf(h.id));
                    o.addProperty("isRead", h.read ? "1" : "0");
                    o.add("sentUser", user(me, from, h.time));
                    o.addProperty("time", Store.time(h.time));
                    list.add(o);
                }
                Reply out = reply("0000");
                out.body.addProperty("totalCount", list.size());
                out.body.add("heartList", list);
                return out;
            }
            case "heart/read":
            case "heart/delete": {
                Set<String> ids = ids(r.param("idList"));
                if (ids.isEmpty()) return reply("0001");
                // An explicit iterator lets heart/delete remove entries while scanning. Only
                // hearts addressed to me are touched, so other members' heart ids in idList have
                // no effect.
                for (Iterator<Heart> it = store.hearts.iterator(); it.hasNext(); ) {
                    Heart h = it.next();
                    if (!h.to.equals(me.id) || !ids.contains(String.valueOf(h.id))) continue;
                    if (endpoint.endsWith("read")) h.read = true; else it.remove();
                }
                return reply("0000");
            }
            case "photo/getAllMyPhotos":
                return photos(me, me);
            case "photo/getAllWithVault": {
                Member m = store.member(r.param("userId"));
                return m == null ? reply("0001") : photos(me, m);
            }
            case "photo/upload": {
                byte[] bytes = r.files.get("file");
                if (bytes == null || bytes.length == 0) return reply("0001");
                // Only the exact value "1" marks the upload as vault; the last three flags are
                // false for a normal upload.
                Photo p = store.addPhoto(me, bytes, r.types.get("file"), "1".equals(r.param("vault")), false, false, false);
                Reply out = reply("0000");
                out.body.addProperty("i", p.id);
                out.body.addProperty("s", p.seed);
                out.body.addProperty("u", server.getPhotoBaseUrl() + Store.photoPath(me, p, "F"));
                return out;
            }
            case "photo/setmainpic": {
                Photo p = Store.ownPhoto(me, r.param("photoId"));
                // Vault and hidden photos cannot become the main picture.
                if (p == null || p.vault || p.hidden) return reply("0001");
                me.mainSeed = p.seed;
                return reply("0000");
            }
            case "photo/delete": {
                Photo p = Store.ownPhoto(me, r.param("id"));
                if (p == null) return reply("0001");
                store.removePhoto(me, p);
                return reply("0000");
            }
            case "photo/vaultRequest": {
                Member m = store.member(r.param("anotherUid"));
                if (!Store.visible(me, m)) return reply("0001");
                // The request is stored only when access is not already granted; a repeat
                // refreshes its time, and the reply is 0000 either way.
                if (!m.vaultGranted.containsKey(me.id)) m.vaultRequests.put(me.id, Store.now());
                return reply("0000");
            }
            case "photo/adultRequest": {
                Member m = store.member(r.param("anotherUid"));
                // Perks is checked before visibility, so a member without perks gets 0600 even for
                // an unknown user. Access is granted at once, with no approval step.
                if (!me.hasPerks()) return reply("0600");
                if (!Store.visible(me, m)) return reply("0001");
                m.hiddenGranted.put(me.id, Store.now());
                return reply("0000");
            }
            case "photo/vaultApprove":
            case "photo/vaultLock": {
                Member m = store.member(r.param("anotherUid"));
                if (m == null || m == me) return reply("0001");
                // Either answer clears the pending request: Approve grants access and Lock revokes
                // it.
                me.vaultRequests.remove(m.id);
                if (endpoint.endsWith("Approve")) me.vaultGranted.put(m.id, Store.now()); else me.vaultGranted.remove(m.id);
                return reply("0000");
            }
            case "photo/vaultRequests2": {
                JsonArray list = new JsonArray();
                List<String> ids = new ArrayList<>(me.vaultRequests.keySet());
                // Reversing the map's iteration order lists the most recently added requests
                // first.
                Collections.reverse(ids);
                for (String id : ids) {
                    Member m = store.member(id);
                    if (Store.visible(me, m)) list.add(user(me, m, me.vaultRequests.get(id)));
                }
                Reply out = reply("0000");
                out.body.addProperty("uc", list.size());
                out.body.add("ul", list);
                return out;
            }
            case "message/getConversationList2": {
                Integer start = Store.intValue(r.param("start"));
                // A missing, non-numeric or negative start is treated as 0.
                return chats(me, start == null ? 0 : Math.max(0, start));
            }
            case "message/getMessages2":
            case "message/getNewMessages2":
                // last is a message id. With none, or a value of 0 or less, the latest PAGE
                // messages come back; getNewMessages2 returns every message after it, and
                // getMessages2 returns up to PAGE messages before it.
                return history(me, store.member(r.param("anotherUserId")), r.param("last"), endpoint.contains("New"));
            case "message/deleteConversations": {
                Set<String> ids = ids(r.param("idList"));
                if (ids.isEmpty()) return reply("0001");
                // Deletion applies only to me: each message gets my id in deletedFor and stays
                // visible to the partner.
                for (String id : ids) for (Message msg : store.conversation(me, id)) msg.deletedFor.add(me.id);
                return reply("0000");
            }
            case "perks/get/subscriptions":
                return perks(r.param("promo"));
            case "perks/purchase/confirm":
                // productCode may match either a plan's code or its uniquekey. A match answers
                // 0700 and changes nothing on the member.
                for (String[] p : Store.PERKS) if (p[2].equals(r.param("productCode")) || p[1].equals(r.param("productCode"))) return reply("0700");
                return reply("0001");
            default:
                // handle() passes this null on for an endpoint that has no case here.
                return null;
        }
    }

    /**
     * The endpoint prefix picks the list, and anything that is neither hot nor block falls to
     * favorites.
     */
    private Map<String, Long> list(Member me, String endpoint) {
        return endpoint.startsWith("list/hot") ? me.hots : endpoint.startsWith("list/block") ? me.blocked : me.favorites;
    }

    /**
     * For example " a, b,,a " gives {a, b}: entries are trimmed, blanks dropped and duplicates
     * merged, in first-seen order.
     */
    private static Set<String> ids(String idList) {
        Set<String> ids = new LinkedHashSet<>();
        for (String id : idList.split(",")) if (!id.trim().isEmpty()) ids.add(id.trim());
        return ids;
    }

    /**
     * Every setting is numeric except these two. The same test validates updates and decides the
     * JSON type in settings().
     */
    private static boolean isIntSetting(String key) {
        return !key.equals("preferredLanguage") && !key.equals("visibility");
    }

    private boolean locate(Member me, Request r) {
        try {
            double lat = Double.parseDouble(r.param("latitude")), lon = Double.parseDouble(r.param("longitude"));
            // Double.parseDouble accepts "NaN" and "Infinity". Infinity fails the range test, but
            // NaN needs its own check because every comparison with NaN is false. A missing
            // coordinate reads as "", which throws NumberFormatException and ends in false.
            if (Math.abs(lat) > 90 || Math.abs(lon) > 180 || Double.isNaN(lat) || Double.isNaN(lon)) return false;
            me.lat = lat;
            me.lon = lon;
            me.locTime = Store.now();
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Returns at most 100 visible members with a known distance, nearest first. Each is mapped to
     * null so that users() keeps this order instead of sorting by time.
     */
    private Map<String, Long> grid(Member me, Map<String, String> filter) {
        List<Member> found = new ArrayList<>();
        for (Member m : store.members.values()) {
            if (Store.visible(me, m) && Store.distance(me, m) != null && (filter == null || matches(m, filter))) found.add(m);
        }
        found.sort((a, b) -> Double.compare(Store.distance(me, a), Store.distance(me, b)));
        Map<String, Long> out = new LinkedHashMap<>();
        for (Member m : found.subList(0, Math.min(100, found.size()))) out.put(m.id, null);
        return out;
    }

    /**
     * Every non-empty filter value must hold, but latitude, longitude, lang and source are
     * skipped. For example, minAge=25 drops a member whose Store.age is 22, while a member with no
     * age, or a non-numeric limit, passes.
     */
    private static boolean matches(Member m, Map<String, String> filter) {
        for (Map.Entry<String, String> e : filter.entrySet()) {
            String key = e.getKey(), want = e.getValue() == null ? "" : e.getValue().trim();
            if (want.isEmpty() || Arrays.asList("latitude", "longitude", "lang", "source").contains(key)) continue;
            Integer limit = Store.intValue(want);
            // Age keys use Store.age, and keys ending in Height or Weight read height or weight;
            // so minHeight compares against the profile's height. Any other key reads the profile
            // field of the same name.
            Integer have = key.endsWith("Age") ? Store.age(m)
                    : Store.intValue(m.profile.get(key.endsWith("Height") ? "height" : key.endsWith("Weight") ? "weight" : key));
            if (key.startsWith("min") || key.startsWith("max")) {
                if (have != null && limit != null && (key.startsWith("min") ? have < limit : have > limit)) return false;
            } else if (key.equals("showOffline")) {
                // showOffline=0 hides offline members, and any other value keeps them.
                if (want.equals("0") && !Store.online(m)) return false;
            } else if (key.equals("tattoo") || key.equals("piercing")) {
                // tattoo and piercing are compared with the plural profile key. 0 means any, and
                // members without that field pass.
                String own = m.profile.get(key + "s");
                if (!want.equals("0") && own != null && !own.equals(want)) return false;
            } else if (Store.PROFILE_KEYS.contains(key) && m.profile.containsKey(key)) {
                Set<String> wanted = ids(want);
                boolean any = false;
                for (String v : m.profile.get(key).split(",")) any |= wanted.contains(v.trim());
                if (!any) return false;
            }
        }
        return true;
    }

    private Reply users(Map<String, Long> ids, Member me) {
        JsonArray list = new JsonArray();
        List<String> order = new ArrayList<>(ids.keySet());
        // When the first value is a timestamp, ids are sorted newest first. Because only that
        // first value is checked, a map must hold either all timestamps or all nulls, as from
        // grid().
        if (!ids.isEmpty() && ids.values().iterator().next() != null) order.sort((a, b) -> Long.compare(ids.get(b), ids.get(a)));
        for (String id : order) {
            Member m = store.member(id);
            // A blocked member appears only when the block list itself is being listed; everyone
            // else must pass Store.visible.
            if (m != null && (me.blocked.containsKey(id) ? ids == me.blocked : Store.visible(me, m))) list.add(user(me, m, ids.get(id)));
        }
        Reply out = reply("0000");
        out.body.add("userList", list);
        return out;
    }

    /**
     * Builds the short user entry with one-letter keys. d appears only when Store.distance is
     * known, and ds carries the list's timestamp when one is given.
     */
    JsonObject user(Member viewer, Member m, Long sent) {
        JsonObject o = new JsonObject();
        o.addProperty("u", m.username);
        o.addProperty("i", m.id);
        o.addProperty("s", m.mainSeed);
        o.addProperty("t", "P");
        o.addProperty("o", Store.online(m));
        o.addProperty("f", viewer.favorites.containsKey(m.id));
        o.addProperty("h", viewer.hots.containsKey(m.id));
        Double d = Store.distance(viewer, m);
        if (d != null) o.addProperty("d", d);
        o.addProperty("b", viewer.blocked.containsKey(m.id));
        o.addProperty("csh", store.canSendHeart(viewer, m));
        if (sent != null) o.addProperty("ds", Store.time(sent));
        return o;
    }

    private JsonObject settings(Member m) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> e : m.settings.entrySet()) {
            // Numeric settings are written as JSON numbers through Store.intValue, and the other
            // two as strings.
            if (isIntSetting(e.getKey())) o.addProperty(e.getKey(), Store.intValue(e.getValue())); else o.addProperty(e.getKey(), e.getValue());
        }
        return o;
    }

    private JsonObject profileFields(Member m) {
        JsonObject o = new JsonObject();
        o.addProperty("username", m.username);
        o.addProperty("id", m.id);
        for (String k : Store.LIST_KEYS) {
            JsonArray a = new JsonArray();
            // List keys always appear, as an empty array when unset. A stored value must be
            // comma-separated integers, because Integer.parseInt throws on anything else.
            if (m.profile.containsKey(k)) for (String x : m.profile.get(k).split(",")) a.add(Integer.parseInt(x));
            o.add(k, a);
        }
        for (Map.Entry<String, String> e : m.profile.entrySet()) {
            String k = e.getKey(), v = e.getValue();
            if (Store.LIST_KEYS.contains(k)) {
                continue;
            } else if (Store.INT_KEYS.contains(k)) {
                o.addProperty(k, Store.intValue(v));
            } else {
                o.addProperty(k, v);
            }
        }
        Integer height = Store.intValue(m.profile.get("height")), weight = Store.intValue(m.profile.get("weight"));
        // Centimetres become feet and inches. For 180: (int)(180/30.48)=5 and
        // round((180/2.54)%12)=round(10.87)=11, giving 5'11".
        if (height != null) o.addProperty("heightft", (int) (height / 30.48) + "'" + Math.round((height / 2.54) % 12) + "\"");
        // Kilograms become rounded pounds: 70 gives round(154.32)=154.
        if (weight != null) o.addProperty("weightlb", String.valueOf(Math.round(weight * 2.20462)));
        o.addProperty("seed", m.mainSeed);
        o.addProperty("vaultPhotoCount", Store.countPhotos(m, true));
        o.addProperty("perksCode", m.perksCode);
        return o;
    }

    private JsonObject profileData(Member viewer, Member m) {
        JsonObject o = profileFields(m);
        Double d = Store.distance(viewer, m);
        // Distance is left out for one's own profile and whenever Store.distance gives null.
        if (d != null && viewer != m) o.addProperty("distance", d);
        return o;
    }

    /**
     * Builds the member's own account payload: the profile fields plus password and perksend,
     * without home, together with every setting.
     */
    private Reply userHttp(Member m) {
        Reply out = reply("0000");
        JsonObject profile = profileFields(m);
        profile.addProperty("password", m.password);
        profile.addProperty("perksend", m.perksEnd);
        if (profile.has("home")) profile.remove("home");
        out.body.add("profile", profile);
        out.body.add("setting", settings(m));
        out.body.addProperty("showmessage", "");
        out.body.addProperty("requires_sso", false);
        return out;
    }

    private Reply photos(Member viewer, Member m) {
        // The owner and granted viewers see vault photos, and viewers in hiddenGranted see hidden
        // ones. A locked photo keeps its flags but has no seed or url.
        boolean own = viewer == m, vaultAccess = own || m.vaultGranted.containsKey(viewer.id), hiddenAccess = own || m.hiddenGranted.containsKey(viewer.id);
        JsonArray list = new JsonArray();
        List<Photo> ordered = new ArrayList<>();
        // Message photos are skipped. The main photo is inserted at index 0 and the rest are
        // appended, so the other photos keep their order.
        for (Photo p : m.photos) if (!p.message) ordered.add(p.seed.equals(m.mainSeed) ? 0 : ordered.size(), p);
        // Any gender value other than "2", including a missing one, counts as male.
        boolean male = !"2".equals(m.profile.get("gender"));
        for (Photo p : ordered) {
            JsonObject o = new JsonObject();
            boolean locked = (p.vault && !vaultAccess) || (p.hidden && !hiddenAccess);
            if (!locked) {
                o.addProperty("seed", p.seed);
                o.addProperty("url", server.getPhotoBaseUrl() + Store.photoPath(m, p, "O"));
            }
            o.addProperty("avThumb", locked);
            o.addProperty("hidden", p.hidden);
            o.addProperty("male", male);
            o.addProperty("avWaiting", locked && p.vault && m.vaultRequests.containsKey(viewer.id));
            o.addProperty("vault", p.vault);
            list.add(o);
        }
        Reply out = reply("0000");
        out.body.addProperty("u", m.username);
        // v reports vault access and a reports hidden-photo access. aw is set only for another
        // viewer's pending vault request.
        out.body.add("v", access(vaultAccess, Store.countPhotos(m, true) > 0, !own && m.vaultRequests.containsKey(viewer.id)));
        out.body.add("a", access(hiddenAccess, Store.countPhotos(m, false) > 0, false));
        out.body.add("p", list);
        return out;
    }

    private static JsonObject access(boolean access, boolean available, boolean waiting) {
        JsonObject o = new JsonObject();
        o.addProperty("ac", access);
        o.addProperty("av", available);
        o.addProperty("aw", waiting);
        return o;
    }

    /**
     * Reverses the iteration order of store.conversations(me), whose keys are partner ids and
     * whose values are each conversation's last message, then takes one page from start. With 45
     * conversations, start=20 gives entries 20 to 39, and a start past the end gives an empty list
     * while totalCount still counts all.
     */
    private Reply chats(Member me, int start) {
        List<Map.Entry<String, Message>> all = new ArrayList<>(store.conversations(me).entrySet());
        Collections.reverse(all);
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Message> e : all.subList(Math.min(start, all.size()), Math.min(start + PAGE, all.size()))) {
            Message last = e.getValue();
            JsonObject o = new JsonObject();
            o.add("su", user(me, store.member(e.getKey()), null));
            // The preview is the text for type t, "Photo" for type p, and "Location" for any other
            // type.
            o.addProperty("ct", "t".equals(last.type) ? last.text : "p".equals(last.type) ? "Photo" : "Location");
            o.addProperty("mt", last.type);
            o.addProperty("dl", Store.time(last.time));
            o.addProperty("cu", store.unreadMessages(me, e.getKey()));
            list.add(o);
        }
        Reply out = reply("0000");
        out.body.addProperty("totalCount", all.size());
        out.body.add("chatList", list);
        return out;
    }

    private Reply history(Member me, Member partner, String last, boolean newer) {
        // An unknown partner, or oneself, gives 0001.
        if (partner == null || partner == me) return reply("0001");
        List<Message> all = store.conversation(me, partner.id);
        Integer lastId = Store.intValue(last);
        List<Message> page = new ArrayList<>();
        if (lastId == null || lastId <= 0) {
            page.addAll(all.subList(Math.max(0, all.size() - PAGE), all.size()));
        } else if (newer) {
            for (Message msg : all) if (msg.id > lastId) page.add(msg);
        } else {
            for (Message msg : all) if (msg.id < lastId) page.add(msg);
            // Only the PAGE messages just before lastId are kept: with ids 1 to 50 and last=31,
            // the thirty older ones shrink to ids 11 to 30.
            page = page.subList(Math.max(0, page.size() - PAGE), page.size());
        }
        // Fetching any page marks every message to me in the conversation as read, not only the
        // returned ones.
        for (Message msg : all) if (msg.to.equals(me.id)) msg.read = true;
        JsonArray cv = new JsonArray();
        for (Message msg : page) {
            Member from = msg.from.equals(me.id) ? me : partner;
            JsonObject o = new JsonObject();
            o.addProperty("mi", String.valueOf(msg.id));
            o.addProperty("t", msg.type);
            o.addProperty("st", Store.time(msg.time));
            o.addProperty("suid", from.id);
            o.addProperty("sun", from.username);
            if ("t".equals(msg.type)) o.addProperty("ct", msg.text);
            if ("p".equals(msg.type)) o.addProperty("s", msg.seed);
            if ("l".equals(msg.type)) {
                o.addProperty("lt", msg.lat);
                o.addProperty("ln", msg.lon);
            }
            cv.add(o);
        }
        Reply out = reply("0000");
        out.body.addProperty("s", partner.mainSeed);
        // tc is the size of the whole conversation, not of the page.
        out.body.addProperty("tc", all.size());
        out.body.addProperty("va", me.vaultGranted.containsKey(partner.id) ? 1 : 0);
        out.body.add("cv", cv);
        return out;
    }

    private Reply places(String endpoint, Request r) {
        Set<String> values = new LinkedHashSet<>();
        // Regions find their country by country_code, and cities find their region by region_code;
        // the matched row gives the country at [0] and the region at [2]. An unknown parent gives
        // 0001.
        String[] parent = endpoint.endsWith("Regions") ? Store.place(r.param("country_code"), null) : endpoint.endsWith("Cities") ? Store.place(null, r.param("region_code")) : null;
        if (!endpoint.endsWith("Countries") && parent == null) return reply("0001");
        JsonArray data = new JsonArray();
        for (String[] p : Store.PLACES) {
            // Country ids come from p[0] with the name from p[1]. Countries and regions are
            // de-duplicated through values, region ids read country-region, and cities are taken
            // from index 3 onward.
            if (endpoint.endsWith("Countries") && values.add(p[0])) data.add(place(p[1], p[0]));
            if (endpoint.endsWith("Regions") && p[0].equals(parent[0]) && values.add(p[2])) data.add(place(p[2], p[0] + "-" + p[2]));
            if (endpoint.endsWith("Cities") && p[0].equals(parent[0]) && p[2].equals(parent[2])) {
                for (int i = 3; i < p.length; i++) data.add(place(p[i], p[i]));
            }
        }
        Reply out = reply("0000");
        out.body.add("data", data);
        return out;
    }

    private static JsonObject place(String value, String id) {
        JsonObject o = new JsonObject();
        o.addProperty("value", value);
        o.addProperty("id", id);
        return o;
    }

    private Reply perks(String promo) {
        // The promo code is upper-cased before the lookup in PROMOS, whose value is a percent off;
        // an unknown or empty code means no discount.
        Integer off = Store.PROMOS.get(promo.toUpperCase());
        JsonArray list = new JsonArray();
        String best = null;
        double bestCost = Double.MAX_VALUE;
        for (String[] p : Store.PERKS) {
            double usd = Double.parseDouble(p[4]) * (100 - (off == null ? 0 : off)) / 100.0;
            // The USD price p[4] is discounted, spread over p[3] days and rounded to cents. For
            // example, 29.99 with 20% off gives 23.992, and over 30 days that is 0.80 per day.
            double perDay = Math.round(usd / Integer.parseInt(p[3]) * 100) / 100.0;
            JsonObject o = new JsonObject();
            o.addProperty("name", p[0]);
            o.addProperty("uniquekey", p[1]);
            o.addProperty("code", p[2]);
            o.addProperty("price_usd", String.format(Locale.US, "%.2f", usd));
            o.addProperty("price_rmb", String.format(Locale.US, "%.2f", usd * Store.RMB_PER_USD));
            o.addProperty("costperday", perDay);
            list.add(o);
            // bestoffer is the code with the lowest per-day cost; on a tie the first plan wins.
            if (perDay < bestCost) {
                bestCost = perDay;
                best = p[2];
            }
        }
        Reply out = reply("0000");
        out.body.add("subscriptions", list);
        // promo is true only when the code was found in PROMOS.
        out.body.addProperty("promo", off != null);
        out.body.addProperty("bestoffer", best);
        return out;
    }
}
