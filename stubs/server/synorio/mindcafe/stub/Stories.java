package synorio.mindcafe.stub;

import static synorio.mindcafe.stub.StubServer.err;
import static synorio.mindcafe.stub.StubServer.no;
import static synorio.mindcafe.stub.StubServer.o;
import static synorio.mindcafe.stub.StubServer.ok;

import com.google.gson.JsonObject;

import synorio.mindcafe.stub.State.Story;
import synorio.mindcafe.stub.State.User;
import synorio.mindcafe.stub.StubServer.Req;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stub server area (test stand-in): stories, their feeds, bookmarks, counselling
 * recommendations, reports, and the catalog the story screens read (categories, hashtags,
 * background images, banners). Story empathy and deletion arrive through /v1/rooms (Postits).
 */
final class Stories {
    private Stories() {
    }

    static void routes(StubServer s) {
        s.on("GET", "/api/stories", Stories::list);
        s.on("GET", "/api/stories/*", r -> {
            User viewer = r.viewer();
            Story story = visible(r, r.tail);
            Map<String, Object> out = maps(r.state, viewer, List.of(story));
            out.put("story", post(r.state, story));
            // Keyed by the recommended stories: the app fetches the keys (ids=…) as the list.
            Map<String, Object> recommended = o();
            for (String id : similar(r.state, viewer, story)) recommended.put(id, story.id);
            out.put("story_id_ai_recommendations_map", recommended);
            return out;
        });
        s.on("GET", "/api/followees-stories", Stories::followees);
        s.on("POST", "/api/register-story", Stories::register);
        s.on("POST", "/api/update-story", Stories::update);
        s.on("PUT", "/v1/members/bookmarks", r -> {
            User me = r.me();
            Story story = visible(r, r.need("b_id"));
            if (Boolean.TRUE.equals(r.bool("bookmark_yn"))) me.bookmarks.put(story.id, System.currentTimeMillis());
            else me.bookmarks.remove(story.id);
            return ok();
        });
        s.on("GET", "/api/bookmarks", Stories::bookmarks);
        s.on("POST", "/api/update-story-counselling-recommendation", r -> {
            User me = r.me();
            Story story = visible(r, r.need("story_id"));
            if (story.prohibitCounselling) throw err("PermissionDeniedException", "상담 추천이 허용되지 않은 이야기입니다.");
            if (Boolean.TRUE.equals(r.bool("recom_yn"))) story.counsellingRecommenders.add(me.id);
            else story.counsellingRecommenders.remove(me.id);
            return o("n_counselling_recommendation", story.counsellingRecommenders.size());
        });
        s.on("POST", "/api/story-report", r -> {
            User me = r.me();
            if ("20".equals(r.p("room", "10"))) {
                State.Postit postit = r.state.postits.get(r.p("b_id", ""));
                if (postit == null) return no("신고할 포스팃을 찾을 수 없습니다.");
                r.state.reports.add(Map.of("kind", "postit", "reporter", me.id, "target", postit.id, "room", "20"));
                return ok();
            }
            Story story = r.state.stories.get(r.p("b_id", ""));
            if (story == null || story.deleted) return no("신고할 이야기를 찾을 수 없습니다.");
            r.state.reports.add(Map.of("kind", "story", "reporter", me.id, "target", story.id, "room", r.p("room", "10")));
            return ok();
        });
        s.on("POST", "/api/story-ai-recommendation-feedback", r -> {
            User me = r.me();
            r.state.reports.add(Map.of("kind", "ai-feedback", "reporter", me.id, "uid", r.p("uid", ""),
                    "o_sid", r.p("o_sid", ""), "r_sid", r.p("r_sid", ""), "f", r.p("f", "")));
            return o();
        });
        s.on("GET", "/api/story_recommend_hashtags", r -> o("story_recommend_hashtags", r.state.catalog.get("hashtags")));
        s.on("GET", "/api/categories", r -> o("categories", r.state.catalog.get("categories")));
        s.on("GET", "/api/selected-background-images", r -> {
            List<Map<String, Object>> all = new ArrayList<>();
            for (JsonObject b : State.list(r.state.catalog, "background_images")) {
                all.add(o("prefetched_image_infos", images(b, false)));
            }
            Map<String, Object> out = o();
            out.put("selected_background_images", StubServer.page(r, all, null, 20, out, "next_rt"));
            return out;
        });
        s.on("GET", "/api/banners", r -> {
            List<String> excluded = r.all("ex");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject b : State.list(r.state.catalog, "banners")) {
                if (!excluded.contains(State.s(b, "id")) && "active".equals(State.s(b, "status_string"))) out.add(b);
            }
            return o("banners", out.subList(0, Math.min(out.size(), r.i("n", out.size()))));
        });
        s.on("GET", "/api/v1/log/story/*", r -> {
            r.state.reports.add(Map.of("kind", "story-view", "target", r.tail, "uid", r.p("uid", "")));
            return o();
        });
    }

    // ---- feeds ----

    private static Object list(Req r) {
        State st = r.state;
        User viewer = r.viewer();
        List<String> ids = r.all("ids"), ruids = r.all("ruids"), cats = categories(r);
        String q = r.p("q", "").toLowerCase(Locale.ROOT);
        List<Story> found = new ArrayList<>();
        for (Story s : visibleStories(st, viewer)) {
            if (!ids.isEmpty() && !ids.contains(s.id)) continue;
            if (!ruids.isEmpty() && !ruids.contains(s.registererId)) continue;
            if (!cats.isEmpty() && !cats.contains(s.categoryId)) continue;
            // "#tag" (a suggestion tapped in the search) finds the stories carrying that tag.
            if (q.startsWith("#") && !s.hashTags.contains(q.substring(1)) && !s.hashTagsCounselor.contains(q.substring(1))) continue;
            if (!q.isEmpty() && !q.startsWith("#") && !(s.title + " " + s.contents + " " + s.hashTags).toLowerCase(Locale.ROOT).contains(q)) continue;
            if (Boolean.TRUE.equals(r.bool("app_pick")) && !s.pick) continue;
            if (r.i("counlb", 0) == 1 && !counselorReplied(st, s)) continue;
            if (Boolean.TRUE.equals(r.bool("peer")) && !peer(st, viewer, s)) continue;
            found.add(s);
        }
        if (Boolean.TRUE.equals(r.bool("rec"))) found.sort(Comparator.comparingInt((Story s) -> -s.empathies.size()));
        else if (r.i("o", 0) == 2) found.sort(Comparator.comparingInt((Story s) -> -Comments.of(st, s).size()));
        if (!ids.isEmpty()) found.sort(Comparator.comparingInt((Story s) -> ids.indexOf(s.id)));
        Map<String, Object> out = o();
        List<Story> page = StubServer.page(r, found, s -> s.time, 20, out, "next_rt");
        out.putAll(maps(st, viewer, page));
        out.put("stories", posts(st, page));
        return out;
    }

    private static Object followees(Req r) {
        State st = r.state;
        User me = r.me();
        User of = r.p("uid") != null && st.users.containsKey(r.p("uid")) ? st.users.get(r.p("uid")) : me;
        List<String> cats = categories(r);
        List<Story> found = new ArrayList<>();
        for (Story s : visibleStories(st, me)) {
            if (of.following.contains(s.registererId) && (cats.isEmpty() || cats.contains(s.categoryId))) found.add(s);
        }
        // The app pages this feed by rp (the next_rp it was given), not by p.
        if (r.p("rp") != null) r.params.put("p", r.params.get("rp"));
        Map<String, Object> out = o();
        List<Story> page = StubServer.page(r, found, s -> s.time, 20, out, "next_Rt");
        out.put("next_rp", out.get("next_p"));
        out.putAll(maps(st, me, page));
        out.put("stories", posts(st, page));
        return out;
    }

    private static Object bookmarks(Req r) {
        State st = r.state;
        User me = r.me();
        List<Map.Entry<String, Long>> marks = new ArrayList<>();
        for (Map.Entry<String, Long> e : me.bookmarks.entrySet()) {
            Story s = st.stories.get(e.getKey());
            if (s != null && canSee(st, me, s)) marks.add(e);
        }
        marks.sort(Comparator.comparingLong((Map.Entry<String, Long> e) -> -e.getValue()));
        Map<String, Object> out = o();
        List<Map.Entry<String, Long>> page = StubServer.page(r, marks, Map.Entry::getValue, 20, out, "next_rt");
        List<Story> stories = new ArrayList<>();
        List<Map<String, Object>> refs = new ArrayList<>();
        Map<String, Object> byId = o();
        for (Map.Entry<String, Long> e : page) {
            Story s = st.stories.get(e.getKey());
            stories.add(s);
            refs.add(o("story_id", s.id));
            byId.put(s.id, post(st, s));
        }
        Map<String, Object> maps = maps(st, me, stories);
        out.put("bookmarks", refs);
        out.put("story_id_map", byId);
        out.put("category_id_map", maps.get("category_id_map"));
        out.put("counselor_id_map", maps.get("counselor_id_map"));
        out.put("user_id_map", maps.get("registerer_id_map"));
        out.put("story_id_comment_map", maps.get("story_id_comment_map"));
        out.put("story_id_empathy_map", maps.get("story_id_empathy_map"));
        return out;
    }

    private static List<String> categories(Req r) {
        List<String> cats = r.all("c");
        cats.remove("all");
        return cats;
    }

    /** Newest first: what viewer may see (public, or their own; not from excluded or withdrawn users). */
    static List<Story> visibleStories(State st, User viewer) {
        List<Story> out = new ArrayList<>();
        for (Story s : st.stories.values()) if (canSee(st, viewer, s)) out.add(s);
        out.sort(Comparator.comparingLong((Story s) -> -s.time));
        return out;
    }

    static boolean canSee(State st, User viewer, Story s) {
        User author = st.users.get(s.registererId);
        boolean own = viewer != null && viewer.id.equals(s.registererId);
        return !s.deleted && (s.visibility == 0 || own) && !st.hidden(viewer, s.registererId)
                && (author == null || !author.withdrawn);
    }

    static Story visible(Req r, String id) {
        Story s = r.state.stories.get(id);
        if (s == null || !canSee(r.state, r.viewer(), s)) throw err("StoryNotFoundException", "삭제되었거나 볼 수 없는 이야기입니다.");
        return s;
    }

    /** Another user who shares one of viewer's chosen diagnoses. */
    private static boolean peer(State st, User viewer, Story s) {
        User author = st.users.get(s.registererId);
        if (viewer == null || author == null || author == viewer) return false;
        for (String d : author.diagnoses) if (viewer.diagnoses.contains(d)) return true;
        return false;
    }

    static boolean counselorReplied(State st, Story s) {
        if (s.counselorId != null) return true;
        for (State.Comment c : Comments.of(st, s)) if ("counselor-comment".equals(c.typeString)) return true;
        return false;
    }

    /** Up to three other visible stories of the same category, for the AI recommendation map. */
    private static List<String> similar(State st, User viewer, Story story) {
        List<String> out = new ArrayList<>();
        for (Story s : visibleStories(st, viewer)) {
            if (s != story && s.categoryId.equals(story.categoryId) && out.size() < 3) out.add(s.id);
        }
        return out;
    }

    // ---- writing ----

    private static Object register(Req r) {
        State st = r.state;
        User me = r.me();
        if (State.byId(st.catalog, "categories", r.need("category_id")) == null) throw err("InvalidParameterException", "카테고리를 선택해주세요.");
        Story s = new Story();
        s.registererId = me.id;
        s.time = System.currentTimeMillis();
        s.contents = r.need("body_text");
        s.title = "";
        apply(r, s, false);
        s.id = st.newId();
        st.stories.put(s.id, s);
        return o();
    }

    private static Object update(Req r) {
        User me = r.me();
        Story s = visible(r, r.need("id"));
        if (!s.registererId.equals(me.id)) throw err("PermissionDeniedException", "다른 사용자의 이야기는 고칠 수 없습니다.");
        String category = s.categoryId;
        apply(r, s, true);
        if (State.byId(r.state.catalog, "categories", s.categoryId) == null) {
            s.categoryId = category;
            throw err("InvalidParameterException", "카테고리를 선택해주세요.");
        }
        return o();
    }

    /** Copies the sent keys; on update only those whose "_modified" flag is not false. */
    private static void apply(Req r, Story s, boolean update) {
        for (String key : List.of("category_id", "title", "body_text", "is_prohibit_comments", "is_prohibit_counselling",
                "background_image_id", "visibility", "is_anonym")) {
            if (r.p(key) == null || update && Boolean.FALSE.equals(r.bool(key + "_modified"))) continue;
            switch (key) {
                case "category_id": s.categoryId = r.p(key); break;
                case "title": s.title = r.p(key); break;
                case "body_text": s.contents = r.p(key); s.hashTags = hashTags(s.contents); break;
                case "is_prohibit_comments": s.prohibitComments = r.bool(key); break;
                case "is_prohibit_counselling": s.prohibitCounselling = r.bool(key); break;
                case "background_image_id": s.backgroundImageId = r.p(key); break;
                case "visibility": s.visibility = r.i(key, 0); break;
                default: s.anonym = r.bool(key);
            }
        }
    }

    /** The words of a body that start with '#', without it: the app appends the chosen tags so. */
    private static List<String> hashTags(String body) {
        List<String> out = new ArrayList<>();
        for (String w : body.split("\\s+")) {
            if (w.length() > 1 && w.startsWith("#") && !out.contains(w.substring(1))) out.add(w.substring(1));
        }
        return out;
    }

    /** DELETE /v1/rooms for a story: only its author. */
    static Object delete(Req r, Story s) {
        if (!s.registererId.equals(r.me().id)) return no("다른 사용자의 이야기는 지울 수 없습니다.");
        s.deleted = true;
        return ok();
    }

    /**
     * PUT /v1/rooms/agree: empathy on or off on a story (room 10) or a postit (room 20); a new one
     * notifies the writer.
     */
    static Object agree(Req r, Set<String> empathies, String writerId, String room, String id, String what) {
        User me = r.me();
        if (Boolean.TRUE.equals(r.bool("agree_yn"))) {
            if (empathies.add(me.id)) {
                r.state.notice(writerId, me.id, room, id, "20", me.nickname + "님이 회원님의 " + what + "에 공감했습니다.");
            }
        } else {
            empathies.remove(me.id);
        }
        Map<String, Object> out = ok();
        out.put("agree_num", empathies.size());
        return out;
    }

    // ---- JSON views ----

    static List<Map<String, Object>> posts(State st, List<Story> stories) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Story s : stories) out.add(post(st, s));
        return out;
    }

    static Map<String, Object> post(State st, Story s) {
        List<State.Comment> comments = Comments.of(st, s);
        int listener = 0;
        for (State.Comment c : comments) if ("listener-comment".equals(c.typeString)) listener++;
        User author = st.users.get(s.registererId);
        JsonObject bg = State.byId(st.catalog, "background_images", s.backgroundImageId);
        return o("id", s.id, "category_id", s.categoryId, "title", s.title, "contents", s.contents,
                "counselor_id", s.counselorId, "registered_time", s.time,
                "registerer_point_level", author == null ? null : Accounts.pointLevel(st, author),
                "registerer_id", s.registererId, "visibility", s.visibility,
                "visibility_string", s.visibility == 0 ? "public" : "private",
                "prefetched_background_image_info", bg == null ? List.of() : images(bg, true),
                "n_comments", comments.size(), "n_empathies", s.empathies.size(), "n_listener_comments", listener,
                "n_counselling_recommendation", s.counsellingRecommenders.size(),
                "hash_tags", s.hashTags, "hash_tags_counselor", s.hashTagsCounselor,
                "is_prohibit_comments", s.prohibitComments, "is_prohibit_counselling", s.prohibitCounselling,
                "is_anonym", s.anonym, "is_pick", s.pick, "has_counselor_reply", counselorReplied(st, s));
    }

    /** A background image's two renditions (full and thumbnail). */
    private static List<Map<String, Object>> images(JsonObject b, boolean withDark) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String[] kind : new String[][] {{"cropped-background-image", "url"}, {"cropped-thumbnail-image", "thumbnail_url"}}) {
            Map<String, Object> m = o("image_id", State.s(b, "id"), "image_type_string", "story-background-image",
                    "image_source_type_string", kind[0], "url", State.s(b, kind[1]));
            if (withDark) m.put("is_dark", b.get("is_dark").getAsBoolean());
            out.add(m);
        }
        return out;
    }

    /** The side maps of a story list, as seen by viewer (empathy, comment, bookmark, recommendation). */
    static Map<String, Object> maps(State st, User viewer, List<Story> stories) {
        Set<String> users = new LinkedHashSet<>();
        Map<String, Object> categories = o(), counselors = o(), recommended = o(), commented = o(), empathized = o(),
                bookmarked = o();
        for (Story s : stories) {
            users.add(s.registererId);
            JsonObject c = State.byId(st.catalog, "categories", s.categoryId);
            if (c != null) categories.put(s.categoryId, c);
            JsonObject counselor = State.byId(st.counselors, "counselors", s.counselorId);
            if (counselor != null) counselors.put(s.counselorId, counselor);
            if (viewer == null) continue;
            if (s.counsellingRecommenders.contains(viewer.id)) recommended.put(s.id, o());
            if (s.empathies.contains(viewer.id)) empathized.put(s.id, o());
            if (viewer.bookmarks.containsKey(s.id)) bookmarked.put(s.id, o("story_id", s.id));
            for (State.Comment cm : Comments.of(st, s)) if (viewer.id.equals(cm.registererId)) commented.put(s.id, o());
        }
        return o("registerer_id_map", Accounts.userMap(st, users), "category_id_map", categories,
                "counselor_id_map", counselors, "story_id_counselling_recommendation_map", recommended,
                "story_id_comment_map", commented, "story_id_empathy_map", empathized,
                "story_id_bookmark_map", bookmarked, "story_id_ai_recommendations_map", o());
    }
}
