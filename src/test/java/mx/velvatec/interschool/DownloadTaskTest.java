/*
 * Runs DownloadTask against files on the test server and checks both the file it leaves in
 * Downloads and the notification with id 1 that reports progress and the end state. Progress texts
 * are collected by overriding onProgressUpdate, and each test waits until the notification shows
 * its final text before asserting.
 */
package mx.velvatec.interschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mx.velvatec.interschool.utils.DownloadTask;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest extends ConServidor {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> avisos = new ArrayList<>();

    /** Runs the download as the app does, keeping the text the notification showed at each step. */
    private void descarga(String nombre, String archivo, String fin) throws Exception {
        DownloadTask task = new DownloadTask(app, nombre) {
            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
                // Read after the super call, so each entry is the text the notification holds once
                // that progress step was applied.
                avisos.add(texto());
            }
        };
        task.execute("http://" + server.dominio(1) + "/files/" + archivo);
        espera(() -> fin.equals(texto()));
    }

    private String texto() {
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        // Null until the task posts its first notification, so the wait can poll from the start.
        return notification == null ? null : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void guardaEnDescargasSinEspaciosYMuestraElProgreso() throws Exception {
        descarga("guia del ensayo.txt", "guia-ensayo.txt", "Descarga Completa");
        File archivo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "guiadelensayo.txt");
        // Compares byte lengths because accented letters in the served text take two UTF-8 bytes
        // each.
        assertEquals("Guía: introducción, desarrollo y conclusión.".getBytes("UTF-8").length, archivo.length());
        assertEquals("Descargando...100%", avisos.get(avisos.size() - 1));
    }

    @Test
    public void rechazaUnNombreFueraDeDescargas() throws Exception {
        File descargas = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File fuera = new File(descargas.getParentFile(), "fuera.txt");
        fuera.delete();
        // A name with a parent segment must not leave Downloads: the task ends in error before any
        // progress step, and nothing is written beside the folder.
        descarga("../fuera.txt", "calendario.txt", "Error en la descarga");
        assertFalse(fuera.exists());
        assertTrue(avisos.isEmpty());
    }

    @Test
    public void unArchivoQueElServidorNoTieneDaErrorYNadaQueAbrir() throws Exception {
        descarga("falta.txt", "falta.txt", "Error en la descarga");
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        // A failed download leaves no content intent, so tapping the notification opens nothing.
        assertEquals(null, notification.contentIntent);
    }
}
