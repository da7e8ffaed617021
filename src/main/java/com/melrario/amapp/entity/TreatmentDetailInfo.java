/*
 * Private name, title, fee and hours fields with no accessors or annotations.
 */
package com.melrario.amapp.entity;

public class TreatmentDetailInfo {

	private String hospitalname;
	private String department;
	private String doctorname;
	private String doctorjobtitle;
	private float registfee;
	private String clinichours;
}
