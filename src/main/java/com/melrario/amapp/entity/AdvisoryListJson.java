/*
 * A server reply that adds a list of Advisory entries, read by Jackson from the "advisorylist"
 * key, to the result and message of BaseResponseJson.
 */
package com.melrario.amapp.entity;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class AdvisoryListJson extends BaseResponseJson {

    /**
     * Starts empty, so an absent key gives an empty list.
     */
    @JsonProperty("advisorylist")
    private List<Advisory> advisorylist = new ArrayList<Advisory>();

    /**
     * Returns the held list itself rather than a copy.
     */
    public List<Advisory> getAdvisorylist() {
        return advisorylist;
    }
}
