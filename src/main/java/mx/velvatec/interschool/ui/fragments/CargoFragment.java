/*
 * Shows one page of the account-statement pager: the Cargo list for a single cycle, whose id comes
 * from the arguments set by newTab. onCreateView shows a loading view first, then enqueues a
 * Retrofit Call for the signed-in user and that cycle. On Android, Retrofit runs the callback on
 * the main thread. The callback swaps in the item adapter when items arrive, or shows the empty or
 * error view otherwise.
 */
package mx.velvatec.interschool.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rockerhieu.rvadapter.states.StatesRecyclerViewAdapter;

import java.util.ArrayList;

import mx.velvatec.interschool.R;
import mx.velvatec.interschool.SessionManager;
import mx.velvatec.interschool.domain.Cargo;
import mx.velvatec.interschool.domain.Usuario;
import mx.velvatec.interschool.io.RestAPIGenerator;
import mx.velvatec.interschool.ui.adapter.CargoAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class CargoFragment extends Fragment {
    /**
     * Argument key under which newTab stores the cycle id and onCreateView reads it back.
     */
    public static final String CICLO_CARGO = "cicloCargo";
    private RecyclerView cargoLista;
    private SessionManager session;
    private CargoAdapter cargoAdapter;
    private StatesRecyclerViewAdapter statesRecyclerViewAdapter;
    private ArrayList<Cargo> lista;

    /**
     * Passing the cycle id as an argument, not in a field, lets it survive when the system
     * recreates the fragment.
     */
    public static CargoFragment newTab(String ciclo) {
        CargoFragment cargoFragment = new CargoFragment();
        Bundle args = new Bundle();
        args.putString(CICLO_CARGO, ciclo);
        cargoFragment.setArguments(args);
        return cargoFragment;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_estado_cuenta, container, false);
        cargoLista = (RecyclerView) root.findViewById(R.id.lista_cargos);

        session = new SessionManager(getActivity());
        cargoAdapter = new CargoAdapter(getActivity());

        setupList();
        // The three state views are inflated unattached; the states adapter places them in the
        // list.
        View loading = inflater.inflate(R.layout.view_loading, cargoLista, false);
        View error = inflater.inflate(R.layout.view_error, cargoLista, false);
        final View empty = inflater.inflate(R.layout.view_empty, cargoLista, false);

        statesRecyclerViewAdapter = new StatesRecyclerViewAdapter(cargoAdapter, loading, empty, error);
        statesRecyclerViewAdapter.setState(StatesRecyclerViewAdapter.STATE_LOADING);
        cargoLista.setAdapter(statesRecyclerViewAdapter);

        Usuario usuario = session.getUserDetails();
        // Needs the fragment to be created through newTab; without arguments, getArguments returns
        // null.
        String idCiclo = getArguments().getString(CICLO_CARGO);

       Call<ArrayList<Cargo>> call =
                RestAPIGenerator.getPublicaciones(usuario.getDominio()).getCargos(usuario.getIdUsuario(),idCiclo);
        // The call is not stored, so nothing cancels it when the view goes away; this is why
        // onResponse checks isAdded before touching views.
        call.enqueue(new Callback<ArrayList<Cargo>>() {
            @Override
            public void onResponse(Call<ArrayList<Cargo>> call, Response<ArrayList<Cargo>> response) {
                // The pager may have destroyed this page before the answer came.
                if (!isAdded())
                    return;
                lista = response.body();
                // A response with no body, as on an HTTP error status, is handled as a failure.
                if (lista == null) {
                    // Passing through onFailure shows the same error view as a network failure.
                    onFailure(call, new HttpException(response));
                    return;
                }
                if(lista.isEmpty()){
                    TextView vacio = (TextView) empty.findViewById(R.id.txt_vacio);
                    vacio.setText(getResources().getText(R.string.viewVacioCargo));
                    statesRecyclerViewAdapter.setState(StatesRecyclerViewAdapter.STATE_EMPTY);
                    cargoLista.setAdapter(statesRecyclerViewAdapter);
                }else {
                    // A fresh cargoAdapter is made in every onCreateView, so addAll starts from an
                    // empty adapter.
                    cargoAdapter.addAll(lista);
                    cargoLista.setAdapter(cargoAdapter);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Cargo>> call, Throwable t) {
                t.printStackTrace();
                statesRecyclerViewAdapter.setState(StatesRecyclerViewAdapter.STATE_ERROR);
                cargoLista.setAdapter(statesRecyclerViewAdapter);
            }
        });
        return root;

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void setupList() {
        cargoLista.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

}
