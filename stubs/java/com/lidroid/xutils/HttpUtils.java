// Stand-in for xUtils 2's HttpUtils, which no registry serves: sends GET and
// POST requests and downloads files through Apache httpclient's DefaultHttpClient (one per instance,
// its cookie store kept by the caller), off the main thread, calling the RequestCallBack back on the
// main thread.
package com.lidroid.xutils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

public class HttpUtils {

	private static final int DEFAULT_TIMEOUT = 15 * 1000;

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, runnable -> {
		Thread thread = new Thread(runnable, "HttpUtils");
		thread.setDaemon(true);
		return thread;
	});

	private final DefaultHttpClient httpClient;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public HttpUtils() {
		this(DEFAULT_TIMEOUT);
	}

	public HttpUtils(int timeoutMs) {
		// the default client's parameters and schemes, with a pool so that requests may overlap
		DefaultHttpClient defaults = new DefaultHttpClient();
		HttpParams params = defaults.getParams();
		HttpConnectionParams.setConnectionTimeout(params, timeoutMs);
		HttpConnectionParams.setSoTimeout(params, timeoutMs);
		httpClient = new DefaultHttpClient(
				new ThreadSafeClientConnManager(params, defaults.getConnectionManager().getSchemeRegistry()), params);
	}

	public HttpClient getHttpClient() {
		return httpClient;
	}

	public void configCookieStore(CookieStore cookieStore) {
		if (cookieStore != null) {
			httpClient.setCookieStore(cookieStore);
		}
	}

	public void send(HttpMethod method, String url, RequestCallBack<String> callBack) {
		send(method, url, null, callBack);
	}

	/**
	 * Unlike xUtils 2, whose send is generic in the result type and returns an HttpHandler that
	 * can cancel the request, this stub fixes the result to String and returns nothing, so a
	 * request that has started cannot be cancelled.
	 */
	public void send(HttpMethod method, String url, RequestParams params, RequestCallBack<String> callBack) {
		runOnMain(callBack::onStart);
		EXECUTOR.execute(() -> {
			HttpUriRequest request = null;
			try {
				request = buildRequest(method, url, params, callBack);
				HttpResponse response = httpClient.execute(request);
				HttpEntity entity = response.getEntity();
				String body = entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
				StatusLine status = response.getStatusLine();
				if (status.getStatusCode() < 300) {
					runOnMain(() -> callBack.onSuccess(new ResponseInfo<>(body)));
				} else {
					// The HttpException here carries only the status line as its message; in
					// xUtils 2 it also keeps the status code for getExceptionCode, which this
					// stub's HttpException does not have.
					fail(callBack, new HttpException(status.toString()), status.getStatusCode() + " " + status.getReasonPhrase());
				}
			} catch (Exception e) {
				if (request != null) {
					request.abort();
				}
				fail(callBack, new HttpException(e), message(e));
			}
		});
	}

	/**
	 * Unlike xUtils 2, which returns an HttpHandler<File> here, this stub returns nothing, so a
	 * download cannot be stopped once it has started.
	 */
	public void download(String url, String target, boolean autoResume, boolean autoRename,
			RequestCallBack<File> callBack) {
		runOnMain(callBack::onStart);
		EXECUTOR.execute(() -> {
			HttpGet request = null;
			try {
				request = new HttpGet(url);
				File file = new File(target);
				long existing = autoResume && file.exists() ? file.length() : 0;
				if (existing > 0) {
					request.addHeader("Range", "bytes=" + existing + "-");
				}
				HttpResponse response = httpClient.execute(request);
				StatusLine status = response.getStatusLine();
				HttpEntity entity = response.getEntity();
				if (status.getStatusCode() >= 300) {
					if (entity != null) {
						entity.consumeContent();
					}
					fail(callBack, new HttpException(status.toString()), status.getStatusCode() + " " + status.getReasonPhrase());
					return;
				}
				boolean append = status.getStatusCode() == 206;
				File parent = file.getAbsoluteFile().getParentFile();
				if (parent != null) {
					parent.mkdirs();
				}
				try (OutputStream out = new FileOutputStream(file, append)) {
					if (entity != null) {
						copy(entity, out, append ? existing : 0, callBack);
					}
				}
				File result = autoRename ? renameFromHeader(file, response) : file;
				runOnMain(() -> callBack.onSuccess(new ResponseInfo<>(result)));
			} catch (Exception e) {
				if (request != null) {
					request.abort();
				}
				fail(callBack, new HttpException(e), message(e));
			}
		});
	}

	private HttpUriRequest buildRequest(HttpMethod method, String url, RequestParams params,
			RequestCallBack<?> callBack) throws IOException {
		List<NameValuePair> query = new ArrayList<>();
		if (params != null) {
			query.addAll(params.getQueryStringParams());
			if (method == HttpMethod.GET) {
				query.addAll(params.getBodyParams());
			}
		}
		if (!query.isEmpty()) {
			String separator = !url.contains("?") ? "?" : url.endsWith("?") || url.endsWith("&") ? "" : "&";
			url = url + separator + URLEncodedUtils.format(query, "UTF-8");
		}
		if (method == HttpMethod.GET) {
			return new HttpGet(url);
		}
		HttpPost post = new HttpPost(url);
		HttpEntity entity = params == null ? null : params.getEntity();
		if (entity != null) {
			post.setEntity(withUploadProgress(entity, callBack));
		}
		return post;
	}

	/** Reports onLoading(total, sent, true) as the body goes out. */
	private HttpEntity withUploadProgress(HttpEntity entity, RequestCallBack<?> callBack) {
		return new HttpEntityWrapper(entity) {
			@Override
			public void writeTo(OutputStream stream) throws IOException {
				long total = getContentLength();
				super.writeTo(new FilterOutputStream(stream) {
					private long sent;

					@Override
					public void write(byte[] bytes, int offset, int length) throws IOException {
						out.write(bytes, offset, length);
						sent += length;
						long current = sent;
						runOnMain(() -> callBack.onLoading(total, current, true));
					}
				});
			}
		};
	}

	/** Writes the body to the file, reporting onLoading(total, current, false) at most every 100 ms. */
	private void copy(HttpEntity entity, OutputStream out, long current, RequestCallBack<File> callBack)
			throws IOException {
		long length = entity.getContentLength();
		long total = length < 0 ? -1 : current + length;
		long lastReport = 0;
		byte[] buffer = new byte[8192];
		try (InputStream in = entity.getContent()) {
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
				current += n;
				long now = System.currentTimeMillis();
				if (now - lastReport >= 100 || current == total) {
					lastReport = now;
					long loaded = current;
					runOnMain(() -> callBack.onLoading(total, loaded, false));
				}
			}
		}
	}

	/** Moves the file to the name the server gives in Content-Disposition, if any. */
	private static File renameFromHeader(File file, HttpResponse response) {
		Header header = response.getFirstHeader("Content-Disposition");
		int index = header == null ? -1 : header.getValue().indexOf("filename=");
		if (index < 0) {
			return file;
		}
		String name = header.getValue().substring(index + 9).split(";")[0].replace("\"", "").trim();
		File renamed = new File(file.getAbsoluteFile().getParentFile(), new File(name).getName());
		return !name.isEmpty() && file.renameTo(renamed) ? renamed : file;
	}

	private void fail(RequestCallBack<?> callBack, HttpException error, String msg) {
		runOnMain(() -> callBack.onFailure(error, msg));
	}

	private static String message(Exception e) {
		return e.getMessage() != null ? e.getMessage() : e.toString();
	}

	private void runOnMain(Runnable action) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			action.run();
		} else {
			mainHandler.post(action);
		}
	}
}
