/*
 * Wraps a list of Escuela records that is read and replaced through getEscuelas and setEscuelas.
 * Escuela is an inner class, so each Escuela belongs to an EscuelaImplementation instance, and
 * serializing one also writes that enclosing object.
 */
package mx.velvatec.interschool.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class EscuelaImplementation implements Serializable{

    private String implementationsJSON;
    /**
     * The setter stores the list reference as given and the getter returns it as is, so a change
     * made through either side shows in both; it is null until set.
     */
    private ArrayList<Escuela> listaImplementation;

    public ArrayList<Escuela> getEscuelas() {
        return listaImplementation;
    }

    public void setEscuelas(ArrayList<Escuela> listaImplementation) {
        this.listaImplementation = listaImplementation;
    }

    /**
     * Because it is not static, it can only be created from an existing outer object, for example
     * outer.new Escuela().
     */
    public class Escuela implements Serializable{
        private String dominio, escuela, logoPath, nombreCorto;
        /**
         * Both ids are ints that default to 0 until set, while the four String fields stay null.
         */
        private int ORMID, idEscuela;

        public String getDominio() {
            return dominio;
        }

        public void setDominio(String dominio) {
            this.dominio = dominio;
        }

        public String getEscuela() {
            return escuela;
        }

        public void setEscuela(String escuela) {
            this.escuela = escuela;
        }

        public int getIdEscuela() {
            return idEscuela;
        }

        public void setIdEscuela(int idEscuela) {
            this.idEscuela = idEscuela;
        }

        public String getLogoPath() {
            return logoPath;
        }

        public void setLogoPath(String logoPath) {
            this.logoPath = logoPath;
        }

        public String getNombreCorto() {
            return nombreCorto;
        }

        public void setNombreCorto(String nombreCorto) {
            this.nombreCorto = nombreCorto;
        }

        public int getORMID() {
            return ORMID;
        }

        public void setORMID(int ORMID) {
            this.ORMID = ORMID;
        }

        @Override
        public String toString() {
            return "Escuela{" +
                    "dominio='" + dominio + '\'' +
                    ", ORMID=" + ORMID +
                    ", escuela='" + escuela + '\'' +
                    ", idEscuela=" + idEscuela +
                    ", logoPath='" + logoPath + '\'' +
                    ", nombreCorto='" + nombreCorto + '\'' +
                    '}';
        }
    }
}
