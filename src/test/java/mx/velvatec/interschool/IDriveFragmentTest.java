/*
 * Checks the iDrive screen against the test server: listing the account's files, downloading one
 * by tapping it, deleting after confirmation, and showing the server's error, the unknown-account
 * error and the empty text. lista waits until the screen's list exists and has replaced its
 * loading text. confirmacion waits for the newest dialog. Together they make each test act only
 * after the answer it needs.
 */
package mx.velvatec.interschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import mx.velvatec.interschool.domain.Usuario;
import mx.velvatec.interschool.io.RestAPIGenerator;

@RunWith(RobolectricTestRunner.class)
public class IDriveFragmentTest extends ConServidor {

    private RecyclerView lista(InicioActivity activity) throws Exception {
        // The list view may not exist right after the menu choice, so the null check comes before
        // its texts are read.
        espera(() -> activity.findViewById(R.id.lista_archivos_idrive) != null
                && !textos(activity.findViewById(R.id.lista_archivos_idrive)).contains(activity.getString(R.string.cargando)));
        return activity.findViewById(R.id.lista_archivos_idrive);
    }

    private static AlertDialog confirmacion() throws Exception {
        espera(() -> ShadowDialog.getLatestDialog() != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void listaLosArchivosYTocarUnoLoDescarga() throws Exception {
        sesion(cuenta(1, "A1001", "ana123"));
        RecyclerView lista = lista(menu("iDrive"));
        assertEquals("Calendario escolar\n20/08/2025 12:00\n", textos(lista));
        clic(lista, "Calendario escolar");
        File descarga = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "calendario.txt");
        // The download is written in the background, so the test waits until the file has content
        // before reading it.
        espera(() -> descarga.length() > 0);
        assertEquals("Calendario escolar 2025-2026.", new String(Files.readAllBytes(descarga.toPath()), "UTF-8"));
    }

    @Test
    public void eliminarPideConfirmacionBorraYQuitaLaFila() throws Exception {
        sesion(cuenta(1, "A1001", "ana123"));
        InicioActivity activity = menu("iDrive");
        RecyclerView lista = lista(activity);
        lista.getChildAt(0).findViewById(R.id.img_eliminar_idrive).performClick();
        AlertDialog dialogo = confirmacion();
        assertTrue(textos(dialogo.getWindow().getDecorView()).contains("¿Eliminar el archivo (Calendario escolar)?"));
        // The positive button confirms the delete; the toast then shows it succeeded, and the row
        // is gone.
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperaToast(activity.getString(R.string.archivoEliminado));
        assertEquals(0, lista.getAdapter().getItemCount());
        // Asks the server through the same REST client, to check that the file is gone there and
        // not only from the adapter.
        assertTrue(RestAPIGenerator.getPublicaciones(server.dominio(1)).getFiles("A1001").execute().body().isEmpty());
    }

    @Test
    public void elErrorDelServidorSeMuestra() throws Exception {
        sesion(cuenta(1, "A1001", "ana123"));
        InicioActivity activity = menu("iDrive");
        RecyclerView lista = lista(activity);
        // Deleting the file directly on the server first makes the app's own delete fail, so the
        // server's message is shown and the row stays.
        RestAPIGenerator.getPublicaciones(server.dominio(1)).deleteFileIDrive("A1001", "calendario.txt").execute();
        lista.getChildAt(0).findViewById(R.id.img_eliminar_idrive).performClick();
        confirmacion().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperaToast("El archivo no está en iDrive");
        assertEquals(1, lista.getAdapter().getItemCount());
    }

    @Test
    public void unaCuentaQueElServidorNoConoceMuestraLaVistaDeError() throws Exception {
        Usuario desconocida = cuenta(1, "A1001", "ana123");
        // The school's server answers an account it no longer knows with an HTTP error status.
        desconocida.setIdUsuario("A9999");
        sesion(desconocida);
        InicioActivity activity = menu("iDrive");
        // The error text replaces the file rows, so it is the list's only text.
        assertEquals(activity.getString(R.string.error) + "\n", textos(lista(activity)));
    }

    @Test
    public void sinArchivosMuestraElTextoVacio() throws Exception {
        sesion(cuenta(1, "A1002", "luis123"));
        InicioActivity activity = menu("iDrive");
        // An account with no files shows only the empty-list text.
        assertEquals(activity.getString(R.string.viewVacioIDrive) + "\n", textos(lista(activity)));
    }
}
