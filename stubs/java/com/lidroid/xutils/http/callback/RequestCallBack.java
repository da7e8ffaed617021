// Stand-in for xUtils 2 (not served by any registry), written for this project from its callers.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/** All methods are called on the main thread. */
public abstract class RequestCallBack<T> {

	/** Before the request goes out; nothing by default. */
	public void onStart() {
	}

	/** Download progress (total is -1 when the length is unknown); nothing by default. */
	public void onLoading(long total, long current, boolean isUploading) {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
