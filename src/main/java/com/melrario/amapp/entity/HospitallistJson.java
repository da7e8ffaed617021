/*
 * Binds result and message directly, and the hospitalist array through its setter. The list starts
 * empty, so a reply without that key yields an empty list.
 */
package com.melrario.amapp.entity;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class HospitallistJson {
   
    @JsonProperty
    public int result;
    
    @JsonProperty
    public String message;
    
    private List<HospitalInfo> hospitalist = new ArrayList<HospitalInfo>();

	public List<HospitalInfo> getHospitalist() {
		return hospitalist;
	}

	public void setHospitalist(List<HospitalInfo> hospitalist) {
		this.hospitalist = hospitalist;
	}

}
