/*
 * Extends I_FileLoader with update, taking a thread id and a size, and append, taking a size.
 */
package com.melrario.web.downloader;

public interface I_MulThreadLoader extends I_FileLoader {
	public void update(int threadId, int size);
	
	public void append(int size);
}
