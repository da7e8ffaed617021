/*
 * One patient bound from JSON: id, name, mobile, id card, and a private sex field with no getter.
 */
package com.melrario.amapp.entity;

import org.codehaus.jackson.annotate.JsonProperty;

public class UserPatientInfo {
    @JsonProperty
    public String idcard;
    @JsonProperty
    public String mobile;
    @JsonProperty
    public String name;
    @JsonProperty
    private String sex;
    @JsonProperty
    public int id;
}
