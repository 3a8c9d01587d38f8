// Stand-in for Atlassian Bandana: values kept in memory per context, a space falling back to the global one.
package com.atlassian.bandana;

import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BandanaManager {

    private final Map<BandanaContext, Map<String, Object>> values = new ConcurrentHashMap<>();

    public Object getValue(BandanaContext context, String key) {
        return getValue(context, key, true);
    }

    public Object getValue(BandanaContext context, String key, boolean lookUp) {
        Object value = values.getOrDefault(context, new ConcurrentHashMap<>()).get(key);
        if (value == null && lookUp && !ConfluenceBandanaContext.GLOBAL_CONTEXT.equals(context)) {
            return getValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, key, false);
        }
        return value;
    }

    public void setValue(BandanaContext context, String key, Object value) {
        values.computeIfAbsent(context, c -> new ConcurrentHashMap<>()).put(key, value);
    }

    public void removeValue(BandanaContext context, String key) {
        values.getOrDefault(context, new ConcurrentHashMap<>()).remove(key);
    }
}
