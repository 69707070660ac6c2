/*
 * Checks the sign-in screen. A correct login saves the account and opens the home screen. Each
 * kind of missing or wrong input gives its own toast. A saved account passed in is reused rather
 * than added again. conEscuela loads the school list from the test server and starts the screen
 * with the k-th school.
 */
package mx.velvatec.interschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mx.velvatec.interschool.domain.EscuelaImplementation;
import mx.velvatec.interschool.domain.Usuario;
import mx.velvatec.interschool.io.RestAPIGenerator;

@RunWith(RobolectricTestRunner.class)
public class IniciarSesionActivityTest extends ConServidor {

    private IniciarSesionActivity conEscuela(int k) throws Exception {
        // k counts from 1, so k - 1 picks the list entry; k = 1 gives the first school.
        EscuelaImplementation.Escuela escuela = RestAPIGenerator.getApiEscuelas().getEscuelas().execute().body().getEscuelas().get(k - 1);
        return Robolectric.buildActivity(IniciarSesionActivity.class, new Intent().putExtra("Escuela", escuela)).setup().get();
    }

    private static void ingresa(IniciarSesionActivity activity, String id, String contrasena) {
        // Signs in with the main login button; the four-argument form takes the button id.
        ingresa(activity, id, contrasena, R.id.btn_Login);
    }

    @Test
    public void conLaContrasenaCorrectaGuardaLaCuentaYAbreInicio() throws Exception {
        // Leaves one saved, logged-out account from the other school, so the test can check that a
        // new login adds to the list instead of replacing it.
        sesion(cuenta(2, "V2001", "marta123")).logoutSession();
        IniciarSesionActivity activity = conEscuela(1);
        ingresa(activity, "A1001", "ana123");
        espera(activity::isFinishing);
        assertEquals(InicioActivity.class.getName(), siguiente(activity));
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        assertTrue(session.isLoggedIn());
        // The earlier account stays at index 0, and the new one is appended at index 1.
        assertEquals("V2001", session.getListaUsuarios().get(0).getIdUsuario());
        Usuario u = session.getListaUsuarios().get(1);
        assertEquals("Ana Torres", u.getNombreUsuario());
        assertEquals(server.dominio(1), u.getDominio());
        // The logo URL is built from the school's domain over plain http.
        assertEquals("http://" + server.dominio(1) + "/files/logo-cmf.png", u.getUrlLogoEscuela());
    }

    @Test
    public void datosFaltantesOIncorrectosYFallaDelServidorDanSuMensaje() throws Exception {
        IniciarSesionActivity activity = conEscuela(1);
        ingresa(activity, "", "ana123");
        esperaToast(activity.getString(R.string.pedirUsuario));
        ingresa(activity, "A1001", "");
        esperaToast(activity.getString(R.string.pedirContrasena));
        // The server answers an unknown account with an HTTP error status.
        ingresa(activity, "X9999", "ana123");
        esperaToast(activity.getString(R.string.error));
        ingresa(activity, "A1001", "otra");
        // A known account with a wrong password gives errorDatos, which is distinct from the
        // generic error.
        esperaToast(activity.getString(R.string.errorDatos));
        // With the server stopped the request itself fails, which also gives the generic error.
        server.stop();
        ingresa(activity, "A1001", "ana123");
        esperaToast(activity.getString(R.string.error));
        // After every failure the screen stays open and no session exists.
        assertFalse(activity.isFinishing());
        assertFalse(new SessionManager(activity).isLoggedIn());
    }

    @Test
    public void conUnaCuentaGuardadaLaVuelveActiva() throws Exception {
        SessionManager session = sesion(cuenta(1, "A1001", "ana123"), cuenta(2, "V2001", "marta123"));
        session.logoutSession();
        Usuario guardada = session.getListaUsuarios().get(1);
        // Passing a saved account under "Usuario" fills in its id, so only the password has to be
        // typed.
        IniciarSesionActivity activity = Robolectric.buildActivity(IniciarSesionActivity.class, new Intent().putExtra("Usuario", guardada)).setup().get();
        assertEquals("V2001", ((EditText) activity.findViewById(R.id.txt_idUsuario)).getText().toString());
        ((EditText) activity.findViewById(R.id.txt_password)).setText("marta123");
        activity.findViewById(R.id.btn_Login).performClick();
        espera(activity::isFinishing);
        assertTrue(session.isLoggedIn());
        assertEquals("V2001", session.getUserDetails().getIdUsuario());
        // There are still two accounts, so the saved one was made active again and not added a
        // second time.
        assertEquals(2, session.getListaUsuarios().size());
    }
}
