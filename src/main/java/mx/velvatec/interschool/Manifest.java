/*
 * Holds two custom permission names as string constants, reachable in code as Manifest.permission.
 */
package mx.velvatec.interschool;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="mx.velvatec.interschool.app.permission.C2D_MESSAGE";
        public static final String RECEIVE_ADM_MESSAGE="mx.velvatec.interschool.app.permission.RECEIVE_ADM_MESSAGE";
    }
}
