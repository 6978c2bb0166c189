package app.velsavo.urmomentz.backend;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Sends one backend request over HTTP and returns the reply body as text, an error status's body
 * too. The status is left in the static code, 0 when no answer came. Files go to and come from the
 * storage the same way, each judged by the status of its own request. The URL's path is encoded here.
 */
public class APICaller {
    /**
     * The static code is shared by every instance, and the latest request from any caller
     * overwrites it. The per-instance status is what the file methods judge by.
     */
    public static int code;
    int status;

    public String postDataFromUrl(String json, String url) {
        return text(send("POST", url, json));
    }

    public String putDataFromUrlPUT(String json, String url) {
        return text(send("PUT", url, json));
    }

    public String deleteDataFromUrlPUT(String url) {
        return text(send("DELETE", url, null));
    }

    public String GetDataFromUrl(String url) {
        return text(send("GET", url, null));
    }

    /**
     * Puts the file's bytes at url; true when the storage kept them.
     */
    public boolean putFileFromUrl(File file, String url) {
        try {
            // The whole file is held in memory. The int cast limits this to files under 2 GB.
            byte[] content = new byte[(int) file.length()];
            FileInputStream in = new FileInputStream(file);
            // read may return fewer bytes than asked, so it loops until the array is full or the
            // stream ends.
            for (int read = 0, n; read < content.length && (n = in.read(content, read, content.length - read)) != -1; ) {
                read += n;
            }
            in.close();
            // Any 2xx status counts as kept.
            return send("PUT", url, content) != null && status / 100 == 2;
        } catch (IOException e) {
            Log.e("APICaller", "PUT " + url, e);
            return false;
        }
    }

    /**
     * Writes what url holds into file; true when it was there.
     */
    public boolean getFileFromUrl(String url, File file) {
        byte[] content = send("GET", url, null);
        // Only exactly 200 counts. A 204 or a redirect status leaves the file unwritten.
        if (content == null || status != 200) {
            return false;
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            out.write(content);
            out.close();
            return true;
        } catch (IOException e) {
            Log.e("APICaller", "GET " + url, e);
            return false;
        }
    }

    /**
     * No answer and an empty body both give "". Only code tells them apart.
     */
    private static String text(byte[] body) {
        try {
            return body == null ? "" : new String(body, "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * The body is JSON text, raw bytes, or null for none; the reply body comes back, or null when
     * no answer came.
     */
    private byte[] send(String method, String url, Object body) {
        // Both are cleared first, so a failure before any reply leaves them at 0.
        code = status = 0;
        try {
            URL raw = new URL(url);
            // The multi-argument URI constructor quotes characters that are not legal in a URL,
            // such as a space in the path ("/a b.mp4" becomes "/a%20b.mp4"). Any fragment is
            // dropped.
            URL encoded = new URI(raw.getProtocol(), raw.getAuthority(), raw.getPath(), raw.getQuery(), null).toURL();
            HttpURLConnection connection = (HttpURLConnection) encoded.openConnection();
            connection.setRequestMethod(method);
            // 15 s to connect and 30 s between reads. A timeout is an IOException and ends in
            // null.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (body != null) {
                byte[] content = body instanceof String ? ((String) body).getBytes("UTF-8") : (byte[]) body;
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", body instanceof String ? "application/json; charset=utf-8" : "application/octet-stream");
                OutputStream out = connection.getOutputStream();
                out.write(content);
                out.close();
            }
            code = status = connection.getResponseCode();
            // From 400 up the body is on the error stream, which can be null; that gives an empty
            // reply.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    reply.write(buffer, 0, n);
                }
                in.close();
            }
            return reply.toByteArray();
        } catch (IOException | URISyntaxException e) {
            Log.e("APICaller", method + " " + url, e);
            return null;
        }
    }
}
