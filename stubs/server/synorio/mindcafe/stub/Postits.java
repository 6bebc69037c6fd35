package synorio.mindcafe.stub;

import static synorio.mindcafe.stub.StubServer.err;
import static synorio.mindcafe.stub.StubServer.no;
import static synorio.mindcafe.stub.StubServer.o;
import static synorio.mindcafe.stub.StubServer.ok;

import com.google.gson.JsonObject;

import synorio.mindcafe.stub.State.Postit;
import synorio.mindcafe.stub.State.User;
import synorio.mindcafe.stub.StubServer.Req;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stub server area (test stand-in): postits (room 20) and their themes, and the /v1/rooms writes,
 * which hand a story (room 10) to Stories.
 */
final class Postits {
    private Postits() {
    }

    static void routes(StubServer s) {
        s.on("GET", "/api/postits", Postits::list);
        s.on("GET", "/api/postit-themes", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (JsonObject t : State.list(r.state.catalog, "postit_themes")) {
                if (!Boolean.TRUE.equals(r.bool("open")) || open(t)) out.add(theme(t));
            }
            return o("postit_themes", out);
        });
        s.on("POST", "/v1/rooms", Postits::create);
        s.on("POST", "/v1/rooms/modify", Postits::modify);
        s.on("PUT", "/v1/rooms/agree", r -> {
            State.Story story = r.state.stories.get(r.need("b_id"));
            if (story != null && !"20".equals(r.p("room"))) {
                State.Story visible = Stories.visible(r, story.id);
                return Stories.agree(r, visible.empathies, visible.registererId, "10", visible.id, "이야기");
            }
            Postit p = visible(r, r.p("b_id"));
            return Stories.agree(r, p.empathies, p.registererId, "20", p.id, "포스트잇");
        });
        s.on("DELETE", "/v1/rooms", r -> {
            User me = r.me();
            String id = r.need("b_id");
            State.Story story = r.state.stories.get(id);
            if (story != null && !story.deleted) return Stories.delete(r, story);
            Postit p = r.state.postits.get(id);
            if (p == null || p.deleted) return no("삭제할 글을 찾을 수 없습니다.");
            if (!p.registererId.equals(me.id)) return no("다른 사용자의 글은 지울 수 없습니다.");
            p.deleted = true;
            return ok();
        });
    }

    private static Object list(Req r) {
        State st = r.state;
        User viewer = r.viewer();
        List<String> tids = r.all("tids"), ruids = r.all("ruids");
        List<Postit> found = new ArrayList<>();
        for (Postit p : st.postits.values()) {
            if (!canSee(st, viewer, p)) continue;
            if (!tids.isEmpty() && !tids.contains(p.themeId)) continue;
            if (!ruids.isEmpty() && !ruids.contains(p.registererId)) continue;
            found.add(p);
        }
        found.sort(Comparator.comparingLong((Postit p) -> -p.time));
        Map<String, Object> out = o();
        List<Postit> page = StubServer.page(r, found, p -> p.time, 20, out, "next_rt");
        List<Map<String, Object>> items = new ArrayList<>();
        Set<String> users = new LinkedHashSet<>();
        Map<String, Object> themes = o(), empathized = o();
        for (Postit p : page) {
            items.add(o("id", p.id, "registerer_id", p.registererId, "postit_theme_id", p.themeId,
                    "background_no", p.backgroundNo, "contents", p.contents, "is_anonym", p.anonym,
                    "n_empathies", p.empathies.size()));
            users.add(p.registererId);
            JsonObject t = State.byId(st.catalog, "postit_themes", p.themeId);
            if (t != null) themes.put(p.themeId, theme(t));
            if (viewer != null && p.empathies.contains(viewer.id)) empathized.put(p.id, o());
        }
        out.put("postits", items);
        out.put("user_id_map", Accounts.userMap(st, users));
        out.put("postit_theme_id_map", themes);
        out.put("postit_id_empathy_map", empathized);
        return out;
    }

    private static Object create(Req r) {
        State st = r.state;
        User me = r.me();
        if (!"20".equals(r.p("room"))) return no("이 방에는 글을 쓸 수 없습니다.");
        JsonObject t = State.byId(st.catalog, "postit_themes", r.p("q_id"));
        if (t == null || !open(t)) return no("지금은 이 주제에 글을 쓸 수 없습니다.");
        String text = r.p("contents", "").trim();
        if (text.isEmpty()) return no("내용을 입력해주세요.");
        Postit p = new Postit();
        p.id = st.newId();
        p.registererId = me.id;
        p.themeId = State.s(t, "id");
        p.contents = text;
        p.backgroundNo = r.p("background", "1");
        p.anonym = Boolean.FALSE.equals(r.bool("open_nickname_yn"));
        p.time = System.currentTimeMillis();
        st.postits.put(p.id, p);
        return ok();
    }

    private static Object modify(Req r) {
        User me = r.me();
        String id = r.need("b_id");
        State.Story story = r.state.stories.get(id);
        String text = r.p("contents", "").trim();
        if (text.isEmpty()) return no("내용을 입력해주세요.");
        if (story != null && !story.deleted) {
            if (!story.registererId.equals(me.id)) return no("다른 사용자의 글은 고칠 수 없습니다.");
            story.contents = text;
            if (r.p("open_nickname_yn") != null) story.anonym = !r.bool("open_nickname_yn");
            return ok();
        }
        Postit p = r.state.postits.get(id);
        if (p == null || p.deleted) return no("고칠 글을 찾을 수 없습니다.");
        if (!p.registererId.equals(me.id)) return no("다른 사용자의 글은 고칠 수 없습니다.");
        p.contents = text;
        if (r.p("open_nickname_yn") != null) p.anonym = !r.bool("open_nickname_yn");
        if (r.p("background") != null) p.backgroundNo = r.p("background");
        return ok();
    }

    private static boolean canSee(State st, User viewer, Postit p) {
        User author = st.users.get(p.registererId);
        return !p.deleted && !st.hidden(viewer, p.registererId) && (author == null || !author.withdrawn);
    }

    private static Postit visible(Req r, String id) {
        Postit p = r.state.postits.get(id);
        if (p == null || !canSee(r.state, r.viewer(), p)) throw err("PostitNotFoundException", "삭제되었거나 볼 수 없는 글입니다.");
        return p;
    }

    private static Map<String, Object> theme(JsonObject t) {
        return o("id", State.s(t, "id"), "title", State.s(t, "title"), "description", State.s(t, "description"),
                "time_from", t.get("time_from").getAsLong(), "time_to", t.get("time_to").getAsLong());
    }

    private static boolean open(JsonObject t) {
        long now = System.currentTimeMillis();
        return t.get("time_from").getAsLong() <= now && now <= t.get("time_to").getAsLong();
    }
}
