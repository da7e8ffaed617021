/*
 * Binds result, message and the lv1departmentlst array of a reply. Only the list has a getter; the
 * code and message stay private.
 */
package com.melrario.amapp.entity;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class DepartmentAllJson {
    
    @JsonProperty
    private int result;
    
    @JsonProperty
    private String message;
    
    @JsonProperty
    private List<Lv1DepartmentInfo> lv1departmentlst;

    public List<Lv1DepartmentInfo> getLv1departmentlst() {
        return lv1departmentlst;
    }
}
