package synorio.mindcafe.stub;

import static synorio.mindcafe.stub.StubServer.no;
import static synorio.mindcafe.stub.StubServer.o;
import static synorio.mindcafe.stub.StubServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import synorio.mindcafe.stub.State.User;
import synorio.mindcafe.stub.StubServer.Req;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stub server area (test stand-in): the self-diagnosis questionnaire, its scored result, the
 * seven days of contents opened one a day from the applied result, and the background music.
 */
final class Diagnosis {
    static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyyMMdd");

    private Diagnosis() {
    }

    static void routes(StubServer s) {
        s.on("GET", "/v1/members/diagnoses", r -> {
            r.me();
            List<Map<String, Object>> questions = new ArrayList<>();
            for (JsonObject q : State.list(r.state.diagnosis, "questions")) {
                questions.add(o("q_id", State.s(q, "q_id"), "q_text", State.s(q, "q_text"), "answers", q.get("answers")));
            }
            Map<String, Object> out = ok();
            out.put("questions", questions);
            return out;
        });
        s.on("POST", "/v1/members/diagnoses", Diagnosis::score);
        s.on("GET", "/v1/members/diagnoses/results", r -> {
            User me = r.me();
            // The day list opens the questionnaire on exactly this message.
            if (me.applyYmd == null) return no("먼저 대표 성향을 선택해야 합니다.");
            Map<String, Object> out = ok();
            out.put("apply_ymd", me.applyYmd);
            out.put("open_day_num", String.valueOf(openDay(me)));
            return out;
        });
        s.on("PUT", "/v1/members/diagnoses/results", r -> {
            User me = r.me();
            if (r.p("diagnosis1_id") == null || !choose(r, me)) return no("진단을 세 개 선택해주세요.");
            me.applyYmd = LocalDate.now().format(YMD);
            List<Map<String, Object>> results = new ArrayList<>();
            for (String id : me.diagnoses) {
                results.add(o("contents", State.s(State.byId(r.state.diagnosis, "diagnoses", id), "description")));
            }
            Map<String, Object> out = ok();
            out.put("day_results", results);
            return out;
        });
        s.on("GET", "/v1/members/diagnoses/results/detail", Diagnosis::day);
        s.on("POST", "/v1/members/diagnoses/results/detail", r -> {
            User me = r.me();
            int day = r.i("day_num", 0);
            if (me.applyYmd == null || day < 1 || day > openDay(me)) return no("아직 열리지 않은 일차입니다.");
            me.dayAnswers.computeIfAbsent(String.valueOf(day), k -> new LinkedHashMap<>()).putAll(answers(r.p("answer_list")));
            return ok();
        });
        s.on("GET", "/api/latest-finding-me-questionnaire", r -> {
            User me = r.me();
            if (me.applyYmd != null) return o("user_questionnaire_association", o("status_string", "completed"));
            if (!me.questionnaire.isEmpty()) return o("user_questionnaire_association", o("status_string", "in-progress"));
            return o();
        });
        s.on("GET", "/api/bgms", r -> {
            List<String> ids = r.all("ids");
            List<Map<String, Object>> out = new ArrayList<>();
            if (r.p("un") != null) {
                // A day's music, asked for by its file's name ("finding-me-day-N").
                for (JsonObject b : State.list(r.state.diagnosis, "bgms")) {
                    if (r.p("un").equals(State.s(b, "un"))) out.add(o("url", State.s(b, "url")));
                }
                return o("bgms", out);
            }
            for (JsonObject b : State.list(r.state.catalog, "bgms")) {
                if ((ids.isEmpty() || ids.contains(State.s(b, "id"))) && (r.p("t") == null || r.p("t").equals(State.s(b, "type")))) {
                    out.add(o("id", State.s(b, "id"), "url", State.s(b, "url")));
                }
            }
            return o("bgms", out);
        });
    }

    /** Counts the yes answers (each question's first answer) per diagnosis; all, best first. */
    private static Object score(Req r) {
        User me = r.me();
        Map<String, String> given = answers(r.p("answer_list"));
        if (given.isEmpty()) return no("답변이 없습니다.");
        me.questionnaire.putAll(given);
        Map<String, Integer> score = new LinkedHashMap<>();
        for (JsonObject d : State.list(r.state.diagnosis, "diagnoses")) score.put(State.s(d, "id"), 0);
        for (JsonObject q : State.list(r.state.diagnosis, "questions")) {
            String a = given.get(State.s(q, "q_id"));
            JsonObject yes = q.getAsJsonArray("answers").get(0).getAsJsonObject();
            if (a != null && (a.equals(State.s(yes, "a_id")) || a.equals(State.s(yes, "a_text")))) {
                score.merge(State.s(q, "diagnosis_id"), 1, Integer::sum);
            }
        }
        List<JsonObject> ranked = State.list(r.state.diagnosis, "diagnoses");
        ranked.sort(Comparator.comparingInt((JsonObject d) -> -score.get(State.s(d, "id"))));
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonObject d : ranked) out.add(o("id", State.s(d, "id"), "name", State.s(d, "name")));
        Map<String, Object> reply = ok();
        reply.put("diagnoses", out);
        return reply;
    }

    /** A day's pages: the entries for everyone and for the user's diagnoses, with their answers. */
    private static Object day(Req r) {
        State st = r.state;
        User me = r.me();
        int day = r.i("day_num", 0);
        if (me.applyYmd == null) return no("아직 진단 결과가 없습니다.");
        if (day < 1 || day > openDay(me)) return no("아직 열리지 않은 일차입니다.");
        JsonArray entries = st.diagnosis.getAsJsonObject("days").getAsJsonArray(String.valueOf(day));
        Map<String, String> saved = me.dayAnswers.getOrDefault(String.valueOf(day), Map.of());
        List<Map<String, Object>> results = new ArrayList<>();
        for (JsonElement e : entries) {
            JsonObject j = e.getAsJsonObject();
            String d = State.s(j, "diagnosis_id");
            if (d != null && !me.diagnoses.contains(d)) continue;
            String q = State.s(j, "q_id");
            results.add(o("q_id", q, "q_text", State.s(j, "q_text"), "a_hint", State.s(j, "a_hint"),
                    "a_text", q == null ? null : saved.get(q), "title", State.s(j, "title"), "contents", State.s(j, "contents")));
        }
        Map<String, Object> out = ok();
        out.put("poetry_url", State.s(st.diagnosis, "poetry_url"));
        out.put("day_results", results);
        return out;
    }

    /** Days since the result was applied, counting that day as 1; at most 7. */
    static int openDay(User u) {
        long days = ChronoUnit.DAYS.between(LocalDate.parse(u.applyYmd, YMD), LocalDate.now());
        return (int) Math.max(1, Math.min(7, days + 1));
    }

    /** Sets the user's diagnoses from diagnosis1_id..3 (three distinct known ids); false if not. */
    static boolean choose(Req r, User u) {
        List<String> ids = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            String id = r.p("diagnosis" + i + "_id");
            if (id == null || ids.contains(id) || State.byId(r.state.diagnosis, "diagnoses", id) == null) return false;
            ids.add(id);
        }
        u.diagnoses.clear();
        u.diagnoses.addAll(ids);
        return true;
    }

    /** "q=a,q2=a2" → map; an answer "null" counts as none. */
    private static Map<String, String> answers(String list) {
        Map<String, String> out = new LinkedHashMap<>();
        for (String pair : StubServer.split(list)) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && !kv[1].isEmpty() && !kv[1].equals("null")) out.put(kv[0].trim(), kv[1]);
        }
        return out;
    }
}
