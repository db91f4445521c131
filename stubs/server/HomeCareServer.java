// Stand-in for the home-care JSON web service (not to be had): users and notices from a data file; measures and device tokens kept in memory.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers POST {base}/getUserAppInfo, /getNotify, /setPaDeviceToken and /regMisurazione under /ws,
 * each as {"d":{"cErr":..,"ErrMsg":..,"JSONResult":..}}. A user logs in with the password of the
 * data file or its SHA-256 in hex; the login hands back that hash as usepwd, which the app sends on
 * every later call. Error codes: -113 unknown user, -204 wrong password, -359 app not enabled for
 * the user, -1 a measure of a type the user has no valid subscription for, -2 an unreadable request.
 * Start: java -cp target/server server.HomeCareServer [port] [data file]
 */
public class HomeCareServer {

    static final String APP_ID = "appname";

    private final HttpServer http;
    private final List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
    private final Map<String, List<Map<String, Object>>> measures = new LinkedHashMap<String, List<Map<String, Object>>>();
    private final Map<String, Map<String, Object>> tokens = new LinkedHashMap<String, Map<String, Object>>();

    @SuppressWarnings("unchecked")
    public HomeCareServer(int port, File dataFile) throws IOException {
        Map<String, Object> data = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        for (Object u : (List<Object>) data.get("users"))
            users.add((Map<String, Object>) u);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/ws/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    /** Mounts another service, e.g. the videoconference handler under /video. */
    public void mount(String path, HttpHandler handler) {
        http.createContext(path, handler);
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File data = new File(args.length > 1 ? args[1] : "stubs/server/homecare.json");
        HomeCareServer server = new HomeCareServer(port, data);
        server.mount("/video", new VideoconferenceHandler(new File(data.getParentFile(), "videoconference.txt")));
        server.start();
        System.out.println("Home-care server on http://127.0.0.1:" + server.getPort() + "/ws and /video");
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        String service = exchange.getRequestURI().getPath().substring("/ws/".length());
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
            answer = "POST only";
        } else {
            Object request;
            try {
                request = Json.parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                request = null;
            }
            synchronized (this) {
                if (!(request instanceof Map)) {
                    answer = result(-2, "Richiesta non leggibile", null);
                } else if (service.equals("getUserAppInfo")) {
                    answer = getUserAppInfo(asMap(request));
                } else if (service.equals("getNotify")) {
                    answer = getNotify(asMap(request));
                } else if (service.equals("setPaDeviceToken")) {
                    answer = setPaDeviceToken(asMap(request));
                } else if (service.equals("regMisurazione")) {
                    answer = regMisurazione(asMap(request));
                } else {
                    status = 404;
                    answer = "Servizio sconosciuto: " + service;
                }
            }
        }
        byte[] out = (answer instanceof String ? (String) answer : Json.write(answer)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    // ---------------------------------------------------------------- services

    private Map<String, Object> getUserAppInfo(Map<String, Object> req) {
        Map<String, Object> coll = asMap(get(req, "Usercoll"));
        Map<String, Object> user = findUser(str(get(coll, "Username")));
        int err = check(user, str(get(coll, "UserPWD")), str(get(coll, "AppName")));
        if (err != 0)
            return result(err, message(err), null);
        Map<String, Object> userinfo = new LinkedHashMap<String, Object>(asMap(user.get("userinfo")));
        userinfo.put("usepwd", sha256(str(user.get("password"))));
        Map<String, Object> res = new LinkedHashMap<String, Object>();
        res.put("userinfo", userinfo);
        res.put("misurazioni", user.get("misurazioni"));
        System.out.println("login " + userinfo.get("username"));
        return result(0, "", res);
    }

    private Map<String, Object> getNotify(Map<String, Object> req) {
        Map<String, Object> coll = asMap(get(req, "Usercoll"));
        Map<String, Object> user = findUser(str(get(coll, "Username")));
        int err = check(user, str(get(coll, "UserPWD")), str(get(coll, "AppName")));
        if (err != 0)
            return result(err, message(err), null);
        Map<String, Object> filter = asMap(get(req, "datinotify"));
        String from = str(get(filter, "datada")), to = str(get(filter, "dataa")), stato = str(get(filter, "stato"));
        List<Object> list = new ArrayList<Object>();
        for (Object o : (List<?>) user.get("notifiche")) {
            Map<String, Object> n = asMap(o);
            String date = str(n.get("datanotify"));
            if ((from.isEmpty() || date.compareTo(from) >= 0) && (to.isEmpty() || date.compareTo(to) <= 0)
                    && (stato.isEmpty() || stato.equals(n.get("stato"))))
                list.add(n);
        }
        return result(0, "", list);
    }

    private Map<String, Object> setPaDeviceToken(Map<String, Object> req) {
        Map<String, Object> info = asMap(get(req, "tokenInfo"));
        String icode = str(get(info, "paIcode"));
        String token = str(get(info, "deviceToken"));
        if (icode.isEmpty() || token.isEmpty())
            return result(-2, "Token o utente mancante", null);
        tokens.put(icode, info);
        System.out.println("token " + icode + " " + token + " (" + get(info, "sysOp") + ")");
        return result(0, "", new LinkedHashMap<String, Object>());
    }

    private Map<String, Object> regMisurazione(Map<String, Object> req) {
        Map<String, Object> coll = asMap(get(req, "UserColl"));
        Map<String, Object> user = findUser(str(get(coll, "username")));
        int err = check(user, str(get(coll, "userPWD")), str(get(coll, "appName")));
        if (err != 0)
            return result(err, message(err), null);
        String type = str(get(req, "type_parametro"));
        Map<String, Object> mis = subscription(user, type);
        if (mis == null)
            return result(-1, "Misurazione " + type + " non prevista dall'abbonamento", null);
        // the values of the one member of dett (press, oss, gli or peso) checked against the ranges
        Map<String, Object> dett = asMap(get(req, "dett"));
        Map<String, Object> values = dett.isEmpty() ? dett : asMap(dett.values().iterator().next());
        StringBuilder panic = new StringBuilder();
        for (Map.Entry<String, Object> v : values.entrySet()) {
            double[] range = range(mis, RANGE_NAMES.get(type + "." + v.getKey()));
            double value = number(str(v.getValue()));
            if (range != null && !Double.isNaN(value) && (value < range[0] || value > range[1]))
                panic.append(panic.length() == 0 ? "" : ", ").append(v.getKey()).append(' ').append(str(v.getValue()))
                        .append(" fuori dall'intervallo ").append(fmt(range[0])).append('-').append(fmt(range[1]));
        }
        String username = str(asMap(user.get("userinfo")).get("username"));
        List<Map<String, Object>> list = measures.get(username);
        if (list == null)
            measures.put(username, list = new ArrayList<Map<String, Object>>());
        list.add(req);
        Map<String, Object> gen = asMap(get(req, "MisuraGen"));
        System.out.println("misura " + username + " " + type + " " + Json.write(values) + " del " + get(gen, "data") + " " + get(gen, "ora")
                + " (" + get(gen, "strumento") + ")" + (panic.length() > 0 ? " ALLARME: " + panic : ""));
        Date now = new Date();
        Map<String, Object> res = new LinkedHashMap<String, Object>();
        res.put("data", new SimpleDateFormat("dd/MM/yyyy").format(now));
        res.put("ora", new SimpleDateFormat("HH:mm").format(now));
        res.put("panic", panic.length() > 0);
        res.put("panicmessage", panic.toString());
        return result(0, "", res);
    }

    /** The measures stored for a user, oldest first. */
    public synchronized List<Map<String, Object>> getMeasures(String username) {
        List<Map<String, Object>> list = measures.get(username);
        return list == null ? new ArrayList<Map<String, Object>>() : new ArrayList<Map<String, Object>>(list);
    }

    /** The last device registration of a user (by icode), or null. */
    public synchronized Map<String, Object> getToken(String icode) {
        return tokens.get(icode);
    }

    // ---------------------------------------------------------------- rules

    // range name for each value the app sends, by type
    private static final Map<String, String> RANGE_NAMES = new LinkedHashMap<String, String>();
    static {
        RANGE_NAMES.put("P.sistolica", "PS");
        RANGE_NAMES.put("P.diastolica", "PD");
        RANGE_NAMES.put("P.frequenza", "P");
        RANGE_NAMES.put("S.spo2", "O2");
        RANGE_NAMES.put("S.pr", "P");
        RANGE_NAMES.put("G.glicemia", "G");
        RANGE_NAMES.put("W.peso", "W");
    }

    private Map<String, Object> findUser(String username) {
        for (Map<String, Object> u : users)
            if (str(asMap(u.get("userinfo")).get("username")).equalsIgnoreCase(username))
                return u;
        return null;
    }

    private int check(Map<String, Object> user, String password, String app) {
        if (user == null)
            return -113;
        String pwd = str(user.get("password"));
        if (!password.equals(pwd) && !password.equals(sha256(pwd)))
            return -204;
        for (Object a : (List<?>) asMap(user.get("userinfo")).get("app_abilitate"))
            if (str(asMap(a).get(APP_ID)).equals(app))
                return 0;
        return -359;
    }

    private static String message(int err) {
        switch (err) {
            case -113: return "Utente sconosciuto";
            case -204: return "Password errata";
            default: return "Utente non abilitato all'app";
        }
    }

    /** The user's entry of that type while its expiry date (yyyy/MM/dd) is ahead, else null. */
    private static Map<String, Object> subscription(Map<String, Object> user, String type) {
        String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        for (Object o : (List<?>) user.get("misurazioni")) {
            Map<String, Object> m = asMap(o);
            if (type.equals(m.get("tipomis")) && str(m.get("datascadenza")).compareTo(today) > 0)
                return m;
        }
        return null;
    }

    /** Limits of "NAME:[lo,hi]" in the entry's range list, or null. */
    private static double[] range(Map<String, Object> mis, String name) {
        if (name == null)
            return null;
        for (Object o : (List<?>) mis.get("range")) {
            String r = str(o);
            if (r.startsWith(name + ":[") && r.endsWith("]")) {
                String[] lim = r.substring(name.length() + 2, r.length() - 1).split(",");
                return new double[] {number(lim[0]), number(lim[1])};
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- helpers

    private static Map<String, Object> result(int err, String msg, Object json) {
        Map<String, Object> d = new LinkedHashMap<String, Object>();
        d.put("cErr", err);
        d.put("ErrMsg", msg);
        d.put("JSONResult", json);
        Map<String, Object> res = new LinkedHashMap<String, Object>();
        res.put("d", d);
        return res;
    }

    /** A member by name, whatever its letter case (the app writes UserColl and Usercoll). */
    private static Object get(Map<String, Object> m, String key) {
        for (Map.Entry<String, Object> e : m.entrySet())
            if (e.getKey().equalsIgnoreCase(key))
                return e.getValue();
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<String, Object>();
    }

    private static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s.trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private static String fmt(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    static String sha256(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Minimal JSON reader and writer: objects as LinkedHashMap, arrays as ArrayList, numbers as Long or Double. */
    static class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json p = new Json(text);
            Object v = p.value();
            p.ws();
            if (p.i != p.s.length())
                throw new IllegalArgumentException("JSON: testo in eccesso a " + p.i);
            return v;
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i)))
                i++;
        }

        private char next() {
            ws();
            if (i >= s.length())
                throw new IllegalArgumentException("JSON: fine inattesa");
            return s.charAt(i);
        }

        private Object value() {
            char c = next();
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                i++;
                if (next() == '}') {
                    i++;
                    return m;
                }
                while (true) {
                    if (next() != '"')
                        throw new IllegalArgumentException("JSON: nome atteso a " + i);
                    String k = string();
                    if (next() != ':')
                        throw new IllegalArgumentException("JSON: ':' atteso a " + i);
                    i++;
                    m.put(k, value());
                    c = next();
                    i++;
                    if (c == '}')
                        return m;
                    if (c != ',')
                        throw new IllegalArgumentException("JSON: ',' atteso a " + i);
                }
            }
            if (c == '[') {
                List<Object> l = new ArrayList<Object>();
                i++;
                if (next() == ']') {
                    i++;
                    return l;
                }
                while (true) {
                    l.add(value());
                    c = next();
                    i++;
                    if (c == ']')
                        return l;
                    if (c != ',')
                        throw new IllegalArgumentException("JSON: ',' atteso a " + i);
                }
            }
            if (c == '"')
                return string();
            for (String w : new String[] {"true", "false", "null"})
                if (s.startsWith(w, i)) {
                    i += w.length();
                    return w.equals("null") ? null : Boolean.valueOf(w);
                }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0)
                i++;
            String n = s.substring(start, i);
            if (n.isEmpty())
                throw new IllegalArgumentException("JSON: valore atteso a " + start);
            return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
        }

        private String string() {
            StringBuilder sb = new StringBuilder();
            i++;
            while (true) {
                char c = s.charAt(i++);
                if (c == '"')
                    return sb.toString();
                if (c == '\\') {
                    c = s.charAt(i++);
                    switch (c) {
                        case 'n': sb.append('\n'); break;
                        case 't': sb.append('\t'); break;
                        case 'r': sb.append('\r'); break;
                        case 'b': sb.append('\b'); break;
                        case 'f': sb.append('\f'); break;
                        case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                        default: sb.append(c);
                    }
                } else {
                    sb.append(c);
                }
            }
        }

        static String write(Object o) {
            StringBuilder sb = new StringBuilder();
            write(o, sb);
            return sb.toString();
        }

        private static void write(Object o, StringBuilder sb) {
            if (o instanceof Map) {
                sb.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                    sb.append(sep);
                    write(String.valueOf(e.getKey()), sb);
                    sb.append(':');
                    write(e.getValue(), sb);
                    sep = ",";
                }
                sb.append('}');
            } else if (o instanceof List) {
                sb.append('[');
                String sep = "";
                for (Object e : (List<?>) o) {
                    sb.append(sep);
                    write(e, sb);
                    sep = ",";
                }
                sb.append(']');
            } else if (o instanceof String) {
                sb.append('"');
                for (char c : ((String) o).toCharArray()) {
                    if (c == '"' || c == '\\')
                        sb.append('\\').append(c);
                    else if (c < 0x20)
                        sb.append(String.format("\\u%04x", (int) c));
                    else
                        sb.append(c);
                }
                sb.append('"');
            } else {
                sb.append(String.valueOf(o));
            }
        }
    }
}
