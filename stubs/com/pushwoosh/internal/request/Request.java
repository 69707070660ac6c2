/*
 * Stand-in for the push SDK's request base class: the members that RequestManager calls.
 */
package com.pushwoosh.internal.request;

import android.content.Context;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Request {
    private Exception exception;
    private boolean processed;

    /** The push API method, the last part of the request URL. */
    public abstract String getMethod();

    public abstract Map<String, Object> getParams(Context context);

    /** Reads the API's answer; the base class keeps nothing. */
    public void parseResponse(JSONObject response) throws JSONException {
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public Exception getException() {
        return exception;
    }

    public void setProcessed() {
        processed = true;
    }

    public boolean isProcessed() {
        return processed;
    }
}
