/*
 * Checks the publications area of the home screen. Its four tabs list notices, events, messages
 * and homework. Tapping a row opens its detail, and returning reloads the page. Empty and failed
 * loads show their own texts, and pull-to-refresh replaces the rows. pagina selects a tab and
 * waits for that tab's fragment, which fragmento finds among the child fragments of the main
 * container, to finish loading.
 */
package mx.velvatec.interschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import mx.velvatec.interschool.domain.Publicacion;
import mx.velvatec.interschool.ui.fragments.AvisoFragment;
import mx.velvatec.interschool.ui.fragments.EventoFragment;
import mx.velvatec.interschool.ui.fragments.MensajeFragment;
import mx.velvatec.interschool.ui.fragments.TareaFragment;
import mx.velvatec.interschool.utils.FechaParser;

@RunWith(RobolectricTestRunner.class)
public class PublicacionesTest extends ConServidor {

    /**
     * Kept so a test can later pause and resume the same activity.
     */
    private ActivityController<InicioActivity> controller;

    private InicioActivity inicio() {
        controller = Robolectric.buildActivity(InicioActivity.class).setup();
        return controller.get();
    }

    /** The page of the tab, once its list has answered. */
    private View pagina(InicioActivity activity, int tab, Class<? extends Fragment> tipo) throws Exception {
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(tab);
        // The fragment and its view may not exist until the pager creates the page, so both are
        // checked before any text is read.
        espera(() -> fragmento(activity, tipo) != null && fragmento(activity, tipo).getView() != null
                && !textos(fragmento(activity, tipo).getView()).contains(activity.getString(R.string.cargando)));
        return fragmento(activity, tipo).getView();
    }

    private static Fragment fragmento(InicioActivity activity, Class<? extends Fragment> tipo) {
        Fragment principal = activity.getSupportFragmentManager().findFragmentById(R.id.contenedor_principal);
        // The tab fragments are children of the fragment in the main container, so they are
        // searched in its child manager; null means the page is not created yet.
        for (Fragment f : principal.getChildFragmentManager().getFragments()) {
            if (tipo.isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void cadaPestanaListaSusPublicacionesYAbreElDetalleQueAlVolverRecarga() throws Exception {
        sesion(cuenta(1, "A1001", "ana123"));
        InicioActivity activity = inicio();
        String avisos = textos(pagina(activity, 0, AvisoFragment.class));
        // The expected date text comes from FechaParser itself, since the relative wording depends
        // on when the test runs.
        assertTrue(avisos.contains("Junta de padres\nDirección\n" + FechaParser.changeFecha("02/10/2025 08:30")));
        assertTrue(avisos.contains("Suspensión de clases"));
        // Event rows show the weekday, day and month abbreviations before the title and author.
        assertTrue(textos(pagina(activity, 1, EventoFragment.class)).contains("Vie\n20\nMar\nFestival de primavera\nCoordinación\n"));
        assertTrue(textos(pagina(activity, 2, MensajeFragment.class)).contains("Recordatorio de uniforme\nProf. Ramírez\n"));
        View tareas = pagina(activity, 3, TareaFragment.class);
        assertTrue(textos(tareas).contains("Maqueta del sistema solar") && textos(tareas).contains("Ensayo de historia"));

        clic(tareas, "Ensayo de historia");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetallePublicacionActivity.class.getName(), next.getComponent().getClassName());
        // The detail screen receives the whole publication; 42 is the id of the tapped homework.
        assertEquals(42, ((Publicacion) next.getSerializableExtra("Publicacion")).getIdPublicacion());

        // Pausing and resuming stands in for coming back from the detail screen, which reloads the
        // page.
        controller.pause().resume();
        // The reload gives the tab a new view, so the wait ends when the view differs from the old
        // one.
        espera(() -> fragmento(activity, TareaFragment.class).getView() != tareas);
        assertNotSame(tareas, pagina(activity, 3, TareaFragment.class));
        assertTrue(textos(pagina(activity, 3, TareaFragment.class)).contains("Ensayo de historia"));
    }

    @Test
    public void sinPublicacionesCadaPestanaMuestraSuTextoVacio() throws Exception {
        sesion(cuenta(1, "A1002", "luis123"));
        InicioActivity activity = inicio();
        assertEquals("No hay avisos\n", textos(pagina(activity, 0, AvisoFragment.class)));
        assertEquals("No hay eventos\n", textos(pagina(activity, 1, EventoFragment.class)));
        assertEquals("No hay mensajes\n", textos(pagina(activity, 2, MensajeFragment.class)));
        assertEquals("No hay tareas\n", textos(pagina(activity, 3, TareaFragment.class)));
    }

    @Test
    public void unaLlamadaFallidaMuestraElError() throws Exception {
        sesion(cuenta(1, "A1001", "ana123"));
        // The server stops after the session is saved but before the screen loads, so the first
        // request fails.
        server.stop();
        InicioActivity activity = inicio();
        assertEquals(activity.getString(R.string.error) + "\n", textos(pagina(activity, 0, AvisoFragment.class)));
    }

    @Test
    public void deslizarRecargaSinDuplicarFilas() throws Exception {
        sesion(cuenta(1, "A1001", "ana123"));
        InicioActivity activity = inicio();
        View avisos = pagina(activity, 0, AvisoFragment.class);
        SwipeRefreshLayout swipe = avisos.findViewById(R.id.swipe_avisos);
        // Marked as refreshing first, as the gesture would do, so the wait below can see it end.
        // SwipeRefreshLayout has no public call that triggers a refresh, so the listener field is
        // read by reflection and called directly.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        espera(() -> !swipe.isRefreshing());
        RecyclerView lista = avisos.findViewById(R.id.lista_avisos);
        // The list still has two rows after the refresh, so the reload replaced the rows instead
        // of appending to them.
        assertEquals(2, lista.getAdapter().getItemCount());
    }
}
