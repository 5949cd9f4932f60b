/*
 * Calls of the online-licensing service. Each takes the service base URL and never throws: a
 * failed call comes back as a result flagged as an exception.
 */
package com.mirozo.console.cbb.license.online;

public interface BBSApi {

    BBSResponseResult<BBSLoginData> login(String url, BBSLoginParams params);

    BBSResponseResult<String> sendSmdCode(String url, String phone);

    BBSResponseResult<String> sendEmailCode(String url, String email);

    BBSResponseResult<BBSAuthData> auth(String url, BBSAuthParams params);

    BBSResponseResult<String> invalidateDevice(String url, BBSInvalidateDeviceParams params);
}
