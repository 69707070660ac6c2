/*
 * Search screen where the user types a school name or initials. A tap on the button and the
 * keyboard's search action both run validateEscuela. That method shows an inline error on the
 * field, shows a toast, or opens ListaEscuelasActivity with the typed text. onCreate wires the
 * views: ButterKnife fills txtEscuela and findViewById supplies the rest. Back goes to the device
 * home screen without the default back handling.
 */
package mx.velvatec.interschool;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import mx.velvatec.interschool.utils.Permissions;

public class EscuelaBusquedaActivity extends AppCompatActivity{

    @InjectView(R.id.txt_escuela_busqueda) EditText txtEscuela;

    AppCompatButton btnBuscar;

    Toolbar toolbar;
    String nombreEscuela;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to the views created afterwards.
        setTheme(R.style.Theme_Interschool);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_busqueda_escuela);

        // Must follow setContentView, because the injector looks up txt_escuela_busqueda in the
        // inflated layout; txtEscuela is used right after this.
        ButterKnife.inject(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar_busqueda_escuela);
        btnBuscar = (AppCompatButton) findViewById(R.id.btn_buscar_colegio);
        nombreEscuela = txtEscuela.getText().toString();

        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        Permissions.verifyStoragePermissions(this);

        TextView textLink = (TextView) findViewById(R.id.textView);
        textLink.setMovementMethod(LinkMovementMethod.getInstance());

        btnBuscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateEscuela();
            }
        });

        txtEscuela.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the keyboard's search action is handled; returning false for other actions
                // leaves them to the default behaviour.
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    validateEscuela();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    public void validateEscuela() {
        String nombreEscuela = txtEscuela.getText().toString();

        // Trimming applies only to this emptiness check; the untrimmed text is what gets compared
        // and sent, so " colegio" with a leading space matches none of the words below and opens
        // the list.
        if(!nombreEscuela.trim().isEmpty()) {
            // The four generic words colegio, escuela, institucion and instituto, in any letter
            // case, all get the same nombreColegio error on the field instead of starting a
            // search.
            if (nombreEscuela.equalsIgnoreCase("colegio")) {
                txtEscuela.setError(getResources().getString(R.string.nombreColegio));
            } else if (nombreEscuela.equalsIgnoreCase("escuela")) {
                txtEscuela.setError(getResources().getString(R.string.nombreColegio));
            } else if (nombreEscuela.equalsIgnoreCase("institucion")) {
                txtEscuela.setError(getResources().getString(R.string.nombreColegio));
            } else if (nombreEscuela.equalsIgnoreCase("instituto")) {
                txtEscuela.setError(getResources().getString(R.string.nombreColegio));
            } else {
                Intent intent = new Intent(EscuelaBusquedaActivity.this, ListaEscuelasActivity.class);
                // The text travels under the key textoEscuela.
                intent.putExtra("textoEscuela", nombreEscuela);
                startActivity(intent);
            }
        } else {
            muestraMensaje("Ingresa el nombre/iniciales de la escuela.");
        }
    }

    public void muestraMensaje(final String msje) {
        Thread mThread = new Thread() {
            @Override
            public void run() {
                // runOnUiThread puts the Toast on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), msje, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
        mThread.start();
    }

    @Override
    public void onBackPressed(){
        // Back opens the home screen as a new task; the default handler is not called, so this
        // activity is not finished.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
