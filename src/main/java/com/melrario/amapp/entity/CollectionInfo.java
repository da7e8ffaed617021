/*
 * One entry of the favourites list bound from JSON: id, type code, hname text and favtime string.
 */
package com.melrario.amapp.entity;

import org.codehaus.jackson.annotate.JsonProperty;

public class CollectionInfo {
    @JsonProperty
    public String favtime;
    @JsonProperty
    public String hname;
    @JsonProperty
    public int id;
    @JsonProperty
    public int type;
    
}
