// Replacement for the app's server, which can't be had here: the POST form endpoints the app calls,
// each answering {"errorCode":0,"errorMsg":"","timeStamp":…,"data":…} (errorCode ≠ 0 on refusal).
// State lives in memory; prices, courses, banners and VIP codes come from catalog.json beside it.
// The shipped catalog holds no VIP code that converts (its one code has expired).
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class AppServer {
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private final JsonObject catalog;
    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> smsCodes = new HashMap<>();      // phone -> code
    private final Map<String, JsonObject> users = new HashMap<>();      // userId -> user
    private final Map<String, String> wxUsers = new HashMap<>();        // openId -> userId
    private final Map<String, String> wxTokens = new HashMap<>();       // openId -> access token
    private final Map<String, JsonArray> histories = new HashMap<>();   // userId -> courses
    private final Set<String> usedCodes = new HashSet<>();
    private int nextUserId = 10001;

    public AppServer(int port, JsonObject catalog) throws IOException {
        this.catalog = catalog;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public static JsonObject loadCatalog() {
        try (InputStream in = AppServer.class.getResourceAsStream("/catalog.json")) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("catalog.json", e);
        }
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /**
     * The last code sent to this phone, as its SMS inbox shows it.
     */
    public synchronized String smsTo(String phone) {
        return smsCodes.get(phone);
    }

    public static void main(String[] args) throws IOException {
        AppServer server = new AppServer(args.length > 0 ? Integer.parseInt(args[0]) : 8360, loadCatalog());
        server.start();
        System.out.println("server replacement at " + server.url());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        if (path.equals("files/wx_qrcode.png")) {
            try (InputStream in = AppServer.class.getResourceAsStream("/wx_qrcode.png")) {
                send(exchange, 200, "image/png", in.readAllBytes());
            }
            return;
        }
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        JsonObject answer = answer(path, form);
        if (answer == null) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "application/json; charset=utf-8", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject answer(String path, Map<String, String> form) {
        JsonObject user = users.get(form.getOrDefault("userId", ""));
        switch (path) {
            case "sms/send": return sendSms(form.getOrDefault("phone", ""));
            case "user/login": return login(form.getOrDefault("phone", ""), form.getOrDefault("code", ""));
            case "wx/login": return wxLogin(form.getOrDefault("code", ""));
            case "wx/checkToken": {
                String token = wxTokens.get(form.getOrDefault("wxOpenId", ""));
                boolean valid = token != null && token.equals(form.get("accessToken"))
                        && form.getOrDefault("userId", "").equals(wxUsers.get(form.get("wxOpenId")));
                return valid ? ok("VALID") : refuse(401, "token已失效");
            }
            case "app/qrcode": {
                JsonObject data = new JsonObject();
                data.addProperty("wxQrcodeUrl", url() + "files/wx_qrcode.png");
                return ok(data);
            }
            case "price/list": return ok(catalog.get("prices"));
            case "course/list": {
                JsonObject answer = ok(JsonNull.INSTANCE);
                JsonObject dataList = new JsonObject();
                dataList.add("data", catalog.get("courses"));
                answer.add("dataList", dataList);
                return answer;
            }
            case "course/banner": return ok(catalog.get("bannerCourse"));
            case "banner/list": return ok(catalog.get("banners"));
            default: break;
        }
        if (!path.matches("user/(info|update)|order/submit|vip/convert|history/(save|list)")) {
            return null;
        }
        if (user == null) {
            return refuse(404, "用户不存在");
        }
        switch (path) {
            case "user/info": {
                JsonObject answer = ok(user);
                answer.addProperty("isVip", user.get("userValidityTime").getAsLong() > System.currentTimeMillis());
                return answer;
            }
            case "user/update":
                user.addProperty("userNickName", form.getOrDefault("userNickName", ""));
                user.addProperty("userSex", Integer.parseInt(form.getOrDefault("userSex", "0")));
                return ok(user);
            case "order/submit": return submitOrder(user, form);
            case "vip/convert": return convert(user, form.getOrDefault("code", "").trim());
            case "history/save":
                try {
                    histories.put(form.get("userId"), JsonParser.parseString(form.getOrDefault("history", "")).getAsJsonArray());
                    return ok("SUCCESS");
                } catch (RuntimeException e) {
                    return refuse(400, "历史记录格式错误");
                }
            default: return ok(histories.getOrDefault(form.get("userId"), new JsonArray()));
        }
    }

    private JsonObject sendSms(String phone) {
        if (!phone.matches("1\\d{10}")) {
            return refuse(400, "手机号格式错误");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(phone, code);
        System.out.println("SMS to " + phone + ": 验证码 " + code);
        return ok("SUCCESS");
    }

    private JsonObject login(String phone, String code) {
        if (code.isEmpty() || !code.equals(smsCodes.get(phone))) {
            return refuse(401, "验证码错误");
        }
        smsCodes.remove(phone);
        JsonObject user = users.values().stream()
                .filter(u -> phone.equals(u.get("userPhone").getAsString())).findFirst()
                .orElseGet(() -> newUser(phone));
        JsonObject data = new JsonObject();
        data.add("userId", user.get("userId"));
        return ok(data);
    }

    private JsonObject wxLogin(String code) {
        if (code.isEmpty()) {
            return refuse(400, "授权码无效");
        }
        // each auth code stands for one WeChat user here
        String openId = "o" + sha256(code).substring(0, 27);
        JsonObject user = users.get(wxUsers.computeIfAbsent(openId, id -> newUser("").get("userId").getAsString()));
        String accessToken = UUID.randomUUID().toString();
        wxTokens.put(openId, accessToken);
        JsonObject token = new JsonObject();
        token.addProperty("wxOpenId", openId);
        token.add("userId", user.get("userId"));
        token.addProperty("accessToken", accessToken);
        token.addProperty("refreshToken", UUID.randomUUID().toString());
        JsonObject data = new JsonObject();
        data.add("userDo", user);
        data.add("thirdTokenDo", token);
        return ok(data);
    }

    private JsonObject submitOrder(JsonObject user, Map<String, String> form) {
        JsonObject price = null;
        for (JsonElement p : catalog.getAsJsonArray("prices")) {
            if (p.getAsJsonObject().get("afpId").getAsString().equals(form.get("afpId"))) {
                price = p.getAsJsonObject();
            }
        }
        if (price == null) {
            return refuse(404, "商品不存在");
        }
        String orderId = user.get("userId").getAsString() + "-" + System.currentTimeMillis();
        if ("ALI_PAY".equals(form.get("payChannel"))) {
            JsonObject biz = new JsonObject();
            biz.addProperty("out_trade_no", orderId);
            biz.addProperty("total_amount", String.format("%.2f", price.get("afpPrice").getAsDouble()));
            biz.addProperty("subject", "VIP会员");
            String unsigned = "app_id=" + catalog.get("alipayAppId").getAsString()
                    + "&biz_content=" + URLEncoder.encode(biz.toString(), StandardCharsets.UTF_8)
                    + "&charset=utf-8&method=alipay.trade.app.pay&version=1.0";
            return ok("alipay_sdk=app-server&" + unsigned + "&sign=" + sha256(unsigned));
        }
        if ("WECHAT_PAY".equals(form.get("payChannel"))) {
            JsonObject data = new JsonObject();
            data.add("appid", catalog.get("wxAppId"));
            data.add("partnerid", catalog.get("wxPartnerId"));
            data.addProperty("prepayid", "wx" + orderId);
            data.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
            data.addProperty("sign", sha256(data.toString()));
            return ok(data);
        }
        return refuse(400, "不支持的支付方式");
    }

    private JsonObject convert(JsonObject user, String code) {
        JsonObject vipCode = null;
        for (JsonElement c : catalog.getAsJsonArray("vipCodes")) {
            if (c.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(code)) {
                vipCode = c.getAsJsonObject();
            }
        }
        if (vipCode == null) {
            return refuse(2404, "兑换码不存在");
        }
        String key = vipCode.get("code").getAsString();
        if (usedCodes.contains(key)) {
            return refuse(2402, "兑换码已被兑换");
        }
        long expires = LocalDate.parse(vipCode.get("expires").getAsString()).plusDays(1)
                .atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        long now = System.currentTimeMillis();
        if (expires <= now) {
            return refuse(2401, "兑换码已过期");
        }
        usedCodes.add(key);
        long from = Math.max(now, user.get("userValidityTime").getAsLong());
        user.addProperty("userValidityTime", from + vipCode.get("days").getAsLong() * DAY_MS);
        user.addProperty("isConvertVip", true);
        return ok("SUCCESS");
    }

    private JsonObject newUser(String phone) {
        JsonObject user = new JsonObject();
        user.addProperty("userId", String.valueOf(nextUserId++));
        user.addProperty("userPhone", phone);
        user.addProperty("userNickName", "");
        user.addProperty("userSex", -1);
        user.addProperty("userPortraitUrl", "");
        user.addProperty("userApplicationId", "com.welrerel.picture");
        user.addProperty("userIsDeleted", false);
        user.addProperty("userSchoolYear", "");
        user.addProperty("userValidityTime", 0L);
        user.addProperty("userCreateTime", System.currentTimeMillis());
        user.addProperty("isConvertVip", false);
        users.put(user.get("userId").getAsString(), user);
        return user;
    }

    private static JsonObject ok(Object data) {
        JsonObject answer = refuse(0, "");
        answer.add("data", new Gson().toJsonTree(data));
        return answer;
    }

    private static JsonObject refuse(int errorCode, String errorMsg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("errorCode", errorCode);
        answer.addProperty("errorMsg", errorMsg);
        answer.addProperty("timeStamp", System.currentTimeMillis());
        answer.add("data", JsonNull.INSTANCE);
        return answer;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
