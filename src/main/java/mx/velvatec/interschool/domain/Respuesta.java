package mx.velvatec.interschool.domain;

import java.io.Serializable;

/**
 * The school server's answer to a file change: success or error is set.
 */
public class Respuesta implements Serializable {
    private String success, error;

    public String getSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }
}
