// Stand-in for xUtils 2's HttpException, which no registry serves: the error HttpUtils hands to
// RequestCallBack.onFailure when a request fails or the server answers with a status of 300 or more.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpException(String message) {
		super(message);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
