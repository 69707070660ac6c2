/*
 * Checks three units that need no server: EscuelaAdapter's text filter, CryptoService's hex
 * digests, and SessionManager's list of saved accounts and its logout. The two builders fill in
 * only what these units read: a user's id and name, and a school's name and short name.
 */
package mx.velvatec.interschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import mx.velvatec.interschool.domain.EscuelaImplementation;
import mx.velvatec.interschool.domain.Usuario;
import mx.velvatec.interschool.ui.adapter.EscuelaAdapter;
import mx.velvatec.interschool.utils.CryptoService;

/** Rules that the jobs rest on: the school filter, password digests and the saved-account list. */
@RunWith(RobolectricTestRunner.class)
public class ReglasTest {

    private static Usuario usuario(String id) {
        Usuario u = new Usuario();
        u.setIdUsuario(id);
        u.setNombreUsuario("Nombre " + id);
        return u;
    }

    private static EscuelaImplementation.Escuela escuela(String nombre, String corto) {
        // Escuela is an inner class, so it can only be created through an EscuelaImplementation
        // instance.
        EscuelaImplementation.Escuela escuela = new EscuelaImplementation().new Escuela();
        escuela.setEscuela(nombre);
        escuela.setNombreCorto(corto);
        return escuela;
    }

    @Test
    public void elFiltroDeEscuelasBuscaEnNombreYNombreCortoSinImportarMayusculas() {
        EscuelaAdapter adapter = new EscuelaAdapter(RuntimeEnvironment.getApplication(), null);
        adapter.addAll(new ArrayList<>(Arrays.asList(escuela("Colegio Miraflores", "CMF"), escuela("Instituto Valle Verde", "IVV"))));
        assertEquals("Instituto Valle Verde", adapter.filter("VALLE").get(0).getEscuela());
        assertEquals("Colegio Miraflores", adapter.filter("cmf").get(0).getEscuela());
        // "i" matches both schools: "Colegio Miraflores" through its name, and "Instituto Valle
        // Verde" and "IVV" whatever their letter case.
        assertEquals(2, adapter.filter("i").size());
        // A query of only spaces gives no results rather than the whole list.
        assertTrue(adapter.filter("  ").isEmpty());
    }

    @Test
    public void cryptoServiceDaLosDigestosHexConocidos() throws Exception {
        // Digests come back as lower-case hex: 32 characters for MD5 and 40 for SHA-1.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CryptoService.Md5Digest("abc"));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", CryptoService.SHA1("abc"));
        assertEquals("da39a3ee5e6b4b0d3255bfef95601890afd80709", CryptoService.SHA1(""));
    }

    @Test
    public void sessionManagerAgregaLeeYEliminaCuentasGuardadas() {
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        // A fresh SessionManager on the test application starts with no saved accounts.
        assertTrue(session.getListaUsuarios().isEmpty());
        session.createLoginSession(usuario("A"));
        session.agregarUsuario(usuario("B"));
        session.agregarUsuario(usuario("C"));
        // Adding B and C saves them but leaves A, from createLoginSession, as the current user.
        assertEquals("A", session.getUserDetails().getIdUsuario());

        // Positions count from 0 (A, B, C), and reading position 2 also makes C the current user,
        // as the next line shows.
        assertEquals("C", session.getInfoUsuario(2).getIdUsuario());
        assertEquals("C", session.getUserDetails().getIdUsuario());

        // Removing position 1 drops B, so C moves up to position 1.
        session.eliminarUsuario(1);
        assertEquals(2, session.getListaUsuarios().size());
        assertEquals("C", session.getListaUsuarios().get(1).getIdUsuario());
    }

    @Test
    public void cerrarSesionAbreLaListaSoloSiHayCuentasGuardadas() {
        Application app = RuntimeEnvironment.getApplication();
        SessionManager session = new SessionManager(app);
        // loginSession does not add A to the saved list, so logging out opens no screen.
        session.loginSession(usuario("A"));
        session.logoutUser();
        assertFalse(session.isLoggedIn());
        assertNull(shadowOf(app).getNextStartedActivity());

        // createLoginSession saves the account, so this logout has a saved account and opens the
        // account list.
        session.createLoginSession(usuario("A"));
        session.logoutUser();
        assertFalse(session.isLoggedIn());
        assertEquals(UsuariosActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
