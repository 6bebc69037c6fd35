package synorio.mindcafe.stub;

import static synorio.mindcafe.stub.StubServer.err;
import static synorio.mindcafe.stub.StubServer.no;
import static synorio.mindcafe.stub.StubServer.o;
import static synorio.mindcafe.stub.StubServer.ok;

import com.google.gson.JsonObject;

import synorio.mindcafe.stub.State.User;
import synorio.mindcafe.stub.StubServer.Req;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

/** Stub server area (test stand-in): login, registration, the profile, settings, exclusions. */
final class Accounts {
    private Accounts() {
    }

    static void routes(StubServer s) {
        s.on("POST", "/api/login", Accounts::login);
        s.on("POST", "/api/logout", r -> {
            if (r.session != null) r.state.sessions.remove(r.session);
            return o();
        });
        s.on("POST", "/api/register-user", Accounts::register);
        s.on("POST", "/api/validate-user", Accounts::validate);
        s.on("POST", "/api/auth-facebook", Accounts::authFacebook);
        s.on("POST", "/api/register-user-with-facebook", Accounts::registerFacebook);
        s.on("POST", "/api/test-email-availability", r -> {
            checkEmail(r.state, r.need("email"), null);
            return o();
        });
        s.on("POST", "/api/test-nickname-availability", r -> {
            checkNickname(r.state, r.need("nickname"), null);
            return o();
        });
        s.on("GET", "/api/me", r -> o("is_authenticated", true, "me", profile(r.state, r.me(), true)));
        s.on("GET", "/api/users/*", r -> {
            User u = r.state.users.get(r.tail);
            if (u == null || u.withdrawn) throw err("UserNotFoundException", "사용자를 찾을 수 없습니다.");
            return o("user", profile(r.state, u, u == r.viewer()));
        });
        s.on("POST", "/api/update-user", Accounts::updateUser);
        s.on("POST", "/api/update-message-target-id", r -> {
            r.me().mtid = r.p("mtid");
            return o();
        });
        s.on("POST", "/api/withdraw-user", Accounts::withdraw);
        s.on("GET", "/api/check-compatibility", Accounts::compatibility);
        s.on("POST", "/api/exclude-user", r -> {
            User me = r.me();
            User other = other(r, r.need("user_id"));
            if (other == me) throw err("InvalidParameterException", "자기 자신은 차단할 수 없습니다.");
            me.excluded.add(other.id);
            return o();
        });
        s.on("POST", "/api/unexclude-user", r -> {
            r.me().excluded.remove(r.need("user_id"));
            return o();
        });
        s.on("GET", "/api/excluded-users", r -> {
            List<Map<String, Object>> all = new ArrayList<>();
            for (String id : StubServer.reversed(new ArrayList<>(r.me().excluded))) {
                User u = r.state.users.get(id);
                if (u != null) all.add(o("id", u.id, "nickname", u.nickname));
            }
            Map<String, Object> out = o();
            out.put("excluded_users", StubServer.page(r, all, null, 20, out, "next_rt"));
            return out;
        });
        s.on("POST", "/api/report-user", r -> {
            User me = r.me();
            other(r, r.need("target_user_id"));
            r.state.reports.add(Map.of("kind", "user", "reporter", me.id, "target", r.p("target_user_id"),
                    "flag", r.p("flag", ""), "text", r.p("text", "")));
            return o();
        });
        s.on("POST", "/v1/members/find_pwd", Accounts::findPassword);
        s.on("POST", "/v1/members/pwd", Accounts::changePassword);
        s.on("PUT", "/v1/members/settings", r -> {
            User me = r.me();
            // The app reads comment, empathy and news back as its first, second and third switch.
            set(me, "comment", r.bool("push1_yn"));
            set(me, "empathy", r.bool("push2_yn"));
            set(me, "news", r.bool("push3_yn"));
            return ok();
        });
        s.on("PUT", "/v1/members/birth_sex", r -> {
            User me = r.me();
            int year = r.i("birthday_year", 0);
            if (year < 1900) return no("태어난 연도를 확인해주세요.");
            me.birthYear = year;
            me.gender = r.p("sex", "F").equalsIgnoreCase("M");
            return ok();
        });
        s.on("GET", "/v1/members", r -> {
            User me = r.me();
            List<Map<String, Object>> selected = new ArrayList<>(), rest = new ArrayList<>();
            for (JsonObject d : State.list(r.state.diagnosis, "diagnoses")) {
                String id = State.s(d, "id");
                (me.diagnoses.contains(id) ? selected : rest).add(o("id", id, "name", State.s(d, "name")));
            }
            Map<String, Object> out = ok();
            out.put("select_diagnoses", selected);
            out.put("rest_diagnoses", rest);
            return out;
        });
        s.on("PUT", "/v1/members", r -> {
            User me = r.me();
            String nickname = r.p("nickname");
            if (nickname != null) {
                if (nickname.trim().isEmpty()) return no("닉네임을 입력해주세요.");
                User other = r.state.userByNickname(nickname.trim());
                if (other != null && other != me) return no("이미 사용 중인 닉네임입니다.");
            }
            if (r.p("diagnosis1_id") != null && !Diagnosis.choose(r, me)) return no("진단을 세 개 선택해주세요.");
            if (nickname != null) me.nickname = nickname.trim();
            return ok();
        });
    }

    // ---- sign-in ----

    private static Object login(Req r) {
        State st = r.state;
        String loginId = r.p("login_id"), pwd = r.p("login_pwd");
        User u;
        if (loginId != null && pwd != null) {
            u = st.userByLogin(loginId);
            if (u != null && !passwordMatches(u, pwd)) u = null;
        } else if (r.p("auth_token") != null && !r.p("auth_token").isEmpty()) {
            // Re-login with the stored auth method and token (no password kept on the device).
            u = userByToken(st, r.p("auth_method"), r.p("auth_token"));
        } else if ("device".equals(r.p("auth_method")) || loginId == null) {
            u = st.userByDevice(r.p("device_id"));
        } else {
            u = null;
        }
        if (u == null) return o("is_authenticated", false);
        if (r.p("mtid") != null) u.mtid = r.p("mtid");
        r.login(u);
        return o("is_authenticated", true, "me", profile(st, u, true));
    }

    private static User userByToken(State st, String method, String token) {
        for (User u : st.users.values()) {
            if (!u.withdrawn && token.equals(u.authToken) && (method == null || method.equals(u.authMethod))) return u;
        }
        return null;
    }

    /** The password as typed, or AES-encrypted as the app stores it. */
    private static boolean passwordMatches(User u, String given) {
        return u.password != null && (given.equals(u.password) || u.password.equals(State.decrypt(given)));
    }

    private static Object register(Req r) {
        State st = r.state;
        String method = r.p("auth_method", "account");
        boolean transfer = Boolean.TRUE.equals(r.bool("transfer"));
        String nickname = r.need("nickname").trim();
        User target = transfer ? r.viewer() : null;
        checkNickname(st, nickname, target);
        String loginId = null, pwd = null;
        if (!method.equals("device")) {
            loginId = r.need("login_id").trim();
            pwd = r.need("login_pwd");
            checkEmail(st, loginId, target);
        } else if (st.userByDevice(r.need("device_id")) != null) {
            throw err("DuplicateDeviceException", "이미 등록된 기기입니다.");
        }
        User u = target != null ? target : newUser(st, method, r);
        u.nickname = nickname;
        if (r.p("birth_year") != null) u.birthYear = r.i("birth_year", 0);
        if (r.p("gender") != null) u.gender = r.bool("gender");
        if (transfer) {
            // The e-mail account takes effect once validate-user sends the code.
            State.Validation v = new State.Validation();
            v.userId = u.id;
            v.code = String.valueOf(ThreadLocalRandom.current().nextInt(100000, 1000000));
            v.loginId = loginId;
            v.password = pwd;
            st.validations.put(u.id, v);
            st.mail(loginId, "인증번호 " + v.code);
        } else if (loginId != null) {
            u.loginId = loginId;
            u.email = loginId;
            u.password = pwd;
        }
        if (Boolean.TRUE.equals(r.bool("login"))) r.login(u);
        return o("user", profile(st, u, true));
    }

    private static User newUser(State st, String method, Req r) {
        User u = new User();
        u.id = st.newId();
        u.authMethod = method;
        u.deviceId = r.p("device_id");
        u.mtid = r.p("mtid");
        u.authToken = State.token();
        st.users.put(u.id, u);
        return u;
    }

    private static Object validate(Req r) {
        String id = r.p("user_id");
        if (id == null || !r.state.validations.containsKey(id)) id = r.me().id;
        State.Validation v = r.state.validations.get(id);
        if (v == null || !v.code.equals(r.p("code", "").trim())) {
            throw err("InvalidValidationCodeException", "인증번호가 올바르지 않습니다.");
        }
        r.state.validations.remove(id);
        User u = r.state.users.get(v.userId);
        u.loginId = v.loginId;
        u.email = v.loginId;
        u.password = v.password;
        u.authMethod = "account";
        return o("user", profile(r.state, u, true));
    }

    private static Object authFacebook(Req r) {
        State st = r.state;
        String identity = r.need("access_token");
        for (User u : st.users.values()) {
            if (!u.withdrawn && identity.equals(u.facebookId) && Boolean.TRUE.equals(r.bool("login"))) {
                r.login(u);
                return o("is_logged_in", true, "user", profile(st, u, true));
            }
        }
        String session = State.token();
        st.facebookSessions.put(session, identity);
        return o("is_logged_in", false, "fb_auth", o("email", facebookEmail(st, identity), "auth_session_id", session));
    }

    private static Object registerFacebook(Req r) {
        State st = r.state;
        String identity = st.facebookSessions.get(r.need("auth_session_id"));
        if (identity == null) throw err("FacebookAuthException", "페이스북 인증이 만료되었습니다.");
        String nickname = r.need("nickname").trim();
        checkNickname(st, nickname, null);
        String loginId = r.p("login_id", facebookEmail(st, identity));
        checkEmail(st, loginId, null);
        User u = newUser(st, r.p("auth_method", "account"), r);
        u.facebookId = identity;
        u.nickname = nickname;
        u.loginId = loginId;
        u.email = loginId;
        u.password = r.p("login_pwd", State.token().substring(0, 10));
        if (r.p("birth_year") != null) u.birthYear = r.i("birth_year", 0);
        if (r.p("gender") != null) u.gender = r.bool("gender");
        st.facebookSessions.remove(r.p("auth_session_id"));
        boolean login = Boolean.TRUE.equals(r.bool("login"));
        if (login) r.login(u);
        return o("is_logged_in", login, "user", profile(st, u, true));
    }

    private static String facebookEmail(State st, String identity) {
        JsonObject known = st.catalog.getAsJsonObject("facebook_accounts");
        if (known != null && known.has(identity)) return known.get(identity).getAsString();
        return "fb" + Integer.toHexString(identity.hashCode()) + "@facebook.example";
    }

    private static void checkEmail(State st, String email, User self) {
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw err("InvalidParameterException", "이메일 형식이 올바르지 않습니다.");
        User other = st.userByLogin(email);
        if (other != null && other != self) throw err("DuplicateEmailException", "이미 사용 중인 이메일입니다.");
    }

    private static void checkNickname(State st, String nickname, User self) {
        if (nickname.trim().isEmpty()) throw err("InvalidParameterException", "닉네임을 입력해주세요.");
        if (nickname.trim().length() < 3) throw err("InvalidParameterException", "닉네임은 세 글자 이상이어야 합니다.");
        User other = st.userByNickname(nickname.trim());
        if (other != null && other != self) throw err("DuplicateNicknameException", "이미 사용 중인 닉네임입니다.");
    }

    // ---- profile ----

    private static Object updateUser(Req r) {
        User me = r.me();
        if (r.p("user_id") != null && !r.p("user_id").equals(me.id)) {
            throw err("PermissionDeniedException", "다른 사용자의 정보는 바꿀 수 없습니다.");
        }
        if (modified(r, "nickname")) {
            checkNickname(r.state, r.p("nickname"), me);
            me.nickname = r.p("nickname").trim();
        }
        if (modified(r, "gender")) me.gender = r.bool("gender");
        if (modified(r, "birth_year")) me.birthYear = r.i("birth_year", 0);
        for (String k : List.of("comment", "empathy", "news", "message", "service")) {
            String key = "is_" + k + "_notification_enabled";
            if (modified(r, key)) set(me, k, r.bool(key));
        }
        return o("user", profile(r.state, me, true));
    }

    /** A value is applied when it is sent and its "_modified" flag is not false. */
    private static boolean modified(Req r, String key) {
        return r.p(key) != null && !Boolean.FALSE.equals(r.bool(key + "_modified"));
    }

    private static void set(User u, String key, Boolean value) {
        if (value != null) u.notify.put(key, value);
    }

    private static Object withdraw(Req r) {
        User me = r.me();
        String pwd = r.p("login_pwd");
        if (pwd != null && me.password != null && !passwordMatches(me, pwd)) {
            throw err("InvalidPasswordException", "비밀번호가 올바르지 않습니다.");
        }
        me.withdrawn = true;
        return o();
    }

    private static Object compatibility(Req r) {
        JsonObject latest = r.state.catalog.getAsJsonObject("latest_version");
        String current = r.p("app_version_name");
        if (current == null || compare(current, State.s(latest, "app_version_name")) >= 0) return o();
        return o("latest", latest);
    }

    /** Compares dotted version names number by number ("3.10" is after "3.9"). */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(num(x, i), num(y, i));
            if (d != 0) return d;
        }
        return 0;
    }

    private static int num(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].replaceAll("\\D", "")) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- passwords (the app sends them AES-encrypted) ----

    private static Object findPassword(Req r) {
        String email = State.decrypt(r.p("email", ""));
        if (email == null) return no("이메일을 확인해주세요.");
        User u = r.state.userByLogin(email.trim());
        if (u == null) return no("가입되지 않은 이메일입니다.");
        String temp = State.token().substring(0, 8);
        u.password = temp;
        r.state.tempPasswords.put(u.loginId, temp);
        r.state.mail(u.email, "임시 비밀번호 " + temp);
        return ok();
    }

    private static Object changePassword(Req r) {
        User me = r.me();
        String old = State.decrypt(r.p("org_pwd", "")), now = State.decrypt(r.p("pwd", ""));
        if (old == null || now == null || now.isEmpty()) return no("비밀번호를 확인해주세요.");
        if (!old.equals(me.password)) return no("현재 비밀번호가 올바르지 않습니다.");
        me.password = now;
        return ok();
    }

    // ---- JSON views ----

    private static User other(Req r, String id) {
        User u = r.state.users.get(id);
        if (u == null || u.withdrawn) throw err("UserNotFoundException", "사용자를 찾을 수 없습니다.");
        return u;
    }

    /** MyProfile / User; the secrets (login id, e-mail, token, encrypted password) only for self. */
    static Map<String, Object> profile(State st, User u, boolean self) {
        List<Map<String, Object>> types = new ArrayList<>();
        for (String d : u.diagnoses) {
            JsonObject j = State.byId(st.diagnosis, "diagnoses", d);
            if (j != null) types.add(o("name", State.s(j, "name")));
        }
        Map<String, Object> p = o("id", u.id, "nickname", u.nickname, "auth_method_string", u.authMethod,
                "birth_year", u.birthYear, "gender", u.gender, "is_birth_set", u.birthYear != null,
                "is_gender_set", u.gender != null, "is_registered", u.birthYear != null && u.gender != null,
                "coffee_point", points(st, u), "n_empathies", empathiesReceived(st, u),
                "n_followers", People.followers(st, u).size(), "n_followings", People.followings(st, u).size(),
                "notification_settings", o("comment", u.notify.get("comment"), "empathy", u.notify.get("empathy"),
                        "news", u.notify.get("news")),
                "point_level", pointLevel(st, u), "psychological_types", types,
                "role_string", u.roleString, "bot_flag", u.botFlag != 0 ? u.botFlag : null);
        if (self) {
            p.put("login_id", u.loginId);
            p.put("email", u.email);
            p.put("auth_token", u.authToken);
            if (u.password != null) p.put("encrypted_password", State.encrypt(u.password));
        }
        return p;
    }

    /** UserProfile as the lists' user maps carry it. */
    static Map<String, Object> brief(State st, User u) {
        return o("id", u.id, "nickname", u.nickname, "point_level", pointLevel(st, u), "bot_flag", u.botFlag,
                "role_string", u.roleString);
    }

    /** The user map of a list: id → UserProfile for each known id. */
    static Map<String, Object> userMap(State st, Iterable<String> ids) {
        Map<String, Object> m = o();
        for (String id : ids) {
            User u = id == null ? null : st.users.get(id);
            if (u != null) m.put(id, brief(st, u));
        }
        return m;
    }

    static int empathiesReceived(State st, User u) {
        int n = 0;
        for (State.Story s : st.stories.values()) if (!s.deleted && u.id.equals(s.registererId)) n += s.empathies.size();
        for (State.Postit p : st.postits.values()) if (!p.deleted && u.id.equals(p.registererId)) n += p.empathies.size();
        return n;
    }

    /** Coffee points: 10 a story, 5 a postit, 2 a comment, 1 an empathy received. */
    static int points(State st, User u) {
        int n = empathiesReceived(st, u);
        for (State.Story s : st.stories.values()) if (!s.deleted && u.id.equals(s.registererId)) n += 10;
        for (State.Postit p : st.postits.values()) if (!p.deleted && u.id.equals(p.registererId)) n += 5;
        for (State.Comment c : st.comments.values()) if (!c.deleted && u.id.equals(c.registererId)) n += 2;
        return n;
    }

    /** The highest seed level whose min the points reach; sub level 1-5 within it. */
    static Map<String, Object> pointLevel(State st, User u) {
        int points = points(st, u);
        String name = null;
        int min = 0, next = Integer.MAX_VALUE;
        for (JsonObject l : State.list(st.catalog, "point_levels")) {
            int m = l.get("min").getAsInt();
            if (m <= points) {
                name = State.s(l, "name");
                min = m;
            } else {
                next = Math.min(next, m);
            }
        }
        int sub = next == Integer.MAX_VALUE ? 5 : 1 + (int) (5L * (points - min) / (next - min));
        return o("point_level_name", name, "point_sub_level", Math.min(5, sub));
    }
}
