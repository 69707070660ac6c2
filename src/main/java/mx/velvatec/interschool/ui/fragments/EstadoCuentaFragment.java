/*
 * Shows the account statement as tabs, one for each Inscripcion the server returns for the
 * signed-in user, each tab holding a CargoFragment for that cycle. onCreateView adds a TabLayout
 * to an app bar found in the container's parent, then fetches the list through RxJava. onNext
 * builds the pager adapter, ties the tabs to it and selects the tab whose Inscripcion is current.
 * An empty list shows an alert instead, and an error shows a toast. onDestroyView cancels the
 * request and removes the added tabs from the app bar, which belongs to the host layout rather
 * than to this fragment's view.
 */
package mx.velvatec.interschool.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import mx.velvatec.interschool.R;
import mx.velvatec.interschool.SessionManager;
import mx.velvatec.interschool.domain.Inscripcion;
import mx.velvatec.interschool.domain.Usuario;
import mx.velvatec.interschool.io.RestAPIGenerator;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class EstadoCuentaFragment extends Fragment {
    private TabLayout pestanas;
    private AppBarLayout appBarLayout;
    private ViewPager viewPager;
    /**
     * Starts empty in onCreateView and is replaced by the server list in onNext.
     */
    private ArrayList<Inscripcion> listaInscripcion;
    /** Requests under way; dropped with the view, so no answer reaches a fragment that left. */
    private CompositeSubscription suscripciones = new CompositeSubscription();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_paginado, container, false);
        listaInscripcion = new ArrayList<>();
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        // container must be non-null, and its parent must hold the R.id.appBar view.
        insertarTabLayout(container);
        agregarTabs();
        return view;
    }

    private void insertarTabLayout(ViewGroup container) {
        // Looks outside this fragment's own view, because the app bar sits in the host layout
        // around the container.
        appBarLayout = (AppBarLayout) ((View) container.getParent()).findViewById(R.id.appBar);
        pestanas = new TabLayout(getActivity());
        pestanas.setSelectedTabIndicatorColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
        pestanas.setTabTextColors(ContextCompat.getColor(getActivity(), R.color.unselectedTab),
                ContextCompat.getColor(getActivity(), R.color.colorWhite));
        // A new TabLayout is added on every onCreateView, so onDestroyView must remove it or rows
        // of tabs would pile up.
        appBarLayout.addView(pestanas);
    }

    /**
     * Builds the same pager from listaInscripcion that onNext does, but does not tie it to the
     * tabs.
     */
    public void setViewPager() {
        AdapterSections adapter = new AdapterSections(getChildFragmentManager());
        for (Inscripcion i : listaInscripcion)
            adapter.addFragment(CargoFragment.newTab(i.getIdCiclo()), i.getIdCiclo());
        viewPager.setAdapter(adapter);

    }

    public void agregarTabs() {
        final SessionManager session = new SessionManager(getActivity());
        Usuario usuario = session.getUserDetails();
        suscripciones.add(RestAPIGenerator.getPublicaciones(usuario.getDominio()).getInscripciones(usuario.getIdUsuario())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ArrayList<Inscripcion>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(ArrayList<Inscripcion> inscripciones) {
                        listaInscripcion = inscripciones;
                        if (!listaInscripcion.isEmpty()) {
                            // Uses the child fragment manager because the pages are nested inside
                            // this fragment.
                            AdapterSections adapter = new AdapterSections(getChildFragmentManager());
                            for (Inscripcion i : listaInscripcion)
                                adapter.addFragment(CargoFragment.newTab(i.getIdCiclo()), i.getIdCiclo());
                            viewPager.setAdapter(adapter);
                            // setupWithViewPager replaces any existing tabs with one per page,
                            // titled through getPageTitle.
                            pestanas.setupWithViewPager(viewPager);

                            System.out.println("GRAVITY **********++");
                            // Fill gravity with fixed mode spreads every tab evenly across the
                            // width, with no scrolling.
                            pestanas.setTabGravity(TabLayout.GRAVITY_FILL);
                            pestanas.setTabMode(TabLayout.MODE_FIXED);
                            // Example: with three entries where only the second is current, tab 1
                            // gets selected. If several are current, the last one wins; if none
                            // is, the first tab stays selected.
                            for (int i = 0; i < listaInscripcion.size(); i++) {
                                if (listaInscripcion.get(i).isCurrent())
                                    pestanas.getTabAt(i).select();
                            }
                        } else {
                            // Both buttons have null listeners, so each one only closes the
                            // dialog.
                            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                            alert.setTitle(getResources().getString(R.string.aviso));
                            alert.setMessage(getResources().getString(R.string.edoCuentaVacio));
                            alert.setPositiveButton("OK", null);
                            alert.setNegativeButton("Cancel", null);
                            alert.show();
                        }
                    }
                }));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        suscripciones.clear();
        // appBarLayout is null only if insertarTabLayout never ran or its lookup found nothing.
        if (appBarLayout != null)
            appBarLayout.removeView(pestanas);
    }

    /**
     * Keeps the pages and their titles in two parallel lists, filled only through addFragment, so
     * index i in each list belongs to the same tab.
     */
    public class AdapterSections extends FragmentStatePagerAdapter {

        private List<Fragment> fragmentos = new ArrayList<>();
        private List<String> titulos = new ArrayList<>();

        public AdapterSections(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // position runs from 0 to getCount minus one; getItem returns the instance that was
            // stored, not a new one.
            return fragmentos.get(position);
        }

        @Override
        public int getCount() {
            return fragmentos.size();
        }

        public void addFragment(Fragment fragment, String titulo) {
            fragmentos.add(fragment);
            titulos.add(titulo);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titulos.get(position);
        }
    }
}
