/*
 * Shows the user's tasks as a pull-to-refresh list. Creating the view wraps the task adapter in a
 * states adapter and starts a request for the user's tasks. Each answer replaces the rows shown, a
 * pull clears the rows and asks again, and a tap opens the task in the detail screen. Returning
 * from that screen detaches and reattaches the fragment, which rebuilds the view and so reloads
 * the list.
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
import mx.velvatec.interschool.ui.adapter.MensajeAdapter;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class MensajeFragment extends Fragment implements MensajeAdapter.EscuchaEventosClick {

    private MensajeAdapter mensajeAdapter;
    /**
     * Last list received. A tap position indexes it directly because this same list fills
     * mensajeAdapter; it is null until the first answer arrives.
     */
    private ArrayList<Publicacion> lista;
    SwipeRefreshLayout swipeRefresh;

    private StatesRecyclerViewAdapter statesRecyclerViewAdapter;

    private RecyclerView mensajeLista;

    private SessionManager session;
    /**
     * Set by a tap that opens the detail screen and consumed once in onResume, so only a return
     * from that screen reloads the list, not every resume.
     */
    private boolean allowRefresh;
    /** Requests under way; dropped with the view, so no answer reaches a fragment that left. */
    private CompositeSubscription suscripciones = new CompositeSubscription();

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_principal_mensajes, container, false);
        mensajeLista = (RecyclerView) root.findViewById(R.id.lista_mensajes);
        swipeRefresh = (SwipeRefreshLayout) root.findViewById(R.id.swipe_mensajes);

        // SessionManager class instance
        session = new SessionManager(getActivity());

        // Must exist before doRequest, since each states adapter built there wraps this adapter.
        mensajeAdapter = new MensajeAdapter(getActivity(),this);

        setupList();

        // Needs the session and the layout manager already in place, because it reads the user and
        // sets adapters on the list.
        doRequest(inflater,false);

        swipeRefresh.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.colorAccent));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Emptying the rows first keeps addAll in onNext from appending the new answer
                // after the old rows.
                mensajeAdapter.clear();
                // true skips the loading view, since the swipe spinner already shows progress.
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

            // Detach then attach destroys and recreates the view, which runs onDestroyView and
            // onCreateView again and thereby a fresh request.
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
        // clear unsubscribes every pending request but leaves the composite usable, so the
        // recreated view can add new ones.
        suscripciones.clear();
    }

    public void setupList(){
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mensajeLista.setLayoutManager(layoutManager);
    }

    /**
     * Builds a new states adapter around mensajeAdapter on every call, with its own loading, empty
     * and error views, then subscribes to the user's messages and keeps that subscription in
     * suscripciones.
     */
    public void doRequest(LayoutInflater inflater, Boolean isSwipe){
        //Cambiamos el estado de nuestro contenido
        //Infla 3 vistas: cargando, error y vacío
        final View loading = inflater.inflate(R.layout.view_loading, mensajeLista, false);
        final View error = inflater.inflate(R.layout.view_error, mensajeLista, false);
        final View empty = inflater.inflate(R.layout.view_empty, mensajeLista, false);

        statesRecyclerViewAdapter =
                new StatesRecyclerViewAdapter(mensajeAdapter, loading, empty, error);

        if(!isSwipe) {
            statesRecyclerViewAdapter.setState(StatesRecyclerViewAdapter.STATE_LOADING);
            mensajeLista.setAdapter(statesRecyclerViewAdapter);
        }

        Usuario usuario = session.getUserDetails();

        // The call runs on the io scheduler and results come back on the main thread, which the
        // adapter and view changes in the subscriber require.
        suscripciones.add(RestAPIGenerator.getPublicaciones(usuario.getDominio()).getMensajes(usuario.getIdUsuario())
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
                        mensajeLista.setAdapter(statesRecyclerViewAdapter);

                        // The spinner stops on both outcomes, so a failed pull never leaves it
                        // turning.
                        swipeRefresh.setRefreshing(false);
                    }

                    @Override
                    public void onNext(ArrayList<Publicacion> mensajes) {
                        lista = mensajes;

                        // An empty answer shows the empty view with the messages text. Otherwise
                        // the rows go into mensajeAdapter, which then replaces the states adapter
                        // on the list.
                        if(lista.isEmpty()){
                            TextView vacio = (TextView) empty.findViewById(R.id.txt_vacio);
                            vacio.setText(getResources().getText(R.string.viewVacioMensaje));
                            statesRecyclerViewAdapter.setState(StatesRecyclerViewAdapter.STATE_EMPTY);
                            mensajeLista.setAdapter(statesRecyclerViewAdapter);
                        }else {
                            mensajeAdapter.addAll(mensajes);
                            mensajeLista.setAdapter(mensajeAdapter);
                        }

                        swipeRefresh.setRefreshing(false);
                    }
                }));
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, int posicion) {
        allowRefresh = true;

        // Getting publicacion from recyclerView position
        Publicacion publicacionSelected = lista.get(posicion);
        Intent intent = new Intent(getActivity(),DetallePublicacionActivity.class);
        // The detail screen receives the whole Publicacion under the "Publicacion" key.
        intent.putExtra("Publicacion",publicacionSelected);
        getActivity().startActivity(intent);

    }
}
