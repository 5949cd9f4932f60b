/*
 * Reads the comma-separated includeFeatures property from kconsole.properties on the classpath and
 * reports whether a feature is listed; the file is read again on every check, so nothing is
 * cached.
 */
package com.mirozo.console.cbb.common.features;

import com.mirozo.console.cbb.instance.utils.KesDirUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class FeaturesController {

    private static List<FeaturesEnum> getIncludeFeatureEnums() {
        String featuresStr = getIncludeFeaturesStr();
        // Names must match exactly, so an entry written with a space, such as " DB_MODE_MYSQL",
        // maps to null and is never supported.
        return Arrays.stream(StringUtils.split(StringUtils.defaultString(featuresStr), ",")).map(FeaturesEnum::fromName)
                .collect(Collectors.toList());
    }

    public static String getIncludeFeaturesStr() {
        try (InputStream inputStream = KesDirUtils.class.getClassLoader().getResourceAsStream("kconsole.properties")) {
            Properties properties = new Properties();
            properties.load(inputStream);
            return properties.getProperty("includeFeatures");
        } catch (IOException e) {
            // A read failure yields an empty string, which splits to no features.
            return "";
        }
    }

    public static boolean isSupport(FeaturesEnum featuresEnum) {
        List<FeaturesEnum> featuresEnums = getIncludeFeatureEnums();
        return featuresEnums.contains(featuresEnum);
    }

    public static boolean isSupportAny(FeaturesEnum... featuresEnums) {
        // False when called with no features.
        return Arrays.stream(featuresEnums).anyMatch(FeaturesController::isSupport);
    }
}
