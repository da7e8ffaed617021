/*
 * Search reply with separate hospital, division and doctor lists; each list is null when its key
 * is absent.
 */
package com.melrario.amapp.entity;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class SearchWordTipsJson extends BaseResponseJson {
    
    @JsonProperty
    public List<HospitalBySearch> hospitallist;
    @JsonProperty
    public List<DepartmentBySearch> divisionlist;
    @JsonProperty
    public List<DoctorBySearch> doctorlist;
    
}
