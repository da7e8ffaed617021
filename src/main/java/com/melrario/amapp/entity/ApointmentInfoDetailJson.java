/*
 * Wraps the reddetail array, which stays null if the reply omits it.
 */
package com.melrario.amapp.entity;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class ApointmentInfoDetailJson extends BaseResponseJson {
    @JsonProperty
    public List<ApointmentInfoDetail> reddetail;	
}
