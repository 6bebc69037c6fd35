package synorio.mindcafe.stub;

import static synorio.mindcafe.stub.StubServer.err;
import static synorio.mindcafe.stub.StubServer.no;
import static synorio.mindcafe.stub.StubServer.o;
import static synorio.mindcafe.stub.StubServer.ok;

import com.google.gson.JsonObject;

import synorio.mindcafe.stub.State.Comment;
import synorio.mindcafe.stub.State.Story;
import synorio.mindcafe.stub.State.User;
import synorio.mindcafe.stub.StubServer.Req;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Stub server area (test stand-in): comments on stories, their empathy, reports, shares, dislikes. */
final class Comments {
    private Comments() {
    }

    static void routes(StubServer s) {
        s.on("GET", "/api/story-comments", Comments::list);
        s.on("GET", "/api/story-comments/*", r -> {
            User viewer = r.viewer();
            Comment c = visible(r, r.tail);
            return o("story_comment", comment(r.state, viewer, c), "user_id_map", Accounts.userMap(r.state, users(List.of(c))));
        });
        s.on("POST", "/v1/rooms/comments", Comments::create);
        s.on("POST", "/v1/rooms/comments/modify", r -> {
            User me = r.me();
            Comment c = visible(r, r.need("c_id"));
            if (!c.registererId.equals(me.id)) return no("다른 사용자의 댓글은 고칠 수 없습니다.");
            String text = r.p("contents", "").trim();
            if (text.isEmpty()) return no("댓글 내용을 입력해주세요.");
            c.text = text;
            if (r.p("open_nickname_yn") != null) c.anonym = !r.bool("open_nickname_yn");
            // The app leaves target_member_id out when the "@nickname" was removed: the target goes.
            c.targetUserId = target(r.state, r.p("target_member_id"));
            return ok();
        });
        s.on("PUT", "/v1/rooms/comments/agree", r -> {
            User me = r.me();
            Comment c = visible(r, r.need("c_id"));
            if (Boolean.TRUE.equals(r.bool("agree_yn"))) c.empathies.add(me.id);
            else c.empathies.remove(me.id);
            Map<String, Object> out = ok();
            out.put("agree_num", c.empathies.size());
            return out;
        });
        s.on("POST", "/api/delete-story-comment", r -> {
            User me = r.me();
            Comment c = visible(r, r.need("story_comment_id"));
            // The writer, or the writer of the story it is on (the menu offers both delete).
            Story story = r.state.stories.get(c.storyId);
            if (!c.registererId.equals(me.id) && !story.registererId.equals(me.id)) {
                throw err("PermissionDeniedException", "다른 사용자의 댓글은 지울 수 없습니다.");
            }
            c.deleted = true;
            return o();
        });
        s.on("POST", "/api/story-comment-report", r -> {
            User me = r.me();
            Comment c = r.state.comments.get(r.p("c_id", ""));
            if (c == null || c.deleted) return no("신고할 댓글을 찾을 수 없습니다.");
            r.state.reports.add(Map.of("kind", "comment", "reporter", me.id, "target", c.id, "room", r.p("room", "10")));
            return ok();
        });
        s.on("POST", "/api/story-comment-share", r -> {
            r.me();
            visible(r, r.need("comment_id")).shares++;
            return o();
        });
        s.on("POST", "/api/comment-dislike", r -> {
            User me = r.me();
            Comment c = visible(r, r.need("comment_id"));
            // The app reads result "false" with the first error's message as a refusal.
            if (!c.dislikes.add(me.id)) {
                return o("result", "false", "errors", List.of(o("clazz", "InvalidParameterException", "message", "이미 의견을 보낸 댓글입니다.")));
            }
            r.state.reports.add(Map.of("kind", "dislike", "reporter", me.id, "target", c.id, "feedback", r.p("feedback", "")));
            return o("result", "true");
        });
        s.on("POST", "/api/comment-undislike", r -> {
            User me = r.me();
            return o("result", String.valueOf(visible(r, r.need("comment_id")).dislikes.remove(me.id)));
        });
    }

    private static Object list(Req r) {
        State st = r.state;
        User viewer = r.viewer();
        List<String> sids = r.all("sids"), ruids = r.all("ruids");
        Boolean coun = r.bool("coun");
        List<Comment> found = new ArrayList<>();
        for (Comment c : st.comments.values()) {
            if (!canSee(st, viewer, c)) continue;
            if (!sids.isEmpty() && !sids.contains(c.storyId)) continue;
            if (!ruids.isEmpty() && !ruids.contains(c.registererId)) continue;
            // coun=true asks for the counselor comments (shown first, one answer), coun=false for the
            // others (paged); without coun every comment comes.
            if (coun != null && coun != "counselor-comment".equals(c.typeString)) continue;
            found.add(c);
        }
        // Oldest first, as a conversation reads; o=1 gives newest first.
        found.sort(Comparator.comparingLong((Comment c) -> r.i("o", 0) == 1 ? -c.time : c.time));
        Map<String, Object> out = o();
        List<Comment> page = StubServer.page(r, found, c -> c.time, 20, out, "next_rt");
        // After the last page there is no next page: the comment screen stops asking on a null next_p.
        if (Integer.parseInt((String) out.get("next_p")) >= countUpTo(found, (Long) out.get("next_rt"))) out.remove("next_p");
        List<Map<String, Object>> items = new ArrayList<>();
        List<JsonObject> infos = new ArrayList<>();
        Map<String, Object> empathized = o(), counselors = o();
        for (Comment c : page) {
            items.add(comment(st, viewer, c));
            JsonObject info = State.byId(st.counselors, "counselor_comment_infos", c.counselorCommentInfoId);
            if (info != null && !infos.contains(info)) infos.add(info);
            JsonObject counselor = State.byId(st.counselors, "counselors", c.registererId);
            if (counselor != null) counselors.put(c.registererId, counselor);
            if (viewer != null && c.empathies.contains(viewer.id)) empathized.put(c.id, o());
        }
        out.put("user_id_map", Accounts.userMap(st, users(page)));
        out.put("story_comments", items);
        out.put("counselor_comment_infos", infos);
        out.put("story_comment_id_empathy_map", empathized);
        out.put("counselor_id_map", counselors);
        return out;
    }

    private static Object create(Req r) {
        State st = r.state;
        User me = r.me();
        Story s = st.stories.get(r.need("b_id"));
        if (!"10".equals(r.p("room", "10")) || s == null || !Stories.canSee(st, me, s)) return no("댓글을 달 이야기를 찾을 수 없습니다.");
        if (s.prohibitComments) return no("댓글이 허용되지 않은 이야기입니다.");
        String text = r.p("contents", "").trim();
        if (text.isEmpty()) return no("댓글 내용을 입력해주세요.");
        Comment c = new Comment();
        c.id = st.newId();
        c.storyId = s.id;
        c.registererId = me.id;
        c.text = text;
        c.time = System.currentTimeMillis();
        c.anonym = Boolean.FALSE.equals(r.bool("open_nickname_yn"));
        c.typeString = "listener".equalsIgnoreCase(me.roleString) ? "listener-comment" : "user-comment";
        c.targetUserId = target(st, r.p("target_member_id"));
        st.comments.put(c.id, c);
        String who = c.anonym ? "익명" : me.nickname;
        st.notice(s.registererId, me.id, "10", s.id, "10", who + "님이 회원님의 이야기에 댓글을 남겼습니다: " + text);
        if (c.targetUserId != null && !c.targetUserId.equals(s.registererId)) {
            st.notice(c.targetUserId, me.id, "10", s.id, "10", who + "님이 회원님에게 답글을 남겼습니다: " + text);
        }
        return ok();
    }

    private static int countUpTo(List<Comment> comments, long rt) {
        int n = 0;
        for (Comment c : comments) if (c.time <= rt) n++;
        return n;
    }

    private static String target(State st, String id) {
        User u = id == null ? null : st.users.get(id);
        return u == null || u.withdrawn ? null : u.id;
    }

    /** The story's comments that are not deleted, oldest first. */
    static List<Comment> of(State st, Story s) {
        List<Comment> out = new ArrayList<>();
        for (Comment c : st.comments.values()) if (!c.deleted && c.storyId.equals(s.id)) out.add(c);
        return out;
    }

    private static boolean canSee(State st, User viewer, Comment c) {
        Story s = st.stories.get(c.storyId);
        return !c.deleted && s != null && Stories.canSee(st, viewer, s) && !st.hidden(viewer, c.registererId);
    }

    private static Comment visible(Req r, String id) {
        Comment c = r.state.comments.get(id);
        if (c == null || !canSee(r.state, r.viewer(), c)) throw err("CommentNotFoundException", "삭제되었거나 볼 수 없는 댓글입니다.");
        return c;
    }

    private static Set<String> users(List<Comment> comments) {
        Set<String> ids = new LinkedHashSet<>();
        for (Comment c : comments) {
            ids.add(c.registererId);
            if (c.targetUserId != null) ids.add(c.targetUserId);
        }
        return ids;
    }

    static Map<String, Object> comment(State st, User viewer, Comment c) {
        Story s = st.stories.get(c.storyId);
        User author = st.users.get(c.registererId);
        JsonObject counselor = State.byId(st.counselors, "counselors", c.registererId);
        String nickname = c.anonym ? "익명" : author != null ? author.nickname : counselor != null ? State.s(counselor, "nickname") : null;
        User target = c.targetUserId == null ? null : st.users.get(c.targetUserId);
        return o("id", c.id, "story_id", c.storyId, "registerer_id", c.registererId, "text", c.text,
                "type_string", c.typeString, "registered_time", c.time, "n_empathies", c.empathies.size(),
                "n_shares", c.shares, "is_disliked", viewer != null && c.dislikes.contains(viewer.id),
                "is_parent_registerer", s != null && c.registererId.equals(s.registererId),
                "counselor_comment_info_id", c.counselorCommentInfoId, "registerer_nickname", nickname,
                "target_users", target == null ? List.of() : List.of(o("id", target.id, "nickname", target.nickname)));
    }
}
