/*
 * Declares nothing of its own and binds only what BaseResponseJson declares.
 */
package com.melrario.amapp.entity;

public class ConsultDetailJson extends BaseResponseJson {
}
