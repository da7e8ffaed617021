/*
 * Flat reply carrying one order's fields at top level. Unlike OrderInfo, orderno is an int here
 * and servtype is a string.
 */
package com.melrario.amapp.entity;

import org.codehaus.jackson.annotate.JsonProperty;

public class OrderListJson extends BaseResponseJson {
    @JsonProperty
    public int id;
    
    @JsonProperty
    public int orderno;

    @JsonProperty
    public String servtype;
    
    @JsonProperty
    public int isuse;
    
    @JsonProperty
    public int transtate;
    
    @JsonProperty
    public int price;
    
}
