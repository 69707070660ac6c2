/*
 * Checks the school search screen. Using the keyboard's search action opens the school list with
 * the typed text. An empty field or a lone generic word stays on the screen and shows a message or
 * a field error.
 */
package mx.velvatec.interschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EscuelaBusquedaActivityTest {

    /**
     * JUnit makes a fresh instance of the class for each test, so each test gets its own set-up
     * activity and text field.
     */
    private final EscuelaBusquedaActivity activity = Robolectric.buildActivity(EscuelaBusquedaActivity.class).setup().get();
    private final EditText texto = activity.findViewById(R.id.txt_escuela_busqueda);

    @Test
    public void buscarDesdeElTecladoAbreLaListaConElTexto() {
        texto.setText("Valle");
        texto.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Started intents without a component are skipped, so the assertions look at the first
        // intent aimed at a specific activity.
        while (next != null && next.getComponent() == null) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(ListaEscuelasActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Valle", next.getStringExtra("textoEscuela"));
    }

    @Test
    public void textoVacioOPalabraGenericaNoBuscan() throws Exception {
        // Cleared first so that the final null check only sees intents started by this test's
        // clicks.
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(R.id.btn_buscar_colegio).performClick();
        ConServidor.esperaToast("Ingresa el nombre/iniciales de la escuela.");
        for (String generica : new String[]{"colegio", "ESCUELA", "Institucion", "instituto"}) {
            // Clearing the error before each word makes the assertion see the error set by that
            // click, not one left over from the previous word.
            texto.setError(null);
            texto.setText(generica);
            activity.findViewById(R.id.btn_buscar_colegio).performClick();
            assertEquals(activity.getString(R.string.nombreColegio), texto.getError().toString());
        }
        // Null here means that neither the empty search nor any of the generic words started an
        // activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
