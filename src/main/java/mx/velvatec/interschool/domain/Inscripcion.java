/*
 * Holds one enrollment record: a current flag plus idCiclo, idNivel, idModalidad and idGrado as
 * strings, with plain accessors and a toString that lists all five fields; it is Serializable.
 */
package mx.velvatec.interschool.domain;

import java.io.Serializable;

public class Inscripcion implements Serializable {
    /**
     * current is false until setCurrent(true) is called, and the id strings stay null until set;
     * nothing here checks that they fit together.
     */
    private boolean current;
    private String idCiclo, idNivel, idModalidad, idGrado;

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public String getIdCiclo() {
        return idCiclo;
    }

    public void setIdCiclo(String idCiclo) {
        this.idCiclo = idCiclo;
    }

    public String getIdGrado() {
        return idGrado;
    }

    public void setIdGrado(String idGrado) {
        this.idGrado = idGrado;
    }

    public String getIdModalidad() {
        return idModalidad;
    }

    public void setIdModalidad(String idModalidad) {
        this.idModalidad = idModalidad;
    }

    public String getIdNivel() {
        return idNivel;
    }

    public void setIdNivel(String idNivel) {
        this.idNivel = idNivel;
    }

    @Override
    public String toString() {
        return "Inscripcion{" +
                "current=" + current +
                ", idCiclo='" + idCiclo + '\'' +
                ", idNivel='" + idNivel + '\'' +
                ", idModalidad='" + idModalidad + '\'' +
                ", idGrado='" + idGrado + '\'' +
                '}';
    }
}
