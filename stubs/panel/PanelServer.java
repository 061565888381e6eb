// Stand-in for the seller's web panel (see README: stubs/). A small HTTP server on loopback that
// answers api.php?act=... from its data file (panel.properties beside it): log in and account
// figures (checking the password), register, the notice, the lines with their profiles, the
// newest version, the shop and more pages, an image and the apk. It also listens as the VPN
// server that the lines' profiles name: a client logs in with "AUTH user password" and each line
// it sends after "OK" is echoed. The app reaches it through http.proxyHost/http.proxyPort
// (127.0.0.1:18080) and jdk.net.hosts.file=stubs/panel/hosts.
package panel;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

public final class PanelServer {
    public static final int HTTP_PORT = 18080;
    private static PanelServer running;

    private final Properties data = new Properties();
    private final Path dir;

    private PanelServer(Path dir) throws IOException {
        this.dir = dir;
        try (Reader reader = Files.newBufferedReader(dir.resolve("panel.properties"), StandardCharsets.UTF_8)) {
            data.load(reader);
        }
    }

    /** Starts the panel once per JVM, from the data in stubs/panel. */
    public static synchronized PanelServer start() throws IOException {
        if (running == null) {
            PanelServer panel = new PanelServer(Paths.get("stubs", "panel"));
            panel.listen();
            running = panel;
        }
        return running;
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("panel on 127.0.0.1:" + HTTP_PORT);
    }

    private void listen() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, HTTP_PORT), 0);
        http.createContext("/", this::handle);
        http.start();
        TreeSet<Integer> vpnPorts = new TreeSet<>();
        for (String key : data.stringPropertyNames()) {
            if (key.startsWith("line.") && key.endsWith(".port")) {
                vpnPorts.add(Integer.parseInt(data.getProperty(key)));
            }
        }
        for (int port : vpnPorts) {
            ServerSocket server = new ServerSocket(port, 50, loopback);
            daemon(() -> acceptVpn(server));
        }
    }

    private static void daemon(Runnable task) {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
    }

    private void acceptVpn(ServerSocket server) {
        while (true) {
            try {
                Socket client = server.accept();
                daemon(() -> serveVpn(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serveVpn(Socket client) {
        try (Socket s = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = s.getOutputStream();
            String[] auth = String.valueOf(in.readLine()).split(" ", 3);
            String error = auth.length == 3 && auth[0].equals("AUTH") ? checkUser(auth[1], auth[2]) : "bad request";
            out.write(((error == null ? "OK" : error) + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            for (String line; error == null && (line = in.readLine()) != null; ) {
                out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException ignored) {
        }
    }

    /** Null when the user exists with this password and has time left, else the reason. */
    private synchronized String checkUser(String user, String password) {
        String stored = data.getProperty("user." + user + ".password");
        if (stored == null) {
            return "账号不存在";
        }
        if (!stored.equals(password)) {
            return "密码错误";
        }
        if (daysLeft(user) < 0) {
            return "账号已到期";
        }
        return null;
    }

    private long daysLeft(String user) {
        LocalDate expires = LocalDate.parse(data.getProperty("user." + user + ".expires"));
        return ChronoUnit.DAYS.between(LocalDate.now(), expires);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        Map<String, String> query = new HashMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } else if (!pair.isEmpty()) {
                    query.put(pair, "");
                }
            }
        }
        String path = uri.getPath();
        if (path.endsWith(".apk")) {
            reply(exchange, 200, "application/vnd.android.package-archive", ("apk of version " + data.getProperty("version.code")).getBytes(StandardCharsets.UTF_8));
        } else if (path.endsWith(".png")) {
            reply(exchange, 200, "image/png", Files.readAllBytes(dir.resolve("image.png")));
        } else if (path.endsWith("/api.php")) {
            String act = query.getOrDefault("act", "");
            String user = query.getOrDefault("username", "");
            String password = query.getOrDefault("password", "");
            boolean page = act.equals("Shop") || act.equals("more");
            String body = page ? page(act, user, password) : api(act, user, password);
            reply(exchange, 200, page ? "text/html; charset=utf-8" : "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        } else {
            reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized String api(String act, String user, String password) {
        switch (act) {
            case "gg":
                return "{\"status\":\"success\",\"content\":" + quote(data.getProperty("notice", "")) + "}";
            case "login":
            case "info": {
                String error = checkUser(user, password);
                return error != null ? fail(error) : account(user, password);
            }
            case "reg": {
                if (user.isEmpty() || password.isEmpty()) {
                    return fail("账号和密码不能为空");
                }
                if (data.getProperty("user." + user + ".password") != null) {
                    return fail("账号已存在");
                }
                data.setProperty("user." + user + ".password", password);
                data.setProperty("user." + user + ".all", data.getProperty("register.all"));
                long days = Long.parseLong(data.getProperty("register.days"));
                data.setProperty("user." + user + ".expires", LocalDate.now().plusDays(days).toString());
                return account(user, password);
            }
            case "line": {
                StringBuilder lines = new StringBuilder();
                for (int n = 1; data.getProperty("line." + n + ".name") != null; n++) {
                    String profile = "client\ndev tun\nproto tcp\nremote " + data.getProperty("line." + n + ".host")
                            + " " + data.getProperty("line." + n + ".port") + "\n";
                    lines.append(n > 1 ? "," : "").append("{\"name\":").append(quote(data.getProperty("line." + n + ".name")))
                            .append(",\"content\":").append(quote(profile)).append("}");
                }
                return "{\"status\":\"success\",\"lines\":[" + lines + "]}";
            }
            case "update":
                return "{\"status\":\"success\",\"versionCode\":" + quote(data.getProperty("version.code"))
                        + ",\"url\":" + quote(data.getProperty("version.url"))
                        + ",\"content\":" + quote(data.getProperty("version.content")) + "}";
            default:
                return fail("unknown act");
        }
    }

    private String account(String user, String password) {
        String all = data.getProperty("user." + user + ".all");
        boolean unlimited = all.equals("NO_LIMIT");
        return "{\"status\":\"success\",\"username\":" + quote(user) + ",\"password\":" + quote(password)
                + ",\"liuliang\":" + quote(unlimited ? "NO_LIMIT" : all) + ",\"all\":" + (unlimited ? 0 : all)
                + ",\"bl\":" + quote("剩余" + daysLeft(user) + "天") + "}";
    }

    private synchronized String page(String act, String user, String password) {
        String error = checkUser(user, password);
        String title = act.equals("Shop") ? "账号充值" : "个人功能";
        String body = error != null ? error : "账号：" + user + "，" + quote(daysLeft(user) + "天").replace("\"", "")
                + "<br><img src=\"/app_api/image.png\">";
        return "<html><head><title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }

    private static String fail(String message) {
        return "{\"status\":\"error\",\"msg\":" + quote(message) + "}";
    }

    private static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c == '\n') {
                out.append("\\n");
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }
}
