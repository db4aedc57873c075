package example.scaleservice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the app's backend (api.scale-service.example and auth.scale-service.example): one
 * HTTP server on 127.0.0.1 answers the paths of both hosts from an in-memory store. Accounts,
 * sessions, profiles, weights, devices, password reset codes and uploaded images live only as long
 * as the process. Notices, help, terms, the app version and the latest firmware come from
 * backend.json beside this file (read from the working directory, the project root). Password
 * reset codes are printed on the console instead of being mailed. The scale registers its device
 * through registerDevice, called in the same process. A Kakao access token names its Kakao user
 * before its last dot (as the Kakao stand-in issues them); a Kakao token whose session was logged
 * out is refused from then on, as Kakao's ending of the token would be.
 */
public class BackendStandIn implements HttpHandler {
    static final String DATA_FILE = "stubs/example/scaleservice/backend.json";
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    /** Feedback id the app reads as "no weight yet, go and pair a scale". */
    static final int FEEDBACK_NO_WEIGHT = 23;

    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    final SecureRandom random = new SecureRandom();
    final JsonObject data;
    HttpServer server;

    final List<Account> accounts = new ArrayList<>();
    final Map<String, Account> sessions = new HashMap<>();
    final Map<String, String> sessionKakaoTokens = new HashMap<>();
    final Set<String> loggedOutKakaoTokens = new HashSet<>();
    final Map<String, String> resetCodes = new HashMap<>();
    final Map<String, Account> resetTokens = new HashMap<>();
    final Map<String, byte[]> images = new HashMap<>();
    int nextId = 1;

    static class Account {
        int id, kakaoUserId;
        String email, password, kakaoUser, serviceToken, uuid, pushToken, appType, versionInfo, timezone;
        boolean push;
        String weightUnit = "KG", heightUnit = "CM";
        final List<Profile> profiles = new ArrayList<>();
        final List<Device> devices = new ArrayList<>();
    }

    static class Profile {
        int id;
        String name, gender, birthDay, weightUnit, heightUnit;
        float height, goalWeight;
        boolean owner;
        JsonObject image;
        final List<Weight> weights = new ArrayList<>(); // oldest first
    }

    static class Weight {
        long id;
        float weight, preWeight;
        boolean checked;
        String measureDateTime; // UTC
    }

    static class Device {
        int id, division, firmwareVersion, battery;
        String macAddress, ssid;
        boolean fota;
    }

    /** An answer other than 200: a JSON body with result false, code and message. */
    static class Fail extends RuntimeException {
        final int status;
        final String code;

        Fail(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    BackendStandIn(JsonObject data) {
        this.data = data;
    }

    public static void main(String[] args) throws IOException {
        BackendStandIn backend = start(Integer.parseInt(args[0]));
        System.out.println("Backend stand-in on http://127.0.0.1:" + backend.port());
        ScaleStandIn scale = new ScaleStandIn(Integer.getInteger("scale.port", 60000), backend);
        System.out.println("Scale stand-in " + ScaleStandIn.SSID + " on 127.0.0.1:" + scale.getPort());
    }

    /** Starts the stand-in on 127.0.0.1; port 0 picks a free port. */
    public static BackendStandIn start(int port) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8);
        BackendStandIn backend = new BackendStandIn(JsonParser.parseString(text).getAsJsonObject());
        backend.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        backend.server.createContext("/", backend);
        backend.server.start();
        return backend;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Registers a scale for the account whose service user id and token the app wrote to it,
     * under the key the app polls (device/{key}/{home SSID}). Returns the device id, or -1 when no
     * account has that id and token.
     */
    public synchronized int registerDevice(long userId, String token, String key, String homeSsid, int firmwareVersion, int battery) {
        for (Account account : accounts) {
            if (account.id == userId && account.serviceToken.equals(token)) {
                Device device = null;
                for (Device d : account.devices) if (d.macAddress.equalsIgnoreCase(key.replace(":", ""))) device = d;
                if (device == null) {
                    device = new Device();
                    device.id = nextId++;
                    device.macAddress = key.replace(":", "");
                    device.division = data.getAsJsonObject("deviceVersion").get("division").getAsInt();
                    account.devices.add(device);
                }
                device.ssid = homeSsid;
                device.firmwareVersion = firmwareVersion;
                device.battery = battery;
                return device.id;
            }
        }
        return -1;
    }

    /** The password reset code last printed for the e-mail, as the user reads it in the mail. */
    public synchronized String resetCode(String email) {
        return resetCodes.get(email.toLowerCase());
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                body = images.get(path.substring(7));
                if (body == null) throw new Fail(404, "0404", "no such file");
                type = URLConnection.guessContentTypeFromName(path);
            } else {
                Object answer = route(exchange, exchange.getRequestMethod(), path, readBody(exchange));
                body = (answer instanceof String ? (String) answer : gson.toJson(answer)).getBytes(StandardCharsets.UTF_8);
                if (answer instanceof String) type = "text/plain; charset=utf-8";
            }
        } catch (Fail fail) {
            status = fail.status;
            JsonObject error = new JsonObject();
            error.addProperty("result", false);
            error.addProperty("code", fail.code);
            error.addProperty("message", fail.getMessage());
            body = gson.toJson(error).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 500;
            body = ("{\"result\":false,\"code\":\"9999\",\"message\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    Object route(HttpExchange exchange, String method, String path, byte[] raw) {
        String text = new String(raw, StandardCharsets.UTF_8);
        String[] p = path.replaceFirst("^/api/", "").split("/");
        String call = method + " " + p[0] + "/" + (p.length > 1 ? p[1] : "");
        String rest = p.length > 2 ? p[2] : "";
        String query = exchange.getRequestURI().getQuery();
        switch (call) {
            case "GET v1/account":
                if (rest.equals("appversion")) return data.get("appVersion");
                break;
            case "GET v1/provision":
                if (rest.equals("list")) return data.get("provisions");
                break;
            case "POST v3/account":
                if (path.endsWith("/signup/email")) return signUp(exchange, header(exchange, "EmailId"), header(exchange, "Password"), null, text);
                if (path.endsWith("/signup/kakao")) return signUp(exchange, null, null, header(exchange, "Authorization"), text);
                if (path.endsWith("/login/email")) return login(exchange, findEmail(header(exchange, "EmailId"), header(exchange, "Password")), text);
                if (path.endsWith("/login/kakao")) return loginKakao(exchange, header(exchange, "Authorization"), text);
                break;
            case "POST v1/account":
                if (rest.equals("signup")) return signUp(exchange, null, null, header(exchange, "Authorization"), text);
                if (rest.equals("login")) return login(exchange, sessions.get(header(exchange, "X-Auth-Token")), text);
                if (rest.equals("findPassword")) return findPassword(json(text));
                if (rest.equals("verifyCode")) return verifyCode(json(text));
                break;
            case "PUT v1/account":
                if (rest.equals("changePassword")) return changePassword(header(exchange, "Authorization"), json(text));
                break;
        }
        Account account = sessions.get(header(exchange, "X-Auth-Token"));
        if (account == null) throw new Fail(403, "0403", "not logged in");
        switch (call) {
            case "DELETE v3/account":
                Account leaving = path.endsWith("/leave/email")
                        ? findEmail(header(exchange, "EmailId"), header(exchange, "Password"))
                        : findKakao(header(exchange, "Authorization"));
                if (leaving != account) throw new Fail(500, "0102", "wrong account");
                return leave(account);
            case "DELETE v1/account":
                return leave(account);
            case "GET v1/account":
                if (rest.equals("logout")) {
                    sessions.remove(header(exchange, "X-Auth-Token"));
                    String kakaoToken = sessionKakaoTokens.remove(header(exchange, "X-Auth-Token"));
                    if (kakaoToken != null) loggedOutKakaoTokens.add(kakaoToken);
                    return new JsonObject();
                }
                return userInfo(account);
            case "PUT v1/account":
                if (rest.equals("changeTimeZone")) {
                    account.timezone = query != null && query.startsWith("timezone=") ? query.substring(9) : text;
                } else {
                    JsonObject info = json(text);
                    if (info.has("weightUnit")) account.weightUnit = info.get("weightUnit").getAsString();
                    if (info.has("heightUnit")) account.heightUnit = info.get("heightUnit").getAsString();
                    if (info.has("push")) account.push = info.get("push").getAsBoolean();
                }
                return new JsonObject();
            case "GET v1/profile":
                if (rest.isEmpty()) break;
                if (rest.equals("list")) return profileList(account);
                return profileJson(profile(account, rest));
            case "POST v1/profile":
                return profileJson(editProfile(account, null, json(text)));
            case "PUT v1/profile":
                JsonObject edit = json(text);
                editProfile(account, profile(account, edit.get("id").getAsString()), edit);
                return new JsonObject();
            case "DELETE v1/profile":
                account.profiles.remove(profile(account, rest));
                return new JsonObject();
            case "POST v1/weight":
                return addWeight(profile(account, rest), json(text));
            case "GET v1/weight":
                Profile profile = profile(account, rest);
                if (p.length > 3 && p[3].equals("list")) return history(account, profile, p.length > 4 ? p[4] : null);
                if (p.length > 3 && p[3].equals("daily")) return period(account, profile, pageOf(query), false);
                if (p.length > 3 && p[3].equals("monthly")) return period(account, profile, pageOf(query), true);
                break;
            case "DELETE v1/weight":
                for (Profile each : account.profiles) {
                    if (rest.equals("clear")) each.weights.clear();
                    else each.weights.removeIf(w -> Arrays.asList(rest.split(",")).contains(Long.toString(w.id)));
                }
                return new JsonObject();
            case "PUT v1/weight":
                moveWeights(account, rest.split(","), profile(account, p.length > 3 ? p[3] : ""));
                return new JsonObject();
            case "GET v1/device":
                if (rest.equals("list")) return deviceList(account);
                if (p.length > 3) return findDevice(account, rest, String.join("/", Arrays.copyOfRange(p, 3, p.length)));
                return deviceJson(account, device(account, rest));
            case "POST v1/device":
                Device added = gson.fromJson(text, Device.class);
                return deviceJson(account, device(account, Integer.toString(registerDevice(account.id, account.serviceToken, added.macAddress, added.ssid, added.firmwareVersion, added.battery))));
            case "DELETE v1/device":
                account.devices.remove(device(account, rest));
                return new JsonObject();
            case "PUT v1/device":
                Device device = device(account, p.length > 3 ? p[3] : "");
                if (rest.equals("requestUpdate")) device.fota = true;
                if (rest.equals("finishUpdate")) {
                    device.fota = false;
                    device.firmwareVersion = data.getAsJsonObject("deviceVersion").get("firmware").getAsInt();
                }
                return new JsonObject();
            case "POST v1/image":
                return upload(exchange, raw);
            case "GET v1/notice":
            case "GET v1/help":
                JsonArray entries = data.getAsJsonArray(p[1].equals("notice") ? "notices" : "help");
                if (rest.equals("list")) return page(entries, pageOf(query), sizeOf(query));
                for (JsonElement entry : entries) {
                    if (query != null && query.equals("id=" + entry.getAsJsonObject().get("id").getAsString())) return entry;
                }
                throw new Fail(500, "0404", "no such entry");
        }
        throw new Fail(404, "0404", "no such call: " + method + " " + path);
    }

    // ---------------------------------------------------------------- accounts

    Object signUp(HttpExchange exchange, String email, String password, String kakaoToken, String text) {
        if (email != null ? email.isEmpty() || password.isEmpty() : kakaoToken.isEmpty()) {
            throw new Fail(500, "0100", "e-mail and password or a Kakao token are needed");
        }
        for (Account other : accounts) {
            if (email != null ? email.equalsIgnoreCase(other.email) : kakaoUser(kakaoToken).equals(other.kakaoUser)) {
                JsonObject taken = new JsonObject();
                taken.addProperty("result", false);
                taken.addProperty("code", "0101");
                taken.addProperty("message", "already registered");
                return taken;
            }
        }
        Account account = new Account();
        account.id = nextId++;
        account.email = email;
        account.password = password;
        account.kakaoUser = kakaoToken == null ? null : kakaoUser(kakaoToken);
        account.kakaoUserId = kakaoToken == null ? 0 : account.id;
        account.serviceToken = newToken();
        JsonObject user = json(text);
        account.push = user.has("push") && user.get("push").getAsBoolean();
        if (user.has("serviceUser") && user.getAsJsonObject("serviceUser").has("timezone")) {
            account.timezone = user.getAsJsonObject("serviceUser").get("timezone").getAsString();
        }
        accounts.add(account);
        return login(exchange, account, text);
    }

    Account findEmail(String email, String password) {
        for (Account account : accounts) {
            if (account.email != null && account.email.equalsIgnoreCase(email) && account.password.equals(password)) return account;
        }
        return null;
    }

    Account findKakao(String kakaoToken) {
        for (Account account : accounts) {
            if (account.kakaoUser != null && account.kakaoUser.equals(kakaoUser(kakaoToken))) return account;
        }
        return null;
    }

    /** The Kakao user a token stands for: what comes before its last dot. */
    static String kakaoUser(String kakaoToken) {
        int dot = kakaoToken.lastIndexOf('.');
        return dot < 0 ? kakaoToken : kakaoToken.substring(0, dot);
    }

    /** Refuses a logged-out token (401) and a Kakao user with no account (403, for the app to sign up). */
    Object loginKakao(HttpExchange exchange, String kakaoToken, String text) {
        if (loggedOutKakaoTokens.contains(kakaoToken)) throw new Fail(401, "0103", "the Kakao token was logged out");
        Account account = findKakao(kakaoToken);
        if (account == null) throw new Fail(403, "0104", "no account for this Kakao user");
        return login(exchange, account, text);
    }

    /** Opens a session: its token goes out in the X-Auth-Token header, the account in the body. */
    Object login(HttpExchange exchange, Account account, String text) {
        if (account == null) throw new Fail(500, "0102", "login failed");
        JsonObject user = json(text);
        for (String key : new String[]{"uuid", "pushToken", "appType", "versionInfo"}) {
            String value = user.has(key) && !user.get(key).isJsonNull() ? user.get(key).getAsString() : null;
            if (key.equals("uuid")) account.uuid = value;
            if (key.equals("pushToken")) account.pushToken = value;
            if (key.equals("appType")) account.appType = value;
            if (key.equals("versionInfo")) account.versionInfo = value;
        }
        String session = newToken();
        sessions.put(session, account);
        if (account.kakaoUser != null) sessionKakaoTokens.put(session, header(exchange, "Authorization"));
        exchange.getResponseHeaders().set("X-Auth-Token", session);
        JsonObject answer = new JsonObject();
        answer.addProperty("result", true);
        answer.addProperty("code", "0000");
        answer.addProperty("message", "");
        answer.addProperty("weightUnit", account.weightUnit);
        answer.addProperty("heightUnit", account.heightUnit);
        answer.addProperty("push", account.push);
        answer.addProperty("versionInfo", account.versionInfo);
        answer.add("appVersion", data.get("appVersion"));
        answer.add("deviceVersion", data.get("deviceVersion"));
        JsonObject serviceUser = serviceUser(account);
        serviceUser.add("userProfiles", profileList(account));
        serviceUser.add("devices", deviceList(account));
        answer.add("serviceUser", serviceUser);
        return answer;
    }

    Object leave(Account account) {
        accounts.remove(account);
        sessions.values().removeIf(a -> a == account);
        return new JsonObject();
    }

    JsonObject serviceUser(Account account) {
        JsonObject serviceUser = new JsonObject();
        serviceUser.addProperty("id", account.id);
        serviceUser.addProperty("token", account.serviceToken);
        serviceUser.addProperty("kakaoUserId", account.kakaoUserId);
        serviceUser.addProperty("timezone", account.timezone);
        return serviceUser;
    }

    JsonObject userInfo(Account account) {
        JsonObject info = new JsonObject();
        info.addProperty("id", account.id);
        info.addProperty("uuid", account.uuid);
        info.addProperty("pushToken", account.pushToken);
        info.addProperty("appType", account.appType);
        info.addProperty("versionInfo", account.versionInfo);
        info.addProperty("push", account.push);
        info.addProperty("heightUnit", account.heightUnit);
        info.addProperty("weightUnit", account.weightUnit);
        info.add("appVersion", data.get("appVersion"));
        info.add("serviceUser", serviceUser(account));
        return info;
    }

    Object findPassword(JsonObject request) {
        String email = request.has("username") ? request.get("username").getAsString() : "";
        JsonObject answer = new JsonObject();
        answer.addProperty("result", false);
        for (Account account : accounts) {
            if (email.equalsIgnoreCase(account.email)) {
                String code = String.format("%06d", random.nextInt(1000000));
                resetCodes.put(email.toLowerCase(), code);
                System.out.println("Backend stand-in: verification code for " + email + ": " + code);
                answer.addProperty("result", true);
                return answer;
            }
        }
        answer.addProperty("message", "no account with this e-mail");
        return answer;
    }

    Object verifyCode(JsonObject request) {
        String email = request.has("username") ? request.get("username").getAsString().toLowerCase() : "";
        String code = request.has("verificationCode") ? request.get("verificationCode").getAsString() : "";
        JsonObject answer = new JsonObject();
        if (!code.equals(resetCodes.get(email))) {
            answer.addProperty("result", false);
            answer.addProperty("message", "Invalid code");
            return answer;
        }
        resetCodes.remove(email);
        String token = newToken();
        for (Account account : accounts) if (email.equalsIgnoreCase(account.email)) resetTokens.put(token, account);
        JsonObject tokenData = new JsonObject();
        tokenData.addProperty("accessToken", token);
        answer.addProperty("result", true);
        answer.add("data", tokenData);
        return answer;
    }

    Object changePassword(String authorization, JsonObject request) {
        Account account = resetTokens.remove(authorization.replaceFirst("^Bearer ", ""));
        if (account == null || !request.has("password")) throw new Fail(403, "0403", "invalid reset token");
        account.password = request.get("password").getAsString();
        JsonObject answer = new JsonObject();
        answer.addProperty("result", true);
        return answer;
    }

    // ---------------------------------------------------------------- profiles and weights

    Profile profile(Account account, String id) {
        for (Profile profile : account.profiles) if (Integer.toString(profile.id).equals(id)) return profile;
        throw new Fail(500, "0201", "no such profile: " + id);
    }

    /**
     * Creates (profile null) or edits a profile from the fields the body holds; heights are kept in cm.
     * The owner's profile, created at sign-up, gives the account its units.
     */
    Profile editProfile(Account account, Profile profile, JsonObject body) {
        boolean ownerAdded = profile == null && account.profiles.isEmpty();
        if (profile == null) {
            profile = new Profile();
            profile.id = nextId++;
            profile.owner = account.profiles.isEmpty();
            account.profiles.add(profile);
        }
        if (body.has("name")) profile.name = body.get("name").getAsString();
        if (body.has("gender")) profile.gender = body.get("gender").getAsString();
        if (body.has("birthDay")) profile.birthDay = body.get("birthDay").getAsString();
        if (body.has("goalWeight")) profile.goalWeight = body.get("goalWeight").getAsFloat();
        if (body.has("weightUnit")) profile.weightUnit = body.get("weightUnit").getAsString();
        if (body.has("heightUnit")) profile.heightUnit = body.get("heightUnit").getAsString();
        if (body.has("image")) profile.image = body.getAsJsonObject("image");
        if (body.has("height")) {
            float height = body.get("height").getAsFloat();
            profile.height = "FT".equalsIgnoreCase(body.has("heightUnit") ? body.get("heightUnit").getAsString() : "") ? height / 0.032808f : height;
        }
        if (ownerAdded && profile.weightUnit != null && profile.heightUnit != null) {
            account.weightUnit = profile.weightUnit;
            account.heightUnit = profile.heightUnit;
        }
        return profile;
    }

    JsonArray profileList(Account account) {
        JsonArray list = new JsonArray();
        for (Profile profile : account.profiles) list.add(profileJson(profile));
        return list;
    }

    /** The profile as the app reads it, with its current and previous weight and the feedback they give. */
    JsonObject profileJson(Profile profile) {
        JsonObject json = new JsonObject();
        json.addProperty("id", Integer.toString(profile.id));
        json.addProperty("name", profile.name);
        json.addProperty("gender", profile.gender);
        json.addProperty("birthDay", profile.birthDay);
        json.addProperty("height", profile.height);
        json.addProperty("goalWeight", profile.goalWeight);
        json.addProperty("weightUnit", profile.weightUnit);
        json.addProperty("heightUnit", profile.heightUnit);
        json.addProperty("owner", profile.owner);
        json.add("image", profile.image);
        int count = profile.weights.size();
        Weight current = count > 0 ? profile.weights.get(count - 1) : null;
        Weight previous = count > 1 ? profile.weights.get(count - 2) : null;
        json.add("currentWeight", gson.toJsonTree(current));
        json.add("preWeight", gson.toJsonTree(previous));
        json.add("feedback", feedback(current, previous, profile.goalWeight));
        float meters = profile.height / 100f;
        json.addProperty("standardWeight", Math.round(22f * meters * meters * 10f) / 10f);
        JsonObject bmiGraph = new JsonObject();
        bmiGraph.addProperty("low", 18.5f);
        bmiGraph.addProperty("normal", 23f);
        bmiGraph.addProperty("high", 25f);
        bmiGraph.addProperty("standard", current == null || meters == 0 ? 0f : Math.round(current.weight / (meters * meters) * 10f) / 10f);
        bmiGraph.addProperty("gender", profile.gender == null ? null : profile.gender.toLowerCase());
        bmiGraph.addProperty("month", count > 0 ? Integer.parseInt(current.measureDateTime.substring(5, 7)) : 0);
        json.add("bmiGraph", bmiGraph);
        return json;
    }

    /** 23 while there is no weight; otherwise first weight, goal reached, down, up or unchanged. */
    JsonObject feedback(Weight current, Weight previous, float goalWeight) {
        int id;
        String message;
        if (current == null) {
            id = FEEDBACK_NO_WEIGHT;
            message = "Pair your scale and step on it to see your weight.";
        } else if (goalWeight > 0 && Math.abs(current.weight - goalWeight) < 0.05f) {
            id = 5;
            message = "You have reached your goal weight.";
        } else if (previous == null) {
            id = 1;
            message = "Your first weight is in. Keep weighing every day.";
        } else if (current.weight < previous.weight - 0.05f) {
            id = 2;
            message = "Down since last time.";
        } else if (current.weight > previous.weight + 0.05f) {
            id = 3;
            message = "Up since last time.";
        } else {
            id = 4;
            message = "Same as last time.";
        }
        JsonObject feedback = new JsonObject();
        feedback.addProperty("id", id);
        feedback.addProperty("animationId", id);
        feedback.addProperty("message", message);
        feedback.addProperty("messageType", id == FEEDBACK_NO_WEIGHT ? "GUIDE" : "WEIGHT");
        return feedback;
    }

    Object addWeight(Profile profile, JsonObject body) {
        Weight weight = new Weight();
        weight.id = nextId++;
        weight.weight = body.get("weight").getAsFloat();
        weight.preWeight = profile.weights.isEmpty() ? weight.weight : profile.weights.get(profile.weights.size() - 1).weight;
        weight.measureDateTime = LocalDateTime.now(ZoneOffset.UTC).format(DATE_TIME);
        profile.weights.add(weight);
        return weight;
    }

    void moveWeights(Account account, String[] ids, Profile target) {
        for (Profile profile : account.profiles) {
            for (Iterator<Weight> it = profile.weights.iterator(); it.hasNext(); ) {
                Weight weight = it.next();
                if (profile != target && Arrays.asList(ids).contains(Long.toString(weight.id))) {
                    it.remove();
                    target.weights.add(weight);
                }
            }
        }
        target.weights.sort((a, b) -> a.measureDateTime.equals(b.measureDateTime)
                ? Long.compare(a.id, b.id) : a.measureDateTime.compareTo(b.measureDateTime));
    }

    LocalDateTime local(Account account, Weight weight) {
        ZoneId zone;
        try {
            zone = ZoneId.of(account.timezone);
        } catch (RuntimeException e) {
            zone = ZoneOffset.UTC;
        }
        return LocalDateTime.parse(weight.measureDateTime, DATE_TIME).atOffset(ZoneOffset.UTC).atZoneSameInstant(zone).toLocalDateTime();
    }

    LocalDate today(Account account) {
        try {
            return LocalDate.now(ZoneId.of(account.timezone));
        } catch (RuntimeException e) {
            return LocalDate.now(ZoneOffset.UTC);
        }
    }

    /**
     * All weights of a profile, newest first, or those of one month (yyyyMM) of the account's time
     * zone, each with the weight before it in the profile as it stands now (the first: its own).
     */
    Object history(Account account, Profile profile, String month) {
        JsonArray content = new JsonArray();
        for (int i = profile.weights.size() - 1; i >= 0; i--) {
            Weight weight = profile.weights.get(i);
            weight.preWeight = profile.weights.get(Math.max(i - 1, 0)).weight;
            if (month == null || local(account, weight).format(DateTimeFormatter.ofPattern("yyyyMM")).equals(month)) {
                content.add(gson.toJsonTree(weight));
            }
        }
        JsonObject history = new JsonObject();
        history.add("content", content);
        history.addProperty("size", content.size());
        history.addProperty("number", 0);
        history.addProperty("numberOfElements", content.size());
        history.addProperty("totalPages", 1);
        history.addProperty("totalElements", content.size());
        history.addProperty("first", true);
        history.addProperty("last", true);
        history.addProperty("empty", content.size() == 0);
        return history;
    }

    /**
     * Page N is the Nth week (Monday to Sunday) or month before the current one, in the account's
     * time zone: the last weight of each day, their average, and last once no older weight is left.
     */
    Object period(Account account, Profile profile, int page, boolean monthly) {
        LocalDate today = today(account);
        LocalDate start = monthly ? today.withDayOfMonth(1).minusMonths(page)
                : today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).minusWeeks(page);
        LocalDate end = monthly ? start.plusMonths(1).minusDays(1) : start.plusDays(6);
        Map<LocalDate, Weight> days = new LinkedHashMap<>();
        boolean older = false;
        for (Weight weight : profile.weights) {
            LocalDate day = local(account, weight).toLocalDate();
            if (day.isBefore(start)) older = true;
            else if (!day.isAfter(end)) days.put(day, weight);
        }
        JsonArray content = new JsonArray();
        float sum = 0;
        for (Map.Entry<LocalDate, Weight> entry : days.entrySet()) {
            JsonObject point = new JsonObject();
            point.addProperty("id", entry.getValue().id);
            point.addProperty("month", String.format("%02d", entry.getKey().getMonthValue()));
            point.addProperty("day", String.format("%02d", entry.getKey().getDayOfMonth()));
            point.addProperty("weight", entry.getValue().weight);
            content.add(point);
            sum += entry.getValue().weight;
        }
        JsonObject answer = new JsonObject();
        answer.add("content", content);
        answer.addProperty("number", page);
        answer.addProperty("first", page == 0);
        answer.addProperty("last", !older);
        answer.addProperty("startDate", start.toString());
        answer.addProperty("endDate", end.toString());
        answer.addProperty("averageWeight", days.isEmpty() ? 0f : Math.round(sum / days.size() * 10f) / 10f);
        return answer;
    }

    // ---------------------------------------------------------------- devices

    Device device(Account account, String id) {
        for (Device device : account.devices) if (Integer.toString(device.id).equals(id)) return device;
        throw new Fail(500, "0301", "no such device: " + id);
    }

    JsonArray deviceList(Account account) {
        JsonArray list = new JsonArray();
        for (Device device : account.devices) list.add(deviceJson(account, device));
        return list;
    }

    JsonObject deviceJson(Account account, Device device) {
        JsonObject json = gson.toJsonTree(device).getAsJsonObject();
        json.add("deviceVersion", data.get("deviceVersion"));
        json.add("serviceUser", serviceUser(account));
        return json;
    }

    /** The pairing screen's poll: the device registered under this key and home SSID, or {} while there is none. */
    Object findDevice(Account account, String key, String ssid) {
        for (Device device : account.devices) {
            if (device.macAddress.equalsIgnoreCase(key.replace(":", "")) && device.ssid.equals(ssid)) return deviceJson(account, device);
        }
        return new JsonObject();
    }

    // ---------------------------------------------------------------- images, pages, helpers

    /** Keeps the multipart "file" part and answers the URL it is served under, as plain text. */
    Object upload(HttpExchange exchange, byte[] raw) {
        String contentType = header(exchange, "Content-Type");
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd < 0 || !part.substring(0, headersEnd).contains("name=\"file\"")) continue;
            String headers = part.substring(0, headersEnd);
            String filename = headers.replaceFirst("(?s).*filename=\"([^\"]*)\".*", "$1").replaceAll("[^A-Za-z0-9._-]", "_");
            String name = UUID.randomUUID().toString().substring(0, 8) + "-" + filename;
            images.put(name, part.substring(headersEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            return "http://" + header(exchange, "Host") + "/files/" + name;
        }
        throw new Fail(500, "0500", "no file part");
    }

    JsonObject page(JsonArray entries, int page, int size) {
        JsonArray content = new JsonArray();
        for (int i = page * size; i < Math.min(entries.size(), (page + 1) * size); i++) content.add(entries.get(i));
        int totalPages = (entries.size() + size - 1) / size;
        JsonObject sort = new JsonObject();
        sort.addProperty("sorted", false);
        sort.addProperty("unsorted", true);
        sort.addProperty("empty", true);
        JsonObject pageable = new JsonObject();
        pageable.addProperty("pageNumber", page);
        pageable.addProperty("pageSize", size);
        pageable.add("sort", sort);
        pageable.addProperty("paged", true);
        pageable.addProperty("unpaged", false);
        JsonObject answer = new JsonObject();
        answer.add("content", content);
        answer.addProperty("size", size);
        answer.addProperty("number", page);
        answer.addProperty("totalPages", totalPages);
        answer.addProperty("totalElements", entries.size());
        answer.addProperty("first", page == 0);
        answer.addProperty("last", page >= totalPages - 1);
        answer.addProperty("empty", content.size() == 0);
        answer.add("pageable", pageable);
        answer.add("sort", sort);
        return answer;
    }

    static int queryInt(String query, String name, int otherwise) {
        if (query != null) {
            for (String pair : query.split("&")) if (pair.startsWith(name + "=")) return Integer.parseInt(pair.substring(name.length() + 1));
        }
        return otherwise;
    }

    static int pageOf(String query) {
        return queryInt(query, "page", 0);
    }

    static int sizeOf(String query) {
        return queryInt(query, "size", 15);
    }

    static String header(HttpExchange exchange, String name) {
        String value = exchange.getRequestHeaders().getFirst(name);
        return value == null ? "" : value;
    }

    static JsonObject json(String text) {
        JsonElement element = text.isEmpty() ? null : JsonParser.parseString(text);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    String newToken() {
        return new java.math.BigInteger(130, random).toString(32);
    }

    static byte[] readBody(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
