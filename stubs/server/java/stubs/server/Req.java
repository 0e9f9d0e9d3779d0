// Stand-in for the app's API server (stubs/ only, NOT the product's server): one parsed request.
package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Path parameters, query, form / JSON / multipart body, and the signed-in user (null on open routes). */
public final class Req {
    public final String method;
    public final String path;
    public final byte[] body;
    final Map<String, String> params = new HashMap<>();
    /** The token record and the stored user of the caller; set on authenticated routes. */
    public JsonObject token, user;
    private final HttpExchange ex;
    private final Map<String, List<String>> query;
    private Map<String, List<String>> form;

    Req(HttpExchange ex, String path) throws IOException {
        this.ex = ex;
        this.method = ex.getRequestMethod();
        this.path = path;
        this.query = decode(ex.getRequestURI().getRawQuery());
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        this.body = out.toByteArray();
    }

    public String header(String name) { return ex.getRequestHeaders().getFirst(name); }

    /** A {name} segment of the route pattern. */
    public String param(String name) { return params.get(name); }

    public int paramInt(String name) { return Integer.parseInt(params.get(name)); }

    /** First value of a query parameter, or null. */
    public String query(String name) { return first(query, name); }

    /** All values of a repeated query parameter; pass the name as sent, e.g. "status[]". */
    public List<String> queries(String name) { return all(query, name); }

    public Integer queryInt(String name, Integer dflt) {
        String v = query(name);
        return v == null || v.isEmpty() ? dflt : Integer.valueOf(v);
    }

    public List<Integer> queryInts(String name) {
        List<Integer> out = new ArrayList<>();
        for (String v : queries(name)) out.add(Integer.valueOf(v));
        return out;
    }

    /** First value of a form-urlencoded field, or null. */
    public String form(String name) { return first(form(), name); }

    /** All values of a repeated form field, e.g. "sort_idx[]". */
    public List<String> forms(String name) { return all(form(), name); }

    private Map<String, List<String>> form() {
        if (form == null) form = decode(new String(body, StandardCharsets.UTF_8));
        return form;
    }

    /** The body parsed as a JSON object (empty object when there is no body). */
    public JsonObject json() {
        return body.length == 0 ? new JsonObject()
                : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** One part of a multipart body. */
    public static final class Part {
        public final String name, filename, contentType;
        public final byte[] data;

        Part(String headers, byte[] data) {
            this.name = group(headers, ";\\s*name=\"([^\"]*)\"");
            this.filename = group(headers, "filename=\"([^\"]*)\"");
            this.contentType = group(headers, "(?i)content-type:\\s*([^\\r\\n]+)");
            this.data = data;
        }

        public String text() { return new String(data, StandardCharsets.UTF_8); }
    }

    /** The parts of a multipart/form-data body (empty if the body is not multipart). */
    public List<Part> parts() {
        List<Part> out = new ArrayList<>();
        String boundary = group(String.valueOf(header("Content-Type")), "boundary=\"?([^\";]+)\"?");
        if (boundary == null) return out;
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] s = new byte[body.length + 2];
        s[0] = '\r';
        s[1] = '\n';
        System.arraycopy(body, 0, s, 2, body.length);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        for (int i = indexOf(s, delim, 0); i >= 0; ) {
            int start = i + delim.length;
            if (start + 1 >= s.length || (s[start] == '-' && s[start + 1] == '-')) break;
            start += 2;
            int next = indexOf(s, delim, start), headEnd = indexOf(s, blank, start);
            if (next < 0 || headEnd < 0) break;
            out.add(new Part(new String(s, start, headEnd - start, StandardCharsets.UTF_8),
                    Arrays.copyOfRange(s, headEnd + 4, next)));
            i = next;
        }
        return out;
    }

    private static int indexOf(byte[] s, byte[] pat, int from) {
        outer:
        for (int i = from; i <= s.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (s[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    static String group(String s, String regex) {
        Matcher m = Pattern.compile(regex).matcher(s);
        return m.find() ? m.group(1).trim() : null;
    }

    private static String first(Map<String, List<String>> m, String name) {
        List<String> l = m.get(name);
        return l == null ? null : l.get(0);
    }

    private static List<String> all(Map<String, List<String>> m, String name) {
        List<String> l = m.get(name);
        return l == null ? Collections.<String>emptyList() : l;
    }

    private static Map<String, List<String>> decode(String raw) {
        Map<String, List<String>> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        try {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                if (!m.containsKey(k)) m.put(k, new ArrayList<String>());
                m.get(k).add(v);
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return m;
    }
}
