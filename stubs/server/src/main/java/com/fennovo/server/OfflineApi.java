/*
 * Serves offline-practice endpoints registered on the Server in the constructor, with no
 * persistence beyond in-memory collections. routineWork counts answers and wrong answers per key
 * point and compares wrong shares by cross-multiplication to pick the weakest point. It then
 * creates an exam through ExamApi with previously wrong questions first and caches it per user and
 * key point under the missions lock, so a repeat fetch returns the same mission. Bug reports are
 * appended under their own lock. Every image request under the question path returns the same
 * fixed PNG bytes.
 */
package com.fennovo.server;

import com.fennovo.server.Store.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The older native version's calls: a key point's subject for offline practice, the daily mission
 * (picked from the user's weak key points), crash reports, and the questions' pictures.
 */
public class OfflineApi {

    /** A 1x1 PNG: the picture of every question image. */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    private final Store store;
    private final ExamApi exams;
    /** userId → keyPointId → the mission given for it, so a fetch repeats the open mission. */
    private final Map<String, Map<String, JsonObject>> missions = new LinkedHashMap<>();
    /** Crash reports as posted: platform, version, info. */
    private final List<Map<String, String>> bugReports = new ArrayList<>();

    OfflineApi(Server server) {
        this.store = server.store;
        this.exams = server.exams;
        server.route("GET", "/api/subject/", this::subject);
        server.route("GET", "/api/routinework/", this::routineWork);
        server.route("POST", "/api/bugreport", this::bugReport);
        server.route("GET", "/static/question/", r -> new Reply(200, "image/png", PNG));
    }

    private Reply subject(Request r) {
        JsonObject kp = store.find("keyPoints", r.rest);
        if (kp == null) return Reply.error("没有这个知识点");
        JsonObject d = new JsonObject();
        d.addProperty("subject_id", kp.get("subject_id").getAsString());
        return Reply.ok(d);
    }

    /**
     * The weakest key point: the one with the lowest share of right answers among those the user
     * answered wrong at least once. examAnswerId 0 means no mission.
     */
    private Reply routineWork(Request r) {
        User u = store.byToken(r.get("token"));
        if (u == null) return Reply.error("请先登录");
        Map<String, int[]> counts = new LinkedHashMap<>();
        for (Store.Answer a : store.answersOf(u.id)) {
            if (a.keyPointId == null) continue;
            int[] c = counts.computeIfAbsent(a.keyPointId, k -> new int[2]);
            c[0]++;
            if (!a.correct) c[1]++;
        }
        String weakest = null;
        for (Map.Entry<String, int[]> c : counts.entrySet()) {
            int[] v = c.getValue();
            if (v[1] > 0 && store.find("keyPoints", c.getKey()) != null
                    && (weakest == null || v[1] * counts.get(weakest)[0] > counts.get(weakest)[1] * v[0])) {
                weakest = c.getKey();
            }
        }
        JsonObject d = new JsonObject();
        if (weakest == null) {
            d.addProperty("examAnswerId", 0);
            return Reply.ok(d);
        }
        synchronized (missions) {
            Map<String, JsonObject> given = missions.computeIfAbsent(u.id, k -> new LinkedHashMap<>());
            JsonObject old = given.get(weakest);
            if (old != null) return Reply.ok(old);
            List<String> wrongFirst = new ArrayList<>();
            for (Store.Answer a : store.answersOf(u.id)) {
                if (weakest.equals(a.keyPointId) && !a.correct && !wrongFirst.contains(a.questionId)) wrongFirst.add(a.questionId);
            }
            for (JsonElement q : store.find("keyPoints", weakest).getAsJsonArray("questions")) {
                if (!wrongFirst.contains(q.getAsString())) wrongFirst.add(q.getAsString());
            }
            d.addProperty("examAnswerId", Integer.parseInt(exams.create(u.id, null, wrongFirst).id));
            given.put(weakest, d);
        }
        int[] c = counts.get(weakest);
        JsonObject kp = store.find("keyPoints", weakest);
        String subjectId = kp.get("subject_id").getAsString();
        d.addProperty("subjectId", Integer.parseInt(subjectId));
        d.addProperty("subjectName", store.find("subjects", subjectId).get("name").getAsString());
        d.addProperty("keyPointName", kp.get("name").getAsString());
        d.addProperty("keyPointExerciseTotalCount", c[0]);
        d.addProperty("keyPointExerciseFailedCount", c[1]);
        JsonArray years = kp.getAsJsonArray("years");
        int presence = 0, present = 0;
        for (JsonElement y : years) {
            int n = y.getAsJsonObject().get("count").getAsInt();
            presence += n;
            if (n > 0) present++;
        }
        d.addProperty("keyPointPresenceCount", presence);
        d.addProperty("keyPointPresenceRatio", years.size() == 0 ? 0 : present / (double) years.size());
        d.addProperty("keyPointCapacity", (c[0] - c[1]) / (double) c[0]);
        Map<String, JsonObject> types = new LinkedHashMap<>();
        int total = 0, count = 0;
        for (JsonElement id : kp.getAsJsonArray("questions")) {
            JsonObject q = store.find("questions", id.getAsString());
            int score = q.get("score").getAsInt();
            JsonObject t = types.computeIfAbsent(q.get("type").getAsString(), k -> {
                JsonObject o = new JsonObject();
                o.addProperty("name", ExamApi.typeName(k));
                o.addProperty("type", k);
                o.addProperty("count", 0);
                JsonArray range = new JsonArray();
                range.add(score);
                range.add(score);
                o.add("scoreRange", range);
                return o;
            });
            t.addProperty("count", t.get("count").getAsInt() + 1);
            JsonArray range = t.getAsJsonArray("scoreRange");
            range.set(0, new JsonPrimitive(Math.min(range.get(0).getAsInt(), score)));
            range.set(1, new JsonPrimitive(Math.max(range.get(1).getAsInt(), score)));
            total += score;
            count++;
        }
        d.addProperty("questionCount", count);
        JsonArray info = new JsonArray();
        types.values().forEach(info::add);
        d.add("questionTypeInfo", info);
        d.addProperty("targetScore", kp.get("targetScore").getAsInt());
        d.addProperty("keyPointTargetStatus", Math.min(1, kp.get("targetScore").getAsInt() / 150.0));
        d.addProperty("keyPointTotalScore", total);
        return Reply.ok(d);
    }

    private Reply bugReport(Request r) {
        String info = r.get("info");
        if (AccountApi.blank(r.get("platform")) || AccountApi.blank(info)) return Reply.error("信息不完整");
        Map<String, String> report = new LinkedHashMap<>();
        report.put("platform", r.get("platform"));
        report.put("version", r.get("version", ""));
        report.put("info", info);
        synchronized (bugReports) {
            bugReports.add(report);
        }
        return Reply.ok("ok");
    }
}
