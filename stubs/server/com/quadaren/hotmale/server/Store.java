/* Server replacement used by the tests and the start command: the in-memory records and the rules computed from them. */
package com.quadaren.hotmale.server;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Holds the stub server's whole state in memory: members keyed by id in creation order, maps from
 * session and other tokens to member ids, and lists of hearts, messages, views and reports. The
 * methods here apply the rules computed from that state, namely who can see whom, the daily heart
 * limit, distances, ages, photo paths and lookups, profile checks and grouping of messages into
 * conversations. No method locks anything itself; ChatSocket synchronizes on the Store instance
 * before each use. Ids come from counters, starting at 101 for members and at 1 for photos, hearts
 * and messages.
 */
public final class Store {
    /**
     * A member with app set to false is still found by byUsername, but member and session return
     * null for it, which hides it from every id-based lookup and rule. The Long maps are keyed by
     * other members' ids, which deleteMember removes; sockets is kept by ChatSocket.
     */
    public static final class Member {
        public final String id;
        public String username, password, email = "", pushToken = "", perksCode = "", perksEnd = "", mainSeed = "";
        public boolean app = true, needsNewPassword;
        public Double lat, lon;
        public long locTime, lastActive;
        public int sockets;
        public final Map<String, String> profile = new LinkedHashMap<>();
        public final Map<String, String> settings = new LinkedHashMap<>();
        public final Map<String, String> device = new LinkedHashMap<>();
        public final Map<String, Long> favorites = new LinkedHashMap<>(), hots = new LinkedHashMap<>(), blocked = new LinkedHashMap<>();
        public final Map<String, Long> vaultGranted = new LinkedHashMap<>(), vaultRequests = new LinkedHashMap<>(), hiddenGranted = new LinkedHashMap<>();
        public final List<Photo> photos = new ArrayList<>();

        Member(String id, String username, String password) {
            this.id = id;
            this.username = username;
            this.password = password;
        }

        /**
         * Only the code is checked; perksEnd plays no part here.
         */
        public boolean hasPerks() {
            return perksCode != null && !perksCode.isEmpty();
        }
    }

    /**
     * A message photo is a chat attachment: it is stored under messages in its path, never becomes
     * the main photo, and is ignored by ownPhoto and countPhotos.
     */
    public static final class Photo {
        public final int id;
        public final String seed, contentType;
        public final byte[] bytes;
        public final boolean vault, hidden, message;
        public final long time;

        Photo(int id, String seed, byte[] bytes, String contentType, boolean vault, boolean hidden, boolean message, long time) {
            this.id = id;
            this.seed = seed;
            this.bytes = bytes;
            this.contentType = contentType;
            this.vault = vault;
            this.hidden = hidden;
            this.message = message;
            this.time = time;
        }
    }

    public static final class Heart {
        public final int id;
        public final String from, to;
        public final long time;
        public boolean read;

        Heart(int id, String from, String to, long time) {
            this.id = id;
            this.from = from;
            this.to = to;
            this.time = time;
        }
    }

    /**
     * type is "t", "l" or "p"; text is set only for t, seed only for p, and lat and lon only for
     * l. deletedFor lists the ids of members from whose lists the message is hidden.
     */
    public static final class Message {
        public final int id;
        public final String from, to, type, text, seed;
        public final double lat, lon;
        public final long time;
        public boolean read;
        public final List<String> deletedFor = new ArrayList<>();

        Message(int id, String from, String to, String type, String text, String seed, double lat, double lon, long time) {
            this.id = id;
            this.from = from;
            this.to = to;
            this.type = type;
            this.text = text;
            this.seed = seed;
            this.lat = lat;
            this.lon = lon;
            this.time = time;
        }
    }

    public static final class View {
        public final String viewer, viewed;
        public final long time;

        View(String viewer, String viewed, long time) {
            this.viewer = viewer;
            this.viewed = viewed;
            this.time = time;
        }
    }

    public static final class Report {
        public final String reporter, type, id, contentId, notes;
        public final long time;

        Report(String reporter, String type, String id, String contentId, String notes, long time) {
            this.reporter = reporter;
            this.type = type;
            this.id = id;
            this.contentId = contentId;
            this.notes = notes;
            this.time = time;
        }
    }

    /**
     * DAY is 86,400,000 ms and ONLINE_WINDOW is 600,000 ms (10 minutes).
     */
    static final long DAY = 24L * 3600 * 1000, ONLINE_WINDOW = 10L * 60 * 1000;
    static final int[] TRACK_DAYS = {1, 7, 30};
    /**
     * List keys hold comma-separated integers and int keys a single integer, both checked by
     * setProfile; PROFILE_KEYS are the only keys setProfile accepts.
     */
    static final List<String> LIST_KEYS = Arrays.asList("home", "seeking", "interestedin", "imInto", "languages", "music", "health", "entertainment", "activity");
    static final List<String> INT_KEYS = Arrays.asList("race", "gender", "build", "piercings", "place", "tattoos", "sexuality", "availability");
    static final List<String> PROFILE_KEYS = Arrays.asList("home", "height", "weight", "dob", "race", "gender", "cut", "build", "piercings", "tattoos",
            "shoeSize", "position", "city", "country", "region", "currentCityName", "currentCountryName", "currentRegionName", "sexuality",
            "seeking", "interestedin", "imInto", "seedtype", "introduction", "occupation", "bestattribute", "relationship", "aboutme", "languages",
            "music", "health", "entertainment", "activity", "place", "availability");
    /**
     * Maps numeric item codes to profile keys so setProfile accepts either form; it is filled in
     * the static block.
     */
    static final Map<String, String> ITEM_CODES = new HashMap<>();
    /**
     * Copied into every new member by addMember; a member's settings start as these values.
     */
    static final Map<String, String> SETTING_DEFAULTS = new LinkedHashMap<>();
    static final String[][] PERKS = {{"1 month", "perks_1m", "P1M", "30", "9.99"}, {"3 months", "perks_3m", "P3M", "90", "24.99"},
            {"12 months", "perks_12m", "P12M", "365", "59.99"}};
    static final Map<String, Integer> PROMOS = Collections.singletonMap("WELCOME", 20);
    static final double RMB_PER_USD = 7.0;
    /**
     * Each row holds a country code, country name and region, followed by one or two city names;
     * place compares only the first three columns.
     */
    static final String[][] PLACES = {
            {"SG", "Singapore", "Central", "Orchard", "Bukit Timah"}, {"SG", "Singapore", "East", "Tampines", "Bedok"},
            {"MY", "Malaysia", "Kuala Lumpur", "Kuala Lumpur"}, {"MY", "Malaysia", "Selangor", "Shah Alam", "Petaling Jaya"},
            {"MY", "Malaysia", "Penang", "George Town"}, {"TH", "Thailand", "Bangkok", "Bangkok"},
            {"TH", "Thailand", "Phuket", "Patong", "Phuket Town"}, {"AU", "Australia", "New South Wales", "Sydney", "Newcastle"},
            {"AU", "Australia", "Victoria", "Melbourne", "Geelong"}};

    static {
        // The arrays alternate key and value, which is why both loops step by two.
        String[] codes = {"1", "weight", "2", "height", "3", "race", "8", "build", "9", "piercings", "10", "tattoos", "13", "imInto",
                "20", "occupation", "21", "bestattribute", "25", "activity", "26", "entertainment", "27", "music", "28", "health", "29", "home"};
        for (int i = 0; i < codes.length; i += 2) ITEM_CODES.put(codes[i], codes[i + 1]);
        String[] defaults = {"radarBiz", "0", "hideAge", "0", "hideDob", "1", "measurement", "0", "measurementweight", "0", "onPushHeart", "1",
                "onPushMessage", "1", "preferredLanguage", "en", "showDistance", "0", "showLocation", "0", "trackMode", "0", "viewMode", "0",
                "visibility", "0"};
        for (int i = 0; i < defaults.length; i += 2) SETTING_DEFAULTS.put(defaults[i], defaults[i + 1]);
    }

    /**
     * Insertion order makes byUsername and photoAt find members in creation order.
     */
    final Map<String, Member> members = new LinkedHashMap<>();
    /**
     * Session tokens are 32 hex characters and the other tokens 24; both map to member ids.
     */
    final Map<String, String> sessions = new HashMap<>(), tokens = new HashMap<>();
    final List<Heart> hearts = new ArrayList<>();
    final List<Message> messages = new ArrayList<>();
    final List<View> views = new ArrayList<>();
    final List<Report> reports = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int nextMember = 101, nextPhoto = 1, nextHeart = 1, nextMessage = 1;

    static long now() {
        return System.currentTimeMillis();
    }

    /**
     * A new formatter on each call, since SimpleDateFormat is not safe to share between threads;
     * times are always shown in the Asia/Singapore zone.
     */
    static String time(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("Asia/Singapore"));
        return f.format(ms);
    }

    /**
     * Gives two lowercase hex digits per byte, negative bytes included, so 16 bytes give 32
     * characters.
     */
    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    /**
     * Allows 3 to 20 characters drawn from letters, digits, underscore, dot and hyphen.
     */
    static boolean validUsername(String u) {
        return u != null && u.matches("[A-Za-z0-9_.\\-]{3,20}");
    }

    /**
     * Matches without regard to case after trimming the argument, and unlike member it also
     * returns members whose app flag is false.
     */
    Member byUsername(String username) {
        if (username == null) return null;
        for (Member m : members.values()) if (m.username.equalsIgnoreCase(username.trim())) return m;
        return null;
    }

    Member member(String id) {
        Member m = id == null ? null : members.get(id.trim());
        return m != null && m.app ? m : null;
    }

    Member addMember(String username, String password, boolean app) {
        Member m = new Member(String.valueOf(nextMember++), username, password);
        m.app = app;
        m.settings.putAll(SETTING_DEFAULTS);
        m.lastActive = now();
        members.put(m.id, m);
        return m;
    }

    String newSession(Member m) {
        String token = randomHex(16);
        sessions.put(token, m.id);
        return token;
    }

    /**
     * A successful lookup refreshes lastActive, so each socket bind keeps the member online for
     * the next ten minutes.
     */
    Member session(String token) {
        Member m = token == null ? null : member(sessions.get(token));
        if (m != null) m.lastActive = now();
        return m;
    }

    String newToken(Member m) {
        String token = randomHex(12);
        tokens.put(token, m.id);
        return token;
    }

    /**
     * Messages and reports are kept; conversations and unreadMessages skip partners that member no
     * longer finds, but conversation still returns messages from a deleted partner.
     */
    void deleteMember(Member m) {
        members.remove(m.id);
        sessions.values().removeIf(m.id::equals);
        tokens.values().removeIf(m.id::equals);
        for (Member o : members.values()) {
            for (Map<String, Long> map : Arrays.asList(o.favorites, o.hots, o.blocked, o.vaultGranted, o.vaultRequests, o.hiddenGranted)) {
                map.remove(m.id);
            }
        }
        hearts.removeIf(h -> h.from.equals(m.id) || h.to.equals(m.id));
        views.removeIf(v -> v.viewer.equals(m.id) || v.viewed.equals(m.id));
    }

    /**
     * For example, a member with no sockets who was last active nine minutes ago still counts as
     * online, and one last active eleven minutes ago does not.
     */
    static boolean online(Member m) {
        return m.sockets > 0 || now() - m.lastActive < ONLINE_WINDOW;
    }

    /**
     * False for the viewer themself, for non-app members, and when either side has blocked the
     * other; viewer must not be null.
     */
    static boolean visible(Member viewer, Member m) {
        return m != null && m.app && !m.id.equals(viewer.id) && !viewer.blocked.containsKey(m.id) && !m.blocked.containsKey(viewer.id);
    }

    /**
     * Allows one heart per sender and recipient in any 24 hours: after a heart at time T, another
     * at T plus 23 hours is refused, and the limit ends exactly at T plus 24 hours because the
     * test is strict.
     */
    boolean canSendHeart(Member from, Member to) {
        if (!visible(from, to)) return false;
        for (Heart h : hearts) if (h.from.equals(from.id) && h.to.equals(to.id) && now() - h.time < DAY) return false;
        return true;
    }

    /**
     * The haversine great-circle distance on a sphere with a radius of 6371 km.
     */
    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * Rounded to one decimal place, so 12.345 km becomes 12.3; null when either member lacks a
     * latitude or longitude.
     */
    static Double distance(Member a, Member b) {
        if (a.lat == null || a.lon == null || b.lat == null || b.lon == null) return null;
        return Math.round(km(a.lat, a.lon, b.lat, b.lon) * 10) / 10.0;
    }

    /**
     * Strict parsing makes an impossible date such as "2001-02-30" return null. The year
     * difference drops by one when today's day of the year is still before the birth day.
     */
    static Integer age(Member m) {
        String dob = m.profile.get("dob");
        if (dob == null || dob.isEmpty()) return null;
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            f.setLenient(false);
            Calendar birth = Calendar.getInstance();
            birth.setTime(f.parse(dob));
            Calendar today = Calendar.getInstance();
            int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
            if (today.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) age--;
            return age;
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The folder is the username in lowercase under its first character; names starting with
     * anything other than a letter, a digit from 1 to 9 or a space go under "others", so "Alice"
     * gives "a/alice" and "0bob" gives "others/0bob".
     */
    static String folder(String username) {
        String u = username.toLowerCase(Locale.US);
        String first = String.valueOf(u.charAt(0));
        return first.matches("[^A-Za-z1-9 ]") ? "others/" + u : first + "/" + u;
    }

    static String photoPath(Member m, Photo p, String size) {
        return "userphotos/" + folder(m.username) + (p.message ? "/messages/" : "/photos/") + p.seed + "." + size + ".jpg";
    }

    /**
     * The seed is 12 random hex characters plus the new nextPhoto in hex, so the photo with id 1
     * gets the suffix "2". A plain photo becomes the main photo when asked to or when there is
     * none yet.
     */
    Photo addPhoto(Member m, byte[] bytes, String contentType, boolean main, boolean vault, boolean hidden, boolean message) {
        Photo p = new Photo(nextPhoto++, randomHex(6) + Integer.toHexString(nextPhoto), bytes,
                contentType == null || contentType.isEmpty() ? "image/jpeg" : contentType, vault, hidden, message, now());
        m.photos.add(p);
        if (!message && !vault && !hidden && (main || m.mainSeed.isEmpty())) m.mainSeed = p.seed;
        return p;
    }

    /**
     * Matches the seed or the decimal id as a string, and never returns message photos.
     */
    static Photo ownPhoto(Member m, String idOrSeed) {
        for (Photo p : m.photos) if (!p.message && (p.seed.equals(idOrSeed) || String.valueOf(p.id).equals(idOrSeed))) return p;
        return null;
    }

    /**
     * When the main photo goes, the first remaining plain photo takes its place; with none left,
     * mainSeed becomes "".
     */
    void removePhoto(Member m, Photo p) {
        m.photos.remove(p);
        if (p.seed.equals(m.mainSeed)) {
            m.mainSeed = "";
            for (Photo o : m.photos) if (!o.message && !o.vault && !o.hidden) { m.mainSeed = o.seed; break; }
        }
    }

    /**
     * Expects a path such as "/userphotos/a/alice/photos/abc.F.jpg", which splits into four parts.
     * The seed is the file name before its first dot, so the size letter is ignored, and any third
     * part other than "messages" counts as photos.
     */
    Photo photoAt(String path) {
        String[] parts = path.replaceFirst("^/+userphotos/", "").split("/");
        if (parts.length != 4 || parts[3].indexOf('.') < 0) return null;
        for (Member m : members.values()) {
            if (!m.username.toLowerCase(Locale.US).equals(parts[1]) || !folder(m.username).equals(parts[0] + "/" + parts[1])) continue;
            String seed = parts[3].substring(0, parts[3].indexOf('.'));
            for (Photo p : m.photos) if (p.seed.equals(seed) && p.message == "messages".equals(parts[2])) return p;
        }
        return null;
    }

    /**
     * With vault true it counts vault photos, otherwise hidden ones; message photos are never
     * counted.
     */
    static int countPhotos(Member m, boolean vault) {
        int n = 0;
        for (Photo p : m.photos) if (!p.message && (vault ? p.vault : p.hidden)) n++;
        return n;
    }

    /**
     * Returns the resolved key, or null when the key or value is refused. Codes are translated
     * first, so "3" sets race. A list such as " 01, ,2" is stored as "1,2", and a list of only
     * blanks removes the key. Single integers, height and weight are stored as typed once they
     * match. A dob is stored first so age can check it; if it is invalid it is removed, which also
     * removes any earlier dob.
     */
    String setProfile(Member m, String item, String value) {
        String key = ITEM_CODES.containsKey(item) ? ITEM_CODES.get(item) : item;
        if (!PROFILE_KEYS.contains(key)) return null;
        value = value == null ? "" : value.trim();
        if (LIST_KEYS.contains(key) && !value.isEmpty()) {
            StringBuilder joined = new StringBuilder();
            for (String v : value.split(",")) {
                if (v.trim().isEmpty()) continue;
                if (!v.trim().matches("-?\\d+")) return null;
                joined.append(joined.length() > 0 ? "," : "").append(Integer.parseInt(v.trim()));
            }
            value = joined.toString();
        } else if (!value.isEmpty() && (INT_KEYS.contains(key) || key.equals("height") || key.equals("weight")) && !value.matches("-?\\d+")) {
            return null;
        } else if (key.equals("dob") && !value.isEmpty()) {
            m.profile.put("dob", value);
            if (age(m) == null) { m.profile.remove("dob"); return null; }
        }
        if (value.isEmpty()) m.profile.remove(key); else m.profile.put(key, value);
        return key;
    }

    /**
     * Trims before parsing; returns null for null or for any text that is not an integer.
     */
    static Integer intValue(String s) {
        try {
            return s == null ? null : Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Views of oneself are ignored; repeated views are all kept.
     */
    void recordView(Member viewer, Member viewed) {
        if (!viewer.id.equals(viewed.id)) views.add(new View(viewer.id, viewed.id, now()));
    }

    /**
     * Removing before putting moves each viewer to the end, so the map is ordered by latest view
     * and holds that view's time; viewers member cannot find, or who cannot see m, are skipped.
     */
    Map<String, Long> viewers(Member m, int days) {
        Map<String, Long> last = new LinkedHashMap<>();
        for (View v : views) {
            Member viewer = member(v.viewer);
            if (v.viewed.equals(m.id) && now() - v.time < days * DAY && visible(m, viewer)) {
                last.remove(v.viewer);
                last.put(v.viewer, v.time);
            }
        }
        return last;
    }

    Heart sendHeart(Member from, Member to) {
        if (to == null || !canSendHeart(from, to)) return null;
        Heart h = new Heart(nextHeart++, from.id, to.id, now());
        hearts.add(h);
        return h;
    }

    /**
     * The id counter advances only when the message is stored.
     */
    Message addMessage(Member from, Member to, String type, String text, String seed, double lat, double lon) {
        if (!visible(from, to)) return null;
        Message msg = new Message(nextMessage++, from.id, to.id, type, text, seed, lat, lon, now());
        messages.add(msg);
        return msg;
    }

    /**
     * Messages in both directions, in the order they were stored, leaving out those the viewer
     * deleted.
     */
    List<Message> conversation(Member viewer, String partnerId) {
        List<Message> out = new ArrayList<>();
        for (Message msg : messages) {
            boolean between = (msg.from.equals(viewer.id) && msg.to.equals(partnerId)) || (msg.to.equals(viewer.id) && msg.from.equals(partnerId));
            if (between && !msg.deletedFor.contains(viewer.id)) out.add(msg);
        }
        return out;
    }

    /**
     * Keeps each partner's latest message, with the map ordered from the oldest conversation to
     * the newest.
     */
    Map<String, Message> conversations(Member viewer) {
        Map<String, Message> last = new LinkedHashMap<>();
        for (Message msg : messages) {
            String partner = msg.from.equals(viewer.id) ? msg.to : msg.to.equals(viewer.id) ? msg.from : null;
            if (partner == null || msg.deletedFor.contains(viewer.id) || member(partner) == null) continue;
            last.remove(partner);
            last.put(partner, msg);
        }
        return last;
    }

    /**
     * A null from counts unread messages from every sender.
     */
    int unreadMessages(Member viewer, String from) {
        int n = 0;
        for (Message msg : messages) {
            if (msg.to.equals(viewer.id) && !msg.read && !msg.deletedFor.contains(viewer.id) && (from == null || msg.from.equals(from))
                    && member(msg.from) != null) n++;
        }
        return n;
    }

    /**
     * Exactly one of country or region must be given, or the result is null. A country matches by
     * code or name and a region by name or "CC-Region", so place(null, "MY-Penang") gives the
     * Penang row. The first match wins, so place("SG", null) gives the Central row.
     */
    static String[] place(String country, String region) {
        for (String[] p : PLACES) {
            boolean countryMatch = country != null && (p[0].equalsIgnoreCase(country.trim()) || p[1].equalsIgnoreCase(country.trim()));
            boolean regionMatch = region != null && (p[2].equalsIgnoreCase(region.trim()) || (p[0] + "-" + p[2]).equalsIgnoreCase(region.trim()));
            if ((region == null && countryMatch) || (country == null && regionMatch)) return p;
        }
        return null;
    }
}
