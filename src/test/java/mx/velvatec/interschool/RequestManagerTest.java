/*
 * Exercises the push SDK's RequestManager against the server from ConServidor, using SetTags, a
 * minimal Request that records its parameters and the answer given to parseResponse. execute runs
 * one request and returns the answer, or null with the request's exception set. enqueue is checked
 * for merging mergeable requests into one API call and marking each as processed.
 */
package mx.velvatec.interschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.pushwoosh.internal.request.MergeableRequest;
import com.pushwoosh.internal.request.Request;
import com.pushwoosh.internal.request.RequestManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest extends ConServidor {

    private final Application app = RuntimeEnvironment.getApplication();

    /** A setTags call for a device, as the push SDK's requests are. */
    static class SetTags extends Request {
        /**
         * Kept visible to the tests so the same map can be passed to execute and also returned by
         * getParams.
         */
        final Map<String, Object> params = new HashMap<>();
        JSONObject respuesta;

        SetTags(String hwid, String tag, Object valor) {
            // A null hwid leaves the key out entirely, which is how the refusal test provokes an
            // error answer.
            if (hwid != null) {
                params.put("hwid", hwid);
            }
            // The single tag is copied into a HashMap, so the nested map can be changed, unlike
            // the singletonMap it comes from.
            params.put("tags", new HashMap<>(Collections.singletonMap(tag, valor)));
        }

        @Override
        public String getMethod() {
            return "setTags";
        }

        @Override
        public Map<String, Object> getParams(Context context) {
            return params;
        }

        @Override
        public void parseResponse(JSONObject response) {
            // Keeps the answer so the tests can compare it with what execute returned.
            respuesta = response;
        }
    }

    /**
     * Differs from SetTags only by the marker interface; the test expects queued requests of this
     * kind to go out in one call.
     */
    static class SetTagsMergeable extends SetTags implements MergeableRequest {
        SetTagsMergeable(String hwid, String tag, Object valor) {
            super(hwid, tag, valor);
        }
    }

    @Test
    public void executeEnviaLosParametrosYEntregaLaRespuesta() {
        SetTags request = new SetTags("hw-1", "Escuela", 101);
        JSONObject respuesta = RequestManager.execute(app, request.params, request);
        assertEquals(200, respuesta.optInt("status_code"));
        assertEquals(respuesta, request.respuesta);
        // The int 101 must reach the server as a JSON number, not a string.
        assertEquals(101, server.tags("hw-1").get("Escuela").getAsInt());
    }

    @Test
    public void otraRespuestaOUnaFallaMarcanLaExcepcion() {
        SetTags sinHwid = new SetTags(null, "Escuela", 101);
        // Without hwid, execute returns null, the exception carries the server's status message,
        // and parseResponse is never called.
        assertNull(RequestManager.execute(app, sinHwid.params, sinHwid));
        assertTrue(sinHwid.getException().getMessage().contains("hwid is missing"));
        assertNull(sinHwid.respuesta);

        // With the server stopped, the failed connection must show up as an IOException on the
        // request.
        server.stop();
        SetTags caida = new SetTags("hw-1", "Escuela", 101);
        assertNull(RequestManager.execute(app, caida.params, caida));
        assertTrue(caida.getException() instanceof IOException);
    }

    @Test
    public void lasEncoladasCombinablesVanEnUnaLlamadaYQuedanProcesadas() throws Exception {
        SetTags[] requests = {new SetTagsMergeable("hw-2", "a", 1), new SetTagsMergeable("hw-2", "b", 2), new SetTagsMergeable("hw-2", "c", 3)};
        for (SetTags request : requests) {
            RequestManager.enqueue(app, request);
        }
        espera(() -> requests[0].isProcessed() && requests[1].isProcessed() && requests[2].isProcessed());
        // Three queued requests for one device must produce a single setTags call, whose tags hold
        // all three entries.
        assertEquals(Collections.singletonList("setTags"), server.pushMethods());
        assertEquals("{\"a\":1,\"b\":2,\"c\":3}", server.tags("hw-2").toString());
        for (SetTags request : requests) {
            // Each merged request is given the answer to the shared call.
            assertEquals(200, request.respuesta.optInt("status_code"));
        }
    }
}
