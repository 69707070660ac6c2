/*
 * Sends a JSON body by HTTP POST through HttpURLConnection, reads the whole answer into memory and
 * parses it as one JSON object, turning any I/O failure into a null result.
 */
package mx.velvatec.interschool.notifications;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class SendServerRequest {

    /**
     * POSTs the JSON text to the URL and returns the answer, or null when the call fails.
     */
    public static JSONObject sendJSONRequest(URL url, String json) throws JSONException {
        // Declared outside the try so the finally block can disconnect it even when opening or
        // writing fails.
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setDoOutput(true);
            OutputStream output = connection.getOutputStream();
            output.write(json.getBytes("UTF-8"));
            output.close();

            // HttpURLConnection throws IOException here for an error status such as 404, so those
            // answers also end as null.
            InputStream input = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            while ((count = input.read(buffer)) != -1) {
                answer.write(buffer, 0, count);
            }
            input.close();
            // An answer that is not a JSON object escapes as JSONException instead of null.
            return new JSONObject(answer.toString("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
