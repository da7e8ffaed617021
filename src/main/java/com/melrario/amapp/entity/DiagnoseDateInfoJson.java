package com.melrario.amapp.entity;

import org.codehaus.jackson.annotate.JsonProperty;

public class DiagnoseDateInfoJson extends BaseResponseJson {
    
    /**
     * Stays null when the key is absent; there is no default object.
     */
    @JsonProperty
    public DiagnoseDateInfo diagnosedate;
}
