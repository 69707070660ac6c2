package mx.velvatec.interschool;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.mukesh.tinydb.TinyDB;

import java.util.ArrayList;

import mx.velvatec.interschool.domain.Usuario;

public class SessionManager {
    // Shared Preferences reference
    SharedPreferences pref;

    // Editor reference for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context _context;

    // Shared pref mode
    int PRIVATE_MODE = 0;

    // Shared preferences file name
    private static final String PREF_NAME = "AndroidPref";
    // All Shared Preferences Keys
    private static final String IS_LOGIN = "IsLoggedIn";

    /**
     * Cache of the saved user list; most methods reload it from TinyDB before using it.
     */
    private ArrayList<Object> usuarios = new ArrayList<Object>();

    private TinyDB tinyDB;

    // Constructor
    public SessionManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
        tinyDB=new TinyDB(context);
    }

    /**
     * Create login session
     * */
    public void createLoginSession(Usuario u){
        // Storing login value as TRUE
        editor.putBoolean(IS_LOGIN, true);

        // commit changes
        editor.commit();

        // The user is added to the stored list, so the accounts already saved stay.
        usuarios = tinyDB.getListObject("listaUsuarios", Usuario.class);
        usuarios.add(u);

        tinyDB.putBoolean(IS_LOGIN, true);
        tinyDB.putObject("usuarioLoged", u);
        tinyDB.putListObject("listaUsuarios", usuarios);

    }

    /**
     * Get stored session data
     * */
    public Usuario getUserDetails(){
        Usuario u = (Usuario) tinyDB.getObject("usuarioLoged", Usuario.class);
        // Throws a NullPointerException when nothing is stored under "usuarioLoged".
        System.out.println("Get object "+u.getIdUsuario());
        return u;
    }

    /**
     * Reads the user at a list position and also makes it the logged-in user as a side effect.
     */
    public Usuario getInfoUsuario(int posicion){
        usuarios = tinyDB.getListObject("listaUsuarios", Usuario.class);
        Usuario u = (Usuario)usuarios.get(posicion);
        tinyDB.putObject("usuarioLoged",u);
        return u;
    }

    public void loginSession(Usuario u) {
        tinyDB.putObject("usuarioLoged", u);
        tinyDB.putBoolean(IS_LOGIN, true);
    }

    /**
     * Mark the session as logged out and show the user list if there are saved users
     * */
    public void logoutUser(){
        // A logout with no saved users starts no activity, so the caller decides what to show
        // next.
        tinyDB.putBoolean(IS_LOGIN, false);
        usuarios = tinyDB.getListObject("listaUsuarios", Usuario.class);
        if(!usuarios.isEmpty()) {
            // FLAG_ACTIVITY_NEW_TASK is needed because _context may be the application context
            // rather than an activity.
            Intent i = new Intent(_context, UsuariosActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Starting the user list activity
            _context.startActivity(i);
        }
    }

    public void logoutSession(){
        tinyDB.putBoolean(IS_LOGIN, false);
    }

    /**
     * Quick check for login
     * **/
    public boolean isLoggedIn(){
        return tinyDB.getBoolean(IS_LOGIN);
    }

    public void imprimeUsuarios(){
        usuarios = tinyDB.getListObject("listaUsuarios", Usuario.class);
        Usuario usuario = null;
        for (int i = 0; i < usuarios.size(); i++) {
            usuario = (Usuario)usuarios.get(i);
            System.out.println("____ "+usuario.toString() +" ____");
        }
    }

    public ArrayList<Usuario> getListaUsuarios(){

        usuarios = tinyDB.getListObject("listaUsuarios", Usuario.class);
        // Raw cast; the elements are Usuario because the list is read with Usuario.class.
        return (ArrayList) usuarios;
    }

    public void agregarUsuario(Usuario u){

        usuarios = tinyDB.getListObject("listaUsuarios", Usuario.class);
        usuarios.add(u);
        tinyDB.putListObject("listaUsuarios", usuarios);
    }

    /**
     * Throws IndexOutOfBoundsException if i is outside the stored list.
     */
    public void eliminarUsuario(int i){

        usuarios = tinyDB.getListObject("listaUsuarios", Usuario.class);
        Usuario u = (Usuario)usuarios.get(i);
        System.out.println("Usuario eliminado: "+u.getNombreUsuario());
        usuarios.remove(i);
        tinyDB.putListObject("listaUsuarios",usuarios);
    }

}
