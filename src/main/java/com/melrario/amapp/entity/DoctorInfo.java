/*
 * One doctor entry bound from JSON. Several values can arrive under alternative keys, and the
 * getters choose between them. The id falls back from doctorid to id, and the position name falls
 * back from positionname to postionname. The photo value is formatted into
 * AMConstant.BASE_PHOTO_PATH.
 */
package com.melrario.amapp.entity;

import android.text.TextUtils;

import com.melrario.common.AMConstant;

import org.codehaus.jackson.annotate.JsonProperty;

public class DoctorInfo {
    @JsonProperty
    private int doctorid;
    @JsonProperty
    public int id;
    @JsonProperty("mhname")
    private String hospitalname;
    @JsonProperty("mdname")
    public String divisioname;
    @JsonProperty
    private String name;
    @JsonProperty("postionname")
    public String postionname;
    @JsonProperty
    private String positionname;
    @JsonProperty
    private int hospital_id;
    @JsonProperty("divisionid")
    private int divisionid;
    @JsonProperty
    public String photo;
    @JsonProperty("appointcnt")
    public String appointcnt; // 预约数
    @JsonProperty("sy_reqnum")
    private int syreqnum;       // 剩余
    @JsonProperty("his_reqnum")
    private int hisrequm;
    @JsonProperty
    public int schedulecnt;
    @JsonProperty("price")
    public String price;
    @JsonProperty("goodAt")
    private String goodAt;
    public String goodat;
    
    /**
     * A doctorid below 1, including the 0 left by an absent key, defers to id; for doctorid 0 and
     * id 57 the result is 57.
     */
    public int getDoctorid() {
        return doctorid < 1 ? id : doctorid;
    }
    
    public String getName() {
        return name;
    }
    
    public String getPositionname() {
        return TextUtils.isEmpty(positionname) ? postionname : positionname;
    }
    
    public String getHospitalname() {
        return hospitalname;
    }
    
    public String getDivisioname() {
        return divisioname;
    }
    
    public int getDivisionid() {
        return divisionid;
    }

    public int getHisrequm() {
        return hisrequm;
    }

    public int getSyreqnum() {
        return syreqnum;
    }
    
    /**
     * Finds the first 区, else 市, else 省, and keeps text from that character onward; "ab区cd" gives
     * "区cd". A match at index 0, or no match, returns the input whole, and null input throws
     * NullPointerException.
     */
    private String splitName(String originame) {
        int index = originame.indexOf("区");
        if (index < 0) index = originame.indexOf("市");
        if (index < 0) index = originame.indexOf("省");
        if (index > 0) return originame.substring(index);
        return originame;
    }
    
    public String getPhoto() {
        return String.format(AMConstant.BASE_PHOTO_PATH, photo);
    }

    /**
     * Returns the field bound from the goodAt key; the unannotated goodat field is not read here.
     */
    public String getGoodAt() {
        return this.goodAt;
    }

    public void setGoodAt(String string) {
        this.goodAt = string;
    }
    
}
