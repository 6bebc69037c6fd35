package synorio.mindcafe.stub;

import static synorio.mindcafe.stub.StubServer.o;
import static synorio.mindcafe.stub.StubServer.ok;
import static synorio.mindcafe.stub.StubServer.yn;

import com.google.gson.JsonObject;

import synorio.mindcafe.stub.State.Notice;
import synorio.mindcafe.stub.State.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Stub server area (test stand-in): a user's notices (made when someone comments on or
 * empathizes with their posts), public notices, and public notifications, each handed to a user
 * once.
 */
final class Notices {
    private Notices() {
    }

    static void routes(StubServer s) {
        s.on("GET", "/v1/members/notices", r -> {
            User me = r.me();
            List<Notice> mine = StubServer.reversed(r.state.noticesOf(me.id));
            Map<String, Object> out = ok();
            List<Map<String, Object>> rows = new ArrayList<>();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            for (Notice n : StubServer.legacyPage(r, mine, out)) {
                rows.add(o("reg_date", format.format(new Date(n.time)), "registered_time", n.time, "b_id", n.bId,
                        "confirm_yn", yn(n.confirmed), "contents", n.contents, "action_cd", n.actionCd, "room", n.room));
            }
            out.put("notices", rows);
            return out;
        });
        s.on("PUT", "/v1/members/notices/all", r -> {
            for (Notice n : r.state.noticesOf(r.me().id)) n.confirmed = true;
            return ok();
        });
        s.on("GET", "/api/public-notices", r -> {
            List<Map<String, Object>> all = new ArrayList<>();
            for (JsonObject j : State.list(r.state.catalog, "public_notices")) {
                all.add(o("title", State.s(j, "title"), "contents", State.s(j, "contents"),
                        "registered_time", r.state.started - j.get("minutes_ago").getAsLong() * 60_000));
            }
            Map<String, Object> out = o();
            out.put("public_notices", StubServer.page(r, all, m -> (Long) m.get("registered_time"), 20, out, "next_rt"));
            out.put("next_lsut", out.get("next_rt"));
            return out;
        });
        s.on("GET", "/api/receive-public-notifications", r -> {
            User me = r.me();
            List<Map<String, Object>> out = new ArrayList<>();
            for (JsonObject j : State.list(r.state.catalog, "public_notifications")) {
                if (me.receivedPublicNotifications.add(State.s(j, "id"))) {
                    out.add(o("id", State.s(j, "id"), "message", State.s(j, "message"), "type_string", State.s(j, "type_string")));
                }
            }
            return o("public_notifications", out);
        });
    }
}
