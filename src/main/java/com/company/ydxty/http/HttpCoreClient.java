/*
 * Sends form-encoded POSTs and query-string GETs through one Apache HttpClient whose connect and
 * read timeouts come from HttpConstants. Both requests go through execute, which turns a connect
 * timeout into SocketTimeoutException and any status outside 2xx into HttpException, so any
 * response that reaches the caller has a 2xx status. The client uses the single-connection manager
 * held in the fields for the whole life of the instance.
 */
package com.company.ydxty.http;

import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;

/**
 * One client per request, plain http only. The caller reads the entity, then calls
 * shutdownHttpClient.
 */
public class HttpCoreClient {

	/**
	 * Kept so that shutdownHttpClient can close the one connection this manager holds.
	 */
	private BasicHttpClientConnectionManager connectionManager;
	private CloseableHttpClient httpClient;

	public HttpCoreClient() {
		// Only plain http is registered: the legacy org.apache.http ssl classes in the Android
		// runtime clash with the default https registry of httpclient 4.5.
		connectionManager = new BasicHttpClientConnectionManager(RegistryBuilder
				.<ConnectionSocketFactory> create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory()).build());
		RequestConfig config = RequestConfig.custom()
				.setConnectTimeout(HttpConstants.CONNECT_TIME_OUT)
				.setSocketTimeout(HttpConstants.READ_TIME_OUT).build();
		httpClient = HttpClients.custom().setConnectionManager(connectionManager)
				.setDefaultRequestConfig(config).build();
	}

	public HttpResponse post(String url, List<BasicNameValuePair> params) throws Exception {
		HttpPost post = new HttpPost(url);
		// The params become a UTF-8 form body; an empty list gives an empty body.
		post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		return execute(post);
	}

	public HttpResponse get(String url, List<BasicNameValuePair> params) throws Exception {
		// The params are appended after a '?', so url must carry no query of its own. For example,
		// name=a b becomes url?name=a+b, and an empty list leaves a bare trailing '?'.
		return execute(new HttpGet(url + "?" + URLEncodedUtils.format(params, "UTF-8")));
	}

	private HttpResponse execute(HttpUriRequest request) throws Exception {
		HttpResponse response;
		try {
			response = httpClient.execute(request);
		} catch (ConnectTimeoutException e) {
			// counts as a timeout, not as a failed connection
			SocketTimeoutException timeout = new SocketTimeoutException(e.getMessage());
			timeout.initCause(e);
			throw timeout;
		}
		// Example: 200 and 299 are returned, while 300 and 404 throw HttpException with the reason
		// phrase.
		int status = response.getStatusLine().getStatusCode();
		if (status < 200 || status >= 300) {
			throw new HttpException(status, response.getStatusLine().getReasonPhrase());
		}
		return response;
	}

	public void shutdownHttpClient() {
		connectionManager.shutdown();
	}
}
