/*
 * Converts objects to and from JSON strings through one shared Jackson ObjectMapper held in a
 * static field, passing any IOException from Jackson on to the caller.
 */
package com.k15t.confluence.congree.utils;

import java.io.IOException;

import javax.annotation.Nonnull;

import org.codehaus.jackson.map.ObjectMapper;

public class CongreeMappingUtils {

    private static ObjectMapper MAPPER = new ObjectMapper();

    public static String serialize(@Nonnull Object value) throws IOException {
        return MAPPER.writeValueAsString(value);
    }

    public static <T> T deserialize(@Nonnull String json, Class<T> valueType) throws IOException {
        return MAPPER.readValue(json, valueType);
    }

}
