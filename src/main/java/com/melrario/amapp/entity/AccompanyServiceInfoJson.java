/*
 * Wraps the saiList array of a reply. The list starts empty, so a reply without that key leaves an
 * empty list rather than null.
 */
package com.melrario.amapp.entity;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class AccompanyServiceInfoJson extends BaseResponseJson {
    @JsonProperty
    public List<AccompanyServiceInfo> saiList = new ArrayList<AccompanyServiceInfo>();
}
