package com.fennovo.server;

import com.fennovo.server.Store.Answer;
import com.fennovo.server.Store.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Learn targets and their key points. A subject's targets are the seed "targets"; the key points of a
 * target are the subject's seed keyPoints whose targetScore is at most the target's. A key point's
 * completeness is the share of its questions the user has answered right; the target asks each of its
 * key points to reach its "mastery", and the current score toward a target is that share of the way.
 */
public class TargetApi {
    private final Store store;
    /** userId + ":" + subjectId → the target score the user chose. */
    private final Map<String, Integer> chosen = new ConcurrentHashMap<>();

    TargetApi(Server server) {
        this.store = server.store;
        server.route("GET", "/api/studycenter/target", r -> withUser(r, this::studyCenter));
        server.route("GET", "/api/targets", r -> withUser(r, this::targetList));
        server.route("POST", "/api/targets/add", r -> withUser(r, this::addTarget));
        server.route("GET", "/api/keypoints", r -> withUser(r, this::keyPointList));
        server.route("GET", "/api/keypoint/", r -> withUser(r, this::keyPointInfo));
    }

    private interface UserHandler {
        Reply handle(Request r, User u, String subjectId);
    }

    private Reply withUser(Request r, UserHandler h) {
        User u = store.byToken(r.get("token"));
        if (u == null) return Reply.error("请先登录");
        return h.handle(r, u, r.get("subject_id", "文".equals(u.subjectFlag) ? "28" : "27"));
    }

    private JsonArray targets(String subjectId) {
        JsonArray list = new JsonArray();
        for (JsonElement e : store.seedArray("targets")) {
            if (e.getAsJsonObject().get("subject_id").getAsString().equals(subjectId)) list.add(e);
        }
        return list;
    }

    private JsonObject target(String subjectId, int score) {
        for (JsonElement e : targets(subjectId)) {
            if (e.getAsJsonObject().get("targetScore").getAsInt() == score) return e.getAsJsonObject();
        }
        return null;
    }

    private int current(User u, String subjectId) {
        JsonArray list = targets(subjectId);
        Integer t = chosen.get(u.id + ":" + subjectId);
        return t != null ? t : list.size() == 0 ? 0 : list.get(0).getAsJsonObject().get("targetScore").getAsInt();
    }

    /** The key points of the target, each with the user's state: id, name, desc, type, completeness, doTimes, lastDate. */
    private JsonArray keyPoints(User u, String subjectId, JsonObject target) {
        int score = target.get("targetScore").getAsInt();
        double mastery = target.get("mastery").getAsDouble();
        int current = current(u, subjectId);
        List<Answer> answers = store.answersOf(u.id);
        JsonArray list = new JsonArray();
        for (JsonElement e : store.seedArray("keyPoints")) {
            JsonObject kp = e.getAsJsonObject();
            int level = kp.get("targetScore").getAsInt();
            if (!kp.get("subject_id").getAsString().equals(subjectId) || level > score) continue;
            String id = kp.get("id").getAsString();
            Set<String> right = new HashSet<>();
            int times = 0;
            long last = 0;
            for (Answer a : answers) {
                if (!id.equals(a.keyPointId)) continue;
                times++;
                last = Math.max(last, a.time);
                if (a.correct) right.add(a.questionId);
            }
            int completeness = Math.min(100, right.size() * 100 / Math.max(1, kp.getAsJsonArray("questions").size()));
            JsonObject o = new JsonObject();
            o.addProperty("keyPointId", id);
            o.addProperty("keyPointName", kp.get("name").getAsString());
            o.addProperty("desc", kp.get("desc").getAsString());
            o.addProperty("type", level > current ? "locked" : times == 0 ? "new"
                    : completeness >= mastery * 100 ? "passed" : "exercised");
            o.addProperty("completeness", completeness);
            o.addProperty("doTimes", String.valueOf(times));
            o.addProperty("lastDate", last == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd").format(new Date(last)));
            list.add(o);
        }
        return list;
    }

    /** A target as the app's LearnTarget reads it; the current score is the target times the share of mastery reached. */
    private JsonObject learnTarget(User u, String subjectId, JsonObject target, boolean withKeyPoints) {
        int score = target.get("targetScore").getAsInt();
        double mastery = target.get("mastery").getAsDouble() * 100;
        JsonArray kps = keyPoints(u, subjectId, target);
        double reached = 0;
        for (JsonElement e : kps) reached += Math.min(mastery, e.getAsJsonObject().get("completeness").getAsInt()) / mastery;
        int currentScore = kps.size() == 0 ? 0 : (int) Math.floor(score * reached / kps.size() + 1e-9);
        JsonObject subject = store.find("subjects", subjectId);
        JsonObject o = new JsonObject();
        o.addProperty("targetScore", String.valueOf(score));
        o.addProperty("currentScore", String.valueOf(currentScore));
        o.addProperty("subjectName", subject == null ? "" : subject.get("name").getAsString());
        o.addProperty("desc", target.get("desc").getAsString());
        o.addProperty("disable", currentScore >= score ? "1" : "0");
        if (withKeyPoints) o.add("keyPointList", kps);
        return o;
    }

    private Reply studyCenter(Request r, User u, String subjectId) {
        JsonArray data = new JsonArray();
        JsonObject target = target(subjectId, current(u, subjectId));
        if (target != null) data.add(learnTarget(u, subjectId, target, true));
        return Reply.ok(data);
    }

    private Reply targetList(Request r, User u, String subjectId) {
        JsonArray list = new JsonArray();
        for (JsonElement e : targets(subjectId)) list.add(learnTarget(u, subjectId, e.getAsJsonObject(), false));
        JsonObject data = new JsonObject();
        data.addProperty("currentTargetScore", String.valueOf(current(u, subjectId)));
        data.add("targetList", list);
        return Reply.ok(data);
    }

    private Reply addTarget(Request r, User u, String subjectId) {
        int score;
        try {
            score = Integer.parseInt(r.get("targetScore", ""));
        } catch (NumberFormatException e) {
            return Reply.error("目标分数不对");
        }
        if (target(subjectId, score) == null) return Reply.error("没有这个目标");
        chosen.put(u.id + ":" + subjectId, score);
        return Reply.ok("ok");
    }

    private Reply keyPointList(Request r, User u, String subjectId) {
        JsonObject target;
        try {
            target = target(subjectId, Integer.parseInt(r.get("targetScore", "")));
        } catch (NumberFormatException e) {
            target = null;
        }
        if (target == null) return Reply.error("没有这个目标");
        JsonObject data = new JsonObject();
        data.addProperty("desc", target.get("desc").getAsString());
        data.add("keyPointList", keyPoints(u, subjectId, target));
        return Reply.ok(data);
    }

    /** A key point: children, must-look text, the mastery the target asks and each year's share of the subject's key-point score. */
    private Reply keyPointInfo(Request r, User u, String ignored) {
        JsonObject kp = store.find("keyPoints", r.rest);
        if (kp == null) return Reply.error("没有这个考点");
        String subjectId = kp.get("subject_id").getAsString();
        int score;
        try {
            score = Integer.parseInt(r.get("targetScore", ""));
        } catch (NumberFormatException e) {
            score = 0;
        }
        JsonObject target = target(subjectId, score);
        if (target == null) target = target(subjectId, score = current(u, subjectId));
        JsonArray years = new JsonArray();
        for (JsonElement e : kp.getAsJsonArray("years")) {
            JsonObject y = e.getAsJsonObject();
            int total = 0;
            for (JsonElement k : store.seedArray("keyPoints")) {
                if (!k.getAsJsonObject().get("subject_id").getAsString().equals(subjectId)) continue;
                for (JsonElement ky : k.getAsJsonObject().getAsJsonArray("years")) {
                    if (ky.getAsJsonObject().get("year").equals(y.get("year"))) total += ky.getAsJsonObject().get("score").getAsInt();
                }
            }
            JsonObject o = new JsonObject();
            o.add("year", y.get("year"));
            o.addProperty("percent", Math.round(y.get("score").getAsInt() * 100.0 / Math.max(1, total)) + "%");
            years.add(o);
        }
        JsonObject row = new JsonObject();
        row.add("name", kp.get("name"));
        row.add("years", years);
        JsonArray table = new JsonArray();
        table.add(row);
        JsonObject data = new JsonObject();
        data.add("keyPointName", kp.get("name"));
        data.addProperty("targetScore", score);
        data.addProperty("keyPointTargetStatus", target == null ? 0 : target.get("mastery").getAsDouble());
        data.add("childrenKeyPoints", kp.has("children") ? kp.get("children") : new JsonArray());
        data.add("mustLook", kp.get("mustLook"));
        data.add("keyPointsYearInfo", table);
        return Reply.ok(data);
    }
}
