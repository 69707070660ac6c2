/*
 * Holds one file attached to a publication: the publication's id, the file name and the title, all
 * as strings. Publicacion keeps a list of these, so this class has to stay Serializable for a
 * Publicacion to serialize. toString prints all three fields.
 */
package mx.velvatec.interschool.domain;

import java.io.Serializable;

public class Archivo implements Serializable {

    private String idPublicacion, nombreArchivo, tituloArchivo;

    public String getIdPublicacion() {
        return idPublicacion;
    }

    public void setIdPublicacion(String idPublicacion) {
        this.idPublicacion = idPublicacion;
    }

    public String getNombreArchivo() {
        return nombreArchivo;
    }

    public void setNombreArchivo(String nombreArchivo) {
        this.nombreArchivo = nombreArchivo;
    }

    public String getTituloArchivo() {
        return tituloArchivo;
    }

    public void setTituloArchivo(String tituloArchivo) {
        this.tituloArchivo = tituloArchivo;
    }

    @Override
    public String toString() {
        return "Archivo{" +
                "idPublicacion='" + idPublicacion + '\'' +
                ", nombreArchivo='" + nombreArchivo + '\'' +
                ", tituloArchivo='" + tituloArchivo + '\'' +
                '}';
    }
}
