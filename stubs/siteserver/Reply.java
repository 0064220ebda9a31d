/*
 * Stand-in for the site's servers (part of the local site server, not the real service): one
 * answer of the server, its status code, content type and body.
 */
package siteserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.Charset;

class Reply {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final int code;
    final String type;
    final byte[] body;

    Reply(int code, String type, byte[] body) {
        this.code = code;
        this.type = type;
        this.body = body;
    }

    static Reply json(int code, JsonElement json) {
        return new Reply(code, "application/json; charset=utf-8", GSON.toJson(json).getBytes(UTF8));
    }

    static Reply ok(JsonElement json) {
        return json(200, json);
    }

    static Reply text(int code, String type, String text) {
        return new Reply(code, type + "; charset=utf-8", text.getBytes(UTF8));
    }

    /**
     * 成功回答：{"ret": 0, "msg": "ok", "data": data}
     */
    static Reply data(JsonElement data) {
        JsonObject json = new JsonObject();
        json.addProperty("ret", 0);
        json.addProperty("msg", "ok");
        json.add("data", data);
        return ok(json);
    }

    /**
     * 错误回答：{"ret": code, "msg": msg}，状态码同 code
     */
    static Reply error(int code, String msg) {
        JsonObject json = new JsonObject();
        json.addProperty("ret", code);
        json.addProperty("msg", msg);
        return json(code, json);
    }
}
