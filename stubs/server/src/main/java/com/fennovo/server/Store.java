package com.fennovo.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** The stand-in backend's data, in memory: the seed data and the accounts made while it runs. */
public class Store {

    /** One account. */
    public static class User {
        public String id;
        public String phone = "";
        public String email = "";
        public String password;
        public String token = "";
        public String nickName = "";
        public String userInfoIsFull = "0";
        public String subjectFlag = "";
        public String registerTime;
        public final Map<String, String> bindings = new ConcurrentHashMap<>();
        public String cityId = "";
        public String provinceId = "";
        public int points;
    }

    /** One answer a user gave to a question, from any screen: the reports are computed from these. */
    public static class Answer {
        public String userId;
        public String questionId;
        public String keyPointId;
        public String subjectId;
        public String rawAnswer;
        public boolean correct;
        public long seconds;
        public long time = System.currentTimeMillis();
        /** Where it was given: "web", "exam:<examAnswerId>", "offline", ... */
        public String source;
    }

    public final JsonObject seed;
    /** The latest published release of the app (versionCode, versionName, updateLog), from the seed; a test may change it. */
    public final JsonObject release;
    public final List<User> users = new ArrayList<>();
    public final List<Answer> answers = new ArrayList<>();

    Store() {
        try (Reader reader = new InputStreamReader(Store.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("seed.json", e);
        }
        release = seed.getAsJsonObject("release");
    }

    public JsonArray seedArray(String name) {
        JsonElement e = seed.get(name);
        return e == null ? new JsonArray() : e.getAsJsonArray();
    }

    /** The seed entry of that id in the array of that name (keyPoints, questions, papers, ...), or null. */
    public JsonObject find(String array, String id) {
        for (JsonElement e : seedArray(array)) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("id").getAsString().equals(id)) return o;
        }
        return null;
    }

    public synchronized List<Answer> answersOf(String userId) {
        List<Answer> list = new ArrayList<>();
        for (Answer a : answers) if (a.userId.equals(userId)) list.add(a);
        return list;
    }

    public synchronized void addAnswer(Answer a) {
        answers.add(a);
    }

    /** Questions in the subject whose latest answer by the user is wrong, in the order they were last answered. */
    public synchronized Set<String> wrongQuestions(String userId, String subjectId, long from, long to) {
        Map<String, Boolean> last = new LinkedHashMap<>();
        for (Answer a : answersOf(userId)) {
            if (!subjectId.equals(a.subjectId) || a.time < from || a.time > to) continue;
            last.remove(a.questionId);
            last.put(a.questionId, a.correct);
        }
        Set<String> wrong = new LinkedHashSet<>();
        for (Map.Entry<String, Boolean> e : last.entrySet()) if (!e.getValue()) wrong.add(e.getKey());
        return wrong;
    }

    public synchronized User byToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (User u : users) if (token.equals(u.token)) return u;
        return null;
    }

    public synchronized User byId(String id) {
        for (User u : users) if (u.id.equals(id)) return u;
        return null;
    }

    /** Questions each user marked as favourite, from any screen (user id → question id → when it was marked). */
    public final Map<String, Map<String, Long>> favorites = new ConcurrentHashMap<>();
}
