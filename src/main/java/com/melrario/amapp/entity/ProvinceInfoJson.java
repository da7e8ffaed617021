/*
 * Wraps the provincelst array of ProvinceInfo entries through a getter and setter, with no
 * initializer.
 */
package com.melrario.amapp.entity;

import java.util.List;

public class ProvinceInfoJson {
	
	private List<ProvinceInfo> provincelst;
 
	public List<ProvinceInfo> getProvincelst() {
		return provincelst;
	}

	public void setProvincelst(List<ProvinceInfo> provincelst) {
		this.provincelst = provincelst;
	}

}
