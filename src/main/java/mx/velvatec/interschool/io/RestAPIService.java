/*
 * Declares the app's HTTP GET endpoints for Retrofit, which builds the implementation and resolves
 * each path against the base URL it is configured with. Most endpoints take a user id in the
 * {idUsuario} path segment. Where an endpoint needs more values, they are joined with colons
 * inside that same segment. Methods returning Call run only when executed or enqueued. Methods
 * returning an rx Observable need an RxJava call adapter on the Retrofit instance and run on
 * subscription.
 */
package mx.velvatec.interschool.io;

import java.util.ArrayList;

import mx.velvatec.interschool.domain.Cargo;
import mx.velvatec.interschool.domain.EscuelaImplementation;
import mx.velvatec.interschool.domain.IDriveArchivo;
import mx.velvatec.interschool.domain.Inscripcion;
import mx.velvatec.interschool.domain.Publicacion;
import mx.velvatec.interschool.domain.Respuesta;
import mx.velvatec.interschool.domain.Usuario;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

import rx.Observable;

public interface RestAPIService {
    @GET("/ISAdmin-war/getImplementationsJSON")
    Call<EscuelaImplementation> getEscuelas ();

    @GET("/ISRestAPI/personas/{idUsuario}:{password}/autentica.json")
    Call<Usuario> Login(@Path("idUsuario") String idUsuario, @Path("password") String password);

    @GET("/ISRestAPI/alumnomensajes/{idUsuario}.json")
    Observable<ArrayList<Publicacion>> getMensajes (@Path("idUsuario") String idUsuario);

    @GET("/ISRestAPI/alumnotareas/{idUsuario}.json")
    Observable<ArrayList<Publicacion>> getTareas (@Path("idUsuario") String idUsuario);

    @GET("/ISRestAPI/alumnoavisos/{idUsuario}.json")
    Observable<ArrayList<Publicacion>> getAvisos (@Path("idUsuario") String idUsuario);

    @GET("/ISRestAPI/alumnoeventos/{idUsuario}.json")
    Observable<ArrayList<Publicacion>> getEventos (@Path("idUsuario") String idUsuario);

    /**
     * The int publication id is written into the path as decimal text, e.g. user "a1" and id 42
     * give alumnoacuses/a1:42/savelectura.json; the two methods below build their paths the same
     * way.
     */
    @GET("/ISRestAPI/alumnoacuses/{idUsuario}:{idPublicacion}/savelectura.json")
    Call<String> saveLectura(@Path("idUsuario") String idUsuario, @Path("idPublicacion") int idPublicacion);

    @GET("/ISRestAPI/alumnoacuses/{idUsuario}:{idPublicacion}/confirmlectura.json")
    Call<String> confirmaLectura(@Path("idUsuario") String idUsuario, @Path("idPublicacion") int idPublicacion);

    @GET("/ISRestAPI/alumnoacuses/{idUsuario}:{idPublicacion}/confirmasistencia.json")
    Call<String> confirmaAsistencia(@Path("idUsuario") String idUsuario, @Path("idPublicacion") int idPublicacion);

    @GET("/ISRestAPI/files/{idUsuario}.json")
    Call<ArrayList<IDriveArchivo>> getFiles(@Path("idUsuario") String idUsuario);

    /**
     * Only passes a file name and title to the server; this GET sends no file body.
     */
    @GET("/ISRestAPI/files/{idUsuario}:{nombreArchivo}:{tituloArchivo}/addfile.json")
    Call<Respuesta> addFile(@Path("idUsuario") String idUsuario, @Path("nombreArchivo") String nombreArchivo, @Path("tituloArchivo") String tituloArchivo);

    @GET("ISRestAPI/files/{idUsuario}:{nombreArchivo}/deletefile.json")
    Call<Respuesta> deleteFileIDrive(@Path("idUsuario") String idUsuario, @Path("nombreArchivo") String nombreArchivo);

    /**
     * Emits the whole enrollment list as one ArrayList, like the other Observable endpoints here.
     */
    @GET("/ISRestAPI/alumnoinscripciones/{idUsuario}/priorcurrentnext.json")
    Observable<ArrayList<Inscripcion>> getInscripciones (@Path("idUsuario") String idUsuario);

    /**
     * Charges are requested per user and per cycle, joined as idUsuario:idCiclo; Cargo is the type
     * that CargoAdapter renders.
     */
    @GET("/ISRestAPI/alumnocargos/{idUsuario}:{idCiclo}.json")
    Call<ArrayList<Cargo>> getCargos(@Path("idUsuario") String idUsuario, @Path("idCiclo") String idCiclo);

}
