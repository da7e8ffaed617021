/*
 * Carries a reply's arealist array of CityInfo entries through a setter and getter pair around a
 * private, unannotated field.
 */
package com.melrario.amapp.entity;

import java.util.List;

public class CityInfoJson {
	
	private List<CityInfo> arealist;

	public List<CityInfo> getArealist() {
		return arealist;
	}

	public void setArealist(List<CityInfo> arealist) {
		this.arealist = arealist;
	}
}
