/*
 * Stand-in for the app's backend HTTP server (the one NetWorkManager talks to), for local runs and
 * tests. It keeps users, verify codes, cars, devices, contacts, orders, insurance, uploads and
 * feedback in memory and serves its catalogue from the JSON files in data/ beside it. Every answer has the
 * form {"retCode":0,"message":..,"data":..} that ParserUtils reads. Verify codes are not sent by
 * SMS: read them with getVerifyCode(phone).
 */
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Every account, verify code, device, order, report and upload lives only in this object's fields
 * and nothing is written to disk. A new BackendServer, or a restart of the process, therefore
 * begins with no users, and only the catalogue files under the data folder carry over.
 */
public class BackendServer {

    /** One account with everything the server keeps for it. */
    public static class User {
        public int id;
        public String phone, account, password, nickName = "", photoId = "", height = "", weight = "",
                sex = "0", signature = "", birthday = "", oauth;
        public String sn;
        public final JsonObject car = new JsonObject();
        public final List<JsonObject> devices = new ArrayList<>();
        public final List<JsonObject> contacts = new ArrayList<>();
        public JsonObject carmaintain;
        public JsonObject[] insurance;
    }

    private static final String DATE = "yyyy-MM-dd HH:mm:ss";
    private final HttpServer server;
    private final File dataDir;
    private final Random random = new Random();
    private int commPort;
    private int nextId = 10001;

    private final List<User> users = new ArrayList<>();
    private final Map<String, String> verifyCodes = new HashMap<>();
    private final List<String> verifiedPhones = new ArrayList<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    /** rescue orders, contact ids, and the log of plain reports (crashes, connect records, ...) */
    public final List<JsonObject> orders = new ArrayList<>();
    public final List<JsonObject> reports = new ArrayList<>();
    private int nextOrder = 1, nextContact = 1;

    public BackendServer(int port) throws IOException {
        String dir = System.getProperty("ymjjx.backend.data", "stubs/standin/backend/data");
        dataDir = new File(dir);
        // It binds to the loopback address only, so only clients on this machine, or behind a port
        // forwarded to it, can reach it. Port 0 lets the system pick a free port, which getPort
        // then reports.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::dispatch);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-standin");
            t.setDaemon(true);
            return t;
        }));
        for (JsonElement v : catalogue("versions.json")) {
            String name = v.getAsJsonObject().get("fileName").getAsString();
            // Each package named in versions.json is stored as one short line of text, not an
            // installable APK. app/upgrade still reports that text's real length and MD5, so those
            // values match whatever a client downloads.
            files.put(name, ("stand-in package " + name).getBytes(StandardCharsets.UTF_8));
        }
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** The comm server's TCP port, handed out by check-in. */
    public synchronized void setCommPort(int port) {
        commPort = port;
    }

    public synchronized String getVerifyCode(String phone) {
        return verifyCodes.get(phone);
    }

    /** By phone, account name, user id or login sn; null when unknown. */
    public synchronized User findUser(String key) {
        if (key == null || key.isEmpty()) {
            return null;
        }
        for (User u : users) {
            if ((key.equals(u.phone) || key.equals(u.account) || key.equals(String.valueOf(u.id))
                    || key.equals(u.sn))) {
                return u;
            }
        }
        return null;
    }

    public synchronized byte[] getFile(String name) {
        return files.get(name);
    }

    /** Creates an account directly, as if registered. */
    public synchronized User addUser(String phone, String password) {
        User u = new User();
        u.id = nextId++;
        u.phone = phone;
        u.password = password;
        u.nickName = phone;
        u.sn = String.format(Locale.US, "%020d", 86000000000000000L + u.id);
        users.add(u);
        return u;
    }

    // ------------------------------------------------------------------ plumbing

    private void dispatch(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            Map<String, String> p = new HashMap<>();
            byte[] body = readAll(ex.getRequestBody());
            String ctype = ex.getRequestHeaders().getFirst("Content-Type");
            synchronized (this) {
                parseForm(ex.getRequestURI().getRawQuery(), p);
                if (ctype != null && ctype.startsWith("multipart/form-data")) {
                    parseMultipart(body, ctype.substring(ctype.indexOf("boundary=") + 9).trim(), p);
                } else {
                    parseForm(new String(body, StandardCharsets.UTF_8), p);
                }
            }
            if (path.startsWith("files/")) {
                out = getFile(path.substring(6));
                type = path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
            } else if (path.startsWith("img/")) {
                out = png(path.substring(4));
                type = "image/png";
            } else if (path.startsWith("page/")) {
                out = page(path.substring(5)).getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else {
                JsonObject answer;
                synchronized (this) {
                    answer = handle(path, p);
                }
                out = answer == null ? null : answer.toString().getBytes(StandardCharsets.UTF_8);
            }
            if (out == null) {
                status = 404;
                out = error(404, "no such address: " + path);
            }
        } catch (RuntimeException e) {
            status = 400;
            out = error(400, String.valueOf(e.getMessage()));
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] error(int code, String detail) {
        JsonObject e = new JsonObject();
        e.addProperty("err_code", code);
        e.addProperty("err_detail", detail);
        return e.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String kv : s.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** Text parts go into p; a file part is stored and p gets "<name>" = its stored file name. */
    private void parseMultipart(byte[] body, String boundary, Map<String, String> p) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String headers = part.substring(0, head);
            String value = part.substring(head + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            String name = attr(headers, "name");
            String fileName = attr(headers, "filename");
            byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
            if (fileName != null) {
                String stored = (files.size() + 1) + "_" + fileName.replaceAll("[^A-Za-z0-9._-]", "_");
                files.put(stored, bytes);
                p.put(name, stored);
            } else if (name != null) {
                p.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String attr(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private JsonArray catalogue(String name) {
        return JsonParser.parseString(readData(name)).getAsJsonArray();
    }

    private String readData(String name) {
        try {
            return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("backend data file missing: " + name, e);
        }
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject o = answer(0, "成功");
        if (data != null) {
            o.add("data", data);
        }
        return o;
    }

    private static JsonObject answer(int retCode, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("retCode", retCode);
        o.addProperty("message", message);
        return o;
    }

    private static String now() {
        return new SimpleDateFormat(DATE, Locale.US).format(new Date());
    }

    private static String plus(String date, int field, int amount) {
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
        } catch (Exception e) {
            c.setTime(new Date());
        }
        c.add(field, amount);
        return new SimpleDateFormat(DATE, Locale.US).format(c.getTime());
    }

    private static String param(Map<String, String> p, String key) {
        String s = p.get(key);
        return s == null ? "" : s;
    }

    private User needUser(String key) {
        User u = findUser(key);
        if (u == null) {
            throw new IllegalArgumentException("unknown user " + key);
        }
        return u;
    }

    // ------------------------------------------------------------------ the calls

    private JsonObject handle(String path, Map<String, String> p) {
        switch (path) {
            case "checkin": return checkin(p);
            case "user/verifyCode": return verifyCode(p);
            case "user/compareVerifyCode": return compareVerifyCode(p);
            case "user/register": return register(p);
            case "user/password": return password(p);
            case "user/info": return userInfo(p);
            case "user/update": return updateUser(p);
            case "user/feedback":
                needUser(p.get("userId"));
                report(path, p);
                return ok(null);
            case "upload": return upload(p);
            case "market/activity":
            // Both market addresses give the same list, and neither reads any request parameter.
            case "market/company": return market();
            case "menu/list": return menus();
            case "phone/model": return phoneModel(p);
            case "advert/list": return adverts();
            case "app/upgrade": return upgrade(p);
            case "device/bind": return bind(p);
            case "device/unbind": return unbind(p.get("userId"), param(p, "sn"));
            case "device/unbindStatus":
                report("unbindStatus", p);
                return "0".equals(p.get("code")) ? unbind(p.get("userId"), param(p, "sn")) : ok(null);
            // Device categories are a fixed empty list here.
            case "device/category": return ok(new JsonArray());
            case "device/btSetting": return ok(catalogue("bt_settings.json"));
            case "device/alertStatus": return ok(JsonParser.parseString(readData("crash_levels.json")));
            case "device/connectRecords":
                for (JsonElement e : JsonParser.parseString(param(p, "json")).getAsJsonArray()) {
                    e.getAsJsonObject().addProperty("report", "connectRecord");
                    reports.add(e.getAsJsonObject());
                }
                return ok(null);
            case "device/crash":
                for (JsonElement e : JsonParser.parseString(param(p, "json")).getAsJsonArray()) {
                    JsonObject c = e.getAsJsonObject();
                    c.addProperty("report", "crash");
                    c.addProperty("userId", p.get("userId"));
                    c.addProperty("sn", p.get("sn"));
                    reports.add(c);
                }
                return ok(null);
            case "device/connectRecord":
            case "device/settingMsg":
            case "app/state":
            case "shop/behavior":
                report(path, p);
                return ok(null);
            case "rescue/types": return ok(catalogue("rescue_types.json"));
            case "rescue/services": return rescueServices(param(p, "sn"));
            case "rescue/send": return sendRescue(p);
            case "order/list": return orderList(p);
            case "car/user": return userCar(p);
            case "car/brands": return cars(null, null, true);
            case "car/types": return cars("carfactory", param(p, "carfactory"), true);
            case "car/names": return cars("cartype", param(p, "cartype"), false);
            case "shop/nearby4s": return shops(p, true);
            case "shop/nearby": return shops(p, false);
            case "insurance/companies": return ok(catalogue("insurance_companies.json"));
            case "insurance/save": return saveInsurance(p);
            case "remind/list": return reminders(p);
            case "remind/maintain": return maintain(p);
            case "contact/list": return contacts(needUser(p.get("userId")));
            case "contact/save":
            case "contact/update":
            case "contact/delete": return editContact(path.substring(8), p);
            default: return null;
        }
    }

    private void report(String kind, Map<String, String> p) {
        JsonObject r = new JsonObject();
        r.addProperty("report", kind);
        for (Map.Entry<String, String> e : p.entrySet()) {
            r.addProperty(e.getKey(), e.getValue());
        }
        reports.add(r);
    }

    /** Account and password, or a third-party login (oauthName + userId) that makes its user. */
    private JsonObject checkin(Map<String, String> p) {
        User u;
        if (p.containsKey("oauthName")) {
            String oauth = p.get("oauthName") + ":" + param(p, "userId");
            u = null;
            for (User x : users) {
                if (oauth.equals(x.oauth)) {
                    u = x;
                }
            }
            if (u == null) {
                u = addUser("", "");
                u.oauth = oauth;
                u.nickName = param(p, "userName");
                u.photoId = param(p, "userIcon");
            }
        } else {
            u = findUser(param(p, "account"));
            // The password is compared exactly as sent, and a wrong one has no further effect:
            // there is no count of failed attempts and no lock.
            if (u == null || param(p, "account").isEmpty() || !u.password.equals(param(p, "pwd"))) {
                return answer(1, "账号或密码错误");
            }
        }
        JsonObject port = new JsonObject();
        port.addProperty("apply", "CONTROL");
        port.addProperty("protocol", "TCP");
        // The device address handed out is always the loopback address plus the comm server's
        // port. If setCommPort was never called, the port sent is "0".
        port.addProperty("value", String.valueOf(commPort));
        JsonArray ports = new JsonArray();
        ports.add(port);
        JsonObject device = new JsonObject();
        device.addProperty("sn", u.sn);
        device.addProperty("ip", "127.0.0.1");
        device.add("ports", ports);
        JsonObject o = ok(device);
        o.addProperty("message", "ok");
        return o;
    }

    /** type "1": forgot password (phone must be known); else register or new phone (must be free). */
    private JsonObject verifyCode(Map<String, String> p) {
        String phone = param(p, "phone");
        if (!phone.matches("1\\d{10}")) {
            return answer(1, "手机号格式不正确");
        }
        boolean known = findUser(phone) != null;
        if ("1".equals(p.get("type")) && !known) {
            return answer(1, "该手机号未注册");
        }
        if (!"1".equals(p.get("type")) && known) {
            return answer(1, "该手机号已注册");
        }
        if (!param(p, "account").isEmpty() && findUser(p.get("account")) != null) {
            return answer(1, "该账号已存在");
        }
        // The code is six random digits, padded with zeros, and is never sent anywhere. It has no
        // expiry: it stays valid until register removes it or a new request for the same phone
        // replaces it.
        verifyCodes.put(phone, String.format(Locale.US, "%06d", random.nextInt(1000000)));
        verifiedPhones.remove(phone);
        return ok(null);
    }

    private JsonObject compareVerifyCode(Map<String, String> p) {
        String code = verifyCodes.get(param(p, "phone"));
        if (code == null || !code.equals(p.get("verifyCode"))) {
            return answer(1, "验证码错误");
        }
        verifiedPhones.add(p.get("phone"));
        return ok(null);
    }

    private JsonObject register(Map<String, String> p) {
        String phone = param(p, "phone");
        String code = verifyCodes.get(phone);
        if (code == null || !code.equals(p.get("verifyCode"))) {
            return answer(1, "验证码错误");
        }
        if (findUser(phone) != null) {
            return answer(1, "该手机号已注册");
        }
        if (param(p, "password").isEmpty()) {
            return answer(1, "密码不能为空");
        }
        verifyCodes.remove(phone);
        User u = addUser(phone, p.get("password"));
        u.account = p.get("account");
        if (p.containsKey("carNum")) {
            u.car.addProperty("carNum", p.get("carNum"));
        }
        if (p.containsKey("partnerId")) {
            u.car.addProperty("partnerId", p.get("partnerId"));
        }
        if (p.containsKey("maintainmileage")) {
            maintainOf(u).addProperty("maintainmileage", p.get("maintainmileage"));
        }
        if (p.containsKey("emergencyContactJson")) {
            for (JsonElement e : JsonParser.parseString(p.get("emergencyContactJson")).getAsJsonArray()) {
                JsonObject c = e.getAsJsonObject();
                addContact(u, c.get("name").getAsString(), c.get("phone").getAsString(), c.get("relationship").getAsString());
            }
        }
        return ok(null);
    }

    /** With oldPassword: change; without: reset, for a phone whose verify code was confirmed. */
    private JsonObject password(Map<String, String> p) {
        User u = findUser(p.get("userId"));
        if (u == null) {
            return answer(1, "用户不存在");
        }
        if (p.containsKey("oldPassword")) {
            if (!u.password.equals(p.get("oldPassword"))) {
                return answer(1, "原密码错误");
            }
        } else if (!verifiedPhones.remove(u.phone)) {
            return answer(1, "请先验证手机号");
        }
        u.password = param(p, "newPassword");
        return ok(null);
    }

    private JsonObject userInfo(Map<String, String> p) {
        String sn = param(p, "curSn");
        User u = findUser(sn);
        for (User x : users) {
            for (JsonObject d : x.devices) {
                if (u == null && sn.equals(d.get("sn").getAsString())) {
                    u = x;
                }
            }
        }
        if (u == null) {
            return answer(1, "用户不存在");
        }
        JsonObject d = new JsonObject();
        d.addProperty("userId", String.valueOf(u.id));
        d.addProperty("mobileNo", u.phone);
        d.addProperty("nickName", u.nickName);
        d.addProperty("photoId", u.photoId);
        d.addProperty("height", u.height);
        d.addProperty("weight", u.weight);
        d.addProperty("sex", u.sex);
        d.addProperty("signature", u.signature);
        d.addProperty("birthday", u.birthday);
        JsonArray devices = new JsonArray();
        u.devices.forEach(devices::add);
        d.add("deviceList", devices);
        JsonArray cars = new JsonArray();
        if (u.car.size() > 0) {
            cars.add(carJson(u));
        }
        d.add("userCarList", cars);
        JsonArray contacts = new JsonArray();
        for (JsonObject c : u.contacts) {
            JsonObject x = c.deepCopy();
            x.addProperty("relationship", Integer.parseInt(c.get("relationship").getAsString()));
            contacts.add(x);
        }
        d.add("emergencyContact", contacts);
        return ok(d);
    }

    private JsonObject carJson(User u) {
        JsonObject c = new JsonObject();
        for (String k : new String[]{"carId", "brandId", "carBrand", "carTypeId", "carType", "carFactory", "carNum", "vin", "partnerId"}) {
            c.addProperty(k, u.car.has(k) ? u.car.get(k).getAsString() : "");
        }
        c.addProperty("id", String.valueOf(u.id));
        c.addProperty("userId", u.id);
        return c;
    }

    private JsonObject updateUser(Map<String, String> p) {
        User u = needUser(p.get("userId"));
        for (Map.Entry<String, String> e : p.entrySet()) {
            String k = e.getKey(), val = e.getValue();
            switch (k) {
                case "headLogoUrl": u.photoId = val; break;
                case "nickName": u.nickName = val; break;
                case "birthday": u.birthday = val; break;
                case "sex": u.sex = val; break;
                case "height": u.height = val; break;
                case "weight": u.weight = val; break;
                case "mobileNo":
                    if (!verifiedPhones.remove(val)) {
                        return answer(1, "请先验证手机号");
                    }
                    u.phone = val;
                    break;
                case "carNum":
                case "vin":
                case "partnerId": u.car.addProperty(k, val); break;
                case "carId":
                    for (JsonElement c : catalogue("cars.json")) {
                        JsonObject row = c.getAsJsonObject();
                        if (row.get("carid").getAsString().equals(val)) {
                            u.car.addProperty("carId", val);
                            u.car.addProperty("carTypeId", row.get("typeid").getAsString());
                            u.car.addProperty("carBrand", row.get("carbrand").getAsString());
                            u.car.addProperty("carFactory", row.get("carfactory").getAsString());
                            u.car.addProperty("carType", row.get("cartype").getAsString() + row.get("carname").getAsString());
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return ok(null);
    }

    private JsonObject upload(Map<String, String> p) {
        String stored = p.get("f");
        if (stored == null) {
            return answer(1, "没有文件");
        }
        JsonObject o = ok(null);
        o.addProperty("url", getBaseUrl() + "files/" + stored);
        return o;
    }

    private JsonObject market() {
        JsonArray out = new JsonArray();
        for (JsonElement e : catalogue("market.json")) {
            JsonObject m = e.getAsJsonObject();
            m.addProperty("startpicUrl", getBaseUrl() + "img/" + m.remove("img").getAsString() + ".png");
            m.addProperty("apppackname", "com.android.mltcode.ymjjx");
            out.add(m);
        }
        return ok(out);
    }

    private JsonObject menus() {
        JsonArray out = new JsonArray();
        for (JsonElement e : catalogue("menus.json")) {
            JsonObject m = e.getAsJsonObject();
            m.remove("content");
            m.addProperty("menuurl", getBaseUrl() + "page/" + m.get("code").getAsString() + ".html");
            m.addProperty("createtime", "2017-01-01 00:00:00");
            out.add(m);
        }
        return ok(out);
    }

    private String page(String name) {
        for (JsonElement e : catalogue("menus.json")) {
            JsonObject m = e.getAsJsonObject();
            if (name.equals(m.get("code").getAsString() + ".html")) {
                return "<html><head><meta charset=\"utf-8\"><title>" + m.get("menuname").getAsString()
                        + "</title></head><body><h3>" + m.get("menuname").getAsString() + "</h3><p>"
                        + m.get("content").getAsString() + "</p></body></html>";
            }
        }
        return null;
    }

    private JsonObject phoneModel(Map<String, String> p) {
        for (JsonElement e : catalogue("phone_models.json")) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("brand").getAsString().equalsIgnoreCase(param(p, "brand"))) {
                return ok(m);
            }
        }
        JsonObject none = new JsonObject();
        // A brand with no entry in phone_models.json gets a fixed answer holding only backrun 2.
        none.addProperty("backrun", 2);
        return ok(none);
    }

    private JsonObject adverts() {
        JsonArray out = new JsonArray();
        for (JsonElement e : catalogue("adverts.json")) {
            JsonObject a = e.getAsJsonObject();
            String img = getBaseUrl() + "img/" + a.remove("img").getAsString() + ".png";
            a.addProperty("imgurl", "{\"big\":\"" + img + "\"}");
            // Every advert's url and detailUrl point to the same gyym page, and its picture is a
            // generated placeholder.
            a.addProperty("url", getBaseUrl() + "page/gyym.html");
            a.addProperty("detailUrl", getBaseUrl() + "page/gyym.html");
            out.add(a);
        }
        return ok(out);
    }

    /** flag 0 and the newest version when it is above versionCode, else flag 1 and the current. */
    private JsonObject upgrade(Map<String, String> p) {
        int current;
        try {
            current = Integer.parseInt(param(p, "versionCode"));
        } catch (NumberFormatException e) {
            current = 0;
        }
        JsonObject newest = null;
        for (JsonElement e : catalogue("versions.json")) {
            if (newest == null || e.getAsJsonObject().get("version").getAsInt() > newest.get("version").getAsInt()) {
                newest = e.getAsJsonObject();
            }
        }
        String name = newest.get("fileName").getAsString();
        newest.addProperty("packPath", getBaseUrl() + "files/" + name);
        newest.addProperty("packSize", files.get(name).length);
        newest.addProperty("md5", md5(files.get(name)));
        JsonObject item = new JsonObject();
        item.addProperty("crrVersion", current);
        item.addProperty("flag", newest.get("version").getAsInt() > current ? 0 : 1);
        item.add("info", newest);
        JsonArray out = new JsonArray();
        out.add(item);
        return ok(out);
    }

    private static String md5(byte[] b) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** A device is known by its MAC; its sn is made from it. 12003 when already this user's. */
    private JsonObject bind(Map<String, String> p) {
        User u = needUser(p.get("userId"));
        String mac = param(p, "mac").replace(":", "").toLowerCase(Locale.US);
        String sn = "YM" + mac.toUpperCase(Locale.US);
        for (User x : users) {
            for (JsonObject d : x.devices) {
                if (sn.equals(d.get("sn").getAsString())) {
                    return x == u ? answer(12003, "设备已绑定") : answer(12004, "设备已被其他账号绑定");
                }
            }
        }
        String begin = now();
        JsonObject d = new JsonObject();
        d.addProperty("sn", sn);
        d.addProperty("deviceNickName", param(p, "nickName"));
        // Every bound device gets the same type and category names, an empty IMEI and an empty iOS
        // MAC. Its service runs exactly one year from the moment of binding.
        d.addProperty("deviceTypeName", "救援卫士");
        d.addProperty("categoryName", "碰撞传感器");
        d.addProperty("imei", "");
        d.addProperty("simPhone", param(p, "phone"));
        d.addProperty("androidMacAddress", mac);
        d.addProperty("iosMacAddress", "");
        d.addProperty("max", mac);
        d.addProperty("createTime", begin);
        d.addProperty("serviceBeginTime", begin);
        d.addProperty("serviceEndTime", plus(begin, Calendar.YEAR, 1));
        u.devices.add(d);
        return ok(null);
    }

    private JsonObject unbind(String userId, String sn) {
        User u = needUser(userId);
        for (JsonObject d : u.devices) {
            if (d.get("sn").getAsString().equals(sn)) {
                u.devices.remove(d);
                return ok(null);
            }
        }
        return answer(1, "设备未绑定");
    }

    private JsonObject deviceOf(String sn) {
        for (User x : users) {
            for (JsonObject d : x.devices) {
                if (d.get("sn").getAsString().equals(sn)) {
                    return d;
                }
            }
        }
        return null;
    }

    /** The catalogue's services, running from the device's bind time for their months. */
    private JsonObject rescueServices(String sn) {
        JsonArray out = new JsonArray();
        JsonObject d = deviceOf(sn);
        if (d != null) {
            String begin = d.get("createTime").getAsString();
            for (JsonElement e : catalogue("rescue_services.json")) {
                JsonObject s = e.getAsJsonObject();
                s.addProperty("sn", sn);
                s.addProperty("beginTime", begin);
                s.addProperty("endTime", plus(begin, Calendar.MONTH, s.remove("months").getAsInt()));
                s.addProperty("buildBeginTime", begin);
                s.addProperty("buildEndTime", s.get("endTime").getAsString());
                out.add(s);
            }
        }
        return ok(out);
    }

    private JsonObject sendRescue(Map<String, String> p) {
        String typeName = "救援", typeCode = "";
        for (JsonElement e : catalogue("rescue_types.json")) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("id").getAsString().equals(p.get("rescuetypeid"))) {
                typeName = t.get("name").getAsString();
                typeCode = t.get("code").getAsString();
            }
        }
        String time = p.containsKey("calltime") ? p.get("calltime") : now();
        JsonObject o = new JsonObject();
        o.addProperty("ordernum", String.format(Locale.US, "JY%08d", nextOrder++));
        for (String k : new String[]{"userid", "sn", "phoneno", "lat", "lon", "address", "type"}) {
            o.addProperty(k, param(p, k));
        }
        o.addProperty("rescuetypeid", p.get("rescuetypeid") == null ? -1 : Integer.parseInt(p.get("rescuetypeid")));
        o.addProperty("rescuetypename", typeName);
        o.addProperty("code", typeCode);
        o.addProperty("calltime", time);
        // Orders never move on from here. Nothing in this server changes status away from 1041101
        // or adds a step after this first one, so each order stays open and keeps matching the
        // flag "1" filter of order/list.
        o.addProperty("status", "1041101");
        o.addProperty("statusname", "救援受理中");
        JsonObject step = new JsonObject();
        step.addProperty("ordernum", o.get("ordernum").getAsString());
        step.addProperty("createtime", time);
        step.addProperty("currentDatetime", time);
        step.addProperty("disposeTime", time);
        step.addProperty("status", "1041101");
        step.addProperty("statusname", "救援受理中");
        step.addProperty("serivceStatus", "1");
        step.addProperty("serviceContent", "救援中心已收到呼救，正在安排");
        step.addProperty("carCode", "");
        step.addProperty("carStatus", "");
        step.addProperty("carStatusname", "");
        step.addProperty("cancleReason", "");
        JsonArray steps = new JsonArray();
        steps.add(step);
        o.add("workOrderDetailVos", steps);
        orders.add(o);
        JsonObject data = new JsonObject();
        data.addProperty("ordernum", o.get("ordernum").getAsString());
        return ok(data);
    }

    /** Newest first. flag "1": only the open orders whose rescue type code is ordertype. */
    private JsonObject orderList(Map<String, String> p) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject o : orders) {
            boolean open = "1041101".equals(o.get("status").getAsString());
            if (o.get("userid").getAsString().equals(param(p, "userid"))
                    && (!"1".equals(p.get("flag")) || (open && o.get("code").getAsString().equals(param(p, "ordertype"))))) {
                mine.add(o);
            }
        }
        Collections.reverse(mine);
        int size = Integer.parseInt(p.getOrDefault("pageSize", "0"));
        int cur = Math.max(1, Integer.parseInt(p.getOrDefault("curPage", "1")));
        int total = size <= 0 ? 1 : Math.max(1, (mine.size() + size - 1) / size);
        JsonArray out = new JsonArray();
        for (int i = 0; i < mine.size(); i++) {
            if (size <= 0 || (i >= (cur - 1) * size && i < cur * size)) {
                out.add(mine.get(i));
            }
        }
        JsonObject page = new JsonObject();
        page.addProperty("counts", mine.size());
        page.addProperty("curPage", cur);
        page.addProperty("totalPage", total);
        page.addProperty("pageSize", size);
        JsonObject o = ok(out);
        o.add("page", page);
        return o;
    }

    private JsonObject userCar(Map<String, String> p) {
        User u = needUser(p.get("userId"));
        return ok(carJson(u));
    }

    /** Rows whose key equals value (all rows for a null key); distinct by cartype or brand when asked. */
    private JsonObject cars(String key, String value, boolean distinct) {
        JsonArray out = new JsonArray();
        List<String> seen = new ArrayList<>();
        for (JsonElement e : catalogue("cars.json")) {
            JsonObject c = e.getAsJsonObject();
            String group = key == null ? c.get("carbrand").getAsString() + c.get("carfactory").getAsString()
                    : c.get("cartype").getAsString();
            if ((key == null || c.get(key).getAsString().equals(value)) && !(distinct && seen.contains(group))) {
                seen.add(group);
                out.add(c);
            }
        }
        return ok(out);
    }

    /** Nearest first. 4S form: numbers; other form: text, filtered by partnername. Distance in metres. */
    private JsonObject shops(Map<String, String> p, boolean only4s) {
        double lat = parse(p.get("lat")), lon = parse(p.get("lon"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : catalogue("shops.json")) {
            JsonObject s = e.getAsJsonObject();
            if ((only4s && !s.get("is4s").getAsBoolean())
                    || (!only4s && !s.get("partnerName").getAsString().contains(param(p, "partnername")))) {
                continue;
            }
            s.remove("is4s");
            double d = distance(lat, lon, s.get("lat").getAsDouble(), s.get("lng").getAsDouble());
            s.addProperty("logoPath", getBaseUrl() + "img/shop_" + s.get("id").getAsString() + ".png");
            // Every shop's detail link is the same jjx page, and its logo is a generated
            // placeholder picture.
            s.addProperty("detailurl", getBaseUrl() + "page/jjx.html");
            if (only4s) {
                s.addProperty("distance", Math.round(d));
            } else {
                s.addProperty("distance", String.valueOf(Math.round(d)));
                s.addProperty("lat", s.get("lat").getAsString());
                s.addProperty("lng", s.get("lng").getAsString());
                s.addProperty("userid", "");
                s.addProperty("sn", "");
            }
            found.add(s);
        }
        found.sort((a, b) -> Double.compare(a.get("distance").getAsDouble(), b.get("distance").getAsDouble()));
        JsonArray out = new JsonArray();
        found.forEach(out::add);
        return ok(out);
    }

    private static double parse(String s) {
        try {
            return Double.parseDouble(s);
        } catch (Exception e) {
            return 0;
        }
    }

    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    /** Two records: compulsory (typeid 1) and commercial (typeid 2), each running one year. */
    private JsonObject saveInsurance(Map<String, String> p) {
        User u = needUser(p.get("userId"));
        JsonObject[] ins = new JsonObject[2];
        String[] ids = {param(p, "compulsoryCompanyTypeId"), param(p, "commercialCompanyTypeId")};
        for (int i = 0; i < 2; i++) {
            for (JsonElement e : catalogue("insurance_companies.json")) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("companytypeid").getAsString().equals(ids[i])) {
                    ins[i] = c;
                }
            }
            if (ins[i] == null) {
                return answer(1, "请选择保险公司");
            }
            ins[i].addProperty("companyid", ins[i].get("companyid").getAsString());
            ins[i].addProperty("companytypeid", ids[i]);
            String effective = sentOrKept(p, "effectivedate", u.insurance, i);
            ins[i].addProperty("effectivedate", effective);
            ins[i].addProperty("duedate", plus(effective, Calendar.YEAR, 1));
            ins[i].addProperty("sn", sentOrKept(p, "sn", u.insurance, i));
            ins[i].addProperty("userid", u.id);
            ins[i].addProperty("partnerid", "-1".equals(p.get("partnerid")) ? "" : sentOrKept(p, "partnerid", u.insurance, i));
            ins[i].addProperty("insuranceno", sentOrKept(p, "insuranceno", u.insurance, i));
        }
        u.insurance = ins;
        return ok(null);
    }

    /** The request's value, or the stored one where the request doesn't carry the field. */
    private static String sentOrKept(Map<String, String> p, String key, JsonObject[] stored, int i) {
        return p.containsKey(key) || stored == null ? param(p, key) : stored[i].get(key).getAsString();
    }

    private JsonObject maintainOf(User u) {
        if (u.carmaintain == null) {
            u.carmaintain = new JsonObject();
            u.carmaintain.addProperty("id", u.id);
            u.carmaintain.addProperty("userid", u.id);
            u.carmaintain.addProperty("sn", "");
            u.carmaintain.addProperty("lastremindtime", now());
            // These are fixed starting values. drivemileage is never raised by anything in this
            // server, and maintain overwrites only maintainmileage and lastremindtime.
            u.carmaintain.addProperty("maintainmileage", "5000");
            u.carmaintain.addProperty("drivemileage", "0");
        }
        return u.carmaintain;
    }

    private JsonObject reminders(Map<String, String> p) {
        User u = needUser(p.get("userId"));
        JsonObject data = new JsonObject();
        JsonObject d = u.devices.isEmpty() ? null : u.devices.get(0);
        if (d != null) {
            JsonObject r = new JsonObject();
            r.addProperty("sn", d.get("sn").getAsString());
            r.addProperty("userid", u.id);
            r.addProperty("begintime", d.get("serviceBeginTime").getAsString());
            r.addProperty("endtime", d.get("serviceEndTime").getAsString());
            r.addProperty("bindtime", d.get("createTime").getAsString());
            data.add("resuceservice", r);
        }
        if (u.carmaintain != null || u.car.size() > 0) {
            maintainOf(u).addProperty("sn", d == null ? "" : d.get("sn").getAsString());
            data.add("carmaintain", u.carmaintain);
        }
        if (u.insurance != null) {
            JsonArray ins = new JsonArray();
            ins.add(u.insurance[0]);
            ins.add(u.insurance[1]);
            data.add("insurance", ins);
        }
        return ok(data);
    }

    private JsonObject maintain(Map<String, String> p) {
        User u = needUser(p.get("userId"));
        JsonObject m = maintainOf(u);
        m.addProperty("maintainmileage", param(p, "maintainmileage"));
        m.addProperty("lastremindtime", now());
        return ok(null);
    }

    private void addContact(User u, String name, String phone, String relationship) {
        JsonObject c = new JsonObject();
        c.addProperty("id", nextContact++);
        c.addProperty("name", name);
        c.addProperty("phone", phone);
        c.addProperty("relationship", relationship);
        u.contacts.add(c);
    }

    private JsonObject contacts(User u) {
        JsonArray out = new JsonArray();
        u.contacts.forEach(out::add);
        return ok(out);
    }

    private JsonObject editContact(String op, Map<String, String> p) {
        User u = needUser(p.get("userId"));
        if ("save".equals(op)) {
            addContact(u, param(p, "name"), param(p, "phone"), param(p, "relationship"));
            return ok(null);
        }
        for (JsonObject c : u.contacts) {
            if (c.get("id").getAsString().equals(p.get("id"))) {
                if ("delete".equals(op)) {
                    u.contacts.remove(c);
                } else {
                    c.addProperty("name", param(p, "name"));
                    c.addProperty("phone", param(p, "phone"));
                    c.addProperty("relationship", param(p, "relationship"));
                }
                return ok(null);
            }
        }
        return answer(1, "联系人不存在");
    }

    // ------------------------------------------------------------------ pictures

    /** A solid 96x48 PNG whose colour comes from the name, as a placeholder picture. */
    private static byte[] png(String name) {
        int w = 96, h = 48, rgb = name.hashCode() & 0x7f7f7f | 0x404040;
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater z = new Deflater();
        z.setInput(raw);
        z.finish();
        byte[] buf = new byte[raw.length + 64];
        byte[] idat = java.util.Arrays.copyOf(buf, z.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        byte[] ihdr = {0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0};
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", idat);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
