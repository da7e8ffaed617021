/*
 * Wraps the syscitylist array of DistrictInfo entries; the field has no annotation.
 */
package com.melrario.amapp.entity;

import java.util.List;

public class DistrictInfoJson extends BaseResponseJson {
    
    public List<DistrictInfo> syscitylist;

}
