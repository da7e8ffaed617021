/*
 * Wraps the user array of patients, starting empty so an absent key leaves no null.
 */
package com.melrario.amapp.entity;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class UserPatientInfoJson extends BaseResponseJson {
    @JsonProperty
    public List<UserPatientInfo> user = new ArrayList<UserPatientInfo>();
}
