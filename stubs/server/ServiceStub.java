// Stand-in for the app's company HTTP service (/App/*.ad) and the carrier's MMS centre, reached as an HTTP proxy.
package servicestub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.charset.*;
import java.nio.file.*;
import java.time.LocalDate;
import java.util.*;

/** State lives in memory (seeded from a file); the host of the proxied request is ignored, the path picks the answer. */
public class ServiceStub {
    static final Charset UTF8 = StandardCharsets.UTF_8, LATIN1 = StandardCharsets.ISO_8859_1;
    static final Charset EUC_KR = Charset.forName("EUC-KR");
    static final String PHOTO_PREFIX = "/App/MemberImage/";

    record Account(String id, String pass, int daysLeft, int dailyMax, int maxPhones) {}
    static final class Phone {
        String member, digits, pid;
        final Map<String, String> config = new LinkedHashMap<>(), state = new LinkedHashMap<>();
        Phone(String member, String digits, String pid) {
            this.member = member; this.digits = digits; this.pid = pid;
            for (String k : CONFIG_KEYS) config.put(k, "Y");
        }
    }
    static final class Msg {
        final String seq, member, phone, title, text, image;
        boolean handedOut;
        Msg(int seq, String[] f) { this.seq = "" + seq; member = f[1]; phone = f[2]; title = f[3]; text = f[4]; image = f.length > 5 ? f[5] : ""; }
    }
    record Result(String member, String seq, LocalDate date, String result) {}
    /** A text the app passes through NewAlida_Url.decode: non-ASCII goes out as a literal \\uXXXX. */
    record U(String s) {}

    static final String[] CONFIG_KEYS = {"msgRecieve", "call", "alarm", "vibe"};
    static final String[] DEVICE_KEYS = {"userid", "phone", "network", "device", "model", "version"};

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final List<Phone> phones = new ArrayList<>();
    private final List<Msg> messages = new ArrayList<>();
    private final Map<String, String> notices = new LinkedHashMap<>();
    private final List<Result> results = new ArrayList<>();
    private final Map<String, byte[]> photos = new HashMap<>();
    private final Map<String, List<Map<String, String>>> contacts = new LinkedHashMap<>();
    private final List<Map.Entry<String, Map<String, String>>> seen = new ArrayList<>();
    private final Path files;
    private int lastPid = 1000;
    private HttpServer server;

    /** One line per request: method, path, parameters and the answer. */
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());
    /** One record per MMS received by the MMS centre. */
    public final List<Map<String, String>> mms = Collections.synchronizedList(new ArrayList<>());

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        ServiceStub s = start(port, Path.of(args.length > 1 ? args[1] : "stubs/seed.txt"));
        System.out.println("ServiceStub listening on 127.0.0.1:" + s.port() + " (use as http.proxyHost/http.proxyPort)");
    }

    /** Loads the seed (null: start empty) and serves on 127.0.0.1:port (0 = any free port). */
    public static ServiceStub start(int port, Path seed) throws IOException {
        ServiceStub s = new ServiceStub(seed);
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public int port() { return server.getAddress().getPort(); }
    public void stop() { server.stop(0); }

    /** The parameter maps of every request to that path (e.g. "/App/Online.ad"), in order. */
    public synchronized List<Map<String, String>> requests(String path) {
        return seen.stream().filter(e -> e.getKey().equals(path)).map(e -> (Map<String, String>) new LinkedHashMap<>(e.getValue())).toList();
    }

    /** The contacts last synced by ContactRegist.ad for that member and group, each {name, number}. */
    public synchronized List<Map<String, String>> contacts(String userid, String group) {
        return new ArrayList<>(contacts.getOrDefault(userid + "/" + group, List.of()));
    }

    private ServiceStub(Path seed) throws IOException {
        files = seed == null ? Path.of("stubs", "files") : seed.toAbsolutePath().getParent().resolve("files");
        if (seed != null) for (String line : Files.readAllLines(seed, UTF8)) loadSeedLine(line.strip());
    }

    private void loadSeedLine(String line) {
        if (line.isEmpty() || line.startsWith("#")) return;
        String[] f = line.split("\\|", -1);
        for (int i = 0; i < f.length; i++) f[i] = f[i].strip().replace("\\n", "\n");
        switch (f[0]) {
            case "account" -> accounts.put(f[1], new Account(f[1], f[2], Integer.parseInt(f[3]), Integer.parseInt(f[4]), Integer.parseInt(f[5])));
            case "phone" -> {
                phones.add(new Phone(f[1], digits(f[2]), f[3]));
                if (!digits(f[3]).isEmpty()) lastPid = Math.max(lastPid, Integer.parseInt(digits(f[3])));
            }
            case "message" -> messages.add(new Msg(messages.size() + 1, f));
            case "notice" -> notices.put(f[1], f[2]);
            case "sent" -> {
                LocalDate day = LocalDate.now().minusDays(Integer.parseInt(f[2]));
                for (int i = Integer.parseInt(f[3]); i > 0; i--) results.add(new Result(f[1], "0", day, "1"));
            }
            default -> throw new IllegalArgumentException("seed: unknown line: " + line);
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String method = ex.getRequestMethod(), path = Objects.requireNonNullElse(ex.getRequestURI().getPath(), "/");
            byte[] body = ex.getRequestBody().readAllBytes();
            String ctype = Objects.requireNonNullElse(ex.getRequestHeaders().getFirst("Content-Type"), "").toLowerCase();
            synchronized (this) {
                if (method.equals("POST") && ctype.contains("application/vnd.wap.mms-message")) { mmsCentre(ex, path, body); return; }
                Map<String, String> p = new LinkedHashMap<>();
                form(ex.getRequestURI().getRawQuery(), p);
                Map<String, byte[]> upload = new LinkedHashMap<>();
                if (ctype.startsWith("multipart/form-data")) multipart(body, ex.getRequestHeaders().getFirst("Content-Type"), p, upload);
                else form(new String(body, UTF8), p);
                seen.add(Map.entry(path, p));
                if (method.equals("GET") && (path.startsWith("/files/") || path.startsWith(PHOTO_PREFIX))) {
                    byte[] bytes = path.startsWith(PHOTO_PREFIX) ? photo(path) : file(path.substring(7));
                    note(method + " " + path + " -> " + (bytes == null ? "404" : "200 " + imageType(bytes) + " " + bytes.length + " bytes"));
                    send(ex, bytes == null ? 404 : 200, imageType(bytes), bytes == null ? new byte[0] : bytes);
                    return;
                }
                Object answer = answer(path, p, upload);
                String json = answer == null ? "{\"result\":\"404\"}" : json(answer);
                note(method + " " + path + " " + p + " -> " + (answer == null ? "404 " : "") + json);
                send(ex, answer == null ? 404 : 200, "application/json; charset=UTF-8", json.getBytes(UTF8));
            }
        } catch (RuntimeException e) {
            note("error " + e);
            e.printStackTrace();
            send(ex, 500, "text/plain", e.toString().getBytes(UTF8));
        }
    }

    private void note(String line) {
        line = line.replace("\r", "\\r").replace("\n", "\\n");
        log.add(line);
        System.out.println(line);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) ex.getResponseBody().write(bytes);
    }

    /** Adds the pairs of a form-encoded text (%XX escapes, '+' as space) to the map. */
    static void form(String q, Map<String, String> into) {
        if (q == null) return;
        for (String pair : q.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            into.put(unescape(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : unescape(pair.substring(eq + 1)));
        }
    }

    static String unescape(String s) {
        try { return URLDecoder.decode(s, UTF8); } catch (IllegalArgumentException e) { return s; }
    }

    /** Splits a multipart/form-data body: text fields go to params, file fields to files (params get their size). */
    static void multipart(byte[] body, String ctype, Map<String, String> params, Map<String, byte[]> files) {
        int b = ctype.indexOf("boundary=");
        String boundary = b < 0 ? "*****" : ctype.substring(b + 9).split(";")[0].replace("\"", "").strip();
        String all = new String(body, LATIN1), delim = "--" + boundary;
        int pos = all.indexOf(delim);
        while (pos >= 0) {
            int start = pos + delim.length();
            if (all.startsWith("--", start)) break;
            int headEnd = all.indexOf("\r\n\r\n", start);
            if (headEnd < 0) break;
            int next = all.indexOf("\r\n" + delim, headEnd + 4);
            if (next < 0) next = all.length();
            String head = all.substring(start, headEnd);
            byte[] data = all.substring(headEnd + 4, next).getBytes(LATIN1);
            String name = attribute(head, " name=\""), filename = attribute(head, " filename=\"");
            if (name != null && filename != null) { files.put(name, data); params.put(name, String.valueOf(data.length)); }
            else if (name != null) params.put(name, new String(data, UTF8));
            pos = next < all.length() ? next + 2 : -1;
        }
    }

    private static String attribute(String head, String key) {
        int i = head.indexOf(key), to = i < 0 ? -1 : head.indexOf('"', i + key.length());
        return to < 0 ? null : head.substring(i + key.length(), to);
    }

    // ---------------------------------------------------------------- the service

    private Object answer(String path, Map<String, String> p, Map<String, byte[]> upload) {
        String id = p.getOrDefault("userid", "");
        Account a = accounts.get(id);
        LocalDate today = LocalDate.now();
        switch (path) {
            case "/App/Login.ad":
                if (a != null && a.pass().equals(p.get("passwd"))) return reply("1", id + "님 로그인되었습니다.");
                return reply("2", "아이디 또는 비밀번호가 일치하지 않습니다.");
            case "/App/Certify.ad":
            case "/App/Regist.ad": {
                for (String k : DEVICE_KEYS) if (p.getOrDefault(k, "").isEmpty()) return reply("99", "필수 항목(" + k + ")이 없습니다.");
                Phone ph = phoneByNumber(p.get("phone"));
                if (path.equals("/App/Regist.ad")) {
                    if (ph != null) return reply("2", "이미 등록된 단말기입니다.");
                    if (a == null) return reply("3", id + " 회원 정보가 없어 등록하지 못했습니다.");
                    phones.add(ph = new Phone(id, digits(p.get("phone")), "P" + (++lastPid)));
                } else {
                    if (a == null) return reply("6", id + " 회원 정보가 없습니다.");
                    if (a.daysLeft() <= 0) return reply("3", "서비스 기간이 만료되었습니다.");
                    if (ph == null || !ph.member.equals(id)) {
                        long used = phones.stream().filter(x -> x.member.equals(id)).count();
                        if (used >= a.maxPhones()) return reply("5", "등록 가능한 단말기 수(" + a.maxPhones() + "대)를 넘었습니다.");
                        return reply("2", "등록되지 않은 단말기입니다.");
                    }
                }
                for (String k : new String[] {"device", "model", "version", "network"}) ph.state.put(k, p.get(k));
                Map<String, Object> r = reply("1", path.equals("/App/Regist.ad") ? "단말기가 등록되었습니다." : "인증되었습니다. 남은 기간 " + a.daysLeft() + "일");
                r.put("pid", new U(ph.pid));
                return r;
            }
            case "/App/GetConfig.ad": {
                Phone ph = phoneByPid(p.get("pid"));
                if (ph == null) return reply("99", "등록되지 않은 단말기입니다.");
                Map<String, Object> data = new LinkedHashMap<>();
                ph.config.forEach((k, v) -> data.put(k, new U(v)));
                return obj("result", "1", "data", data);
            }
            case "/App/SetConfig.ad":
            case "/App/Online.ad": {
                Phone ph = phoneByPid(p.get("pid"));
                boolean config = path.equals("/App/SetConfig.ad");
                String[] keys = config ? CONFIG_KEYS : new String[] {"state", "battery", "version", "wifi"};
                if (ph != null) for (String k : keys) if (p.containsKey(k)) (config ? ph.config : ph.state).put(k, p.get(k));
                return obj("result", "1");
            }
            case "/App/Info.ad": {
                if (a == null) return reply("99", id + " 회원 정보가 없습니다.");
                List<Object> week = new ArrayList<>();
                for (int d = 7; d >= 1; d--) {
                    LocalDate day = today.minusDays(d);
                    week.add(obj("day", new U(day.getDayOfMonth() + "일"), "count", new U(String.valueOf(sent(id, day, day)))));
                }
                LocalDate yesterday = today.minusDays(1);
                return obj("result", "1", "data", obj("sendCNT", "" + sent(id, today, today), "todayCNT", "" + a.dailyMax(),
                        "endDay", "" + a.daysLeft(), "latestCNT", "" + sent(id, yesterday, yesterday),
                        "weekCNT", "" + sent(id, today.minusDays(6), today), "monthCNT", "" + sent(id, today.withDayOfMonth(1), today),
                        "weekList", week));
            }
            case "/App/GetMemberImage.ad":
                return obj("result", "1", "mdImage", new U("http://service.example" + PHOTO_PREFIX + id + ".jpg"));
            case "/App/UploadMemberImage.ad": {
                byte[] image = upload.get("mdImage");
                if (id.isEmpty() || image == null || image.length == 0) return obj("result", "99");
                photos.put(id, image);
                return obj("result", "1");
            }
            case "/App/ContactRegist.ad": {
                Object list;
                try { list = new Json(p.getOrDefault("list", "")).parseAll(); } catch (RuntimeException e) { list = e; }
                if (!(list instanceof List<?> items)) return obj("result", "99", "msg", "list is not a JSON array: " + list);
                List<Map<String, String>> kept = new ArrayList<>();
                for (Object o : items)
                    if (o instanceof Map<?, ?> m) kept.add(obj("name", String.valueOf(m.get("name")), "number", String.valueOf(m.get("number"))));
                contacts.put(id + "/" + p.getOrDefault("group", ""), kept);
                return obj("result", "1", "count", String.valueOf(kept.size()));
            }
            case "/App/getPush.ad": {
                String text = notices.get(p.getOrDefault("pushid", ""));
                if (text == null) return obj("result", "99", "msg", new U("알림 " + p.get("pushid") + "이(가) 없습니다."), "data", "");
                return obj("result", "1", "msg", new U("공지사항 " + p.get("pushid")), "data", new U(text));
            }
            case "/App/MsgSend.ad": {
                long room = a == null ? 0 : a.dailyMax() - sent(id, today, today);
                List<Object> out = new ArrayList<>();
                for (Msg m : messages) {
                    if (out.size() >= room || !m.member.equals(id) || m.handedOut) continue;
                    m.handedOut = true;
                    out.add(obj("seq", m.seq, "phone", m.phone, "title", new U(m.title), "msg", new U(m.text), "image", m.image));
                }
                return obj("result", out.isEmpty() ? "2" : "1", "data", out);
            }
            case "/App/MsgResult2.ad": {
                String seq = p.getOrDefault("seq", ""), result = p.getOrDefault("result", "");
                if (seq.isEmpty() || result.isEmpty()) return obj("result", "99");
                Msg m = messages.stream().filter(x -> x.seq.equals(seq)).findFirst().orElse(null);
                results.add(new Result(m != null ? m.member : id, seq, today, result));
                return obj("result", "1");
            }
            default:
                // An unknown path gets a JSON 404 here, whereas an HTTP proxy would forward the
                // request to the host it names.
                return null;
        }
    }

    private static Map<String, Object> reply(String result, String msg) { return obj("result", result, "msg", new U(msg)); }

    @SuppressWarnings("unchecked")
    static <V> Map<String, V> obj(Object... kv) {
        Map<String, V> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], (V) kv[i + 1]);
        return m;
    }

    static String digits(String s) { return s == null ? "" : s.replaceAll("\\D", ""); }

    private Phone phoneByNumber(String n) { return phones.stream().filter(x -> x.digits.equals(digits(n))).findFirst().orElse(null); }
    private Phone phoneByPid(String pid) { return phones.stream().filter(x -> x.pid.equals(pid)).findFirst().orElse(null); }

    /** Messages sent (result 1) by that member on the days from..to, both included. */
    private long sent(String member, LocalDate from, LocalDate to) {
        return results.stream().filter(r -> r.member().equals(member) && r.result().equals("1")
                && !r.date().isBefore(from) && !r.date().isAfter(to)).count();
    }

    private byte[] photo(String path) {
        String name = path.substring(PHOTO_PREFIX.length());
        int dot = name.lastIndexOf('.');
        byte[] own = photos.get(dot < 0 ? name : name.substring(0, dot));
        return own != null ? own : file("sample.png");
    }

    private byte[] file(String name) {
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".")) return null;
        try { return Files.readAllBytes(files.resolve(name)); } catch (IOException e) { return null; }
    }

    static String imageType(byte[] b) {
        String head = b == null ? "" : new String(b, 0, Math.min(4, b.length), LATIN1);
        return head.startsWith("\u0089PNG") ? "image/png" : head.startsWith("\u00ff\u00d8") ? "image/jpeg"
                : head.startsWith("GIF") ? "image/gif" : "application/octet-stream";
    }

    // ---------------------------------------------------------------- JSON out and in

    static String json(Object v) {
        if (v instanceof Map<?, ?> m) {
            StringJoiner j = new StringJoiner(",", "{", "}");
            m.forEach((k, x) -> j.add(quote(String.valueOf(k), false) + ":" + json(x)));
            return j.toString();
        }
        if (v instanceof List<?> l) {
            StringJoiner j = new StringJoiner(",", "[", "]");
            for (Object x : l) j.add(json(x));
            return j.toString();
        }
        if (v instanceof U u) return quote(u.s(), true);
        return quote(String.valueOf(v), false);
    }

    static String quote(String s, boolean escapeForDecode) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else if (c >= 0x80 && escapeForDecode) b.append(String.format("\\\\u%04X", (int) c)); // JSON text \\uXXXX
            else b.append(c);
        }
        return b.append('"').toString();
    }

    /** A small JSON reader: objects become maps, arrays lists, strings strings, numbers and literals their text. */
    static final class Json {
        private final String s;
        private int i;
        Json(String s) { this.s = s; }
        Object parseAll() {
            Object v = value();
            if (peek() != 0) throw bad("end of text");
            return v;
        }
        private IllegalArgumentException bad(String expected) { return new IllegalArgumentException(expected + " expected at " + i); }
        private char peek() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
            return i < s.length() ? s.charAt(i) : 0;
        }
        private Object value() {
            char c = peek();
            if (c == '"') return string();
            if (c == '[' || c == '{') {
                i++;
                Map<String, Object> m = new LinkedHashMap<>();
                List<Object> l = new ArrayList<>();
                char close = c == '[' ? ']' : '}';
                if (peek() == close) { i++; return c == '[' ? l : m; }
                do {
                    if (c == '[') { l.add(value()); continue; }
                    if (peek() != '"') throw bad("object key");
                    String k = string();
                    if (peek() != ':') throw bad("':'");
                    i++;
                    m.put(k, value());
                } while (more(close));
                return c == '[' ? l : m;
            }
            int start = i;
            while (i < s.length() && "+-.0123456789eEtruefalsn".indexOf(s.charAt(i)) >= 0) i++;
            String word = s.substring(start, i);
            if (word.equals("true") || word.equals("false") || word.equals("null")) return word;
            try { Double.parseDouble(word); return word; } catch (NumberFormatException e) { throw bad("JSON value"); }
        }
        private boolean more(char close) {
            char c = peek();
            if (c != ',' && c != close) throw bad("',' or '" + close + "'");
            i++;
            return c == ',';
        }
        private String string() {
            StringBuilder b = new StringBuilder();
            for (i++; i < s.length(); ) {
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c != '\\' || i >= s.length()) { b.append(c); continue; }
                char e = s.charAt(i++);
                if (e == 'u') { b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
                else b.append(switch (e) { case 'n' -> '\n'; case 't' -> '\t'; case 'r' -> '\r'; case 'b' -> '\b'; case 'f' -> '\f'; default -> e; });
            }
            throw bad("closing '\"'");
        }
    }

    // ---------------------------------------------------------------- MMS centre

    private void mmsCentre(HttpExchange ex, String path, byte[] body) throws IOException {
        Map<String, String> r = decodeSendReq(body);
        r.put("url", String.valueOf(ex.getRequestURI()));
        // The message is only recorded and confirmed; a carrier MMS centre would go on to deliver
        // it to the To recipients.
        mms.add(r);
        seen.add(Map.entry(path, r));
        boolean ok = r.get("messageType").equals("m-send-req") && !r.containsKey("error");
        ByteArrayOutputStream conf = new ByteArrayOutputStream();
        conf.writeBytes(new byte[] {(byte) 0x8C, (byte) 0x81, (byte) 0x98}); // m-send-conf, then Transaction-Id
        conf.writeBytes((r.get("transactionId") + "\0").getBytes(UTF8));
        conf.writeBytes(new byte[] {(byte) 0x8D, (byte) 0x90, (byte) 0x92, (byte) (ok ? 0x80 : 0x81), (byte) 0x8B}); // 1.0, status, Message-ID
        conf.writeBytes(("M" + mms.size() + "\0").getBytes(UTF8));
        note("POST " + ex.getRequestURI() + " mms " + r + " -> m-send-conf " + (ok ? "ok" : "error-unspecified"));
        send(ex, 200, "application/vnd.wap.mms-message", conf.toByteArray());
    }

    /** Decodes an m-send-req PDU into a flat record; a decoding problem is kept under "error". */
    static Map<String, String> decodeSendReq(byte[] body) {
        Map<String, String> r = new LinkedHashMap<>();
        for (String k : new String[] {"messageType", "transactionId", "from", "to", "subject", "contentTypes", "sizes", "text"}) r.put(k, "");
        Pdu d = new Pdu(body);
        List<String> types = new ArrayList<>(), sizes = new ArrayList<>();
        try {
            while (d.more() && !r.containsKey("contentType")) {
                int c = d.u8();
                if (c < 0x80) { d.pos--; d.text(UTF8); if (d.more()) d.skipValue(); continue; } // application header
                switch (c & 0x7f) {
                    case 0x0C -> { int t = d.u8(); r.put("messageType", t == 0x80 ? "m-send-req" : String.format("0x%02X", t)); }
                    case 0x18 -> r.put("transactionId", d.text(UTF8));
                    case 0x0D -> { int v = d.u8() & 0x7f; r.put("version", (v >> 4) + "." + (v & 0x0f)); }
                    case 0x05 -> r.put("date", String.valueOf(d.integer()));
                    case 0x09 -> { int end = d.length() + d.pos; r.put("from", d.u8() == 0x80 ? d.encoded() : ""); d.pos = end; }
                    case 0x17, 0x02, 0x01 -> {
                        String key = (c & 0x7f) == 0x17 ? "to" : (c & 0x7f) == 0x02 ? "cc" : "bcc";
                        String old = r.getOrDefault(key, "");
                        r.put(key, old.isEmpty() ? d.encoded() : old + "," + d.encoded());
                    }
                    case 0x16 -> r.put("subject", d.encoded());
                    case 0x04 -> r.put("contentType", d.contentType());
                    default -> d.skipValue();
                }
            }
            if (!r.containsKey("contentType")) throw new IllegalStateException("PDU ends before its Content-Type");
            String text = null;
            long parts = d.more() ? d.uintvar() : 0;
            for (long k = 0; k < parts && d.more(); k++) {
                int headLen = (int) d.uintvar(), dataLen = (int) d.uintvar(), headStart = d.pos;
                String type = d.contentType();
                d.pos = Math.min(headStart + headLen, body.length);
                int end = Math.min(d.pos + dataLen, body.length);
                byte[] data = Arrays.copyOfRange(body, d.pos, end);
                d.pos = end;
                types.add(type);
                sizes.add(String.valueOf(data.length));
                if (text == null && type.toLowerCase().startsWith("text/")) text = new String(data, EUC_KR);
            }
            if (text != null) r.put("text", text);
        } catch (RuntimeException e) {
            r.put("error", e + " at byte " + d.pos);
        }
        r.put("contentTypes", String.join("|", types));
        r.put("sizes", String.join(",", sizes));
        return r;
    }

    /** Reads the binary (WSP) encoding used by MMS PDUs. */
    static final class Pdu {
        final byte[] b;
        int pos;
        Pdu(byte[] b) { this.b = b; }
        boolean more() { return pos < b.length; }
        int peek() {
            if (pos >= b.length) throw new IllegalStateException("PDU ends early");
            return b[pos] & 0xff;
        }
        int u8() { int v = peek(); pos++; return v; }
        long uintvar() {
            long v = 0;
            int c;
            do { c = u8(); v = (v << 7) | (c & 0x7f); } while ((c & 0x80) != 0);
            return v;
        }
        /** Value-length: a byte below 31, or 31 followed by a uintvar. */
        int length() {
            int c = u8();
            if (c > 31) throw new IllegalStateException("value-length expected, found 0x" + Integer.toHexString(c));
            return c < 31 ? c : (int) uintvar();
        }
        /** Text string up to NUL; a leading quote 0x7F is dropped. */
        String text(Charset cs) {
            int start = pos;
            while (pos < b.length && b[pos] != 0) pos++;
            String t = new String(b, start, pos - start, cs);
            if (pos < b.length) pos++;
            return t.startsWith("\u007f") ? t.substring(1) : t;
        }
        /** Short-integer (0x80|n) or long-integer (length byte and big-endian bytes). */
        long integer() {
            int c = u8();
            if (c >= 0x80) return c & 0x7f;
            long v = 0;
            for (int k = 0; k < c; k++) v = (v << 8) | u8();
            return v;
        }
        /** Skips one value of unknown meaning: a value-length block, a short-int byte or a text string. */
        void skipValue() {
            int c = peek();
            if (c <= 31) { int n = length(); pos += n; }
            else if (c >= 0x80) pos++;
            else text(LATIN1);
        }
        /** Encoded-string-value: a text string, or value-length + charset + text string. */
        String encoded() {
            if (peek() > 31) return text(UTF8);
            int end = length() + pos;
            String t = text(charset((int) integer()));
            pos = end;
            return t;
        }
        /** Content-type value as text: well-known short-int, text string, or value-length + media + parameters. */
        String contentType() {
            int c = peek();
            if (c >= 0x80) { pos++; return mediaName(c & 0x7f); }
            if (c > 31) return text(UTF8);
            int end = length() + pos;
            int m = peek();
            StringBuilder t = new StringBuilder(m > 31 && m < 0x80 ? text(UTF8) : mediaName((int) integer()));
            while (pos < end) {
                int p = u8();
                if (p < 0x80) { pos--; t.append("; ").append(text(UTF8)).append('=').append(paramValue()); continue; }
                int code = p & 0x7f;
                String name = switch (code) {
                    case 0x01 -> "charset"; case 0x03, 0x09 -> "type"; case 0x05, 0x17 -> "name";
                    case 0x06, 0x18 -> "filename"; case 0x0A, 0x19 -> "start"; case 0x0B, 0x1A -> "start-info";
                    default -> "0x" + Integer.toHexString(code);
                };
                String value = paramValue();
                if (code == 0x01 && value.matches("#?\\d+")) value = charsetName(Integer.parseInt(value.replace("#", "")));
                if (code == 0x09 && value.startsWith("#")) value = mediaName(Integer.parseInt(value.substring(1)));
                t.append("; ").append(name).append('=').append(value);
            }
            pos = end;
            return t.toString();
        }
        /** A parameter value: number (short-int "#n" marks a possible well-known type), long integer or text. */
        private String paramValue() {
            int c = peek();
            if (c >= 0x80) { pos++; return "#" + (c & 0x7f); }
            if (c < 31) return String.valueOf(integer());
            if (c == 31) { skipValue(); return "?"; }
            String t = text(UTF8);
            return t.startsWith("\"") ? t.substring(1) : t;
        }
    }

    static String mediaName(int code) {
        return switch (code) {
            case 0x00 -> "*/*"; case 0x01 -> "text/*"; case 0x02 -> "text/html"; case 0x03 -> "text/plain";
            case 0x07 -> "text/x-vCard"; case 0x08 -> "text/vnd.wap.wml"; case 0x0C -> "multipart/mixed";
            case 0x0F -> "multipart/alternative"; case 0x1C -> "image/*"; case 0x1D -> "image/gif"; case 0x1E -> "image/jpeg";
            case 0x1F -> "image/tiff"; case 0x20 -> "image/png"; case 0x21 -> "image/vnd.wap.wbmp";
            case 0x22 -> "application/vnd.wap.multipart.*"; case 0x23 -> "application/vnd.wap.multipart.mixed";
            case 0x26 -> "application/vnd.wap.multipart.alternative"; case 0x27 -> "application/xml"; case 0x28 -> "text/xml";
            case 0x33 -> "application/vnd.wap.multipart.related"; case 0x3E -> "application/vnd.wap.mms-message";
            default -> String.format("0x%02X", code);
        };
    }

    static Charset charset(int mib) {
        return switch (mib) {
            case 3 -> StandardCharsets.US_ASCII; case 4 -> LATIN1; case 36, 38 -> EUC_KR;
            case 1000 -> StandardCharsets.UTF_16BE; case 1015 -> StandardCharsets.UTF_16;
            default -> UTF8;
        };
    }

    static String charsetName(int mib) {
        return switch (mib) {
            case 3 -> "us-ascii"; case 4 -> "iso-8859-1"; case 36, 38 -> "euc-kr"; case 106 -> "utf-8";
            case 1000 -> "iso-10646-ucs-2"; case 1015 -> "utf-16"; default -> String.valueOf(mib);
        };
    }
}
