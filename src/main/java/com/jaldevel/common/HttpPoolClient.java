/*
 * Sends JSON bodies by HTTP POST over one shared, pooled Apache HttpClient, which is built once
 * when the class loads. Pool sizes and timeouts are read from ConfigUtil at that moment. post
 * gives back the status code as a string and the body as text instead of throwing on a non-2xx
 * status, so callers decide what each status means.
 */
package com.jaldevel.common;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

/**
 * 连接池方式的HTTP客户端, 参数取自ConfigUtil
 */
public class HttpPoolClient {

	/**
	 * Built in the static initializer, so ConfigUtil's values are copied into the pool and request
	 * config once, and later changes to them do not reach this client.
	 */
	private static final CloseableHttpClient httpClient = createClient();

	private static CloseableHttpClient createClient() {
		PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager();
		manager.setMaxTotal(ConfigUtil.getMaxTotal());
		manager.setDefaultMaxPerRoute(ConfigUtil.getMaxPerRoute());
		// The connect timeout also bounds the wait to lease a connection from the pool; the read
		// timeout becomes the socket timeout between packets.
		RequestConfig config = RequestConfig.custom()
				.setConnectTimeout(ConfigUtil.getConnectTimeout())
				.setConnectionRequestTimeout(ConfigUtil.getConnectTimeout())
				.setSocketTimeout(ConfigUtil.getReadTimeout())
				.build();
		return HttpClients.custom().setConnectionManager(manager).setDefaultRequestConfig(config).build();
	}

	/**
	 * 以JSON方式POST, 返回 statusCode (字符串) 和 data (响应内容)
	 */
	public static Map<String, Object> post(String url, String json) throws IOException {
		HttpPost post = new HttpPost(url);
		post.setEntity(new StringEntity(json, ContentType.APPLICATION_JSON));
		// Closing the response hands its connection back to the pool; the body is read fully
		// inside the block, before that happens.
		try (CloseableHttpResponse response = httpClient.execute(post)) {
			Map<String, Object> result = new HashMap<String, Object>();
			result.put("statusCode", String.valueOf(response.getStatusLine().getStatusCode()));
			// A response without a body gives an empty string, not null; the body is decoded as
			// UTF-8 unless its Content-Type names another charset.
			result.put("data", response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8"));
			return result;
		}
	}
}
