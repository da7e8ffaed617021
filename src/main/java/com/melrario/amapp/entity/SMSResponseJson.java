/*
 * Adds the int "flag" key to the shared result and message of BaseResponseJson.
 */
package com.melrario.amapp.entity;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Reply of the SMS send call. flag 0 means the message was sent; message is shown as given.
 */
public class SMSResponseJson extends BaseResponseJson {

    /**
     * Left at 0 when the key is absent, which reads the same as sent.
     */
    @JsonProperty("flag")
    private int flag;

    public int getFlag() {
        return flag;
    }
}
