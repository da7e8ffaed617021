/*
 * One order bound from JSON: id, order number text, service type, isuse and transtate codes, and
 * an integer price.
 */
package com.melrario.amapp.entity;

import org.codehaus.jackson.annotate.JsonProperty;

public class OrderInfo {
    @JsonProperty
    public int id;
    
    @JsonProperty
    public String orderno;

    @JsonProperty
    public int servtype;
    
    @JsonProperty
    public int isuse;
    
    @JsonProperty
    public int transtate;
    
    @JsonProperty
    public int price;
}
