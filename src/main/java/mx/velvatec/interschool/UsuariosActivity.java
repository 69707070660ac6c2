/*
 * Shows the stored accounts as the choice screen for signing in; SessionManager.logoutUser opens
 * it as a new task when the stored list is not empty. onCreate reads the list into a
 * UsuarioAdapter built with its third argument false. A row tap opens IniciarSesionActivity with
 * that Usuario under "Usuario", and the add icon opens CuentaNuevaActivity. Back leaves for the
 * home screen instead of returning to an earlier screen.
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
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

import mx.velvatec.interschool.domain.Usuario;
import mx.velvatec.interschool.ui.adapter.UsuarioAdapter;

public class UsuariosActivity extends AppCompatActivity implements UsuarioAdapter.EscuchaEventosClick {
    private SessionManager session;
    Toolbar toolbar;

    UsuarioAdapter usuarioAdapter;
    ImageView agregar;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;

    private ArrayList<Usuario> listaUsuarios;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setTheme(R.style.Theme_Interschool);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usuarios);

        session = new SessionManager(getApplicationContext());
        recyclerView = findViewById(R.id.lista_usuarios);
        toolbar = findViewById(R.id.toolbar_usuarios);
        agregar = findViewById(R.id.ic_agregar_usuario);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager);

        usuarioAdapter = new UsuarioAdapter(getApplicationContext(), this, false);
        recyclerView.setAdapter(usuarioAdapter);

        // The toolbar becomes the action bar only when the layout has one, and no up arrow is
        // enabled here.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        listaUsuarios = session.getListaUsuarios();

        usuarioAdapter.addAll(listaUsuarios);

        // The whole gesture is taken, and only its lifting opens CuentaNuevaActivity, once a tap.
        agregar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Intent intent = new Intent(UsuariosActivity.this, CuentaNuevaActivity.class);
                    startActivity(intent);
                }
                return true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so this activity is not finished; the home intent
        // takes the user out of the app and leaves the task as it was.
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }


    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, int posicion) {
        // The list is read again from storage at click time, so the position is taken against the
        // stored order at that moment; with two stored accounts, tapping the first row sends the
        // Usuario at index 0.
        listaUsuarios = session.getListaUsuarios();
        System.out.println("Lista de la Actividad "+listaUsuarios.size());
        Usuario usuarioSelected = listaUsuarios.get(posicion);
        Intent intent = new Intent(this, IniciarSesionActivity.class);
        intent.putExtra("Usuario", usuarioSelected);
        startActivity(intent);
    }

}
