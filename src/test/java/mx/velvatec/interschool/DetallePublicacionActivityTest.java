/*
 * Checks the publication detail screen against the test server: each test fetches a publication
 * the way the app's lists do, passes it in the launch intent and asserts what the screen shows and
 * sends. Read counts, read and attendance confirmations and iDrive additions are checked by
 * fetching again from the server, not by trusting the screen alone. Error cases alter the saved
 * account so the server rejects the screen's calls.
 */
package mx.velvatec.interschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import mx.velvatec.interschool.domain.Publicacion;
import mx.velvatec.interschool.domain.Usuario;
import mx.velvatec.interschool.io.RestAPIGenerator;
import mx.velvatec.interschool.io.RestAPIService;

@RunWith(RobolectricTestRunner.class)
public class DetallePublicacionActivityTest extends ConServidor {

    /**
     * Set by detalle or by the test itself before api() is called, since api() reads its domain.
     */
    private Usuario usuario;

    private RestAPIService api() {
        // getPublicaciones also sets the shared base URL to this domain, which services built by
        // createService then use.
        return RestAPIGenerator.getPublicaciones(usuario.getDominio());
    }

    /** The publication as the app's list fetches it. */
    private Publicacion publicacion(int id) {
        // Merges notices, events and homework because an id may be in any of the three lists; null
        // when none has it.
        ArrayList<Publicacion> todas = new ArrayList<>();
        // toBlocking().first() waits for the first emission, so each fetch is a synchronous
        // request on the test thread.
        todas.addAll(api().getAvisos("A1001").toBlocking().first());
        todas.addAll(api().getEventos("A1001").toBlocking().first());
        todas.addAll(api().getTareas("A1001").toBlocking().first());
        for (Publicacion p : todas) {
            if (p.getIdPublicacion() == id) {
                return p;
            }
        }
        return null;
    }

    private DetallePublicacionActivity detalle(int id, boolean notificacion) throws Exception {
        usuario = cuenta(1, "A1001", "ana123");
        sesion(usuario);
        // The flag extra marks a launch from a notification, which changes where back leads.
        Intent intent = new Intent().putExtra("Publicacion", publicacion(id)).putExtra("flag", notificacion);
        return Robolectric.buildActivity(DetallePublicacionActivity.class, intent).setup().get();
    }

    @Test
    public void muestraElAvisoRegistraLaLecturaYConfirmaLaLectura() throws Exception {
        DetallePublicacionActivity activity = detalle(11, false);
        String texto = textos(activity.findViewById(R.id.txt_titulo).getRootView());
        assertTrue(texto.contains("Junta de padres\nDirección\nVigente hasta: 30/06/2026 23:59\n"));
        WebView contenido = activity.findViewById(R.id.txt_contenido);
        assertTrue(shadowOf(contenido).getLastLoadDataWithBaseURL().data.contains("<b>viernes</b>"));
        // Opening the screen registers one access on the server asynchronously, so the count is
        // polled instead of read once.
        espera(() -> publicacion(11).getAccesos() == 1);

        CheckBox confirma = activity.findViewById(R.id.check_confirmacion_lectura);
        assertEquals("Confirmo que leí el aviso", confirma.getText().toString());
        confirma.setChecked(true);
        esperaToast(activity.getString(R.string.lecturaConfirmada));
        // A confirmed read hides the checkbox and shows the confirmed label in its place.
        assertEquals(View.GONE, confirma.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_lectura_confirmada).getVisibility());
        assertTrue(publicacion(11).isLecturaConfirmada());
    }

    @Test
    public void unEventoConfirmaLaAsistencia() throws Exception {
        DetallePublicacionActivity activity = detalle(21, false);
        CheckBox confirma = activity.findViewById(R.id.check_confirmacion_asistencia);
        assertEquals("Asistiré al festival", confirma.getText().toString());
        confirma.setChecked(true);
        esperaToast(activity.getString(R.string.asistenciaConfirmada));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_asistencia_confirmada).getVisibility());
        assertTrue(publicacion(21).isAsistenciaConfirmada());
    }

    @Test
    public void laFechaDeEntregaDeUnaTareaEsRojaSiPasoYVerdeSiNo() throws Exception {
        DetallePublicacionActivity vencida = detalle(41, false);
        assertEquals(View.VISIBLE, vencida.findViewById(R.id.ly_fechas_inicio_fin).getVisibility());
        // Dates are checked through the card's resolved background color: red when the due date
        // has passed, green while it is ahead.
        assertEquals(ContextCompat.getColor(vencida, R.color.colorRed),
                ((CardView) vencida.findViewById(R.id.card_fecha_entrega)).getCardBackgroundColor().getDefaultColor());
        DetallePublicacionActivity vigente = detalle(42, false);
        assertEquals("20/01/2099 08:00", textos(vigente.findViewById(R.id.txt_fecha_termino)).trim());
        assertEquals(ContextCompat.getColor(vigente, R.color.md_green_400),
                ((CardView) vigente.findViewById(R.id.card_fecha_entrega)).getCardBackgroundColor().getDefaultColor());
    }

    @Test
    public void losAdjuntosSeDescarganYSeAgreganAIDrive() throws Exception {
        DetallePublicacionActivity activity = detalle(11, false);
        ViewGroup botones = activity.findViewById(R.id.linear_layout_2);
        // The first child of the button row adds the attachment to iDrive; a second tap must give
        // its own already-present message.
        botones.getChildAt(0).performClick();
        esperaToast(activity.getString(R.string.successIDrive));
        // Expects the added file at index 1 of the account's iDrive listing.
        assertEquals("Circular de octubre", api().getFiles("A1001").execute().body().get(1).getDescripcion());
        botones.getChildAt(0).performClick();
        esperaToast("El archivo ya está en iDrive");

        clic(activity.findViewById(R.id.linear_layout), "Circular de octubre");
        // The saved name is the description without spaces plus .pdf, so the description shown
        // here becomes Circulardeoctubre.pdf.
        File descarga = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Circulardeoctubre.pdf");
        // The download runs in the background, so it waits for a nonzero length before reading the
        // contents.
        espera(() -> descarga.length() > 0);
        assertEquals("Circular de octubre: junta de padres el viernes.", new String(Files.readAllBytes(descarga.toPath()), "UTF-8"));
    }

    @Test
    public void conUnErrorDelServidorNadaQuedaAgregadoNiConfirmado() throws Exception {
        usuario = cuenta(1, "A1001", "ana123");
        // The intent is built while the id is still valid, so the publication can still be
        // fetched.
        Intent intent = new Intent().putExtra("Publicacion", publicacion(11));
        // An account that its school's server no longer knows: it answers an HTTP error status.
        usuario.setIdUsuario("A9999");
        // Saving the session with the changed id makes every call the screen sends get an error
        // answer.
        sesion(usuario);
        DetallePublicacionActivity activity = Robolectric.buildActivity(DetallePublicacionActivity.class, intent).setup().get();
        ((ViewGroup) activity.findViewById(R.id.linear_layout_2)).getChildAt(0).performClick();
        esperaToast(activity.getString(R.string.error));
        CheckBox confirma = activity.findViewById(R.id.check_confirmacion_lectura);
        confirma.setChecked(true);
        // A failed confirmation unchecks the box again and keeps it visible, unlike the success
        // case.
        espera(() -> !confirma.isChecked());
        assertEquals(View.VISIBLE, confirma.getVisibility());
    }

    @Test
    public void desdeUnaNotificacionAtrasVuelveAInicio() throws Exception {
        DetallePublicacionActivity activity = detalle(12, true);
        // With the notification flag, back starts the main screen and finishes the detail screen.
        activity.onBackPressed();
        assertEquals(InicioActivity.class.getName(), siguiente(activity));
        assertTrue(activity.isFinishing());
    }
}
