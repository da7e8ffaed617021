/*
 * Binds a reply's result code and message. Jackson ignores orderservice, so it is never filled
 * from JSON.
 */
package com.melrario.amapp.entity;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

public class AppointmentResultJson {
    @JsonProperty
    public String message;
    
    @JsonProperty
    public int result;
    
    @JsonIgnore
    public String[] orderservice;
}
