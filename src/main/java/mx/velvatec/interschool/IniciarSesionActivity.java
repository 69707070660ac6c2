/*
 * Login screen for either a school chosen earlier or a user already known. onCreate reads an
 * Escuela or a Usuario from the intent extras, points RestAPIGenerator at that domain and loads
 * the logo with Picasso. A button tap runs autenticarUsuario, which first calls validaDatos to
 * read and hash the credentials into fields and then runs the Login call synchronously on a worker
 * thread. Depending on the response it shows a toast, or stores the session through SessionManager
 * and opens InicioActivity. Toasts reach the screen through muestraMensaje, which posts them to
 * the main thread.
 */
package mx.velvatec.interschool;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import mx.velvatec.interschool.domain.EscuelaImplementation;
import mx.velvatec.interschool.domain.Usuario;
import mx.velvatec.interschool.io.RestAPIGenerator;
import mx.velvatec.interschool.io.RestAPIService;
import mx.velvatec.interschool.utils.CryptoService;

import retrofit2.Call;

public class IniciarSesionActivity extends AppCompatActivity {
    ImageView imagen;

    AppCompatButton btnLogin;
    private SessionManager session;

    private TextInputEditText idUsuarioText;
    private TextInputEditText contrasenaText;

    /**
     * Set by validaDatos from the input fields; contrasena then holds the hashed form that
     * autenticarUsuario sends.
     */
    private String idUsuario, contrasena;

    /**
     * Filled from the Usuario and Escuela intent extras; either may be null.
     */
    private Usuario usuarioPreselect;
    private EscuelaImplementation.Escuela escuela;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setTheme(R.style.Theme_Interschool);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iniciar_sesion);
        Bundle extras = getIntent().getExtras();
        escuela = (EscuelaImplementation.Escuela) extras.getSerializable("Escuela");
        usuarioPreselect = (Usuario) extras.getSerializable("Usuario");

        imagen = (ImageView)findViewById(R.id.img_inicio_sesion);

        btnLogin = (AppCompatButton)findViewById(R.id.btn_Login);
        idUsuarioText = (TextInputEditText)findViewById(R.id.txt_idUsuario);
        contrasenaText = (TextInputEditText)findViewById(R.id.txt_password);

        // A passed Escuela takes precedence over a preselected Usuario; with neither, no base URL
        // change or logo load happens here and the id field stays empty.
        if(escuela != null) {

            // This runs before autenticarUsuario creates its service, so the login request is
            // built after the domain switch.
            RestAPIGenerator.changeAPIBaseUrl(escuela.getDominio());

            Picasso.with(this)
                    .load(escuela.getLogoPath())
                    .into(imagen);
        } else if(usuarioPreselect != null) {

            RestAPIGenerator.changeAPIBaseUrl(usuarioPreselect.getDominio());
            System.out.println("dom "+usuarioPreselect.getDominio());
            // Prefills the id field with the preselected user's id.
            idUsuarioText.setText(usuarioPreselect.getIdUsuario());
            Picasso.with(this)
                    .load(usuarioPreselect.getUrlLogoEscuela())
                    .into(imagen);
        }

        TextView textLink = (TextView) findViewById(R.id.textView);
        textLink.setMovementMethod(LinkMovementMethod.getInstance());

        session = new SessionManager(getApplicationContext());

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                autenticarUsuario();
            }
        });
    }

    public void autenticarUsuario(){

        final ProgressDialog progressDialog = new ProgressDialog(IniciarSesionActivity.this,
                R.style.AppCompatAlertDialogStyle);

        progressDialog.setIndeterminate(true);
        // The user cannot close the dialog; only the dismiss calls on the worker thread close it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getResources().getString(R.string.iniciandoSesion));

        // validaDatos must run first: it shows its own toast on empty input and fills idUsuario
        // and contrasena, which the worker thread reads.
        if (validaDatos()) {
            progressDialog.show();

            // The Retrofit call uses execute, which blocks, so it runs off the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    RestAPIService apiService = RestAPIGenerator.createService(RestAPIService.class,idUsuario,contrasena);
                    Call<Usuario> call = apiService.Login(idUsuario,contrasena);

                    try{
                        //Ejecutamos
                        Usuario respuesta = call.execute().body();
                        // Sin cuerpo, como en un estado HTTP de error: se trata como falla de red
                        if (respuesta == null)
                            throw new IOException("Respuesta sin cuerpo");

                        // Only ERROR_AUTH and Error, in any letter case, count as a failed login;
                        // a null or any other error value takes the success branch.
                        if(respuesta.getError()!=null && ( respuesta.getError().equalsIgnoreCase("ERROR_AUTH")
                                                            || respuesta.getError().equalsIgnoreCase("Error") )
                                ) {
                            progressDialog.dismiss();
                            if (respuesta.getError().equalsIgnoreCase("ERROR_AUTH"))
                                muestraMensaje(getResources().getString(R.string.errorDatos));
                            else if (respuesta.getError().equalsIgnoreCase("Error"))
                                muestraMensaje(getResources().getString(R.string.error));

                        }else{
                            progressDialog.dismiss();
                            // For a chosen school, the response user is saved after the school's
                            // domain and logo path are copied into it; for a preselected user,
                            // that stored Usuario is used instead of the response.
                            if(escuela!=null){
                                respuesta.setDominio(escuela.getDominio());
                                respuesta.setUrlLogoEscuela(escuela.getLogoPath());
                                session.createLoginSession(respuesta);
                            }else if(usuarioPreselect!=null){
                                session.loginSession(usuarioPreselect);
                            }

                            Intent intent = new Intent(getApplicationContext(), InicioActivity.class);
                            startActivity(intent);
                            // finish removes the login screen from the back stack, so back from
                            // InicioActivity does not return here.
                            finish();
                        }

                    }catch(IOException e){
                        // Network failures and the empty-body case above both end here with the
                        // generic error message.
                        progressDialog.dismiss();
                        muestraMensaje(getResources().getString(R.string.error));
                        e.printStackTrace();
                    }

                }
            }).start();
        }
    }

    /**
     * Verifica si el usuario e introducido el usuario y contraseña
     * @return - Si el usuario a introducido el usuario y contraseña
     */
    public boolean validaDatos(){
        // Returns true only when both fields are non-empty; each empty field gets its own toast,
        // and the id is checked first.
        boolean valid = false;

        //Store Values at the time of the login attempt.
        idUsuario = idUsuarioText.getText().toString();
        contrasena = contrasenaText.getText().toString();

        if(idUsuario.isEmpty()) {
            muestraMensaje(getResources().getString(R.string.pedirUsuario));
        }else if(contrasena.isEmpty()){
            muestraMensaje(getResources().getString(R.string.pedirContrasena));
        }else{
            try {
                // contrasena is overwritten with CryptoService.SHA1 applied to the result of
                // Md5Digest.
                contrasena = CryptoService.SHA1(CryptoService.Md5Digest(contrasena));
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            valid = true;
        }
        return valid;
    }

    /**
     * Muestra un mensaje al usuario
     * @param msje - El mensaje a mostrar
     */
    public void muestraMensaje(final String msje){
        // The thread only posts the Toast to the main thread, so the worker thread in
        // autenticarUsuario can call this as well.
        Thread mThread = new Thread() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), msje, Toast.LENGTH_SHORT).show();
                    }
                });

            }
        };
        mThread.start();
    }
}
