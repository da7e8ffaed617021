/*
 * Adds a bound hospitalId to the fields inherited from DepartmentBySearch.
 */
package com.melrario.amapp.entity;

import org.codehaus.jackson.annotate.JsonProperty;

public class DepartmentBySearchDetail extends DepartmentBySearch{
    
    @JsonProperty
    public int hospitalId;
}
