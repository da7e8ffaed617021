/*
 * Wraps one versioninfo object, which is null when the reply lacks it.
 */
package com.melrario.amapp.entity;

import org.codehaus.jackson.annotate.JsonProperty;

public class VersionInfoJson extends BaseResponseJson {
    @JsonProperty
    public VersionInfo versioninfo;

}
