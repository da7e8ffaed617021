/*
 * One entry of DiagnoseListJson's diagnosedate list, bound from JSON. It holds date, day part and
 * week day with their names, a status code and name, division, doctor and hospital ids, a price
 * and a register quantity.
 */
package com.melrario.amapp.entity;

import java.math.BigDecimal;

import org.codehaus.jackson.annotate.JsonProperty;

public class DiagnoseInfo {
    
    @JsonProperty
    public int dayTime;
    
    @JsonProperty
    public String dayTimeName;
    
    @JsonProperty
    public String diagnoseDate;
    
    /**
     * Private, like diagnosetimeId below, and without an accessor here: binding fills it, but
     * other classes cannot read it directly.
     */
    @JsonProperty
    private String diagnosePlace;
    
    @JsonProperty
    public String diagnoseTypeName;
    
    @JsonProperty
    public int diagnosedateStatus;
    
    @JsonProperty
    public String diagnosedateStatusName;
    
    @JsonProperty
    private int diagnosetimeId;

    @JsonProperty
    public int divisionId;

    @JsonProperty
    public int doctorId;
    
    @JsonProperty
    public String doctorIdName;
    
    @JsonProperty
    public int hospitalId;
    
    @JsonProperty
    public int id;
    
    @JsonProperty
    public int isRegtime;

    /**
     * BigDecimal keeps the price's decimal digits exact, unlike the float price in
     * DiagnoseDateInfo.
     */
    @JsonProperty
    public BigDecimal price;
    
    @JsonProperty
    public int registerQty;
    
    @JsonProperty
    public int weekDay;
    
    @JsonProperty
    public String weekDayName;
}
