/*
 * One hospital bound from JSON by explicit keys: id, name, alias, address, rank id and name, city
 * and district ids, and an image value.
 */
package com.melrario.amapp.entity;

import com.melrario.common.AMConstant;

import org.codehaus.jackson.annotate.JsonProperty;

public class HospitalInfo {
    @JsonProperty("hospitalid")
    public int hospitalid;
    
    @JsonProperty("name")
    public String name;
    
    @JsonProperty("alias")
    private String alias;
    
    @JsonProperty("address")
    private String address;
    
    @JsonProperty("rankid")
    public int rankid;
    
    @JsonProperty("rankname")
    public String rankname;
    
    @JsonProperty("cityid")
    private int cityid;
    
    @JsonProperty("districtid")
    private int districtid;
    
    @JsonProperty("hospitalimg")
    public String hospitalimg;

    /**
     * Formats hospitalimg into AMConstant.BASE_HOSPITAL_PHOTO_PATH with String.format, so the
     * pattern's placeholders decide the resulting path.
     */
    public String getHospitalImg() {
        return String.format(AMConstant.BASE_HOSPITAL_PHOTO_PATH, hospitalimg);
    }
}
