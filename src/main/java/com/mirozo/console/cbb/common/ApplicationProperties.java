/*
 * Loads application.properties from the classpath once per instance and exposes selected kes.*
 * entries as final fields through Lombok getters. The constructor must load the file before it
 * reads any entries, because every field is copied from the populated Properties. A key that is
 * absent leaves its field null.
 */
package com.mirozo.console.cbb.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import lombok.Data;

@Data
public class ApplicationProperties {
    private static final String PROPERTIES_FILE_NAME = "application.properties";
    private final Properties properties = new Properties();
    private final String serverBinDir;
    private final String bbsUrl;
    private final String bbsEncryptKey;
    private final String bbsAgreementUrl;
    private final String lacServerUsername;
    private final String lacServerPassword;
    private final String lacServerUuid;

    public ApplicationProperties() {
        loadProperties();
        this.serverBinDir = properties.getProperty("kes.bin_dir");
        this.bbsUrl = properties.getProperty("kes.bbs_url");
        this.bbsEncryptKey = properties.getProperty("kes.bbs_encrypt_key");
        this.bbsAgreementUrl= properties.getProperty("kes.bbs_agreement_url");
        this.lacServerUsername= properties.getProperty("kes.lac_server_username");
        this.lacServerPassword= properties.getProperty("kes.lac_server_password");
        this.lacServerUuid= properties.getProperty("kes.lac_server_uuid");
    }

    private void loadProperties() {
        // load the properties file from the classpath
        try (InputStream stream = getClass().getClassLoader().getResourceAsStream(PROPERTIES_FILE_NAME)) {
            // A missing resource is not an error: the properties stay empty and every field
            // becomes null. The same happens after an IOException, which is only printed. Reading
            // through a UTF-8 reader keeps non-ASCII values intact.
            if (stream != null) {
                try (InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                    properties.load(reader);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
