/*
 * One institution bound from JSON: id, name, image value, address, telephone and website.
 */
package com.melrario.amapp.entity;

import org.codehaus.jackson.annotate.JsonProperty;

public class MedicalInstInfo {
    @JsonProperty
    public int id;
    @JsonProperty
    public String name;
    @JsonProperty
    public String img;
    @JsonProperty
    public String address;
    @JsonProperty
    public String tel;
    @JsonProperty
    public String website;
    
}
