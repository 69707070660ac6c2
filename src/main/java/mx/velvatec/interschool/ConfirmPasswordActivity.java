/*
 * Asks for a password before removing a stored account from the session. onCreate reads the
 * account and its list position from the intent extras. The button runs eliminarCuenta: it reads
 * and hashes the typed password into contrasena, then validaContrasena checks it with a Login call
 * against the account's own domain. On a response without a recognised error, eliminaTodasCuentas
 * removes the account locally and the screen moves to another activity, clearing what sits above
 * it.
 */
package mx.velvatec.interschool;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import mx.velvatec.interschool.domain.Usuario;
import mx.velvatec.interschool.io.RestAPIGenerator;
import mx.velvatec.interschool.utils.CryptoService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class ConfirmPasswordActivity extends AppCompatActivity {

    TextView usuarioEliminar;
    AppCompatButton btnEliminarCuenta;
    private TextInputEditText contrasenaText;
    private String contrasena;
    private Usuario usuarioElim;
    private SessionManager session;
    /**
     * Index of the account in the session's stored list, passed to session.eliminarUsuario.
     */
    private int posicion;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setTheme(R.style.Theme_Interschool);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_password);

        addToolbar();

        session = new SessionManager(getApplicationContext());

        Bundle b = getIntent().getExtras();
        // Both extras are required: the caller must put a Usuario under "UsuarioEliminar" and an
        // int under "posicion".
        usuarioElim = (Usuario) b.getSerializable("UsuarioEliminar");
        posicion = b.getInt("posicion");

        usuarioEliminar = (TextView) findViewById(R.id.usuario_eliminar);
        contrasenaText = (TextInputEditText) findViewById(R.id.txt_password_confirm);
        btnEliminarCuenta = (AppCompatButton) findViewById(R.id.btn_eliminar_cuenta);

        usuarioEliminar.setText("NOMBRE: " + usuarioElim.getNombreUsuario());

        btnEliminarCuenta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                eliminarCuenta();
            }
        });
    }

    private void eliminarCuenta() {
        // esVaciaContrasena must run first: besides the empty check, it stores the hashed password
        // that validaContrasena sends.
        if (!esVaciaContrasena()) {
            validaContrasena();
        }
    }

    private void validaContrasena() {

        // Not cancelable, so the user cannot act until the callback dismisses it.
        final ProgressDialog pg = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
        pg.setIndeterminate(true);
        pg.setCancelable(false);
        pg.setCanceledOnTouchOutside(false);
        pg.setMessage(getResources().getString(R.string.eliminandoCuenta));
        pg.show();

        String dominio = session.getUserDetails().getDominio();

        // The login always goes to the removed account's domain; the session domain is kept only
        // when it already equals that domain.
        if (!usuarioElim.getDominio().equals(dominio) )
            dominio = usuarioElim.getDominio();
        Call<Usuario> call = RestAPIGenerator.getPublicaciones(dominio).Login(usuarioElim.getIdUsuario(), contrasena);

        call.enqueue(new Callback<Usuario>() {
            @Override
            public void onResponse(Call<Usuario> call, Response<Usuario> response) {


                Usuario userResponse = response.body();
                // A response with no body, as on an HTTP error status, is handled as a failure.
                if (userResponse == null) {
                    // Sent through onFailure, so the dialog is dismissed and the generic error is
                    // shown.
                    onFailure(call, new HttpException(response));
                    return;
                }
                // ERROR_AUTH shows the invalid-password message and Error shows the generic one.
                // Any other error value, or none, counts as a confirmed password.
                if (userResponse.getError() != null && (userResponse.getError().equalsIgnoreCase("ERROR_AUTH") || userResponse.getError().equalsIgnoreCase("Error"))) {
                    pg.dismiss();
                    if (userResponse.getError().equals("ERROR_AUTH"))
                        Toast.makeText(ConfirmPasswordActivity.this, ConfirmPasswordActivity.this.getResources().getString(R.string.contrasenaInvalida), Toast.LENGTH_SHORT).show();
                    else if (userResponse.getError().equals("Error"))
                        Toast.makeText(ConfirmPasswordActivity.this, ConfirmPasswordActivity.this.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();

                } else {
                    pg.dismiss();

                    // true means no stored accounts remain, so the user goes to
                    // EscuelaBusquedaActivity; otherwise to InicioActivity.
                    if ( eliminaTodasCuentas() )
                        goToBusquedaActivity();
                    else
                        goToInicioActivity();
                }

            }

            @Override
            public void onFailure(Call<Usuario> call, Throwable t) {
                pg.dismiss();
                Toast.makeText(ConfirmPasswordActivity.this, ConfirmPasswordActivity.this.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                t.printStackTrace();
            }
        });
    }

    /**
     * Removes the account at posicion. It returns true only when that was the logged-in account
     * and no others remain, after logging out. If the active account is removed and others remain,
     * the first in the list becomes the logged-in user.
     */
    private boolean eliminaTodasCuentas() {

        Usuario usuarioActivo = session.getUserDetails();

        boolean nolista = false;


        if (usuarioActivo.getIdUsuario().equals(usuarioElim.getIdUsuario())) {

            session.eliminarUsuario(posicion);

            ArrayList<Usuario> usuarios = session.getListaUsuarios();

            if (!usuarios.isEmpty()) {

                Usuario nuevo = usuarios.get(0);
                session.loginSession(nuevo);

            } else {
                nolista= true;
                session.logoutSession();
            }

        } else {
            session.eliminarUsuario(posicion);
        }
        return nolista;
    }

    private void goToInicioActivity() {
        Intent i = new Intent(this, InicioActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // CLEAR_TOP with NEW_TASK drops activities above the target, and finish removes this
        // screen as well.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        finish();
    }

    private void goToBusquedaActivity() {
        Intent i = new Intent(this, EscuelaBusquedaActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        finish();
    }

    private boolean esVaciaContrasena() {
        boolean accountVacia = false;
        // Side effect: contrasena is left holding the value to send, the SHA1 of the Md5Digest of
        // the input, as CryptoService computes them.
        contrasena = contrasenaText.getText().toString();

        if (contrasena.isEmpty()) {
            Toast.makeText(this, getResources().getString(R.string.pedirContrasena), Toast.LENGTH_SHORT).show();
            accountVacia = true;
        } else {

            try {
                contrasena = CryptoService.SHA1(CryptoService.Md5Digest(contrasena));
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return accountVacia;
    }

    private void addToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_confirma_password);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        // Shows the up arrow, which onOptionsItemSelected handles as home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean flag = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow closes this screen without removing anything.
                finish();
                break;
            default:
                flag = super.onOptionsItemSelected(item);
        }

        return flag;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returns true without inflating a menu, so no items are added.
        return true;
    }
}
