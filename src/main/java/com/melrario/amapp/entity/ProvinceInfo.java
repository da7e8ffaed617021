/*
 * A Jackson-mapped province with an int id and a name, listed through AMListItem, for example in
 * CustomMutiItemsDialog.
 */
package com.melrario.amapp.entity;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A province of the city chooser. The numeric id is given as text for AMListItem, e.g. 1 gives "1".
 */
public class ProvinceInfo implements AMListItem {

    @JsonProperty("id")
    public int id;

    @JsonProperty("name")
    public String name;

    @Override
    public String getName() {
        return name;
    }

    /**
     * Always gives a numeric string, so AlertAdapter.getItemId can parse it back with
     * Long.parseLong.
     */
    @Override
    public String getId() {
        return String.valueOf(id);
    }
}
