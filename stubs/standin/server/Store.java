// Stand-in for the maker's backend (part of StandInServer): the data files it loads and the
// per-user state it keeps in memory (users, tokens, SMS codes, history, favourites, orders).
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class Store {
    static final long DAY_MS = 24L * 3600 * 1000;

    static class Work {
        String workName, botId, authorName, intro, image, background;
        /** The work's background music (an .mp3 in static/), or null. */
        String music;
        List<String> labels = new ArrayList<>();
        long gmtModified;
        List<List<String>> script = new ArrayList<>();
    }

    static class User {
        String id, type, phone, nickName;
        /** workName -> time; newest last. */
        final LinkedHashMap<String, Long> history = new LinkedHashMap<>(), favourites = new LinkedHashMap<>();
        final List<String> teachItems = new ArrayList<>();
        final JsonObject portrait = new JsonObject();
        long vipUntil, useSeconds;
        int staminaUsed;
        long staminaDay;
        /** The open work of the chat session and the script step shown last. */
        String work;
        int step;
    }

    static class Order {
        String id, userId, cardTime;
        boolean paid;
    }

    final File dataDir;
    final List<Work> works = new ArrayList<>();
    final JsonObject config;
    final JsonArray labels;
    final JsonObject goods;
    final Map<String, User> users = new HashMap<>();
    final Map<String, User> byToken = new HashMap<>();
    final Map<String, User> byDevice = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>(), smsLog = new HashMap<>();
    final Map<String, Order> orders = new HashMap<>();
    final List<JsonObject> feedback = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    Store(File dataDir) throws IOException {
        this.dataDir = dataDir;
        for (JsonElement e : read("works.json").getAsJsonArray()) {
            Work w = new Gson().fromJson(e, Work.class);
            w.image = "{base}/static/" + w.image;
            w.background = "{base}/static/" + w.background;
            w.music = w.music == null ? null : "{base}/static/" + w.music;
            works.add(w);
        }
        config = read("config.json").getAsJsonObject();
        labels = read("labels.json").getAsJsonArray();
        goods = read("goods.json").getAsJsonObject();
    }

    private JsonElement read(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8));
    }

    Work work(String nameOrBotId) {
        for (Work w : works) {
            if (w.workName.equals(nameOrBotId) || w.botId.equals(nameOrBotId)) {
                return w;
            }
        }
        return null;
    }

    /** A new user of the given type ("Guest", "Cruise" or "User"). */
    User newUser(String type, String phone) {
        User u = new User();
        u.id = "u" + UUID.randomUUID().toString().replace("-", "").substring(0, 15);
        u.type = type;
        u.phone = phone;
        u.nickName = phone != null ? "用户" + phone.substring(phone.length() - 4) : null;
        users.put(u.id, u);
        return u;
    }

    User byPhone(String phone) {
        for (User u : users.values()) {
            if (phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    /** Deletes the user: its tokens, device logins and feedback go with it. */
    void removeUser(User u) {
        users.remove(u.id);
        byToken.values().removeIf(x -> x == u);
        byDevice.values().removeIf(x -> x == u);
        feedback.removeIf(fb -> u.id.equals(fb.get("userId").getAsString()));
    }

    /** Issues a fresh access token for the user and returns it. */
    String issueToken(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        byToken.put(token, u);
        return token;
    }

    String newSmsCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        smsLog.put(phone, code);
        return code;
    }

    Order newOrder(User u, String cardTime) {
        Order o = new Order();
        o.id = "o" + System.currentTimeMillis() + random.nextInt(1000);
        o.userId = u.id;
        o.cardTime = cardTime;
        orders.put(o.id, o);
        return o;
    }

    boolean isVip(User u) {
        return u != null && u.vipUntil > System.currentTimeMillis();
    }

    /** Stamina left today: the config's daily total less what today's dialogues used. */
    int stamina(User u) {
        long today = System.currentTimeMillis() / DAY_MS;
        if (u.staminaDay != today) {
            u.staminaDay = today;
            u.staminaUsed = 0;
        }
        return Math.max(0, config.getAsJsonObject("physicalPower").get("totalToday").getAsInt() - u.staminaUsed);
    }

    /** Moves the work to the newest end of the list. */
    static void touch(LinkedHashMap<String, Long> list, String workName) {
        list.remove(workName);
        list.put(workName, System.currentTimeMillis());
    }
}
