/*
 * Registers this device's tags with Pushwoosh: a Persona tag listing user ids and an Escuela tag
 * holding a school id. The constructor only stores the context and the current user.
 * setTagsPushwoosh reads every saved user from SessionManager and builds the tag object. It then
 * wraps the tags with the application code and the device hardware id and posts them through
 * SendServerRequest. URL and JSON errors are printed and end the method without sending.
 */
package mx.velvatec.interschool.notifications;

import android.content.Context;

import com.pushwoosh.PushManager;
import com.pushwoosh.internal.utils.AppConfig;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import mx.velvatec.interschool.SessionManager;
import mx.velvatec.interschool.domain.Usuario;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendPushNotification {

    private static final String APPLICATION_CODE = "XXXXX-XXXXX";

    public static final String PUSHWOOSH_SERVICE_BASE_URL = "https://cp.pushwoosh.com/json/1.3/";
    /**
     * Supplies only the Escuela tag; the Persona tag comes from the saved users, not from this
     * one.
     */
    Usuario usuario;
    private Context context;

    public SendPushNotification(Context context , Usuario usuario) {
        this.context = context;
        this.usuario = usuario;
    }

    /** Registra en Pushwoosh los tags de las personas guardadas y de la escuela del usuario. **/
    public void setTagsPushwoosh(){
        SessionManager session = new SessionManager(context);
        ArrayList<Usuario> users = session.getListaUsuarios();
        JSONArray usuarios = new JSONArray();
        // Collects getIdUsuario of every saved user in list order and keeps duplicates; with no
        // saved users, the Persona tag is an empty array.
        for(int i = 0; i<users.size();i++){
            usuarios.put(users.get(i).getIdUsuario());
        }
        try {
            // The push SDK's configured address, when set, takes the place of the default one.
            String baseUrl = AppConfig.getInstance(context).getRequestUrl();
            URL url = new URL((baseUrl.isEmpty() ? PUSHWOOSH_SERVICE_BASE_URL : baseUrl) + "setTags");
            JSONObject Tags = new JSONObject()
                    .put("Persona", usuarios)
                    .put("Escuela", usuario.getIdEscuela());
            System.out.println("TAGS ---> "+Tags.toString());
            JSONObject requestObject = new JSONObject()
                    .put("application", APPLICATION_CODE)
                    .put("hwid", PushManager.getPushwooshHWID(context))
                    .put("tags", Tags);
            // The body is nested one level, e.g.
            // {"request":{"application":…,"hwid":…,"tags":{"Persona":["3"],"Escuela":"12"}}}.
            JSONObject mainRequest = new JSONObject().put("request", requestObject);
            JSONObject response = SendServerRequest.sendJSONRequest(url, mainRequest.toString());
            System.out.println("Response from setTags is: " + response);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
