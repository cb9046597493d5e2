package com.fennovo.server;

import com.fennovo.server.Store.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Accounts: password and SNS login, register with an SMS code, passwords, profile and area, bindings. */
public class AccountApi {

    /** Stand-in for the SMS gateway: it sends nothing, logs the code and keeps the last one for each phone. */
    public static class Sms {
        public final Map<String, String> lastCode = new ConcurrentHashMap<>();
        private final java.util.Random random = new java.util.Random();

        public String send(String phone) {
            String code = String.format("%06d", random.nextInt(1_000_000));
            lastCode.put(phone, code);
            System.out.println("[sms stand-in] code " + code + " to " + phone);
            return code;
        }
    }

    public final Sms sms = new Sms();
    /** sessionId of a code request → the phone it was sent to. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Store store;

    AccountApi(Server server) {
        this.store = server.store;
        server.route("POST", "/api/login", this::login);
        server.route("POST", "/api/sms/code", this::smsCode);
        server.route("POST", "/api/register", this::register);
        server.route("POST", "/api/sns/login", this::snsLogin);
        server.route("POST", "/api/sns/binding", this::snsBinding);
        server.route("POST", "/api/sns/validate", this::snsValidate);
        server.route("POST", "/api/sms/verify", this::bindPhoneCode);
        server.route("GET", "/api/sms/verify/", this::bindPhoneCheck);
        server.route("POST", "/api/password/reset", this::resetByEmail);
        server.route("POST", "/api/password/update", this::updatePassword);
        server.route("POST", "/api/password/forget/code", this::forgetCode);
        server.route("POST", "/api/password/forget", this::forgetReset);
        server.route("POST", "/api/studyinfo", this::studyInfo);
        server.route("POST", "/api/studyinfo/flag", this::subjectFlag);
        server.route("GET", "/api/studyinfo/area", r -> Reply.ok(store.seedArray("areas")));
        server.route("GET", "/api/studyinfo/subject", r -> Reply.ok(store.seedArray("subjectTree")));
        server.route("GET", "/page/forgetpwd", r -> Reply.html(Pages.forgetPassword()));
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** The user of the request's token, or null. */
    User user(Request r) {
        return store.byToken(r.get("token"));
    }

    private synchronized User byAccount(String account) {
        for (User u : store.users) {
            if (account.equals(u.phone) || account.equalsIgnoreCase(u.email)) return u;
        }
        return null;
    }

    private synchronized User create(String phone, String password) {
        User u = new User();
        u.id = String.valueOf(store.users.size() + 1);
        u.phone = phone;
        u.password = password;
        u.registerTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        store.users.add(u);
        return u;
    }

    /** Starts a session: a new token, and the fields the app saves. */
    private JsonObject session(User u) {
        u.token = UUID.randomUUID().toString().replace("-", "");
        JsonObject d = new JsonObject();
        d.addProperty("token", u.token);
        d.addProperty("id", u.id);
        d.addProperty("nickName", u.nickName);
        d.addProperty("subject_flag", u.subjectFlag);
        d.addProperty("userInfoIsFull", u.userInfoIsFull);
        d.addProperty("registerTime", u.registerTime);
        d.addProperty("email", blank(u.email) ? u.phone : u.email);
        return d;
    }

    private Reply login(Request r) {
        String account = r.get("userName"), password = r.get("password");
        if (blank(account) || blank(password)) return Reply.json(1, "信息不完整");
        User u = byAccount(account.trim());
        if (u == null) return Reply.json(2, "账号不存在");
        if (!password.equals(u.password)) return Reply.json(3, "密码错误");
        return Reply.ok(session(u));
    }

    private Reply smsCode(Request r) {
        String phone = r.get("phone");
        if (blank(phone)) return Reply.error("请输入手机号");
        sms.send(phone);
        String sessionId = UUID.randomUUID().toString();
        sessions.put(sessionId, phone);
        JsonObject d = new JsonObject();
        d.addProperty("sessionId", sessionId);
        return Reply.ok(d);
    }

    private Reply register(Request r) {
        String tel = r.get("tel"), password = r.get("password"), code = r.get("code");
        String sessionId = r.get("sessionId", r.cookies.get("SESSIONID"));
        if (blank(tel) || blank(password) || blank(code)) return Reply.json(2, "信息不完整");
        if (!tel.equals(sessions.get(sessionId)) || !code.equals(sms.lastCode.get(tel))) {
            return Reply.json(3, "验证码错误");
        }
        if (byAccount(tel) != null) return Reply.json(4, "手机号已存在");
        create(tel, password);
        sessions.remove(sessionId);
        return Reply.ok("ok");
    }

    private synchronized User bound(String type, String uid) {
        for (User u : store.users) if (uid.equals(u.bindings.get(type))) return u;
        return null;
    }

    private Reply snsLogin(Request r) {
        String uid = r.get("UID"), type = r.get("type");
        if (blank(uid) || blank(type)) return Reply.error("登录信息不完整");
        User u;
        synchronized (this) {
            u = bound(type, uid);
            if (u == null) {
                u = create("", null);
                u.bindings.put(type, uid);
            }
        }
        return Reply.ok(session(u));
    }

    private Reply snsBinding(Request r) {
        User u = user(r);
        String uid = r.get("UID"), type = r.get("type");
        if (u == null) return Reply.error("请先登录");
        if (blank(uid) || blank(type)) return Reply.error("绑定信息不完整");
        User other = bound(type, uid);
        if (other != null && other != u) return Reply.error("该账号已绑定其他用户");
        u.bindings.put(type, uid);
        if ("phone".equals(type)) u.phone = uid;
        if ("email".equals(type)) u.email = uid;
        return Reply.ok(uid);
    }

    private Reply snsValidate(Request r) {
        if (user(r) == null) return Reply.error("请先登录");
        String uid = r.get("AccountBinding[UID]"), type = r.get("AccountBinding[type]");
        boolean taken = bound(type, uid) != null || ("phone".equals(type) && byAccount(uid) != null);
        return Reply.ok(taken ? "1" : "0");
    }

    private Reply bindPhoneCode(Request r) {
        if (user(r) == null) return Reply.error("请先登录");
        if (blank(r.get("phone"))) return Reply.error("请输入手机号");
        sms.send(r.get("phone"));
        return Reply.ok("ok");
    }

    private Reply bindPhoneCheck(Request r) {
        User u = user(r);
        String phone = r.rest;
        if (u == null) return Reply.error("请先登录");
        String code = sms.lastCode.get(phone);
        if (code == null || !code.equals(r.get("code"))) return Reply.error("验证码错误");
        User other = byAccount(phone);
        return Reply.ok(other != null && other != u ? "Error" : "OK");
    }

    private Reply resetByEmail(Request r) {
        String email = r.get("email");
        User u = blank(email) ? null : byAccount(email.trim());
        if (u == null || blank(u.email)) return Reply.error("该邮箱未注册");
        u.password = String.format("%06d", new java.util.Random().nextInt(1_000_000));
        System.out.println("[mail stand-in] new password " + u.password + " to " + u.email);
        return Reply.ok("ok");
    }

    private Reply updatePassword(Request r) {
        User u = user(r);
        if (u == null) return Reply.error("请先登录");
        String oldPassword = r.get("oldPassword"), newPassword = r.get("newPassword");
        if (u.password == null || !u.password.equals(oldPassword)) return Reply.ok("原密码错误");
        if (blank(newPassword) || !newPassword.equals(r.get("passwordConfirm"))) return Reply.ok("两次输入的新密码不一致");
        u.password = newPassword;
        return Reply.ok("ok");
    }

    private Reply forgetCode(Request r) {
        String phone = r.get("phone");
        if (blank(phone) || byAccount(phone) == null) return Reply.error("该手机号未注册");
        sms.send(phone);
        return Reply.ok("ok");
    }

    private Reply forgetReset(Request r) {
        String phone = r.get("phone"), code = r.get("code"), password = r.get("password");
        User u = blank(phone) ? null : byAccount(phone);
        if (u == null) return Reply.error("该手机号未注册");
        if (code == null || !code.equals(sms.lastCode.get(phone))) return Reply.error("验证码错误");
        if (blank(password) || password.length() < 6) return Reply.error("密码至少6位");
        u.password = password;
        sms.lastCode.remove(phone);
        return Reply.ok("ok");
    }

    private Reply studyInfo(Request r) {
        User u = user(r);
        if (u == null) return Reply.error("请先登录");
        if (blank(r.get("nickName"))) return Reply.error("请填写昵称");
        if (blank(r.get("city_id"))) return Reply.error("请选择地区");
        u.nickName = r.get("nickName");
        u.subjectFlag = r.get("subject_flag", "理");
        u.cityId = r.get("city_id");
        u.provinceId = r.get("province_id");
        u.userInfoIsFull = "1";
        return Reply.ok("ok");
    }

    /** The settings page's 文/理 switch: the flag alone. */
    private Reply subjectFlag(Request r) {
        User u = store.byId(r.get("userId", ""));
        String flag = r.get("subject_flag", "");
        if (u == null) return Reply.error("请先登录");
        if (!flag.equals("文") && !flag.equals("理")) return Reply.error("请选择文理");
        u.subjectFlag = flag;
        return Reply.ok("ok");
    }

    static JsonArray array(JsonElement e) {
        return e == null || e.isJsonNull() ? new JsonArray() : e.getAsJsonArray();
    }
}
