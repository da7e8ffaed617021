/*
 * Binds the doctorlist array along with result and message. The list starts empty, and only the
 * list has a getter.
 */
package com.melrario.amapp.entity;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class DoctorListJson {
    @JsonProperty
    private List<DoctorInfo> doctorlist = new ArrayList<DoctorInfo>();
    
    @JsonProperty
    private String message;
    
    @JsonProperty
    private int result;

    public List<DoctorInfo> getDoctorlist() {
        return doctorlist;
    }
}
