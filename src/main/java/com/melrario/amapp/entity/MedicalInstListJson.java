/*
 * One page of a paged reply: page size and number, total pages and count, plus the hospitalist
 * array, which is null when absent.
 */
package com.melrario.amapp.entity;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class MedicalInstListJson extends BaseResponseJson {

    @JsonProperty
    public int pagesize;
    
    @JsonProperty
    public int pagenum;
    
    @JsonProperty
    public int totalpages;
    
    @JsonProperty
    public int totalcount;
    
    @JsonProperty
    public List<MedicalInstInfo> hospitalist;	
    
}
