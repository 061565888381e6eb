package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Calls the seller's panel: http://api.panel.example/app_api/api.php?act=ACT&key=value..., whose
 * answers are JSON objects with a status of success or error (and msg).
 */
public final class ApiClient {
    public static final String API = "http://api.panel.example/app_api/api.php?act=";

    /** The lower-case hex MD5 of the text's UTF-8 bytes. */
    public static String digest(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The url followed by username=...&password=... of the account. */
    public static String withAccount(String url, String username, String password) {
        return url + "username=" + encode(username) + "&password=" + encode(password);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Asks the panel for act with the given key, value pairs. */
    public JSONObject request(String act, String... params) throws IOException, JSONException {
        StringBuilder url = new StringBuilder(API).append(act).append('&');
        for (int i = 0; i + 1 < params.length; i += 2) {
            url.append(params[i]).append('=').append(encode(params[i + 1])).append('&');
        }
        return new JSONObject(get(url.toString()));
    }

    /** The body of a GET of url, as UTF-8 text. */
    public String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
