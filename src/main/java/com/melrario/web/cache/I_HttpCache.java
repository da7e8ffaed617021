/*
 * String cache keyed by URL, with add storing data and two separate lookup methods.
 */
package com.melrario.web.cache;

public interface I_HttpCache {
	public void add(String url,String data);
	public String get(String url);
	public String getDataFromCache(String url);
}
