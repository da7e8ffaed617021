/*
 * One detail record bound from JSON, with each key matching its field name. It holds the patient's
 * name, id card, mobile and card number, plus hospital, division, doctor, disease, place,
 * registration date, number-taking time and status. Every field is a string except the integer id.
 */
package com.melrario.amapp.entity;

import org.codehaus.jackson.annotate.JsonProperty;

public class ApointmentInfoDetail {

    @JsonProperty
    public String cardno;
    
    @JsonProperty
    public String diagnosePlace;
    
    @JsonProperty
    public String disease;
    
    @JsonProperty
    public String division;
    
    @JsonProperty
    public String doctor;
    
    @JsonProperty
    public String hospital;
    
    @JsonProperty
    public int id;
    
    @JsonProperty
    public String idcard;
    
    @JsonProperty
    public String mobile;
    
    @JsonProperty
    public String name;
    
    @JsonProperty
    public String regdate;
    
    @JsonProperty
    public String status;
    
    @JsonProperty
    public String takeNumTime;
    
}
