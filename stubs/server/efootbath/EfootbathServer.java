// Replacement for the eFootbath server (the app's own server, which can't be had here): see README, "Stand-ins".
// A plain JDK HTTP server on 127.0.0.1 that answers only what the app calls. Its state is seeded
// from seed.json beside this file and changes with each request; every answer is CommonJson.
package efootbath;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EfootbathServer {
    private static final Path SEED = Path.of("stubs/server/efootbath/seed.json");
    private final HttpServer server;
    private final Map<String, byte[]> files = new HashMap<>();
    private JsonObject state;
    private String authn;
    private static EfootbathServer shared;

    /** A failed request: answered with its message. */
    private static class Failure extends Exception {
        Failure(String message) {
            super(message);
        }
    }

    public EfootbathServer(int port) throws IOException {
        reset();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** One server for the whole run, on a free port, with the app's address setting pointed at it. */
    public static synchronized EfootbathServer shared() throws IOException {
        if (shared == null) {
            shared = new EfootbathServer(0);
            System.setProperty("muzu.server", shared.url());
        }
        return shared;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Back to the seed data, nobody logged in, only the seed portrait uploaded. */
    public synchronized void reset() throws IOException {
        state = JsonParser.parseString(Files.readString(SEED)).getAsJsonObject();
        authn = null;
        files.clear();
        files.put("upload/portrait.png", Files.readAllBytes(SEED.resolveSibling("portrait.png")));
    }

    public synchronized JsonObject state() {
        return state;
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath();
        if ("GET".equals(exchange.getRequestMethod())) {
            byte[] file;
            synchronized (this) {
                file = files.get(path.substring(1));
            }
            send(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file);
            return;
        }
        JsonObject answer = new JsonObject();
        try {
            JsonElement data;
            synchronized (this) {
                data = answer(path, exchange.getRequestHeaders().getFirst("Content-Type"), body);
            }
            answer.addProperty("status", 2000);
            answer.addProperty("message", "成功");
            answer.add("data", data);
        } catch (Failure failure) {
            answer.addProperty("status", 4000);
            answer.addProperty("message", failure.getMessage());
        }
        send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", code == 200 && bytes.length > 0 && bytes[0] == '{'
                ? "application/json;charset=UTF-8" : "application/octet-stream");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonElement answer(String path, String contentType, byte[] body) throws Failure {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if ("fileUpload".equals(name)) {
            return upload(contentType, body);
        }
        Map<String, String> form = form(new String(body, StandardCharsets.UTF_8));
        JsonObject tech = state.getAsJsonObject("technician");
        if (path.contains("/verify/") && (authn == null || !authn.equals(form.get("authn"))
                || !tech.get("driverid").getAsString().equals(form.get("userid")))) {
            throw new Failure("登录已失效，请重新登录");
        }
        switch (name) {
            case "driverLogin":
                if (!tech.get("drivertel").getAsString().equals(form.get("drivertel"))
                        || !tech.get("password").getAsString().equals(form.get("password"))) {
                    throw new Failure("手机号或密码错误");
                }
                authn = UUID.randomUUID().toString();
                JsonObject login = new JsonObject();
                login.add("userId", tech.get("driverid"));
                login.addProperty("authn", authn);
                return login;
            case "getDriver":
                JsonObject driver = tech.deepCopy();
                driver.remove("password");
                return driver;
            case "updateDriverInfo":
                tech.addProperty("drivername", required(form, "drivername"));
                tech.addProperty("driversex", Integer.parseInt(required(form, "driversex")));
                if (!form.getOrDefault("portraiturl", "").isEmpty()) {
                    tech.addProperty("portraiturl", form.get("portraiturl"));
                }
                return null;
            case "updateWorkStatus":
                tech.addProperty("jobstatus", Integer.parseInt(required(form, "jobstatus")));
                return null;
            case "updateCoordinates":
                tech.addProperty("longitude", Double.parseDouble(required(form, "longitude")));
                tech.addProperty("latitude", Double.parseDouble(required(form, "latitude")));
                return null;
            case "receiveOrder":
                JsonObject open = order(form.get("orderid"));
                if (open.get("status").getAsInt() != 0) {
                    throw new Failure("该订单已被抢");
                }
                open.addProperty("status", 1);
                open.addProperty("drivertel", required(form, "drivertel"));
                return null;
            case "getNewOrderByDrivertel":
                for (JsonElement element : state.getAsJsonArray("orders")) {
                    JsonObject taken = element.getAsJsonObject();
                    if (taken.get("status").getAsInt() == 1
                            && taken.get("drivertel").getAsString().equals(form.get("drivertel"))) {
                        return taken;
                    }
                }
                throw new Failure("暂无未完成订单");
            case "getOrderById":
                return order(form.get("orderid"));
            case "submitOrder":
                JsonObject mine = order(form.get("orderid"));
                if (mine.get("status").getAsInt() != 1
                        || !mine.get("drivertel").getAsString().equals(form.get("driverTel"))) {
                    throw new Failure("订单不能报单");
                }
                mine.addProperty("status", 2);
                mine.addProperty("price", required(form, "price"));
                mine.addProperty("payType", required(form, "payType"));
                tech.addProperty("times", String.valueOf(tech.get("times").getAsInt() + 1));
                return null;
            case "getDriverOrder":
                JsonArray items = new JsonArray();
                for (JsonElement element : state.getAsJsonArray("orders")) {
                    JsonObject order = element.getAsJsonObject();
                    if (order.get("drivertel").getAsString().equals(tech.get("drivertel").getAsString())) {
                        JsonObject item = new JsonObject();
                        item.add("orderid", order.get("orderno"));
                        item.add("pepoleNum", order.get("drivercount"));
                        item.add("ordercost", order.has("price") ? order.get("price") : order.get("ordercost"));
                        item.add("firsttime", order.get("starttime"));
                        item.add("status", order.get("status"));
                        items.add(item);
                    }
                }
                return items;
            case "getMessage":
                return state.get("messages");
            case "getRecordByUserid":
                return state.get("records");
            case "addMoney":
                try {
                    if (Double.parseDouble(required(form, "money")) <= 0) {
                        throw new NumberFormatException();
                    }
                } catch (NumberFormatException e) {
                    throw new Failure("充值金额有误");
                }
                JsonArray recharges = state.getAsJsonArray("recharges");
                JsonObject recharge = new JsonObject();
                recharge.addProperty("orderNum", String.format("R%08d", recharges.size() + 1));
                recharge.addProperty("money", form.get("money"));
                recharge.addProperty("paid", false);
                recharges.add(recharge);
                JsonObject amount = new JsonObject();
                amount.add("orderNum", recharge.get("orderNum"));
                return amount;
            case "addFeedback":
                state.getAsJsonArray("feedback").add(required(form, "content"));
                return null;
            case "driverEdition":
                return state.get("edition");
            default:
                throw new Failure("接口不存在");
        }
    }

    private JsonObject order(String id) throws Failure {
        for (JsonElement element : state.getAsJsonArray("orders")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        throw new Failure("订单不存在");
    }

    private static String required(Map<String, String> form, String key) throws Failure {
        String value = form.get(key);
        if (value == null || value.isEmpty()) {
            throw new Failure("缺少参数" + key);
        }
        return value;
    }

    private static Map<String, String> form(String body) {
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

    /** Keeps the multipart part named "file"; its path is the answer and is served by GET. */
    private JsonElement upload(String contentType, byte[] body) throws Failure {
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int part = text.indexOf("name=\"file\"");
        if (at < 0 || part < 0) {
            throw new Failure("没有上传文件");
        }
        int start = text.indexOf("\r\n\r\n", part) + 4;
        int end = text.indexOf("\r\n--" + contentType.substring(at + 9), start);
        String path = "upload/" + files.size() + ".png";
        files.put(path, text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1));
        return new JsonPrimitive(path);
    }
}
