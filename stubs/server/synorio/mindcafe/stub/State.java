package synorio.mindcafe.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import synorio.mindcafe.crypto.AesStringCipher;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The stub server's memory (part of the test stand-in, not the real service): what requests
 * create and change (users, sessions, stories, comments, postits, follows, exclusions, bookmarks,
 * empathy, notices, diagnosis answers, settings) and the read-only seed (catalog.json,
 * counselors.json, diagnosis.json; community.json gives the first users and posts). Requests run
 * one at a time while holding this object's lock; other threads lock it too when they read.
 */
public final class State {
    public static final class User {
        public String id, nickname, loginId, password, email, authMethod, deviceId, authToken, mtid, facebookId;
        public String roleString = "user";
        public int botFlag;
        public Integer birthYear;
        public Boolean gender;
        public boolean withdrawn;
        public final Map<String, Boolean> notify = new LinkedHashMap<>(Map.of(
                "comment", true, "empathy", true, "news", true, "message", true, "service", true));
        /** Up to three diagnosis ids the user chose (shown as psychological types). */
        public final List<String> diagnoses = new ArrayList<>();
        /** Questionnaire answers (q_id → a_id) and the day of the applied result, yyyyMMdd. */
        public final Map<String, String> questionnaire = new LinkedHashMap<>();
        public String applyYmd;
        /** Day-6/7 answers: day → (q_id → answer). */
        public final Map<String, Map<String, String>> dayAnswers = new HashMap<>();
        public final Set<String> following = new LinkedHashSet<>();
        public final Set<String> excluded = new LinkedHashSet<>();
        /** Bookmarked story id → time. */
        public final Map<String, Long> bookmarks = new LinkedHashMap<>();
        public final Set<String> receivedPublicNotifications = new HashSet<>();
    }

    public static final class Story {
        public String id, registererId, categoryId, title, contents, counselorId, backgroundImageId;
        public long time;
        public int visibility;
        public boolean prohibitComments, prohibitCounselling, anonym, pick, deleted;
        public List<String> hashTags = new ArrayList<>(), hashTagsCounselor = new ArrayList<>();
        public final Set<String> empathies = new LinkedHashSet<>();
        public final Set<String> counsellingRecommenders = new LinkedHashSet<>();
    }

    public static final class Comment {
        public String id, storyId, registererId, text, typeString, counselorCommentInfoId, targetUserId;
        public long time;
        public boolean anonym, deleted;
        public int shares;
        public final Set<String> empathies = new LinkedHashSet<>();
        public final Set<String> dislikes = new LinkedHashSet<>();
    }

    public static final class Postit {
        public String id, registererId, themeId, backgroundNo, contents;
        public long time;
        public boolean anonym, deleted;
        public final Set<String> empathies = new LinkedHashSet<>();
    }

    /** A line of a user's notice list: action_cd 10 comment, 20 empathy; room 10 story, 20 postit. */
    public static final class Notice {
        public String id, userId, room, bId, actionCd, contents;
        public long time;
        public boolean confirmed;
    }

    /** A pending account (register-user with transfer): applied by validate-user with the code. */
    public static final class Validation {
        public String userId, code, loginId, password;
    }

    final Path seedDir;
    final String base;
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, String> sessions = new HashMap<>();
    public final Map<String, Story> stories = new LinkedHashMap<>();
    public final Map<String, Comment> comments = new LinkedHashMap<>();
    public final Map<String, Postit> postits = new LinkedHashMap<>();
    public final List<Notice> notices = new ArrayList<>();
    public final Map<String, Validation> validations = new HashMap<>();
    /** login_id → temporary password handed out by find_pwd. */
    public final Map<String, String> tempPasswords = new HashMap<>();
    /** auth_session_id → Facebook identity, from auth-facebook for a not yet registered user. */
    public final Map<String, String> facebookSessions = new HashMap<>();
    /** Reports and feedback as received: kind plus the request's keys. */
    public final List<Map<String, String>> reports = new ArrayList<>();
    public final JsonObject catalog, counselors, diagnosis;
    private final AtomicLong ids = new AtomicLong(10000);
    static final long DAY = 24L * 60 * 60 * 1000;
    /** When the server started; seed times are relative to it. */
    final long started = System.currentTimeMillis();

    State(Path seedDir, String base) throws IOException {
        this.seedDir = seedDir.toAbsolutePath().normalize();
        this.base = base;
        catalog = read("catalog.json");
        // Postit themes give their open period in days from the server's start.
        for (JsonObject t : list(catalog, "postit_themes")) {
            t.addProperty("time_from", started + t.get("days_from").getAsLong() * DAY);
            t.addProperty("time_to", started + t.get("days_to").getAsLong() * DAY);
        }
        counselors = read("counselors.json");
        diagnosis = read("diagnosis.json");
        loadCommunity(read("community.json"));
    }

    /** Reads a seed file; "${base}" in it becomes this server's URL. */
    private JsonObject read(String name) throws IOException {
        String text = new String(Files.readAllBytes(seedDir.resolve(name)), StandardCharsets.UTF_8);
        return JsonParser.parseString(text.replace("${base}", base)).getAsJsonObject();
    }

    private void loadCommunity(JsonObject seed) {
        long now = started;
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject j = e.getAsJsonObject();
            User u = new User();
            u.id = s(j, "id");
            u.nickname = s(j, "nickname");
            u.loginId = s(j, "login_id");
            u.email = u.loginId;
            u.password = s(j, "password");
            u.deviceId = s(j, "device_id");
            u.authMethod = u.loginId != null ? "account" : "device";
            u.authToken = token();
            if (s(j, "role_string") != null) u.roleString = s(j, "role_string");
            if (j.has("bot_flag")) u.botFlag = j.get("bot_flag").getAsInt();
            if (j.has("birth_year")) u.birthYear = j.get("birth_year").getAsInt();
            if (j.has("gender")) u.gender = j.get("gender").getAsBoolean();
            for (String d : strings(j, "diagnoses")) u.diagnoses.add(d);
            for (String f : strings(j, "following")) u.following.add(f);
            users.put(u.id, u);
        }
        for (JsonElement e : seed.getAsJsonArray("stories")) {
            JsonObject j = e.getAsJsonObject();
            Story s = new Story();
            s.id = s(j, "id");
            s.registererId = s(j, "registerer_id");
            s.categoryId = s(j, "category_id");
            s.title = s(j, "title");
            s.contents = s(j, "contents");
            s.counselorId = s(j, "counselor_id");
            s.backgroundImageId = s(j, "background_image_id");
            s.time = now - j.get("minutes_ago").getAsLong() * 60_000;
            s.pick = j.has("is_pick") && j.get("is_pick").getAsBoolean();
            s.anonym = j.has("is_anonym") && j.get("is_anonym").getAsBoolean();
            s.hashTags = strings(j, "hash_tags");
            s.hashTagsCounselor = strings(j, "hash_tags_counselor");
            s.empathies.addAll(strings(j, "empathy_user_ids"));
            stories.put(s.id, s);
        }
        for (JsonElement e : seed.getAsJsonArray("comments")) {
            JsonObject j = e.getAsJsonObject();
            Comment c = new Comment();
            c.id = s(j, "id");
            c.storyId = s(j, "story_id");
            c.registererId = s(j, "registerer_id");
            c.text = s(j, "text");
            c.typeString = s(j, "type_string");
            c.counselorCommentInfoId = s(j, "counselor_comment_info_id");
            c.time = now - j.get("minutes_ago").getAsLong() * 60_000;
            comments.put(c.id, c);
        }
        for (JsonElement e : seed.getAsJsonArray("postits")) {
            JsonObject j = e.getAsJsonObject();
            Postit p = new Postit();
            p.id = s(j, "id");
            p.registererId = s(j, "registerer_id");
            p.themeId = s(j, "postit_theme_id");
            p.backgroundNo = s(j, "background_no");
            p.contents = s(j, "contents");
            p.anonym = j.has("is_anonym") && j.get("is_anonym").getAsBoolean();
            p.time = now - j.get("minutes_ago").getAsLong() * 60_000;
            postits.put(p.id, p);
        }
    }

    static String s(JsonObject j, String key) {
        return j.has(key) && !j.get(key).isJsonNull() ? j.get(key).getAsString() : null;
    }

    static List<String> strings(JsonObject j, String key) {
        List<String> out = new ArrayList<>();
        if (j.has(key)) for (JsonElement e : j.getAsJsonArray(key)) out.add(e.getAsString());
        return out;
    }

    /** The seed array under key in one of the seed objects. */
    static List<JsonObject> list(JsonObject seed, String key) {
        List<JsonObject> out = new ArrayList<>();
        JsonArray a = seed.getAsJsonArray(key);
        if (a != null) for (JsonElement e : a) out.add(e.getAsJsonObject());
        return out;
    }

    static JsonObject byId(JsonObject seed, String key, String id) {
        for (JsonObject j : list(seed, key)) if (id != null && id.equals(s(j, "id"))) return j;
        return null;
    }

    String newId() {
        return String.valueOf(ids.incrementAndGet());
    }

    static String token() {
        return java.util.UUID.randomUUID().toString().replace("-", "");
    }

    /** AES with the app's own cipher class, as the app encrypts and decrypts these values; null on failure. */
    static String encrypt(String plain) {
        try {
            return new AesStringCipher().encrypt(plain).trim();
        } catch (Exception e) {
            return null;
        }
    }

    static String decrypt(String encrypted) {
        try {
            return new AesStringCipher().decrypt(encrypted);
        } catch (Exception e) {
            return null;
        }
    }

    // ---- lookups used by the handlers ----

    User userByLogin(String loginId) {
        for (User u : users.values()) if (!u.withdrawn && loginId != null && loginId.equalsIgnoreCase(u.loginId)) return u;
        return null;
    }

    User userByNickname(String nickname) {
        for (User u : users.values()) if (!u.withdrawn && nickname != null && nickname.equals(u.nickname)) return u;
        return null;
    }

    User userByDevice(String deviceId) {
        for (User u : users.values()) {
            if (!u.withdrawn && deviceId != null && "device".equals(u.authMethod) && deviceId.equals(u.deviceId)) return u;
        }
        return null;
    }

    /** True when viewer excluded the author (their posts are hidden from viewer). */
    boolean hidden(User viewer, String authorId) {
        return viewer != null && viewer.excluded.contains(authorId);
    }

    void notice(String userId, String actorId, String room, String bId, String actionCd, String contents) {
        if (userId == null || userId.equals(actorId) || !users.containsKey(userId)) return;
        Notice n = new Notice();
        n.id = newId();
        n.userId = userId;
        n.room = room;
        n.bId = bId;
        n.actionCd = actionCd;
        n.contents = contents;
        n.time = System.currentTimeMillis();
        notices.add(n);
    }

    // ---- public accessors for tests and runs ----

    public synchronized User user(String id) {
        return users.get(id);
    }

    public synchronized User findUserByLogin(String loginId) {
        return userByLogin(loginId);
    }

    public synchronized User findUserByNickname(String nickname) {
        return userByNickname(nickname);
    }

    /** The code register-user (transfer=true) issued for a user id or login id, or null. */
    public synchronized String validationCode(String userIdOrLoginId) {
        for (Validation v : validations.values()) {
            if (v.userId.equals(userIdOrLoginId) || userIdOrLoginId.equalsIgnoreCase(v.loginId)) return v.code;
        }
        return null;
    }

    /** The server's sessions end, as its timeout ends them. */
    public synchronized void expireSessions() {
        sessions.clear();
    }

    /** Moves a user's self-diagnosis start days back, as if they had passed; none set stays none. */
    public synchronized void moveDiagnosisStart(String userId, int days) {
        User u = user(userId);
        if (u.applyYmd != null) u.applyYmd = LocalDate.parse(u.applyYmd, Diagnosis.YMD).minusDays(days).format(Diagnosis.YMD);
    }

    /** Sends a mail: printed to the run's output, where the reader finds it. */
    void mail(String to, String text) {
        System.out.println("mail to " + to + ": " + text);
    }

    /** The temporary password find_pwd set for a login id, or null. */
    public synchronized String temporaryPassword(String loginId) {
        return tempPasswords.get(loginId);
    }

    /** A user's notices, oldest first. */
    public synchronized List<Notice> noticesOf(String userId) {
        List<Notice> out = new ArrayList<>();
        for (Notice n : notices) if (n.userId.equals(userId)) out.add(n);
        return out;
    }

    public synchronized List<Story> storiesOf(String userId) {
        List<Story> out = new ArrayList<>();
        for (Story s : stories.values()) if (!s.deleted && s.registererId.equals(userId)) out.add(s);
        return out;
    }

    public synchronized List<Comment> commentsOn(String storyId) {
        List<Comment> out = new ArrayList<>();
        for (Comment c : comments.values()) if (!c.deleted && c.storyId.equals(storyId)) out.add(c);
        return out;
    }

    /** Adds an e-mail account, as if registered and validated; returns it. */
    public synchronized User addAccount(String loginId, String password, String nickname) {
        User u = new User();
        u.id = newId();
        u.loginId = loginId;
        u.email = loginId;
        u.password = password;
        u.nickname = nickname;
        u.authMethod = "account";
        u.authToken = token();
        users.put(u.id, u);
        return u;
    }
}
