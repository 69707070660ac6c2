package mx.velvatec.interschool.ui.fragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.material_design_iconic_typeface_library.MaterialDesignIconic;

import java.util.ArrayList;
import java.util.List;

import mx.velvatec.interschool.R;

/**
 * Holds a four-tab pager for notices, events, messages and tasks, and adds its own TabLayout to
 * the activity's app bar.
 */
public class PrincipalFragment extends Fragment{

    private AdapterSections adapter;
    private ViewPager viewPager;

    private AppBarLayout appBarLayout;
    private TabLayout pestanas;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //Infla la vista con el layout
        View view = inflater.inflate(R.layout.fragment_paginado, container, false);

        //Obtiene el View Pager del layout
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);

        //Crea los tabs y los agrega al AppBar
        insertarTabs(container);

        //inicializa las vista con la información del adaptador
        setViewPager();

        //Icicializa el tab con las pestañas del paginador
        pestanas.setupWithViewPager(viewPager);

        //Las pestañas ocupan todo el ancho disponible
        pestanas.setTabGravity(TabLayout.GRAVITY_FILL);

        //Crea los iconos para el tab
        insertarIconos();

        //Setea el color al Icono de la pestaña inicial
        viewPager.setCurrentItem(0);
        // Tab 0 starts selected, yet no select callback has been registered yet, so its icon
        // is colored white here by hand.
        pestanas.getTabAt(0).getIcon().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorWhite), PorterDuff.Mode.SRC_IN);

        //Listener al seleccionar una pestaña
        pestanas.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            //Colorea el icono de la pestaña seleccionada
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tab.getIcon().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorWhite), PorterDuff.Mode.SRC_IN);
            }
            //Colorea el icono de la pestaña deseleccionada
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Unselected icons return to the same color they were made with in
                // insertarIconos.
                int tabColor = ContextCompat.getColor(getActivity(), R.color.unselectedTab);
                tab.getIcon().setColorFilter(tabColor, PorterDuff.Mode.SRC_IN);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        //Listener al cambiar de tab
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                //Obteniendo el Titulo de la Vista
                getActivity().setTitle(adapter.getTitulo(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        return view;
    }

    /**
     * Relies on the container's parent holding a view with id appBar; otherwise findViewById
     * returns null and addView fails.
     */
    private void insertarTabs(ViewGroup container) {
        // Obtiene el AppBar desde el padre del contenedor
        appBarLayout = (AppBarLayout) ((View) container.getParent()).findViewById(R.id.appBar);
        pestanas = new TabLayout(getActivity());
        //Cambia el color del indicador de la pestaña
        pestanas.setSelectedTabIndicatorColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));

        // The tab row is added to the shared app bar, not to this fragment's layout, so it must be
        // removed in onDestroyView.
        appBarLayout.addView(pestanas);
    }

    //Clase para gestionar las pestañas y la informacion de cada vista
    public class AdapterSections extends FragmentStatePagerAdapter{

        /**
         * fragmentos and titulos are filled together by addFragment, so index i in one matches
         * index i in the other.
         */
        private List<Fragment> fragmentos = new ArrayList<>();
        private List<String> titulos = new ArrayList<>();

        public AdapterSections(FragmentManager fm){
            super(fm);
        }

        @Override
        public Fragment getItem(int position){
            return fragmentos.get(position);
        }

        @Override
        public int getCount() {
            return fragmentos.size();
        }

        public String getTitulo(int i) {
            return titulos.get(i);
        }

        public void addFragment(Fragment fragmento, String t) {
            fragmentos.add(fragmento);
            titulos.add(t);
        }
    }

    /**
     * The order added sets tab order and must match the four tab indexes used in insertarIconos.
     */
    public void setViewPager(){
        // The pages are this fragment's children, so they go with it.
        adapter = new AdapterSections(getChildFragmentManager());
        adapter.addFragment(new AvisoFragment(),getString(R.string.avisos));
        adapter.addFragment(new EventoFragment(),getString(R.string.eventos));
        adapter.addFragment(new MensajeFragment(),getString(R.string.mensajes));
        adapter.addFragment(new TareaFragment(),getString(R.string.tareas));
        viewPager.setAdapter(adapter);
    }

    //Metodo para crear los iconos y asignarlos a las pestañas
    public void insertarIconos() {
        //Seteando el color de cada Icono
        pestanas.getTabAt(0).setIcon(new IconicsDrawable(getActivity()).icon(MaterialDesignIconic.Icon.gmi_flash).color(ContextCompat.getColor(getActivity(), R.color.unselectedTab)).sizeDp(21));
        pestanas.getTabAt(1).setIcon(new IconicsDrawable(getActivity()).icon(MaterialDesignIconic.Icon.gmi_calendar_note).color(ContextCompat.getColor(getActivity(), R.color.unselectedTab)).sizeDp(21));
        pestanas.getTabAt(2).setIcon(new IconicsDrawable(getActivity()).icon(MaterialDesignIconic.Icon.gmi_email).color(ContextCompat.getColor(getActivity(), R.color.unselectedTab)).sizeDp(21));
        pestanas.getTabAt(3).setIcon(new IconicsDrawable(getActivity()).icon(MaterialDesignIconic.Icon.gmi_edit).color(ContextCompat.getColor(getActivity(), R.color.unselectedTab)).sizeDp(21));
    }


    /**
     * Removes the tabs this fragment put in the app bar so going back does not leave or stack
     * another tab row.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        //Limpia las pestañas al cambiar de vista
        if (appBarLayout != null) {
            appBarLayout.removeView(pestanas);
        }
    }

}
