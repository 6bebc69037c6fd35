package synorio.mindcafe.stub;

import static synorio.mindcafe.stub.StubServer.no;
import static synorio.mindcafe.stub.StubServer.o;
import static synorio.mindcafe.stub.StubServer.ok;
import static synorio.mindcafe.stub.StubServer.yn;

import synorio.mindcafe.stub.State.User;
import synorio.mindcafe.stub.StubServer.Req;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Stub server area (test stand-in): follows, follower lists and the counts of a user's page. */
final class People {
    private People() {
    }

    static void routes(StubServer s) {
        s.on("GET", "/v1/members/following", r -> follows(r, true));
        s.on("GET", "/v1/members/followers", r -> follows(r, false));
        s.on("PUT", "/v1/members/following", r -> {
            User me = r.me();
            User other = r.state.users.get(r.p("m_id", ""));
            if (other == null || other.withdrawn) return no("사용자를 찾을 수 없습니다.");
            if (other == me) return no("자기 자신은 팔로우할 수 없습니다.");
            if (Boolean.TRUE.equals(r.bool("following_yn"))) me.following.add(other.id);
            else me.following.remove(other.id);
            return ok();
        });
        s.on("GET", "/v1/rooms", r -> {
            User me = r.me();
            User target = r.state.users.get(r.p("w_member_id", me.id));
            if (target == null || target.withdrawn) return no("사용자를 찾을 수 없습니다.");
            int shared = 0;
            for (String d : target.diagnoses) if (me.diagnoses.contains(d)) shared++;
            int of = Math.max(me.diagnoses.size(), target.diagnoses.size());
            Map<String, Object> out = ok();
            out.put("diag_similar_rate", String.valueOf(of == 0 ? 0 : shared * 100 / of));
            out.put("target_agree_num", String.valueOf(Accounts.empathiesReceived(r.state, target)));
            out.put("target_follower_num", String.valueOf(followers(r.state, target).size()));
            out.put("target_following_num", String.valueOf(followings(r.state, target).size()));
            out.put("target_following_yn", yn(me.following.contains(target.id)));
            return out;
        });
    }

    /** Who m_id (default: the caller) follows, or who follows them; following_yn is the caller's. */
    private static Object follows(Req r, boolean following) {
        User me = r.me();
        User of = r.state.users.getOrDefault(r.p("m_id", me.id), me);
        List<User> people = following ? followings(r.state, of) : followers(r.state, of);
        Map<String, Object> out = ok();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (User u : StubServer.legacyPage(r, people, out)) {
            rows.add(o("following_yn", yn(me.following.contains(u.id)), "member_id", u.id, "nickname", u.nickname));
        }
        out.put(following ? "member_followings" : "member_followers", rows);
        return out;
    }

    static List<User> followings(State st, User u) {
        List<User> out = new ArrayList<>();
        for (String id : u.following) {
            User f = st.users.get(id);
            if (f != null && !f.withdrawn) out.add(f);
        }
        return out;
    }

    static List<User> followers(State st, User u) {
        List<User> out = new ArrayList<>();
        for (User f : st.users.values()) if (!f.withdrawn && f.following.contains(u.id)) out.add(f);
        return out;
    }
}
