// Stand-in for the app's shop API: one request (query and form or multipart body, session cookie) and its reply.
package shopapi;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Req {
    final String path;
    final Map<String, String> params = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final String sessionId;
    ShopApi.Account member;
    String setCookie;

    Req(HttpExchange ex) throws IOException {
        path = ex.getRequestURI().getPath();
        form(ex.getRequestURI().getRawQuery());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = ex.getRequestBody().readAllBytes();
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (type != null && type.startsWith("multipart/") && b.find()) {
            multipart(body, ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1));
        } else {
            form(new String(body, StandardCharsets.UTF_8));
        }
        Matcher c = Pattern.compile("(?:^|;\\s*)JSESSIONID=([^;]*)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Cookie")));
        sessionId = c.find() ? c.group(1) : null;
    }

    private void form(String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(dec(pair.substring(0, eq)), dec(pair.substring(eq + 1)));
        }
    }

    private static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private void multipart(byte[] body, byte[] delim) {
        int pos = find(body, delim, 0);
        while (pos >= 0 && pos + delim.length + 2 <= body.length && body[pos + delim.length] != '-') {
            int start = pos + delim.length + 2;
            int next = find(body, delim, start);
            int headEnd = find(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headEnd < 0 || headEnd > next) return;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head);
            if (name.find()) {
                if (head.contains("filename=")) files.put(name.group(1), data);
                else params.put(name.group(1), new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int find(byte[] in, byte[] what, int from) {
        outer:
        for (int i = from; i <= in.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (in[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    String p(String name) {
        String v = params.get(name);
        return v == null || v.isEmpty() ? null : v;
    }

    /** A parameter that must be there; its absence answers respCode "0" with the message. */
    String need(String name, String msg) {
        String v = p(name);
        if (v == null) throw new Fail("0", msg);
        return v;
    }

    int num(String name, int otherwise) {
        try {
            return Integer.parseInt(params.get(name));
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    JsonElement json(String name) {
        String v = need(name, "缺少参数" + name);
        try {
            return JsonParser.parseString(v);
        } catch (RuntimeException e) {
            throw new Fail("0", "参数" + name + "格式错误");
        }
    }

    JsonObject jsonObject(String name) {
        JsonElement e = json(name);
        if (!e.isJsonObject()) throw new Fail("0", "参数" + name + "格式错误");
        return e.getAsJsonObject();
    }

    /** A reply: status, content type and body. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(String code, String msg, Object data) {
            JsonObject o = ShopApi.obj("respCode", code, "respMsg", msg, "dataResult", data);
            return new Reply(200, "application/json;charset=UTF-8", ShopApi.GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
        }

        static Reply ok(String msg, Object data) {
            return json("1", msg, data);
        }

        static Reply html(String title, String body) {
            String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                    + "<title>" + title + "</title></head><body style=\"font-family:sans-serif;padding:12px\"><h2>" + title + "</h2>"
                    + body + "</body></html>";
            return new Reply(200, "text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A refused request: answered as {"respCode":code,"respMsg":msg}. */
    static final class Fail extends RuntimeException {
        final String code;

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    interface Handler {
        Object handle(Req r) throws Exception;
    }
}
