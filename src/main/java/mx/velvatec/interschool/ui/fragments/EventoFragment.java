/*
 * Shows the signed-in user's Publicacion list from getEventos in a list that can be refreshed by
 * swiping. Loading goes through an RxJava stream, subscribed on an IO thread and observed on the
 * main thread, and is kept in suscripciones until the view is destroyed. A
 * StatesRecyclerViewAdapter covers the loading, empty and error cases, and the plain EventoAdapter
 * is set once items arrive. A tap opens the detail screen with the chosen item and arms
 * allowRefresh, so onResume recreates the view and reloads when the user comes back.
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
import mx.velvatec.interschool.ui.adapter.EventoAdapter;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class EventoFragment extends Fragment implements EventoAdapter.EscuchaEventosClick {
    private RecyclerView eventoLista;
    private SessionManager session;
    private EventoAdapter eventoAdapter;
    SwipeRefreshLayout swipeRefresh;
    private StatesRecyclerViewAdapter statesRecyclerViewAdapter;
    /**
     * Holds the list from the last onNext; onItemClick looks the tapped item up here by adapter
     * position.
     */
    private ArrayList<Publicacion> lista;
    /**
     * Turned on by a tap and off by the next onResume, so each detail visit causes exactly one
     * rebuild.
     */
    private boolean allowRefresh;
    /** Requests under way; dropped with the view, so no answer reaches a fragment that left. */
    private CompositeSubscription suscripciones = new CompositeSubscription();

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_principal_eventos, container, false);

        eventoLista = (RecyclerView) root.findViewById(R.id.lista_eventos);
        swipeRefresh = (SwipeRefreshLayout) root.findViewById(R.id.swipe_eventos);

        session = new SessionManager(getActivity());
        eventoAdapter = new EventoAdapter(getActivity(), this);

        setupList();
        // false shows the loading view on first display; the swipe listener passes true because
        // the spinner already signals progress.
        doRequest(inflater, false);
        swipeRefresh.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.colorAccent));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                eventoAdapter.clear();  //borramos todo antes de agregar todo
                doRequest(inflater, true);
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (allowRefresh) {
            allowRefresh = false;
            // Detach and attach run onDestroyView and onCreateView, which cancel pending requests
            // and build a fresh list with a new load.
            getFragmentManager().beginTransaction().detach(this).attach(this).commit(); // Recrea la vista para recargar la lista
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear cancels the pending requests but keeps the composite open for the subscriptions
        // the next view will add.
        suscripciones.clear();
    }

    public void setupList() {
        eventoLista.setLayoutManager(new LinearLayoutManager(getActivity()));
    }


    public void doRequest(LayoutInflater inflater, Boolean isSwipe) {
        View loading = inflater.inflate(R.layout.view_loading, eventoLista, false);
        View error = inflater.inflate(R.layout.view_error, eventoLista, false);
        final View empty = inflater.inflate(R.layout.view_empty, eventoLista, false);


        // A new wrapper around the same eventoAdapter on every call. On a swipe the list keeps its
        // current adapter until an error or an empty result sets this one.
        statesRecyclerViewAdapter = new StatesRecyclerViewAdapter(eventoAdapter, loading, empty, error);
        if (!isSwipe) {
            statesRecyclerViewAdapter.setState(StatesRecyclerViewAdapter.STATE_LOADING);
            eventoLista.setAdapter(statesRecyclerViewAdapter);
        }

        Usuario usuario = session.getUserDetails();


        // The domain selects the service and the user id the items; keeping the subscription lets
        // onDestroyView cancel it.
        suscripciones.add(RestAPIGenerator.getPublicaciones(usuario.getDominio()).getEventos(usuario.getIdUsuario())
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
                        statesRecyclerViewAdapter.setState(StatesRecyclerViewAdapter.STATE_ERROR);
                        eventoLista.setAdapter(statesRecyclerViewAdapter);
                        // The spinner is stopped in every outcome; on a first load, where no swipe
                        // started, this has no visible effect.
                        swipeRefresh.setRefreshing(false);
                    }

                    @Override
                    public void onNext(ArrayList<Publicacion> eventos) {
                        lista = eventos;
                        if (lista.isEmpty()) {
                            // The shared empty layout gets this screen's own message before it is
                            // shown.
                            TextView vacio = (TextView) empty.findViewById(R.id.txt_vacio);
                            vacio.setText(getResources().getText(R.string.viewVacioEvento));
                            statesRecyclerViewAdapter.setState(StatesRecyclerViewAdapter.STATE_EMPTY);
                            eventoLista.setAdapter(statesRecyclerViewAdapter);
                        } else {
                            // Appends to the adapter; on a swipe it was cleared first, so only the
                            // new items remain.
                            eventoAdapter.addAll(eventos);
                            eventoLista.setAdapter(eventoAdapter);
                        }
                        swipeRefresh.setRefreshing(false);
                    }
                }));
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, int posicion) {
        allowRefresh = true;
        // Valid because the adapter and lista are filled from the same list in onNext.
        Publicacion publicacionSelected = lista.get(posicion);
        Intent intent = new Intent(getActivity(), DetallePublicacionActivity.class);
        // The key "Publicacion" must match the one the detail screen reads.
        intent.putExtra("Publicacion", publicacionSelected);
        getActivity().startActivity(intent);
    }
}
