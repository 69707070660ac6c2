package mx.velvatec.interschool;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pushwoosh.internal.utils.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import mx.velvatec.interschool.domain.Usuario;
import mx.velvatec.interschool.io.RestAPIGenerator;
import mx.velvatec.interschool.utils.CryptoService;
import standin.SchoolServer;

/**
 * Base of the tests that run against the stand-in server with the sample data; it points the
 * admin server and push API settings at it.
 */
public abstract class ConServidor {
    protected SchoolServer server;

    @Before
    public void arrancaServidor() throws Exception {
        // Downloads under the external storage root, as on a device, in one folder for every test
        // (FileProvider keeps the roots it read once), emptied before each one.
        File almacenamiento = new File("target/almacenamiento").getAbsoluteFile();
        File[] descargas = new File(almacenamiento, Environment.DIRECTORY_DOWNLOADS).listFiles();
        for (int i = 0; descargas != null && i < descargas.length; i++) {
            descargas[i].delete();
        }
        ShadowEnvironment.setExternalStorageDirectory(almacenamiento.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(almacenamiento.toPath());
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
        server = SchoolServer.start(System.getProperty("standin.data", "stubs/sample-data.json"), 0);
        System.setProperty(RestAPIGenerator.ADMIN_URL_PROPERTY, server.adminUrl());
        System.setProperty(AppConfig.REQUEST_URL_PROPERTY, server.pushUrl());
    }

    @After
    public void detieneServidor() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, while the app's calls finish. */
    protected static void espera(Callable<Boolean> condicion) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condicion.call()) {
                return;
            }
            Thread.sleep(10);
        }
        assertTrue("timed out", condicion.call());
    }

    /** Signs in on the stand-in as the app does and returns the account it answers. */
    protected Usuario cuenta(int escuela, String id, String contrasena) throws Exception {
        String hash = CryptoService.SHA1(CryptoService.Md5Digest(contrasena));
        Usuario u = RestAPIGenerator.getPublicaciones(server.dominio(escuela)).Login(id, hash).execute().body();
        u.setDominio(server.dominio(escuela));
        return u;
    }

    /** Saves the accounts as signed in, the first one active. */
    protected SessionManager sesion(Usuario... usuarios) {
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        session.createLoginSession(usuarios[0]);
        for (int i = 1; i < usuarios.length; i++) {
            session.agregarUsuario(usuarios[i]);
        }
        return session;
    }

    protected static String siguiente(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Opens the drawer that holds the menu; Robolectric draws nothing, so without its slide. */
    protected static void abreMenu(Activity activity) throws Exception {
        ViewGroup content = activity.findViewById(android.R.id.content);
        ((DrawerLayout) content.getChildAt(0)).openDrawer(GravityCompat.START, false);
        espera(() -> textos(content).contains("Cerrar sesión"));
    }

    /** Opens the drawer and picks one of its items. */
    protected static void elige(Activity activity, String item) throws Exception {
        abreMenu(activity);
        clic(pantalla(activity), item);
    }

    /** Starts the main screen and picks a drawer item. */
    protected static InicioActivity menu(String item) throws Exception {
        InicioActivity activity = Robolectric.buildActivity(InicioActivity.class).setup().get();
        elige(activity, item);
        return activity;
    }

    protected static View pantalla(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Fills in the id and password fields of a sign-in screen and taps its button. */
    protected static void ingresa(Activity activity, String id, String contrasena, int boton) {
        ((EditText) activity.findViewById(R.id.txt_idUsuario)).setText(id);
        ((EditText) activity.findViewById(R.id.txt_password)).setText(contrasena);
        activity.findViewById(boton).performClick();
    }

    /** Taps a view that reacts to touch events rather than clicks: a press, then its lifting. */
    protected static void toca(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Taps the visible view that shows the text, as a user would: its clickable row or button. */
    protected static void clic(View root, String texto) {
        View view = busca(root, texto);
        assertTrue("no view shows " + texto, view != null);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View busca(View view, String texto) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && texto.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View encontrada = busca(((ViewGroup) view).getChildAt(i), texto);
            if (encontrada != null) {
                return encontrada;
            }
        }
        return null;
    }

    /** Waits for the toast that the app shows, on the main thread or from its worker threads. */
    protected static void esperaToast(String texto) throws Exception {
        espera(() -> texto.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The texts of the visible TextViews under a view, joined by new lines. */
    protected static String textos(View view) {
        StringBuilder texto = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            texto.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texto.append(textos(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texto.toString();
    }
}
