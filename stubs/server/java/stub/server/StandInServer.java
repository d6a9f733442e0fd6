// Stand-in for the SDK's server (tests and the example only): a JDK HttpServer that answers every request of
// ApiClient/ApiClient2 from its data files (stub/server/*.json on the test class path) and its own state.
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import cn.draritro.sdk.util.AesHexUtil;
import cn.draritro.sdk.util.EncoderUtil;
import cn.draritro.sdk.util.IvGenerator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * An embedded JDK HTTP server on localhost answers the SDK's form-encoded requests with JSON built
 * from class-path data files and from in-memory accounts, sessions, SMS codes and claimed gift
 * codes. Paths under img/ get a generated 48-pixel PNG and paths under page/ a tiny HTML page,
 * while an unknown path or a JSON error gives 404. Each form request is recorded with its path, so
 * tests read it back through received. Tests change the init, login and red-dot replies through
 * the public setters and JSON fields. Sealed replies carry AES-encrypted data together with the
 * millisecond timestamp its cipher input was derived from.
 */
public class StandInServer {

    public static class Account {
        public int uid;
        public String userName;
        public String password;
        public String mobile = "";
        public String email = "";
        public String realName = "";
        public String idNumber = "";
        public boolean phoneReg;
        public int realNameStatus;
        public int age;
    }

    private static class Sms {
        String code;
        String sign;
        int type;
        long expires;
        boolean used;
    }

    private static final int PAGE_SIZE = 10;
    private static final String SMS_TIMEOUT = "300";
    private static final String SECRET = "stand-in-secret";

    /** The init reply (code, msg, data); tests may edit it. */
    public final JSONObject init;
    /** Settings added to every login reply (phone_bind_cfg, login_real_name_cfg, tweet_show, ...). */
    public final JSONObject loginConfig;
    public final JSONArray gifts;
    public final JSONObject guides;

    private final HttpServer http;
    private final String base;
    private final Random random = new Random();
    private final JSONObject notice;
    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private final Map<Integer, Account> sessions = new HashMap<Integer, Account>();
    private final Map<String, Sms> smsByPhone = new HashMap<String, Sms>();
    private final Map<String, String> claimedCodes = new HashMap<String, String>();
    private final List<Map<String, String>> received = new ArrayList<Map<String, String>>();
    private boolean mineDot;
    private boolean couponDot;
    private int nextUid = 10001;

    private StandInServer(int port) throws IOException, JSONException {
        base = "http://localhost:" + port + "/";
        init = new JSONObject(load("init.json"));
        notice = init.getJSONObject("data").getJSONObject("notice");
        loginConfig = new JSONObject(load("login.json"));
        gifts = new JSONArray(load("gifts.json"));
        guides = new JSONObject(load("guides.json"));
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.start();
    }

    public static StandInServer start(int port) {
        try {
            return new StandInServer(port);
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server failed to start on " + port, e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    // ---- accessors for tests ----

    public synchronized String lastSmsCode(String phone) {
        Sms sms = smsByPhone.get(phone);
        return sms == null ? null : sms.code;
    }

    public synchronized Account addAccount(String userName, String password, String mobile) {
        Account account = newAccount(userName, password);
        account.mobile = mobile == null ? "" : mobile;
        return account;
    }

    /** The account with this user name or mobile, or null. */
    public synchronized Account account(String nameOrMobile) {
        for (Account account : accounts.values()) {
            if (account.userName.equals(nameOrMobile) || (!account.mobile.isEmpty() && account.mobile.equals(nameOrMobile))) {
                return account;
            }
        }
        return null;
    }

    /** The form fields of every request received at this path (e.g. "notice_report", "pay_log", "red_dot"). */
    public synchronized List<Map<String, String>> received(String path) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (Map<String, String> request : received) {
            if (path.equals(request.get("path"))) {
                list.add(request);
            }
        }
        return list;
    }

    public synchronized void setRedDot(boolean mine, boolean coupon) {
        mineDot = mine;
        couponDot = coupon;
    }

    public synchronized void setInitCode(int code, String msg) {
        put(init, "code", code);
        put(init, "msg", msg);
    }

    public synchronized void setNotice(boolean on) {
        setInitValue("notice", on ? notice : null);
    }

    public synchronized void setNoticeImage(boolean on) {
        put(notice, "portrait_image", on ? base + "img/notice_portrait.png" : "");
        put(notice, "landscape_image", on ? base + "img/notice_landscape.png" : "");
    }

    /** Sets one key of the init data (switches, URLs, gm_detail, register_mode, notice_bar, ...). */
    public synchronized void setInitValue(String key, Object value) {
        put(init.optJSONObject("data"), key, value);
    }

    public synchronized void setGmDetail(String detail) {
        setInitValue("gm_detail", detail);
    }

    public synchronized void setRegisterMode(int mode) {
        setInitValue("register_mode", mode);
    }

    public synchronized void setPhoneBindCfg(int cfg) {
        put(loginConfig, "phone_bind_cfg", cfg);
    }

    public synchronized void setLoginRealNameCfg(int cfg) {
        put(loginConfig, "login_real_name_cfg", cfg);
    }

    private static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    // ---- HTTP ----

    private String load(String name) throws IOException {
        InputStream in = StandInServer.class.getResourceAsStream("/stub/server/" + name);
        String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        in.close();
        return text.replace("{base}", base);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] body;
        String type;
        if (path.startsWith("img/")) {
            body = png(path);
            type = "image/png";
        } else if (path.startsWith("page/")) {
            body = ("<html><body><h1>" + path.substring(5) + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=utf-8";
        } else {
            Map<String, String> params = new HashMap<String, String>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            String reply;
            try {
                reply = answer(path, params);
            } catch (JSONException e) {
                reply = null;
            }
            if (reply == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            body = reply.getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** A small square PNG whose colour follows its name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int color = name.hashCode() & 0xFFFFFF;
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, color);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private synchronized String answer(String path, Map<String, String> p) throws JSONException {
        Map<String, String> request = new HashMap<String, String>(p);
        request.put("path", path);
        received.add(request);
        Account session = sessions.get(parseInt(p.get("session_id")));
        switch (path) {
            case "init":
                return init.toString();
            case "login": {
                Account account = account(p.get("username"));
                if (account == null) {
                    return fail(1, "账号不存在");
                }
                if (!account.password.equals(p.get("password"))) {
                    return fail(2, "密码错误");
                }
                return loginReply(account);
            }
            case "register":
            case "register_real_name": {
                String error = checkNewAccount(p.get("username"), p.get("password"));
                if (error == null && path.equals("register_real_name")) {
                    error = checkRealName(p.get("real_name"), p.get("id_number"));
                }
                if (error != null) {
                    return fail(3, error);
                }
                Account account = newAccount(p.get("username"), p.get("password"));
                if (path.equals("register_real_name")) {
                    setRealName(account, p.get("real_name"), p.get("id_number"));
                }
                return loginReply(account);
            }
            case "sms_code":
                return smsCode(parseInt(p.get("type")), p.get("phone"));
            case "phone_login": {
                Account account = account(p.get("phone"));
                if (account == null || !takeSms(p, 1)) {
                    return fail(4, "验证码错误或已过期");
                }
                return loginReply(account);
            }
            case "phone_register":
            case "phone_register_real_name": {
                String error = path.equals("phone_register") ? null : checkRealName(p.get("real_name"), p.get("id_number"));
                if (error != null) {
                    return fail(3, error);
                }
                if (account(p.get("phone")) != null) {
                    return fail(3, "该手机号已注册");
                }
                if (!takeSms(p, 2)) {
                    return fail(4, "验证码错误或已过期");
                }
                Account account = newAccount(p.get("phone"), randomText("abcdefghjkmnpqrstuvwxyz", 4) + randomText("0123456789", 4));
                account.mobile = p.get("phone");
                account.phoneReg = true;
                if (path.equals("phone_register_real_name")) {
                    setRealName(account, p.get("real_name"), p.get("id_number"));
                }
                return loginReply(account);
            }
            case "real_name": {
                if (session == null) {
                    return fail(99, "请先登录");
                }
                String error = checkRealName(p.get("real_name"), p.get("id_number"));
                if (error != null) {
                    return fail(5, error);
                }
                setRealName(session, p.get("real_name"), p.get("id_number"));
                return sealed(new JSONObject().put("real_name_status", "1").put("age", session.age));
            }
            case "bind_phone":
            case "unbind_phone": {
                if (session == null) {
                    return fail(99, "请先登录");
                }
                boolean bind = path.equals("bind_phone");
                if (!bind && !session.mobile.equals(p.get("phone"))) {
                    return fail(6, "手机号与绑定的不一致");
                }
                if (!takeSms(p, bind ? 3 : 4)) {
                    return fail(4, "验证码错误或已过期");
                }
                session.mobile = bind ? p.get("phone") : "";
                return ok(bind ? "绑定成功" : "解绑成功");
            }
            case "change_password": {
                if (session == null) {
                    return fail(99, "请先登录");
                }
                if (!session.password.equals(p.get("old_password"))) {
                    return fail(7, "原密码错误");
                }
                if (!p.get("new_password").matches("[A-Za-z0-9]{6,20}")) {
                    return fail(7, "新密码需为6-20位字母或数字");
                }
                session.password = p.get("new_password");
                return ok("密码修改成功");
            }
            case "bind_email": {
                if (session == null) {
                    return fail(99, "请先登录");
                }
                if (!p.get("email").matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
                    return fail(8, "邮箱格式错误");
                }
                session.email = p.get("email");
                return ok("邮箱绑定成功");
            }
            case "red_dot":
                return new JSONObject().put("code", 0).put("msg", "ok")
                        .put("data", new JSONObject().put("mine", mineDot ? 1 : 0).put("coupon", couponDot ? 1 : 0)).toString();
            case "notice_report":
            case "device_report":
            case "login_log":
            case "pay_log":
                return ok("已记录");
            case "gift_list":
                return new JSONObject().put("code", 0).put("msg", "ok")
                        .put("data", new JSONObject().put("gifts", gifts).put("extra_gifts", new JSONArray())).toString();
            case "gift_receive":
                return receiveGift(session, parseInt(p.get("gift_id")));
            case "guide_list":
                return guideList(parseInt(p.get("page")), p.get("type"));
            default:
                return null;
        }
    }

    private String loginReply(Account account) throws JSONException {
        int sessionId;
        do {
            sessionId = 100000 + random.nextInt(900000);
        } while (sessions.containsKey(sessionId));
        sessions.put(sessionId, account);
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        JSONObject data = new JSONObject(loginConfig.toString());
        data.put("uid", account.uid).put("username", account.userName).put("password", account.password)
                .put("mobile", account.mobile).put("email", account.email).put("phone_reg", account.phoneReg ? 1 : 0)
                .put("session_id", sessionId).put("timestamp", timestamp)
                .put("sign", EncoderUtil.encodeByMD5(account.uid + timestamp + SECRET))
                .put("real_name_status", account.realNameStatus).put("age", account.age)
                .put("recharge_limit_state", account.realNameStatus == 1 && account.age < 18 ? 1 : 0);
        return sealed(data);
    }

    /** A code-0 reply whose data is encrypted the way LoginHelper.decryptData reads it. */
    private String sealed(JSONObject data) throws JSONException {
        String ts = String.valueOf(System.currentTimeMillis());
        String md5 = EncoderUtil.encodeByMD5(ts);
        String d = AesHexUtil.encryptAes(data.toString(), IvGenerator.generate(md5 + md5));
        return new JSONObject().put("code", 0).put("msg", "ok").put("data", new JSONObject().put("d", d).put("ts", ts)).toString();
    }

    private static String ok(String msg) throws JSONException {
        return new JSONObject().put("code", 0).put("msg", msg).toString();
    }

    private static String fail(int code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg).toString();
    }

    private Account newAccount(String userName, String password) {
        Account account = new Account();
        account.uid = nextUid++;
        account.userName = userName;
        account.password = password;
        accounts.put(userName, account);
        return account;
    }

    private String checkNewAccount(String userName, String password) {
        if (userName == null || !userName.matches("(?=.*[A-Za-z])(?=.*[0-9])[A-Za-z0-9]{5,20}")) {
            return "用户名需为5-20位字母与数字组合";
        }
        if (password == null || !password.matches("[A-Za-z0-9]{6,20}")) {
            return "密码需为6-20位字母或数字";
        }
        return account(userName) != null ? "用户名已存在" : null;
    }

    private static String checkRealName(String realName, String idNumber) {
        if (realName == null || realName.trim().isEmpty()) {
            return "姓名不能为空";
        }
        return ageOf(idNumber) < 0 ? "身份证号码错误" : null;
    }

    private static void setRealName(Account account, String realName, String idNumber) {
        account.realName = realName;
        account.idNumber = idNumber;
        account.realNameStatus = 1;
        account.age = ageOf(idNumber);
    }

    /** Age from the birth date in an 18-char ID (17 digits, then a digit or X); -1 when the ID is not valid. */
    private static int ageOf(String idNumber) {
        if (idNumber == null || !idNumber.matches("[0-9]{17}[0-9Xx]")) {
            return -1;
        }
        try {
            LocalDate birth = LocalDate.parse(idNumber.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return birth.isAfter(LocalDate.now()) ? -1 : Period.between(birth, LocalDate.now()).getYears();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** Types: 1 login, 2 register, 3 bind phone, 4 unbind phone. */
    private String smsCode(int type, String phone) throws JSONException {
        if (phone == null || !phone.matches("1[0-9]{10}")) {
            return fail(9, "手机号格式错误");
        }
        boolean known = account(phone) != null;
        if ((type == 1 || type == 4) && !known) {
            return fail(9, type == 1 ? "该手机号未注册" : "该手机号未绑定");
        }
        if ((type == 2 || type == 3) && known) {
            return fail(9, type == 2 ? "该手机号已注册" : "该手机号已被绑定");
        }
        Sms sms = new Sms();
        sms.type = type;
        sms.code = randomText("0123456789", 6);
        sms.sign = EncoderUtil.encodeByMD5(phone + sms.code + random.nextLong());
        sms.expires = System.currentTimeMillis() + Integer.parseInt(SMS_TIMEOUT) * 1000L;
        smsByPhone.put(phone, sms);
        System.out.println("[stand-in server] SMS code for " + phone + " (type " + type + "): " + sms.code);
        return sealed(new JSONObject().put("code_sign", sms.sign).put("timeout", SMS_TIMEOUT));
    }

    /** Uses up the SMS code of this phone when type, sign and code match and it has not expired. */
    private boolean takeSms(Map<String, String> p, int type) {
        Sms sms = smsByPhone.get(p.get("phone"));
        if (sms == null || sms.used || sms.type != type || !sms.sign.equals(p.get("code_sign"))
                || !sms.code.equals(p.get("code")) || System.currentTimeMillis() > sms.expires) {
            return false;
        }
        sms.used = true;
        return true;
    }

    private String receiveGift(Account account, int giftId) throws JSONException {
        if (account == null) {
            return fail(99, "请先登录");
        }
        for (int i = 0; i < gifts.length(); i++) {
            JSONObject gift = gifts.getJSONObject(i);
            if (gift.getInt("id") == giftId) {
                String key = giftId + ":" + account.uid;
                if (claimedCodes.containsKey(key)) {
                    return sealed(new JSONObject().put("status", 1).put("code", claimedCodes.get(key)));
                }
                if (gift.getInt("remain") <= 0) {
                    return fail(10, "礼包已发完");
                }
                gift.put("remain", gift.getInt("remain") - 1);
                String code = randomText("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 12);
                claimedCodes.put(key, code);
                return sealed(new JSONObject().put("status", 0).put("code", code));
            }
        }
        return fail(11, "礼包不存在");
    }

    /** Page (from 1) of one guide type; item n gets a date n days before 2024-06-01 and its own page. */
    private String guideList(int page, String type) throws JSONException {
        JSONArray titles = guides.optJSONArray(type);
        JSONArray items = new JSONArray();
        for (int n = (page - 1) * PAGE_SIZE; titles != null && n >= 0 && n < titles.length() && n < page * PAGE_SIZE; n++) {
            items.put(new JSONObject().put("title", titles.getString(n))
                    .put("time", LocalDate.of(2024, 6, 1).minusDays(n).toString())
                    .put("url", base + "page/guide_" + type + "_" + (n + 1)));
        }
        return new JSONObject().put("code", 0).put("msg", "ok").put("data", items).toString();
    }

    private String randomText(String chars, int length) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(chars.charAt(random.nextInt(chars.length())));
        }
        return text.toString();
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
