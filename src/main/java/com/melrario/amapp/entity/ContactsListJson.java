/*
 * Wraps the contacts array, which is null when the key is missing.
 */
package com.melrario.amapp.entity;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class ContactsListJson extends BaseResponseJson {
    @JsonProperty("contacts")
	public List<ContactsInfo> contacts;

}
