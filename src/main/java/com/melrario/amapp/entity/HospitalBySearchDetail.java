/*
 * Adds the bound divsions array of department details to the fields inherited from
 * HospitalBySearch.
 */
package com.melrario.amapp.entity;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class HospitalBySearchDetail extends HospitalBySearch {
    @JsonProperty
    public List<DepartmentBySearchDetail> divsions;
}
