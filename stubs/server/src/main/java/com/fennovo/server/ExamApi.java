package com.fennovo.server;

import com.fennovo.server.Store.Answer;
import com.fennovo.server.Store.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Native practice: an exam of a key point's questions, similar practice from a noted question, whole papers
 * (unexercised, in progress, exercised), the answers put for an exam and the study report computed from them.
 */
public class ExamApi {
    static final String[][] TYPES = {{"StructChoiceQuestionDoc", "单选题"}, {"MultiChoiceQuestionDoc", "多选题"},
            {"GapFillQuestionDoc", "填空题"}, {"NonChoiceQuestionDoc", "非选择题"}, {"SolveQuestionDoc", "解答题"}};
    /** Correct answers in all that earn each next level of the badge for them. */
    static final int[] CORRECT_LEVELS = {1, 10, 30, 50, 100, 200};

    /** One exam handed to a user: its questions in order and, once put, the answers given. */
    static class Exam {
        String id, userId, paperId;
        List<String> questions = new ArrayList<>();
        /** The answers put, each with "correct"; null until then. */
        JsonArray answers;
    }

    private final Store store;
    private final Server server;
    private final Map<String, Exam> exams = new HashMap<>();
    private int nextId = 9001;

    ExamApi(Server server) {
        store = server.store;
        this.server = server;
        server.route("GET", "/api/exam/", r -> {
            JsonObject kp = store.find("keyPoints", r.rest);
            return kp == null ? Reply.error("考点不存在") : exam(r, create(r, null, strings(kp.get("questions"))));
        });
        server.route("GET", "/api/exam/wrong/", r -> exam(r, mine(r, r.rest)));
        server.route("GET", "/api/volumes/questions/", r -> exam(r, mine(r, r.rest)));
        server.route("PUT", "/api/exam/answer/", this::putAnswers);
        server.route("GET", "/api/report/", this::report);
        server.route("GET", "/api/notes/question/", this::noteQuestion);
        server.route("POST", "/api/similarity", this::similarity);
        server.route("GET", "/api/volumes", this::volumes);
        server.route("POST", "/api/volumes/open", this::openVolume);
    }

    static JsonArray array(JsonElement e) {
        return e == null || !e.isJsonArray() ? new JsonArray() : e.getAsJsonArray();
    }

    static List<String> strings(JsonElement e) {
        List<String> list = new ArrayList<>();
        for (JsonElement s : array(e)) list.add(s.getAsString());
        return list;
    }

    /** The name of a question type ("单选题", ...). */
    static String typeName(String type) {
        for (String[] t : TYPES) if (t[0].equals(type)) return t[1];
        return type;
    }

    private Exam create(Request r, String paperId, List<String> questions) {
        User u = store.byToken(r.get("token"));
        return u == null ? null : create(u.id, paperId, questions);
    }

    /** A new exam of those questions for the user (a daily mission makes one too). */
    synchronized Exam create(String userId, String paperId, List<String> questions) {
        Exam e = new Exam();
        e.id = String.valueOf(nextId++);
        e.userId = userId;
        e.paperId = paperId;
        e.questions.addAll(questions);
        exams.put(e.id, e);
        return e;
    }

    /** The exam of that id if it is the requesting user's, else null. */
    private synchronized Exam mine(Request r, String id) {
        User u = store.byToken(r.get("token"));
        Exam e = exams.get(id);
        return u == null || e == null || !e.userId.equals(u.id) ? null : e;
    }

    private Reply exam(Request r, Exam e) {
        if (e == null) return Reply.error(store.byToken(r.get("token")) == null ? "请重新登录" : "练习不存在");
        JsonArray list = new JsonArray();
        for (String q : e.questions) list.add(question(e.userId, q));
        JsonObject d = new JsonObject();
        d.addProperty("examAnswerId", e.id);
        d.add("questionList", list);
        return Reply.ok(d);
    }

    /** Image paths of the seed made absolute, so that a download finds every picture in the JSON. */
    private JsonElement absolute(JsonElement e) {
        if (e.isJsonArray()) {
            for (JsonElement c : e.getAsJsonArray()) absolute(c);
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("type") && "image".equals(o.get("type").getAsString()) && o.get("data").getAsString().startsWith("/")) {
                o.addProperty("data", server.url() + o.get("data").getAsString());
            }
            for (Map.Entry<String, JsonElement> c : o.entrySet()) absolute(c.getValue());
        }
        return e;
    }

    private List<Answer> answersTo(String userId, String questionId) {
        List<Answer> list = new ArrayList<>();
        for (Answer a : store.answersOf(userId)) if (a.questionId.equals(questionId)) list.add(a);
        return list;
    }

    private Map<String, Long> favoritesOf(String userId) {
        return store.favorites.computeIfAbsent(userId, k -> new java.util.concurrent.ConcurrentHashMap<>());
    }

    /** The seed question with the user's favourite mark and whether the last answer to it was wrong. */
    private JsonObject question(String userId, String id) {
        JsonObject q = absolute(store.find("questions", id).deepCopy()).getAsJsonObject();
        List<Answer> given = answersTo(userId, id);
        q.addProperty("isFavorite", favoritesOf(userId).containsKey(id) ? "1" : "0");
        q.addProperty("isDidError", !given.isEmpty() && !given.get(given.size() - 1).correct ? "1" : "0");
        return q;
    }

    private Reply noteQuestion(Request r) {
        User u = store.byToken(r.get("token"));
        if (u == null) return Reply.error("请重新登录");
        if (store.find("questions", r.rest) == null) return Reply.error("题目不存在");
        JsonObject q = question(u.id, r.rest);
        List<Answer> given = answersTo(u.id, r.rest);
        int wrong = 0;
        for (Answer a : given) if (!a.correct) wrong++;
        q.addProperty("doErrorInfo", given.isEmpty() ? "" : "共做过<b>" + given.size() + "</b>次，做错<b>" + wrong
                + "</b>次，最近一次" + (given.get(given.size() - 1).correct ? "做对了" : "做错了"));
        q.addProperty("note_type", "1".equals(q.get("isDidError").getAsString()) ? "is_error"
                : "1".equals(q.get("isFavorite").getAsString()) ? "is_favorite" : "");
        return Reply.ok(q);
    }

    /** Similar practice: the noted question first, then the other questions of its key point. */
    private Reply similarity(Request r) {
        JsonObject q = store.find("questions", r.get("id", ""));
        if (!"Question".equals(r.get("type")) || q == null) return Reply.error("题目不存在");
        List<String> questions = new ArrayList<>();
        questions.add(r.get("id"));
        for (String id : strings(store.find("keyPoints", q.get("keyPointId").getAsString()).get("questions"))) {
            if (!questions.contains(id)) questions.add(id);
        }
        Exam e = create(r, null, questions);
        if (e == null) return Reply.error("请重新登录");
        JsonObject d = new JsonObject();
        d.addProperty("examAnswerId", e.id);
        return Reply.ok(d);
    }

    static boolean correct(JsonObject q, JsonObject a) {
        String type = q.get("type").getAsString();
        if (type.equals(TYPES[0][0]) || type.equals(TYPES[1][0])) {
            String right = q.getAsJsonArray("correctAnswer").get(0).getAsJsonArray().get(0).getAsJsonObject().get("data").getAsString();
            return a.has("rawAnswer") && letters(a.get("rawAnswer").getAsString()).equals(letters(right));
        }
        JsonArray judges = array(a.get("judges"));
        for (JsonElement j : judges) if (!"1".equals(j.getAsString())) return false;
        return judges.size() > 0;
    }

    static String letters(String s) {
        char[] c = s.trim().toUpperCase().toCharArray();
        Arrays.sort(c);
        return new String(c);
    }

    /** PUT exam/answer/<id>?token=..., form data=[ExamAnswer..]: each answer is marked and stored. */
    private synchronized Reply putAnswers(Request r) {
        Exam e = mine(r, r.rest);
        if (e == null) return Reply.error("练习不存在");
        if (e.answers != null) return Reply.error("答案已经提交过了");
        JsonArray given;
        try {
            given = JsonParser.parseString(r.get("data", "")).getAsJsonArray();
        } catch (RuntimeException ex) {
            return Reply.error("答案格式不对");
        }
        List<Answer> marked = new ArrayList<>();
        for (JsonElement el : given) {
            JsonObject a = el.isJsonObject() ? el.getAsJsonObject() : new JsonObject();
            String qid = a.has("questionId") ? a.get("questionId").getAsString() : "";
            if (!e.questions.contains(qid)) return Reply.error("题目不在这次练习里：" + qid);
            JsonObject q = store.find("questions", qid);
            Answer s = new Answer();
            s.userId = e.userId;
            s.questionId = qid;
            s.keyPointId = q.get("keyPointId").getAsString();
            s.subjectId = q.get("subject_id").getAsString();
            s.rawAnswer = a.has("rawAnswer") ? a.get("rawAnswer").getAsString() : null;
            s.correct = correct(q, a);
            s.seconds = Math.max(0, (a.has("answerTimeStamp") ? a.get("answerTimeStamp").getAsLong() : 0)
                    - (a.has("openTimeStamp") ? a.get("openTimeStamp").getAsLong() : 0));
            s.source = "exam:" + e.id;
            a.addProperty("correct", s.correct);
            marked.add(s);
        }
        for (Answer s : marked) store.addAnswer(s);
        for (JsonElement el : given) {
            JsonObject a = el.getAsJsonObject();
            boolean fav = a.has("isFavorite") && "1".equals(a.get("isFavorite").getAsString());
            if (fav) favoritesOf(e.userId).putIfAbsent(a.get("questionId").getAsString(), System.currentTimeMillis());
            else favoritesOf(e.userId).remove(a.get("questionId").getAsString());
        }
        e.answers = given;
        return Reply.ok("ok");
    }

    /** Percent of the key point's questions whose latest answer among these is right. */
    private float mastery(String kp, List<Answer> answers) {
        List<String> qs = strings(store.find("keyPoints", kp).get("questions"));
        Map<String, Boolean> latest = new HashMap<>();
        for (Answer a : answers) if (qs.contains(a.questionId)) latest.put(a.questionId, a.correct);
        int right = 0;
        for (boolean c : latest.values()) if (c) right++;
        return qs.isEmpty() ? 0 : 100f * right / qs.size();
    }

    /** The mastery a key point's target asks for: its target score out of 150. */
    private float target(String kp) {
        return Math.min(100f, store.find("keyPoints", kp).get("targetScore").getAsFloat() * 100f / 150f);
    }

    private int passed(List<Answer> answers) {
        int n = 0;
        for (JsonElement kp : store.seedArray("keyPoints")) {
            String id = kp.getAsJsonObject().get("id").getAsString();
            if (mastery(id, answers) >= target(id)) n++;
        }
        return n;
    }

    static JsonObject badge(String type, String name, int level, int count) {
        JsonObject b = new JsonObject();
        b.addProperty("type", type);
        b.addProperty("name", name);
        b.addProperty("level", level);
        b.addProperty("count", count);
        return b;
    }

    private Reply report(Request r) {
        Exam e = mine(r, r.rest);
        if (e == null) return Reply.error("练习不存在");
        if (e.answers == null) return Reply.error("还没有提交答案");
        // The report is of the moment the answers were put: "before" is what the user had answered until then.
        List<Answer> all = store.answersOf(e.userId);
        String source = "exam:" + e.id;
        int first = all.size(), last = all.size() - 1;
        for (int i = all.size() - 1; i >= 0; i--) {
            if (!source.equals(all.get(i).source)) continue;
            if (first == all.size()) last = i;
            first = i;
        }
        List<Answer> before = all.subList(0, first), after = all.subList(0, last + 1), given = all.subList(first, last + 1);
        Map<String, Answer> byQuestion = new HashMap<>();
        for (Answer a : given) byQuestion.put(a.questionId, a);
        Set<String> kps = new LinkedHashSet<>();
        float total = 0, got = 0;
        for (String qid : e.questions) {
            JsonObject q = store.find("questions", qid);
            kps.add(q.get("keyPointId").getAsString());
            total += q.get("score").getAsFloat();
            if (byQuestion.containsKey(qid) && byQuestion.get(qid).correct) got += q.get("score").getAsFloat();
        }
        float status = 0, target = 0;
        boolean firstTime = true;
        JsonArray multi = new JsonArray();
        for (String kp : kps) {
            status += mastery(kp, after) / kps.size();
            target += target(kp) / kps.size();
            for (Answer a : before) if (kp.equals(a.keyPointId)) firstTime = false;
            JsonObject m = new JsonObject();
            m.addProperty("keyPointName", store.find("keyPoints", kp).get("name").getAsString());
            m.addProperty("keyPointStatus", mastery(kp, after));
            multi.add(m);
        }
        JsonArray badges = new JsonArray();
        int rightBefore = 0, rightAfter = 0, levelBefore = 0, levelAfter = 0;
        for (Answer a : before) if (a.correct) rightBefore++;
        for (Answer a : after) if (a.correct) rightAfter++;
        for (int t : CORRECT_LEVELS) {
            if (rightBefore >= t) levelBefore++;
            if (rightAfter >= t) levelAfter++;
        }
        if (levelAfter > levelBefore) badges.add(badge("badge_correctQuestionCount", "十拿九稳", levelAfter, rightAfter));
        int passedAfter = passed(after);
        if (passedAfter > passed(before)) badges.add(badge("badge_passedChapterCount", "过关斩将", passedAfter, passedAfter));
        JsonArray times = new JsonArray();
        for (String[] type : TYPES) {
            long seconds = 0;
            int n = 0;
            for (Answer a : given) {
                if (type[0].equals(store.find("questions", a.questionId).get("type").getAsString())) {
                    seconds += a.seconds;
                    n++;
                }
            }
            if (n == 0) continue;
            JsonObject t = new JsonObject();
            t.addProperty("name", type[1]);
            t.addProperty("time", Math.round((double) seconds / n) + "秒");
            times.add(t);
        }
        JsonArray info = new JsonArray();
        for (int i = 0; i < e.questions.size(); i++) {
            String qid = e.questions.get(i);
            JsonObject put = null;
            for (JsonElement a : e.answers) if (qid.equals(a.getAsJsonObject().get("questionId").getAsString())) put = a.getAsJsonObject();
            JsonObject a = new JsonObject();
            a.addProperty("index", String.valueOf(i + 1));
            a.addProperty("questionId", qid);
            a.addProperty("isCorrect", put != null && put.get("correct").getAsBoolean() ? "1" : "0");
            a.add("judges", put != null && put.has("judges") ? put.get("judges") : new JsonArray());
            a.addProperty("rawAnswer", put != null && put.has("rawAnswer") ? put.get("rawAnswer").getAsString() : "");
            info.add(a);
        }
        boolean allRight = got == total && total > 0;
        JsonObject card = new JsonObject();
        if (allRight) card.addProperty("ID", e.id);
        JsonObject d = new JsonObject();
        d.addProperty("nowScore", String.valueOf(Math.round(total == 0 ? 0 : 100 * got / total)));
        d.addProperty("chapterKeyPointId", kps.iterator().next());
        d.addProperty("isFirstExercise", firstTime ? "1" : "0");
        d.addProperty("keyPointStatus", String.format("%.1f", status));
        d.addProperty("targetStatus", String.format("%.1f", target));
        d.add("badge", badges);
        d.add("questionTypeTime", times);
        d.addProperty("hasMultiKeyPoint", e.paperId != null ? "1" : "0");
        d.add("multiKeyPointInfo", e.paperId != null ? multi : new JsonArray());
        d.addProperty("hasLuckyCard", allRight ? "1" : "0");
        d.add("luckyCardInfo", card);
        d.add("answerInfo", info);
        return Reply.ok(d);
    }

    /** The user's latest exam of that paper, or null. */
    private synchronized Exam latest(String userId, String paperId) {
        Exam found = null;
        for (Exam e : exams.values()) {
            if (e.userId.equals(userId) && paperId.equals(e.paperId) && (found == null || Integer.parseInt(e.id) > Integer.parseInt(found.id))) found = e;
        }
        return found;
    }

    /** GET volumes {subjectId, page (from 0), pageSize}: the subject's papers with the user's state of each. */
    private Reply volumes(Request r) {
        User u = store.byToken(r.get("token"));
        if (u == null) return Reply.error("请重新登录");
        int page = Integer.parseInt(r.get("page", "0")), size = Math.max(1, Integer.parseInt(r.get("pageSize", "10")));
        List<JsonObject> papers = new ArrayList<>();
        for (JsonElement p : store.seedArray("papers")) {
            if (p.getAsJsonObject().get("subject_id").getAsString().equals(r.get("subjectId", ""))) papers.add(p.getAsJsonObject());
        }
        JsonArray list = new JsonArray();
        for (int i = page * size; i < Math.min(papers.size(), (page + 1) * size); i++) {
            JsonObject p = papers.get(i);
            Exam e = latest(u.id, p.get("id").getAsString());
            JsonObject item = new JsonObject();
            item.addProperty("examId", p.get("id").getAsInt());
            item.addProperty("examName", p.get("name").getAsString());
            item.addProperty("answerStatus", e == null ? "unexercised" : e.answers == null ? "exercising" : "exercised");
            item.addProperty("examAnswerId", e == null ? 0 : Integer.parseInt(e.id));
            list.add(item);
        }
        JsonObject d = new JsonObject();
        d.add("list", list);
        d.addProperty("pageCount", (papers.size() + size - 1) / size);
        return Reply.ok(d);
    }

    /** POST volumes/open {examId}: starts the paper (or hands back the one in progress). */
    private Reply openVolume(Request r) {
        User u = store.byToken(r.get("token"));
        if (u == null) return Reply.error("请重新登录");
        JsonObject paper = store.find("papers", r.get("examId", ""));
        if (paper == null) return Reply.error("试卷不存在");
        Exam e = latest(u.id, r.get("examId"));
        if (e == null || e.answers != null) e = create(r, r.get("examId"), strings(paper.get("questions")));
        JsonObject d = new JsonObject();
        d.addProperty("examAnswerId", e.id);
        return Reply.ok(d);
    }
}
