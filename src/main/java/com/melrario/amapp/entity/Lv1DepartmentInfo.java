/*
 * One department entry with a nested lv2departmentlst. Its getters turn a null or empty name or id
 * into an empty string.
 */
package com.melrario.amapp.entity;

import android.text.TextUtils;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class Lv1DepartmentInfo implements AMListItem {
    @JsonProperty
    private String id;
    
    @JsonProperty
    private String name;
    
    /**
     * Bound from JSON, but it has no getter here, so other classes cannot reach it.
     */
    @JsonProperty
	private List<Lv2DepartmentInfo> lv2departmentlst;

    @Override
    public String getName() {
        return TextUtils.isEmpty(name) ? "" : name;
    }

    @Override
    public String getId() {
        return TextUtils.isEmpty(id) ? "" : id;
    }
}
