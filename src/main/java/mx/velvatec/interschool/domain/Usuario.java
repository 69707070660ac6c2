/*
 * Holds one user's login data as returned by the authentication endpoint in RestAPIService, which
 * Gson fills through the @SerializedName keys. SessionManager hands back lists of these, and
 * SendPushNotification reads getIdUsuario and getIdEscuela from them. The two fields without an
 * annotation, dominio and urlLogoEscuela, are matched by Gson under their own field names or set
 * through setters. Every field is a nullable String with a plain getter and setter, and the class
 * is Serializable, so a whole instance can go through Java serialization.
 */
package mx.velvatec.interschool.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Usuario implements Serializable{

    private String dominio;
    @SerializedName("ID_PERSONA")
    private String idPersona;
    @SerializedName("TIPO_PERSONA")
    private String idUsuario;
    @SerializedName("NOMBRE_PERSONA")
    private String nombreUsuario;
    @SerializedName("TIPO_ACCESO")
    private String tipoUsuario;
    @SerializedName("APPID_ESCUELA")
    private String idEscuela;
    @SerializedName("IMAGE_URL")
    private String urlImagen;
    @SerializedName("TOKEN")
    private String token;
    @SerializedName("ERROR")
    private String error;
    private String urlLogoEscuela;


    /**
     * Public no-argument constructor leaves every field null until Gson or the setters fill them.
     */
    public Usuario(){}

    public String getIdEscuela() {
        return idEscuela;
    }

    public void setIdEscuela(String idEscuela) {
        this.idEscuela = idEscuela;
    }

    public String getIdPersona() {
        return idPersona;
    }

    public void setIdPersona(String idPersona) {
        this.idPersona = idPersona;
    }

    public String getIdUsuario() {
        return idUsuario;
    }

    public void setIdUsuario(String idUsuario) {
        this.idUsuario = idUsuario;
    }

    public String getNombreUsuario() {
        return nombreUsuario;
    }

    public void setNombreUsuario(String nombreUsuario) {
        this.nombreUsuario = nombreUsuario;
    }

    public String getTipoUsuario() {
        return tipoUsuario;
    }

    public String getUrlImagen() {
        return urlImagen;
    }

    public void setUrlImagen(String urlImagen) {
        this.urlImagen = urlImagen;
    }

    public void setTipoUsuario(String tipoUsuario) {
        this.tipoUsuario = tipoUsuario;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getDominio() {
        return dominio;
    }

    public void setDominio(String dominio) {
        this.dominio = dominio;
    }

    public String getUrlLogoEscuela() {
        return urlLogoEscuela;
    }

    public void setUrlLogoEscuela(String urlLogoEscuela) {
        this.urlLogoEscuela = urlLogoEscuela;
    }

    @Override
    public String toString() {
        // Lists every field except urlLogoEscuela, and includes the token value.
        return "Usuario{" +
                "dominio='" + dominio + '\'' +
                ", idPersona='" + idPersona + '\'' +
                ", idUsuario='" + idUsuario + '\'' +
                ", nombreUsuario='" + nombreUsuario + '\'' +
                ", tipoUsuario='" + tipoUsuario + '\'' +
                ", idEscuela='" + idEscuela + '\'' +
                ", urlImagen='" + urlImagen + '\'' +
                ", token='" + token + '\'' +
                ", error='" + error + '\'' +
                '}';
    }
}
