/*
 * One dated record bound from JSON. It holds day part, date, place, type and status names,
 * division, doctor and hospital ids and names, a float price, a register quantity, a number-taking
 * time and a week day.
 */
package com.melrario.amapp.entity;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

public class DiagnoseDateInfo {
    
    @JsonProperty
    public int dayTime;
    
    @JsonProperty
    public String dayTimeName;

    @JsonProperty
    public String diagnoseDate;
    
    @JsonProperty
    public String diagnosePlace;
    
    @JsonProperty
    public String diagnoseTypeName;
    
    @JsonProperty
    public int diagnosedateId;
    
    @JsonProperty
    public String diagnosedateStatusName;
    
    /**
     * Separate from diagnosePlace above: each binds its own JSON key, so a reply may fill either
     * one and leave the other null.
     */
    @JsonProperty
    public String diagosePlace;
    
    @JsonProperty
    public int divisionId;
    
    @JsonProperty
    public String divisionName;
    
    @JsonProperty
    public int doctorId;
    
    @JsonProperty
    public String doctorIdName;
    
    @JsonProperty
    public int hospitalId;
    
    @JsonProperty
    public String hospitalName;

    @JsonProperty
    public int isRegtime;
    
    @JsonProperty
    public float price;
    
    @JsonProperty
    public int registerQty;
    
    @JsonProperty
    public String takeNumTime;
    
    /**
     * Ignored by Jackson, so it is never filled from JSON and stays null after binding.
     */
    @JsonIgnore
    public List<Object> regtimeDetails;
    
    @JsonProperty("weekDay")
    public int weekDay;
    
    @JsonProperty
    public String weekDayName;
    

}
