/*
 * Declares a single method that yields an Apache HttpEntity for an HTTP exchange.
 */
package com.melrario.web;

import org.apache.http.HttpEntity;

public interface I_HttpParams {
   public HttpEntity getEntity();
}
