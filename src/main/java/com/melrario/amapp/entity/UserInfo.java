/*
 * User record whose id, name, type and image are annotated, while mobile and idcard are public but
 * unannotated.
 */
package com.melrario.amapp.entity;

import org.codehaus.jackson.annotate.JsonProperty;

public class UserInfo {

    @JsonProperty
    public int id;
    public String mobile;
    public String idcard;
    @JsonProperty
    public String name;
    @JsonProperty
    public int type;
    @JsonProperty
    public String image;
}
