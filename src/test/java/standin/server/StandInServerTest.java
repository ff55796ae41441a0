package standin.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class StandInServerTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0, new File(System.getProperty("standin.data", "stubs/standin/data")));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JsonObject call(String method, String path, String token, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + server.port() + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) {
            c.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private String guest(String device) throws Exception {
        return call("POST", "/api/v2/guest/token", null, "{\"mode\":\"guest\",\"hardware\":{\"id\":\"" + device + "\"}}")
                .getAsJsonObject("data").get("accessToken").getAsString();
    }

    private JsonObject chat(String token, String query) throws Exception {
        JsonObject msg = call("POST", "/api/v2/chat", token, "{\"query\":\"" + query + "\",\"extras\":{}}").getAsJsonObject("data");
        assertEquals(JsonParser.parseString(msg.get("intentData").getAsString()).getAsJsonObject().get("ask").getAsString(), query);
        return msg;
    }

    private static String lastText(JsonObject msg) {
        return msg.getAsJsonArray("messages").get(msg.getAsJsonArray("messages").size() - 1).getAsJsonObject().get("text").getAsString();
    }

    @Test
    public void labelFilterAndPaging() throws Exception {
        JsonObject page2 = call("POST", "/api/v2/works/list", null, "{\"pageSize\":1,\"page\":2,\"labels\":[\"悬疑\"]}").getAsJsonObject("data");
        assertEquals(2, page2.get("pageCount").getAsInt());
        assertEquals("晚自习的秘密", page2.getAsJsonArray("works").get(0).getAsJsonObject().get("workName").getAsString());
        JsonObject page0 = call("POST", "/api/v2/works/list", null, "{\"pageSize\":1,\"page\":0,\"labels\":[\"悬疑\"]}").getAsJsonObject("data");
        assertEquals("雾港来信", page0.getAsJsonArray("works").get(0).getAsJsonObject().get("workName").getAsString());
        JsonObject both = call("POST", "/api/v2/works/list", null, "{\"pageSize\":10,\"page\":1,\"labels\":[\"古风\",\"VIP\"]}").getAsJsonObject("data");
        assertEquals(1, both.getAsJsonArray("works").size());
    }

    @Test
    public void historyAndFavouritesArePerUser() throws Exception {
        String a = guest("device-a");
        String b = guest("device-b");
        chat(a, "打开雾港来信");
        call("POST", "/api/v2/user/favourite/add", a, "{\"workName\":\"山海旅店\"}");
        assertEquals(1, call("GET", "/api/v2/user/history?pageSize=10&page=1", a, null).getAsJsonObject("data").getAsJsonArray("works").size());
        assertEquals(0, call("GET", "/api/v2/user/history?pageSize=10&page=1", b, null).getAsJsonObject("data").getAsJsonArray("works").size());
        assertEquals(0, call("GET", "/api/v2/user/favourite?pageSize=10&page=1", b, null).getAsJsonObject("data").getAsJsonArray("works").size());
        call("POST", "/api/v2/user/favourite/delete", a, "{\"workNames\":[\"山海旅店\"]}");
        assertEquals(0, call("GET", "/api/v2/user/favourite?pageSize=10&page=1", a, null).getAsJsonObject("data").getAsJsonArray("works").size());
        assertEquals(30001, call("GET", "/api/v2/user/history", null, null).get("retcode").getAsInt());
    }

    @Test
    public void chatScriptAdvancesRestartsAndEnds() throws Exception {
        String t = guest("device-c");
        String first = lastText(chat(t, "打开雾港来信"));
        String second = lastText(chat(t, "往前走"));
        assertNotEquals(first, second);
        assertEquals(first, lastText(chat(t, "重新开始")));
        chat(t, "一");
        chat(t, "二");
        assertEquals(Chat.END_TEXT, lastText(chat(t, "三")));
    }

    @Test
    public void vipWorkAsksForPayAndOrderStaysUnpaidUntilTestMarksIt() throws Exception {
        String t = guest("device-d");
        chat(t, "打开第七号空间站");
        JsonObject intent = JsonParser.parseString(chat(t, "继续").get("intentData").getAsString()).getAsJsonObject();
        assertEquals(100091, intent.getAsJsonObject("data").get("responseType").getAsInt());
        String order = call("POST", "/api/v2/order/create", t, "{\"skillId\":\"vip-pack\",\"skillTypeId\":\"vip\",\"cardTime\":\"30\"}").get("data").getAsString();
        assertEquals(0, call("GET", "/api/v2/order/confirm?orderId=" + order, t, null).getAsJsonObject("data").get("mark").getAsInt());
        server.markPaid(order);
        assertEquals(1, call("GET", "/api/v2/order/confirm?orderId=" + order, t, null).getAsJsonObject("data").get("mark").getAsInt());
        assertTrue(call("GET", "/api/v2/sdk/jiaoyou/user/status", t, null).getAsJsonObject("data").get("vip").getAsLong() > 0);
        assertEquals(0, JsonParser.parseString(chat(t, "继续").get("intentData").getAsString()).getAsJsonObject()
                .getAsJsonObject("data").get("responseType").getAsInt());
    }

    @Test
    public void smsLoginRefusesWrongCode() throws Exception {
        call("POST", "/api/v2/sms/captcha", null, "{\"phone\":\"13800000000\"}");
        String code = server.lastSmsCode("13800000000");
        String wrong = code.equals("000000") ? "111111" : "000000";
        assertEquals(30020, call("POST", "/api/v2/phone/token", null, "{\"phone\":\"13800000000\",\"captcha\":\"" + wrong + "\"}").get("retcode").getAsInt());
        JsonObject ok = call("POST", "/api/v2/phone/token", null, "{\"phone\":\"13800000000\",\"captcha\":\"" + code + "\"}");
        assertEquals(0, ok.get("retcode").getAsInt());
        String token = ok.getAsJsonObject("data").get("accessToken").getAsString();
        assertEquals("13800000000", call("GET", "/api/v2/user/info", token, null).getAsJsonObject("data").get("userPhone").getAsString());
    }
}
