/*
 * Search reply holding hospitals with their division details, plus a flat division list; each list
 * is null when its key is absent.
 */
package com.melrario.amapp.entity;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class SearchDetailsJson extends BaseResponseJson {
    
    @JsonProperty
    public List<HospitalBySearchDetail> hospitallist;
    @JsonProperty
    public List<DepartmentBySearchDetail> divisionlist;
}
