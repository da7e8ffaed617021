/*
 * A Jackson-mapped doctor search hit with an int id and a name, listed through the AMListItem
 * getters.
 */
package com.melrario.amapp.entity;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A doctor found by keyword. The numeric id is given as text for AMListItem.
 */
public class DoctorBySearch implements AMListItem {

    @JsonProperty("id")
    public int id;

    @JsonProperty("name")
    public String name;

    @Override
    public String getName() {
        return name;
    }

    /**
     * Always gives a numeric string, which AlertAdapter.getItemId can parse back with
     * Long.parseLong.
     */
    @Override
    public String getId() {
        return String.valueOf(id);
    }
}
