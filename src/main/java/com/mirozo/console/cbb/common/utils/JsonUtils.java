/*
 * Converts between JSON and Java objects with Jackson, building a new ObjectMapper on every call.
 * The readers return null for null or blank input and for a MismatchedInputException, and wrap any
 * other IOException in UnKnowException. Every reader except the URL one ignores unknown
 * properties.
 */
package com.mirozo.console.cbb.common.utils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.exc.MismatchedInputException;
import com.mirozo.console.cbb.common.exception.UnKnowException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.commons.lang3.StringUtils;

public class JsonUtils {
    public static <T> T jsonStrToObject(String jsonStr, TypeReference<T> typeReference) {
        try {
            if (StringUtils.isBlank(jsonStr)) {
                return null;
            }
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            return mapper.readValue(jsonStr, typeReference);
        } catch (MismatchedInputException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            throw new UnKnowException(e);
        }
    }

    public static <T> T jsonStreamToObject(InputStream stream, TypeReference<T> typeReference) {
        try {
            if (stream == null) {
                return null;
            }
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            return mapper.readValue(stream, typeReference);
        } catch (MismatchedInputException e) {
            return null;
        } catch (IOException e) {
            throw new UnKnowException(e);
        }
    }

    /**
     * The file is not checked first, so a missing file raises an IOException that is wrapped
     * rather than turned into null.
     */
    public static <T> T jsonFileToObject(File file, TypeReference<T> typeReference) {
        try {
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            return mapper.readValue(file, typeReference);
        } catch (MismatchedInputException e) {
            return null;
        } catch (IOException e) {
            throw new UnKnowException(e);
        }
    }

    /**
     * FAIL_ON_UNKNOWN_PROPERTIES stays at its default of true here. An unknown field raises
     * UnrecognizedPropertyException, which is a MismatchedInputException, so the method returns
     * null instead of a partly filled object.
     */
    public static <T> T jsonFileToObject(URL url, TypeReference<T> typeReference) {
        try {
            ObjectMapper mapper = new ObjectMapper();
            return mapper.readValue(url, typeReference);
        } catch (MismatchedInputException e) {
            return null;
        } catch (IOException e) {
            throw new UnKnowException(e);
        }
    }

    public static void objectToJsonFile(Object object, File jsonFile) {
        try {
            ObjectMapper mapper = new ObjectMapper();
            // Writes compact JSON and replaces whatever the file held before.
            mapper.writeValue(jsonFile, object);
        } catch (IOException e) {
            throw new UnKnowException(e);
        }
    }

    public static String objectToJsonStr(Object object) {
        try {
            // A null object gives null, not the JSON text "null".
            if (object == null) {
                return null;
            }
            ObjectMapper mapper = new ObjectMapper();
            return mapper.writeValueAsString(object);
        } catch (IOException e) {
            e.printStackTrace();
            throw new UnKnowException(e);
        }
    }
}
