// Stand-in for the app's backend (api.moodtunes.example): a small HTTP server on the JDK alone
// (com.sun.net.httpserver) that does the work of the endpoints the app calls, on in-memory state.
// Runs and tests start it on 127.0.0.1 and point ApiService's host at url().
package com.zennero.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import com.zennero.backend.Model.Activity;
import com.zennero.backend.Model.Beat;
import com.zennero.backend.Model.Echo;
import com.zennero.backend.Model.FacebookIdentity;
import com.zennero.backend.Model.Follow;
import com.zennero.backend.Model.Place;
import com.zennero.backend.Model.Song;
import com.zennero.backend.Model.StoredFile;
import com.zennero.backend.Model.User;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Answers the app's calls the way its network layer expects (notes/core.md, 3a and 5.8): every
 * JSON answer carries status_code (1 = OK); a refusal is HTTP 200 with a negative status_code plus
 * error and message; -2 means the session token is unknown or expired (the app then signs in again
 * and retries). Requests run one at a time against the in-memory Model.
 */
public final class StandInBackend {

    // Refusal codes besides the app's own (-2 and RegisterLoginHelper's -10xx).
    static final int BAD_PARAMETER = -1;
    static final int SESSION_EXPIRED = -2;
    static final int NOT_FOUND = -3;
    static final int NOT_ALLOWED = -4;

    private static final int PUBLIC = 0;
    private static final int OPTIONAL_USER = 1;
    private static final int SIGNED_IN = 2;

    private interface Handler {
        Object handle(Request r, User me) throws Exception;
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final int auth;
        final Handler handler;

        Route(String method, String pattern, int auth, Handler handler) {
            this.method = method;
            this.parts = pattern.substring(1).split("/");
            this.auth = auth;
            this.handler = handler;
        }

        boolean matches(List<String> segments) {
            if (segments.size() != parts.length)
                return false;
            for (int i = 0; i < parts.length; i++) {
                String p = parts[i];
                String s = segments.get(i);
                if (p.equals("{n}") ? !s.matches("\\d{1,9}") : !p.equals("{s}") && !p.equals(s))
                    return false;
            }
            return true;
        }
    }

    /** A refusal answered as HTTP 200 {status_code < 0, error, message}. */
    private static final class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        final String error;

        Refusal(int code, String error, String message) {
            super(message);
            this.code = code;
            this.error = error;
        }
    }

    /** A non-JSON answer (files, placeholders, 404). */
    private static final class Raw {
        final int httpStatus;
        final String contentType;
        final byte[] body;

        Raw(int httpStatus, String contentType, byte[] body) {
            this.httpStatus = httpStatus;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private final Model model = new Model();
    private final List<Route> routes = new ArrayList<>();
    private HttpServer server;
    private ExecutorService executor;
    private volatile boolean verbose;

    private StandInBackend() {
        defineRoutes();
    }

    // ================================================================ public API

    /** Starts on 127.0.0.1:port (0 = a free port), empty or loaded from the JSON data file. */
    public static StandInBackend start(int port, String dataFileOrNull) throws IOException {
        StandInBackend backend = new StandInBackend();
        backend.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        backend.model.baseUrl = "http://127.0.0.1:" + backend.server.getAddress().getPort();
        if (dataFileOrNull != null) {
            String text = new String(Files.readAllBytes(Paths.get(dataFileOrNull)), StandardCharsets.UTF_8);
            backend.model.load(Json.asObject(Json.parse(text)));
        }
        backend.executor = Executors.newCachedThreadPool(runnable -> {
            Thread t = new Thread(runnable, "stand-in-backend");
            t.setDaemon(true);
            return t;
        });
        backend.server.setExecutor(backend.executor);
        backend.server.createContext("/", backend::serve);
        backend.server.start();
        return backend;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return model.baseUrl;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Ends every session, so the next signed-in call answers -2 (for session-refresh tests). */
    public void expireSessions() {
        synchronized (model) {
            model.sessions.clear();
        }
    }

    /** The push tokens of the devices registered for the user with this email. */
    public List<String> deviceTokens(String email) {
        synchronized (model) {
            List<String> tokens = new ArrayList<>();
            for (Map<String, Object> d : model.byEmail(email).devices)
                tokens.add(String.valueOf(d.get("device_token")));
            return tokens;
        }
    }

    /** Args: [port (default 0)] [data file]. Prints the URL, logs each call, runs until killed. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        StandInBackend backend = start(port, args.length > 1 ? args[1] : null);
        backend.verbose = true;
        System.out.println("Stand-in backend listening on " + backend.url());
        CountDownLatch done = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            backend.stop();
            done.countDown();
        }));
        done.await();
    }

    // ================================================================ HTTP plumbing

    private void serve(HttpExchange exchange) throws IOException {
        Object result;
        try {
            Request request = new Request(exchange);
            synchronized (model) {
                result = dispatch(request);
            }
            if (verbose)
                System.err.println(request.method + " " + request.path + " " + request.params.keySet()
                        + " -> " + (result instanceof Raw ? ((Raw) result).httpStatus : ((Map<?, ?>) result).get("status_code")));
        } catch (Exception e) {
            e.printStackTrace();
            result = new Raw(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        Raw raw = result instanceof Raw ? (Raw) result
                : new Raw(200, "application/json; charset=utf-8", Json.write(result).getBytes(StandardCharsets.UTF_8));
        exchange.getResponseHeaders().set("Content-Type", raw.contentType);
        exchange.sendResponseHeaders(raw.httpStatus, raw.body.length == 0 ? -1 : raw.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(raw.body);
        }
    }

    private Object dispatch(Request r) throws Exception {
        boolean pathKnown = false;
        for (Route route : routes) {
            if (!route.matches(r.segments))
                continue;
            pathKnown = true;
            if (!route.method.equals(r.method))
                continue;
            try {
                User me = null;
                if (route.auth != PUBLIC) {
                    // No token (or the app's "null" for a user without a session) is a guest; a
                    // token that is sent must be a live session, also where guests are served.
                    String token = r.header("X-Zennero-token");
                    boolean guest = token == null || token.isEmpty() || token.equals("null");
                    me = guest ? null : model.userForToken(token, r.header("X-Zennero-username"));
                    if (me == null && (route.auth == SIGNED_IN || !guest))
                        throw new Refusal(SESSION_EXPIRED, "session_expired", "The session is unknown or has expired");
                }
                Object result = route.handler.handle(r, me);
                if (result instanceof Raw)
                    return result;
                Map<String, Object> answer = Json.obj("status_code", 1);
                answer.putAll(Json.asObject(result));
                return answer;
            } catch (Refusal refusal) {
                return Json.obj("status_code", refusal.code, "error", refusal.error, "message", refusal.getMessage());
            } catch (NumberFormatException e) {
                return Json.obj("status_code", BAD_PARAMETER, "error", "bad_parameter", "message", "Not a number: " + e.getMessage());
            }
        }
        return pathKnown ? new Raw(405, "text/plain", "method not allowed".getBytes(StandardCharsets.UTF_8))
                : new Raw(404, "text/plain", ("no such endpoint: " + r.path).getBytes(StandardCharsets.UTF_8));
    }

    private void route(String method, String pattern, int auth, Handler handler) {
        routes.add(new Route(method, pattern, auth, handler));
    }

    private void defineRoutes() {
        // users and sessions
        route("POST", "/login", PUBLIC, this::login);
        route("POST", "/user/register", PUBLIC, this::register);
        route("POST", "/user/forgetPassword", PUBLIC, this::forgetPassword);
        route("POST", "/user/userByEmail", SIGNED_IN, this::usersByEmail);
        route("GET", "/user/{n}", OPTIONAL_USER, (r, me) -> Json.obj("user", model.userJson(me, user(r.segInt(1)))));
        route("GET", "/username/{s}", OPTIONAL_USER, this::userByName);
        route("GET", "/user/{n}/sharedBeats/{n}/{n}", OPTIONAL_USER, this::sharedBeats);
        route("GET", "/user/{n}/allFollowing/{n}/{n}", OPTIONAL_USER, (r, me) -> followList(r, me, true));
        route("GET", "/user/{n}/allFollower/{n}/{n}", OPTIONAL_USER, (r, me) -> followList(r, me, false));
        // beats
        route("GET", "/beat/guest", OPTIONAL_USER, (r, me) -> guestBeats(me, 20, 0));
        route("GET", "/beat/guest/{n}/{n}", OPTIONAL_USER, (r, me) -> guestBeats(me, r.segInt(2), r.segInt(3)));
        route("GET", "/beat/recent/{n}/{n}", SIGNED_IN, this::recentBeats);
        route("GET", "/beat/{n}", OPTIONAL_USER, (r, me) -> Json.obj("beat", model.beatJson(me, visibleBeat(r.segInt(1), me))));
        route("POST", "/beat/like", SIGNED_IN, this::like);
        route("POST", "/beat/unlike", SIGNED_IN, this::unlike);
        route("POST", "/beat/report", SIGNED_IN, this::report);
        route("POST", "/beat/delete", SIGNED_IN, this::deleteBeat);
        route("GET", "/beat/{n}/likeList/{n}/{n}", OPTIONAL_USER, this::likeList);
        route("GET", "/beat/{n}/newEchoDetail/{n}/{n}", OPTIONAL_USER, this::echoDetail);
        route("POST", "/beat/{n}/newEcho", SIGNED_IN, this::newEcho);
        route("POST", "/beat/create", SIGNED_IN, this::createBeat);
        route("GET", "/beat/location/lat/{s}/long/{s}", OPTIONAL_USER, this::places);
        // follows
        route("POST", "/follow/sendRequest", SIGNED_IN, this::followRequest);
        route("POST", "/follow/accept", SIGNED_IN, this::followAccept);
        route("POST", "/follow/reject", SIGNED_IN, this::followReject);
        route("POST", "/unfollow", SIGNED_IN, this::unfollow);
        // explore and search
        route("POST", "/explore/people/{n}", SIGNED_IN, this::explorePeople);
        route("POST", "/explore/mood/{s}/{n}", OPTIONAL_USER, this::exploreMood);
        route("POST", "/search/user", OPTIONAL_USER, this::searchUser);
        route("POST", "/search/beat", OPTIONAL_USER, this::searchBeat);
        // me
        route("GET", "/me/activity", SIGNED_IN, this::activity);
        route("GET", "/me/activity/{n}/{n}", SIGNED_IN, this::activity);
        route("POST", "/me/readAllActivity", SIGNED_IN, this::readAllActivity);
        route("POST", "/me/updateProfile", SIGNED_IN, this::updateProfile);
        route("POST", "/me/privateMode", SIGNED_IN, this::privateMode);
        route("POST", "/me/changePassword", SIGNED_IN, this::changePassword);
        route("POST", "/me/uploadProfilePic", SIGNED_IN, this::uploadProfilePic);
        route("POST", "/me/uploadCoverBeatPic", SIGNED_IN, this::uploadCover);
        route("GET", "/me/notificationPreference", SIGNED_IN, (r, me) -> preferences(me));
        route("POST", "/me/notificationPreference", SIGNED_IN, this::setPreferences);
        route("POST", "/me/registerNotification", SIGNED_IN, this::registerDevice);
        route("POST", "/me/facebookFriends", SIGNED_IN, this::facebookFriends);
        route("GET", "/me/taggableUser/{s}", SIGNED_IN, this::taggableUsers);
        route("GET", "/me/taggableUser", SIGNED_IN, this::taggableUsers);
        // songs, version, files
        route("GET", "/song/suggest/{n}", OPTIONAL_USER, this::suggestSongs);
        route("POST", "/song/search/{n}/{n}", OPTIONAL_USER, this::searchSongs);
        route("GET", "/version/android/{n}", PUBLIC, this::version);
        // the mood settings files (the app's settings host)
        route("GET", "/mood.json", PUBLIC, this::moodList);
        route("GET", "/moodColorPairs.json", PUBLIC, (r, none) -> settingsFile(model.moodColors));
        route("GET", "/files/{s}/{s}", PUBLIC, this::file);
        route("GET", "/placeholder/{s}/{s}", PUBLIC, this::placeholder);
    }

    // ================================================================ users and sessions

    private Object login(Request r, User none) {
        String fbToken = r.param("facebook_access_token");
        if (fbToken != null && !fbToken.isEmpty()) {
            FacebookIdentity fb = model.facebookIdentity(fbToken);
            User u = model.byFacebookId(fb.id);
            if (u == null)
                throw new Refusal(-1015, "facebook_user_not_found", "No account is linked to this Facebook account");
            return model.currentUserJson(u, model.newSession(u));
        }
        String email = r.param("email");
        String password = r.params.get("password");
        if (email == null || email.isEmpty() || password == null || password.isEmpty())
            throw new Refusal(-1017, "login_parameter", "Email and password are required");
        User u = model.byEmail(email);
        if (u == null || !model.checkPassword(u, password))
            throw new Refusal(-1013, "email_password_invalid", "The email or password is wrong");
        return model.currentUserJson(u, model.newSession(u));
    }

    private Object register(Request r, User none) {
        String email = r.param("email");
        String username = r.param("username");
        String password = r.params.get("password");
        String fbToken = r.params.get("facebook_access_token");
        if (email == null || !email.matches("^[_A-Za-z0-9-+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$"))
            throw new Refusal(-1009, "invalid_email", "The email address is not valid");
        if (username == null || username.length() < 6 || username.length() > 20)
            throw new Refusal(-1004, "username_length", "A username has 6 to 20 characters");
        if (!username.matches("^[a-z]+(([._]?[a-z0-9]+)*[a-z0-9]*)$"))
            throw new Refusal(-1005, "username_format", "A username starts with a letter and has lower-case letters, digits, '.' and '_'");
        if (password == null || password.length() < 6)
            throw new Refusal(-1006, "password_length", "A password has at least 6 characters");
        if (model.byEmail(email) != null)
            throw new Refusal(-1007, "email_used", "This email is already registered");
        if (model.byUsername(username) != null)
            throw new Refusal(-1008, "username_used", "This username is taken");
        FacebookIdentity fb = null;
        if (fbToken != null) {
            if (fbToken.trim().isEmpty())
                throw new Refusal(-1003, "facebook_token", "The Facebook access token is not valid");
            fb = model.facebookIdentity(fbToken.trim());
            if (model.byFacebookId(fb.id) != null)
                throw new Refusal(-1002, "facebook_used", "This Facebook account is linked to another user");
        }
        User u = model.addUser(username, email, password, 0);
        if (fb != null) {
            u.facebookId = fb.id;
            u.displayName = fb.name;
        }
        return Json.obj("user_id", u.id);
    }

    private Object forgetPassword(Request r, User none) {
        String email = r.param("email");
        if (email == null || !email.contains("@"))
            throw new Refusal(-1009, "invalid_email", "The email address is not valid");
        User u = model.byEmail(email);
        if (u == null)
            throw new Refusal(NOT_FOUND, "email_not_found", "No account uses this email");
        u.resetCode = model.token(4);
        return Json.obj("message", "Password reset instructions were sent to " + u.email);
    }

    private Object usersByEmail(Request r, User me) {
        String raw = r.param("email");
        List<Map<String, Object>> found = new ArrayList<>();
        if (raw == null || raw.isEmpty())
            return Json.obj("user", found);
        List<Object> emails = raw.startsWith("[") ? Json.asList(Json.parse(raw)) : new ArrayList<Object>(Arrays.asList(raw.split(",")));
        Set<Integer> seen = new HashSet<>();
        for (Object e : emails) {
            User u = model.byEmail(String.valueOf(e).trim());
            if (u != null && u.id != me.id && seen.add(u.id))
                found.add(model.userJson(me, u));
        }
        return Json.obj("user", found);
    }

    private Object userByName(Request r, User me) {
        User u = model.byUsername(r.seg(1));
        if (u == null)
            throw new Refusal(NOT_FOUND, "user_not_found", "No such user");
        return Json.obj("user", model.userJson(me, u));
    }

    private User user(int id) {
        User u = model.users.get(id);
        if (u == null)
            throw new Refusal(NOT_FOUND, "user_not_found", "No such user");
        return u;
    }

    private User visibleUser(int id, User me) {
        User u = user(id);
        if (!model.canSee(me, u))
            throw new Refusal(NOT_ALLOWED, "private_account", "This account is private");
        return u;
    }

    private Object sharedBeats(Request r, User me) {
        User owner = visibleUser(r.segInt(1), me);
        List<Beat> list = new ArrayList<>();
        for (Beat b : model.beats.values()) {
            if (b.ownerId == owner.id)
                list.add(b);
        }
        return Json.obj("beat", beatPage(me, newest(list), r.segInt(3), r.segInt(4)));
    }

    private Object followList(Request r, User me, boolean followings) {
        User u = visibleUser(r.segInt(1), me);
        List<User> list = followings ? model.followingsOf(u.id) : model.followersOf(u.id);
        return Json.obj("follower", userPage(me, list, r.segInt(3), r.segInt(4)));
    }

    // ================================================================ beats

    private Object guestBeats(User me, int limit, int offset) {
        List<Beat> list = new ArrayList<>();
        for (Beat b : model.beats.values()) {
            if (!model.users.get(b.ownerId).privateMode)
                list.add(b);
        }
        return Json.obj("beat", beatPage(me, newest(list), limit, offset));
    }

    private Object recentBeats(Request r, User me) {
        List<Beat> list = new ArrayList<>();
        for (Beat b : model.beats.values()) {
            if (b.ownerId == me.id || model.following(me.id, b.ownerId))
                list.add(b);
        }
        return Json.obj("beat", beatPage(me, newest(list), r.segInt(2), r.segInt(3)));
    }

    private static List<Beat> newest(List<Beat> list) {
        list.sort(Model.NEWEST_FIRST);
        return list;
    }

    private List<Map<String, Object>> beatPage(User me, List<Beat> list, int limit, int offset) {
        List<Map<String, Object>> page = new ArrayList<>();
        for (int i = offset; i < list.size() && i < offset + limit; i++)
            page.add(model.beatJson(me, list.get(i)));
        return page;
    }

    private List<Map<String, Object>> userPage(User me, List<User> list, int limit, int offset) {
        List<Map<String, Object>> page = new ArrayList<>();
        for (int i = offset; i < list.size() && i < offset + limit; i++)
            page.add(model.userJson(me, list.get(i)));
        return page;
    }

    private Beat visibleBeat(int id, User me) {
        Beat b = model.beats.get(id);
        if (b == null)
            throw new Refusal(NOT_FOUND, "beat_not_found", "No such beat");
        if (!model.canSee(me, model.users.get(b.ownerId)))
            throw new Refusal(NOT_ALLOWED, "private_account", "This beat belongs to a private account");
        return b;
    }

    private Beat beatParam(Request r, User me) {
        String id = r.param("beat_id");
        if (id == null)
            throw new Refusal(BAD_PARAMETER, "missing_parameter", "beat_id is required");
        return visibleBeat(Integer.parseInt(id), me);
    }

    private Object like(Request r, User me) {
        Beat b = beatParam(r, me);
        if (!b.likes.containsKey(me.id)) {
            b.likes.put(me.id, model.now());
            model.addActivity(Model.ACTIVITY_LIKE, b.ownerId, me.id, b.id, 0);
        }
        return Json.obj("like_count", b.likes.size(), "like_status", true);
    }

    private Object unlike(Request r, User me) {
        Beat b = beatParam(r, me);
        if (b.likes.remove(me.id) != null)
            model.removeActivities(Model.ACTIVITY_LIKE, b.ownerId, me.id, b.id);
        return Json.obj("like_count", b.likes.size(), "like_status", false);
    }

    private Object report(Request r, User me) {
        Beat b = beatParam(r, me);
        if (!b.reporters.contains(me.id))
            b.reporters.add(me.id);
        return Json.obj("report_count", b.reporters.size());
    }

    private Object deleteBeat(Request r, User me) {
        Beat b = beatParam(r, me);
        if (b.ownerId != me.id)
            throw new Refusal(NOT_ALLOWED, "not_owner", "Only the owner can delete a beat");
        model.deleteBeat(b);
        return Json.obj("beat_id", b.id);
    }

    private Object likeList(Request r, User me) {
        Beat b = visibleBeat(r.segInt(1), me);
        List<Integer> ids = new ArrayList<>(b.likes.keySet());
        Collections.reverse(ids);
        List<User> likers = new ArrayList<>();
        for (int id : ids)
            likers.add(model.users.get(id));
        return Json.obj("user", userPage(me, likers, r.segInt(3), r.segInt(4)));
    }

    private Object echoDetail(Request r, User me) {
        Beat b = visibleBeat(r.segInt(1), me);
        List<Echo> all = model.echoesOf(b.id);
        int limit = r.segInt(3);
        int offset = r.segInt(4);
        List<Map<String, Object>> page = new ArrayList<>();
        for (int i = offset; i < all.size() && i < offset + limit; i++)
            page.add(model.echoJson(me, all.get(i)));
        return Json.obj("echo", page, "count", all.size());
    }

    private Object newEcho(Request r, User me) {
        Beat b = visibleBeat(r.segInt(1), me);
        String mood = r.param("mood_name");
        if (mood == null || mood.isEmpty())
            throw new Refusal(BAD_PARAMETER, "missing_parameter", "mood_name is required");
        String message = r.param("message");
        List<Integer> mentioned = model.mentions(message, r.param("tagged_user_list"));
        Echo e = model.addEcho(b, me, message, mood, Model.cleanColor(r.param("mood_color")),
                Model.tags(message, r.param("tag_list")), mentioned);
        model.addActivity(Model.ACTIVITY_ECHO, b.ownerId, me.id, b.id, e.id);
        for (int id : mentioned)
            model.addActivity(Model.ACTIVITY_MENTION_IN_ECHO, id, me.id, b.id, e.id);
        return Json.obj("echo", model.echoJson(me, e));
    }

    /** Multipart: song_id (the song's foreign id), song_type, mood_name, ... + file fileUpload. */
    private Object createBeat(Request r, User me) {
        String songRef = r.param("song_id");
        Song song = songRef == null ? null : model.songByForeignId(songRef, r.param("song_type"));
        if (song == null && songRef != null && songRef.matches("\\d+"))
            song = model.songs.get(Integer.parseInt(songRef));
        if (song == null)
            throw new Refusal(BAD_PARAMETER, "song_not_found", "A beat needs a known song (song_id)");
        String mood = r.param("mood_name");
        if (mood == null || mood.isEmpty())
            throw new Refusal(BAD_PARAMETER, "missing_parameter", "mood_name is required");
        // post_facebook: "0", or the token of the user's own Facebook account to post the beat there
        String fbToken = r.param("post_facebook");
        if (fbToken != null && !fbToken.isEmpty() && !"0".equals(fbToken)
                && !model.facebookIdentity(fbToken).id.equals(me.facebookId))
            throw new Refusal(BAD_PARAMETER, "facebook_token", "The Facebook access token is not this user's");
        Beat b = model.newBeat(me);
        b.songId = song.id;
        b.scNeed = "1".equals(r.param("scNeed"));
        b.message = r.param("message");
        b.moodName = mood;
        String color = Model.cleanColor(r.param("mood_color"));
        b.moodColor = color != null ? color : model.colorOf(mood);
        Place place = r.param("location_id") == null ? null : model.places.get(r.param("location_id"));
        if (r.param("location_id") != null) {
            b.locationId = r.param("location_id");
            b.locationName = place != null ? place.name : r.param("location_name");
        }
        b.tags = Model.tags(b.message, r.param("tag_list"));
        b.mentions = model.mentions(b.message, r.param("tagged_user_list"));
        Request.Upload photo = r.files.get("fileUpload");
        if (photo != null && photo.data.length > 0) {
            b.photoUrl = model.storeFile(photo.fileName, photo.contentType, photo.data);
            b.photo200Url = b.photoUrl;
        }
        for (int id : b.mentions)
            model.addActivity(Model.ACTIVITY_MENTION, id, me.id, b.id, 0);
        return Json.obj("beat", model.beatJson(me, b));
    }

    private Object places(Request r, User me) {
        double lat = Double.parseDouble(r.seg(3));
        double lon = Double.parseDouble(r.seg(5));
        List<Place> list = new ArrayList<>(model.places.values());
        list.sort(Comparator.comparingDouble(p -> Model.distanceMeters(lat, lon, p.lat, p.lon)));
        List<Map<String, Object>> result = new ArrayList<>();
        for (int i = 0; i < list.size() && i < 30; i++) {
            Place p = list.get(i);
            result.add(Model.placeJson(p, Model.distanceMeters(lat, lon, p.lat, p.lon)));
        }
        return Json.obj("places", result);
    }

    // ================================================================ follows

    private User userParam(Request r) {
        String id = r.param("user_id");
        if (id == null)
            throw new Refusal(BAD_PARAMETER, "missing_parameter", "user_id is required");
        return user(Integer.parseInt(id));
    }

    private Object followRequest(Request r, User me) {
        User target = userParam(r);
        if (target.id == me.id)
            throw new Refusal(BAD_PARAMETER, "follow_self", "One cannot follow oneself");
        if (model.follow(me.id, target.id) == null) {
            boolean accepted = !target.privateMode;
            model.setFollow(me.id, target.id, accepted, model.now());
            model.addActivity(accepted ? Model.ACTIVITY_NEW_FOLLOWER : Model.ACTIVITY_FOLLOW_REQUEST, target.id, me.id, 0, 0);
        }
        return Json.obj("following_status", model.status(me, target));
    }

    private Object followAccept(Request r, User me) {
        User requester = userParam(r);
        Follow f = model.follow(requester.id, me.id);
        if (f == null)
            throw new Refusal(NOT_FOUND, "no_request", "This user has not asked to follow you");
        f.accepted = true;
        f.time = model.now();
        return Json.obj("follower_status", "accepted");
    }

    private Object followReject(Request r, User me) {
        User requester = userParam(r);
        Follow f = model.follow(requester.id, me.id);
        if (f == null || f.accepted)
            throw new Refusal(NOT_FOUND, "no_request", "This user has no pending request");
        model.removeFollow(requester.id, me.id);
        model.removeActivities(Model.ACTIVITY_FOLLOW_REQUEST, me.id, requester.id, 0);
        return Json.obj("follower_status", "none");
    }

    private Object unfollow(Request r, User me) {
        User target = userParam(r);
        model.removeFollow(me.id, target.id);
        model.removeActivities(Model.ACTIVITY_FOLLOW_REQUEST, target.id, me.id, 0);
        return Json.obj("following_status", "none");
    }

    // ================================================================ explore and search

    private Set<Integer> excludeList(Request r) {
        Set<Integer> ids = new HashSet<>();
        String raw = r.param("exclude_list");
        if (raw != null && !raw.isEmpty()) {
            for (Object o : Json.asList(Json.parse(raw.startsWith("[") ? raw : "[" + raw + "]")))
                ids.add(((Number) o).intValue());
        }
        return ids;
    }

    /** People one does not follow: Facebook friends first, then most mutual followings, then popular. */
    private Object explorePeople(Request r, User me) {
        Set<Integer> exclude = excludeList(r);
        String fbToken = r.param("facebook_access_token");
        FacebookIdentity fb = fbToken == null || fbToken.isEmpty() ? null : model.facebookIdentity(fbToken);
        List<User> myFollowings = model.followingsOf(me.id);
        List<Object[]> rows = new ArrayList<>();
        for (User u : model.users.values()) {
            if (u.id == me.id || exclude.contains(u.id) || model.follow(me.id, u.id) != null)
                continue;
            List<User> mutual = new ArrayList<>();
            for (User f : myFollowings) {
                if (model.following(f.id, u.id))
                    mutual.add(f);
            }
            FacebookIdentity theirs = u.facebookId == null ? null : model.facebookIdentityById(u.facebookId);
            boolean fbFriend = fb != null && u.facebookId != null
                    && (fb.friends.contains(u.facebookId) || (theirs != null && theirs.friends.contains(fb.id)));
            Map<String, Object> value;
            String reason;
            if (fbFriend) {
                reason = "facebook_friend";
                value = Json.obj("count", 0, "username", null, "facebookName", theirs != null ? theirs.name : null);
            } else if (!mutual.isEmpty()) {
                reason = "mutual_following";
                value = Json.obj("count", mutual.size() - 1, "username", mutual.get(0).username, "facebookName", null);
            } else {
                reason = "popular";
                value = Json.obj("count", model.followersOf(u.id).size(), "username", null, "facebookName", null);
            }
            int score = (fbFriend ? 1000000 : 0) + mutual.size() * 1000 + model.followersOf(u.id).size();
            rows.add(new Object[]{score, u, Json.obj("reason", reason, "user", model.userJson(me, u), "value", value)});
        }
        rows.sort(Comparator.comparingInt((Object[] row) -> -(Integer) row[0]).thenComparingInt(row -> ((User) row[1]).id));
        List<Object> result = new ArrayList<>();
        for (int i = 0; i < rows.size() && i < r.segInt(2); i++)
            result.add(rows.get(i)[2]);
        return Json.obj("user", result);
    }

    /** Beats whose mood is in the category (or is the mood), nearest first when lat/lon are sent. */
    private Object exploreMood(Request r, User me) {
        String mood = r.seg(2).toLowerCase();
        List<String> names = model.moodCategories.containsKey(mood) ? model.moodCategories.get(mood) : Collections.singletonList(mood);
        Set<Integer> exclude = excludeList(r);
        List<Beat> list = new ArrayList<>();
        for (Beat b : model.beats.values()) {
            if (b.moodName != null && names.contains(b.moodName.toLowerCase()) && !exclude.contains(b.id)
                    && model.canSee(me, model.users.get(b.ownerId)))
                list.add(b);
        }
        newest(list);
        if (r.param("lat") != null && r.param("lon") != null) {
            // A stable sort: nearest first, beats without a place stay newest first at the end.
            double lat = Double.parseDouble(r.param("lat"));
            double lon = Double.parseDouble(r.param("lon"));
            list.sort(Comparator.comparingDouble(b -> {
                Place p = b.locationId == null ? null : model.places.get(b.locationId);
                return p == null ? Double.MAX_VALUE : Model.distanceMeters(lat, lon, p.lat, p.lon);
            }));
        }
        return Json.obj("beat", beatPage(me, list, r.segInt(3), 0));
    }

    /** Username or display name containing the text; exact, then prefix matches first. */
    private Object searchUser(Request r, User me) {
        String q = r.param("username") == null ? "" : r.param("username").replace("@", "").toLowerCase();
        List<User> found = new ArrayList<>();
        if (!q.isEmpty()) {
            for (User u : model.users.values()) {
                String display = u.displayName == null ? "" : u.displayName.toLowerCase();
                if (u.username.toLowerCase().contains(q) || display.contains(q))
                    found.add(u);
            }
        }
        found.sort(Comparator.comparingInt((User u) -> u.username.equalsIgnoreCase(q) ? 0 : u.username.toLowerCase().startsWith(q) ? 1 : 2)
                .thenComparing(u -> u.username));
        return Json.obj("user", userPage(me, found, 50, 0));
    }

    /** "#tag", ":mood", "@user", or a word found in message, tags, mood, song, place or owner. */
    private Object searchBeat(Request r, User me) {
        String q = r.param("keyword") == null ? "" : r.param("keyword").toLowerCase();
        char kind = q.isEmpty() ? ' ' : q.charAt(0);
        String word = "#:@".indexOf(kind) >= 0 ? q.substring(1).trim() : q;
        List<Beat> found = new ArrayList<>();
        for (Beat b : model.beats.values()) {
            if (word.isEmpty() || !model.canSee(me, model.users.get(b.ownerId)))
                continue;
            String owner = model.users.get(b.ownerId).username.toLowerCase();
            String mood = b.moodName == null ? "" : b.moodName.toLowerCase();
            boolean moodMatch = mood.equals(word) || (model.moodCategories.containsKey(word) && model.moodCategories.get(word).contains(mood));
            boolean match;
            if (kind == '#')
                match = b.tags.contains(word);
            else if (kind == ':')
                match = moodMatch;
            else if (kind == '@')
                match = owner.equals(word);
            else {
                Song s = model.songs.get(b.songId);
                String text = (b.message + " " + b.locationName + " " + owner + " " + mood
                        + (s == null ? "" : " " + s.track + " " + s.artist)).toLowerCase().replace("null", "");
                match = moodMatch || b.tags.contains(word) || text.contains(word);
            }
            if (match)
                found.add(b);
        }
        return Json.obj("list", beatPage(me, newest(found), 50, 0));
    }

    // ================================================================ me

    private Object activity(Request r, User me) {
        List<Activity> list = new ArrayList<>();
        for (Activity a : model.activities.values()) {
            if (a.ownerId == me.id)
                list.add(a);
        }
        list.sort((a, b) -> a.time != b.time ? Long.compare(b.time, a.time) : b.id - a.id);
        int limit = r.seg(2) == null ? 100 : r.segInt(2), offset = r.seg(3) == null ? 0 : r.segInt(3);
        List<Map<String, Object>> result = new ArrayList<>();
        for (int i = offset; i < list.size() && i < offset + limit; i++)
            result.add(model.activityJson(me, list.get(i)));
        return Json.obj("activity", result);
    }

    private Object readAllActivity(Request r, User me) {
        int count = 0;
        for (Activity a : model.activities.values()) {
            if (a.ownerId == me.id && !a.read) {
                a.read = true;
                count++;
            }
        }
        return Json.obj("marked_read", count);
    }

    private Object updateProfile(Request r, User me) {
        if (r.params.containsKey("description"))
            me.description = r.param("description");
        if (r.params.containsKey("display_name"))
            me.displayName = r.param("display_name");
        return Json.obj("user", model.userJson(me, me));
    }

    /** mode 1/0; turning private mode off lets the pending requests in. */
    private Object privateMode(Request r, User me) {
        String mode = r.param("mode");
        if (!"1".equals(mode) && !"0".equals(mode))
            throw new Refusal(BAD_PARAMETER, "bad_parameter", "mode is 1 or 0");
        me.privateMode = "1".equals(mode);
        if (!me.privateMode) {
            for (Follow f : model.follows) {
                if (f.to == me.id && !f.accepted)
                    f.accepted = true;
            }
        }
        return Json.obj("privacy_mode", me.privateMode ? 1 : 0);
    }

    private Object changePassword(Request r, User me) {
        if (me.passwordHash != null && !model.checkPassword(me, r.params.get("old_password")))
            throw new Refusal(-1013, "email_password_invalid", "The old password is wrong");
        String next = r.params.get("new_password");
        if (next == null || next.length() < 6)
            throw new Refusal(-1006, "password_length", "A password has at least 6 characters");
        model.setPassword(me, next);
        return Json.obj();
    }

    private Request.Upload upload(Request r) {
        Request.Upload file = r.files.get("fileUpload");
        if (file == null || file.data.length == 0)
            throw new Refusal(BAD_PARAMETER, "missing_file", "The file part fileUpload is required");
        return file;
    }

    private Object uploadProfilePic(Request r, User me) {
        Request.Upload file = upload(r);
        me.profilePicUrl = model.storeFile(file.fileName, file.contentType, file.data);
        me.profilePic200Url = me.profilePicUrl;
        return Json.obj("profile_pic_url", me.profilePicUrl, "profile_pic_200_url", me.profilePic200Url);
    }

    private Object uploadCover(Request r, User me) {
        Request.Upload file = upload(r);
        me.coverUrl = model.storeFile(file.fileName, file.contentType, file.data);
        return Json.obj("cover_beat_pic_url", me.coverUrl);
    }

    private Object preferences(User me) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < me.notificationPrefs.length; i++)
            m.put("type" + (i + 1), me.notificationPrefs[i]);
        return m;
    }

    private Object setPreferences(Request r, User me) {
        for (int i = 0; i < me.notificationPrefs.length; i++) {
            String v = r.param("type" + (i + 1));
            if (v != null)
                me.notificationPrefs[i] = Integer.parseInt(v);
        }
        return preferences(me);
    }

    /** One device per token: a token moves to the user who registers it last. */
    private Object registerDevice(Request r, User me) {
        String token = r.param("device_token");
        if (token == null || token.isEmpty())
            throw new Refusal(BAD_PARAMETER, "missing_parameter", "device_token is required");
        for (User u : model.users.values())
            u.devices.removeIf(d -> token.equals(d.get("device_token")));
        me.devices.add(Json.obj("device_token", token, "imei", r.param("imei"),
                "type", r.param("type") == null ? "android" : r.param("type")));
        return Json.obj("device_count", me.devices.size());
    }

    private Object facebookFriends(Request r, User me) {
        String token = r.param("facebook_access_token");
        if (token == null || token.isEmpty())
            throw new Refusal(BAD_PARAMETER, "missing_parameter", "facebook_access_token is required");
        FacebookIdentity fb = model.facebookIdentity(token);
        List<Map<String, Object>> found = new ArrayList<>();
        for (User u : model.users.values()) {
            if (u.id == me.id || u.facebookId == null)
                continue;
            FacebookIdentity theirs = model.facebookIdentityById(u.facebookId);
            if (fb.friends.contains(u.facebookId) || (theirs != null && theirs.friends.contains(fb.id)))
                found.add(model.userJson(me, u));
        }
        return Json.obj("user", found);
    }

    /** Usernames starting with the keyword; people one follows or is followed by come first. */
    private Object taggableUsers(Request r, User me) {
        String q = r.seg(2) == null ? "" : r.seg(2).replace("@", "").toLowerCase();
        List<User> found = new ArrayList<>();
        for (User u : model.users.values()) {
            if (u.id != me.id && u.username.toLowerCase().startsWith(q))
                found.add(u);
        }
        found.sort(Comparator.comparingInt((User u) -> model.following(me.id, u.id) || model.following(u.id, me.id) ? 0 : 1)
                .thenComparing(u -> u.username));
        return Json.obj("user", userPage(me, found, 20, 0));
    }

    // ================================================================ songs, version, files

    /** Songs most used in beats first. */
    private Object suggestSongs(Request r, User me) {
        Map<Integer, Integer> uses = new LinkedHashMap<>();
        for (Beat b : model.beats.values())
            uses.merge(b.songId, 1, Integer::sum);
        List<Song> list = new ArrayList<>(model.songs.values());
        list.sort(Comparator.comparingInt((Song s) -> -uses.getOrDefault(s.id, 0)).thenComparingInt(s -> s.id));
        return Json.obj("song", songPage(list, r.segInt(2), 0));
    }

    private Object searchSongs(Request r, User me) {
        String q = r.param("keyword") == null ? "" : r.param("keyword").toLowerCase();
        List<Song> list = new ArrayList<>();
        for (Song s : model.songs.values()) {
            String text = (s.track + " " + s.artist + " " + s.album + " " + s.genre).toLowerCase();
            boolean all = true;
            for (String w : q.split("\\s+"))
                all &= text.contains(w);
            if (all)
                list.add(s);
        }
        return Json.obj("song", songPage(list, r.segInt(2), r.segInt(3)));
    }

    private List<Map<String, Object>> songPage(List<Song> list, int limit, int offset) {
        List<Map<String, Object>> page = new ArrayList<>();
        for (int i = offset; i < list.size() && i < offset + limit; i++)
            page.add(model.songJson(list.get(i)));
        return page;
    }

    /** Latest version from the data file (the asker's own code when none is set). */
    private Object version(Request r, User none) {
        int installed = r.segInt(2);
        int latest = model.latestVersion >= 0 ? model.latestVersion : installed;
        return Json.obj("version", latest, "changeLog", model.changeLog, "forceUpdate", installed < model.minSupportedVersion);
    }

    /** Each mood category with the moods in it (the category itself left out). */
    private Object moodList(Request r, User none) {
        Map<String, Object> moods = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> e : model.moodCategories.entrySet()) {
            List<String> names = new ArrayList<>(e.getValue());
            names.remove(e.getKey());
            moods.put(e.getKey(), names);
        }
        return settingsFile(moods);
    }

    /** A settings file is plain JSON, without the API's status_code. */
    private static Raw settingsFile(Object value) {
        return new Raw(200, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    private Object file(Request r, User none) {
        StoredFile f = model.files.get(r.seg(1) + "/" + r.seg(2));
        if (f == null)
            return new Raw(404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
        return new Raw(200, f.contentType, f.data);
    }

    /** /placeholder/RRGGBB/WxH.png: a plain PNG; /placeholder/silence/N.wav: N seconds of silence. */
    private Object placeholder(Request r, User none) throws IOException {
        String name = r.seg(2);
        Matcher size = Pattern.compile("(\\d+)x(\\d+)\\D*\\.png").matcher(name);
        String color = Model.cleanColor(r.seg(1));
        if (color != null && size.matches()) {
            int w = Math.max(1, Math.min(1200, Integer.parseInt(size.group(1))));
            int h = Math.max(1, Math.min(1200, Integer.parseInt(size.group(2))));
            return new Raw(200, "image/png", png(w, h, (int) Long.parseLong(color.substring(color.length() - 6), 16)));
        }
        if (r.seg(1).equals("silence") && name.matches("\\d{1,3}\\.wav"))
            return new Raw(200, "audio/wav", silence(Integer.parseInt(name.substring(0, name.length() - 4))));
        return new Raw(404, "text/plain", "no such placeholder".getBytes(StandardCharsets.UTF_8));
    }

    static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            byte[] row = new byte[1 + 3 * w];
            for (int x = 0; x < w; x++) {
                row[1 + 3 * x] = (byte) (rgb >> 16);
                row[2 + 3 * x] = (byte) (rgb >> 8);
                row[3 + 3 * x] = (byte) rgb;
            }
            for (int y = 0; y < h; y++)
                z.write(row);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        writeInt(header, w);
        writeInt(header, h);
        header.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        writeInt(out, data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    /** 8 kHz, 8-bit mono PCM WAV of silence. */
    static byte[] silence(int seconds) {
        int n = 8000 * seconds;
        byte[] wav = new byte[44 + n];
        ByteBuffer b = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
        Arrays.fill(wav, 44, wav.length, (byte) 128);
        return wav;
    }
}
