/*
 * Checks the school list. It filters schools by the text from the search screen, opens sign-in
 * with the chosen school, and shows the no-results or error text. abre starts the screen with the
 * search text and waits until the list has replaced its loading text.
 */
package mx.velvatec.interschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mx.velvatec.interschool.domain.EscuelaImplementation;

@RunWith(RobolectricTestRunner.class)
public class ListaEscuelasActivityTest extends ConServidor {

    private ListaEscuelasActivity abre(String texto) throws Exception {
        Intent intent = new Intent().putExtra("textoEscuela", texto);
        final ListaEscuelasActivity activity = Robolectric.buildActivity(ListaEscuelasActivity.class, intent).setup().get();
        final RecyclerView lista = activity.findViewById(R.id.lista_escuelas);
        espera(() -> !textos(lista).contains(activity.getString(R.string.cargando)));
        return activity;
    }

    @Test
    public void filtraPorNombreYAbreInicioDeSesionConLaEscuela() throws Exception {
        // Lower-case input matches a school whose name has the word capitalized, so the filter
        // ignores case.
        ListaEscuelasActivity activity = abre("valle");
        RecyclerView lista = activity.findViewById(R.id.lista_escuelas);
        // Exactly one school matches, so its name is the list's only text.
        assertEquals("Instituto Valle Verde\n", textos(lista));

        lista.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(IniciarSesionActivity.class.getName(), next.getComponent().getClassName());
        EscuelaImplementation.Escuela escuela = (EscuelaImplementation.Escuela) next.getSerializableExtra("Escuela");
        // The school passed on is the second server's school, which matches the row tapped.
        assertEquals(server.dominio(2), escuela.getDominio());
    }

    @Test
    public void sinCoincidenciasMuestraNoResultados() throws Exception {
        ListaEscuelasActivity activity = abre("zzz");
        // No school name contains the text, so the list shows the no-results text.
        assertTrue(textos(activity.findViewById(R.id.lista_escuelas)).contains(activity.getString(R.string.noResultados)));
    }

    @Test
    public void servidorCaidoMuestraError() throws Exception {
        // Stopping the server before the screen opens makes the school request fail.
        server.stop();
        ListaEscuelasActivity activity = abre("valle");
        assertTrue(textos(activity.findViewById(R.id.lista_escuelas)).contains(activity.getString(R.string.error)));
    }
}
