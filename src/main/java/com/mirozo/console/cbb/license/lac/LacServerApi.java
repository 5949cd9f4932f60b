/*
 * Declares the two lac server calls; each takes the server URL and may throw IOException.
 */
package com.mirozo.console.cbb.license.lac;

import java.io.IOException;

public interface LacServerApi {

	LacServerLoginData login(String lacUrl, LacServerLoginParams params) throws IOException;

	LacServerActiveFilesData getActiveFiles(String lacUrl, String token) throws IOException;

}
