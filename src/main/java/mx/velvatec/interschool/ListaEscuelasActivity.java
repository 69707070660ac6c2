/*
 * Lists the schools that match the text typed on the previous screen. onCreate reads textoEscuela
 * from the launching intent, shows a loading placeholder and fetches the full list asynchronously;
 * the response is loaded into EscuelaAdapter, filtered by that text, and the RecyclerView is
 * switched to the plain adapter or to an empty or error placeholder. Tapping a row opens
 * IniciarSesionActivity with the chosen school.
 */
package mx.velvatec.interschool;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.rockerhieu.rvadapter.states.StatesRecyclerViewAdapter;

import java.util.ArrayList;

import mx.velvatec.interschool.domain.EscuelaImplementation;
import mx.velvatec.interschool.io.RestAPIGenerator;
import mx.velvatec.interschool.ui.adapter.EscuelaAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Vista con la lista de escuelas
 */
public class ListaEscuelasActivity extends AppCompatActivity implements EscuelaAdapter.EscuchaEventosClick {


    /**
     * Filtered list kept after the response; onItemClick indexes into it with the clicked
     * position, and it is null until the response arrives.
     */
    private ArrayList<EscuelaImplementation.Escuela> escuelas;

    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;

    private EscuelaAdapter escuelaAdapter;
    /**
     * Wraps escuelaAdapter and shows the loading, empty or error view chosen by setState.
     */
    private StatesRecyclerViewAdapter statesRecyclerViewAdapter;
    private String txtEscuela;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_Interschool);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_escuelas);


        addToolbar();

        recyclerView = (RecyclerView) findViewById(R.id.lista_escuelas);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);


        escuelaAdapter = new EscuelaAdapter(getApplicationContext(), this);

        Intent intent = getIntent();
        // The launching intent must carry the textoEscuela extra; it is the filter applied once
        // the list arrives.
        txtEscuela = intent.getExtras().getString("textoEscuela");

        View loading = getLayoutInflater().inflate(R.layout.view_loading, recyclerView, false);
        View error = getLayoutInflater().inflate(R.layout.view_error, recyclerView, false);
        // Final so the callback can set the no-results text on it.
        final View empty = getLayoutInflater().inflate(R.layout.view_empty, recyclerView, false);
        statesRecyclerViewAdapter = new StatesRecyclerViewAdapter(escuelaAdapter, loading, empty, error);
        statesRecyclerViewAdapter.setState(StatesRecyclerViewAdapter.STATE_LOADING);
        recyclerView.setAdapter(statesRecyclerViewAdapter);

        Call<EscuelaImplementation> call = RestAPIGenerator.getApiEscuelas().getEscuelas();
        // Retrofit delivers these callbacks on the main thread on Android, so views are updated
        // directly.
        call.enqueue(new Callback<EscuelaImplementation>() {
            @Override
            public void onResponse(Call<EscuelaImplementation> call, Response<EscuelaImplementation> response) {
                // A response with no body, as on an HTTP error status, shows the error state.
                if (response.body() == null) {
                    statesRecyclerViewAdapter.setState(StatesRecyclerViewAdapter.STATE_ERROR);
                    recyclerView.setAdapter(statesRecyclerViewAdapter);
                    return;
                }
                escuelas = response.body().getEscuelas();
                // Everything goes into the adapter first and filter then narrows it; the returned
                // list replaces escuelas so click positions match what is shown.
                escuelaAdapter.addAll(escuelas);
                escuelas = escuelaAdapter.filter(txtEscuela);
                if(escuelas.isEmpty()){
                    TextView vacio=(TextView) empty.findViewById(R.id.txt_vacio);
                    vacio.setText(ListaEscuelasActivity.this.getResources().getText(R.string.noResultados));
                    statesRecyclerViewAdapter.setState(StatesRecyclerViewAdapter.STATE_EMPTY);
                    recyclerView.setAdapter(statesRecyclerViewAdapter);
                }else {
                    // With results the state wrapper is dropped and the plain adapter installed.
                    recyclerView.setAdapter(escuelaAdapter);
                }
            }

            @Override
            public void onFailure(Call<EscuelaImplementation> call, Throwable t) {
                // Network or parsing failures also end in the error state.
                t.printStackTrace();
                statesRecyclerViewAdapter.setState(StatesRecyclerViewAdapter.STATE_ERROR);
                recyclerView.setAdapter(statesRecyclerViewAdapter);

            }
        });
    }

    private void addToolbar() {
        //Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_escuelas);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        // Shows the up arrow, which onOptionsItemSelected handles by finishing.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the toolbar shows no menu items.
        return true;
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, int posicion) {
        // posicion indexes the filtered list from the last response.
        EscuelaImplementation.Escuela escuelaSelected = escuelas.get(posicion);
        //Se crea el intent y se le pasa la escuela seleccionada a iniciar sesion
        Intent intent = new Intent(this, IniciarSesionActivity.class);
        intent.putExtra("Escuela", escuelaSelected);
        startActivity(intent);
    }
}
