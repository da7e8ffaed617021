/*
 * Carries the lv2departmentlst array through its setter and getter, starting from an empty list.
 * Jackson ignores message, and result has no getter.
 */
package com.melrario.amapp.entity;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

public class Lv2DepartmentlistJson {
    @JsonIgnore
    private String message;
    
    @JsonProperty
    private int result;
    
    /**
     * Unannotated and private; a reply that omits the key leaves the initial empty list in place.
     */
    private List<Lv2DepartmentInfo> lv2departmentlst = new ArrayList<Lv2DepartmentInfo>();

	public List<Lv2DepartmentInfo> getLv2departmentlst() {
		return lv2departmentlst;
	}

	public void setLv2departmentlst(List<Lv2DepartmentInfo> lv2departmentlst) {
		this.lv2departmentlst = lv2departmentlst;
	}

}
