/*
 * Downloader contract whose two download calls return an int, one also taking an I_HttpRespond
 * listener.
 */
package com.melrario.web.downloader;

import com.melrario.web.I_HttpRespond;

public interface I_FileLoader {
	int download();
	
	int download(I_HttpRespond listener);
	
	
}
