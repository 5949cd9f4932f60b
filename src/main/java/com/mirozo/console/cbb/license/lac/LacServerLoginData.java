/*
 * Login answer of the lac server web API; only the token is used.
 */
package com.mirozo.console.cbb.license.lac;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * lac登录返回的数据
 *
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class LacServerLoginData {

	private String token;
}
