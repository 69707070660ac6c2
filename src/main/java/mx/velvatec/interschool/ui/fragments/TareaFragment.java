/*
 * Shows the user's homework as a pull-to-refresh list that works the same way as the messages
 * list. Creating the view wraps the task adapter in a states adapter and requests the tasks. A
 * pull clears the rows and asks again, a tap opens the detail screen, and coming back from that
 * screen rebuilds the view by detaching and reattaching the fragment, which loads the list anew.
 */
package mx.velvatec.interschool.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rockerhieu.rvadapter.states.StatesRecyclerViewAdapter;

import java.util.ArrayList;

import mx.velvatec.interschool.DetallePublicacionActivity;
import mx.velvatec.interschool.R;
import mx.velvatec.interschool.SessionManager;
import mx.velvatec.interschool.domain.Publicacion;
import mx.velvatec.interschool.domain.Usuario;
import mx.velvatec.interschool.io.RestAPIGenerator;
import mx.velvatec.interschool.ui.adapter.TareaAdapter;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class TareaFragment extends Fragment implements TareaAdapter.EscuchaEventosClick {

    private TareaAdapter tareaAdapter;
    /**
     * Latest answer, indexed by tap position because the same list fills tareaAdapter; it is null
     * before the first answer.
     */
    private ArrayList<Publicacion> lista;
    SwipeRefreshLayout swipeRefresh;

    private StatesRecyclerViewAdapter statesRecyclerViewAdapter;

    private RecyclerView tareaLista;

    private SessionManager session;

    /**
     * Raised by a tap and lowered in onResume, so only a return from the detail screen forces a
     * reload.
     */
    private boolean allowRefresh;
    /** Requests under way; dropped with the view, so no answer reaches a fragment that left. */
    private CompositeSubscription suscripciones = new CompositeSubscription();

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_principal_tareas, container, false);
        tareaLista = (RecyclerView) root.findViewById(R.id.lista_tareas);
        swipeRefresh = (SwipeRefreshLayout) root.findViewById(R.id.swipe_tareas);
        session = new SessionManager(getActivity());

        // Created before doRequest, because each states adapter built there wraps it.
        tareaAdapter = new TareaAdapter(getActivity(), this);

        setupList();
        // Runs after the session and the layout manager are set, since it reads the user and
        // places adapters on the list.
        doRequest(inflater,false);

        swipeRefresh.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.colorAccent));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without this clear, addAll in onNext would put the new rows after the old ones.
                tareaAdapter.clear();
                // true leaves the current list up instead of the loading view, as the swipe
                // spinner shows progress.
                doRequest(inflater,true);
            }
        });

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        if(allowRefresh){
            allowRefresh = false;

            // Detach and attach tear down and rebuild the view, so onDestroyView drops pending
            // requests and onCreateView sends a new one.
            getFragmentManager()
                    .beginTransaction()
                    .detach(this)
                    .attach(this)
                    .commit();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear unsubscribes the pending requests while keeping the composite open for the next
        // view's requests.
        suscripciones.clear();
    }

    public void setupList(){
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        tareaLista.setLayoutManager(layoutManager);
    }

    /**
     * Each call builds a fresh states adapter around tareaAdapter with its own loading, empty and
     * error views, then subscribes to the user's tasks and stores the subscription in
     * suscripciones.
     */
    public void doRequest(LayoutInflater inflater, Boolean isSwipe){
        //Cambiamos el estado de nuestro contenido
        //Infla 3 vistas: cargando, error y vacío
        final View loading = inflater.inflate(R.layout.view_loading, tareaLista, false);
        final View error = inflater.inflate(R.layout.view_error, tareaLista, false);
        final View empty = inflater.inflate(R.layout.view_empty, tareaLista, false);

        statesRecyclerViewAdapter =
                new StatesRecyclerViewAdapter(tareaAdapter, loading, empty, error);

        if(!isSwipe) {
            statesRecyclerViewAdapter.setState(StatesRecyclerViewAdapter.STATE_LOADING);
            tareaLista.setAdapter(statesRecyclerViewAdapter);
        }

        Usuario usuario = session.getUserDetails();

        // The network work runs on the io scheduler and the callbacks run on the main thread,
        // where the view changes below must happen.
        suscripciones.add(RestAPIGenerator.getPublicaciones(usuario.getDominio()).getTareas(usuario.getIdUsuario())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ArrayList<Publicacion>>() {
                    @Override
                    public void onCompleted(){

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        statesRecyclerViewAdapter.setState(StatesRecyclerViewAdapter.STATE_ERROR);
                        tareaLista.setAdapter(statesRecyclerViewAdapter);

                        // The spinner stops on both outcomes, so a failing pull does not keep
                        // spinning.
                        swipeRefresh.setRefreshing(false);
                    }

                    @Override
                    public void onNext(ArrayList<Publicacion> tareas) {
                        lista = tareas;

                        // No tasks shows the empty view with the tasks text; otherwise the tasks
                        // fill tareaAdapter, which takes the place of the states adapter on the
                        // list.
                        if(lista.isEmpty()){
                            TextView vacio = (TextView) empty.findViewById(R.id.txt_vacio);
                            vacio.setText(getResources().getText(R.string.viewVacioTarea));
                            statesRecyclerViewAdapter.setState(StatesRecyclerViewAdapter.STATE_EMPTY);
                            tareaLista.setAdapter(statesRecyclerViewAdapter);
                        }else {
                            tareaAdapter.addAll(tareas);

                            tareaLista.setAdapter(tareaAdapter);
                        }

                        swipeRefresh.setRefreshing(false);
                    }
                }));
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, int posicion) {
        // Set before leaving, so the next onResume reloads the list.
        allowRefresh = true;
        // Getting publicacion from recyclerView position
        Publicacion publicacionSelected = lista.get(posicion);
        Intent intent = new Intent(getActivity(),DetallePublicacionActivity.class);
        intent.putExtra("Publicacion",publicacionSelected);
        getActivity().startActivity(intent);

    }
}
