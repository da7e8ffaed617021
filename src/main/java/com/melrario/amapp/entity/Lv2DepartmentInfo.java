/*
 * One department entry whose getters choose between two key families: divisionname or name, and id
 * or divisionid.
 */
package com.melrario.amapp.entity;

import android.text.TextUtils;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

public class Lv2DepartmentInfo implements AMListItem {
    
    @JsonProperty("id")
    private String id;
    
    @JsonProperty
    private int divisionid;
    @JsonProperty
    private int code;
    @JsonProperty
    private int parentcode;
    
    @JsonProperty("name")
    private String name;
    
    @JsonProperty
    private String divisionname;
    
    @JsonProperty("district_id")
    private int districtid;
	
    /**
     * Ignored by Jackson, so it is never filled from JSON and stays 0 until other code sets it.
     */
    @JsonIgnore
    public int status;
    
    @JsonProperty
    public String hospitalname;

    @Override
    public String getName() {
        // An empty divisionname yields name, which can itself still be null.
        return TextUtils.isEmpty(divisionname) ? name : divisionname;
    }

    @Override
    public String getId() {
        // An empty or absent id falls back to divisionid as text, so divisionid 0 gives "0".
        return TextUtils.isEmpty(id) ? String.valueOf(divisionid) : id;
    }
    
    public int getParentcode() {
        return parentcode;
    }
}
