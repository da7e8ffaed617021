/*
 * Contract giving contacts and department entries a shared name and a string id.
 */
package com.melrario.amapp.entity;

public interface AMListItem {
    public String getName();
    public String getId();
}
