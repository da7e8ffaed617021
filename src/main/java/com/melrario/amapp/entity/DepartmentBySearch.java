/*
 * A Jackson-mapped search hit that fits AMListItem lists, such as the rows of
 * CustomMutiItemsDialog, through getName and getId.
 */
package com.melrario.amapp.entity;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A department found by keyword. Its id is text, as the level-2 department id it stands for.
 */
public class DepartmentBySearch implements AMListItem {

    @JsonProperty("id")
    public String id;

    @JsonProperty("name")
    public String name;

    @Override
    public String getName() {
        return name;
    }

    /**
     * Returns the id as stored, with no number conversion, unlike the search classes whose id is
     * an int.
     */
    @Override
    public String getId() {
        return id;
    }
}
