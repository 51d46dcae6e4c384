/*
 * Stand-in for the app's backend server, which can't be had here: a small working replacement that
 * answers every ApiConfig address (BASE_URL + "/" + name) in the JSON the app's beans read.
 * It keeps, in memory: accounts (by mobile), SMS codes (it "sends" a code by printing it to System.out;
 * a test reads it with lastCode(mobile)), tokens, names, login counts, tourists, cancelled accounts,
 * orders and feedback. Its billing side answers unpaid: an order may be made but is never paid,
 * no exchange code is accepted, and membership is set only by a test's own call (setMember,
 * setCountMember). The answers that steer the app's branches are the public settings fields below.
 *
 * Every path accepts GET query parameters and a POST body (JSON object, or form-encoded), merged
 * (the body wins). Only the last path segment counts, so BASE_URL may carry a prefix ("/api").
 * Run (after mvn -o -q compile):  mvn -o -q exec:java -Dexec.mainClass=backend.BackendServer -Dbackend.port=8080
 *   or: java -cp target/classes:<gson-2.10.1.jar> -Dbackend.port=8080 backend.BackendServer   (or the port as first arg)
 * (with "compile" in the same mvn call, give the port by -Dbackend.port, not -Dexec.args: that would also
 *  replace the arguments of the pom's gcc exec step)
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {

    // ---------------------------------------------------------------- settings (a test may change them)
    /** requestChannel data[0].status / login channel[0].status: 1 service open, -1 chat-account login. */
    public volatile int channelStatus = 1;
    /** false: requestChannel answers no channel for the app (data null). */
    public volatile boolean hasChannel = true;
    /** true: requestChannel and the login answer an empty channel list. */
    public volatile boolean emptyChannel = false;
    /** false: the login answer carries no user object. */
    public volatile boolean loginHasUser = true;
    /** requestChannel data[0].statusNum / login channel[0].status_num: trial login count. */
    public volatile int statusNum = 1;
    /** requestChannel data[0].isAudit: 1 = app-store review mode ("意见反馈"), 0 = normal ("申诉退款"). */
    public volatile int isAudit = 0;
    /** requestChannel data[0].pay_status: primeval, alipay, sandH5, reapal, sxy, sand, or "false" (paused). */
    public volatile String payStatus = "sand";
    /** payVersion data.pay_version: 2 = the app's own payment popup (wx / ali). */
    public volatile int payVersion = 2;
    /** requestOpenTime data.open_time: splash ad timeout in seconds. */
    public volatile int openTime = 3;
    /** requestVipData channel[0]: discount ("0.00" = none), which ways are offered, and by which merchant. */
    public volatile String discount = "0.00";
    public volatile int isPayWx = 1;
    public volatile int isPayAli = 1;
    public volatile String payWx = "primeval";
    public volatile String payAli = "alipay";
    /** requestVipSet data.data: VIP page layout and texts (an *_id of 0 hides the part). */
    public volatile int isHead = 1;
    public volatile int visitId = 1;
    public volatile String visitContent = "先去逛逛";
    public volatile int materialId = 0;
    public volatile String materialContent = "";
    public volatile int isTop = 1;
    public volatile String topContent = "限时特惠，开通会员享全部功能";
    public volatile int isExchange = 1;
    public volatile int headId = 1;
    public volatile String headContent = "开通会员";
    public volatile int remarkId = 1;
    public volatile List<String> remarkContent = Arrays.asList(
            "1.购买会员需先查看会员专属权益；", "2.如有问题请联系客服；",
            "3.客服工作时间9：00-18：00；", "4.活动最终解释权归公司所有；");
    /** requestVipList data: the plans (id, money, day_time, price, originalMoney); the app reads three. */
    public final List<Plan> plans = Collections.synchronizedList(new ArrayList<>(Arrays.asList(
            new Plan(10, "30.00", 90, "0.33元/天", "60.00"),
            new Plan(11, "58.00", 180, "0.32元/天", "128.00"),
            new Plan(12, "98.00", 365, "0.27元/天", "298.00"))));

    // ---------------------------------------------------------------- records readable by tests
    public static class Plan {
        public int id; public String money; public int dayTime; public String price; public String originalMoney;
        public Plan(int id, String money, int dayTime, String price, String originalMoney) {
            this.id = id; this.money = money; this.dayTime = dayTime; this.price = price; this.originalMoney = originalMoney;
        }
    }

    public static class Account {
        public int id; public String mobile; public String name; public String avatar = "";
        public int loginNum; public int isTourist;
        /** membership end in epoch seconds, null when not a time member */
        public Long memberTime;
        /** 0 none, 1 time member, 7 count member */
        public int memberType; public int remainNum;
        public String hxUsername; public String hxPassword;
        Account copy() {
            Account a = new Account();
            a.id = id; a.mobile = mobile; a.name = name; a.avatar = avatar; a.loginNum = loginNum; a.isTourist = isTourist;
            a.memberTime = memberTime; a.memberType = memberType; a.remainNum = remainNum;
            a.hxUsername = hxUsername; a.hxPassword = hxPassword;
            return a;
        }
    }

    public static class Order {
        public String orderNo; public String mobile; public int userId; public int levelId; public String amount;
        public int dayTime; public String merchantType; public int payType; public String path; public long createTime;
        public final boolean paid = false; // never paid here
    }

    public static class Feedback {
        public String mobile; public int userId; public String content; public List<String> images; public long time;
    }

    // ---------------------------------------------------------------- state
    private final int requestedPort;
    private HttpServer server;
    private ExecutorService executor;
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new LinkedHashMap<>();   // mobile -> account
    private final Map<String, String> tokens = new HashMap<>();            // token -> mobile
    private final Map<String, String[]> codes = new HashMap<>();           // msg_id -> {mobile, code}
    private final Map<String, String> lastCodes = new HashMap<>();         // mobile -> last code sent
    private final List<Order> orders = new ArrayList<>();
    private final List<Feedback> feedbacks = new ArrayList<>();
    private final List<String> requested = new ArrayList<>();
    private int nextUserId = 1000, nextMsgId = 1, nextOrder = 1;

    public BackendServer(int port) { this.requestedPort = port; }

    // ---------------------------------------------------------------- lifecycle
    public synchronized void start() throws IOException {
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort), 0);
        executor = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend-http"); t.setDaemon(true); return t; });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
    }

    public synchronized int getPort() { return server != null ? server.getAddress().getPort() : requestedPort; }

    /** "http://127.0.0.1:port", the app's BASE_URL for this stand-in. */
    public String baseUrl() { return "http://127.0.0.1:" + getPort(); }

    // ---------------------------------------------------------------- test API
    /** The last 6-digit code "sent" to this mobile, or null. */
    public synchronized String lastCode(String mobile) { return lastCodes.get(mobile); }

    public synchronized boolean hasAccount(String mobile) { return accounts.containsKey(mobile); }

    /** A copy of the account, or null when there is none (never made, or cancelled). */
    public synchronized Account account(String mobile) { Account a = accounts.get(mobile); return a == null ? null : a.copy(); }

    public synchronized String nameOf(String mobile) { Account a = accounts.get(mobile); return a == null ? null : a.name; }

    public synchronized int loginNum(String mobile) { Account a = accounts.get(mobile); return a == null ? 0 : a.loginNum; }

    public synchronized int isTourist(String mobile) { Account a = accounts.get(mobile); return a == null ? 0 : a.isTourist; }

    public synchronized int remainNum(String mobile) { Account a = accounts.get(mobile); return a == null ? 0 : a.remainNum; }

    /** A fresh valid token for this mobile, making the account if needed (no SMS, no login counted). */
    public synchronized String tokenFor(String mobile) { return newToken(accountFor(mobile)); }

    /** Time membership until memberTimeSeconds (epoch seconds): member_type 1; 0 or less ends it (member_time null,
     *  member_type 0). Makes the account if needed. */
    public synchronized void setMember(String mobile, long memberTimeSeconds) {
        Account a = accountFor(mobile);
        a.memberTime = memberTimeSeconds > 0 ? memberTimeSeconds : null;
        a.memberType = memberTimeSeconds > 0 ? 1 : 0;
    }

    /** Count membership (member_type 7) with remainNum uses. Makes the account if needed. */
    public synchronized void setCountMember(String mobile, int remainNum) {
        Account a = accountFor(mobile);
        a.memberType = 7;
        a.remainNum = remainNum;
    }

    public synchronized List<Order> orders() { return new ArrayList<>(orders); }

    public synchronized List<Feedback> feedbacks() { return new ArrayList<>(feedbacks); }

    /** The path names requested so far, in order (e.g. "requestUserDetail"). */
    public synchronized List<String> requestedPaths() { return new ArrayList<>(requested); }

    // ---------------------------------------------------------------- HTTP
    private void handle(HttpExchange ex) throws IOException {
        String answer;
        int code = 200;
        try {
            String path = ex.getRequestURI().getPath();
            String name = path.replaceAll("/+$", "");
            name = name.substring(name.lastIndexOf('/') + 1);
            JsonObject p = params(ex);
            JsonObject res = dispatch(name, p);
            if (res == null) { code = 404; res = fail(-404, "unknown path: " + name); }
            answer = gson.toJson(res);
            System.out.println("backend: " + ex.getRequestMethod() + " /" + name + " " + p + " -> " + answer);
        } catch (RuntimeException e) {
            code = 500;
            answer = gson.toJson(fail(-500, String.valueOf(e)));
            e.printStackTrace();
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    /** Query parameters, then the body (JSON object or form-encoded) on top. */
    private static JsonObject params(HttpExchange ex) throws IOException {
        JsonObject p = new JsonObject();
        putForm(p, ex.getRequestURI().getRawQuery());
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (body.isEmpty()) return p;
        if (body.startsWith("{")) {
            try {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet())
                    p.add(e.getKey(), e.getValue());
                return p;
            } catch (RuntimeException ignored) { /* not JSON after all: try form */ }
        }
        putForm(p, body);
        return p;
    }

    private static void putForm(JsonObject p, String raw) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
            p.addProperty(k, v);
        }
    }

    private synchronized JsonObject dispatch(String name, JsonObject p) {
        requested.add(name);
        switch (name) {
            case "requestValidation": return validation(p);
            case "requestLoginValidation": return login(p);
            case "requestUserDetail": return userDetail(p);
            case "requestUserEdit": return userEdit(p);
            case "requestLogout": return logout(p);
            case "requestTourist": return tourist(p);
            case "requestChannel": { JsonObject r = ok(); r.add("data", hasChannel ? channelList() : null); return r; }
            case "requestOpenTime": { JsonObject r = ok(), d = new JsonObject(); d.addProperty("open_time", openTime); r.add("data", d); return r; }
            case "payVersion": { JsonObject r = ok(), d = new JsonObject(); d.addProperty("pay_version", payVersion); r.add("data", d); return r; }
            case "requestVipList": return vipList();
            case "requestVipSet": return vipSet();
            case "requestVipData": return vipData();
            case "requestConfig": return config(p);
            case "requestPayType": return payType();
            case "requestPayItem": return payItem(p);
            case "requestOrder": return order(p);
            case "requestExchange": return exchange(p);
            case "requestRemainNum": return remainNum(p);
            case "requestFeedback": return feedback(p);
            default: return null;
        }
    }

    // ---------------------------------------------------------------- account paths
    private JsonObject validation(JsonObject p) {
        String mobile = str(p, "mobile");
        if (mobile == null || !mobile.trim().matches("\\d{11}")) return fail(-1, "请输入正确的手机号");
        mobile = mobile.trim();
        String msgId = String.valueOf(nextMsgId++);
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(msgId, new String[]{mobile, code});
        lastCodes.put(mobile, code);
        System.out.println("backend: SMS code for " + mobile + ": " + code + " (msg_id " + msgId + ")");
        JsonObject r = ok();
        r.addProperty("msg_id", msgId);
        return r;
    }

    /** mobile + code + msg_id; or (the app's one-key login) a known token alone. */
    private JsonObject login(JsonObject p) {
        String mobile = trim(str(p, "mobile")), code = trim(str(p, "code")), msgId = trim(str(p, "msg_id"));
        Account a;
        if (mobile == null && code == null && msgId == null && user(p) != null) {
            a = user(p);
        } else {
            String[] sent = msgId == null ? null : codes.get(msgId);
            if (sent == null) return fail(-1, "请重新获取验证码");
            if (mobile != null && !mobile.equals(sent[0])) return fail(-4, "验证失败");
            if (!sent[1].equals(code)) return fail(-2, "验证码输入错误");
            codes.remove(msgId);
            a = accountFor(sent[0]);
        }
        a.loginNum++;
        JsonObject r = ok();
        r.addProperty("msg", "登录成功");
        r.addProperty("token", newToken(a));
        if (loginHasUser) r.add("user", userJson(a));
        r.add("channel", channelList());
        return r;
    }

    private JsonObject userDetail(JsonObject p) {
        Account a = user(p);
        if (a == null) return noToken();
        JsonObject r = ok();
        r.add("data", userJson(a));
        return r;
    }

    private JsonObject userEdit(JsonObject p) {
        Account a = user(p);
        if (a == null) return noToken();
        String name = trim(str(p, "name")), avatar = trim(str(p, "avatar"));
        if (name == null && avatar == null) return result(-2, "昵称不能为空");
        if (name != null) a.name = name;
        if (avatar != null) a.avatar = avatar;
        return result(1, "修改成功");
    }

    /** Cancels the account: it and all its tokens are gone; the mobile would start afresh. */
    private JsonObject logout(JsonObject p) {
        Account a = user(p);
        if (a == null) return noToken();
        accounts.remove(a.mobile);
        tokens.values().removeIf(a.mobile::equals);
        return result(1, "注销成功");
    }

    private JsonObject tourist(JsonObject p) {
        Account a = user(p);
        if (a == null) return noToken();
        a.isTourist = 1;
        return result(1, "成功");
    }

    /** A count member spends one use. */
    private JsonObject remainNum(JsonObject p) {
        Account a = user(p);
        if (a == null) return noToken();
        if (a.memberType != 7) return result(-2, "不是次数会员");
        if (a.remainNum <= 0) return result(-3, "使用次数已用完");
        a.remainNum--;
        JsonObject r = result(1, "成功"), d = new JsonObject();
        d.addProperty("member_type", a.memberType);
        d.addProperty("remain_num", a.remainNum);
        r.add("data", d);
        return r;
    }

    private JsonObject feedback(JsonObject p) {
        Account a = user(p);
        if (a == null) return noToken();
        String content = trim(str(p, "content"));
        if (content == null) return result(-2, "请输入反馈内容");
        Feedback f = new Feedback();
        f.mobile = a.mobile; f.userId = a.id; f.content = content; f.images = strings(p.get("images"));
        f.time = now();
        feedbacks.add(f);
        return result(1, "提交成功");
    }

    // ---------------------------------------------------------------- settings paths
    private JsonArray channelList() {
        JsonObject c = new JsonObject();
        c.addProperty("status", channelStatus);
        c.addProperty("statusNum", statusNum);
        c.addProperty("status_num", statusNum);
        c.addProperty("isAudit", isAudit);
        c.addProperty("pay_status", payStatus);
        JsonArray list = new JsonArray();
        if (!emptyChannel) list.add(c);
        return list;
    }

    private JsonObject vipList() {
        JsonArray list = new JsonArray();
        synchronized (plans) {
            for (Plan pl : plans) {
                JsonObject o = new JsonObject();
                o.addProperty("id", pl.id);
                o.addProperty("money", pl.money);
                o.addProperty("day_time", pl.dayTime);
                o.addProperty("price", pl.price);
                o.addProperty("originalMoney", pl.originalMoney);
                list.add(o);
            }
        }
        JsonObject r = ok();
        r.add("data", list);
        return r;
    }

    private JsonObject vipSet() {
        JsonObject d = new JsonObject();
        d.addProperty("is_head", isHead);
        d.addProperty("visit_id", visitId);
        d.add("visit", visitId > 0 ? content(visitContent) : JsonNull.INSTANCE);
        d.addProperty("material_id", materialId);
        d.add("material", materialId > 0 ? content(materialContent) : JsonNull.INSTANCE);
        d.addProperty("is_top", isTop);
        d.add("top", isTop > 0 ? content(topContent) : JsonNull.INSTANCE);
        d.addProperty("is_exchange", isExchange);
        d.addProperty("head_id", headId);
        d.add("head", headId > 0 ? content(headContent) : JsonNull.INSTANCE);
        d.addProperty("remark_id", remarkId);
        if (remarkId > 0) {
            JsonObject remark = new JsonObject();
            remark.add("content", gson.toJsonTree(new ArrayList<>(remarkContent)));
            d.add("remark", remark);
        } else {
            d.add("remark", JsonNull.INSTANCE);
        }
        d.addProperty("open_time", openTime);
        JsonObject x = new JsonObject();
        x.add("data", d);
        JsonObject r = ok();
        r.add("data", x);
        return r;
    }

    private static JsonObject content(String s) { JsonObject o = new JsonObject(); o.addProperty("content", s); return o; }

    private JsonObject vipData() {
        JsonObject c = new JsonObject();
        c.addProperty("discount", discount);
        c.addProperty("is_pay_wx", isPayWx);
        c.addProperty("is_pay_ali", isPayAli);
        c.addProperty("pay_wx", payWx);
        c.addProperty("pay_ali", payAli);
        JsonArray list = new JsonArray();
        list.add(c);
        JsonObject r = ok();
        r.add("channel", list);
        return r;
    }

    /** ConfigBean: its fields at the top level. */
    private JsonObject config(JsonObject p) {
        JsonObject r = ok();
        r.addProperty("type", str(p, "type") == null ? payStatus : str(p, "type"));
        r.addProperty("mer_app_id", "stand-in-mer-app");
        r.addProperty("openid", "");
        r.addProperty("buyer_id", "");
        r.addProperty("wx_app_id", "wx0000000000000000");
        r.addProperty("gh_ori_id", "gh_000000000000");
        r.addProperty("path_url", "pages/zf/index?");
        r.addProperty("miniProgramType", "0");
        r.addProperty("accsplit_flag", "NO");
        r.addProperty("jump_scheme", "sandcash://scpay");
        r.addProperty("activity_no", "");
        r.addProperty("benefit_amount", "");
        r.addProperty("signKey", "stand-in-sign-key");
        return r;
    }

    /** The payment ways offered now: data = [{pay_type 2 alipay, merchant_type}, {pay_type 1 wechat, ...}]. */
    private JsonObject payType() {
        JsonArray list = new JsonArray();
        if (isPayAli == 1) list.add(way(2, "支付宝支付", payAli));
        if (isPayWx == 1) list.add(way(1, "微信支付", payWx));
        JsonObject r = list.size() > 0 ? ok() : fail(-2, "暂停支付业务");
        r.addProperty("pay_status", payStatus);
        r.add("data", list);
        return r;
    }

    private static JsonObject way(int payType, String name, String merchant) {
        JsonObject o = new JsonObject();
        o.addProperty("pay_type", payType);
        o.addProperty("name", name);
        o.addProperty("merchant_type", merchant);
        return o;
    }

    // ---------------------------------------------------------------- billing paths (never paid)
    /** requestOrder: pay_type 1 answers WeChat app-pay data, 2 (or else) an Alipay order string in data.orderInfo. */
    private JsonObject order(JsonObject p) {
        Account a = user(p);
        if (a == null) return noToken();
        Order o = newOrder(a, p, "requestOrder");
        if (o == null) return fail(-2, "套餐不存在");
        JsonObject d = new JsonObject();
        d.addProperty("order_no", o.orderNo);
        d.addProperty("pay_type", o.payType);
        d.addProperty("merchant_type", o.merchantType);
        d.addProperty("money", o.amount);
        if (o.payType == 1) {
            d.addProperty("appId", "wx0000000000000000");
            d.addProperty("partnerId", "1900000000");
            d.addProperty("prepayId", "wx" + o.orderNo);
            d.addProperty("nonceStr", Long.toHexString(random.nextLong()));
            d.addProperty("timeStamp", String.valueOf(o.createTime));
            d.addProperty("packageValue", "Sign=WXPay");
            d.addProperty("sign", "STANDIN");
        } else {
            String biz = "{\"out_trade_no\":\"" + o.orderNo + "\",\"product_code\":\"QUICK_MSECURITY_PAY\",\"total_amount\":\""
                    + o.amount + "\",\"subject\":\"" + o.dayTime + "天会员\"}";
            d.addProperty("orderInfo", "app_id=2021000000000000&method=alipay.trade.app.pay&charset=UTF-8&format=json"
                    + "&sign_type=RSA2&version=1.0&timestamp=" + o.createTime
                    + "&biz_content=" + URLEncoder.encode(biz, StandardCharsets.UTF_8) + "&sign=STANDIN");
        }
        JsonObject r = ok();
        r.add("data", d);
        return r;
    }

    /** requestPayItem: the Sand cashier's fields (PayItem.Data). */
    private JsonObject payItem(JsonObject p) {
        Account a = user(p);
        if (a == null) return noToken();
        Order o = newOrder(a, p, "requestPayItem");
        if (o == null) return fail(-2, "套餐不存在");
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
        String ip = str(p, "ip");
        JsonObject extra = new JsonObject();
        extra.addProperty("wx_app_id", "wx0000000000000000");
        extra.addProperty("gh_ori_id", "gh_000000000000");
        extra.addProperty("path_url", "pages/zf/index?");
        extra.addProperty("miniProgramType", "0");
        JsonObject d = new JsonObject();
        d.addProperty("version", "10");
        d.addProperty("mer_no", "6888800000000");
        d.addProperty("mer_key", "stand-in-mer-key");
        d.addProperty("mer_order_no", o.orderNo);
        d.addProperty("create_time", f.format(new Date(o.createTime * 1000)));
        d.addProperty("expire_time", f.format(new Date((o.createTime + 1800) * 1000)));
        d.addProperty("order_amt", o.amount);
        d.addProperty("notify_url", baseUrl() + "/notify");
        d.addProperty("return_url", "");
        d.addProperty("create_ip", ip == null || ip.isEmpty() ? "127_0_0_1" : ip.replace('.', '_'));
        d.addProperty("goods_name", o.dayTime + "天会员");
        d.addProperty("store_id", "000000");
        d.addProperty("product_code", o.payType == 1 ? "02010005" : "02020004");
        d.addProperty("clear_cycle", "3");
        d.addProperty("pay_extra", extra.toString());
        d.addProperty("sign", "STANDIN");
        JsonObject r = ok();
        r.add("data", d);
        return r;
    }

    private Order newOrder(Account a, JsonObject p, String path) {
        int levelId = toInt(str(p, "level_id"), -1);
        Plan plan = null;
        synchronized (plans) { for (Plan pl : plans) if (pl.id == levelId) plan = pl; }
        if (plan == null) return null;
        Order o = new Order();
        o.orderNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", nextOrder++);
        o.mobile = a.mobile; o.userId = a.id; o.levelId = levelId; o.dayTime = plan.dayTime;
        o.merchantType = str(p, "merchant_type"); o.payType = toInt(str(p, "pay_type"), 0); o.path = path;
        double amount = toDouble(plan.money) - (o.payType == 2 ? toDouble(discount) : 0);
        o.amount = String.format("%.2f", Math.max(amount, 0));
        o.createTime = now();
        orders.add(o);
        return o;
    }

    private JsonObject exchange(JsonObject p) {
        Account a = user(p);
        if (a == null) return noToken();
        String code = trim(str(p, "invite_code"));
        if (code == null) code = trim(str(p, "code"));
        return result(-2, code == null ? "请输入兑换码" : "兑换码无效");
    }

    // ---------------------------------------------------------------- helpers
    private Account user(JsonObject p) {
        String mobile = tokens.get(trim(str(p, "token")));
        return mobile == null ? null : accounts.get(mobile);
    }

    private Account accountFor(String mobile) {
        return accounts.computeIfAbsent(mobile, m -> {
            Account a = new Account();
            a.id = nextUserId++;
            a.mobile = m;
            a.name = "用户" + a.id;
            a.hxUsername = "hx" + a.id;
            a.hxPassword = "hx" + a.id + "pw";
            return a;
        });
    }

    private String newToken(Account a) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder t = new StringBuilder();
        for (byte x : b) t.append(String.format("%02x", x));
        tokens.put(t.toString(), a.mobile);
        return t.toString();
    }

    private static JsonObject userJson(Account a) {
        JsonObject u = new JsonObject();
        u.addProperty("id", a.id);
        u.addProperty("name", a.name);
        u.addProperty("mobile", a.mobile);
        u.addProperty("avatar", a.avatar);
        u.addProperty("login_num", a.loginNum);
        u.addProperty("is_tourist", a.isTourist);
        if (a.memberTime != null) u.addProperty("member_time", String.valueOf(a.memberTime));
        else u.add("member_time", JsonNull.INSTANCE);
        u.addProperty("member_type", a.memberType);
        u.addProperty("remain_num", a.remainNum);
        u.addProperty("hx_username", a.hxUsername);
        u.addProperty("hx_password", a.hxPassword);
        return u;
    }

    private static JsonObject ok() { JsonObject r = new JsonObject(); r.addProperty("status", 1); return r; }

    private static JsonObject fail(int status, String msg) {
        JsonObject r = new JsonObject(); r.addProperty("status", status); r.addProperty("msg", msg); return r;
    }

    /** The UserEdit shape: status + result (and msg, the same text). */
    private static JsonObject result(int status, String text) {
        JsonObject r = fail(status, text); r.addProperty("result", text); return r;
    }

    private static JsonObject noToken() { return result(-1, "请先登录"); }

    private static String str(JsonObject p, String k) {
        JsonElement e = p.get(k);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String trim(String s) { return s == null || s.trim().isEmpty() ? null : s.trim(); }

    /** images: a JSON array, a JSON array in a string, or one string. */
    private static List<String> strings(JsonElement e) {
        List<String> out = new ArrayList<>();
        if (e == null || e.isJsonNull()) return out;
        if (e.isJsonPrimitive()) {
            String s = e.getAsString().trim();
            if (s.startsWith("[")) { try { return strings(JsonParser.parseString(s)); } catch (RuntimeException ignored) { } }
            if (!s.isEmpty()) out.add(s);
            return out;
        }
        if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) out.add(x.isJsonPrimitive() ? x.getAsString() : x.toString());
        else out.add(e.toString());
        return out;
    }

    private static int toInt(String s, int dflt) {
        try { return s == null ? dflt : (int) Double.parseDouble(s.trim()); } catch (NumberFormatException e) { return dflt; }
    }

    private static double toDouble(String s) {
        try { return s == null ? 0 : Double.parseDouble(s.trim()); } catch (NumberFormatException e) { return 0; }
    }

    private static long now() { return System.currentTimeMillis() / 1000; }

    // ---------------------------------------------------------------- command line
    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("backend.port", "8080"));
        BackendServer s = new BackendServer(port);
        s.start();
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("backend listening on " + s.baseUrl());
        new CountDownLatch(1).await();
    }
}
