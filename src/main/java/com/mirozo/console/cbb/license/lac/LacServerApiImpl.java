/*
 * HTTP client of the lac server web API at the base URL it is given. login posts the login
 * parameters as JSON and needs a token in the answer; getActiveFiles asks for one page holding all
 * activation files, sending the token in the Authorization header. An HTTP error status, an
 * unreadable answer or a missing token throws IOException.
 */
package com.mirozo.console.cbb.license.lac;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * lac web 接口的 HTTP 实现
 */
@Service
public class LacServerApiImpl implements LacServerApi {

	private static final String LOGIN_PATH = "/login";
	private static final String ACTIVE_FILES_PATH = "/activeFiles";

	/**
	 * 连接与读取超时（毫秒）
	 */
	private static final int TIMEOUT = 10000;

	@Override
	public LacServerLoginData login(String lacUrl, LacServerLoginParams params) throws IOException {
		LacServerLoginData data = request(lacUrl + LOGIN_PATH, null, params, LacServerLoginData.class);
		if (StringUtils.isBlank(data.getToken())) {
			throw new IOException("No token in the lac server login response");
		}
		return data;
	}

	@Override
	public LacServerActiveFilesData getActiveFiles(String lacUrl, String token) throws IOException {
		LacServerActiveFilesParams query = new LacServerActiveFilesParams();
		String url = String.format("%s%s?deleted=%d&page=%d&size=%d", lacUrl, ACTIVE_FILES_PATH,
				query.getDeleted(), query.getPage(), query.getSize());
		return request(url, token, null, LacServerActiveFilesData.class);
	}

	/**
	 * Sends a POST with body as JSON when body is given, otherwise a GET.
	 */
	private <T> T request(String url, String token, Object body, Class<T> type) throws IOException {
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestProperty("Accept", "application/json");
			if (token != null) {
				connection.setRequestProperty("Authorization", token);
			}
			if (body != null) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
				try (OutputStream out = connection.getOutputStream()) {
					out.write(mapper.writeValueAsBytes(body));
				}
			} else {
				connection.setRequestMethod("GET");
			}
			int status = connection.getResponseCode();
			if (status >= HttpURLConnection.HTTP_BAD_REQUEST) {
				throw new IOException(String.format("HTTP %d %s", status, connection.getResponseMessage()));
			}
			T result;
			try (InputStream in = connection.getInputStream()) {
				result = mapper.readValue(in, type);
			}
			if (result == null) {
				throw new IOException("Empty lac server response");
			}
			return result;
		} finally {
			connection.disconnect();
		}
	}
}
