/*
 * Serves menu endpoints registered on the Server in the constructor, and each handler that needs a
 * login resolves the user from the request's token through the Store. Ability is rebuilt on every
 * ability call from the user's stored answers and the seed key points of one subject. A key
 * point's mastery is the share of its questions whose latest answer was right, status is the mean
 * of these, and score rounds total times status (for example 150 × 0.5 = 75). The target is the
 * next seed targetScore above that score. Notes and formula lists are paged by index ranges.
 * Feedback, formula view counts and likes are held only in this object's in-memory collections.
 */
package com.fennovo.server;

import com.fennovo.server.Store.Answer;
import com.fennovo.server.Store.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The older main screen's menu: personal ability (computed from the answers stored), exercise notes,
 * user info, feedback, notices and the formula drill.
 */
public class MenuApi {

    /** Question type → name, standard seconds per question. */
    static final String[][] TYPES = {{"StructChoiceQuestionDoc", "单选题", "120"}, {"MultiChoiceQuestionDoc", "多选题", "180"},
            {"GapFillQuestionDoc", "填空题", "240"}, {"NonChoiceQuestionDoc", "非选择题", "300"}, {"SolveQuestionDoc", "解答题", "720"}};
    /** A key point counts as passed from this share of its questions last answered right. */
    static final double PASS = 0.6;
    static final int PAGE = 5;

    /** One message sent from the feedback screen. */
    public static class Feedback {
        public String userId, msg, contact;
    }

    public final List<Feedback> feedback = Collections.synchronizedList(new ArrayList<>());
    /** formula id → times shown; formula id → users who liked it. */
    private final Map<String, Integer> viewed = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> praised = new ConcurrentHashMap<>();
    private final Store store;

    MenuApi(Server server) {
        store = server.store;
        server.route("GET", "/api/ability/", r -> user(r) == null ? Reply.error("请先登录") : Reply.ok(new Ability(user(r).id, r.rest).personal()));
        server.route("GET", "/api/ability/time/", r -> user(r) == null ? Reply.error("请先登录") : Reply.ok(new Ability(user(r).id, r.rest).time()));
        server.route("GET", "/api/ability/mastery/", r -> user(r) == null ? Reply.error("请先登录") : Reply.ok(new Ability(user(r).id, r.rest).mastery()));
        server.route("GET", "/api/notes", this::notes);
        server.route("GET", "/api/userinfo", this::userInfo);
        server.route("POST", "/api/feedback", this::feedback);
        server.route("GET", "/api/news", r -> Reply.ok(news()));
        server.route("GET", "/api/formulas", this::formulas);
        server.route("GET", "/api/formulas/detail", this::formula);
        server.route("GET", "/api/testdata/detail", this::praise);
    }

    private User user(Request r) {
        return store.byToken(r.get("token"));
    }

    private static String fraction(double d) {
        return String.format(Locale.ROOT, "%.4f", d);
    }

    private static int standardSeconds(String type) {
        for (String[] t : TYPES) if (t[0].equals(type)) return Integer.parseInt(t[2]);
        return 0;
    }

    /** A user's standing in one subject, computed from the answers stored. */
    class Ability {
        final String subject;
        final List<JsonObject> keyPoints = new ArrayList<>();
        final Map<String, Double> mastery = new HashMap<>();
        final Map<String, Integer> exercised = new HashMap<>();
        /** type → {seconds, answers} */
        final Map<String, long[]> typeTime = new HashMap<>();
        final int total, paper;
        double status, targetStatus;
        int score, target, correct, passed;
        long userSeconds, standard;

        Ability(String userId, String subject) {
            this.subject = subject;
            boolean maths = subject.equals("27") || subject.equals("28");
            total = maths ? 150 : subject.equals("31") ? 110 : 100;
            paper = maths ? 7200 : subject.equals("31") ? 3600 : 3000;
            Map<String, Boolean> last = new HashMap<>();
            for (Answer a : store.answersOf(userId)) {
                JsonObject q = store.find("questions", a.questionId);
                if (q == null || !subject.equals(q.get("subject_id").getAsString())) continue;
                last.put(a.questionId, a.correct);
                if (a.correct) correct++;
                exercised.merge(q.get("keyPointId").getAsString(), 1, Integer::sum);
                String type = q.get("type").getAsString();
                long[] t = typeTime.computeIfAbsent(type, k -> new long[2]);
                t[0] += a.seconds;
                t[1]++;
                userSeconds += a.seconds;
                standard += standardSeconds(type);
            }
            TreeSet<Integer> targets = new TreeSet<>();
            for (JsonElement e : store.seedArray("keyPoints")) {
                JsonObject kp = e.getAsJsonObject();
                if (!subject.equals(kp.get("subject_id").getAsString())) continue;
                keyPoints.add(kp);
                targets.add(kp.get("targetScore").getAsInt());
                JsonArray qs = kp.getAsJsonArray("questions");
                int right = 0;
                for (JsonElement q : qs) if (Boolean.TRUE.equals(last.get(q.getAsString()))) right++;
                double m = qs.size() == 0 ? 0 : (double) right / qs.size();
                mastery.put(kp.get("id").getAsString(), m);
                status += m;
                if (m >= PASS) passed++;
            }
            if (!keyPoints.isEmpty()) status /= keyPoints.size();
            score = (int) Math.round(total * status);
            Integer next = targets.higher(score);
            target = next != null ? next : targets.isEmpty() ? 0 : targets.last();
            int needed = 0;
            for (JsonObject kp : keyPoints) if (kp.get("targetScore").getAsInt() <= target) needed++;
            targetStatus = keyPoints.isEmpty() ? 0 : (double) needed / keyPoints.size();
        }

        /** The whole paper's predicted time: the standard paper time scaled by the user's pace. */
        String predicted() {
            return standard == 0 ? "" : String.valueOf(Math.round((double) paper * userSeconds / standard));
        }

        JsonObject personal() {
            JsonObject d = new JsonObject();
            d.addProperty("score", score);
            JsonArray badges = new JsonArray();
            if (correct > 0) badges.add(badge("badge_correctQuestionCount", "十拿九稳", correct, 1, 10, 50, 100, 500));
            if (passed > 0) badges.add(badge("badge_passedChapterCount", "过关斩将", passed, 1, 3, 5, 10, 20));
            d.add("badge", badges);
            JsonObject time = new JsonObject();
            time.addProperty("userPredictGaokaoTime", predicted());
            time.addProperty("standard", String.valueOf(paper));
            d.add("time", time);
            JsonObject st = new JsonObject();
            st.addProperty("subjectStatus", fraction(status));
            st.addProperty("targetStatus", fraction(targetStatus));
            st.addProperty("targetScore", String.valueOf(target));
            d.add("status", st);
            return d;
        }

        private JsonObject badge(String type, String name, int count, int... levels) {
            int level = 0;
            for (int l : levels) if (count >= l) level++;
            return ExamApi.badge(type, name, level, count);
        }

        JsonObject time() {
            JsonObject d = new JsonObject();
            d.addProperty("userPredictGaokaoTime", predicted());
            d.addProperty("standard", String.valueOf(paper));
            JsonArray types = new JsonArray();
            for (String[] t : TYPES) {
                long[] u = typeTime.get(t[0]);
                JsonObject o = new JsonObject();
                o.addProperty("name", t[1]);
                o.addProperty("standard", t[2]);
                o.addProperty("userAverageTime", u == null ? "" : String.valueOf(u[0] / u[1]));
                types.add(o);
            }
            d.add("questionTypeTime", types);
            return d;
        }

        /** Each key point of the subject as a chapter; its targetStatus is the pass line when the target needs it. */
        JsonObject mastery() {
            JsonObject d = new JsonObject();
            d.addProperty("subjectTotalScore", String.valueOf(total));
            d.addProperty("subjectScore", String.valueOf(score));
            d.addProperty("targetScore", String.valueOf(target));
            d.addProperty("subjectStatus", fraction(status));
            d.addProperty("targetStatus", fraction(targetStatus));
            JsonArray chapters = new JsonArray();
            for (JsonObject kp : keyPoints) {
                String id = kp.get("id").getAsString();
                JsonObject c = new JsonObject();
                c.addProperty("id", id);
                c.addProperty("name", kp.get("name").getAsString());
                c.addProperty("status", fraction(mastery.get(id)));
                c.addProperty("targetStatus", fraction(kp.get("targetScore").getAsInt() <= target ? PASS : 0));
                c.addProperty("exercisedCount", String.valueOf(exercised.getOrDefault(id, 0)));
                chapters.add(c);
            }
            d.add("chapterKeyPointStatus", chapters);
            return d;
        }
    }

    /** The user's questions of a subject, last answered first: all (answered or favourite), error (ever wrong), favorite. */
    private Reply notes(Request r) {
        User u = user(r);
        if (u == null) return Reply.error("请先登录");
        String subject = r.get("subject_id", ""), type = r.get("type", "all");
        int page = Integer.parseInt(r.get("page", "1"));
        LinkedHashSet<String> all = new LinkedHashSet<>();
        Set<String> wrong = new HashSet<>();
        List<Answer> answers = store.answersOf(u.id);
        Collections.reverse(answers);
        for (Answer a : answers) {
            JsonObject q = store.find("questions", a.questionId);
            if (q == null || !subject.equals(q.get("subject_id").getAsString())) continue;
            all.add(a.questionId);
            if (!a.correct) wrong.add(a.questionId);
        }
        List<String> favorite = new ArrayList<>();
        for (String id : store.favorites.getOrDefault(u.id, Collections.emptyMap()).keySet()) {
            JsonObject q = store.find("questions", id);
            if (q != null && subject.equals(q.get("subject_id").getAsString())) favorite.add(id);
        }
        all.addAll(favorite);
        List<String> list = new ArrayList<>(all);
        if (type.equals("error")) list.retainAll(wrong);
        else if (type.equals("favorite")) list.retainAll(favorite);
        JsonArray pageData = new JsonArray();
        for (int i = (page - 1) * PAGE; i >= 0 && i < Math.min(list.size(), page * PAGE); i++) {
            String id = list.get(i);
            JsonObject q = store.find("questions", id).deepCopy();
            boolean isError = wrong.contains(id), isFavorite = favorite.contains(id);
            q.addProperty("note_type", type.equals("favorite") || !isError && isFavorite ? "is_favorite" : isError ? "is_error" : "");
            q.addProperty("isDidError", isError ? "1" : "0");
            q.addProperty("isFavorite", isFavorite ? "1" : "0");
            pageData.add(q);
        }
        JsonObject d = new JsonObject();
        d.add("pageData", pageData);
        d.addProperty("wrongCount", String.valueOf(wrong.size()));
        d.addProperty("favoriteCount", String.valueOf(favorite.size()));
        return Reply.ok(d);
    }

    private Reply userInfo(Request r) {
        User u = user(r);
        if (u == null) return Reply.error("请先登录");
        JsonObject d = new JsonObject();
        d.addProperty("nickName", u.nickName);
        d.addProperty("email", u.email == null ? "" : u.email);
        String province = "";
        for (JsonElement e : store.seedArray("areas")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(u.provinceId)) province = e.getAsJsonObject().get("name").getAsString();
        }
        d.addProperty("province", province);
        JsonArray bindings = new JsonArray();
        Map<String, String> all = new LinkedHashMap<>(u.bindings);
        all.remove("email");
        if (!AccountApi.blank(u.phone)) all.put("phone", u.phone);
        for (Map.Entry<String, String> b : all.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("type", b.getKey());
            o.addProperty("UID", b.getValue());
            bindings.add(o);
        }
        d.add("SNSBinding", bindings);
        return Reply.ok(d);
    }

    private Reply feedback(Request r) {
        if (AccountApi.blank(r.get("msg"))) return Reply.error("请填写反馈内容");
        Feedback f = new Feedback();
        User u = user(r);
        f.userId = u == null ? null : u.id;
        f.msg = r.get("msg");
        f.contact = r.get("contact", "");
        feedback.add(f);
        return Reply.ok("ok");
    }

    /** The notices, newest first. */
    private JsonArray news() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : store.seedArray("notices")) list.add(e.getAsJsonObject());
        list.sort((a, b) -> b.get("date").getAsString().compareTo(a.get("date").getAsString()));
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }

    /** The formulas of a subject and kind ("1" formulas, "2" principles), in seed order. */
    private List<JsonObject> formulaList(String subject, String type) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : store.seedArray("formulas")) {
            JsonObject f = e.getAsJsonObject();
            if (f.get("subject_id").getAsString().equals(subject) && f.get("type").getAsString().equals(type)) list.add(f);
        }
        return list;
    }

    private static JsonArray message(String msg, String num) {
        JsonObject o = new JsonObject();
        o.addProperty("msg", msg);
        o.addProperty("num_praised", num);
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    private Reply formulas(Request r) {
        List<JsonObject> list = formulaList(r.get("subject_id", ""), r.get("formula_type_id", "1"));
        int page = Integer.parseInt(r.get("page", "1")), size = Integer.parseInt(r.get("pageSize", "10"));
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * size; i >= 0 && i < Math.min(list.size(), page * size); i++) {
            JsonObject f = list.get(i), o = new JsonObject();
            String id = f.get("id").getAsString();
            o.addProperty("index", String.valueOf(i + 1));
            o.addProperty("formula_id", id);
            o.addProperty("subject_id", f.get("subject_id").getAsString());
            o.addProperty("content", f.get("title").getAsString());
            o.addProperty("num_viewed", String.valueOf(viewed.getOrDefault(id, 0)));
            data.add(o);
        }
        return data.size() == 0 ? Reply.json(404, message("无数据", "")) : Reply.ok(data);
    }

    /** One formula with its neighbours in its list ("0" none before, "-1" none after); showing it counts a view. */
    private Reply formula(Request r) {
        JsonObject f = store.find("formulas", r.get("formula_id", ""));
        if (f == null) return Reply.error("该公式不存在");
        String id = f.get("id").getAsString();
        List<JsonObject> list = formulaList(f.get("subject_id").getAsString(), f.get("type").getAsString());
        int i = list.indexOf(f);
        viewed.merge(id, 1, Integer::sum);
        User u = user(r);
        Set<String> likes = praised.getOrDefault(id, Collections.emptySet());
        JsonObject o = new JsonObject();
        o.addProperty("name", f.get("title").getAsString());
        o.addProperty("html", "<h3>" + Pages.escape(f.get("title").getAsString()) + "</h3><p>" + Pages.escape(f.get("content").getAsString()) + "</p>");
        o.addProperty("praise", String.valueOf(u != null && !likes.contains(u.id)));
        o.addProperty("praise_num", String.valueOf(likes.size()));
        o.addProperty("pre_formula_id", i > 0 ? list.get(i - 1).get("id").getAsString() : "0");
        o.addProperty("next_formula_id", i < list.size() - 1 ? list.get(i + 1).get("id").getAsString() : "-1");
        JsonArray data = new JsonArray();
        data.add(o);
        return Reply.ok(data);
    }

    private Reply praise(Request r) {
        User u = user(r);
        String id = r.get("id", "");
        if (u == null) return Reply.ok(message("请先登录", ""));
        if (store.find("formulas", id) == null) return Reply.ok(message("该公式不存在", ""));
        Set<String> likes = praised.computeIfAbsent(id, k -> ConcurrentHashMap.newKeySet());
        boolean added = likes.add(u.id);
        return Reply.ok(message(added ? "点赞成功" : "您已经赞过了！", String.valueOf(likes.size())));
    }
}
