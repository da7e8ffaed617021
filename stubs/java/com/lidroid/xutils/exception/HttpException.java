// Stand-in for xUtils 2 (not served by any registry), written for this project from its callers.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(int exceptionCode, String reason) {
		super(exceptionCode + " " + reason);
	}

	public HttpException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
