// Stands in for the game's REST server, the backend behind network.ApiClient: it serves every
// endpoint of network.endpoints.* and network.service.* on 127.0.0.1. Its data comes from
// stubs/server/data.json (read from the working directory, the project root); what the app
// changes (accounts and tokens, the member profile, follows, chests and balance) is kept in memory.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ServerStandIn {
    private static final Pattern LEADERBOARD = Pattern.compile("/api/v1/(programmes|competitions)/([^/]+)/leaderboard");
    private static HttpServer server;
    private static String base;
    private static JsonObject data;
    private static int accountCount;
    private static final Map<String, Account> accessTokens = new HashMap<>();
    private static final Map<String, Account> refreshTokens = new HashMap<>();
    // "provider:token" of a Facebook or phone sign-in, and the Device-id of a guest
    private static final Map<String, Account> linked = new HashMap<>();
    private static final Map<String, Account> guests = new HashMap<>();
    private static final Map<String, byte[]> images = new HashMap<>();
    // "METHOD /path" -> the status its next call answers instead (see answerNext)
    private static final Map<String, Integer> nextAnswers = new HashMap<>();

    private static final class Account {
        String username;
        boolean guest;
        boolean member;
        String playerName = "";
        String image = "";
        JsonObject preferences;
        JsonArray rewards;
        int chests;
        long balance;
        final Set<String> programmes = new HashSet<>();
        final Set<String> hosts = new HashSet<>();
    }

    private static final class Reply {
        final int code;
        final byte[] body;
        final String type;

        Reply(int code, JsonElement body) {
            this(code, body.toString().getBytes(StandardCharsets.UTF_8), "application/json");
        }

        Reply(int code, byte[] body, String type) {
            this.code = code;
            this.body = body;
            this.type = type;
        }
    }

    /** Loads the data file, listens on 127.0.0.1:port (0 picks a free port), returns the base URL. */
    public static synchronized String start(int port) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ServerStandIn::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        return base;
    }

    public static synchronized void stop() {
        server.stop(0);
        server = null;
        reset();
    }

    /** Forgets every account, token, follow and uploaded image. */
    public static synchronized void reset() {
        accountCount = 0;
        accessTokens.clear();
        refreshTokens.clear();
        linked.clear();
        guests.clear();
        images.clear();
        nextAnswers.clear();
    }

    /** Test hook: the next call of "METHOD /path" answers this status with an error body. */
    public static synchronized void answerNext(String call, int code) {
        nextAnswers.put(call, code);
    }

    /** Makes every access token unknown, so the next call answers 401 until a refresh. */
    public static synchronized void expireAccessTokens() {
        accessTokens.clear();
    }

    /** Stops listening but keeps accounts and tokens, as a dropped network does; start(port) listens again. */
    public static synchronized void drop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println("REST server stand-in at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = params(exchange.getRequestURI().getRawQuery(), new HashMap<String, String>());
        params(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8), form);
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String device = exchange.getRequestHeaders().getFirst("Device-id");
        Reply reply;
        try {
            synchronized (ServerStandIn.class) {
                reply = route(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), form,
                        authorization == null ? "" : authorization.replaceFirst("^Bearer ", ""), device == null ? "" : device);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = new Reply(500, error(String.valueOf(e)));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.code, reply.code == 204 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.code == 204 ? new byte[0] : reply.body);
        }
    }

    private static Reply route(String method, String path, Map<String, String> form, String bearer, String device) {
        String call = method + " " + path;
        if (nextAnswers.containsKey(call)) {
            return new Reply(nextAnswers.remove(call), error("answered_by_test"));
        }
        if (call.equals("POST /api/v1/auth/login")) {
            return login(form, device);
        }
        if (call.equals("POST /api/v1/auth/refresh")) {
            Account account = refreshTokens.get(form.get("refresh_token"));
            return account == null ? new Reply(400, error("invalid_grant")) : new Reply(200, tokens(account, form.get("refresh_token")));
        }
        if (method.equals("GET") && path.startsWith("/images/")) {
            byte[] image = images.get(path.substring("/images/".length()));
            return image == null ? new Reply(404, error("not_found")) : new Reply(200, image, "image/jpeg");
        }
        final Account account = accessTokens.get(bearer);
        if (account == null) {
            return new Reply(401, error("invalid_token"));
        }
        Matcher leaderboard = LEADERBOARD.matcher(path);
        if (method.equals("GET") && leaderboard.matches()) {
            return leaderboard(account, leaderboard.group(1), leaderboard.group(2));
        }
        if (path.startsWith("/api/v1/member/programmes/")) {
            String id = path.substring("/api/v1/member/programmes/".length());
            return follow(account.programmes, find("programmes", "identifier", id), id, method);
        }
        if (path.startsWith("/api/v1/member/hosts/")) {
            String username = path.substring("/api/v1/member/hosts/".length());
            return follow(account.hosts, find("hosts", "username", username), username, method);
        }
        switch (call) {
            case "GET /api/v1/member":
                return account.member ? new Reply(200, user(account)) : new Reply(204, new JsonObject());
            case "POST /api/v1/member":
                return saveMember(account, form, 201);
            case "PUT /api/v1/member":
                return saveMember(account, form, 200);
            case "POST /api/v1/member/devices": {
                String key = form.get("provider") + ":" + form.get("token");
                if (linked.containsKey(key) && linked.get(key) != account) {
                    return new Reply(409, error("token_taken"));
                }
                linked.put(key, account);
                account.guest = false;
                return new Reply(200, user(account));
            }
            case "GET /api/v1/sessions":
                return page("sessions", path, form, item -> session(account, item));
            case "GET /api/v1/competitions":
                return page("competitions", path, form, item -> competition(account, item));
            case "GET /api/v1/programmes":
                return page("programmes", path, form, item -> programme(account, item));
            case "GET /api/v1/hosts":
                return page("hosts", path, form, item -> host(account, item));
            case "GET /api/v1/member/daily-rewards":
                return new Reply(200, account.rewards);
            case "POST /api/v1/member/daily-rewards/claim":
                for (JsonElement reward : account.rewards) {
                    if (reward.getAsJsonObject().get("status").getAsString().equals("pending")) {
                        reward.getAsJsonObject().addProperty("status", "claimed");
                        account.balance += reward.getAsJsonObject().get("amount").getAsLong();
                        return new Reply(200, new JsonObject());
                    }
                }
                return new Reply(409, error("nothing_to_claim"));
            case "GET /api/v1/iaps": {
                JsonObject body = new JsonObject();
                body.add("iaps", data.get("iaps"));
                return new Reply(200, body);
            }
            case "POST /api/v1/iaps/purchases": {
                JsonObject item = find("iaps", "android_id", form.get("product_id"));
                if (item == null) {
                    return new Reply(404, error("unknown_product"));
                }
                account.balance += item.get("amount").getAsLong();
                return new Reply(201, new JsonObject());
            }
            case "GET /api/v1/member/chests": {
                JsonObject body = new JsonObject();
                body.addProperty("quantity", account.chests);
                return new Reply(200, body);
            }
            case "POST /api/v1/member/chests/open": {
                if (account.chests == 0) {
                    return new Reply(409, error("no_chest"));
                }
                account.chests--;
                account.balance += data.get("chest_amount").getAsLong();
                JsonObject body = new JsonObject();
                body.add("amount", data.get("chest_amount"));
                return new Reply(200, body);
            }
            default:
                return new Reply(404, error("not_found"));
        }
    }

    /** 201 for a new account, 200 for a guest device seen before or an override, 409 for a known token. */
    private static Reply login(Map<String, String> form, String device) {
        Account account;
        int code = 200;
        if ("guest".equals(form.get("provider"))) {
            account = guests.get(device);
            if (account == null) {
                account = account(true);
                code = 201;
                if (!device.isEmpty()) {
                    guests.put(device, account);
                }
            }
        } else {
            String key = form.get("provider") + ":" + form.get("token");
            account = linked.get(key);
            if (account == null) {
                account = account(false);
                code = 201;
                linked.put(key, account);
            } else if (!"override".equals(form.get("grant"))) {
                return new Reply(409, error("account_exists"));
            }
        }
        return new Reply(code, tokens(account, null));
    }

    private static Account account(boolean guest) {
        JsonObject start = data.getAsJsonObject("new_account");
        Account account = new Account();
        account.username = "member" + (++accountCount);
        account.guest = guest;
        account.member = true;
        account.preferences = start.getAsJsonObject("preferences").deepCopy();
        account.rewards = data.getAsJsonArray("daily_rewards").deepCopy();
        account.chests = start.get("chests").getAsInt();
        account.balance = start.get("balance").getAsLong();
        return account;
    }

    /** A new access token; the refresh token stays the one given, or a new one at sign-in. */
    private static JsonObject tokens(Account account, String refreshToken) {
        String accessToken = UUID.randomUUID().toString();
        if (refreshToken == null) {
            refreshToken = UUID.randomUUID().toString();
            refreshTokens.put(refreshToken, account);
        }
        accessTokens.put(accessToken, account);
        JsonObject token = new JsonObject();
        token.addProperty("access_token", accessToken);
        token.addProperty("refresh_token", refreshToken);
        token.add("expires_in", data.get("token_lifetime"));
        token.addProperty("token_type", "Bearer");
        token.addProperty("scope", "member");
        return token;
    }

    /** Stores the name and the nine flags; a Base64 image is kept and served under /images/. */
    private static Reply saveMember(Account account, Map<String, String> form, int code) {
        account.member = true;
        account.playerName = form.get("player_name");
        for (String flag : data.getAsJsonObject("new_account").getAsJsonObject("preferences").keySet()) {
            account.preferences.addProperty(flag, Boolean.parseBoolean(form.get(flag)));
        }
        String image = form.get("image");
        if (image != null && !image.isEmpty() && !image.startsWith("http")) {
            String name = account.username + "-" + images.size() + ".jpg";
            images.put(name, Base64.getMimeDecoder().decode(image));
            account.image = base + "/images/" + name;
        }
        return new Reply(code, user(account));
    }

    private static JsonObject user(Account account) {
        JsonObject user = new JsonObject();
        user.addProperty("player_name", account.playerName);
        user.addProperty("username", account.username);
        user.addProperty("is_guest", account.guest);
        JsonObject balance = new JsonObject();
        balance.addProperty("amount", account.balance);
        balance.add("currency", data.get("currency"));
        JsonArray balances = new JsonArray();
        balances.add(balance);
        user.add("balances", balances);
        user.add("imageThumbs", thumbs(account.image));
        user.add("preferences", account.preferences);
        JsonObject body = new JsonObject();
        body.add("user", user);
        return body;
    }

    /** The top positions of the data file (or of its "boards" entry for the id), then the member's own position: 11 entries. */
    private static Reply leaderboard(Account account, String kind, String id) {
        if (find(kind, "identifier", id) == null) {
            return new Reply(404, error("not_found"));
        }
        JsonObject source = data.getAsJsonObject("leaderboard");
        JsonObject boards = source.getAsJsonObject("boards");
        JsonArray positions = (boards.has(id) ? boards.getAsJsonArray(id) : source.getAsJsonArray("positions")).deepCopy();
        JsonObject own = source.getAsJsonObject("member_position").deepCopy();
        own.add("user", user(account).get("user"));
        positions.add(own);
        JsonObject leaderboard = new JsonObject();
        leaderboard.add("positions", positions);
        JsonObject body = new JsonObject();
        body.add("leaderboard", leaderboard);
        if (kind.equals("competitions")) {
            body.add("rank_rewards", source.get("rank_rewards"));
        }
        return new Reply(200, body);
    }

    private static Reply follow(Set<String> follows, JsonObject item, String id, String method) {
        if (item == null) {
            return new Reply(404, error("not_found"));
        }
        if (method.equals("POST")) {
            follows.add(id);
            return new Reply(201, new JsonObject());
        }
        follows.remove(id);
        return new Reply(204, new JsonObject());
    }

    /** One page of a list, "?page=n" from 1; a next link while items remain. */
    private static Reply page(String key, String path, Map<String, String> form, Function<JsonObject, JsonObject> build) {
        JsonArray items = data.getAsJsonArray(key);
        int size = data.get("page_size").getAsInt();
        int page = form.containsKey("page") ? Integer.parseInt(form.get("page")) : 1;
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(items.size(), page * size); i++) {
            list.add(build.apply(items.get(i).getAsJsonObject()));
        }
        JsonObject embedded = new JsonObject();
        embedded.add(key, list);
        JsonObject links = new JsonObject();
        if (page * size < items.size()) {
            JsonObject next = new JsonObject();
            next.addProperty("href", base + path + "?page=" + (page + 1));
            links.add("next", next);
        }
        JsonObject body = new JsonObject();
        body.add("_embedded", embedded);
        body.add("_links", links);
        return new Reply(200, body);
    }

    private static JsonObject host(Account account, JsonObject item) {
        JsonObject host = item.deepCopy();
        host.addProperty("is_followed", account.hosts.contains(host.get("username").getAsString()));
        return host;
    }

    /** The data file names hosts by username; they are filled in here. */
    private static JsonObject programme(Account account, JsonObject item) {
        JsonObject programme = item.deepCopy();
        JsonArray hosts = new JsonArray();
        for (JsonElement username : item.getAsJsonArray("hosts")) {
            hosts.add(host(account, find("hosts", "username", username.getAsString())));
        }
        programme.add("hosts", hosts);
        programme.addProperty("is_followed", account.programmes.contains(programme.get("identifier").getAsString()));
        return programme;
    }

    /** Programme and host by reference, start date from "starts_in" seconds, names of the competitions holding it. */
    private static JsonObject session(Account account, JsonObject item) {
        JsonObject session = item.deepCopy();
        session.add("programme", programme(account, find("programmes", "identifier", item.get("programme").getAsString())));
        session.add("host", host(account, find("hosts", "username", item.get("host").getAsString())));
        session.getAsJsonObject("participation_cost").add("currency", data.get("currency"));
        session.addProperty("start_date", date(session.remove("starts_in").getAsLong()));
        JsonArray competitions = new JsonArray();
        for (JsonElement competition : data.getAsJsonArray("competitions")) {
            if (competition.getAsJsonObject().getAsJsonArray("sessions").contains(item.get("identifier"))) {
                JsonObject name = new JsonObject();
                name.add("name", competition.getAsJsonObject().get("name"));
                competitions.add(name);
            }
        }
        if (competitions.size() > 0) {
            session.add("competitions", competitions);
        }
        return session;
    }

    private static JsonObject competition(Account account, JsonObject item) {
        JsonObject competition = item.deepCopy();
        JsonArray sessions = new JsonArray();
        for (JsonElement identifier : item.getAsJsonArray("sessions")) {
            sessions.add(session(account, find("sessions", "identifier", identifier.getAsString())));
        }
        competition.add("sessions", sessions);
        competition.addProperty("start_date", date(competition.remove("starts_in").getAsLong()));
        competition.addProperty("end_date", date(competition.remove("ends_in").getAsLong()));
        return competition;
    }

    private static JsonObject find(String key, String field, String value) {
        for (JsonElement item : data.getAsJsonArray(key)) {
            if (item.getAsJsonObject().get(field).getAsString().equals(value)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject thumbs(String original) {
        JsonObject thumbs = new JsonObject();
        thumbs.addProperty("original", original);
        return thumbs;
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }

    /** ISO 8601 in UTC, seconds from now. */
    private static String date(long seconds) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(System.currentTimeMillis() + seconds * 1000));
    }

    private static Map<String, String> params(String text, Map<String, String> into) throws IOException {
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int equals = pair.indexOf('=');
                into.put(URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8"),
                        equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return into;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int count; (count = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }
}
