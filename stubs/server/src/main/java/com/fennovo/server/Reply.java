package com.fennovo.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/** A reply of the stand-in backend: JSON {"status":..,"data":..}, an HTML page or raw bytes. */
public class Reply {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    public final int code;
    public final String contentType;
    public final byte[] body;

    public Reply(int code, String contentType, byte[] body) {
        this.code = code;
        this.contentType = contentType;
        this.body = body;
    }

    /** {"status":status,"data":data}; data may be a String, a number, a JsonElement or any object Gson writes. */
    public static Reply json(int status, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return new Reply(200, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    public static Reply ok(Object data) {
        return json(200, data);
    }

    /** An error the app shows: HTTP 440 with {"status":440,"data":message}. */
    public static Reply error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 440);
        o.addProperty("data", message);
        return new Reply(440, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    public static Reply html(String page) {
        return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply notFound() {
        return new Reply(404, "application/json; charset=utf-8",
                "{\"status\":404,\"data\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
    }
}
