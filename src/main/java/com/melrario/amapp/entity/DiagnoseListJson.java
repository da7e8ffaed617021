/*
 * Binds result, message and the diagnosedate array. Callers reach only the list, through its
 * getter, which returns null if the key was absent.
 */
package com.melrario.amapp.entity;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class DiagnoseListJson {
    
    @JsonProperty
    private String message;
    
    @JsonProperty
    private int result;
    
    @JsonProperty
    private List<DiagnoseInfo> diagnosedate;

    public List<DiagnoseInfo> getDiagnosedate() {
        return diagnosedate;
    }
}
