/*
 * A plain Jackson-mapped pair of an int id and a name, both public fields.
 */
package com.melrario.amapp.entity;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * An entry of CityInfoJson's "arealist".
 */
public class CityInfo {

    @JsonProperty("id")
    public int id;

    @JsonProperty("name")
    public String name;
}
