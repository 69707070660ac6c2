package mx.velvatec.interschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mx.velvatec.interschool.ui.fragments.PrincipalFragment;

@RunWith(RobolectricTestRunner.class)
public class InicioActivityTest extends ConServidor {

    @Test
    public void sinCuentasGuardadasAbreBusquedaDeEscuela() {
        InicioActivity activity = Robolectric.buildActivity(InicioActivity.class).setup().get();
        assertEquals(EscuelaBusquedaActivity.class.getName(), siguiente(activity));
    }

    @Test
    public void conSesionMuestraPublicaciones() throws Exception {
        sesion(cuenta(1, "A1001", "ana123"), cuenta(2, "V2001", "marta123"));
        final InicioActivity activity = Robolectric.buildActivity(InicioActivity.class).setup().get();
        espera(() -> textos(activity.getWindow().getDecorView()).contains("Junta de padres"));
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.contenedor_principal);
        assertTrue(fragment instanceof PrincipalFragment);
        System.out.println(textos(activity.getWindow().getDecorView()));
    }
}
