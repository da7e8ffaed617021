/*
 * One service entry bound from JSON: id, name, content text, integer price and type code.
 */
package com.melrario.amapp.entity;

import org.codehaus.jackson.annotate.JsonProperty;

public class AccompanyServiceInfo {
    @JsonProperty
    public String content;
    @JsonProperty
    public int id;
    @JsonProperty
    public String name;
    @JsonProperty
    public int price;
    @JsonProperty
    public int type;
}
