// Stand-in for the game server and the push service's send endpoint (see README). A small HTTP
// server on localhost that answers the pages the app asks for, in the formats its code parses:
// the multiplayer pages (multiplayer_v6/system.php?page=...), the best scores, the score upload
// and the legal terms. It keeps players, challenges, games and scores in memory, checks every
// page's key and queues each push message for its registration id; a test hands the queued
// messages to the app's push service, as the phone's push service would.
// Start it on its own with: java -cp target/test-classes stubs.GameServer [port]
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The one handler routes each path under BASE while holding the server's lock, so pages, queued
 * pushes and scores change one request at a time; an unknown page or a failed key gives an empty
 * 403. In its push endpoint this stub does less than the real push service: nothing reaches a
 * device until a test calls takePushes.
 */
public class GameServer {
    public static final String BASE = "/app_tic_tac_toe/";

    /** A player who went online. */
    public static class Player {
        public String id, gcm, name, country, deviceId, state = "[wait]", opponent = "";
        public int wins, losses;

        String record(String nameField) {
            return id + ";" + gcm + ";" + nameField + ";" + country + ";" + wins + ";" + losses + ";" + state;
        }

        String record() {
            return record(name);
        }
    }

    /** One best score, as save_new_score.php stores it. */
    public static class Score {
        public String name, date, deviceId, countryCode, wins, losses;
        public int difficulty, seconds, steps;
    }

    public final Map<String, Player> players = new LinkedHashMap<>();
    public final Set<String> termsAccepted = new HashSet<>();
    public final List<Score> scores = new ArrayList<>();
    public final Map<String, Deque<String>> pushes = new HashMap<>();
    public final String pushKey = UUID.randomUUID().toString();
    public String timeoutSeconds = "600";
    private final HttpServer http;

    public GameServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        GameServer server = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Game server stand-in at " + server.url());
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + BASE;
    }

    public String pushUrl() {
        return url() + "push";
    }

    public void stop() {
        http.stop(0);
    }

    /** The push messages waiting for a registration id, taken off the queue. */
    public synchronized List<String> takePushes(String gcm) {
        Deque<String> queue = pushes.remove(gcm);
        return queue == null ? new ArrayList<>() : new ArrayList<>(queue);
    }

    public static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized void push(String gcm, int type, String message) {
        pushes.computeIfAbsent(gcm, k -> new ArrayDeque<>()).add(type + "<!-TYP-!>" + message);
    }

    private void pushToWaiting(int type, String message, String except) {
        for (Player p : players.values()) {
            if (!p.id.equals(except) && p.state.equals("[wait]")) {
                push(p.gcm, type, message);
            }
        }
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> values = new HashMap<>();
        if (query == null) {
            return values;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            answer(exchange);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private void answer(HttpExchange exchange) throws IOException, JSONException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        Map<String, String> q = parse(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath().substring(Math.min(BASE.length(), exchange.getRequestURI().getPath().length()));
        Object answer;
        synchronized (this) {
            switch (path) {
                case "multiplayer_v6/system.php":
                    answer = system(q);
                    break;
                case "push":
                    answer = push(exchange.getRequestHeaders().getFirst("Authorization"), new String(body, StandardCharsets.UTF_8));
                    break;
                case "best_score/xml.php":
                    answer = bestScores(q);
                    break;
                case "save_new_score.php":
                    answer = saveScore(parse(new String(body, StandardCharsets.UTF_8)));
                    break;
                case "best_score/get_flag_image.php":
                    answer = flag();
                    break;
                case "legal_terms.php":
                    answer = "<html><body><h3>Terms of the Internet game</h3><p>Play fair. Your name, country and results are shown to other players.</p></body></html>";
                    break;
                default:
                    answer = null;
            }
        }
        byte[] bytes = answer instanceof byte[] ? (byte[]) answer : answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? "application/octet-stream" : "text/html; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 403 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- multiplayer pages

    private Object system(Map<String, String> q) {
        String page = q.getOrDefault("page", "");
        String id = q.getOrDefault("id", "");
        if (page.equals("get_vlajka")) {
            return flag();
        }
        if (page.equals("get_vlajka_popis")) {
            return new Locale("", q.getOrDefault("country", "")).getDisplayCountry(Locale.ENGLISH);
        }
        if (!md5(page + "MB" + id).equals(q.get("key"))) {
            return null;
        }
        Player me = players.get(id);
        switch (page) {
            case "set_online":
                return setOnline(q, id);
            case "set_vyzva_ke_hre":
                return challenge(me, players.get(q.getOrDefault("id_for", "")));
            case "set_play":
                return play(me, players.get(q.getOrDefault("id_for", "")));
            case "set_data":
                Player to = players.get(q.getOrDefault("id_for", ""));
                if (me == null || to == null) {
                    return "[FALSE]";
                }
                push(to.gcm, 0, id + ";" + q.get("data") + ";" + q.get("data") + ";" + q.get("stav"));
                return "[TRUE]";
            case "set_quit":
                return quit(me, q.containsKey("vzdal_hru"), true);
            case "set_quit2":
                return quit(me, false, false);
            case "pridat_body_za_vyhru_a_prohru":
                Player loser = players.get(q.getOrDefault("id_for", ""));
                if (me == null || loser == null) {
                    return "[FALSE]";
                }
                me.wins++;
                loser.losses++;
                return "[TRUE]";
            default:
                return null;
        }
    }

    private String setOnline(Map<String, String> q, String id) {
        Player me = players.computeIfAbsent(id, k -> new Player());
        boolean isNew = me.id == null || !me.state.equals("[wait]");
        me.id = id;
        me.gcm = q.getOrDefault("gcm_id", "");
        me.name = q.getOrDefault("name", "");
        me.country = q.getOrDefault("country", "");
        me.deviceId = q.getOrDefault("device_id", "");
        me.opponent = "";
        if ("1".equals(q.get("tems_ok"))) {
            termsAccepted.add(id);
        }
        me.state = "[wait]";
        if (!termsAccepted.contains(id)) {
            me.state = "[legal_terms]";
        }
        for (Player other : players.values()) {
            if (other != me && other.name.equalsIgnoreCase(me.name) && !other.state.equals("[legal_terms]")) {
                me.state = "[nejedinecne_jmeno]";
            }
        }
        List<String> list = new ArrayList<>();
        list.add(me.record());
        for (Player other : players.values()) {
            if (other != me && other.state.equals("[wait]")) {
                list.add(other.record());
            }
        }
        if (me.state.equals("[wait]") && isNew) {
            pushToWaiting(1, me.record(), id);
        }
        return timeoutSeconds + "; ; <!-DATA-!>" + pushKey + "<!-DATA-!>" + String.join("<@--NL-->", list);
    }

    private String challenge(Player me, Player other) {
        if (me == null || other == null || !me.state.equals("[wait]") || !other.state.equals("[wait]")) {
            return "[FALSE]--data>-" + "--data>[FALSE]--data>-";
        }
        me.state = "[vyzva_hrace]";
        me.opponent = other.id;
        other.state = "[vyzva_od_hrace]";
        other.opponent = me.id;
        push(other.gcm, 1, other.record(me.id + "--data>" + me.name + "--data>[TRUE]--data>" + me.gcm));
        pushToWaiting(2, me.id + "<@--NL-->" + other.id, "");
        return "[TRUE]--data>" + other.name + "--data>[TRUE]--data>" + other.gcm;
    }

    private String play(Player me, Player challenger) {
        if (me == null || challenger == null || !me.state.equals("[vyzva_od_hrace]") || !challenger.opponent.equals(me.id)) {
            if (me != null) {
                me.state = "[wait]";
            }
            return "[FALSE]--data>[FALSE]";
        }
        me.state = "[play]";
        challenger.state = "[play]";
        push(challenger.gcm, 1, challenger.record(me.id + "--data>" + me.name + "--data>[TRUE]--data>" + me.gcm));
        return "[TRUE]--data>[TRUE]";
    }

    /** set_quit takes the player off, set_quit2 puts them back to waiting; the opponent is told. */
    private String quit(Player me, boolean gaveUp, boolean off) {
        if (me == null) {
            return "[FALSE]";
        }
        Player opponent = players.get(me.opponent);
        if (opponent != null && opponent.opponent.equals(me.id)) {
            boolean playing = opponent.state.equals("[play]");
            opponent.state = "[wait]";
            opponent.opponent = "";
            if (playing) {
                push(opponent.gcm, 0, me.id + ";-;-;" + (gaveUp ? "[wait-vzdal]" : "[wait]"));
            } else {
                push(opponent.gcm, 1, opponent.record());
            }
        }
        me.opponent = "";
        if (off) {
            players.remove(me.id);
            pushToWaiting(2, me.id, me.id);
        } else {
            me.state = "[wait]";
        }
        return "[TRUE]";
    }

    /** The push service's send endpoint: queues the message for each registration id. */
    private String push(String authorization, String json) throws JSONException {
        // A missing or wrong Authorization header makes this return null, which answer turns into
        // an empty 403. The push service's legacy send endpoint instead answers an authentication
        // failure with 401.
        if (!("key=" + pushKey).equals(authorization)) {
            return null;
        }
        JSONObject request = new JSONObject(json);
        JSONArray ids = request.getJSONArray("registration_ids");
        // Only the string under data.data is queued, and any other keys in the data object are
        // dropped. The real push service hands the app the whole data map.
        String data = request.getJSONObject("data").getString("data");
        for (int i = 0; i < ids.length(); i++) {
            // Every registration id is accepted, including ids no player ever registered, and they
            // are queued without any check. The real service reports unknown or invalid ids as
            // failures.
            pushes.computeIfAbsent(ids.getString(i), k -> new ArrayDeque<>()).add(data);
        }
        // The reply carries only a success count equal to the number of ids and is sent as
        // text/html. The real service replies with application/json that also holds multicast_id,
        // failure and canonical_ids counts and a results entry for each id.
        return "{\"success\":" + ids.length() + "}";
    }

    // ---- best scores

    public synchronized Score addScore(String name, String date, int difficulty, int seconds, int steps, String deviceId, String countryCode) {
        Score score = new Score();
        score.name = name;
        score.date = date;
        score.difficulty = difficulty;
        score.seconds = seconds;
        score.steps = steps;
        score.deviceId = deviceId;
        score.countryCode = countryCode;
        score.wins = "";
        score.losses = "";
        scores.add(score);
        return score;
    }

    private String saveScore(Map<String, String> f) {
        String key = md5(f.get("phonemodel") + f.get("version") + "x" + f.get("number_of_steps") + "x" + f.get("difficulty") + f.get("date") + "SCORE_KEY_SALT");
        if (!key.equals(f.get("key"))) {
            return null;
        }
        int difficulty = Integer.parseInt(f.get("difficulty"));
        int seconds = Integer.parseInt(f.get("time_of_games"));
        int steps = Integer.parseInt(f.get("number_of_steps"));
        for (Score old : scores) {
            if (old.deviceId.equals(f.get("device_id")) && old.difficulty == difficulty && old.date.equals(f.get("date"))) {
                if (steps < old.steps || (steps == old.steps && seconds < old.seconds)) {
                    old.steps = steps;
                    old.seconds = seconds;
                    old.name = f.get("name");
                    return "[ok-update]";
                }
                return "[ok]";
            }
        }
        Score added = addScore(f.get("name"), f.get("date"), difficulty, seconds, steps, f.get("device_id"), f.get("country"));
        added.wins = f.getOrDefault("p_vyher", "");
        added.losses = f.getOrDefault("p_proher", "");
        return "[ok-add]";
    }

    private String bestScores(Map<String, String> q) {
        LocalDate last = LocalDate.parse(q.get("date"));
        int days = Integer.parseInt(q.getOrDefault("doba_periody", "1"));
        int difficulty = Integer.parseInt(q.getOrDefault("difficulty", "0"));
        List<Score> found = new ArrayList<>();
        for (Score s : scores) {
            LocalDate day = LocalDate.parse(s.date);
            if (s.difficulty == difficulty && !day.isAfter(last) && day.isAfter(last.minusDays(days))) {
                found.add(s);
            }
        }
        found.sort((a, b) -> a.steps != b.steps ? a.steps - b.steps : a.seconds - b.seconds);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<players>\n");
        for (Score s : found) {
            xml.append("<player><name>").append(escape(s.name)).append("</name><date>").append(s.date)
                    .append("</date><time_of_games>").append(s.seconds).append("</time_of_games><number_of_steps>").append(s.steps)
                    .append("</number_of_steps><device_id>").append(escape(s.deviceId)).append("</device_id><vyher>").append(escape(s.wins))
                    .append("</vyher><proher>").append(escape(s.losses)).append("</proher><country_code>").append(escape(s.countryCode))
                    .append("</country_code><country>").append(escape(new Locale("", s.countryCode).getDisplayCountry(Locale.ENGLISH)))
                    .append("</country></player>\n");
        }
        return xml.append("</players>\n").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A flag: one small solid PNG. */
    private static byte[] flag() {
        int w = 16, h = 11;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                raw.write(0x2e);
                raw.write(0x7d);
                raw.write(0x32);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        byte[] buffer = new byte[1024];
        int zipped = deflater.deflate(buffer);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.writeBytes(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
        chunk(png, "IHDR", new byte[] { 0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0 });
        chunk(png, "IDAT", java.util.Arrays.copyOf(buffer, zipped));
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        png.writeBytes(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        png.writeBytes(name);
        png.writeBytes(data);
        png.writeBytes(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
