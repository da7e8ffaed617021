/*
 * Carries the lv1departmentlst array through its setter and getter, starting from an empty list.
 * Jackson ignores message, and result has no getter.
 */
package com.melrario.amapp.entity;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

public class Lv1DepartmentlistJson {
    @JsonIgnore
    private String message;
    
    @JsonProperty
    private int result;
    
    /**
     * Unannotated and private; a reply that omits the key leaves the initial empty list in place.
     */
    private List<Lv1DepartmentInfo> lv1departmentlst = new ArrayList<Lv1DepartmentInfo>();

	public List<Lv1DepartmentInfo> getLv1departmentlst() {
		return lv1departmentlst;
	}

	public void setLv1departmentlst(List<Lv1DepartmentInfo> lv1departmentlst) {
		this.lv1departmentlst = lv1departmentlst;
	}

}
