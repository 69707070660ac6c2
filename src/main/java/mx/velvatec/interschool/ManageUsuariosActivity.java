/*
 * Lists the accounts stored by SessionManager under the "listaUsuarios" key and lets the user act
 * on them. onCreate inflates the layout, sets up the toolbar with an up arrow, reads the stored
 * list once and hands it to a UsuarioAdapter built with its third argument true. A row tap comes
 * back through onItemClick, which sends that account and its row position to
 * ConfirmPasswordActivity. The add icon opens CuentaNuevaActivity, and the up arrow closes the
 * screen.
 */
package mx.velvatec.interschool;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import mx.velvatec.interschool.domain.Usuario;
import mx.velvatec.interschool.ui.adapter.UsuarioAdapter;

/**
 * Registers itself with the adapter as the click listener, so row taps arrive in onItemClick.
 */
public class ManageUsuariosActivity extends AppCompatActivity implements UsuarioAdapter.EscuchaEventosClick {
    RelativeLayout container;
    UsuarioAdapter usuarioAdapter;
    ImageView agregar;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    /**
     * Loaded once in onCreate and not reloaded here, so it is the same list handed to the adapter
     * and indexed by onItemClick.
     */
    private ArrayList<Usuario> listaUsuarios;
    SessionManager session;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it is in force when the layout is
        // inflated.
        setTheme(R.style.Theme_Interschool);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usuarios);
        // Runs after setContentView because it looks up the toolbar inside the inflated layout.
        addToolbar();
        session = new SessionManager(getApplicationContext());
        container = findViewById(R.id.container);
        recyclerView = findViewById(R.id.lista_usuarios);
        agregar = findViewById(R.id.ic_agregar_usuario);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager);

        usuarioAdapter = new UsuarioAdapter(getApplicationContext(), this, true);
        recyclerView.setAdapter(usuarioAdapter);

        listaUsuarios = session.getListaUsuarios();

        usuarioAdapter.addAll(listaUsuarios);

        // The whole gesture is taken, and only its lifting opens CuentaNuevaActivity, once a tap.
        agregar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Intent intent = new Intent(ManageUsuariosActivity.this, CuentaNuevaActivity.class);
                    startActivity(intent);
                }
                return true;
            }
        });

    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, int posicion) {
        // The position is used directly as an index into the list read in onCreate; with three
        // stored accounts, tapping the third row sends index 2 and that Usuario under "posicion"
        // and "UsuarioEliminar".
        Usuario usuarioSelected = listaUsuarios.get(posicion);
        Intent intent = new Intent(this, ConfirmPasswordActivity.class);
        intent.putExtra("posicion", posicion);
        intent.putExtra("UsuarioEliminar", usuarioSelected);
        startActivity(intent);
    }

    private void addToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_usuarios);
        toolbar.setTitle("Usuarios");

        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        // Shows the up arrow, whose taps reach onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean val;
        switch (item.getItemId()) {
            case android.R.id.home:
                // up button in the toolbar closes this screen
                finish();
                val = true;
                break;
            default:
                val = super.onOptionsItemSelected(item);
                break;
        }
        return val;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true keeps the options menu enabled, yet nothing is inflated into it.
        return true;
    }

}
