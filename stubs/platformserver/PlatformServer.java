/*
 * Stand-in for the game's platform server (the host behind Constants.DOMAIN_URL). One small HTTP
 * server on loopback, plain: it checks each request's sdkappid and sign, and answers only from what
 * it was sent and what it keeps in memory (users, tokens, login codes, orders, roles, devices).
 * No canned answers and no payment provider: nothing here marks an order paid.
 */
package platformserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.velritec.fgsdk.utils.LibMD5Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PlatformServer {

    private static final int OK = 1001, FAIL = 0;
    /** eLogin ordinals 1..6 -> usertype; GUEST (0) has no identity and comes through quickLogin. */
    private static final String[] USER_TYPES = {"", "qq", "wx", "phone", "anzhi", "samsung", "aljy"};
    private static final int PHONE = 3, ALJY = 6;

    /** Per signing path, the keys the app puts after "sign" (they travel unsigned). */
    private static final Map<String, Set<String>> UNSIGNED = new HashMap<>();

    static {
        unsigned("/api/appsdk/aljyuser");
        unsigned("/api/appsdk/aljysign");
        unsigned("/api/appsdk/quickLogin");
        unsigned("/api/appsdk/login", "nickname", "headico", "unionid", "qq_accessToken");
        unsigned("/api/sdklogin");
        unsigned("/api/appsdk/logincode");
        unsigned("/api/appsdk/createorder", "channel_id", "goodsname", "goodsnum", "goodsdesc");
        unsigned("/api/appsdk/getorder");
        unsigned("/api/appsdk/realname");
        unsigned("/api/appsdk/createrole", "serverName", "roleName", "vip", "level", "partyName");
        unsigned("/api/appsdk/gamerecord", "serverName", "roleName", "type", "data", "ext");
        unsigned("/api/appsdk/roleinfo");
        unsigned("/api/appsdk/mobilevice", "username", "phoneno", "phonemodel", "phonebrand",
                "metrics", "android_version");
    }

    private static void unsigned(String path, String... keys) {
        UNSIGNED.put(path, new HashSet<>(Arrays.asList(keys)));
    }

    private static class User {
        String username, apiToken, openid = "", usertype = "", nickname = "", headico = "", channelId = "";
        boolean realname;
    }

    private static class Order {
        String orderNo, orderid, uid, goodsname, goodsdesc, prepayid;
        double money;
        int goodsnum;
    }

    private final int port;
    private final String sdkAppId;
    private final String appKey;
    private final SecureRandom random = new SecureRandom();

    private final Map<String, User> users = new HashMap<>();          // username -> user
    private final Map<String, String> tokens = new HashMap<>();       // api_token -> username
    private final Map<String, String> identities = new HashMap<>();   // "type:openid" -> username
    private final Map<String, String> codes = new HashMap<>();        // phone -> last code sent
    private final Map<String, Order> orders = new HashMap<>();        // order_no -> order
    private final Map<String, JSONObject> roles = new HashMap<>();    // uid -> last role
    private final List<Map<String, String>> records = new ArrayList<>();
    private final List<Map<String, String>> devices = new ArrayList<>();
    private int userSeq, orderSeq;

    private HttpServer server;
    private ExecutorService executor;

    public PlatformServer(int port, String sdkAppId, String appKey) {
        this.port = port;
        this.sdkAppId = sdkAppId;
        this.appKey = appKey;
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** The bound port (the real one when constructed with 0 and started). */
    public synchronized int getPort() {
        return server != null ? server.getAddress().getPort() : port;
    }

    /** The SMS inbox of that phone: this stand-in plays the SMS, so reading it is the phone's part. */
    public synchronized String sentCode(String phone) {
        return codes.get(phone);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body;
        try {
            Map<String, String> p = parseForm(readAll(ex.getRequestBody()));
            if ("/api/app/gametype".equals(path)) {
                body = gameType(p);
                System.out.println("[platform] " + path + " -> " + body);
            } else {
                JSONObject answer = answer(path, p);
                body = answer.toString();
                System.out.println("[platform] " + path + " -> " + answer.optInt("errno") + " " + answer.optString("message"));
            }
        } catch (Exception e) {
            body = "{\"errno\":0,\"message\":\"服务器异常\",\"statusCode\":302,\"data\":{}}";
            System.out.println("[platform] " + path + " -> 0 服务器异常 " + e);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized JSONObject answer(String path, Map<String, String> p) throws JSONException {
        Set<String> unsigned = UNSIGNED.get(path);
        if (unsigned == null) return fail(404, "接口不存在");
        String appIdKey = path.endsWith("/createrole") || path.endsWith("/gamerecord") ? "sdkAppid" : "sdkappid";
        if (!sdkAppId.equals(p.get(appIdKey))) return fail(302, "应用不存在");
        Map<String, String> signed = new HashMap<>(p);
        signed.remove("sign");
        signed.keySet().removeAll(unsigned);
        String sign = sign(signed);
        if (!sign.equals(p.get("sign"))) return fail(302, "签名错误");

        switch (path) {
            case "/api/appsdk/aljyuser": return aljyUser(p);
            case "/api/appsdk/aljysign": return aljySign(p);
            case "/api/appsdk/quickLogin": return ok(new JSONObject().put("api_token", newToken(newUser("", "", p))));
            case "/api/appsdk/login": return login(p);
            case "/api/sdklogin": return queryUser(p);
            case "/api/appsdk/logincode": return loginCode(p);
            case "/api/appsdk/createorder": return createOrder(p);
            case "/api/appsdk/getorder": return getOrder(p);
            case "/api/appsdk/realname": return realName(p);
            case "/api/appsdk/roleinfo": return roleInfo(p);
            case "/api/appsdk/mobilevice": devices.add(p); return ok(new JSONObject());
            default: return role(path, p);   // createrole, gamerecord
        }
    }

    private JSONObject aljyUser(Map<String, String> p) throws JSONException {
        String sid = get(p, "sid");
        if (sid.isEmpty()) return fail(302, "sid无效，请重新登陆");
        // The UC sid is "ucsid<player>.<nonce>": each login of the same UC player is one account.
        String accountId = LibMD5Utils.getMD5("aljy:" + sid.split("\\.")[0]).substring(0, 16);
        return ok(new JSONObject().put("accountId", accountId).put("nickName", "九游玩家" + accountId.substring(0, 6)));
    }

    /** Signs the page's UC order for the logged-in player: the order fields and the UC account. */
    private JSONObject aljySign(Map<String, String> p) throws JSONException {
        User u = byToken(p.get("api_token"));
        if (u == null || !u.username.equals(p.get("username"))
                || !u.username.equals(identities.get(ALJY + ":" + get(p, "accountId")))) return fail(401, "请重新登陆");
        double amount;
        try {
            amount = Double.parseDouble(get(p, "amount"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (!(amount > 0)) return fail(302, "订单金额错误");
        Map<String, String> order = new HashMap<>(p);
        order.keySet().removeAll(Arrays.asList("sdkappid", "username", "api_token", "sign"));
        order.put("amount", String.format(Locale.ROOT, "%.2f", amount));
        order.put("sign", sign(order));
        order.put("signType", "MD5");
        return ok(new JSONObject(order));
    }

    private JSONObject login(Map<String, String> p) throws JSONException {
        int type;
        try {
            type = Integer.parseInt(get(p, "type"));
        } catch (NumberFormatException e) {
            type = -1;
        }
        if (type < 1 || type >= USER_TYPES.length) return fail(302, "登录类型错误");
        String openid = get(p, "openid");
        if (openid.isEmpty()) return fail(302, type == PHONE ? "手机号不能为空" : "授权信息为空");
        if (type == PHONE) {
            String code = codes.get(openid);
            if (code == null || !code.equals(p.get("code"))) return fail(302, "验证码错误");
            codes.remove(openid);
        }
        String key = type + ":" + openid;
        User owner = users.get(identities.get(key));
        User user;
        if ("1".equals(p.get("logbind"))) {
            User self = byToken(p.get("token"));
            if (self == null) return fail(401, "请重新登陆");
            if (owner == null) {            // bind the identity to the token's user
                identities.put(key, self.username);
                if (self.usertype.isEmpty()) {
                    self.openid = openid;
                    self.usertype = USER_TYPES[type];
                }
                user = self;
            } else {
                // Identity held by an account already: the answer is that account (the switch the
                // app's "已被绑定，是否切换账号" dialog would ask for), so statusCode 109 is never sent.
                user = owner;
            }
        } else if (owner != null) {
            user = owner;
        } else {
            user = newUser(openid, USER_TYPES[type], p);
            identities.put(key, user.username);
        }
        if (!get(p, "nickname").isEmpty()) user.nickname = p.get("nickname");
        if (!get(p, "headico").isEmpty()) user.headico = p.get("headico");
        return ok(new JSONObject().put("api_token", newToken(user)));
    }

    private JSONObject queryUser(Map<String, String> p) throws JSONException {
        User u = byToken(p.get("code"));
        if (u == null) return fail(401, "用户不存在或登陆已过期");
        return ok(new JSONObject().put("username", u.username).put("api_token", u.apiToken)
                .put("openid", u.openid).put("usertype", u.usertype).put("nickname", u.nickname)
                .put("headico", u.headico).put("realname", u.realname ? 1 : 0));
    }

    private JSONObject loginCode(Map<String, String> p) throws JSONException {
        String phone = get(p, "phone");
        if (!phone.matches("1\\d{10}")) return fail(302, "手机号格式不正确");
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("[platform] SMS to " + phone + ": " + code);
        return ok(new JSONObject());
    }

    private JSONObject createOrder(Map<String, String> p) throws JSONException {
        if (!users.containsKey(get(p, "uid"))) return fail(401, "请重新登陆");
        if (get(p, "orderid").isEmpty()) return fail(302, "订单号不能为空");
        Order o = new Order();
        try {
            o.money = Double.parseDouble(get(p, "money"));
            o.goodsnum = p.containsKey("goodsnum") ? Integer.parseInt(p.get("goodsnum")) : 1;
        } catch (NumberFormatException e) {
            return fail(302, "订单参数错误");
        }
        if (!(o.money > 0)) return fail(302, "订单金额错误");
        o.orderNo = String.format(Locale.ROOT, "FG%d%04d", System.currentTimeMillis(), ++orderSeq % 10000);
        o.orderid = p.get("orderid");
        o.uid = p.get("uid");
        o.goodsname = get(p, "goodsname");
        o.goodsdesc = get(p, "goodsdesc");
        orders.put(o.orderNo, o);
        return ok(new JSONObject().put("order_no", o.orderNo));
    }

    private JSONObject getOrder(Map<String, String> p) throws JSONException {
        Order o = orders.get(get(p, "order_no"));
        if (o == null) return fail(302, "订单不存在");
        JSONObject data = new JSONObject().put("order_no", o.orderNo).put("orderid", o.orderid)
                .put("uid", o.uid).put("money", o.money).put("goodsname", o.goodsname)
                .put("goodsnum", o.goodsnum).put("goodsdesc", o.goodsdesc).put("paystatus", 0);
        if ("0".equals(p.get("type"))) {    // ePay.WECHATAPPPAY: the app-pay parameters of this order
            if (o.prepayid == null) o.prepayid = "wx" + hex(14);
            // The stand-in has no WeChat merchant; it bills as the game itself (partnerid = sdkappid).
            Map<String, String> pay = new HashMap<>();
            pay.put("partnerid", sdkAppId);
            pay.put("prepayid", o.prepayid);
            pay.put("noncestr", hex(16));
            pay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            pay.put("package", "Sign=WXPay");
            pay.put("sign", sign(pay));
            for (Map.Entry<String, String> e : pay.entrySet()) data.put(e.getKey(), e.getValue());
        }
        return ok(data);
    }

    private JSONObject realName(Map<String, String> p) throws JSONException {
        User u = byToken(p.get("api_token"));
        if (u == null) return fail(401, "请重新登陆");
        if (get(p, "name").trim().isEmpty()) return fail(302, "姓名不能为空");
        if (!get(p, "idcode").matches("\\d{17}[\\dXx]")) return fail(302, "身份证号格式不正确");
        u.realname = true;
        return ok(new JSONObject().put("realname", 1));
    }

    private JSONObject role(String path, Map<String, String> p) throws JSONException {
        String uid = get(p, "uid");
        if (!users.containsKey(uid)) return fail(401, "请重新登陆");
        if (get(p, "serverId").isEmpty() || get(p, "roleId").isEmpty()) return fail(302, "区服或角色不能为空");
        if (path.endsWith("/createrole")) {
            JSONObject role = new JSONObject().put("uid", uid);
            for (String k : new String[]{"serverId", "serverName", "roleId", "roleName", "vip", "level", "partyName"}) {
                role.put(k, get(p, k));
            }
            roles.put(uid, role);
        } else {
            records.add(p);
        }
        return ok(new JSONObject());
    }

    private JSONObject roleInfo(Map<String, String> p) throws JSONException {
        JSONObject role = roles.get(get(p, "uid"));
        return role == null ? fail(302, "暂无角色") : ok(new JSONObject(role.toString()));
    }

    /**
     * The content-version index for a game type: the platform files each game's content version
     * under its type number, so a numeric game type answers that number (the app indexes
     * eContentVersion with it); a wrong sdkappid or a non-numeric number gets "error".
     */
    private String gameType(Map<String, String> p) {
        if (!sdkAppId.equals(p.get("sdkappid")) || !get(p, "number").trim().matches("\\d+")) return "error";
        return get(p, "number").trim();
    }

    // ---- helpers ----

    private User newUser(String openid, String usertype, Map<String, String> p) {
        User u = new User();
        u.username = "fg" + (100000 + ++userSeq);
        u.openid = openid;
        u.usertype = usertype;
        u.channelId = get(p, "channel_id");
        u.nickname = usertype.isEmpty() ? "游客" + userSeq : usertype.equals("phone") && openid.length() == 11
                ? openid.substring(0, 3) + "****" + openid.substring(7) : "玩家" + userSeq;
        users.put(u.username, u);
        return u;
    }

    /** A fresh api_token per login; the user's previous token stops working. */
    private String newToken(User u) {
        if (u.apiToken != null) tokens.remove(u.apiToken);
        u.apiToken = hex(16);
        tokens.put(u.apiToken, u.username);
        return u.apiToken;
    }

    /** The app's sign of these parameters: sorted k=v joined by &, then "&key=" and the app key, MD5. */
    private String sign(Map<String, String> params) {
        return LibMD5Utils.getMD5(LibMD5Utils.buildSignStr(new JSONObject(params)) + "&key=" + appKey);
    }

    private User byToken(String token) {
        return token == null ? null : users.get(tokens.get(token));
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(Character.forDigit((x >> 4) & 0xf, 16)).append(Character.forDigit(x & 0xf, 16));
        return sb.toString();
    }

    private static String get(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("errno", OK).put("message", "成功").put("statusCode", 200).put("data", data);
    }

    private static JSONObject fail(int statusCode, String message) throws JSONException {
        return new JSONObject().put("errno", FAIL).put("message", message).put("statusCode", statusCode)
                .put("data", new JSONObject());
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String body) throws UnsupportedEncodingException {
        Map<String, String> p = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            p.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return Collections.unmodifiableMap(p);
    }
}
