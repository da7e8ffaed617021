/*
 * One contact bound from JSON by explicit keys (id, name, sex, mobile, idcard) and exposed as a
 * list item.
 */
package com.melrario.amapp.entity;

import org.codehaus.jackson.annotate.JsonProperty;

public class ContactsInfo implements AMListItem {
    @JsonProperty("id")
    public int id;

    @JsonProperty("name")
    public String name;
    
    @JsonProperty("sex")
    public String sex;
    
    @JsonProperty("mobile")
    public String mobile;
    
    @JsonProperty("idcard")
    public String idcard;

    @Override
    public String getName() {
        return name;
    }
    
    /**
     * The integer id is turned into text, so a reply without an id key yields "0".
     */
    @Override
    public String getId() {
        return String.valueOf(id);
    }
}
