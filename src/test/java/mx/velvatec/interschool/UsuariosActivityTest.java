/*
 * Checks the two account list screens built on a RecyclerView. UsuariosActivity, shown after
 * logout, lists saved accounts and leads to sign-in, to a new account, or home.
 * ManageUsuariosActivity marks the active account, and the second test checks that the mark does
 * not stick to a reused row.
 */
package mx.velvatec.interschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mx.velvatec.interschool.domain.Usuario;

@RunWith(RobolectricTestRunner.class)
public class UsuariosActivityTest extends ConServidor {

    @Test
    public void listaLasCuentasYAbreSuInicioDeSesionOLaCuentaNueva() throws Exception {
        // Both accounts stay saved, but the logout leaves none active, which is the state
        // UsuariosActivity lists.
        sesion(cuenta(1, "A1001", "ana123"), cuenta(2, "V2001", "marta123")).logoutUser();
        UsuariosActivity activity = Robolectric.buildActivity(UsuariosActivity.class).setup().get();
        RecyclerView lista = activity.findViewById(R.id.lista_usuarios);
        espera(() -> lista.getChildCount() == 2);
        // Each row shows name, id and an empty third line, because no account is active.
        assertEquals("Ana Torres\nA1001\n\nMarta Ruiz\nV2001\n\n", textos(lista));

        // Tapping a row must open IniciarSesionActivity carrying that account's Usuario.
        clic(lista, "Marta Ruiz");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(IniciarSesionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("V2001", ((Usuario) next.getSerializableExtra("Usuario")).getIdUsuario());

        toca(activity.findViewById(R.id.ic_agregar_usuario));
        assertEquals(CuentaNuevaActivity.class.getName(), siguiente(activity));

        activity.onBackPressed();
        // Back leaves for the home screen instead of returning to a previous screen.
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void unaFilaRecicladaNoConservaLaMarcaDeLaCuentaActiva() throws Exception {
        // No logout here, so the first account is the active one.
        sesion(cuenta(1, "A1001", "ana123"), cuenta(2, "V2001", "marta123"));
        ManageUsuariosActivity activity = Robolectric.buildActivity(ManageUsuariosActivity.class).setup().get();
        RecyclerView lista = activity.findViewById(R.id.lista_usuarios);
        espera(() -> lista.getChildCount() == 2);
        RecyclerView.ViewHolder activa = lista.getChildViewHolder(lista.getChildAt(0));
        assertEquals("Ana Torres\nA1001\nCuenta activa\n", textos(activa.itemView));
        // The row of the active account, bound again to another account as a scrolled list does.
        lista.getAdapter().bindViewHolder(activa, 1);
        assertEquals("Marta Ruiz\nV2001\n\n", textos(activa.itemView));
        // Rebinding must clear both the "Cuenta activa" text and the row's background.
        assertEquals(null, activa.itemView.getBackground());
    }
}
