/*
 * Holds one decoded department-list response: the level-1 and level-2 department lists, a message
 * and an integer result code. Jackson fills every field through its @JsonProperty annotation, and
 * the department filter screen reads both lists to drive its two linked lists.
 */
package com.melrario.amapp.entity;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class lv1lv2DepartmentJson {

	@JsonProperty
    private List<Lv1DepartmentInfo> lv1departmentlst;
    @JsonProperty
    private List<Lv2DepartmentInfo> lv2departmentlst;
    @JsonProperty
    private String message;
    /**
     * Jackson fills this from the response; no setter is needed because the field is annotated.
     */
    @JsonProperty
    private int result;
    
	public List<Lv1DepartmentInfo> getLv1departmentlst() {
		return lv1departmentlst;
	}
	public void setLv1departmentlst(List<Lv1DepartmentInfo> lv1departmentlst) {
		this.lv1departmentlst = lv1departmentlst;
	}
	public List<Lv2DepartmentInfo> getLv2departmentlst() {
		return lv2departmentlst;
	}
	public void setLv2departmentlst(List<Lv2DepartmentInfo> lv2departmentlst) {
		this.lv2departmentlst = lv2departmentlst;
	}
	public int getResult() {
		return result;
	}
}
