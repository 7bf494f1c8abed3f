// Stand-in for xUtils 2's HttpRequest, which no registry serves: only its HttpMethod enum, which
// names the request method for HttpUtils.send.
package com.lidroid.xutils.http.client;

public final class HttpRequest {

	private HttpRequest() {
	}

	public enum HttpMethod {
		GET, POST
	}
}
