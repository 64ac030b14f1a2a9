// Stand-in for the app's backend (api.moodtunes.example): part of the small JDK-only HTTP server
// that runs and tests point the app at. This file: the in-memory state, the data-file loader and
// the JSON shapes the app's unit classes parse (unit/User, Beat, Echo, ZenneroActivity, ...).
package com.zennero.backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Everything the server knows. Not thread-safe on its own: StandInBackend runs one request at a
 * time against it.
 */
final class Model {

    static final int ACTIVITY_FOLLOW_REQUEST = 1;
    static final int ACTIVITY_NEW_FOLLOWER = 2;
    static final int ACTIVITY_LIKE = 3;
    static final int ACTIVITY_ECHO = 5;
    static final int ACTIVITY_MENTION = 6;
    static final int ACTIVITY_MENTION_IN_ECHO = 8;
    /** The picture of a user who has none of their own (one of this server's placeholders). */
    static final String DEFAULT_PROFILE_PIC = "/placeholder/9E9E9E/200x200.png";

    static final class User {
        int id;
        String username;
        String email;
        String salt;
        String passwordHash;
        String displayName;
        String description;
        String profilePicUrl;
        String profilePic200Url;
        String coverUrl;
        String facebookId;
        boolean privateMode;
        boolean verified;
        int[] notificationPrefs = {1, 1, 1, 1, 1, 1, 1, 1};
        final List<Map<String, Object>> devices = new ArrayList<>();
        String resetCode;
    }

    static final class Follow {
        int from;
        int to;
        boolean accepted;
        long time;
    }

    static final class Song {
        int id;
        int typeId = 1;
        String foreignId;
        String track;
        String artist;
        String album;
        String artwork100;
        String previewUrl;
        String country;
        String genre;
        int duration;
    }

    static final class Place {
        String id;
        String name;
        String street;
        double lat;
        double lon;
    }

    static final class Beat {
        int id;
        int ownerId;
        int songId;
        boolean scNeed;
        String message;
        String moodName;
        String moodColor;
        String locationId;
        String locationName;
        String photoUrl;
        String photo200Url;
        List<String> tags = new ArrayList<>();
        List<Integer> mentions = new ArrayList<>();
        long time;
        final LinkedHashMap<Integer, Long> likes = new LinkedHashMap<>();
        final List<Integer> reporters = new ArrayList<>();
    }

    static final class Echo {
        int id;
        int beatId;
        int userId;
        String moodName;
        String moodColor;
        String message;
        List<String> tags = new ArrayList<>();
        List<Integer> mentions = new ArrayList<>();
        long time;
    }

    static final class Activity {
        int id;
        int type;
        int ownerId;
        int userId;
        int beatId;
        int echoId;
        long time;
        boolean read;
    }

    static final class Session {
        String token;
        int userId;
        long expires;
    }

    static final class FacebookIdentity {
        String token;
        String id;
        String name;
        List<String> friends = new ArrayList<>();
    }

    static final class StoredFile {
        String contentType;
        byte[] data;
    }

    final Map<Integer, User> users = new LinkedHashMap<>();
    final List<Follow> follows = new ArrayList<>();
    final Map<Integer, Song> songs = new LinkedHashMap<>();
    final Map<String, Place> places = new LinkedHashMap<>();
    final Map<Integer, Beat> beats = new LinkedHashMap<>();
    final Map<Integer, Echo> echoes = new LinkedHashMap<>();
    final Map<Integer, Activity> activities = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, FacebookIdentity> facebook = new LinkedHashMap<>();
    final Map<String, StoredFile> files = new HashMap<>();
    /** Mood category (the explore tiles) -> mood names in it. */
    final Map<String, List<String>> moodCategories = new LinkedHashMap<>();
    /** Mood name -> colour hex without '#'. */
    final Map<String, String> moodColors = new LinkedHashMap<>();

    long sessionTtlMillis = 30L * 24 * 3600 * 1000;
    int latestVersion = -1;
    int minSupportedVersion = 0;
    String changeLog = "";
    String baseUrl = "";

    private int nextUserId = 1;
    private int nextBeatId = 1;
    private int nextEchoId = 1;
    private int nextActivityId = 1;
    private int nextSongId = 1;
    private int nextFileId = 1;
    private final SecureRandom random = new SecureRandom();

    private static final String[] PALETTE = {"4128BD", "28A9BD", "28BD7A", "59BD28", "7ABD28", "BD5928",
            "41BD28", "86BD28", "59BD28", "6628BD", "28A1BD", "BD2828", "BD284F"};

    Model() {
        String[][] colours = {{"happy", "F8DD5A"}, {"anxious", "6628BD"}, {"romantic", "BD284F"},
                {"calm", "28A9BD"}, {"angry", "BD2828"}, {"sad", "4128BD"}};
        for (String[] c : colours) {
            moodColors.put(c[0], c[1]);
            moodCategories.put(c[0], new ArrayList<>(Collections.singletonList(c[0])));
        }
    }

    // ================================================================ loading

    void load(Map<String, Object> data) {
        Map<String, Object> moods = Json.asObject(data.get("moods"));
        for (Map.Entry<String, Object> e : moods.entrySet()) {
            List<String> names = new ArrayList<>();
            names.add(e.getKey().toLowerCase());
            for (Object o : Json.asList(e.getValue()))
                names.add(String.valueOf(o).toLowerCase());
            moodCategories.put(e.getKey().toLowerCase(), names);
        }
        for (Map.Entry<String, Object> e : Json.asObject(data.get("mood_colors")).entrySet())
            moodColors.put(e.getKey().toLowerCase(), cleanColor(String.valueOf(e.getValue())));
        if (data.get("session_ttl_seconds") != null)
            sessionTtlMillis = Json.num(data, "session_ttl_seconds", 0) * 1000;
        Map<String, Object> version = Json.asObject(data.get("version"));
        latestVersion = (int) Json.num(version, "latest", -1);
        minSupportedVersion = (int) Json.num(version, "min_supported", 0);
        changeLog = version.containsKey("change_log") ? Json.str(version, "change_log") : "";

        for (Object o : Json.asList(data.get("facebook"))) {
            Map<String, Object> m = Json.asObject(o);
            FacebookIdentity fb = new FacebookIdentity();
            fb.token = Json.str(m, "token");
            fb.id = Json.str(m, "id");
            fb.name = Json.str(m, "name");
            for (Object f : Json.asList(m.get("friends")))
                fb.friends.add(String.valueOf(f));
            facebook.put(fb.token, fb);
        }
        for (Object o : Json.asList(data.get("users"))) {
            Map<String, Object> m = Json.asObject(o);
            User u = addUser(Json.str(m, "username"), Json.str(m, "email"), Json.str(m, "password"),
                    (int) Json.num(m, "id", 0));
            u.displayName = Json.str(m, "display_name");
            u.description = Json.str(m, "description");
            u.profilePicUrl = m.containsKey("profile_pic_url") ? Json.str(m, "profile_pic_url") : u.profilePicUrl;
            u.profilePic200Url = m.containsKey("profile_pic_url_200") ? Json.str(m, "profile_pic_url_200") : u.profilePicUrl;
            u.coverUrl = Json.str(m, "cover_beat_pic_url");
            u.facebookId = Json.str(m, "facebook_id");
            u.privateMode = Json.bool(m, "private");
            u.verified = Json.bool(m, "verified");
        }
        for (Object o : Json.asList(data.get("follows"))) {
            Map<String, Object> m = Json.asObject(o);
            User from = userRef(m.get("from"));
            User to = userRef(m.get("to"));
            if (from != null && to != null && from != to) {
                boolean accepted = !"requested".equals(Json.str(m, "status"));
                setFollow(from.id, to.id, accepted, now());
                seeded(addActivity(accepted ? ACTIVITY_NEW_FOLLOWER : ACTIVITY_FOLLOW_REQUEST, to.id, from.id, 0, 0), now(), accepted);
            }
        }
        for (Object o : Json.asList(data.get("songs"))) {
            Map<String, Object> m = Json.asObject(o);
            Song s = new Song();
            s.id = (int) Json.num(m, "song_id", nextSongId);
            nextSongId = Math.max(nextSongId, s.id + 1);
            s.typeId = (int) Json.num(m, "song_type_id", 1);
            s.foreignId = m.containsKey("foreign_id") ? Json.str(m, "foreign_id") : String.valueOf(s.id);
            s.track = Json.str(m, "track_name");
            s.artist = Json.str(m, "artist_name");
            s.album = Json.str(m, "album_name");
            s.artwork100 = Json.str(m, "artworkUrl100");
            s.previewUrl = Json.str(m, "previewUrl");
            s.country = Json.str(m, "country2code");
            s.genre = Json.str(m, "primaryGenreName");
            s.duration = (int) Json.num(m, "duration", 30000);
            songs.put(s.id, s);
        }
        for (Object o : Json.asList(data.get("places"))) {
            Map<String, Object> m = Json.asObject(o);
            Place p = new Place();
            p.id = Json.str(m, "id");
            p.name = Json.str(m, "name");
            p.street = Json.str(m, "street");
            p.lat = Json.dbl(m, "latitude");
            p.lon = Json.dbl(m, "longitude");
            places.put(p.id, p);
        }
        for (Object o : Json.asList(data.get("beats")))
            loadBeat(Json.asObject(o));
    }

    private void loadBeat(Map<String, Object> m) {
        User owner = userRef(m.get("owner"));
        if (owner == null)
            throw new IllegalArgumentException("beat without a known owner: " + m);
        Beat b = new Beat();
        b.id = (int) Json.num(m, "id", nextBeatId);
        nextBeatId = Math.max(nextBeatId, b.id + 1);
        b.ownerId = owner.id;
        b.songId = (int) Json.num(m, "song_id", 0);
        b.scNeed = Json.bool(m, "scNeed");
        b.message = Json.str(m, "message");
        b.moodName = Json.str(m, "mood_name");
        b.moodColor = m.containsKey("mood_color") ? cleanColor(Json.str(m, "mood_color")) : colorOf(b.moodName);
        Place place = places.get(Json.str(m, "place_id"));
        if (place != null) {
            b.locationId = place.id;
            b.locationName = place.name;
        }
        b.photoUrl = Json.str(m, "photo_url");
        b.photo200Url = b.photoUrl;
        b.time = timeOf(m);
        List<String> listed = new ArrayList<>();
        for (Object t : Json.asList(m.get("tags")))
            listed.add(String.valueOf(t));
        b.tags = tags(b.message, String.join(",", listed));
        b.mentions = mentions(b.message, null);
        beats.put(b.id, b);
        for (Object l : Json.asList(m.get("likes"))) {
            User liker = userRef(l);
            if (liker != null) {
                b.likes.put(liker.id, b.time);
                seeded(addActivity(ACTIVITY_LIKE, b.ownerId, liker.id, b.id, 0), b.time, true);
            }
        }
        for (int id : b.mentions)
            seeded(addActivity(ACTIVITY_MENTION, id, b.ownerId, b.id, 0), b.time, true);
        for (Object e : Json.asList(m.get("echoes"))) {
            Map<String, Object> em = Json.asObject(e);
            User author = userRef(em.get("user"));
            if (author == null)
                continue;
            Echo echo = addEcho(b, author, Json.str(em, "message"), Json.str(em, "mood_name"),
                    em.containsKey("mood_color") ? cleanColor(Json.str(em, "mood_color")) : null, null, null);
            echo.time = timeOf(em);
            seeded(addActivity(ACTIVITY_ECHO, b.ownerId, author.id, b.id, echo.id), echo.time, true);
            for (int id : echo.mentions)
                seeded(addActivity(ACTIVITY_MENTION_IN_ECHO, id, author.id, b.id, echo.id), echo.time, true);
        }
    }

    /** Activity entries made while loading carry the data's time; pending requests stay unread. */
    private static void seeded(Activity a, long time, boolean read) {
        if (a != null) {
            a.time = time;
            a.read = read;
        }
    }

    /** "post_time" (yyyy-MM-dd HH:mm:ss, GMT) or "age_minutes" before now; else now. */
    private long timeOf(Map<String, Object> m) {
        if (m.get("post_time") != null) {
            try {
                return dateFormat().parse(Json.str(m, "post_time")).getTime();
            } catch (ParseException e) {
                throw new IllegalArgumentException("bad post_time " + m.get("post_time"));
            }
        }
        return now() - Json.num(m, "age_minutes", 0) * 60000L;
    }

    /** A user named by id (number) or username (string). */
    User userRef(Object ref) {
        if (ref instanceof Number)
            return users.get(((Number) ref).intValue());
        return ref == null ? null : byUsername(String.valueOf(ref));
    }

    // ================================================================ users and sessions

    User addUser(String username, String email, String password, int id) {
        User u = new User();
        u.id = id > 0 ? id : nextUserId;
        nextUserId = Math.max(nextUserId, u.id + 1);
        u.username = username;
        u.email = email;
        u.profilePicUrl = u.profilePic200Url = DEFAULT_PROFILE_PIC;
        if (password != null)
            setPassword(u, password);
        users.put(u.id, u);
        return u;
    }

    User byUsername(String username) {
        for (User u : users.values()) {
            if (u.username != null && u.username.equalsIgnoreCase(username))
                return u;
        }
        return null;
    }

    User byEmail(String email) {
        for (User u : users.values()) {
            if (u.email != null && u.email.equalsIgnoreCase(email))
                return u;
        }
        return null;
    }

    User byFacebookId(String facebookId) {
        for (User u : users.values()) {
            if (facebookId != null && facebookId.equals(u.facebookId))
                return u;
        }
        return null;
    }

    void setPassword(User u, String password) {
        u.salt = token(8);
        u.passwordHash = hash(u.salt + password);
    }

    boolean checkPassword(User u, String password) {
        return password != null && u.passwordHash != null && hash(u.salt + password).equals(u.passwordHash);
    }

    /** The identity a Facebook token stands for; a token seen for the first time is a new person. */
    FacebookIdentity facebookIdentity(String token) {
        FacebookIdentity fb = facebook.get(token);
        if (fb == null) {
            fb = new FacebookIdentity();
            fb.token = token;
            fb.id = "fb-" + token;
            facebook.put(token, fb);
        }
        return fb;
    }

    FacebookIdentity facebookIdentityById(String id) {
        for (FacebookIdentity fb : facebook.values()) {
            if (fb.id.equals(id))
                return fb;
        }
        return null;
    }

    Session newSession(User u) {
        Session s = new Session();
        s.token = token(16);
        s.userId = u.id;
        s.expires = now() + sessionTtlMillis;
        sessions.put(s.token, s);
        return s;
    }

    /** The signed-in user for a token (and username, when sent), or null if unknown/expired. */
    User userForToken(String token, String username) {
        Session s = token == null ? null : sessions.get(token);
        if (s == null)
            return null;
        if (s.expires <= now()) {
            sessions.remove(token);
            return null;
        }
        User u = users.get(s.userId);
        if (u == null || (username != null && !username.equalsIgnoreCase(u.username)))
            return null;
        return u;
    }

    // ================================================================ follows

    Follow follow(int from, int to) {
        for (Follow f : follows) {
            if (f.from == from && f.to == to)
                return f;
        }
        return null;
    }

    void setFollow(int from, int to, boolean accepted, long time) {
        Follow f = follow(from, to);
        if (f == null) {
            f = new Follow();
            f.from = from;
            f.to = to;
            follows.add(f);
        }
        f.accepted = accepted;
        f.time = time;
    }

    void removeFollow(int from, int to) {
        Follow f = follow(from, to);
        if (f != null)
            follows.remove(f);
    }

    boolean following(int from, int to) {
        Follow f = follow(from, to);
        return f != null && f.accepted;
    }

    /** "self", "accepted", "requested" or "none", as the app's User statuses read. */
    String status(User from, User to) {
        if (from == null || to == null)
            return "none";
        if (from.id == to.id)
            return "self";
        Follow f = follow(from.id, to.id);
        return f == null ? "none" : f.accepted ? "accepted" : "requested";
    }

    /** Users following `u` (accepted), newest follow first. */
    List<User> followersOf(int userId) {
        List<Follow> list = new ArrayList<>();
        for (Follow f : follows) {
            if (f.to == userId && f.accepted)
                list.add(f);
        }
        list.sort((a, b) -> Long.compare(b.time, a.time));
        List<User> result = new ArrayList<>();
        for (Follow f : list)
            result.add(users.get(f.from));
        return result;
    }

    List<User> followingsOf(int userId) {
        List<Follow> list = new ArrayList<>();
        for (Follow f : follows) {
            if (f.from == userId && f.accepted)
                list.add(f);
        }
        list.sort((a, b) -> Long.compare(b.time, a.time));
        List<User> result = new ArrayList<>();
        for (Follow f : list)
            result.add(users.get(f.to));
        return result;
    }

    /** A private account's beats and lists show only to itself and its accepted followers. */
    boolean canSee(User viewer, User owner) {
        return !owner.privateMode || (viewer != null && (viewer.id == owner.id || following(viewer.id, owner.id)));
    }

    // ================================================================ beats, echoes, activity

    Beat newBeat(User owner) {
        Beat b = new Beat();
        b.id = nextBeatId++;
        b.ownerId = owner.id;
        b.time = now();
        beats.put(b.id, b);
        return b;
    }

    Echo addEcho(Beat beat, User author, String message, String moodName, String moodColor,
                 List<String> tags, List<Integer> mentionIds) {
        Echo e = new Echo();
        e.id = nextEchoId++;
        e.beatId = beat.id;
        e.userId = author.id;
        e.message = message;
        e.moodName = moodName;
        e.moodColor = moodColor != null ? moodColor : colorOf(moodName);
        if (tags != null)
            e.tags = tags;
        e.mentions = mentionIds != null ? mentionIds : mentions(message, null);
        e.time = now();
        echoes.put(e.id, e);
        return e;
    }

    List<Echo> echoesOf(int beatId) {
        List<Echo> list = new ArrayList<>();
        for (Echo e : echoes.values()) {
            if (e.beatId == beatId)
                list.add(e);
        }
        list.sort((a, b) -> a.time != b.time ? Long.compare(b.time, a.time) : b.id - a.id);
        return list;
    }

    boolean echoed(User viewer, Beat b) {
        if (viewer == null)
            return false;
        for (Echo e : echoes.values()) {
            if (e.beatId == b.id && e.userId == viewer.id)
                return true;
        }
        return false;
    }

    void deleteBeat(Beat b) {
        beats.remove(b.id);
        echoes.values().removeIf(e -> e.beatId == b.id);
        activities.values().removeIf(a -> a.beatId == b.id);
    }

    /** Records an activity entry for `owner`; nothing for one's own actions. */
    Activity addActivity(int type, int ownerId, int actorId, int beatId, int echoId) {
        if (ownerId == actorId)
            return null;
        Activity a = new Activity();
        a.id = nextActivityId++;
        a.type = type;
        a.ownerId = ownerId;
        a.userId = actorId;
        a.beatId = beatId;
        a.echoId = echoId;
        a.time = now();
        activities.put(a.id, a);
        return a;
    }

    void removeActivities(int type, int ownerId, int actorId, int beatId) {
        activities.values().removeIf(a -> a.type == type && a.ownerId == ownerId && a.userId == actorId && a.beatId == beatId);
    }

    static final Comparator<Beat> NEWEST_FIRST = (a, b) -> a.time != b.time ? Long.compare(b.time, a.time) : b.id - a.id;

    /**
     * Ids of users named in "@name" words of the text and in a "alice, @bob, 7" list (usernames or
     * ids).
     */
    List<Integer> mentions(String text, String list) {
        List<Integer> ids = new ArrayList<>();
        List<User> found = new ArrayList<>();
        if (list != null) {
            for (String item : list.split("[,\\s]+")) {
                item = item.replace("@", "").trim();
                if (!item.isEmpty())
                    found.add(item.matches("\\d+") ? users.get(Integer.parseInt(item)) : byUsername(item));
            }
        }
        if (text != null) {
            Matcher m = Pattern.compile("@([A-Za-z0-9._]*[A-Za-z0-9])").matcher(text);
            while (m.find())
                found.add(byUsername(m.group(1)));
        }
        for (User u : found) {
            if (u != null && !ids.contains(u.id))
                ids.add(u.id);
        }
        return ids;
    }

    /** Tags from a "rock, pop" list plus "#tag" words of the text, without '#', lower-cased. */
    static List<String> tags(String text, String list) {
        List<String> tags = new ArrayList<>();
        if (list != null) {
            for (String t : list.split(",")) {
                t = t.replace("#", "").trim().toLowerCase();
                if (!t.isEmpty() && !tags.contains(t))
                    tags.add(t);
            }
        }
        if (text != null) {
            Matcher m = Pattern.compile("#(\\w+)").matcher(text);
            while (m.find()) {
                String t = m.group(1).toLowerCase();
                if (!tags.contains(t))
                    tags.add(t);
            }
        }
        return tags;
    }

    Song songByForeignId(String foreignId, String type) {
        int typeId = "soundcloud".equalsIgnoreCase(type) ? 3 : 0;
        for (Song s : songs.values()) {
            if (s.foreignId != null && s.foreignId.equals(foreignId) && (typeId == 0 || s.typeId == typeId))
                return s;
        }
        return null;
    }

    // ================================================================ files and helpers

    /** Keeps the bytes and returns the absolute URL they are served at. */
    String storeFile(String fileName, String contentType, byte[] data) {
        String name = fileName == null ? "upload" : fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        String key = (nextFileId++) + "/" + name;
        StoredFile f = new StoredFile();
        f.contentType = contentType != null && !contentType.startsWith("application/octet-stream")
                ? contentType : guessType(name, data);
        f.data = data;
        files.put(key, f);
        return baseUrl + "/files/" + key;
    }

    static String guessType(String name, byte[] data) {
        if (data.length > 3 && (data[0] & 0xff) == 0x89 && data[1] == 'P')
            return "image/png";
        if (data.length > 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8)
            return "image/jpeg";
        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".png"))
            return "image/png";
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg"))
            return "image/jpeg";
        if (lower.endsWith(".gif"))
            return "image/gif";
        return "application/octet-stream";
    }

    String colorOf(String moodName) {
        if (moodName == null)
            return PALETTE[0];
        String c = moodColors.get(moodName.toLowerCase());
        if (c != null)
            return c;
        for (Map.Entry<String, List<String>> cat : moodCategories.entrySet()) {
            if (cat.getValue().contains(moodName.toLowerCase()) && moodColors.containsKey(cat.getKey()))
                return moodColors.get(cat.getKey());
        }
        return PALETTE[Math.abs(moodName.toLowerCase().hashCode()) % PALETTE.length];
    }

    static String cleanColor(String color) {
        if (color == null)
            return null;
        color = color.trim().replace("#", "");
        return color.matches("[0-9A-Fa-f]{6}|[0-9A-Fa-f]{8}") ? color.toUpperCase() : null;
    }

    /** A relative URL ("/placeholder/...") becomes absolute on this server; others stay. */
    String abs(String url) {
        return url != null && url.startsWith("/") ? baseUrl + url : url;
    }

    long now() {
        return System.currentTimeMillis();
    }

    static SimpleDateFormat dateFormat() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        return df;
    }

    static String date(long millis) {
        return dateFormat().format(new Date(millis));
    }

    String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b)
            sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    private static String hash(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d)
                sb.append(String.format("%02x", x & 0xff));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ================================================================ JSON shapes (viewer-relative)

    /** unit/User: statuses are seen from the viewer ("self" for oneself). */
    Map<String, Object> userJson(User viewer, User u) {
        int followers = 0, followings = 0, requests = 0, beatCount = 0;
        for (Follow f : follows) {
            if (f.to == u.id && f.accepted)
                followers++;
            if (f.from == u.id && f.accepted)
                followings++;
            if (f.to == u.id && !f.accepted)
                requests++;
        }
        for (Beat b : beats.values()) {
            if (b.ownerId == u.id)
                beatCount++;
        }
        return Json.obj(
                "user_id", u.id,
                "username", u.username,
                "display_name", u.displayName != null ? u.displayName : u.username,
                "description", u.description != null ? u.description : "",
                "follower_status", status(u, viewer),
                "following_status", status(viewer, u),
                "number_of_follower", followers,
                "number_of_following", followings,
                "beat_count", beatCount,
                "active_request_count", viewer != null && viewer.id == u.id ? requests : 0,
                "cover_beat_pic_url", abs(u.coverUrl),
                "profile_pic_url", abs(u.profilePicUrl),
                "profile_pic_url_200", abs(u.profilePic200Url),
                "privacy_mode", u.privateMode ? 1 : 0,
                "verified", u.verified);
    }

    /** unit/CurrentUser: the user plus session token, email and expiry, at the top level. */
    Map<String, Object> currentUserJson(User u, Session s) {
        Map<String, Object> m = userJson(u, u);
        m.put("session_token", s.token);
        m.put("email", u.email);
        m.put("expire_time", date(s.expires));
        return m;
    }

    /**
     * unit/ItunesMusic (song_type_id 1/2) or SoundCloudMusic (3) keys, for AbstractMusic.newMusic;
     * the camelCase copies serve a reflective Gson parse of AbstractMusic's own fields.
     */
    Map<String, Object> songJson(Song s) {
        String art100 = abs(s.artwork100);
        String art200 = art100 == null ? null : art100.replace("100x100", "200x200");
        String art600 = art100 == null ? null : art100.replace("100x100", "600x600");
        Map<String, Object> m;
        if (s.typeId == 3) {
            m = Json.obj("song_type_id", 3, "songId", s.id, "scId", s.foreignId, "title", s.track,
                    "artwork_url", art100, "stream_url", abs(s.previewUrl), "duration", s.duration);
        } else {
            m = Json.obj("song_type_id", s.typeId, "song_id", s.id, "foreign_id", s.foreignId,
                    "track_name", s.track, "artist_name", s.artist, "album_name", s.album,
                    "artworkUrl100", art100, "previewUrl", abs(s.previewUrl),
                    "country2code", s.country, "primaryGenreName", s.genre);
        }
        m.put("songId", s.id);
        m.put("foreignId", s.foreignId);
        m.put("trackName", s.track);
        m.put("artistName", s.artist);
        m.put("albumName", s.album);
        m.put("artworkUrl100", art100);
        m.put("artworkUrl200", art200);
        m.put("artworkUrl600", art600);
        m.put("previewUrl", abs(s.previewUrl));
        return m;
    }

    /** unit/Beat, with like/echo status for the viewer. */
    Map<String, Object> beatJson(User viewer, Beat b) {
        int echoCount = 0;
        for (Echo e : echoes.values()) {
            if (e.beatId == b.id)
                echoCount++;
        }
        String photo = b.photoUrl != null ? b.photoUrl : "/placeholder/" + b.moodColor + "/600x600.png";
        String photo200 = b.photo200Url != null ? b.photo200Url : "/placeholder/" + b.moodColor + "/200x200.png";
        Map<String, Object> m = Json.obj(
                "beat_id", b.id,
                "hashed_beat_id", Integer.toString(b.id * 7919 + 104729, 36),
                "message", b.message != null ? b.message : "",
                "location_id", b.locationId,
                "location_name", b.locationName,
                "user_generated_photo_url", abs(photo),
                "user_generated_photo_200_url", abs(photo200),
                "like_count", b.likes.size(),
                "new_echo_count", echoCount,
                "like_status", viewer != null && b.likes.containsKey(viewer.id),
                "new_echo_status", echoed(viewer, b),
                "scNeed", b.scNeed,
                "post_time", date(b.time),
                "mood_color", b.moodColor,
                "mood_name", b.moodName,
                "tag_list", b.tags,
                "owner", userJson(viewer, users.get(b.ownerId)));
        Song song = songs.get(b.songId);
        if (song != null)
            m.put("song", songJson(song));
        return m;
    }

    Map<String, Object> echoJson(User viewer, Echo e) {
        return Json.obj(
                "echo_id", e.id,
                "beat_id", e.beatId,
                "mood_name", e.moodName,
                "mood_color", e.moodColor,
                "message", e.message != null ? e.message : "",
                "post_time", date(e.time),
                "user", userJson(viewer, users.get(e.userId)));
    }

    /** unit/ZenneroActivity: read by reflection, so camelCase ownerId/postTime and a details object. */
    Map<String, Object> activityJson(User viewer, Activity a) {
        Map<String, Object> details = Json.obj("user", userJson(viewer, users.get(a.userId)));
        Beat b = beats.get(a.beatId);
        if (b != null)
            details.put("beat", beatJson(viewer, b));
        Echo e = echoes.get(a.echoId);
        if (e != null)
            details.put("echo", echoJson(viewer, e));
        User actor = users.get(a.userId);
        FacebookIdentity fb = actor.facebookId == null ? null : facebookIdentityById(actor.facebookId);
        if (fb != null && fb.name != null)
            details.put("facebookUsername", fb.name);
        return Json.obj(
                "activity_id", a.id,
                "activity_type_id", a.type,
                "details", details,
                "ownerId", a.ownerId,
                "postTime", date(a.time),
                "read", a.read ? 1 : 0);
    }

    /** unit/Place: id and name on top, street and coordinates under "location". */
    static Map<String, Object> placeJson(Place p, double distanceMeters) {
        return Json.obj("id", p.id, "name", p.name,
                "location", Json.obj("street", p.street, "latitude", p.lat, "longitude", p.lon,
                        "distance", Math.round(distanceMeters)));
    }

    static double distanceMeters(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
