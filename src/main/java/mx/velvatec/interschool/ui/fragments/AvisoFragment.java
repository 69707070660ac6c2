/*
 * Shows the signed-in user's Publicacion list from getAvisos in a pull-to-refresh list. The
 * request is an RxJava stream that runs on an IO thread and delivers on the main thread.
 * onCreateView builds the view and starts the first load, and each swipe clears the item adapter
 * and loads again. A StatesRecyclerViewAdapter wrapping the item adapter shows the loading, empty
 * or error view, and when data arrives the plain item adapter takes its place. Tapping an item
 * opens DetallePublicacionActivity and sets a flag, so that on return onResume rebuilds the view
 * and fetches the list again.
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
import mx.velvatec.interschool.ui.adapter.AvisoAdapter;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class AvisoFragment extends Fragment implements AvisoAdapter.EscuchaEventosClick {
    private RecyclerView avisoLista;
    private SessionManager session;
    private AvisoAdapter avisoAdapter;
    SwipeRefreshLayout swipeRefresh;
    private StatesRecyclerViewAdapter statesRecyclerViewAdapter;
    /**
     * Last list delivered by the server. onItemClick reads the tapped item from it by position, so
     * it must hold the same list the adapter shows.
     */
    private ArrayList<Publicacion> lista;
    /**
     * Set in onItemClick and cleared in onResume, so the rebuild happens once, on the first resume
     * after a detail screen was opened.
     */
    private boolean allowRefresh;
    /** Requests under way; dropped with the view, so no answer reaches a fragment that left. */
    private CompositeSubscription suscripciones = new CompositeSubscription();

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_principal_avisos, container, false);

        avisoLista = (RecyclerView) root.findViewById(R.id.lista_avisos);
        swipeRefresh = (SwipeRefreshLayout) root.findViewById(R.id.swipe_avisos);

        session = new SessionManager(getActivity());
        avisoAdapter = new AvisoAdapter(getActivity(), this);

        setupList();
        // The first load passes false so the loading view is shown; swipe loads pass true because
        // the refresh spinner already shows progress.
        doRequest(inflater, false);
        swipeRefresh.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.colorAccent));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing first stops addAll in onNext from appending the new list after the old
                // items.
                avisoAdapter.clear();
                doRequest(inflater, true);
            }
        });

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (allowRefresh){
            allowRefresh = false;
            // Detaching and attaching runs onDestroyView and then onCreateView again, which drops
            // pending requests and starts a fresh load, so changes made on the detail screen show
            // up.
            getFragmentManager().beginTransaction().detach(this).attach(this).commit(); // Para actualizar el fragmento cuando cambia el objeto
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear unsubscribes the held requests but leaves the composite usable, so the next
        // onCreateView can add new ones.
        suscripciones.clear();
    }

    public void setupList() {
        avisoLista.setLayoutManager(new LinearLayoutManager(getActivity()));
    }
    public void doRequest(LayoutInflater inflater, Boolean isSwipe) {
        // The state views are inflated with the list as parent only for its layout params; false
        // keeps them unattached, because the states adapter places them itself.
        View loading = inflater.inflate(R.layout.view_loading, avisoLista, false);
        View error = inflater.inflate(R.layout.view_error, avisoLista, false);
        final View empty = inflater.inflate(R.layout.view_empty, avisoLista, false);

        // A new wrapper is made on every call around the same item adapter. On a swipe it reaches
        // the list only if the request fails or comes back empty.
        statesRecyclerViewAdapter = new StatesRecyclerViewAdapter(avisoAdapter, loading, empty, error);

        if(!isSwipe){
            statesRecyclerViewAdapter.setState(StatesRecyclerViewAdapter.STATE_LOADING);
            avisoLista.setAdapter(statesRecyclerViewAdapter);
        }

        Usuario usuario = session.getUserDetails();
        System.out.println("Usuario Log " + usuario.getIdUsuario());


        // The user's domain picks the service and the user id selects the list. The subscription
        // is kept so that onDestroyView can cancel it.
        suscripciones.add(RestAPIGenerator.getPublicaciones(usuario.getDominio()).getAvisos(usuario.getIdUsuario())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ArrayList<Publicacion>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // The error view replaces whatever the list showed, and the swipe spinner
                        // is stopped.
                        statesRecyclerViewAdapter.setState(StatesRecyclerViewAdapter.STATE_ERROR);
                        avisoLista.setAdapter(statesRecyclerViewAdapter);
                        swipeRefresh.setRefreshing(false);
                    }

                    @Override
                    public void onNext(ArrayList<Publicacion> avisos) {
                        lista = avisos;
                        if(lista.isEmpty()){
                            // The empty layout is also used by the other lists here, so each
                            // screen sets its own message.
                            TextView vacio = (TextView) empty.findViewById(R.id.txt_vacio);
                            vacio.setText(getResources().getText(R.string.viewVacioAviso));
                            statesRecyclerViewAdapter.setState(StatesRecyclerViewAdapter.STATE_EMPTY);
                            avisoLista.setAdapter(statesRecyclerViewAdapter);
                        }else {
                            avisoAdapter.addAll(avisos);
                            avisoLista.setAdapter(avisoAdapter);
                        }
                        swipeRefresh.setRefreshing(false);
                    }
                }));


    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, int posicion) {
        allowRefresh = true;
        // posicion is valid for lista because onNext fills the adapter from this same list.
        Publicacion publicacionSelected = lista.get(posicion);
        Intent intent = new Intent(getActivity(), DetallePublicacionActivity.class);
        // The detail screen must read the item under the same "Publicacion" key.
        intent.putExtra("Publicacion", publicacionSelected);
        getActivity().startActivity(intent);
    }
}
