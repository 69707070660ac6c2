/*
 * Checks the home screen, which holds the side menu and the content area. Stored accounts decide
 * what opens first. With none, school search opens. With saved accounts but no session, the
 * account list opens. With an active session, the menu, profile header and publications appear.
 * Other tests pick menu entries and check the fragment and title. They also switch profiles from
 * the header, open account settings and sign out. One test leaves screens before the server
 * answers and checks that nothing goes uncaught.
 */
package mx.velvatec.interschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mx.velvatec.interschool.ui.fragments.AcercaDeFragment;
import mx.velvatec.interschool.ui.fragments.EstadoCuentaFragment;
import mx.velvatec.interschool.ui.fragments.IDriveFragment;
import mx.velvatec.interschool.ui.fragments.PrincipalFragment;

@RunWith(RobolectricTestRunner.class)
public class InicioActivityTest extends ConServidor {

    private InicioActivity inicio() throws Exception {
        final InicioActivity activity = Robolectric.buildActivity(InicioActivity.class).setup().get();
        // Waits until the loading text is gone, so each test starts with the publications loaded.
        espera(() -> !textos(pantalla(activity)).contains(activity.getString(R.string.cargando)));
        return activity;
    }

    private static Fragment contenido(InicioActivity activity) {
        // The fragment in the main container is the screen chosen from the menu.
        return activity.getSupportFragmentManager().findFragmentById(R.id.contenedor_principal);
    }

    @Test
    public void sinCuentasGuardadasAbreBusquedaDeEscuela() {
        InicioActivity activity = Robolectric.buildActivity(InicioActivity.class).setup().get();
        // No session or account is set up here, so the home screen goes straight to school search.
        assertEquals(EscuelaBusquedaActivity.class.getName(), siguiente(activity));
    }

    @Test
    public void cuentasGuardadasSinSesionAbreLaListaDeCuentas() throws Exception {
        sesion(cuenta(1, "A1001", "ana123")).logoutSession();
        InicioActivity activity = Robolectric.buildActivity(InicioActivity.class).setup().get();
        assertEquals(UsuariosActivity.class.getName(), siguiente(activity));
        // The home screen also finishes itself, so going back does not return to it.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void conSesionMuestraMenuPerfilesYPublicaciones() throws Exception {
        sesion(cuenta(1, "A1001", "ana123"), cuenta(2, "V2001", "marta123"));
        InicioActivity activity = inicio();
        abreMenu(activity);
        String texto = textos(pantalla(activity));
        for (String item : new String[]{"Publicaciones", "Estado de cuenta", "iDrive", "Acerca de", "Cerrar sesión", "Ana Torres", "A1001"}) {
            // The item is used as the assertion message, so a failure names the missing entry.
            assertTrue(item, texto.contains(item));
        }
        assertTrue(contenido(activity) instanceof PrincipalFragment);
        // The first account's publications appear, which shows that the first account is the
        // active session.
        assertTrue(texto.contains("Junta de padres"));
    }

    @Test
    public void cadaOpcionDelMenuCambiaElContenidoYElTitulo() throws Exception {
        sesion(cuenta(1, "A1001", "ana123"));
        InicioActivity activity = inicio();
        elige(activity, "Estado de cuenta");
        espera(() -> contenido(activity) instanceof EstadoCuentaFragment);
        assertEquals("Estado de cuenta", activity.getTitle());
        elige(activity, "iDrive");
        espera(() -> contenido(activity) instanceof IDriveFragment);
        assertEquals("iDrive", activity.getTitle());
        // The pages of the screens left went with them.
        assertEquals(Arrays.asList(contenido(activity)), activity.getSupportFragmentManager().getFragments());
        elige(activity, "Publicaciones");
        espera(() -> contenido(activity) instanceof PrincipalFragment);
        // The publications screen takes the title "Avisos" rather than its menu label.
        assertEquals("Avisos", activity.getTitle());
    }

    @Test
    public void dejarUnaPantallaAntesDeSuRespuestaNoLaHaceFallar() throws Exception {
        // This account has no data, so each screen's answer comes back empty.
        sesion(cuenta(1, "A1002", "luis123"));
        InicioActivity activity = inicio();
        FragmentManager fm = activity.getSupportFragmentManager();
        // What the app leaves uncaught on the main thread, where a device would stop it.
        List<Throwable> fallas = new ArrayList<>();
        Thread.UncaughtExceptionHandler previo = Thread.currentThread().getUncaughtExceptionHandler();
        // Collects what is left uncaught on this thread instead of letting it end the run.
        Thread.currentThread().setUncaughtExceptionHandler((hilo, e) -> fallas.add(e));
        try {
            for (Fragment pantalla : new Fragment[]{new EstadoCuentaFragment(), new IDriveFragment()}) {
                // commitNow applies the replacement at once, so the screen attaches and starts its
                // request before the next line removes it.
                fm.beginTransaction().replace(R.id.contenedor_principal, pantalla).commitNow();
                fm.beginTransaction().replace(R.id.contenedor_principal, new AcercaDeFragment()).commitNow();
                // The screen's answer, empty for this account, comes after it has gone.
                Thread.sleep(1000);
                espera(() -> true);
            }
        } finally {
            // Restored in finally, so later tests are not left with a handler that hides errors.
            Thread.currentThread().setUncaughtExceptionHandler(previo);
        }
        // Comparing with an empty list makes a failure print the collected throwables.
        assertEquals(new ArrayList<Throwable>(), fallas);
    }

    @Test
    public void acercaDeMuestraLaPantallaConElNombreDeLaApp() throws Exception {
        sesion(cuenta(1, "A1001", "ana123"));
        InicioActivity activity = inicio();
        elige(activity, "Acerca de");
        espera(() -> contenido(activity) instanceof AcercaDeFragment);
        // The about screen uses the app name as its title.
        assertEquals(activity.getString(R.string.app_name), activity.getTitle());
        assertTrue(textos(contenido(activity).getView()).contains(activity.getString(R.string.acercaDe)));
    }

    @Test
    public void otroPerfilDelEncabezadoQuedaActivoYRecargaPublicaciones() throws Exception {
        SessionManager session = sesion(cuenta(1, "A1001", "ana123"), cuenta(2, "V2001", "marta123"));
        InicioActivity activity = inicio();
        abreMenu(activity);
        // The small first profile in the header is the other saved account, and tapping it makes
        // that account active.
        activity.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_account_header_small_first).performClick();
        espera(() -> textos(pantalla(activity)).contains("Bienvenida"));
        assertEquals("V2001", session.getUserDetails().getIdUsuario());
        // The first account's publication is gone, so the list was reloaded for the new profile
        // rather than added to.
        assertFalse(textos(pantalla(activity)).contains("Junta de padres"));
    }

    @Test
    public void ajustesDelEncabezadoAbreAdministrarCuentas() throws Exception {
        sesion(cuenta(1, "A1001", "ana123"));
        InicioActivity activity = inicio();
        // Choosing the profile name opens the header's account options, which include account
        // management.
        elige(activity, "Ana Torres");
        espera(() -> textos(pantalla(activity)).contains("Administrar cuentas"));
        clic(pantalla(activity), "Administrar cuentas");
        assertEquals(ManageUsuariosActivity.class.getName(), siguiente(activity));
    }

    @Test
    public void cerrarSesionAbreLaListaDeCuentas() throws Exception {
        SessionManager session = sesion(cuenta(1, "A1001", "ana123"));
        InicioActivity activity = inicio();
        elige(activity, "Cerrar sesión");
        // Signing out clears the session at once and opens the account list.
        assertFalse(session.isLoggedIn());
        assertEquals(UsuariosActivity.class.getName(), siguiente(activity));
    }
}
