/*
 * Checks the account statement screen against the test server, and the charge-row adapter on its
 * own. With server data, the app bar gets one tab per school cycle, the current cycle is
 * preselected and its charges are listed. An account with no enrollments gets a dialog instead.
 * The adapter test binds rows directly to check which fields and colors each charge status gets.
 */
package mx.velvatec.interschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import mx.velvatec.interschool.domain.Cargo;
import mx.velvatec.interschool.ui.adapter.CargoAdapter;

@RunWith(RobolectricTestRunner.class)
public class EstadoCuentaTest extends ConServidor {

    @Test
    public void unaPestanaPorCicloConElActualElegidoYSusCargos() throws Exception {
        sesion(cuenta(1, "A1001", "ana123"));
        InicioActivity activity = menu("Estado de cuenta");
        AppBarLayout appBar = activity.findViewById(R.id.appBar);
        // The tab layout joins the app bar as its second child once the cycles load, so the wait
        // checks the child count and the tab count before casting.
        espera(() -> appBar.getChildCount() == 2 && ((TabLayout) appBar.getChildAt(1)).getTabCount() == 2);
        TabLayout pestanas = (TabLayout) appBar.getChildAt(1);
        assertEquals("2024-2025", pestanas.getTabAt(0).getText());
        // Of the two tabs, position 1 is the cycle preselected as current; the earlier cycle sits
        // at position 0.
        assertEquals(1, pestanas.getSelectedTabPosition());
        View contenido = activity.findViewById(R.id.contenedor_principal);
        // Waiting for one balance text makes sure the selected cycle's charges are bound before
        // the full row is compared.
        espera(() -> textos(contenido).contains("Saldo: $2600.00"));
        // The due date arrives in year-month-day form and is shown after "Vence:" as
        // day/month/year.
        assertTrue(textos(contenido).contains("Colegiatura\nNoviembre\nPAGO PARCIAL\nVence: 10/11/2025\nSaldo: $1600.00\n"));
    }

    @Test
    public void sinInscripcionesMuestraElAviso() throws Exception {
        sesion(cuenta(1, "A1002", "luis123"));
        InicioActivity activity = menu("Estado de cuenta");
        espera(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialogo = ShadowDialog.getLatestDialog();
        assertTrue(textos(dialogo.getWindow().getDecorView()).contains(activity.getString(R.string.edoCuentaVacio)));
    }

    /**
     * Builds a charge where only the status and the due date vary, so any difference between rows
     * comes from those two fields.
     */
    private static Cargo cargo(String estatus, String vencimiento) {
        Cargo cargo = new Cargo();
        cargo.setConcepto("Colegiatura");
        cargo.setMes("Mayo");
        cargo.setEstatus(estatus);
        cargo.setFechaVencimiento(vencimiento);
        cargo.setTotalPagado("500.00");
        cargo.setSaldo("700.00");
        return cargo;
    }

    @Test
    public void losCargosPagadosMuestranElMontoYLosDemasElVencimientoYElSaldo() {
        CargoAdapter adapter = new CargoAdapter(RuntimeEnvironment.getApplication());
        adapter.addAll(new ArrayList<>(Arrays.asList(cargo("PAGADO", "2020-05-10"), cargo("PENDIENTE", "2020-05-10"), cargo("PAGO PARCIAL", "2099-05-10"))));
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        View[] filas = new View[3];
        for (int i = 0; i < 3; i++) {
            CargoAdapter.CargoHolder holder = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(holder, i);
            filas[i] = holder.itemView;
        }
        // A paid charge shows the amount paid in place of the due date and balance.
        assertEquals("Colegiatura\nMayo\nPAGADO\n$500.00\n", textos(filas[0]));
        assertEquals(color(R.color.colorGreen), texto(filas[0], R.id.estatus_cargo).getCurrentTextColor());
        assertEquals("Colegiatura\nMayo\nPENDIENTE\nVence: 10/05/2020\nSaldo: $700.00\n", textos(filas[1]));
        assertEquals(color(R.color.colorAccent), texto(filas[1], R.id.estatus_cargo).getCurrentTextColor());
        // A pending charge past its due date shows that date in red, while the partial-payment
        // row, due far in the future, shows it in green.
        assertEquals(color(R.color.colorRed), texto(filas[1], R.id.fecha_vencimiento_cargo).getCurrentTextColor());
        assertEquals(color(R.color.colorOrange), texto(filas[2], R.id.estatus_cargo).getCurrentTextColor());
        assertEquals(color(R.color.colorGreen), texto(filas[2], R.id.fecha_vencimiento_cargo).getCurrentTextColor());
    }

    private static TextView texto(View fila, int id) {
        return fila.findViewById(id);
    }

    private static int color(int id) {
        return ContextCompat.getColor(RuntimeEnvironment.getApplication(), id);
    }
}
