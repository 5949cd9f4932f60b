/*
 * Login request sent to the lac server web API, written as the JSON body of the login call.
 */
package com.mirozo.console.cbb.license.lac;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * lac登录参数
 *
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class LacServerLoginParams {

	private String userName;
	private String password;
	private String uuid;
	private String code;
}
