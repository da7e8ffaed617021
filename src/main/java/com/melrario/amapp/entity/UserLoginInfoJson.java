/*
 * Binds result, message and two UserInfo arrays keyed syscitylist and provincelst. Only
 * syscitylist is private and read through a getter.
 */
package com.melrario.amapp.entity;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class UserLoginInfoJson {
   
    @JsonProperty
    public int result;
    
    @JsonProperty
    public String message;
    
    @JsonProperty
    private List<UserInfo> syscitylist;  

    @JsonProperty
    public List<UserInfo> provincelst;
    
    public List<UserInfo> getSyscitylist() {
        return syscitylist;
    }
}
