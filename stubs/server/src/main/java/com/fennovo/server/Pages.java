/*
 * page() wraps a body and script into one HTML string whose post() sends form-encoded data and
 * hands the parsed JSON reply to a callback; escape() maps null to empty and escapes &, <, > and
 * double quotes.
 */
package com.fennovo.server;

/** The plain HTML pages the app's WebViews load. Their links call the screen's bridge, window.contact. */
public class Pages {

    static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String page(String title, String body, String script) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + escape(title) + "</title></head><body>" + body
                + "<script>function post(url, data, done) { var x = new XMLHttpRequest(); x.open('POST', url);"
                + " x.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');"
                + " x.onload = function () { done(JSON.parse(x.responseText)); };"
                + " var q = []; for (var k in data) q.push(encodeURIComponent(k) + '=' + encodeURIComponent(data[k]));"
                + " x.send(q.join('&')); }\n" + script + "</script></body></html>";
    }

    /** Forgot password: a code to the phone, then a new password with it. Back calls setInfoUrl(), which leaves the screen. */
    static String forgetPassword() {
        return page("忘记密码",
                "<h3>忘记密码</h3><p><input id=\"phone\" placeholder=\"手机号\"> <button onclick=\"getCode()\">获取验证码</button></p>"
                        + "<p><input id=\"code\" placeholder=\"验证码\"></p><p><input id=\"password\" type=\"password\" placeholder=\"新密码\"></p>"
                        + "<p><button onclick=\"reset()\">重置密码</button> <a href=\"javascript:contact.exitPage()\">返回登录</a></p><p id=\"msg\"></p>",
                "function v(id) { return document.getElementById(id).value; }\n"
                        + "function show(r) { document.getElementById('msg').innerText = r.status == 200 ? '密码已重置，请重新登录' : r.data; }\n"
                        + "function getCode() { post('/api/password/forget/code', {phone: v('phone')}, show); }\n"
                        + "function reset() { contact.openDialog(); post('/api/password/forget', {phone: v('phone'), code: v('code'), password: v('password')},"
                        + " function (r) { contact.closeDialog(); show(r); if (r.status == 200) contact.exitPage(); }); }\n"
                        + "function setInfoUrl() { contact.exitPage(); }\n");
    }
}
