/*
 * Callback contract: success delivers an Object, failure carries a Throwable with an int code and
 * message, and loading reports total and current counts.
 */
package com.melrario.web;

public interface I_HttpRespond {

	public  void onSuccess(Object object);

	public void onFailure(Throwable error, int errorno, String strMsg);

	public void onLoading(long total, long current);

	public boolean isProgress();

	public void setProgress(boolean progress);

}
