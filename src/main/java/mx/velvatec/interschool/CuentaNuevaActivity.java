/*
 * Adds another account to the session. The user picks a school from a spinner that a REST call
 * fills, types a user id and password, and the app logs in against the chosen school's domain.
 * obtenerEscuelas loads the list asynchronously, and showEscuelasSpinner builds the adapter, whose
 * selection listener stores the school's domain and logo in fields. On a button press, validaDatos
 * reads and hashes the credentials into fields, then autenticaUsuario repoints the API base URL
 * and runs a blocking login on a worker thread. A successful login is stored in SessionManager as
 * an added and active user before the app moves to InicioActivity.
 */
package mx.velvatec.interschool;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import mx.velvatec.interschool.domain.EscuelaImplementation;
import mx.velvatec.interschool.domain.Usuario;
import mx.velvatec.interschool.io.RestAPIGenerator;
import mx.velvatec.interschool.io.RestAPIService;
import mx.velvatec.interschool.utils.CryptoService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Pantalla para crear una nueva cuenta asociada a otra organización/dominio
 */

public class CuentaNuevaActivity extends AppCompatActivity {

    AppCompatButton btnNuevaCuenta;
    /**
     * Gives access to the stored accounts; it is read when the spinner is built and written after
     * a successful login.
     */
    private SessionManager session;
    /**
     * Written by the login worker thread with the server's answer; it holds no value until the
     * first login attempt returns.
     */
    private Usuario nuevoUsuario;
    private String idUsuario;
    /**
     * Holds the typed password only briefly; validaDatos overwrites it with its hash, so the login
     * call sends the hash, not the typed text.
     */
    private String contrasena;
    private Spinner spinner;
    /**
     * Filled by the obtenerEscuelas callback; the spinner positions index straight into this list.
     */
    private ArrayList<EscuelaImplementation.Escuela> escuelas;
    /**
     * Set only by the spinner's selection listener, so login uses whatever school is selected when
     * the button is pressed.
     */
    private String dominio;
    private String logoEscuela;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the inflated views pick
        // it up.
        setTheme(R.style.Theme_Interschool);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cuenta_nueva);
        addToolbar();
        session = new SessionManager(getApplicationContext());
        btnNuevaCuenta = (AppCompatButton) findViewById(R.id.btn_nuevaCuenta);
        spinner =(Spinner) findViewById(R.id.spinner_escuelas);
        // The request is asynchronous, so the spinner stays empty until the response arrives.
        obtenerEscuelas(); // Obtiene lista de escuelas

        btnNuevaCuenta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Login
                autenticaUsuario();
            }
        });
    }

    /** Realiza la autenticacion del usuario
     *
     */
    public void autenticaUsuario() {
        // The dialog cannot be dismissed by the user, so it stays up until one of the worker
        // thread's branches calls dismiss.
        final ProgressDialog pg = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
        pg.setIndeterminate(true);
        pg.setCancelable(false);
        pg.setCanceledOnTouchOutside(false);
        pg.setMessage(getResources().getString(R.string.autenticando));
        //Validar los datos
        if (validaDatos()) {
            pg.show();
            // The base URL must change before createService runs, so that the service built on the
            // worker thread targets the selected school's domain.
            RestAPIGenerator.changeAPIBaseUrl(dominio); // Configuramos la captura dinámica del dominio de la nueva cuenta
            // Inicia autenticar usuario
            new Thread(new Runnable() {
                public void run() {
                    RestAPIService apiService = RestAPIGenerator.createService (RestAPIService.class, idUsuario, contrasena);
                    Call<Usuario> call = apiService.Login(idUsuario, contrasena);
                    try {
                        nuevoUsuario = call.execute().body();
                        // Sin cuerpo, como en un estado HTTP de error: se trata como falla de red
                        if (nuevoUsuario == null)
                            throw new IOException("Respuesta sin cuerpo");
                        System.out.println("Usuario " + nuevoUsuario);
                        System.out.println("DOMINIO " + dominio);
                        // A non-null error field means the server rejected the login. "ERROR_AUTH"
                        // shows the bad-data message and "Error" shows the generic one. Any other
                        // error text only dismisses the dialog.
                        if (nuevoUsuario.getError() != null) {
                            pg.dismiss();
                                if (nuevoUsuario.getError().equalsIgnoreCase("ERROR_AUTH"))
                                    muestraMensaje(getResources().getString(R.string.errorDatos));
                                else if(nuevoUsuario.getError().equalsIgnoreCase("Error"))
                                    muestraMensaje(getResources().getString(R.string.error));
                        } else {
                            pg.dismiss();
                            // Setteamos el dominio y el url del logo de la escuela al nuevo usuario
                            nuevoUsuario.setDominio(dominio);
                            nuevoUsuario.setUrlLogoEscuela(logoEscuela);
                            // Agregar Nuevo usuario a la sesión
                            session.agregarUsuario(nuevoUsuario);
                            session.loginSession(nuevoUsuario);
                            goToInicioActivity();
                        }
                    } catch (IOException e) {
                        pg.dismiss();
                        muestraMensaje(getResources().getString(R.string.error));
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /** Nos vamos al Activity de Inicio
     *
     */
    public void goToInicioActivity() {
        Intent intent = new Intent(this, InicioActivity.class);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so Back from InicioActivity does not
        // return here.
        finish();

    }

    /** Obtiene y valida los datos para hacer el login
     *
     */
    public boolean validaDatos() {
        // Stays false unless both fields are filled, so pressing the button with an empty field
        // only shows a prompt.
        boolean validado = false;
        TextInputEditText txtIdUsuario = (TextInputEditText) findViewById(R.id.txt_idUsuario);
        TextInputEditText txtIdContrasena = (TextInputEditText) findViewById(R.id.txt_password);
        // The fields are re-read on every call, so a second press hashes the freshly typed text,
        // not the earlier hash.
        idUsuario = txtIdUsuario.getText().toString();
        contrasena = txtIdContrasena.getText().toString();

        if (idUsuario.isEmpty()) {
            muestraMensaje(getResources().getString(R.string.pedirUsuario));
        } else if (contrasena.isEmpty()) {
            muestraMensaje(getResources().getString(R.string.pedirContrasena));
        } else if ((!idUsuario.isEmpty()) && (!contrasena.isEmpty())) {
            try {
                // The stored value is the SHA1 of the MD5 digest of the typed password.
                contrasena = (CryptoService.SHA1(CryptoService.Md5Digest(contrasena)));
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            validado = true;
        }
        return validado;
    }

    /**
     * Obtener Escuelas implentadas con su respectivo logotipo y dominio para realizar las consultas
     */
    private void obtenerEscuelas(){
        Call<EscuelaImplementation> call = RestAPIGenerator.getApiEscuelas().getEscuelas();
        call.enqueue(new Callback<EscuelaImplementation>() {
            @Override
            public void onResponse(Call<EscuelaImplementation> call, Response<EscuelaImplementation> response) {
                // Retrofit delivers this callback on the main thread, so the spinner can be built
                // here directly.
                EscuelaImplementation eImplementation = response.body();
                // A response with no body, as on an HTTP error status, is handled as a failure.
                if (eImplementation == null) {
                    // Routing to onFailure reuses its stack trace and error toast; the spinner is
                    // left empty.
                    onFailure(call, new HttpException(response));
                    return;
                }
                escuelas= eImplementation.getEscuelas();
                showEscuelasSpinner();
            }
            @Override
            public void onFailure(Call<EscuelaImplementation> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(CuentaNuevaActivity.this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Método que crea adapter para spin, de escuelas implentadas.
     */
    private void showEscuelasSpinner(){
        int i = 0;
        int activo = 0;
        // The current session user is used to preselect that user's own school.
        Usuario u = session.getUserDetails();
        // Example: with three schools where the second one's domain matches the session user's
        // domain, items holds the three names and activo ends at 1. With no match, the first
        // school stays selected.
        String[] items = new String[escuelas.size()];
        for (EscuelaImplementation.Escuela escuela : escuelas) {
            items[i] = escuela.getEscuela();
            if(escuelas.get(i).getDominio().equalsIgnoreCase(u.getDominio()))
                activo=i;
            i++;
        }

        // The adapter positions match the escuelas list one to one, which is why the listener can
        // use the position as a list index.
        ArrayAdapter adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, items);
        spinner.setAdapter(adapter);
        spinner.setSelection(activo);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                System.out.println("Esc. Select: " + escuelas.get(i).getEscuela() + ":" + escuelas.get(i).getDominio());
                // These two fields are what autenticaUsuario later sends to RestAPIGenerator and
                // copies onto the new user.
                dominio = escuelas.get(i).getDominio(); // Capturamos el dominio de la escuela seleccionada
                logoEscuela = escuelas.get(i).getLogoPath(); // Capturamos la ruta del logotipo de la escuela selec...
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Agrega una toolbar
     */
    private void addToolbar() {
        // The toolbar is used as the action bar only if the layout contains it.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_nueva_cuenta);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        // The up arrow is handled in onOptionsItemSelected, where it simply finishes the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes this screen without saving anything.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated; returning true still lets the toolbar show with only the up arrow.
        return true;
    }

    /**
     * Muestra un mensaje al usuario
     *
     * @param msje Mensaje a mostrar
     */
    @SuppressWarnings("deprecation")
    public void muestraMensaje(final String msje) {
        // The toast is always posted through runOnUiThread, so this method can be called from the
        // login worker thread as well as from the UI thread.
        Thread thread = new Thread() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), msje, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
        thread.start();
    }

}
