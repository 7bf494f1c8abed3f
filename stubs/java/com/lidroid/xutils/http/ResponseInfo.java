// Stand-in for xUtils 2's ResponseInfo, which no registry serves: carries the result of a request
// (the response body as a String, or the downloaded File) to RequestCallBack.onSuccess.
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
