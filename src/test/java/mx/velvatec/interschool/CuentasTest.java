/*
 * Drives the account screens under Robolectric against the test server: deleting a saved account
 * after its password is confirmed, adding accounts through the school list, and the error cases of
 * both. Each test seeds the session with the base class helpers, which sign in over HTTP, then
 * builds activities, taps views and waits on the main looper for toasts, finishing or the next
 * started activity. Assertions read both the screen texts and the SessionManager state, so they
 * check what the user sees and what stays saved.
 */
package mx.velvatec.interschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import mx.velvatec.interschool.domain.Usuario;
import mx.velvatec.interschool.io.RestAPIGenerator;
import standin.SchoolServer;

/** Deleting a saved account with its password, and adding an account. */
@RunWith(RobolectricTestRunner.class)
public class CuentasTest extends ConServidor {

    /** Picks the account in the account management list and opens its password screen. */
    private ConfirmPasswordActivity confirma(String nombre) throws Exception {
        ManageUsuariosActivity manage = Robolectric.buildActivity(ManageUsuariosActivity.class).setup().get();
        RecyclerView lista = manage.findViewById(R.id.lista_usuarios);
        // The list fills asynchronously from the session, so it waits for a row before looking for
        // the name.
        espera(() -> lista.getChildCount() > 0);
        // clic climbs from the name's text to its clickable row, whose tap starts the password
        // screen.
        clic(lista, nombre);
        Intent intent = shadowOf(manage).getNextStartedActivity();
        // Built from the very intent the list sent, so the screen gets whatever extras identify
        // the chosen account.
        return Robolectric.buildActivity(ConfirmPasswordActivity.class, intent).setup().get();
    }

    /**
     * Types the password and taps delete without waiting; callers wait for the toast or the
     * finishing that follows.
     */
    private static void elimina(ConfirmPasswordActivity activity, String contrasena) {
        ((EditText) activity.findViewById(R.id.txt_password_confirm)).setText(contrasena);
        activity.findViewById(R.id.btn_eliminar_cuenta).performClick();
    }

    @Test
    public void eliminarLaCuentaActivaPideSuContrasenaYActivaLaSiguiente() throws Exception {
        // Accounts on two different schools; the first one passed becomes the active account.
        SessionManager session = sesion(cuenta(1, "A1001", "ana123"), cuenta(2, "V2001", "marta123"));
        ManageUsuariosActivity manage = Robolectric.buildActivity(ManageUsuariosActivity.class).setup().get();
        RecyclerView lista = manage.findViewById(R.id.lista_usuarios);
        espera(() -> lista.getChildCount() == 2);
        // textos ends each visible TextView with a newline; the second row's status text is empty
        // where the first shows it is active, which gives the final blank line.
        assertEquals("Ana Torres\nA1001\nCuenta activa\nMarta Ruiz\nV2001\n\n", textos(lista));
        assertEquals(View.VISIBLE, lista.getChildAt(0).findViewById(R.id.img_eliminar_usuario).getVisibility());

        ConfirmPasswordActivity activity = confirma("Ana Torres");
        assertEquals("NOMBRE: Ana Torres", textos(activity.findViewById(R.id.usuario_eliminar)).trim());
        // An empty password and then a wrong one each give their own toast and leave both accounts
        // saved.
        elimina(activity, "");
        esperaToast(activity.getString(R.string.pedirContrasena));
        elimina(activity, "otra");
        esperaToast(activity.getString(R.string.contrasenaInvalida));
        assertEquals(2, session.getListaUsuarios().size());

        // With the right password the active account goes, the remaining one becomes active and
        // the main screen opens.
        elimina(activity, "ana123");
        espera(activity::isFinishing);
        assertEquals(InicioActivity.class.getName(), siguiente(activity));
        assertEquals(1, session.getListaUsuarios().size());
        assertEquals("V2001", session.getUserDetails().getIdUsuario());
        assertTrue(session.isLoggedIn());
    }

    @Test
    public void eliminarLaUltimaCuentaCierraSesionYAbreLaBusqueda() throws Exception {
        SessionManager session = sesion(cuenta(1, "A1001", "ana123"));
        ConfirmPasswordActivity activity = confirma("Ana Torres");
        elimina(activity, "ana123");
        espera(activity::isFinishing);
        Intent busqueda = shadowOf(activity).getNextStartedActivity();
        assertEquals(EscuelaBusquedaActivity.class.getName(), busqueda.getComponent().getClassName());
        // Removing the only account signs out and starts the school search with exactly these two
        // flags.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, busqueda.getFlags());
        assertTrue(session.getListaUsuarios().isEmpty());
        assertFalse(session.isLoggedIn());
    }

    @Test
    public void eliminarOtraCuentaDejaLaActivaOUnaFallaDaError() throws Exception {
        SessionManager session = sesion(cuenta(1, "A1001", "ana123"), cuenta(2, "V2001", "marta123"));
        // Deleting the account that is not active must keep the active one in place.
        ConfirmPasswordActivity activity = confirma("Marta Ruiz");
        elimina(activity, "marta123");
        espera(activity::isFinishing);
        assertEquals(InicioActivity.class.getName(), siguiente(activity));
        assertEquals("A1001", session.getListaUsuarios().get(0).getIdUsuario());
        assertEquals(1, session.getListaUsuarios().size());
        assertEquals("A1001", session.getUserDetails().getIdUsuario());

        // An account that its school's server no longer knows: it answers an HTTP error status.
        Usuario desconocida = cuenta(2, "V2001", "marta123");
        desconocida.setDominio(server.dominio(1));
        // The list again holds two accounts, and picking the second name now finds this copy,
        // whose delete request fails on the first school's server.
        session.agregarUsuario(desconocida);
        activity = confirma("Marta Ruiz");
        elimina(activity, "marta123");
        esperaToast(activity.getString(R.string.error));
        assertEquals(2, session.getListaUsuarios().size());
        // esperaToast looks only at the latest toast, so without this reset the next wait for the
        // same error text would pass at once.
        ShadowToast.reset();

        // With the server stopped the request cannot connect at all, a different failure that must
        // also show the error toast and keep both accounts.
        server.stop();
        activity = confirma("Ana Torres");
        elimina(activity, "ana123");
        esperaToast(activity.getString(R.string.error));
        assertEquals(2, session.getListaUsuarios().size());
    }

    private CuentaNuevaActivity cuentaNueva() throws Exception {
        CuentaNuevaActivity activity = Robolectric.buildActivity(CuentaNuevaActivity.class).setup().get();
        Spinner escuelas = activity.findViewById(R.id.spinner_escuelas);
        // The school list arrives asynchronously from the admin server; the spinner is ready once
        // its adapter holds three entries.
        espera(() -> escuelas.getAdapter() != null && escuelas.getAdapter().getCount() == 3);
        return activity;
    }

    private static void agrega(CuentaNuevaActivity activity, String id, String contrasena) {
        ingresa(activity, id, contrasena, R.id.btn_nuevaCuenta);
    }

    @Test
    public void agregaUnaCuentaDeOtraEscuelaYLaVuelveActiva() throws Exception {
        SessionManager session = sesion(cuenta(1, "A1001", "ana123"));
        CuentaNuevaActivity activity = cuentaNueva();
        Spinner escuelas = activity.findViewById(R.id.spinner_escuelas);
        assertEquals(0, escuelas.getSelectedItemPosition());
        // Selects the second entry, whose school is the one the added account's domain is checked
        // against below.
        escuelas.setSelection(1);
        // Missing id, missing password, unknown id and wrong password each give a different toast;
        // the texts must differ in turn, since each wait reads only the latest toast.
        agrega(activity, "", "marta123");
        esperaToast(activity.getString(R.string.pedirUsuario));
        agrega(activity, "V2001", "");
        esperaToast(activity.getString(R.string.pedirContrasena));
        agrega(activity, "X9999", "marta123");
        esperaToast(activity.getString(R.string.error));
        agrega(activity, "V2001", "otra");
        esperaToast(activity.getString(R.string.errorDatos));

        agrega(activity, "V2001", "marta123");
        espera(activity::isFinishing);
        assertEquals(InicioActivity.class.getName(), siguiente(activity));
        Usuario nueva = session.getUserDetails();
        assertEquals("Marta Ruiz", nueva.getNombreUsuario());
        assertEquals(server.dominio(2), nueva.getDominio());
        // The logo URL is built with http on the new school's domain, so the added account carries
        // its own school's address.
        assertEquals("http://" + server.dominio(2) + "/files/logo-ivv.png", nueva.getUrlLogoEscuela());
        assertEquals(2, session.getListaUsuarios().size());
    }

    @Test
    public void unErrorDelServidorDeEscuelasSeMuestra() throws Exception {
        sesion(cuenta(1, "A1001", "ana123"));
        // A stand-in whose data has no schools answers the list with an HTTP error status.
        File sinEscuelas = File.createTempFile("sin-escuelas", ".json");
        Files.write(sinEscuelas.toPath(), "{}".getBytes("UTF-8"));
        SchoolServer fallido = SchoolServer.start(sinEscuelas.getPath(), 0);
        // Overrides the admin URL the base setup set; the base teardown stops only its own server,
        // so this one is stopped at the end.
        System.setProperty(RestAPIGenerator.ADMIN_URL_PROPERTY, fallido.adminUrl());
        CuentaNuevaActivity activity = Robolectric.buildActivity(CuentaNuevaActivity.class).setup().get();
        esperaToast(activity.getString(R.string.error));
        fallido.stop();
    }

    @Test
    public void alAbrirLaAppSinSesionAgregaUnaCuentaDeLaMismaEscuela() throws Exception {
        SessionManager session = sesion(cuenta(1, "A1001", "ana123"));
        // Signs out while the saved account stays, since the list later holds two after one more
        // is added.
        session.logoutUser();
        // As in a process that has just started, no school domain has been set yet.
        Field baseUrl = RestAPIGenerator.class.getDeclaredField("baseUrl");
        baseUrl.setAccessible(true);
        // Clearing the static base URL by reflection keeps the add screen from leaning on a domain
        // left by earlier sign-ins in this JVM.
        baseUrl.set(null, null);
        UsuariosActivity usuarios = Robolectric.buildActivity(UsuariosActivity.class).setup().get();
        toca(usuarios.findViewById(R.id.ic_agregar_usuario));
        assertEquals(CuentaNuevaActivity.class.getName(), siguiente(usuarios));
        CuentaNuevaActivity activity = cuentaNueva();
        // The first school stays selected, so the new account A1002 joins the same school as the
        // saved one.
        assertEquals(0, ((Spinner) activity.findViewById(R.id.spinner_escuelas)).getSelectedItemPosition());
        agrega(activity, "A1002", "luis123");
        espera(activity::isFinishing);
        assertEquals(InicioActivity.class.getName(), siguiente(activity));
        assertTrue(session.isLoggedIn());
        assertEquals("A1002", session.getUserDetails().getIdUsuario());
        assertEquals(server.dominio(1), session.getUserDetails().getDominio());
        assertEquals(2, session.getListaUsuarios().size());

        // Opening a screen from the drawer and the drawer again checks that the new account's name
        // reaches the menu.
        InicioActivity inicio = menu("Publicaciones");
        abreMenu(inicio);
        assertTrue(textos(pantalla(inicio)).contains("Luis Torres"));
    }
}
