/*
 * Sends fire-and-forget HTTP requests. get and post each start a new thread that runs the shared
 * request routine, so callers return at once and never see the status or body. The routine opens
 * the connection, writes any body, reads the status, drains the response and disconnects, logging
 * the outcome whether it succeeded or failed.
 */
package in.app.symphony.symphonychat;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fires HTTP requests on a background thread. The response is read and discarded; failures are
 * only logged.
 */
public class RestServiceImpl implements RestService {
    private static final String TAG = "RestServiceImpl";

    @Override
    public void get(Context context, final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                request("GET", url, null);
            }
        }).start();
    }

    @Override
    public void post(Context context, final String url, final String body) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                request("POST", url, body);
            }
        }).start();
    }

    /**
     * A null body means nothing is written, which is how get calls it. Any non-null body, even an
     * empty one, switches the connection to output mode. Both timeouts are 15 seconds.
     */
    private static void request(String method, String url, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (body != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            // For status 400 and above getInputStream throws, so the error stream is drained
            // instead. The error stream can be null when the server sent no body.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                while (in.read(buffer) != -1) {
                    // discard
                }
                in.close();
            }
            Log.d(TAG, method + " " + url + " -> " + code);
        } catch (IOException e) {
            Log.e(TAG, method + " " + url + " failed", e);
        } finally {
            // Runs after success and failure alike, so the connection is always released.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
