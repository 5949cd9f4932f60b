/*
 * HTTP client of the online-licensing service. Every call posts its parameters as JSON to a path
 * under the base URL it is given and reads the JSON answer into a BBSResponseResult. A failed
 * connection, an HTTP error status or an unreadable answer is returned as a result flagged as an
 * exception; nothing is thrown.
 */
package com.mirozo.console.cbb.license.online;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;

import org.springframework.stereotype.Service;

/**
 * BBS 接口的 HTTP 实现
 */
@Service
public class BBSApiImpl implements BBSApi {

    /**
     * Each path is appended to the base URL exactly as passed, so a base ending in /api gives a
     * login URL ending in /api/login; no slash is added or removed.
     */
    private static final String LOGIN_PATH = "/login";
    private static final String SEND_SMS_CODE_PATH = "/sendSmsCode";
    private static final String SEND_EMAIL_CODE_PATH = "/sendEmailCode";
    private static final String AUTH_PATH = "/auth";
    private static final String INVALIDATE_DEVICE_PATH = "/invalidateDevice";

    /**
     * 连接与读取超时（毫秒）
     */
    private static final int TIMEOUT = 10000;

    @Override
    public BBSResponseResult<BBSLoginData> login(String url, BBSLoginParams params) {
        // The anonymous TypeReference keeps the generic type at run time, so data is read as
        // BBSLoginData and not as a plain map.
        return post(url + LOGIN_PATH, params, new TypeReference<BBSResponseResult<BBSLoginData>>() {
        });
    }

    @Override
    public BBSResponseResult<String> sendSmdCode(String url, String phone) {
        // The phone number is sent as the one-key JSON object {"phoneNumber": ...}, not as a bare
        // string.
        return post(url + SEND_SMS_CODE_PATH, Collections.singletonMap("phoneNumber", phone),
                new TypeReference<BBSResponseResult<String>>() {
                });
    }

    @Override
    public BBSResponseResult<String> sendEmailCode(String url, String email) {
        // Same body shape as the SMS call, with the key email.
        return post(url + SEND_EMAIL_CODE_PATH, Collections.singletonMap("email", email),
                new TypeReference<BBSResponseResult<String>>() {
                });
    }

    @Override
    public BBSResponseResult<BBSAuthData> auth(String url, BBSAuthParams params) {
        return post(url + AUTH_PATH, params, new TypeReference<BBSResponseResult<BBSAuthData>>() {
        });
    }

    @Override
    public BBSResponseResult<String> invalidateDevice(String url, BBSInvalidateDeviceParams params) {
        return post(url + INVALIDATE_DEVICE_PATH, params, new TypeReference<BBSResponseResult<String>>() {
        });
    }

    /**
     * Every call builds its own mapper and connection, so no state is shared between calls.
     */
    private <T> BBSResponseResult<T> post(String url, Object body, TypeReference<BBSResponseResult<T>> type) {
        HttpURLConnection connection = null;
        try {
            ObjectMapper mapper = new ObjectMapper();
            // Fields in the answer that BBSResponseResult does not declare are skipped instead of
            // turning the call into an exception result.
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            connection.setRequestProperty("Accept", "application/json");
            // The body has to be written before getResponseCode, which completes the request and
            // waits up to TIMEOUT for the answer.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(mapper.writeValueAsBytes(body));
            }
            int status = connection.getResponseCode();
            // Codes of 400 and above return here without reading the body, e.g. a 404 becomes an
            // exception result with the message "HTTP 404 Not Found".
            if (status >= HttpURLConnection.HTTP_BAD_REQUEST) {
                return BBSResponseResult.exception(String.format("HTTP %d %s", status, connection.getResponseMessage()));
            }
            BBSResponseResult<T> result;
            try (InputStream in = connection.getInputStream()) {
                result = mapper.readValue(in, type);
            }
            // An answer that is the JSON literal null reads as null and also becomes an exception
            // result.
            return result != null ? result : BBSResponseResult.exception("Empty response");
        } catch (IOException e) {
            return BBSResponseResult.exception(e.getMessage());
        } finally {
            // connection is still null when building or opening the URL failed.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
