// A stand-in for the payment gateway (HOST + PATH + "/Servlet/...") and the update host
// (version.txt and its file), written from the app's calls in NetWorkServer and the entities'
// parseJson. It listens on loopback only; the app reaches it through the JDK's HTTP proxy setting
// (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so it dispatches on the path of the
// absolute URI in the request line. State comes from a data file, then lives in memory.
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GatewayServer {

    /** SignType of AlterUserSign.do: the login password (ChangeLoginPasswordActivity) or the operator password. */
    public static final String SIGN_TYPE_LOGIN = "\u03b2";
    public static final String SIGN_TYPE_OPERATOR = "\u03b1";

    static final String SERVLET = "/QRPay/Servlet/";
    static final String TIME = "yyyyMMddHHmmss";
    /** The display form of gmt_Time / Update_Time (TimeUtil.formatTime turns it into TIME). */
    static final String DISPLAY = "yyyy-MM-dd HH:mm:ss";
    static final long TIME_WINDOW = 5 * 60 * 1000L;

    static class Shop {
        String loginName, userName, mid, tid, qrCode, qrCodeAddress, loginHash, operatorHash;
        String forex, forexUpdateTime, plusFlag, key, token;
    }

    static class QrOrder {
        Shop shop;
        String amount, outTradeNo, payType, subject, referNo;
        boolean paid;
    }

    static class Trade {
        Shop shop;
        String key, outTradeNo, payType, tradeNo, referNo, subject, cancelNo;
        BigDecimal amount;
        long time, updateTime, cancelTime;
        final List<String[]> refunds = new ArrayList<>(); // {no, time, amount}

        BigDecimal refunded() {
            BigDecimal sum = BigDecimal.ZERO;
            for (String[] r : refunds) sum = sum.add(new BigDecimal(r[2]));
            return sum;
        }

        String status() {
            if (cancelNo != null || (!refunds.isEmpty() && refunded().compareTo(amount) >= 0)) return "TRADE_CLOSED";
            return refunds.isEmpty() ? "TRADE_SUCCESS" : "TRADE_REFUND";
        }
    }

    /** A reply with a status other than "00". */
    static class Refusal extends Exception {
        final String status;

        Refusal(String status, String text) {
            super(text);
            this.status = status;
        }
    }

    private final String signKey;
    private final List<Shop> shops = new ArrayList<>();
    private final Map<String, Shop> keys = new HashMap<>(); // every key ever issued
    private final Map<String, QrOrder> qrOrders = new HashMap<>();
    private final Map<String, Trade> trades = new LinkedHashMap<>();
    private JSONObject version;
    private byte[] apk;
    private long seq;
    private HttpServer http;
    private ExecutorService pool;

    GatewayServer(JSONObject data) throws JSONException {
        signKey = data.getString("signKey");
        JSONArray list = data.getJSONArray("shops");
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            Shop s = new Shop();
            s.loginName = o.getString("loginName");
            s.userName = o.getString("userName");
            s.mid = o.getString("merchantId");
            s.tid = o.getString("terminalId");
            s.qrCode = o.getString("qrCode");
            s.qrCodeAddress = o.getString("qrCodeAddress");
            s.forex = o.getString("forex");
            s.forexUpdateTime = o.getString("forexUpdateTime");
            s.plusFlag = o.optString("plusFlag", "false");
            s.loginHash = sha256(signKey + s.loginName + o.getString("password"));
            s.operatorHash = sha256(signKey + s.loginName + o.getString("operatorPassword"));
            shops.add(s);
        }
        version = data.getJSONObject("version");
    }

    // ---- starting and stopping ----

    public static GatewayServer start(int port) {
        try {
            String path = System.getProperty("gateway.data", "stubs/gateway/demo-shop.json");
            String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
            GatewayServer server = new GatewayServer(new JSONObject(text));
            server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.http.createContext("/", server::handle);
            server.pool = Executors.newCachedThreadPool();
            server.http.setExecutor(server.pool);
            server.http.start();
            return server;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("gateway stand-in can't start: " + e, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        GatewayServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8086);
        System.out.println("Gateway and update host stand-in listening on 127.0.0.1:" + server.port()
                + "; run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.port());
    }

    // ---- what a wallet, the push service and the update publisher do ----

    /** A wallet opens what a QR code holds and pays it; returns the new trade's key. */
    public String pay(String qrContent, String amount) {
        return payAt(qrContent, amount, System.currentTimeMillis());
    }

    public synchronized String payAt(String qrContent, String amount, long timeMillis) {
        QrOrder order = qrOrders.get(qrContent);
        Trade t = new Trade();
        if (order != null) {
            if (order.paid) throw new IllegalStateException("order code already paid: " + qrContent);
            order.paid = true;
            t.shop = order.shop;
            t.amount = new BigDecimal(order.amount);
            t.outTradeNo = order.outTradeNo;
            t.payType = order.payType;
            t.subject = order.subject;
            t.referNo = order.referNo;
        } else {
            for (Shop s : shops) if (s.qrCode.equals(qrContent)) t.shop = s;
            if (t.shop == null) throw new IllegalArgumentException("not a QR code of this gateway: " + qrContent);
            t.amount = new BigDecimal(amount);
            // The customer's wallet numbers and names a shop-code payment itself.
            t.outTradeNo = "W" + format("yyMMddHHmmss", timeMillis) + String.format("%06d", seq + 1);
            t.payType = "Alipay";
            t.subject = "Wallet payment to " + t.shop.userName;
            t.referNo = String.format("%09d", ++seq);
        }
        if (t.amount.signum() <= 0) throw new IllegalArgumentException("amount " + t.amount);
        t.amount = money(t.amount);
        t.time = t.updateTime = timeMillis;
        t.key = format(TIME, timeMillis) + String.format("%06d", ++seq);
        t.tradeNo = "20" + format(TIME, timeMillis) + String.format("%012d", seq);
        trades.put(t.key, t);
        return t.key;
    }

    /** The signed Notify_Return text that the push service delivers for a trade. */
    public synchronized String notifyText(String tradeKey) {
        if (!trades.containsKey(tradeKey)) throw new IllegalArgumentException("no trade " + tradeKey);
        return notify("Notify_Return", "Trade_Key", tradeKey);
    }

    /** The signed New_Login_IN text telling the holder of userKey that another login took over. */
    public synchronized String newLoginText(String userKey) {
        return notify("New_Login_IN", "User_Key", userKey);
    }

    public synchronized void publishVersion(int code, String name, String desp, String apkName, byte[] apk) {
        try {
            version = new JSONObject().put("VersionCode", code).put("VersionName", name).put("Desp", desp).put("Apk", apkName);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        this.apk = apk;
    }

    private String notify(String type, String field, String value) {
        try {
            JSONObject o = new JSONObject().put("Notify_Type", type).put(field, value)
                    .put("Notify_Key", UUID.randomUUID().toString().replace("-", ""));
            return signed(o).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            // Through a proxy the request target is an absolute URI; getPath() holds its path either way.
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if ("POST".equals(ex.getRequestMethod()) && path.startsWith(SERVLET)) {
                String reply = servlet(path.substring(SERVLET.length()), new String(body, StandardCharsets.UTF_8));
                send(ex, 200, "application/json;charset=UTF-8", reply.getBytes(StandardCharsets.UTF_8));
                return;
            }
            String text;
            byte[] file;
            synchronized (this) {
                text = version.toString();
                file = path.equals("/" + version.optString("Apk")) ? apk : null;
            }
            if ("GET".equals(ex.getRequestMethod()) && "/version.txt".equals(path)) {
                send(ex, 200, "text/plain;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
            } else if ("GET".equals(ex.getRequestMethod()) && file != null) {
                send(ex, 200, "application/vnd.android.package-archive", file);
            } else {
                send(ex, 404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Checks a request's sign and Time, runs the servlet and signs its reply. */
    synchronized String servlet(String name, String body) {
        JSONObject reply;
        try {
            JSONObject req;
            try {
                req = new JSONObject(body);
            } catch (JSONException e) {
                throw new Refusal("06", "JSON請求格式錯誤");
            }
            if (!sign(req).equals(req.optString("sign"))) throw new Refusal("10", "簽名錯誤，不允許訪問");
            long time;
            try {
                time = parse(TIME, req.getString("Time"));
            } catch (JSONException | ParseException e) {
                throw new Refusal("13", "時間格式錯誤，不允許訪問");
            }
            if (Math.abs(System.currentTimeMillis() - time) > TIME_WINDOW) throw new Refusal("12", "時間匹配失敗，請檢查終端時間");
            try {
                reply = dispatch(name, req);
            } catch (JSONException e) {
                throw new Refusal("06", "JSON請求缺少欄位: " + e.getMessage());
            }
            if (reply == null) throw new Refusal("06", "沒有此服務: " + name);
            reply.put("Return_Status", "00");
        } catch (Refusal r) {
            reply = new JSONObject();
            try {
                reply.put("Return_Status", r.status).put("Return_Char", r.getMessage());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        try {
            return signed(reply).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject dispatch(String name, JSONObject req) throws JSONException, Refusal {
        switch (name) {
            case "LoginIn.do": return login(req);
            case "TestQRCodeRecetion.do": return qrCode(req);
            case "QueryTradeRecetion.do": return query(req);
            case "TestCancelTrade.do": return cancel(req);
            case "TradeOperateListQuery.do": return operations(req);
            case "TestRefundTrade.do": return refund(req);
            case "AlterUserSign.do": return alterSign(req);
            case "QueryForex.do": return forex(req);
            case "TradeListDateQuery.do": return list(req, false);
            case "TradeListUpdateDateQuery.do": return list(req, true);
            case "AllTradeListDateQuery.do": return report(req);
            default: return null;
        }
    }

    // ---- the servlets ----

    private JSONObject login(JSONObject req) throws JSONException, Refusal {
        String name = req.getString("Login_Name");
        String loginKey = req.getString("Login_Key");
        String token = req.getString("Token");
        req.getString("User_Type");
        for (Shop s : shops) {
            if (s.loginName.equals(name) && s.loginHash.equals(loginKey)) {
                s.key = UUID.randomUUID().toString().replace("-", "").toUpperCase();
                s.token = token;
                keys.put(s.key, s);
                return new JSONObject().put("User_Name", s.userName).put("User_Confirm_Key", s.key)
                        .put("Terminal_ID", s.tid).put("Merchant_ID", s.mid).put("QR_Code", s.qrCode)
                        .put("QR_Code_Address", s.qrCodeAddress).put("VMP_Plus_Flag", s.plusFlag);
            }
        }
        throw new Refusal("21", "登入失敗，帳號或密碼錯誤");
    }

    /** The shop whose current key this is; an older key or token answers "101". */
    private Shop user(String key, String token) throws Refusal {
        Shop s = keys.get(key);
        if (s == null) throw new Refusal("11", "用戶確認碼錯誤，找不到用戶");
        if (!key.equals(s.key) || (token != null && !token.equals(s.token)))
            throw new Refusal("101", "帳號已在其他裝置登入，請重新登入");
        return s;
    }

    private Trade trade(Shop shop, String key) throws Refusal {
        Trade t = trades.get(key);
        if (t == null || t.shop != shop) throw new Refusal("21", "查無此交易");
        return t;
    }

    private void operator(Shop shop, JSONObject req) throws JSONException, Refusal {
        if (!shop.operatorHash.equals(req.getString("User_Operate_Key"))) throw new Refusal("23", "操作密碼錯誤");
    }

    private JSONObject qrCode(JSONObject req) throws JSONException, Refusal {
        Shop s = user(req.getString("User_Confirm_Key"), req.getString("Token"));
        if (!s.tid.equals(req.getString("Terminal_ID")) || !s.mid.equals(req.getString("Merchant_ID")))
            throw new Refusal("23", "商店代號或終端機號碼錯誤");
        String amount = req.getString("Transaction_Amount");
        try {
            if (new BigDecimal(amount).signum() <= 0) throw new NumberFormatException();
        } catch (NumberFormatException e) {
            throw new Refusal("02", "交易金額錯誤");
        }
        QrOrder o = new QrOrder();
        o.shop = s;
        o.amount = amount;
        o.outTradeNo = req.getString("Out_trade_no");
        o.payType = req.getString("PayType");
        o.subject = req.getString("Subject");
        req.getString("BuyerType");
        o.referNo = String.format("%09d", ++seq);
        String code = "https://pay-gateway.example/QRPay/qr/" + format(TIME, System.currentTimeMillis()) + o.referNo;
        qrOrders.put(code, o);
        return new JSONObject().put("Terminal_ID", s.tid).put("Merchant_ID", s.mid).put("Transaction_Amount", amount)
                .put("Out_trade_no", o.outTradeNo).put("PayType", o.payType).put("Retrieval_Reference_Number", o.referNo)
                .put("QR_code", code).put("QR_code_address", code + ".png");
    }

    private JSONObject query(JSONObject req) throws JSONException, Refusal {
        Trade t = trade(user(req.getString("User_Key"), null), req.getString("Trade_Key"));
        return new JSONObject().put("Trade_Key", t.key).put("Total_fee", t.amount.toPlainString())
                .put("Out_trade_no", t.outTradeNo).put("PayType", t.payType).put("Trade_no", t.tradeNo)
                .put("gmt_Time", format(DISPLAY, t.time)).put("Refer_no", t.referNo).put("Subject", t.subject)
                .put("Trade_Status", t.status()).put("Update_Time", format(DISPLAY, t.updateTime));
    }

    private JSONObject cancel(JSONObject req) throws JSONException, Refusal {
        Shop s = user(req.getString("User_Key"), null);
        Trade t = trade(s, req.getString("Trade_Key"));
        if (!"Trade_Cancel".equals(req.getString("Trade_Type"))) throw new Refusal("24", "交易類型錯誤");
        String no = req.getString("Cancel_No");
        operator(s, req);
        if (t.cancelNo != null) throw new Refusal("29", "此交易已撤銷");
        if (!t.refunds.isEmpty()) throw new Refusal("26", "已退款的交易不能撤銷");
        t.cancelNo = no;
        t.cancelTime = t.updateTime = System.currentTimeMillis();
        return new JSONObject().put("Trade_Type", "Trade_Cancel").put("Trade_Key", t.key)
                .put("Trade_Status", t.status()).put("PayType", t.payType).put("Cancel_Time", format(TIME, t.cancelTime));
    }

    private JSONObject operations(JSONObject req) throws JSONException, Refusal {
        String userKey = req.getString("User_Key");
        Trade t = trade(user(userKey, null), req.getString("Trade_Key"));
        req.getString("Query_Type");
        req.getString("GMT_Time");
        JSONArray refunds = new JSONArray();
        for (String[] r : t.refunds) refunds.put(r[0] + "|" + r[1] + "|" + r[2]);
        return new JSONObject().put("Trade_Key", t.key).put("Trade_Status", t.status())
                .put("Refund_Num", t.refunds.size()).put("User_Key", userKey).put("Refund_List", refunds)
                .put("Cancel_Num", t.cancelNo == null ? 0 : 1)
                .put("Cancel_No", t.cancelNo == null ? "" : t.cancelNo + "|" + format(TIME, t.cancelTime));
    }

    private JSONObject refund(JSONObject req) throws JSONException, Refusal {
        Shop s = user(req.getString("User_Key"), null);
        Trade t = trade(s, req.getString("Trade_Key"));
        if (!"Trade_Refund".equals(req.getString("Trade_Type"))) throw new Refusal("24", "交易類型錯誤");
        String no = req.getString("Refund_No");
        String amountText = req.getString("Amount");
        operator(s, req);
        String[] done = null;
        for (String[] r : t.refunds) if (r[0].equals(no)) done = r;
        if (done == null) { // the same Refund_No again answers the refund already made
            if (t.cancelNo != null) throw new Refusal("29", "此交易已撤銷，不能退款");
            BigDecimal amount;
            try {
                amount = money(new BigDecimal(amountText));
            } catch (NumberFormatException e) {
                throw new Refusal("02", "退款金額錯誤");
            }
            if (amount.signum() <= 0) throw new Refusal("02", "退款金額錯誤");
            if (amount.compareTo(t.amount.subtract(t.refunded())) > 0) throw new Refusal("27", "退款金額超過可退金額");
            t.updateTime = System.currentTimeMillis();
            done = new String[]{no, format(TIME, t.updateTime), amount.toPlainString()};
            t.refunds.add(done);
        }
        return new JSONObject().put("Trade_Type", "Trade_Refund").put("Trade_Key", t.key)
                .put("Trade_Status", t.status()).put("PayType", t.payType).put("Refund_Time", done[1]);
    }

    private JSONObject alterSign(JSONObject req) throws JSONException, Refusal {
        Shop s = user(req.getString("User_Key"), req.getString("Token"));
        String type = req.getString("SignType");
        String neu = req.getString("NewSign");
        // Either change is authorised by the operator password (ChangeLoginPasswordActivity checks
        // the old login password itself and sends the operator password as Operate_Key).
        if (!SIGN_TYPE_LOGIN.equals(type) && !SIGN_TYPE_OPERATOR.equals(type)) throw new Refusal("20", "密碼類型錯誤");
        if (!s.operatorHash.equals(req.getString("Operate_Key"))) throw new Refusal("23", "操作密碼錯誤");
        if (SIGN_TYPE_LOGIN.equals(type)) s.loginHash = neu;
        else s.operatorHash = neu;
        return new JSONObject();
    }

    private JSONObject forex(JSONObject req) throws JSONException, Refusal {
        Shop s = user(req.getString("User_Key"), null);
        return new JSONObject().put("ForexMap", new JSONObject().put("FOREX", s.forex).put("UPDATE_TIME", s.forexUpdateTime));
    }

    /** The shop's trades whose trade time (or update time) falls in [Start_Time, End_Time]. */
    private JSONObject list(JSONObject req, boolean byUpdate) throws JSONException, Refusal {
        String userKey = req.getString("User_Key");
        Shop s = user(userKey, null);
        long[] span = span(req);
        List<Trade> found = new ArrayList<>();
        for (Trade t : trades.values()) {
            long at = byUpdate ? t.updateTime : t.time;
            if (t.shop == s && at >= span[0] && at <= span[1]) found.add(t);
        }
        found.sort(Comparator.comparingLong(t -> byUpdate ? t.updateTime : t.time));
        JSONArray keys = new JSONArray();
        for (Trade t : found)
            keys.put(t.key + "|" + t.status() + "|" + (t.cancelNo == null ? 0 : 1) + "|" + t.refunds.size());
        return new JSONObject().put("Start_Time", req.getString("Start_Time")).put("End_Time", req.getString("End_Time"))
                .put("User_Key", userKey).put("Trade_Key", keys);
    }

    /** Trades, refunds and voids made in [Start_Time, End_Time], each with its amount. */
    private JSONObject report(JSONObject req) throws JSONException, Refusal {
        String userKey = req.getString("User_Key");
        Shop s = user(userKey, null);
        long[] span = span(req);
        JSONArray sales = new JSONArray(), refunds = new JSONArray(), voids = new JSONArray();
        for (Trade t : trades.values()) {
            if (t.shop != s) continue;
            if (t.time >= span[0] && t.time <= span[1])
                sales.put(t.key + "|" + format(TIME, t.time) + "|" + t.amount.toPlainString());
            for (String[] r : t.refunds) {
                long at = parseQuietly(r[1]);
                if (at >= span[0] && at <= span[1]) refunds.put(t.key + "|" + r[0] + "|" + r[1] + "|" + r[2]);
            }
            if (t.cancelNo != null && t.cancelTime >= span[0] && t.cancelTime <= span[1])
                voids.put(t.key + "|" + t.cancelNo + "|" + format(TIME, t.cancelTime) + "|" + t.amount.toPlainString());
        }
        return new JSONObject().put("Start_Time", req.getString("Start_Time")).put("End_Time", req.getString("End_Time"))
                .put("User_Key", userKey).put("Trade_Key", sales).put("Refund_Key", refunds).put("Cancel_Key", voids);
    }

    private long[] span(JSONObject req) throws JSONException, Refusal {
        try {
            return new long[]{parse(TIME, req.getString("Start_Time")), parse(TIME, req.getString("End_Time")) + 999};
        } catch (ParseException e) {
            throw new Refusal("13", "查詢時間格式錯誤");
        }
    }

    // ---- signs, times, amounts ----

    /** Adds Time (now) and sign to a reply. */
    private JSONObject signed(JSONObject o) throws JSONException {
        o.put("Time", format(TIME, System.currentTimeMillis()));
        return o.put("sign", sign(o));
    }

    /**
     * Lowercase hex SHA-256 of key + "k1=v1&k2=v2..." over every field but sign (and ForexMap,
     * which the app leaves out), sorted by name, each value as getString gives it.
     */
    String sign(JSONObject o) {
        try {
            TreeMap<String, String> fields = new TreeMap<>();
            for (java.util.Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                if (!"sign".equals(k) && !"ForexMap".equals(k)) fields.put(k, o.getString(k));
            }
            StringBuilder text = new StringBuilder(signKey);
            for (Map.Entry<String, String> e : fields.entrySet()) {
                if (text.length() > signKey.length()) text.append('&');
                text.append(e.getKey()).append('=').append(e.getValue());
            }
            return sha256(text.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static String sha256(String text) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : d) hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.US).format(new java.util.Date(millis));
    }

    private static long parse(String pattern, String text) throws ParseException {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setLenient(false);
        if (text.length() != pattern.length()) throw new ParseException(text, 0);
        return f.parse(text).getTime();
    }

    private static long parseQuietly(String text) {
        try {
            return parse(TIME, text);
        } catch (ParseException e) {
            return -1;
        }
    }

    private static BigDecimal money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP);
    }
}
