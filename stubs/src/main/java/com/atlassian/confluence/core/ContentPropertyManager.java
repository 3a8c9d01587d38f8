// Stand-in for Confluence's content properties: text properties kept in memory per content.
package com.atlassian.confluence.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ContentPropertyManager {

    private final Map<Long, Map<String, String>> properties = new ConcurrentHashMap<>();

    public String getTextProperty(ContentEntityObject entity, String key) {
        return properties.getOrDefault(entity.getId(), new ConcurrentHashMap<>()).get(key);
    }

    public void setTextProperty(ContentEntityObject entity, String key, String value) {
        properties.computeIfAbsent(entity.getId(), id -> new ConcurrentHashMap<>()).put(key, value);
    }
}
