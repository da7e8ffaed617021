/*
 * Version name text and integer version code bound from JSON.
 */
package com.melrario.amapp.entity;

import org.codehaus.jackson.annotate.JsonProperty;

public class VersionInfo {
    @JsonProperty
    public String versionname;
    @JsonProperty
    public int versioncode;
    
}
