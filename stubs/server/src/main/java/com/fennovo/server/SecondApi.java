/*
 * Registers its routes on the Server in its constructor and keeps its own state in memory: notes,
 * tickets, offline packages, reports, uploaded pictures and mails, with ids drawn from one
 * synchronized counter. Practice pages are built as HTML strings whose scripts post answers to
 * /page/answer, which scores them with judge() and stores them in the Store. Offline packages
 * carry self-contained question pages and come back through /api/offline/answers, which keeps the
 * last entry per question, stores the answers and files a Report served under
 * /page/offlinereport/. of() finds the instance for a server.
 */
package com.fennovo.server;

import com.fennovo.server.Store.Answer;
import com.fennovo.server.Store.User;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The container's pages and calls (WmSecondActivity and the screens it opens): web practice (online, whole
 * paper, wrong questions), offline packages and their reports, notes, help tickets, printable notes and
 * lucky cards. The mail gateway that printable notes go to is a stand-in: it sends nothing and keeps each mail.
 */
public class SecondApi {

    /** A note of a user on a question: text and the paths of its pictures (served under API_HOST). */
    public static class Note {
        public String description;
        public final List<String> images = new ArrayList<>();
        public long time;
    }

    /** A help request. */
    public static class Ticket {
        public String id, userId, subjectId, type, description;
        public final List<String> images = new ArrayList<>();
        public long time = System.currentTimeMillis();
    }

    /** A key point's questions handed out for offline practice (exam_answer_id). */
    public static class OfflineExam {
        public String id, userId, subjectId, keyPointId, beginAt, mac;
        public List<String> questions;
    }

    /** The scored answers of an offline package. */
    public static class Report {
        public String id, keyPointName;
        public int total, answered, correct;
        public long seconds;
        public final List<String[]> items = new ArrayList<>();
    }

    /** Stand-in for the mail gateway: it sends nothing and keeps each mail (to, subject, body). */
    public final List<String[]> mails = new ArrayList<>();
    /** userId → questionId → note. */
    public final Map<String, Map<String, Note>> notes = new ConcurrentHashMap<>();
    /** userId → questionId → time marked. */
    public final List<Ticket> tickets = new ArrayList<>();
    public final Map<String, OfflineExam> exams = new ConcurrentHashMap<>();
    public final Map<String, Report> reports = new ConcurrentHashMap<>();
    /** userId → the offline practice time picked. */
    public final Map<String, String> offlineTimes = new ConcurrentHashMap<>();
    /** userId + "/" + card id → tel, name, address. */
    public final Map<String, String[]> luckyCards = new ConcurrentHashMap<>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final Store store;
    private int seq;
    private static final Map<Server, SecondApi> OF = java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());

    /** The instance a server runs (its notes, tickets, mails, ...). */
    public static SecondApi of(Server server) {
        return OF.get(server);
    }

    SecondApi(Server server) {
        store = server.store;
        OF.put(server, this);
        server.route("GET", "/page/online", r -> practice(r, "online"));
        server.route("GET", "/page/full", r -> practice(r, "full"));
        server.route("GET", "/page/wrong", r -> practice(r, "wrong"));
        server.route("POST", "/page/answer", this::answer);
        server.route("POST", "/page/favorite", this::favorite);
        server.route("GET", "/page/offlineset", this::offlineSet);
        server.route("GET", "/api/offline/package", this::offlinePackage);
        server.route("POST", "/api/offline/time", this::offlineTime);
        server.route("POST", "/api/offline/success", this::offlineSuccess);
        server.route("POST", "/api/offline/answers", this::offlineAnswers);
        server.route("GET", "/page/offlinereport/", this::offlineReport);
        server.route("POST", "/api/notes/add", this::addNotes);
        server.route("GET", "/upload/", r -> uploads.containsKey(r.path)
                ? new Reply(200, "image/jpeg", uploads.get(r.path)) : Reply.notFound());
        server.route("POST", "/api/help/send", this::helpSend);
        server.route("GET", "/page/helplist", this::helpList);
        server.route("GET", "/page/helpdel", this::helpDetail);
        server.route("POST", "/page/helpdel", this::helpDelete);
        server.route("POST", "/api/exercise/info", r -> printInfo(r, null));
        server.route("POST", "/api/exercise/download", this::printDownload);
        server.route("GET", "/page/luckycard/", this::luckyCardPage);
        server.route("POST", "/api/luckycard/get/", this::luckyCardGet);
    }

    private synchronized String next() {
        return String.valueOf(++seq);
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static long time(String s) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime();
        } catch (Exception e) {
            return -1;
        }
    }

    /** JSON for a page script: Gson escapes <, > and quotes so it is safe inside a script element. */
    private static String js(Object o) {
        return new Gson().toJson(o);
    }

    private static String text(JsonElement parts) {
        StringBuilder sb = new StringBuilder();
        if (parts != null) for (JsonElement p : parts.getAsJsonArray()) sb.append(p.getAsJsonObject().get("data").getAsString());
        return sb.toString();
    }

    static String correctAnswer(JsonObject q) {
        return text(q.getAsJsonArray("correctAnswer").get(0));
    }

    static boolean objective(JsonObject q) {
        String t = q.get("type").getAsString();
        return t.equals("StructChoiceQuestionDoc") || t.equals("MultiChoiceQuestionDoc") || t.equals("GapFillQuestionDoc");
    }

    private static String norm(String s, boolean letters) {
        String t = s == null ? "" : s.trim().toUpperCase().replace(" ", "").replace(",", "");
        if (!letters) return t;
        char[] c = t.toCharArray();
        Arrays.sort(c);
        return new String(c);
    }

    /** Scores an answer: objective questions against their answer, the others by the user's own judgement. */
    static boolean judge(JsonObject q, String raw, String self) {
        if (!objective(q)) return "1".equals(self) || "true".equals(self);
        boolean letters = !q.get("type").getAsString().equals("GapFillQuestionDoc");
        return norm(raw, letters).equals(norm(correctAnswer(q), letters));
    }

    private List<JsonObject> subjectQuestions(String subjectId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : store.seedArray("questions")) {
            if (e.getAsJsonObject().get("subject_id").getAsString().equals(subjectId)) list.add(e.getAsJsonObject());
        }
        return list;
    }

    /** The note of a question as the page hands it to changeNotes: {"description","images":"[\"/path\"]"}. */
    public JsonObject noteJson(String userId, String questionId) {
        Note n = notes.getOrDefault(userId, new LinkedHashMap<>()).get(questionId);
        if (n == null) return null;
        JsonObject o = new JsonObject();
        o.addProperty("description", n.description);
        o.addProperty("images", js(n.images));
        return o;
    }

    // ---- web practice ----

    private Reply practice(Request r, String kind) {
        User u = store.byId(r.get("user_id", ""));
        String subject = r.get("subject_id", "");
        if (u == null) return Reply.html(Pages.page("出错了", "<p>用户不存在，请重新登录</p>", "function setInfoUrl() { contact.exitPage(); }"));
        List<JsonObject> qs = new ArrayList<>();
        String title;
        if (kind.equals("wrong")) {
            title = "错题练习";
            for (String id : store.wrongQuestions(u.id, subject, 0, Long.MAX_VALUE)) qs.add(store.find("questions", id));
        } else if (kind.equals("full")) {
            JsonObject paper = null;
            Set<String> done = new LinkedHashSet<>();
            for (Answer a : store.answersOf(u.id)) done.add(a.questionId);
            for (JsonElement e : store.seedArray("papers")) {
                JsonObject p = e.getAsJsonObject();
                if (!p.get("subject_id").getAsString().equals(subject)) continue;
                boolean finished = true;
                for (JsonElement q : p.getAsJsonArray("questions")) finished &= done.contains(q.getAsString());
                if (r.get("paper_id") != null ? p.get("id").getAsString().equals(r.get("paper_id")) : !finished) {
                    paper = p;
                    break;
                }
            }
            title = paper == null ? "整卷练习" : paper.get("name").getAsString();
            if (paper != null) for (JsonElement q : paper.getAsJsonArray("questions")) qs.add(store.find("questions", q.getAsString()));
        } else {
            title = "在线练习";
            Map<String, Boolean> answered = new LinkedHashMap<>();
            for (Answer a : store.answersOf(u.id)) answered.put(a.questionId, a.correct);
            List<JsonObject> fresh = new ArrayList<>(), wrong = new ArrayList<>();
            for (JsonObject q : subjectQuestions(subject)) {
                Boolean c = answered.get(q.get("id").getAsString());
                if (c == null) fresh.add(q);
                else if (!c) wrong.add(q);
            }
            fresh.addAll(wrong);
            qs = fresh.subList(0, Math.min(10, fresh.size()));
        }
        StringBuilder body = new StringBuilder("<h3>" + Pages.escape(title) + "</h3>");
        if (kind.equals("wrong")) body.append("<p><a href=\"javascript:contact.downloadPrint('error')\">打印错题</a>"
                + " <a href=\"javascript:contact.goHelpPage()\">求助</a></p>");
        if (qs.isEmpty()) body.append("<p id=\"empty\">").append(kind.equals("wrong") ? "没有错题，继续保持！" : "暂时没有可做的题目").append("</p>");
        JsonObject notesOf = new JsonObject();
        Map<String, Long> fav = store.favorites.getOrDefault(u.id, new LinkedHashMap<>());
        int n = 0;
        for (JsonObject q : qs) {
            String id = q.get("id").getAsString();
            JsonObject note = noteJson(u.id, id);
            if (note != null) notesOf.add(id, note);
            body.append("<div class=\"q\" id=\"q").append(id).append("\"><p>").append(++n).append(". ")
                    .append(Pages.escape(text(q.get("title")))).append("</p>");
            String type = q.get("type").getAsString();
            if (q.has("options")) {
                String input = type.equals("MultiChoiceQuestionDoc") ? "checkbox" : "radio";
                for (Map.Entry<String, JsonElement> o : q.getAsJsonObject("options").entrySet()) {
                    body.append("<label><input type=\"").append(input).append("\" name=\"a").append(id).append("\" value=\"")
                            .append(o.getKey()).append("\">").append(o.getKey()).append(". ")
                            .append(Pages.escape(text(o.getValue()))).append("</label><br>");
                }
                body.append("<button onclick=\"answer('").append(id).append("','')\">提交</button>");
            } else if (type.equals("GapFillQuestionDoc")) {
                body.append("<input id=\"t").append(id).append("\"> <button onclick=\"answer('").append(id).append("','')\">提交</button>");
            } else {
                body.append("<textarea id=\"t").append(id).append("\"></textarea><br><button onclick=\"answer('").append(id)
                        .append("','1')\">我做对了</button> <button onclick=\"answer('").append(id).append("','0')\">我做错了</button>");
            }
            body.append(" <a href=\"javascript:note('").append(id).append("')\">").append(note == null ? "写笔记" : "改笔记")
                    .append("</a> <a href=\"javascript:favorite('").append(id).append("')\" id=\"f").append(id).append("\">")
                    .append(fav.containsKey(id) ? "已收藏" : "收藏").append("</a><p id=\"r").append(id).append("\"></p></div>");
        }
        String script = "var USER = " + js(u.id) + ", NOTES = " + js(notesOf) + ", START = new Date().getTime();\n"
                + "function answer(id, self) { var t = document.getElementById('t' + id), v = '';\n"
                + " if (t) v = t.value; else { var c = document.getElementsByName('a' + id); for (var i = 0; i < c.length; i++) if (c[i].checked) v += c[i].value; }\n"
                + " post('/page/answer', {user_id: USER, question_id: id, answer: v, self: self, seconds: Math.round((new Date().getTime() - START) / 1000)},"
                + " function (r) { document.getElementById('r' + id).innerText = r.status != 200 ? r.data : r.data.correct ? '回答正确' : '回答错误，正确答案：' + r.data.answer; START = new Date().getTime(); }); }\n"
                + "function favorite(id) { post('/page/favorite', {user_id: USER, question_id: id}, function (r) { document.getElementById('f' + id).innerText = r.data ? '已收藏' : '收藏'; }); }\n"
                + "function note(id) { if (NOTES[id]) contact.changeNotes(JSON.stringify(NOTES[id]), id); else contact.addNotes(id); }\n"
                + "function reLoad() { location.reload(); }\n"
                + "function setInfoUrl() { contact.exitPage(); }\n";
        return Reply.html(Pages.page(title, body.toString(), script));
    }

    /** An answer given on a web practice page: scored and stored. */
    private Reply answer(Request r) {
        User u = store.byId(r.get("user_id", ""));
        JsonObject q = store.find("questions", r.get("question_id", ""));
        if (u == null || q == null) return Reply.error("题目或用户不存在");
        if (objective(q) && blank(r.get("answer"))) return Reply.error("请先作答");
        Answer a = new Answer();
        a.userId = u.id;
        a.questionId = q.get("id").getAsString();
        a.keyPointId = q.get("keyPointId").getAsString();
        a.subjectId = q.get("subject_id").getAsString();
        a.rawAnswer = r.get("answer", "");
        a.correct = judge(q, a.rawAnswer, r.get("self"));
        a.seconds = Long.parseLong(r.get("seconds", "0").matches("\\d+") ? r.get("seconds", "0") : "0");
        a.source = "web";
        store.addAnswer(a);
        JsonObject d = new JsonObject();
        d.addProperty("correct", a.correct);
        d.addProperty("answer", correctAnswer(q));
        return Reply.ok(d);
    }

    /** Marks or unmarks a question as favourite; answers whether it is marked now. */
    private Reply favorite(Request r) {
        User u = store.byId(r.get("user_id", ""));
        if (u == null || store.find("questions", r.get("question_id", "")) == null) return Reply.error("题目或用户不存在");
        Map<String, Long> fav = store.favorites.computeIfAbsent(u.id, k -> new ConcurrentHashMap<>());
        boolean on = fav.remove(r.get("question_id")) == null;
        if (on) fav.put(r.get("question_id"), System.currentTimeMillis());
        return Reply.ok(on);
    }

    // ---- offline ----

    private Reply offlineSet(Request r) {
        User u = store.byId(r.get("user_id", ""));
        String subject = r.get("subject_id", "");
        if (u == null) return Reply.html(Pages.page("出错了", "<p>用户不存在，请重新登录</p>", "function setInfoUrl() { contact.exitPage(); }"));
        StringBuilder body = new StringBuilder("<h3>下载离线考点</h3><p>离线做题时间：<span id=\"time\">")
                .append(Pages.escape(offlineTimes.getOrDefault(u.id, "未设置")))
                .append("</span> <a href=\"javascript:contact.goNext()\">设置时间</a></p>");
        for (JsonElement e : store.seedArray("keyPoints")) {
            JsonObject k = e.getAsJsonObject();
            if (!k.get("subject_id").getAsString().equals(subject)) continue;
            String id = k.get("id").getAsString();
            body.append("<p>").append(Pages.escape(k.get("name").getAsString())).append("（").append(k.getAsJsonArray("questions").size())
                    .append("题） <a href=\"javascript:download('").append(id).append("')\">下载</a></p>");
        }
        String script = "var USER = " + js(u.id) + ", SUBJECT = " + js(subject) + ";\n"
                + "function download(id) { contact.openDialog(); var x = new XMLHttpRequest();"
                + " x.open('GET', '/api/offline/package?user_id=' + USER + '&subject_id=' + SUBJECT + '&key_point_id=' + id);"
                + " x.onload = function () { contact.closeDialog(); contact.saveOfflineData(x.responseText); }; x.send(); }\n"
                + "function setOfflineTime(t) { post('/api/offline/time', {user_id: USER, time: t}, function (r) {"
                + " contact.closeDialog(); if (r.status == 200) document.getElementById('time').innerText = t; }); }\n"
                + "function setInfoUrl() { contact.exitPage(); }\n";
        return Reply.html(Pages.page("下载离线考点", body.toString(), script));
    }

    /** The question page WmThirdActivity shows offline: self-contained, it hands the answer to contact.nextPage. */
    static String offlineQuestion(JsonObject q, int index, int count) {
        String id = q.get("id").getAsString(), type = q.get("type").getAsString();
        StringBuilder body = new StringBuilder("<p>第" + index + "/" + count + "题</p><p>" + Pages.escape(text(q.get("title"))) + "</p>");
        if (q.has("options")) {
            for (Map.Entry<String, JsonElement> o : q.getAsJsonObject("options").entrySet()) {
                body.append("<label><input type=\"").append(type.equals("MultiChoiceQuestionDoc") ? "checkbox" : "radio")
                        .append("\" name=\"a\" value=\"").append(o.getKey()).append("\">").append(o.getKey()).append(". ")
                        .append(Pages.escape(text(o.getValue()))).append("</label><br>");
            }
            body.append("<button onclick=\"done('')\">下一题</button>");
        } else if (objective(q)) {
            body.append("<input id=\"t\"> <button onclick=\"done('')\">下一题</button>");
        } else {
            body.append("<textarea id=\"t\"></textarea><p>参考答案见报告。</p><button onclick=\"done('1')\">我做对了</button>"
                    + " <button onclick=\"done('0')\">我做错了</button>");
        }
        String script = "var ID = " + js(id) + ", TYPE = " + js(type) + ", ANSWER = " + js(objective(q) ? correctAnswer(q) : "") + ";\n"
                + "function norm(s, letters) { s = s.replace(/[\\s,]/g, '').toUpperCase(); return letters ? s.split('').sort().join('') : s; }\n"
                + "function done(self) { var t = document.getElementById('t'), v = '';\n"
                + " if (t) v = t.value; else { var c = document.getElementsByName('a'); for (var i = 0; i < c.length; i++) if (c[i].checked) v += c[i].value; }\n"
                + " var ok = self ? self == '1' : norm(v, TYPE != 'GapFillQuestionDoc') == norm(ANSWER, TYPE != 'GapFillQuestionDoc');\n"
                + " contact.nextPage(ok ? '1' : '0', ID, TYPE, v); }\n"
                + "function setInfoUrl() { contact.exitPage(); }\n";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + body + "<script>" + script + "</script></body></html>";
    }

    /** A key point's package for saveOfflineData; its answers come back under exam_answer_id. */
    private Reply offlinePackage(Request r) {
        User u = store.byId(r.get("user_id", ""));
        JsonObject k = store.find("keyPoints", r.get("key_point_id", ""));
        if (u == null) return Reply.error("用户不存在，请重新登录");
        if (k == null || !k.get("subject_id").getAsString().equals(r.get("subject_id"))) return Reply.error("该科目没有这个考点");
        OfflineExam exam = new OfflineExam();
        exam.id = next();
        exam.userId = u.id;
        exam.subjectId = r.get("subject_id");
        exam.keyPointId = k.get("id").getAsString();
        exam.questions = new ArrayList<>();
        JsonArray data = new JsonArray();
        JsonArray ids = k.getAsJsonArray("questions");
        for (JsonElement e : ids) {
            JsonObject q = store.find("questions", e.getAsString());
            exam.questions.add(e.getAsString());
            JsonObject o = new JsonObject();
            o.addProperty("question_id", e.getAsString());
            o.addProperty("question_type", q.get("type").getAsString());
            o.addProperty("correct_answer", correctAnswer(q));
            o.addProperty("data", offlineQuestion(q, data.size() + 1, ids.size()));
            data.add(o);
        }
        exams.put(exam.id, exam);
        JsonObject d = new JsonObject();
        d.addProperty("key_point_id", exam.keyPointId);
        d.addProperty("key_point_name", k.get("name").getAsString());
        d.addProperty("exam_answer_id", exam.id);
        d.addProperty("subject_id", exam.subjectId);
        d.addProperty("count", String.valueOf(data.size()));
        d.add("question_data", data);
        return Reply.ok(d);
    }

    private Reply offlineTime(Request r) {
        User u = store.byId(r.get("user_id", ""));
        if (u == null || time(r.get("time", "")) < 0) return Reply.error("时间无效");
        offlineTimes.put(u.id, r.get("time"));
        return Reply.ok("OK");
    }

    private OfflineExam exam(Request r) {
        OfflineExam e = exams.get(r.get("exam_answer_id", ""));
        return e != null && e.userId.equals(r.get("user_id")) ? e : null;
    }

    /** The app saved the package: the practice counts from begin_at. */
    private Reply offlineSuccess(Request r) {
        OfflineExam e = exam(r);
        if (e == null || !e.keyPointId.equals(r.get("key_point_id"))) return Reply.error("离线考点不存在");
        e.beginAt = r.get("begin_at");
        e.mac = r.get("mac");
        return Reply.ok("OK");
    }

    /** The stored offline answers: scored, stored as the user's answers, and a report whose url the app opens. */
    private Reply offlineAnswers(Request r) {
        OfflineExam e = exam(r);
        if (e == null) return Reply.error("离线考点不存在");
        JsonArray list;
        try {
            list = JsonParser.parseString(r.get("data", "")).getAsJsonArray();
        } catch (Exception ex) {
            return Reply.error("答案格式错误");
        }
        Report rep = new Report();
        rep.id = next();
        rep.keyPointName = store.find("keyPoints", e.keyPointId).get("name").getAsString();
        rep.total = e.questions.size();
        Map<String, JsonObject> latest = new LinkedHashMap<>();
        for (JsonElement el : list) {
            JsonObject o = el.getAsJsonObject();
            String qid = o.has("question_id") ? o.get("question_id").getAsString() : "";
            if (e.questions.contains(qid)) latest.put(qid, o);
        }
        for (Map.Entry<String, JsonObject> en : latest.entrySet()) {
            String qid = en.getKey();
            JsonObject o = en.getValue();
            JsonObject q = store.find("questions", qid);
            Answer a = new Answer();
            a.userId = e.userId;
            a.questionId = qid;
            a.keyPointId = e.keyPointId;
            a.subjectId = e.subjectId;
            a.rawAnswer = o.has("raw_answer") ? o.get("raw_answer").getAsString() : "";
            a.correct = judge(q, a.rawAnswer, o.has("is_correct") ? o.get("is_correct").getAsString() : "");
            long start = time(o.has("start_time") ? o.get("start_time").getAsString() : ""), end = time(o.has("end_time") ? o.get("end_time").getAsString() : "");
            a.seconds = start > 0 && end >= start ? (end - start) / 1000 : 0;
            a.source = "offline:" + e.id;
            store.addAnswer(a);
            rep.answered++;
            if (a.correct) rep.correct++;
            rep.seconds += a.seconds;
            rep.items.add(new String[] {text(q.get("title")), a.rawAnswer, correctAnswer(q), a.correct ? "1" : "0"});
        }
        if (rep.answered == 0) return Reply.error("没有可提交的答案");
        reports.put(rep.id, rep);
        JsonObject o = new JsonObject();
        o.addProperty("status", 200);
        o.addProperty("url", "/page/offlinereport/" + rep.id);
        o.addProperty("data", rep.correct + "/" + rep.total);
        return new Reply(200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private Reply offlineReport(Request r) {
        Report rep = reports.get(r.rest);
        if (rep == null) return Reply.notFound();
        StringBuilder body = new StringBuilder("<h3>离线练习报告：" + Pages.escape(rep.keyPointName) + "</h3><p id=\"score\">共" + rep.total
                + "题，作答" + rep.answered + "题，答对" + rep.correct + "题，正确率" + (rep.correct * 100 / rep.total) + "%，用时"
                + rep.seconds + "秒</p>");
        for (String[] it : rep.items) {
            body.append("<p>").append(Pages.escape(it[0])).append("<br>你的答案：").append(Pages.escape(it[1])).append("　正确答案：")
                    .append(Pages.escape(it[2])).append("　").append(it[3].equals("1") ? "正确" : "错误").append("</p>");
        }
        body.append("<p><a href=\"javascript:contact.share()\">分享</a> <a href=\"javascript:contact.goDataPage()\">资料</a></p>");
        return Reply.html(Pages.page("离线练习报告", body.toString(), "function setInfoUrl() { contact.exitPage(); }\n"));
    }

    // ---- notes ----

    /** The values of a repeated part (name, name#2, ...); Request keeps each of them. */
    private static List<String> all(Map<String, ?> map, String name) {
        List<String> keys = new ArrayList<>();
        for (int i = 1; map.containsKey(i == 1 ? name : name + "#" + i); i++) keys.add(i == 1 ? name : name + "#" + i);
        return keys;
    }

    /** Keeps the uploaded pictures of the part and answers their paths. */
    private List<String> upload(String dir, Request r, String part) {
        List<String> paths = new ArrayList<>();
        for (String key : all(r.files, part)) {
            if (r.files.get(key).length == 0) continue;
            String name = r.fileNames.get(key);
            String path = "/upload/" + dir + "/" + next() + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg");
            uploads.put(path, r.files.get(key));
            paths.add(path);
        }
        return paths;
    }

    /** Adds or changes the note of a question: text, new pictures, pictures to delete. */
    private Reply addNotes(Request r) {
        User u = store.byId(r.get("user_id", ""));
        String qid = r.get("question_id", "");
        if (u == null || store.find("questions", qid) == null) return Reply.error("题目或用户不存在");
        Note n = notes.computeIfAbsent(u.id, k -> new ConcurrentHashMap<>()).computeIfAbsent(qid, k -> new Note());
        n.description = r.get("description", "");
        n.time = System.currentTimeMillis();
        for (String key : all(r.params, "delete[]")) {
            if (n.images.remove(r.get(key))) uploads.remove(r.get(key));
        }
        n.images.addAll(upload("notes", r, "images[]"));
        if (blank(n.description) && n.images.isEmpty()) notes.get(u.id).remove(qid);
        return Reply.ok("OK");
    }

    // ---- help ----

    private Reply helpSend(Request r) {
        User u = store.byId(r.get("userId", ""));
        if (u == null) return Reply.error("用户不存在，请重新登录");
        if (store.find("subjects", r.get("subjectId", "")) == null) return Reply.error("请选择科目");
        if (blank(r.get("type"))) return Reply.error("请选择类型");
        Ticket t = new Ticket();
        t.id = next();
        t.userId = u.id;
        t.subjectId = r.get("subjectId");
        t.type = r.get("type");
        t.description = r.get("description", "");
        t.images.addAll(upload("help", r, "images[]"));
        if (t.images.isEmpty()) return Reply.error("请选择图片");
        synchronized (tickets) {
            tickets.add(t);
        }
        return Reply.ok("OK");
    }

    public List<Ticket> ticketsOf(String userId) {
        List<Ticket> list = new ArrayList<>();
        synchronized (tickets) {
            for (Ticket t : tickets) if (t.userId.equals(userId)) list.add(t);
        }
        return list;
    }

    static String ticketType(String type) {
        return "1".equals(type) ? "题目不会做" : "2".equals(type) ? "知识点不懂" : type;
    }

    private Reply helpList(Request r) {
        String user = r.get("userId", "");
        StringBuilder body = new StringBuilder("<h3>我的求助</h3>");
        List<Ticket> list = ticketsOf(user);
        if (list.isEmpty()) body.append("<p id=\"empty\">还没有求助</p>");
        for (Ticket t : list) {
            body.append("<p><a href=\"/page/helpdel?userId=").append(Pages.escape(user)).append("&amp;ticketId=").append(t.id)
                    .append("&amp;index=1\">").append(Pages.escape(store.find("subjects", t.subjectId).get("name").getAsString()))
                    .append(" · ").append(Pages.escape(ticketType(t.type))).append("：").append(Pages.escape(t.description))
                    .append("</a> 待解答</p>");
        }
        return Reply.html(Pages.page("我的求助", body.toString(), "function setInfoUrl() { contact.exitPage(); }\n"));
    }

    private Ticket ticket(Request r) {
        for (Ticket t : ticketsOf(r.get("userId", ""))) if (t.id.equals(r.get("ticketId"))) return t;
        return null;
    }

    private Reply helpDetail(Request r) {
        Ticket t = ticket(r);
        String back = "function setInfoUrl() { if (history.length > 1) contact.goBack(); else contact.exitPage(); }\n";
        if (t == null) return Reply.html(Pages.page("求助", "<p>求助不存在或已删除</p>", back));
        StringBuilder body = new StringBuilder("<h3>" + Pages.escape(ticketType(t.type)) + "</h3><p>" + Pages.escape(t.description) + "</p>");
        for (String p : t.images) body.append("<img src=\"").append(p).append("\" width=\"200\"><br>");
        body.append("<p>待解答</p><button onclick=\"del()\">删除求助</button> <a href=\"javascript:setInfoUrl()\">返回</a>");
        String script = "function del() { post('/page/helpdel', {userId: " + js(t.userId) + ", ticketId: " + js(t.id) + "}, function (r) {"
                + " location.href = '/page/helplist?userId=' + " + js(t.userId) + "; }); }\n" + back;
        return Reply.html(Pages.page("求助详情", body.toString(), script));
    }

    private Reply helpDelete(Request r) {
        Ticket t = ticket(r);
        if (t == null) return Reply.error("求助不存在或已删除");
        synchronized (tickets) {
            tickets.remove(t);
        }
        for (String p : t.images) uploads.remove(p);
        return Reply.ok("OK");
    }

    // ---- printable notes ----

    /** Counts of the user's favourite, wrong and noted questions of the subject in the range; mail: the questions. */
    private Reply printInfo(Request r, List<String> mail) {
        User u = store.byId(r.get("user_id", ""));
        long from = time(r.get("date_from", "")), to = time(r.get("date_to", ""));
        if (u == null) return Reply.error("用户不存在，请重新登录");
        if (from < 0 || to < from) return Reply.error("日期无效");
        String subject = r.get("subject_id", ""), type = r.get("type", "all");
        Set<String> wrong = "favorite".equals(type) ? new LinkedHashSet<>() : store.wrongQuestions(u.id, subject, from, to);
        Set<String> fav = new LinkedHashSet<>(), noted = new LinkedHashSet<>();
        if (!"error".equals(type)) {
            for (Map.Entry<String, Long> e : store.favorites.getOrDefault(u.id, new LinkedHashMap<>()).entrySet()) {
                if (e.getValue() >= from && e.getValue() <= to && inSubject(e.getKey(), subject)) fav.add(e.getKey());
            }
        }
        for (Map.Entry<String, Note> e : notes.getOrDefault(u.id, new LinkedHashMap<>()).entrySet()) {
            if (e.getValue().time >= from && e.getValue().time <= to && inSubject(e.getKey(), subject)
                    && ("all".equals(type) || wrong.contains(e.getKey()) || fav.contains(e.getKey()))) noted.add(e.getKey());
        }
        Set<String> all = new LinkedHashSet<>(wrong);
        all.addAll(fav);
        all.addAll(noted);
        if (mail != null) mail.addAll(all);
        JsonObject d = new JsonObject();
        d.addProperty("favoriteQuestionCount", String.valueOf(fav.size()));
        d.addProperty("errorQuestionCount", String.valueOf(wrong.size()));
        d.addProperty("notesQuestionCount", String.valueOf(noted.size()));
        d.addProperty("paperA4Num", String.valueOf((all.size() + 2) / 3));
        return Reply.ok(d);
    }

    private boolean inSubject(String questionId, String subject) {
        JsonObject q = store.find("questions", questionId);
        return q != null && q.get("subject_id").getAsString().equals(subject);
    }

    private Reply printDownload(Request r) {
        String to = r.get("email", "");
        if (!to.matches("^[\\w.-]+@[\\w-]+(\\.[\\w-]+)+$")) return Reply.error("邮箱格式不正确");
        List<String> ids = new ArrayList<>();
        Reply info = printInfo(r, ids);
        if (info.code != 200) return info;
        if (ids.isEmpty()) return Reply.error("所选日期内没有可下载的题目");
        StringBuilder body = new StringBuilder();
        int n = 0;
        for (String id : ids) {
            JsonObject q = store.find("questions", id);
            body.append(++n).append(". ").append(text(q.get("title"))).append("\n答案：").append(correctAnswer(q)).append("\n");
            Note note = notes.getOrDefault(r.get("user_id"), new LinkedHashMap<>()).get(id);
            if (note != null) body.append("笔记：").append(note.description).append("\n");
        }
        synchronized (mails) {
            mails.add(new String[] {to, "装订版笔记 " + r.get("date_from") + " 至 " + r.get("date_to"), body.toString()});
        }
        System.out.println("[mail stand-in] printable notes to " + to);
        return Reply.ok("OK");
    }

    // ---- lucky card ----

    private Reply luckyCardPage(Request r) {
        String body = "<h3>恭喜你获得幸运卡！</h3><p>填写收件信息，我们会把礼品寄给你。</p>"
                + "<p><input id=\"tel\" placeholder=\"联系电话\"></p><p><input id=\"name\" placeholder=\"姓名\"></p>"
                + "<p><input id=\"address\" placeholder=\"邮寄地址\"></p>"
                + "<p><button onclick=\"submit()\">提交</button> <a href=\"javascript:contact.finish()\">关闭</a></p>";
        return Reply.html(Pages.page("幸运卡", body, "function v(id) { return document.getElementById(id).value; }\n"
                + "function submit() { contact.Submit(v('tel'), v('name'), v('address')); }\n"));
    }

    /** Claims a lucky card: answers exactly OK, which is all the app checks. */
    private Reply luckyCardGet(Request r) {
        User u = store.byToken(r.get("token"));
        if (u == null) return Reply.error("请重新登录");
        if (blank(r.rest) || !r.get("tel", "").matches("[0-9]+") || blank(r.get("name")) || blank(r.get("address"))) {
            return Reply.error("信息不完整");
        }
        if (luckyCards.putIfAbsent(u.id + "/" + r.rest, new String[] {r.get("tel"), r.get("name"), r.get("address")}) != null) {
            return Reply.error("这张幸运卡已经领取过了");
        }
        return new Reply(200, "text/plain; charset=utf-8", "OK".getBytes(StandardCharsets.UTF_8));
    }
}
