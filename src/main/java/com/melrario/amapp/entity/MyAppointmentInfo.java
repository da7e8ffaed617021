/*
 * One row of the regnumlst list: id, doctor and hospital names, and a status given both as text
 * and as the statusval code.
 */
package com.melrario.amapp.entity;

import org.codehaus.jackson.annotate.JsonProperty;

public class MyAppointmentInfo {
    
    @JsonProperty
    public String doctor;
    
    @JsonProperty
    public String hospitalname;
    
    @JsonProperty
    public int id;
    
    @JsonProperty
    public String status;
    
    @JsonProperty
    public int statusval;
    
}
