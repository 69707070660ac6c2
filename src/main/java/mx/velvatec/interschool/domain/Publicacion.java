/*
 * Holds one publication as received: counters, texts, dates, confirmation flags and the files
 * attached to it. Every field has a plain getter and setter with no checks, so the object is a
 * container that screens can fill, pass along as Serializable and read back. Dates are stored as
 * strings and are not parsed here. The attached files are Archivo objects, which are Serializable
 * too, so the whole list travels with the publication. toString prints every field except that
 * list.
 */
package mx.velvatec.interschool.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class Publicacion implements Serializable {

    /**
     * Both ints default to 0, so a Publicacion whose id was never set reports idPublicacion as 0.
     */
    private int accesos, idPublicacion;
    /**
     * All date fields, from fechaPublicacion to fechaEntrega, are free text with no enforced
     * format; comparing or sorting them needs parsing by the caller, and unset ones stay null.
     */
    private String titulo,fechaPublicacion,
            fechaInicioVigencia, fechaTerminoVigencia,
            contenido, tipo, alcance, nombrePublicador,
            fechaInicioEvento, fechaTerminoEvento,
            mensajeLectura, mensajeAsistencia, lugar
            , urlFoto, fechaEntrega;
    /**
     * The four flags are set independently and default to false; no method here ties
     * confirmarLectura to lecturaConfirmada or confirmarAsistencia to asistenciaConfirmada, so
     * keeping them consistent is up to whoever sets them.
     */
    private boolean confirmarLectura, confirmarAsistencia,
                    lecturaConfirmada, asistenciaConfirmada;
    /**
     * Starts as an empty list, so getArchivosPublicacion returns a usable list even before any
     * setter call.
     */
    private ArrayList<Archivo> archivosPublicacion = new ArrayList<>();

    public int getAccesos() {
        return accesos;
    }

    public void setAccesos(int accesos) {
        this.accesos = accesos;
    }

    public String getAlcance() {
        return alcance;
    }

    public void setAlcance(String alcance) {
        this.alcance = alcance;
    }

    public boolean isConfirmarAsistencia() {
        return confirmarAsistencia;
    }

    public void setConfirmarAsistencia(boolean confirmarAsistencia) {
        this.confirmarAsistencia = confirmarAsistencia;
    }

    public boolean isConfirmarLectura() {
        return confirmarLectura;
    }

    public void setConfirmarLectura(boolean confirmarLectura) {
        this.confirmarLectura = confirmarLectura;
    }

    public String getContenido() {
        return contenido;
    }

    public void setContenido(String contenido) {
        this.contenido = contenido;
    }

    public String getFechaEntrega() {
        return fechaEntrega;
    }

    public void setFechaEntrega(String fechaEntrega) {
        this.fechaEntrega = fechaEntrega;
    }

    public String getFechaInicioEvento() {
        return fechaInicioEvento;
    }

    public void setFechaInicioEvento(String fechaInicioEvento) {
        this.fechaInicioEvento = fechaInicioEvento;
    }

    public String getFechaInicioVigencia() {
        return fechaInicioVigencia;
    }

    public void setFechaInicioVigencia(String fechaInicioVigencia) {
        this.fechaInicioVigencia = fechaInicioVigencia;
    }

    public String getFechaPublicacion() {
        return fechaPublicacion;
    }

    public void setFechaPublicacion(String fechaPublicacion) {
        this.fechaPublicacion = fechaPublicacion;
    }

    public String getFechaTerminoEvento() {
        return fechaTerminoEvento;
    }

    public void setFechaTerminoEvento(String fechaTerminoEvento) {
        this.fechaTerminoEvento = fechaTerminoEvento;
    }

    public String getFechaTerminoVigencia() {
        return fechaTerminoVigencia;
    }

    public void setFechaTerminoVigencia(String fechaTerminoVigencia) {
        this.fechaTerminoVigencia = fechaTerminoVigencia;
    }

    public int getIdPublicacion() {
        return idPublicacion;
    }

    public void setIdPublicacion(int idPublicacion) {
        this.idPublicacion = idPublicacion;
    }

    public String getLugar() {
        return lugar;
    }

    public void setLugar(String lugar) {
        this.lugar = lugar;
    }

    public String getMensajeLectura() {
        return mensajeLectura;
    }

    public void setMensajeLectura(String mensajeLectura) {
        this.mensajeLectura = mensajeLectura;
    }

    public String getMensajeAsistencia() {
        return mensajeAsistencia;
    }

    public void setMensajeAsistencia(String mensajeAsistencia) {
        this.mensajeAsistencia = mensajeAsistencia;
    }

    public String getNombrePublicador() {
        return nombrePublicador;
    }

    public void setNombrePublicador(String nombrePublicador) {
        this.nombrePublicador = nombrePublicador;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getUrlFoto() {
        return urlFoto;
    }

    public void setUrlFoto(String urlFoto) {
        this.urlFoto = urlFoto;
    }

    public boolean isAsistenciaConfirmada() {
        return asistenciaConfirmada;
    }

    public void setAsistenciaConfirmada(boolean asistenciaConfirmada) {
        this.asistenciaConfirmada = asistenciaConfirmada;
    }

    public boolean isLecturaConfirmada() {
        return lecturaConfirmada;
    }

    public void setLecturaConfirmada(boolean lecturaConfirmada) {
        this.lecturaConfirmada = lecturaConfirmada;
    }

    /**
     * Returns the held list itself, so adding an Archivo to the result adds it to this
     * publication.
     */
    public ArrayList<Archivo> getArchivosPublicacion() {
        return archivosPublicacion;
    }

    /**
     * Stores the reference as passed; passing null replaces the initial empty list, after which
     * the getter returns null.
     */
    public void setArchivosPublicacion(ArrayList<Archivo> archivosPublicacion) {
        this.archivosPublicacion = archivosPublicacion;
    }

    /**
     * archivosPublicacion is left out, so a publication with files prints the same as one without
     * them.
     */
    @Override
    public String toString() {
        return "Publicacion{" +
                "accesos=" + accesos +
                ", idPublicacion=" + idPublicacion +
                ", titulo='" + titulo + '\'' +
                ", fechaPublicacion='" + fechaPublicacion + '\'' +
                ", fechaInicioVigencia='" + fechaInicioVigencia + '\'' +
                ", fechaTerminoVigencia='" + fechaTerminoVigencia + '\'' +
                ", contenido='" + contenido + '\'' +
                ", tipo='" + tipo + '\'' +
                ", alcance='" + alcance + '\'' +
                ", nombrePublicador='" + nombrePublicador + '\'' +
                ", fechaInicioEvento='" + fechaInicioEvento + '\'' +
                ", fechaTerminoEvento='" + fechaTerminoEvento + '\'' +
                ", mensajeLectura='" + mensajeLectura + '\'' +
                ", mensajeAsistencia='" + mensajeAsistencia + '\'' +
                ", confirmarLectura=" + confirmarLectura +
                ", confirmarAsistencia=" + confirmarAsistencia +
                ", lugar='" + lugar + '\'' +
                ", urlFoto='" + urlFoto + '\'' +
                ", fechaEntrega='" + fechaEntrega + '\'' +
                ", lecturaConfirmada=" + lecturaConfirmada +
                ", asistenciaConfirmada=" + asistenciaConfirmada +
                '}';
    }
}
