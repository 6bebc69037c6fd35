package synorio.mindcafe.stub;

import static synorio.mindcafe.stub.StubServer.err;
import static synorio.mindcafe.stub.StubServer.o;

import com.google.gson.JsonObject;

import synorio.mindcafe.stub.StubServer.Req;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stub server area (test stand-in): counselors and what their profile reads (reviews, weekly
 * schedules, careers, educations, sale templates), all from seed/counselors.json.
 */
final class Counselors {
    private Counselors() {
    }

    static void routes(StubServer s) {
        s.on("GET", "/api/counselors", Counselors::list);
        s.on("GET", "/api/counselors/*", r -> o("counselor", counselor(r.state, r.tail)));
        s.on("GET", "/api/counselor-reviews", r -> reviews(r, null));
        s.on("GET", "/api/counselor-reviews/*", r -> reviews(r, r.tail));
        s.on("GET", "/api/counselor-simple-schedules", r -> {
            List<String> ids = r.all("cids");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject j : State.list(r.state.counselors, "schedules")) {
                if (ids.isEmpty() || ids.contains(State.s(j, "counselor_id"))) out.add(j);
            }
            int from = Math.min(out.size(), Math.max(0, r.i("s", 0)));
            return o("counselor_simple_schedules", out.subList(from, Math.min(out.size(), from + r.i("n", 20))));
        });
        s.on("GET", "/api/careers", r -> titles(r, "careers"));
        s.on("GET", "/api/educations", r -> titles(r, "educations"));
        s.on("GET", "/api/sale-template-sellers", Counselors::saleTemplates);
    }

    static JsonObject counselor(State st, String id) {
        JsonObject c = State.byId(st.counselors, "counselors", id);
        if (c == null) throw err("CounselorNotFoundException", "상담사를 찾을 수 없습니다.");
        return c;
    }

    private static Object list(Req r) {
        State st = r.state;
        List<String> ids = r.all("ids"), categories = r.all("ccids");
        String q = r.p("q", "").toLowerCase(Locale.ROOT);
        Boolean pro = r.bool("is_pro"), male = r.bool("g");
        // The counselling kinds asked for (vc voice, tc text chat, tlc telephone live chat): any of
        // them with c_or=true, else all of them.
        List<String> kinds = new ArrayList<>();
        if (Boolean.TRUE.equals(r.bool("vc"))) kinds.add("allow_voice_counselling");
        if (Boolean.TRUE.equals(r.bool("tc"))) kinds.add("allow_text_chat_counselling");
        if (Boolean.TRUE.equals(r.bool("tlc"))) kinds.add("allow_instant_voice_counselling");
        boolean any = Boolean.TRUE.equals(r.bool("c_or"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : State.list(st.counselors, "counselors")) {
            if (!ids.isEmpty() && !ids.contains(State.s(c, "id"))) continue;
            if (pro != null && pro != c.get("is_pro").getAsBoolean()) continue;
            if (male != null && male != c.get("gender").getAsBoolean()) continue;
            if (!kinds.isEmpty() && (any ? kinds.stream().noneMatch(k -> c.get(k).getAsBoolean())
                    : !kinds.stream().allMatch(k -> c.get(k).getAsBoolean()))) continue;
            if (!q.isEmpty() && !State.s(c, "nickname").toLowerCase(Locale.ROOT).contains(q)) continue;
            if (!categories.isEmpty() && State.strings(c, "category_ids").stream().noneMatch(categories::contains)) continue;
            found.add(c);
        }
        if (Boolean.TRUE.equals(r.bool("rec"))) {
            found.sort(Comparator.comparingInt((JsonObject c) -> -reviewsOf(st, State.s(c, "id")).size()));
        }
        Map<String, Object> out = o();
        out.put("counselors", StubServer.page(r, found, null, 20, out, "next_rt"));
        return out;
    }

    private static List<JsonObject> reviewsOf(State st, String counselorId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject j : State.list(st.counselors, "reviews")) if (counselorId.equals(State.s(j, "counselor_id"))) out.add(j);
        return out;
    }

    /** Reviews, newest first, with the sale template and product quantity of each one's payment. */
    private static Object reviews(Req r, String id) {
        State st = r.state;
        List<String> ids = id != null ? List.of(id) : r.all("ids"), counselors = r.all("counids"), users = r.all("ruids");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject j : State.list(st.counselors, "reviews")) {
            if (!ids.isEmpty() && !ids.contains(State.s(j, "id"))) continue;
            if (!counselors.isEmpty() && !counselors.contains(State.s(j, "counselor_id"))) continue;
            if (!users.isEmpty() && !users.contains(State.s(j, "user_id"))) continue;
            found.add(j);
        }
        found.sort(Comparator.comparingLong((JsonObject j) -> j.get("minutes_ago").getAsLong()));
        Map<String, Object> out = o();
        List<JsonObject> page = StubServer.page(r, found, null, 20, out, "next_rt");
        List<Map<String, Object>> items = new ArrayList<>();
        Map<String, Object> templates = o(), products = o();
        JsonObject payments = st.counselors.getAsJsonObject("payment_sale_associations");
        for (JsonObject j : page) {
            String psa = State.s(j, "payment_sale_association_id");
            items.add(o("id", State.s(j, "id"), "counselor_id", State.s(j, "counselor_id"), "merits", State.s(j, "merits"),
                    "payment_sale_association_id", psa,
                    "registered_time", st.started - j.get("minutes_ago").getAsLong() * 60_000));
            JsonObject pay = psa == null ? null : payments.getAsJsonObject(psa);
            if (pay == null) continue;
            JsonObject t = State.byId(st.counselors, "sale_templates", State.s(pay, "sale_template_id"));
            if (t != null) templates.put(psa, voucher(t));
            products.put(psa, o("product_quantity", pay.get("product_quantity").getAsInt()));
        }
        out.put("counselor_reviews", items);
        out.put("payment_sale_association_id_sale_template_map", templates);
        out.put("payment_sale_associations_id_sale_template_product_map", products);
        return out;
    }

    private static Map<String, Object> voucher(JsonObject t) {
        return o("has_voice_counselling_voucher", t.get("has_voice_counselling_voucher").getAsBoolean(),
                "has_text_chat_counselling_voucher", t.get("has_text_chat_counselling_voucher").getAsBoolean(),
                "discount_price", t.has("discount_price") ? t.get("discount_price").getAsDouble() : null);
    }

    /** Careers or educations of the counselors in uids (or the entries in ids), paged by p and n. */
    private static Object titles(Req r, String key) {
        List<String> ids = r.all("ids"), users = r.all("uids");
        List<Map<String, Object>> found = new ArrayList<>();
        for (JsonObject j : State.list(r.state.counselors, key)) {
            if (!ids.isEmpty() && !ids.contains(State.s(j, "id"))) continue;
            if (!users.isEmpty() && !users.contains(State.s(j, "counselor_id"))) continue;
            found.add(o("id", State.s(j, "id"), "title", State.s(j, "title")));
        }
        Map<String, Object> out = o();
        out.put(key, StubServer.page(r, found, null, 20, out, "next_rt"));
        return out;
    }

    private static Object saleTemplates(Req r) {
        List<String> sellers = r.all("sellers"), ids = r.all("stids");
        List<Map<String, Object>> links = new ArrayList<>();
        Map<String, Object> templates = o(), products = o();
        for (JsonObject t : State.list(r.state.counselors, "sale_templates")) {
            String id = State.s(t, "id");
            if (!sellers.isEmpty() && !sellers.contains(State.s(t, "seller_id"))) continue;
            if (!ids.isEmpty() && !ids.contains(id)) continue;
            links.add(o("sale_template_id", id, "seller_id", State.s(t, "seller_id")));
            templates.put(id, voucher(t));
            products.put(id, o("product_quantity", t.get("product_quantity").getAsInt()));
        }
        return o("seller_sale_template_associations", links, "sale_template_id_map", templates,
                "sale_template_product_association_id_map", products);
    }
}
