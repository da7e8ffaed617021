// Stand-in for xUtils 2 (not served by any registry), written for this project from its callers.
package com.lidroid.xutils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.Consts;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * Runs each request on a shared background pool with Apache HttpClient and calls the callback
 * on the main thread: onStart, then onLoading (downloads only), then onSuccess or onFailure.
 * No response caching.
 */
public class HttpUtils {

	private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(3, 3, 30L,
			TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	// plain http only: Android's own org.apache.http.conn.ssl classes stand in the way of HttpClient's
	private static final CloseableHttpClient CLIENT = HttpClients.custom()
			.setConnectionManager(new PoolingHttpClientConnectionManager(RegistryBuilder
					.<ConnectionSocketFactory> create()
					.register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
			.build();

	static {
		EXECUTOR.allowCoreThreadTimeOut(true);
	}

	private static final int START = 0, LOADING = 1, SUCCESS = 2, FAILURE = 3;

	private int connTimeout = 15000;
	private int soTimeout = 15000;

	/** This stand-in caches nothing. */
	public HttpUtils configCurrentHttpCacheExpiry(long currRequestExpiry) {
		return this;
	}

	public HttpUtils configTimeout(int timeout) {
		this.connTimeout = timeout;
		return this;
	}

	public HttpUtils configSoTimeout(int timeout) {
		this.soTimeout = timeout;
		return this;
	}

	public HttpUtils configRequestThreadPoolSize(int threadPoolSize) {
		EXECUTOR.setMaximumPoolSize(Math.max(threadPoolSize, EXECUTOR.getMaximumPoolSize()));
		EXECUTOR.setCorePoolSize(threadPoolSize);
		return this;
	}

	public void send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
		send(method, url, null, callBack);
	}

	/**
	 * Returns nothing, whereas xUtils 2 returns an HttpHandler through which the caller can cancel
	 * the request; here a queued request cannot be cancelled.
	 */
	public void send(HttpRequest.HttpMethod method, String url, RequestParams params,
			RequestCallBack<String> callBack) {
		EXECUTOR.execute(new Task<String>(method, url, params, null, false, false, callBack));
	}

	public void download(HttpRequest.HttpMethod method, String url, String target,
			RequestParams params, boolean autoResume, boolean autoRename, RequestCallBack<File> callBack) {
		EXECUTOR.execute(new Task<File>(method, url, params, new File(target), autoResume, autoRename, callBack));
	}

	private class Task<T> implements Runnable {
		private final HttpRequest.HttpMethod method;
		private final String url;
		private final RequestParams params;
		private final File target;
		private final boolean autoResume, autoRename;
		private final RequestCallBack<T> callBack;
		private final Handler main = new Handler(Looper.getMainLooper());

		Task(HttpRequest.HttpMethod method, String url, RequestParams params, File target,
				boolean autoResume, boolean autoRename, RequestCallBack<T> callBack) {
			this.method = method;
			this.url = url;
			this.params = params;
			this.target = target;
			this.autoResume = autoResume;
			this.autoRename = autoRename;
			this.callBack = callBack;
		}

		@Override
		public void run() {
			post(START, null, 0, 0);
			try {
				String fullUrl = url;
				if (params != null && !params.getQueryStringParams().isEmpty()) {
					fullUrl += (url.indexOf('?') < 0 ? "?" : "&")
							+ URLEncodedUtils.format(params.getQueryStringParams(), Consts.UTF_8);
				}
				HttpRequestBase request;
				if (method == HttpRequest.HttpMethod.POST) {
					HttpPost post = new HttpPost(fullUrl);
					if (params != null) {
						post.setEntity(new UrlEncodedFormEntity(params.getBodyParams(), Consts.UTF_8));
					}
					request = post;
				} else {
					request = new HttpGet(fullUrl);
				}
				request.setConfig(RequestConfig.custom().setConnectTimeout(connTimeout)
						.setConnectionRequestTimeout(connTimeout).setSocketTimeout(soTimeout).build());
				long resumeFrom = target != null && autoResume && target.isFile() ? target.length() : 0;
				if (resumeFrom > 0) {
					request.addHeader("Range", "bytes=" + resumeFrom + "-");
				}
				CloseableHttpResponse response = CLIENT.execute(request);
				try {
					StatusLine status = response.getStatusLine();
					if (status.getStatusCode() < 200 || status.getStatusCode() >= 300) {
						throw new HttpException(status.getStatusCode(), status.getReasonPhrase());
					}
					Object result;
					if (target == null) {
						result = new String(EntityUtils.toByteArray(response.getEntity()), Consts.UTF_8);
					} else {
						result = save(response, status.getStatusCode() == 206 ? resumeFrom : 0);
					}
					post(SUCCESS, result, 0, 0);
				} finally {
					response.close();
				}
			} catch (HttpException e) {
				post(FAILURE, e, 0, 0);
			} catch (Exception e) {
				post(FAILURE, new HttpException(e), 0, 0);
			}
		}

		/** Writes the body to target (appending from an accepted Range), renamed if asked and named by the server. */
		private File save(CloseableHttpResponse response, long current) throws IOException {
			HttpEntity entity = response.getEntity();
			File file = target.getAbsoluteFile();
			file.getParentFile().mkdirs();
			long total = entity.getContentLength() < 0 ? -1 : entity.getContentLength() + current;
			InputStream in = entity.getContent();
			OutputStream out = new FileOutputStream(file, current > 0);
			try {
				byte[] buffer = new byte[8192];
				long lastPost = 0;
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					current += n;
					if (System.currentTimeMillis() - lastPost >= 500) {
						lastPost = System.currentTimeMillis();
						post(LOADING, null, total, current);
					}
				}
				post(LOADING, null, total, current);
			} finally {
				out.close();
				in.close();
			}
			Header disposition = response.getFirstHeader("Content-Disposition");
			if (autoRename && disposition != null && disposition.getElements().length > 0) {
				NameValuePair name = disposition.getElements()[0].getParameterByName("filename");
				File renamed = name == null ? null : new File(file.getParentFile(), name.getValue());
				if (renamed != null && file.renameTo(renamed)) {
					file = renamed;
				}
			}
			return file;
		}

		private void post(final int what, final Object value, final long total, final long current) {
			main.post(new Runnable() {
				@SuppressWarnings("unchecked")
				@Override
				public void run() {
					switch (what) {
					case START:
						callBack.onStart();
						break;
					case LOADING:
						// isUploading is always false here; xUtils 2 also reports upload progress
						// for request bodies, passing true.
						callBack.onLoading(total, current, false);
						break;
					case SUCCESS:
						callBack.onSuccess(new ResponseInfo<T>((T) value));
						break;
					default:
						callBack.onFailure((HttpException) value, ((HttpException) value).getMessage());
					}
				}
			});
		}
	}
}
