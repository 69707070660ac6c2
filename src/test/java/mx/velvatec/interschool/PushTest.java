/*
 * Drives InicioActivity under Robolectric with intents that carry a push payload as JSON text in
 * the extra PUSH_RECEIVE_EVENT. Each test checks which publication screen the activity starts,
 * that the extra is removed once handled, and what reaches the console and the server. Before each
 * test, System.out is swapped for an in-memory stream so printed text can be asserted, and two
 * saved accounts are set up. After each test, the original stream is put back. abierta goes
 * through the intents the activity started to find the publication it opened.
 */
package mx.velvatec.interschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.pushwoosh.PushManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import mx.velvatec.interschool.domain.Publicacion;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends ConServidor {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Collects everything printed during a test; it is read back as UTF-8 because capturaSalida
     * writes it in that charset.
     */
    private final ByteArrayOutputStream salida = new ByteArrayOutputStream();
    /**
     * The System.out in place when the test object is built, put back in restauraSalida so later
     * tests print to the real console.
     */
    private final PrintStream consola = System.out;

    @Before
    public void capturaSalida() throws Exception {
        System.setOut(new PrintStream(salida, true, "UTF-8"));
        // The first test expects exactly these two account ids, in this order, as the Persona tag.
        sesion(cuenta(1, "A1001", "ana123"), cuenta(2, "V2001", "marta123"));
    }

    @After
    public void restauraSalida() {
        System.setOut(consola);
    }

    private static Intent push(String json) {
        return new Intent(RuntimeEnvironment.getApplication(), InicioActivity.class).putExtra("PUSH_RECEIVE_EVENT", json);
    }

    /** The publication that the activity opened, once its list has answered; null for none. */
    private static Publicacion abierta(InicioActivity activity) throws Exception {
        espera(() -> true);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // getNextStartedActivity takes intents off Robolectric's queue one by one, so intents for
        // other screens are skipped and used up; null means no queued intent opened
        // DetallePublicacionActivity.
        while (next != null && !DetallePublicacionActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        if (next == null) {
            return null;
        }
        // The publication screen must be started with the boolean extra flag set to true; a
        // missing extra reads as false and fails here.
        assertTrue(next.getBooleanExtra("flag", false));
        return (Publicacion) next.getSerializableExtra("Publicacion");
    }

    @Test
    public void alArrancarRegistraEnviaEtiquetasYUnPushAbreSuPublicacion() throws Exception {
        // The id travels as the string "42" inside userdata, yet the publication must come out
        // with the int 42.
        InicioActivity activity = Robolectric.buildActivity(InicioActivity.class, push("{\"userdata\":{\"tipo\":\"Tarea\",\"idpublicacion\":\"42\"}}")).setup().get();
        espera(() -> activity.isFinishing());
        assertEquals(42, abierta(activity).getIdPublicacion());
        assertFalse(activity.getIntent().hasExtra("PUSH_RECEIVE_EVENT"));
        // Registration is checked only through printed text, which is why System.out is captured.
        assertTrue(salida.toString("UTF-8").contains("REGISTER\n"));

        String hwid = PushManager.getPushwooshHWID(app);
        // The hwid is the one PushManager keeps for this app, so these are the tags the server
        // received for this device.
        espera(() -> server.tags(hwid) != null);
        JsonObject tags = server.tags(hwid);
        assertEquals("[\"A1001\",\"V2001\"]", tags.get("Persona").toString());
        assertEquals("101", tags.get("Escuela").getAsString());
    }

    @Test
    public void unPushQueLlegaConLaPantallaAbiertaAbreSuPublicacionYUnoDesconocidoNada() throws Exception {
        ActivityController<InicioActivity> controller = Robolectric.buildActivity(InicioActivity.class).setup();
        InicioActivity activity = controller.get();
        // Tipo "circular" and a payload with no userdata must both open nothing; "Tarea" and
        // "EVENTO" open their publications, whatever their letter case.
        controller.newIntent(push("{\"userdata\":{\"tipo\":\"circular\",\"idpublicacion\":\"11\"}}"));
        controller.newIntent(push("{\"titulo\":\"sin datos\"}"));
        // abierta uses up the queued intents here, so the later check sees only what the third
        // push started.
        assertNull(abierta(activity));
        assertFalse(activity.isFinishing());

        controller.newIntent(push("{\"userdata\":{\"tipo\":\"EVENTO\",\"idpublicacion\":\"21\"}}"));
        espera(() -> activity.isFinishing());
        assertEquals(21, abierta(activity).getIdPublicacion());
        assertFalse(activity.getIntent().hasExtra("PUSH_RECEIVE_EVENT"));
    }

    @Test
    public void unMensajePushLlegaAOnMessageReceive() throws Exception {
        Robolectric.buildActivity(InicioActivity.class).setup();
        // The action is the package name plus .action.PUSH_MESSAGE_RECEIVE, with the message in
        // pw_data_json_string; the test passes once the receiver prints it after "on Message
        // Receive".
        app.sendBroadcast(new Intent(app.getPackageName() + ".action.PUSH_MESSAGE_RECEIVE").putExtra("pw_data_json_string", "{\"title\":\"Hola\"}"));
        espera(() -> salida.toString("UTF-8").contains("on Message Receive{\"title\":\"Hola\"}"));
    }
}
