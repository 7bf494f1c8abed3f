// Stand-in for xUtils 2's RequestParams, which no registry serves: collects the query-string and
// body parameters (texts and files) of a request and builds its body, form-encoded in UTF-8, or
// multipart/form-data when it holds files.
package com.lidroid.xutils.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicNameValuePair;

public class RequestParams {

	private final List<NameValuePair> queryStringParams = new ArrayList<>();
	private final List<NameValuePair> bodyParams = new ArrayList<>();
	private final List<Map.Entry<String, File>> fileParams = new ArrayList<>();

	public void addQueryStringParameter(String name, String value) {
		queryStringParams.add(new BasicNameValuePair(name, value == null ? "" : value));
	}

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new BasicNameValuePair(name, value == null ? "" : value));
	}

	public void addBodyParameter(String name, File file) {
		fileParams.add(new AbstractMap.SimpleImmutableEntry<>(name, file));
	}

	public List<NameValuePair> getQueryStringParams() {
		return queryStringParams;
	}

	public List<NameValuePair> getBodyParams() {
		return bodyParams;
	}

	/** The request body: null without body parameters, multipart when files were added. */
	public HttpEntity getEntity() throws IOException {
		if (!fileParams.isEmpty()) {
			return multipartEntity();
		}
		if (!bodyParams.isEmpty()) {
			return new UrlEncodedFormEntity(bodyParams, "UTF-8");
		}
		return null;
	}

	/**
	 * Every file is read whole into memory to build the body as a byte array, whereas xUtils 2
	 * streams file parts through its multipart entity.
	 */
	private HttpEntity multipartEntity() throws IOException {
		String boundary = "----RequestParams" + Long.toHexString(System.nanoTime());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (NameValuePair param : bodyParams) {
			writePartHeader(out, boundary, "name=\"" + param.getName() + "\"", "text/plain; charset=UTF-8");
			out.write(param.getValue().getBytes(StandardCharsets.UTF_8));
			out.write("\r\n".getBytes(StandardCharsets.UTF_8));
		}
		for (Map.Entry<String, File> param : fileParams) {
			File file = param.getValue();
			String type = URLConnection.guessContentTypeFromName(file.getName());
			writePartHeader(out, boundary, "name=\"" + param.getKey() + "\"; filename=\"" + file.getName() + "\"",
					type == null ? "application/octet-stream" : type);
			Files.copy(file.toPath(), out);
			out.write("\r\n".getBytes(StandardCharsets.UTF_8));
		}
		out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		ByteArrayEntity entity = new ByteArrayEntity(out.toByteArray());
		entity.setContentType("multipart/form-data; boundary=" + boundary);
		return entity;
	}

	private static void writePartHeader(ByteArrayOutputStream out, String boundary, String disposition,
			String contentType) throws IOException {
		String header = "--" + boundary + "\r\n"
				+ "Content-Disposition: form-data; " + disposition + "\r\n"
				+ "Content-Type: " + contentType + "\r\n\r\n";
		out.write(header.getBytes(StandardCharsets.UTF_8));
	}
}
