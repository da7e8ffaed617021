/*
 * One record bound from JSON, with each key matching its field name. It carries request and answer
 * dates, details, help and main text, a reply, a doctor name, sex, a status name and a type code.
 */
package com.melrario.amapp.entity;

import org.codehaus.jackson.annotate.JsonProperty;

public class Advisory {
    
    @JsonProperty
    public String answerdate;
    @JsonProperty("date")
    public String date;
    @JsonProperty
    public String details;
    @JsonProperty
    public String doctorname;
    @JsonProperty
    public String help;
    @JsonProperty("id")
    public int id;
    
    @JsonProperty
    public String main;
    
    @JsonProperty
    public String reply;
    
    @JsonProperty
    public String requiredate;
    
    @JsonProperty
    public String sex;
    
    @JsonProperty
    public String statusname;
    
    @JsonProperty("type")
    public int type;
    
    /**
     * Defaults to an empty string, so a reply without a name key leaves it non-null.
     */
    @JsonProperty("name")
    public String name = "";
}
