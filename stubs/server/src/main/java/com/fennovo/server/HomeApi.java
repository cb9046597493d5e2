package com.fennovo.server;

import com.fennovo.server.Store.Answer;
import com.fennovo.server.Store.User;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The home tabs and settings: the pages of the four tabs, the key point page they open, the settings
 * page, and the news dot, usage log, share points, binding and latest release the tabs and settings call.
 */
public class HomeApi {

    /** One usage log entry: a login or logout of the app. */
    public static class LogEntry {
        public String userId, operation, longitude, latitude, version, devType, time;
    }

    /** Points for one completed share. */
    static final int SHARE_POINTS = 5;
    static final List<String> SHARE_TYPES = Arrays.asList("friendcircle", "qq", "qzone", "sina");
    static final List<String> BIND_TYPES = Arrays.asList("weibo", "weixin", "qq");

    public final List<LogEntry> logs = Collections.synchronizedList(new ArrayList<>());
    private final Store store;
    private final Server server;

    HomeApi(Server server) {
        this.server = server;
        store = server.store;
        server.route("GET", "/page/main", this::mainPage);
        server.route("GET", "/page/doquestion", this::doQuestionPage);
        server.route("GET", "/page/data", this::dataPage);
        server.route("GET", "/page/data/keypoint/", this::keyPointPage);
        server.route("GET", "/page/help", this::helpPage);
        server.route("GET", "/page/setting", this::settingPage);
        server.route("POST", "/api/news/have", this::haveNews);
        server.route("GET", "/api/loginlog", this::loginLog);
        server.route("GET", "/api/points/share", this::sharePoints);
        server.route("GET", "/api/isbind", this::isBind);
        server.route("GET", "/api/update", r -> Reply.ok(store.release));
    }

    private static String s(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private JsonObject subject(String id) {
        return id == null ? null : store.find("subjects", id);
    }

    /** Answers of the user in the subject, or of one key point when keyPointId is not null. */
    private List<Answer> answers(User u, String subjectId, String keyPointId) {
        List<Answer> list = new ArrayList<>();
        for (Answer a : store.answersOf(u.id)) {
            if (subjectId.equals(a.subjectId) && (keyPointId == null || keyPointId.equals(a.keyPointId))) list.add(a);
        }
        return list;
    }

    /** "做了 n 题，答对 m 题，正确率 p%" of the answers. */
    private static String stats(List<Answer> list) {
        int right = 0;
        for (Answer a : list) if (a.correct) right++;
        return list.isEmpty() ? "还没有做题记录" : "做了 " + list.size() + " 题，答对 " + right + " 题，正确率 " + right * 100 / list.size() + "%";
    }

    private List<JsonObject> seedOf(String array, String subjectId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : store.seedArray(array)) {
            if (subjectId.equals(s(e.getAsJsonObject(), "subject_id"))) list.add(e.getAsJsonObject());
        }
        return list;
    }

    /** The page shown instead when the user or the subject of a page's query is unknown. */
    private static Reply notFound(String what) {
        return Reply.html(Pages.page(what, "<p>" + Pages.escape(what) + "</p><p><a href=\"javascript:contact.goMainPage()\">返回首页</a></p>", ""));
    }

    private static String link(String js, String text) {
        return "<a href=\"javascript:" + Pages.escape(js) + "\">" + Pages.escape(text) + "</a>";
    }

    /** A page path opened in a new screen: the bridge needs a full URL. */
    private static String second(String path) {
        return "contact.goSecond(abs('" + path + "'))";
    }

    private static final String ABS = "function abs(p) { return location.protocol + '//' + location.host + p; }\n";

    private Reply mainPage(Request r) {
        User u = store.byId(r.get("user_id", ""));
        JsonObject subject = subject(r.get("subject_id"));
        if (u == null) return notFound("未找到该用户，请重新登录");
        if (subject == null) return notFound("没有这个科目");
        String sid = s(subject, "id");
        StringBuilder b = new StringBuilder("<h3>你好，" + Pages.escape(u.nickName) + "</h3><p>" + Pages.escape(s(subject, "name"))
                + "：" + stats(answers(u, sid, null)) + "</p><h4>薄弱考点</h4><ul>");
        List<JsonObject> weak = new ArrayList<>();
        Map<String, Double> rate = new HashMap<>();
        for (JsonObject kp : seedOf("keyPoints", sid)) {
            List<Answer> list = answers(u, sid, s(kp, "id"));
            if (list.isEmpty()) continue;
            int right = 0;
            for (Answer a : list) if (a.correct) right++;
            rate.put(s(kp, "id"), (double) right / list.size());
            weak.add(kp);
        }
        weak.sort((a, c) -> Double.compare(rate.get(s(a, "id")), rate.get(s(c, "id"))));
        for (JsonObject kp : weak.subList(0, Math.min(3, weak.size()))) {
            b.append("<li>").append(link(second("/page/data/keypoint/" + s(kp, "id") + "?userId=" + u.id), s(kp, "name")))
                    .append("（正确率 ").append(Math.round(rate.get(s(kp, "id")) * 100)).append("%）</li>");
        }
        if (weak.isEmpty()) b.append("<li>还没有做题记录，去做题吧</li>");
        b.append("</ul><p>").append(link(second("/page/online?user_id=" + u.id + "&subject_id=" + sid), "在线练习"))
                .append(" ").append(link("contact.goMainPage()", "刷新")).append("</p>");
        return Reply.html(Pages.page("主页", b.toString(), ABS));
    }

    private Reply doQuestionPage(Request r) {
        User u = store.byId(r.get("user_id", ""));
        JsonObject subject = subject(r.get("subject_id"));
        if (u == null) return notFound("未找到该用户，请重新登录");
        if (subject == null) return notFound("没有这个科目");
        String sid = s(subject, "id");
        String body = "<h3>" + Pages.escape(s(subject, "name")) + "</h3><p>" + stats(answers(u, sid, null)) + "</p><ul>"
                + "<li>" + link("contact.goSecond(1)", "在线练习") + "</li>"
                + "<li>" + link("contact.goSecond(2)", "离线练习") + "<span id=\"num\"></span></li>"
                + "<li>" + link("contact.goSecond(3)", "整卷练习") + "（" + seedOf("papers", sid).size() + " 套）</li>"
                + "<li>" + link("contact.goSecond(4)", "错题练习") + "（" + store.wrongQuestions(u.id, sid, 0, Long.MAX_VALUE).size() + " 道）</li></ul>";
        return Reply.html(Pages.page("做题", body,
                "function addNum(n) { document.getElementById('num').innerText = n ? '（已下载 ' + n + ' 个考点）' : ''; }\n"));
    }

    private Reply dataPage(Request r) {
        User u = store.byId(r.get("userId", ""));
        JsonObject subject = subject(r.get("subjectId"));
        if (u == null) return notFound("未找到该用户，请重新登录");
        if (subject == null) return notFound("没有这个科目");
        String sid = s(subject, "id");
        StringBuilder b = new StringBuilder("<h3>" + Pages.escape(s(subject, "name")) + " 资料</h3><h4>考点</h4><ul>");
        for (JsonObject kp : seedOf("keyPoints", sid)) {
            b.append("<li>").append(link(second("/page/data/keypoint/" + s(kp, "id") + "?userId=" + u.id), s(kp, "name")))
                    .append("：").append(stats(answers(u, sid, s(kp, "id")))).append("</li>");
        }
        b.append("</ul><h4>公式</h4><ul>");
        for (JsonObject f : seedOf("formulas", sid)) {
            b.append("<li>").append(Pages.escape(s(f, "title"))).append("：").append(Pages.escape(s(f, "content"))).append("</li>");
        }
        return Reply.html(Pages.page("资料", b.append("</ul>").toString(), ABS));
    }

    /** A key point's page, opened from the home and data tabs in WmSecondActivity. */
    private Reply keyPointPage(Request r) {
        User u = store.byId(r.get("userId", ""));
        JsonObject kp = store.find("keyPoints", r.rest);
        if (u == null) return notFound("未找到该用户，请重新登录");
        if (kp == null) return notFound("没有这个考点");
        StringBuilder b = new StringBuilder("<h3>" + Pages.escape(s(kp, "name")) + "</h3><p>" + Pages.escape(s(kp, "desc"))
                + "</p><p>" + Pages.escape(s(kp, "mustLook")) + "</p><p>我的练习：" + stats(answers(u, s(kp, "subject_id"), s(kp, "id")))
                + "</p><ul>");
        for (JsonElement e : AccountApi.array(kp.get("years"))) {
            JsonObject y = e.getAsJsonObject();
            b.append("<li>").append(s(y, "year")).append(" 年：考了 ").append(s(y, "count")).append(" 题，共 ").append(s(y, "score")).append(" 分</li>");
        }
        b.append("</ul><p>").append(link("contact.exitPage()", "返回")).append("</p>");
        return Reply.html(Pages.page(s(kp, "name"), b.toString(), "function setInfoUrl() { contact.exitPage(); }\n"));
    }

    private Reply helpPage(Request r) {
        User u = store.byId(r.get("userId", ""));
        JsonObject subject = subject(r.get("subjectId"));
        if (u == null) return notFound("未找到该用户，请重新登录");
        if (subject == null) return notFound("没有这个科目");
        String body = "<h3>" + Pages.escape(s(subject, "name")) + " 求助</h3><p>最近做错 " + store.wrongQuestions(u.id, s(subject, "id"), 0, Long.MAX_VALUE).size()
                + " 道题，不会的题可以拍照请老师讲解。</p><p>" + link("contact.goSecond()", "我要提问") + " "
                + link("contact.goList()", "我的提问") + " " + link("contact.refresh()", "刷新") + "</p><ul>";
        for (SecondApi.Ticket t : SecondApi.of(server).ticketsOf(u.id)) {
            body += "<li>" + link("contact.goDelSecond('" + t.id + "')", SecondApi.ticketType(t.type) + "：" + t.description) + "</li>";
        }
        body += "</ul>";
        return Reply.html(Pages.page("求助", body, ""));
    }

    private static Set<String> readIds(String newsId) {
        Set<String> read = new HashSet<>();
        for (String id : (newsId == null ? "" : newsId).split(",")) read.add(id.trim());
        return read;
    }

    private Reply settingPage(Request r) {
        User u = store.byId(r.get("userId", ""));
        if (u == null) return notFound("未找到该用户，请重新登录");
        Set<String> read = readIds(r.get("newsId"));
        StringBuilder b = new StringBuilder("<h3>设置</h3><p>" + Pages.escape(u.nickName) + "，积分 " + u.points + "</p><p>文理：<span id=\"flag\">"
                + ("文".equals(u.subjectFlag) ? "文科" : "理科") + "</span> " + link("setFlag('2')", "理科") + " "
                + link("setFlag('1')", "文科") + "</p><h4>公告</h4><ul>");
        for (JsonElement e : store.seedArray("notices")) {
            JsonObject n = e.getAsJsonObject();
            String id = s(n, "id");
            b.append("<li>").append(link("readNews('" + id + "')", s(n, "title"))).append(read.contains(id) ? "" : " <b>新</b>")
                    .append("<p id=\"news").append(id).append("\" style=\"display:none\">").append(Pages.escape(s(n, "content")))
                    .append("（").append(s(n, "date")).append("）</p></li>");
        }
        b.append("</ul><h4>绑定</h4><ul>");
        String[] names = {"微博", "微信", "QQ"}, ids = {"WEIBO", "WECHAT", "QQ"};
        for (int i = 0; i < 3; i++) {
            b.append("<li>").append(names[i]).append("：<span id=\"").append(ids[i]).append("\">")
                    .append(u.bindings.containsKey(BIND_TYPES.get(i)) ? "已绑定" : "未绑定").append("</span> ")
                    .append(link("contact.isBind(" + (i + 1) + ")", "绑定")).append("</li>");
        }
        b.append("</ul><p>消息推送：").append(link("contact.onOff('1')", "开")).append(" ").append(link("contact.onOff('0')", "关"))
                .append("</p><p>").append(link("contact.checkUpdate()", "检查更新")).append(" ").append(link("contact.share()", "分享给好友"))
                .append("</p><p>").append(link("contact.finish()", "退出登录")).append(" ").append(link("contact.exitPage()", "返回")).append("</p>");
        return Reply.html(Pages.page("设置", b.toString(),
                "function setFlag(f) { post('/api/studyinfo/flag', {userId: " + Reply.GSON.toJson(u.id) + ", subject_flag: f == '1' ? '文' : '理'},"
                        + " function (r) { if (r.status != 200) return; document.getElementById('flag').innerText = f == '1' ? '文科' : '理科'; contact.changeSubFlag(f); }); }\n"
                        + "function readNews(id) { document.getElementById('news' + id).style.display = 'block'; contact.alreadyRead(id); }\n"
                        + "function binding(type, ok) { document.getElementById(type).innerText = ok == '1' ? '已绑定' : '绑定失败'; }\n"
                        + "function setInfoUrl() { contact.exitPage(); }\n"));
    }

    /** count "1" when a notice exists whose id is not among the read ones (newsId, comma separated). */
    private Reply haveNews(Request r) {
        Set<String> read = readIds(r.get("newsId"));
        String count = "0";
        for (JsonElement e : store.seedArray("notices")) {
            if (!read.contains(s(e.getAsJsonObject(), "id"))) count = "1";
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", 200);
        o.addProperty("count", count);
        return new Reply(200, "application/json; charset=utf-8", Reply.GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private Reply loginLog(Request r) {
        if (store.byId(r.get("userId", "")) == null) return Reply.error("未找到该用户");
        String operation = r.get("operation", "");
        if (!operation.equals("login") && !operation.equals("logout")) return Reply.error("操作类型有误");
        LogEntry e = new LogEntry();
        e.userId = r.get("userId");
        e.operation = operation;
        e.longitude = r.get("longitude", "");
        e.latitude = r.get("latitude", "");
        e.version = r.get("version", "");
        e.devType = r.get("devType", "");
        e.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        logs.add(e);
        return Reply.ok("ok");
    }

    /** Status 1 when the user, the share target or the kind of points is wrong. */
    private Reply sharePoints(Request r) {
        User u = store.byId(r.get("userId", ""));
        if (u == null || !"1".equals(r.get("integralType")) || !SHARE_TYPES.contains(r.get("shareType"))) return Reply.json(1, "信息有误");
        JsonObject d = new JsonObject();
        synchronized (u) {
            u.points += SHARE_POINTS;
            d.addProperty("total", u.points);
        }
        d.addProperty("integral", SHARE_POINTS);
        return Reply.ok(d);
    }

    /** Binds the platform account UID (type weibo, weixin or qq) to the user: 1 wrong data, 2 bound to another user. */
    private Reply isBind(Request r) {
        User u = store.byId(r.get("userId", ""));
        String uid = r.get("UID"), type = r.get("type");
        if (u == null || AccountApi.blank(uid) || !BIND_TYPES.contains(type)) return Reply.json(1, "信息有误");
        synchronized (store) {
            for (User other : store.users) {
                if (other != u && uid.equals(other.bindings.get(type))) return Reply.json(2, "该账号已绑定其他用户");
            }
            u.bindings.put(type, uid);
        }
        return Reply.ok("ok");
    }
}
