/*
 * Hosts the main screen for a logged-in user. On creation it registers the push receivers and
 * starts Pushwoosh, then either redirects to school search or user selection when no session
 * exists, or builds a navigation drawer whose account header lists every saved user. Drawer clicks
 * go through selectDrawerItem, which swaps the fragment in contenedor_principal and sets the
 * title; picking another profile reloads usuarioLoged from the session and re-sends push tags.
 * Push intents arriving at launch, through onNewIntent or through the registration receiver flow
 * into checkMessage, which for a publication notification fetches the matching list and opens its
 * detail screen.
 */
package mx.velvatec.interschool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileSettingDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;
import com.mikepenz.materialdrawer.util.AbstractDrawerImageLoader;
import com.mikepenz.materialdrawer.util.DrawerImageLoader;
import com.pushwoosh.BasePushMessageReceiver;
import com.pushwoosh.BaseRegistrationReceiver;
import com.pushwoosh.PushManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import mx.velvatec.interschool.domain.Publicacion;
import mx.velvatec.interschool.domain.Usuario;
import mx.velvatec.interschool.io.RestAPIGenerator;
import mx.velvatec.interschool.notifications.SendPushNotification;
import mx.velvatec.interschool.ui.fragments.AcercaDeFragment;
import mx.velvatec.interschool.ui.fragments.EstadoCuentaFragment;
import mx.velvatec.interschool.ui.fragments.IDriveFragment;
import mx.velvatec.interschool.ui.fragments.PrincipalFragment;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class InicioActivity extends AppCompatActivity {

    /**
     * Identifier of the account-management entry in the header. User profiles use their list index
     * (0, 1, 2...) as identifier, so this value stays distinct only while fewer than 2000 users
     * are saved.
     */
    public static final int ADMIN_CUENTAS = 2000;
    //Drawer y toolbar
    private Drawer result;
    /**
     * Header holding one profile per saved user plus the account-management entry; its profile
     * identifiers are what onProfileChanged receives.
     */
    private AccountHeader header;

    //fragmentos y toolbar
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    /**
     * Toggle built from drawerLayout and toolbar, added as a drawer listener at the end of
     * onCreate.
     */
    ActionBarDrawerToggle drawerToggle;

    /**
     * Session store for the active user and the saved-user list; assigned in onCreate after
     * checkMessage has already run, so sendToActivity builds its own instance.
     */
    private SessionManager session;
    /**
     * Currently selected user; replaced when another header profile is chosen and read by setTags
     * on a background thread.
     */
    private Usuario usuarioLoged;


    /**
     * Routes the Pushwoosh registration broadcast through checkMessage, which also strips the
     * handled extra from the activity's intent.
     */
    BroadcastReceiver mBroadcastReceiver = new BaseRegistrationReceiver() {
        @Override
        public void onRegisterActionReceive(Context context, Intent intent) {
            checkMessage(intent);
        }
    };
    // Receiver de mensajes push
    private BroadcastReceiver mReceiver = new BasePushMessageReceiver() {
        @Override
        protected void onMessageReceive(Intent intent) {
            // Only logs the JSON payload; opening a publication happens through checkMessage
            // instead.
            showMessage("on Message Receive" + intent.getExtras().getString("pw_data_json_string"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so the inflated layout
        // uses it.
        setTheme(R.style.Theme_Interschool);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inicio);

        // Receivers are registered before Pushwoosh starts so its broadcasts already have a
        // listener; onResume registers them again, in place of these.
        registerReceivers();
        PushManager pushManager = PushManager.getInstance(this);
        try {
            pushManager.onStartup(this);
        } catch (Exception e) {
            // se ignora si falla el inicio de Pushwoosh
        }

        pushManager.registerForPushNotifications();

        // Clears the launcher badge count every time this screen is created.
        pushManager.setBadgeNumber(0);
        // Handles a push that launched the activity; this runs before session is assigned, hence
        // the separate SessionManager inside sendToActivity.
        checkMessage(getIntent());

        //Inicializa el adminitrador de sesion
        session = new SessionManager(getApplicationContext());
        // Without an active session, go to school search when no users are saved yet, otherwise to
        // the saved-user list, and finish so back does not return here.
        if (!session.isLoggedIn()) {
            Intent i;
            if (session.getListaUsuarios().isEmpty()) {
                i = new Intent(getApplicationContext(), EscuelaBusquedaActivity.class);
            } else {
                i = new Intent(getApplicationContext(), UsuariosActivity.class);
            }
            // Closing all the Activities
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Add new Flag to start new Activity
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Staring Login Activity
            startActivity(i);
            // finish here skips onPause, so the receivers are released now
            unregisterReceivers();
            finish();
        } else {
            // The active user is loaded first because setTags and the header setup both read
            // usuarioLoged.
            usuarioLoged = session.getUserDetails();
            session.imprimeUsuarios();
            setTags();
            // Toolbar
            toolbar = (Toolbar) findViewById(R.id.toolbar_inicio);

            //Drawer
            drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
            // The toggle needs both drawerLayout and toolbar, so it is created after both lookups.
            drawerToggle = setupDrawerToggle();

            // Soporte para tulbar arriba
            if (toolbar != null) {
                // setupDrawerContent calls getSupportActionBar(), so the toolbar is installed as
                // action bar before that.
                setSupportActionBar(toolbar);
            }

            //Cargar las imagenes
            imageLoader();

            //configurar el contenido del drawer
            setupDrawerContent();

            drawerLayout.addDrawerListener(drawerToggle);
        }
    }

    private ActionBarDrawerToggle setupDrawerToggle() {
        return new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
    }

    /**
     * Registers a Picasso-backed loader with DrawerImageLoader so profile icons given as URL
     * strings in setupDrawerContent can be fetched; it is set before the header is built.
     */
    private void imageLoader() {
        //Cargar la imagen
        DrawerImageLoader.init(new AbstractDrawerImageLoader() {
            @Override
            public void set(ImageView imageView, Uri uri, Drawable placeholder) {
                // centerCrop with fit scales the image to the view bounds, showing the placeholder
                // until the download finishes.
                Picasso.with(imageView.getContext()).load(uri).placeholder(placeholder).centerCrop().fit().into(imageView);
            }

            @Override
            public void cancel(ImageView imageView) {
                // Cancels the pending Picasso request for a view the drawer no longer needs, so a
                // late image does not land in it.
                Picasso.with(imageView.getContext()).cancelRequest(imageView);
            }
        });
    }

    //Configurar el evento de cada item del drawer
    private void setupDrawerContent() {
        //Creacion del drawwew
        new DrawerBuilder().withActivity(this).build();

        //Creacion del drawer items
        PrimaryDrawerItem publicaciones = new PrimaryDrawerItem().withIdentifier(1L).withIcon(GoogleMaterial.Icon.gmd_folder).withName(R.string.menuPublicaciones);
        // Identifiers 1 to 5 on these items are the cases switched on in selectDrawerItem;
        // changing one here means changing it there too.
        PrimaryDrawerItem cargos = new PrimaryDrawerItem().withIdentifier(2L).withIcon(GoogleMaterial.Icon.gmd_account_balance).withName(R.string.menuEstadoCuenta);
        PrimaryDrawerItem iDrive = new PrimaryDrawerItem().withIdentifier(3L).withIcon(GoogleMaterial.Icon.gmd_cloud_circle).withName(R.string.menuIDrive);
        PrimaryDrawerItem acercaDe = new PrimaryDrawerItem().withIdentifier(4L).withIcon(GoogleMaterial.Icon.gmd_info).withName(R.string.menuAcerca);
        PrimaryDrawerItem cerrarSesion = new PrimaryDrawerItem().withIdentifier(5L).withIcon(GoogleMaterial.Icon.gmd_power_settings_new).withName(R.string.menuCerrar);

        //Create the AccountHeader
        header = new AccountHeaderBuilder()
                .withActivity(this)
                .withHeaderBackground(R.drawable.material_background)
                .addProfiles(
                        new ProfileSettingDrawerItem().withName(getResources().getString(R.string.adminCuentas)).withDescription(getResources().getString(R.string.adminCuentas)).withIdentifier(ADMIN_CUENTAS).withIcon(GoogleMaterial.Icon.gmd_settings)
                ).withOnAccountHeaderListener(new AccountHeader.OnAccountHeaderListener() {
                    @Override
                    public boolean onProfileChanged(View view, IProfile profile, boolean current) {
                        // The account-management entry opens ManageUsuariosActivity; any other
                        // profile's identifier is its index in getListaUsuarios, which the int
                        // cast relies on.
                        if (profile instanceof IDrawerItem && profile.getIdentifier() == ADMIN_CUENTAS) {
                            Intent i = new Intent(InicioActivity.this, ManageUsuariosActivity.class);
                            InicioActivity.this.startActivity(i);
                        } else {
                            usuarioLoged = session.getInfoUsuario((int) profile.getIdentifier());
                            setTags();
                            FragmentManager fragmentManager = getSupportFragmentManager();
                            // Resets the content to the publications fragment for the newly chosen
                            // user and marks item 1 selected; result is already built by the time
                            // the header can fire this.
                            fragmentManager.beginTransaction().replace(R.id.contenedor_principal, new PrincipalFragment()).commit();
                            InicioActivity.this.result.setSelection(1L);
                        }
                        // False reports the event as not consumed, so the library's own profile
                        // switching still runs.
                        return false;
                    }
                })
                .build();

        //Colocar headers de acuerdo a los usuarios
        IProfile profile;
        // Each saved user becomes a header profile whose identifier is its list index, matching
        // the lookup in onProfileChanged.
        ArrayList<Usuario> usuarios = session.getListaUsuarios();
        for (int i = 0; i < usuarios.size(); i++) {
            Usuario u = usuarios.get(i);
            // The string none marks a user without a picture, who gets the bundled default icon;
            // others load their URL through the loader set in imageLoader.
            if (u.getUrlImagen().equalsIgnoreCase("none")) {
                profile = new ProfileDrawerItem().withName(u.getNombreUsuario()).withEmail(u.getIdUsuario()).withIcon(R.drawable.img_user_default).withIdentifier(i).withNameShown(true);
            } else {
                profile = new ProfileDrawerItem().withName(u.getNombreUsuario()).withEmail(u.getIdUsuario()).withIcon(u.getUrlImagen()).withIdentifier(i).withNameShown(true);
            }
            // The profile matching the logged-in user's id is made active.
            if (u.getIdUsuario().equals(usuarioLoged.getIdUsuario())) {
                header.setActiveProfile(profile);
            }
            // Inserting at index i keeps users in list order ahead of the settings entry: with two
            // users the header goes [settings] to [u0, settings] to [u0, u1, settings].
            header.addProfile(profile, i);
        }

        result = new DrawerBuilder()
                .withActivity(this)
                .withToolbar(toolbar)
                .withAccountHeader(header)
                .addDrawerItems(
                        publicaciones,
                        cargos,
                        iDrive,
                        acercaDe,
                        new DividerDrawerItem(),
                        cerrarSesion
                )
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        // Null items are ignored; otherwise the content is swapped and the drawer
                        // closed.
                        if (drawerItem != null) {
                            selectDrawerItem(drawerItem);
                            InicioActivity.this.result.closeDrawer();
                        }
                        // True marks the click as handled.
                        return true;
                    }
                })
                .build();

        // Hides the up arrow so the drawer's hamburger indicator shows instead.
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(false);
        result.getActionBarDrawerToggle().setDrawerIndicatorEnabled(true);

        //Default drawer
        result.setSelection(1L);
    }

    /**
     * Maps the item's identifier to a fragment and a title. Example: identifier 3 yields
     * IDriveFragment titled with menuIDrive; unknown identifiers leave the content untouched and
     * clear the title.
     */
    private void selectDrawerItem(IDrawerItem item) {

        int code = (int) item.getIdentifier();
        String titulo = "";
        Fragment fragmento = null;
        //Se crea el administrador de fragmentos
        FragmentManager fragmentManager = getSupportFragmentManager();

        switch (code) {
            case 1: //Avisos y anuncios
                titulo = getResources().getString(R.string.avisos);
                fragmento = new PrincipalFragment();
                break;
            case 2: // Estado de cuenta
                titulo = getResources().getString(R.string.menuEstadoCuenta);
                fragmento = new EstadoCuentaFragment();
                break;
            case 3: //iDrive
                titulo = getResources().getString(R.string.menuIDrive);
                fragmento = new IDriveFragment();
                break;
            case 4: //Acerca-De
                // About uses the app name as its title rather than its menu label.
                titulo = getResources().getString(R.string.app_name);
                fragmento = new AcercaDeFragment();
                break;
            case 5: //Cerrar Sesion
                // Logging out leaves fragmento null, so no transaction runs and the title is set
                // to the empty string.
                session.logoutUser();
                break;
            default:
                break;
        }
        if (fragmento != null) {
            //Se empieza con las transiciones del fragmento
            fragmentManager.beginTransaction().replace(R.id.contenedor_principal, fragmento).commit();
        }
        setTitle(titulo);
    }

    /**
     * Drawer state is written first, then header state is added to the same bundle before it goes
     * to the superclass.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //add the values which need to be saved from the drawer to the bundle
        Bundle bundle = result.saveInstanceState(outState);
        super.onSaveInstanceState(header.saveInstanceState(bundle));
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // add the values which need to be saved from the drawer to the bundle
        Bundle bundle = result.saveInstanceState(savedInstanceState);
        // add the values which need to be saved from the accountHeader to the bundle
        super.onRestoreInstanceState(header.saveInstanceState(bundle));
    }

    /**
     * Back never finishes this activity, so returning to the app resumes it as it was; result is
     * null when onCreate redirected to login.
     */
    @Override
    public void onBackPressed() {
        //handle the back press: close the drawer first, otherwise move the task to the back
        if (result != null && result.isDrawerOpen()) {
            result.closeDrawer();
        } else {
            moveTaskToBack(true);
        }
    }

    //registar el receiver para recibir mensajes
    public void registerReceivers() {
        // A receiver registered twice gets each broadcast twice, so any earlier registration goes
        // first.
        unregisterReceivers();
        // Push messages use a package-scoped action, and only senders holding the package's
        // C2D_MESSAGE permission reach mReceiver; the null scheduler delivers onReceive on the
        // main thread.
        IntentFilter intentFilter = new IntentFilter(getPackageName() + ".action.PUSH_MESSAGE_RECEIVE");

        registerReceiver(mReceiver, intentFilter, getPackageName() + ".permission.C2D_MESSAGE", null);

        // The registration receiver has no sender permission requirement.
        registerReceiver(mBroadcastReceiver, new IntentFilter(getPackageName() + ".com.pushwoosh.REGISTER_BROAD_CAST_ACTION"));
    }

    //desregistrar los receiver
    public void unregisterReceivers() {
        //pausar el receiver
        try {
            // unregisterReceiver throws for a receiver that is not registered; each call has its
            // own catch so one failure does not skip the other and pause carries on.
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
        }
        try {
            unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with unregisterReceivers in onPause, so push broadcasts are handled only while
        // this screen is in the foreground.
        registerReceivers();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceivers();
    }

    /**
     * Acts on the first matching extra only, in this order. For a push, the string is parsed as
     * JSON whose userdata object must hold tipo and idpublicacion, otherwise the JSONException is
     * printed and nothing opens; e.g. userdata {tipo: tarea, idpublicacion: 7} fetches tasks and
     * opens number 7. resetIntentValues then removes the handled extra so the same event is not
     * processed again.
     */
    private void checkMessage(Intent intent) {
        if (null != intent) {
            if (intent.hasExtra("PUSH_RECEIVE_EVENT")) {
                showMessage("push message is " + intent.getExtras().getString("PUSH_RECEIVE_EVENT"));
                //Se recibio una notificación se extrae la informacion para crear la vista
                JSONObject data = null;
                try {
                    data = new JSONObject(intent.getExtras().getString("PUSH_RECEIVE_EVENT")).getJSONObject("userdata");
                    String tipo = data.getString("tipo");
                    String id = data.getString("idpublicacion");
                    sendToActivity(id,tipo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (intent.hasExtra("REGISTER_EVENT")) {
                showMessage("REGISTER");
            } else if (intent.hasExtra("UNREGISTER_EVENT")) {
                showMessage("UNREGISTER");
            } else if (intent.hasExtra("REGISTER_ERROR_EVENT")) {
                showMessage("REGISTER ERROR");
            } else if (intent.hasExtra("UNREGISTER_ERROR_EVENT")) {
                showMessage("UNREGISTER ERROR");
            }
            resetIntentValues();
        }
    }

    /**
     * Mostrar el contenido dado la infrmacion en la cadena
     * @param idPublicacion el id de la publicacion
     * @param tipo el tipo de la publicacion
     * @throws JSONException
     */
    private void sendToActivity(final String idPublicacion,final String tipo) throws JSONException {
        System.out.println("===> TIPO: " + tipo + " ID: " + idPublicacion);
        SessionManager session = new SessionManager(InicioActivity.this);
        Usuario u = session.getUserDetails();
        Observable<ArrayList<Publicacion>> request = null;
        // tipo is matched case-insensitively against aviso, evento, mensaje and tarea, each
        // picking that list's endpoint on the user's domain; any other value leaves request null.
        if(tipo.equalsIgnoreCase("aviso")){
            request = RestAPIGenerator.getPublicaciones(u.getDominio()).getAvisos(u.getIdUsuario());
        }else if(tipo.equalsIgnoreCase("evento")){
            request = RestAPIGenerator.getPublicaciones(u.getDominio()).getEventos(u.getIdUsuario());
        }else if(tipo.equalsIgnoreCase("mensaje")){
            request = RestAPIGenerator.getPublicaciones(u.getDominio()).getMensajes(u.getIdUsuario());
        }else if(tipo.equalsIgnoreCase("tarea")){
            request = RestAPIGenerator.getPublicaciones(u.getDominio()).getTareas(u.getIdUsuario());
        }
        //Tipo de publicacion desconocido
        if (request == null) {
            return;
        }
        // The request runs and is disposed on the IO scheduler, while results arrive on the main
        // thread because onNext starts an activity.
        request.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ArrayList<Publicacion>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(ArrayList<Publicacion> publicaciones) {
                        for (Publicacion p : publicaciones) {
                            // idPublicacion comes from the JSON as a string and is parsed for each
                            // comparison; a match opens DetallePublicacionActivity with the
                            // publication and flag true, then this activity finishes.
                            if (p.getIdPublicacion() == Integer.parseInt(idPublicacion)) {
                                Intent i = new Intent(InicioActivity.this, DetallePublicacionActivity.class);
                                i.putExtra("Publicacion", p);
                                i.putExtra("flag",true);
                                InicioActivity.this.startActivity(i);
                                InicioActivity.this.finish();
                            }
                        }
                    }
                });
    }

    //Quitar del intent el extra del evento ya procesado
    private void resetIntentValues() {
        // Removes at most one event extra, with the same precedence as checkMessage, then stores
        // the intent back.
        Intent mainAppIntent = getIntent();
        if (mainAppIntent.hasExtra("PUSH_RECEIVE_EVENT")) {
            mainAppIntent.removeExtra("PUSH_RECEIVE_EVENT");
        } else if (mainAppIntent.hasExtra("REGISTER_EVENT")) {
            mainAppIntent.removeExtra("REGISTER_EVENT");
        } else if (mainAppIntent.hasExtra("UNREGISTER_EVENT")) {
            mainAppIntent.removeExtra("UNREGISTER_EVENT");
        } else if (mainAppIntent.hasExtra("REGISTER_ERROR_EVENT")) {
            mainAppIntent.removeExtra("REGISTER_ERROR_EVENT");
        } else if (mainAppIntent.hasExtra("UNREGISTER_ERROR_EVENT")) {
            mainAppIntent.removeExtra("UNREGISTER_ERROR_EVENT");
        }
        setIntent(mainAppIntent);
    }

    /**
    * Agregar tags a la cuenta de pushwoosh para notificaciones exclusivas por usuario a las diferentes notificaciones
    */
    public void setTags() {
        // Each call starts a new plain thread so tag sending stays off the main thread; it reads
        // usuarioLoged when the thread runs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SendPushNotification pushNotification = new SendPushNotification(InicioActivity.this, usuarioLoged);
                pushNotification.setTagsPushwoosh();
            }
        }).start();
    }

    private void showMessage(String message) {
        // Output goes only to standard output; nothing is shown to the user.
        System.out.println(message);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first because resetIntentValues works on getIntent(), so it must clear
        // extras from this new intent rather than the launch one.
        setIntent(intent);
        checkMessage(intent);
    }

}
