/*
 * A server reply that adds the doctors under the "doctorlist" key, mapped by Jackson into
 * DoctorInfo entries, to the result and message of BaseResponseJson.
 */
package com.melrario.amapp.entity;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class DoctorAdvisoryListJson extends BaseResponseJson {

    /**
     * Starts empty, so getDoctorlist gives an empty list when the key is missing.
     */
    @JsonProperty("doctorlist")
    private List<DoctorInfo> doctorlist = new ArrayList<DoctorInfo>();

    /**
     * Returns the held list itself rather than a copy.
     */
    public List<DoctorInfo> getDoctorlist() {
        return doctorlist;
    }
}
