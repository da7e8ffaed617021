/*
 * Holds the unannotated regnumlst list, initialised empty rather than null.
 */
package com.melrario.amapp.entity;

import java.util.ArrayList;
import java.util.List;

public class MyAppointmentInfoJson extends BaseResponseJson {

    public List<MyAppointmentInfo> regnumlst = new ArrayList<MyAppointmentInfo>();
}
