/*
 * Wraps the advisory array of a reply. The list starts empty, so an absent key leaves it empty
 * rather than null.
 */
package com.melrario.amapp.entity;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class AdvisoryInfoJson extends BaseResponseJson {
    
    @JsonProperty
    public List<Advisory> advisory = new ArrayList<Advisory>();	
}
