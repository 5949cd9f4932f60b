/*
 * The instance a license page works on: its id, port, data directory, database mode, started flag
 * and login, plus the license type read from the instance's license items. getLicenseEdition maps
 * that type to an edition, giving null when it is blank or matches no edition value or title.
 */
package com.mirozo.console.cs.license;

import com.mirozo.console.cbb.common.kes.enums.LicenseEditionEnum;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

@Data
public class LicenseInstance {

	private String id;
	private String port;
	private String dataDirectory;
	private String dbMode;
	private boolean start;
	private String username;
	private String password;

	/**
	 * 授权类型，取自授权项
	 */
	private String licenseType;

	public LicenseEditionEnum getLicenseEdition() {
		if (StringUtils.isBlank(licenseType)) {
			return null;
		}
		String type = licenseType.trim();
		for (LicenseEditionEnum edition : LicenseEditionEnum.values()) {
			if (edition.getValue().equalsIgnoreCase(type) || type.equals(edition.getTitle())) {
				return edition;
			}
		}
		return null;
	}
}
