package mx.velvatec.interschool.domain;

import java.io.Serializable;

/**
 * A file stored in the user's iDrive, as the school server lists it.
 */
public class IDriveArchivo implements Serializable {
    private String descripcion, modified, fileName, url;

    public String getDescripcion() {
        return descripcion;
    }

    public String getModified() {
        return modified;
    }

    public String getFileName() {
        return fileName;
    }

    public String getUrl() {
        return url;
    }
}
