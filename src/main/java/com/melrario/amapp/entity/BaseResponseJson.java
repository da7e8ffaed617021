/*
 * Holds the two keys every reply shares. Jackson fills the private fields by their @JsonProperty
 * names, so each subclass declares only its own keys.
 */
package com.melrario.amapp.entity;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Common part of the server replies: keys "result" and "message". message starts as "", so a
 * reply without it, or an instance that was never filled, gives "" rather than null.
 */
public class BaseResponseJson {

    /**
     * Stays 0 when the key is absent, since an int field cannot be null.
     */
    @JsonProperty("result")
    private int result;

    @JsonProperty("message")
    private String message = "";

    public int getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
