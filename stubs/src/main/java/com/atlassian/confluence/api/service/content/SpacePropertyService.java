// Stand-in for Confluence's space property service: answers the host's space properties.
package com.atlassian.confluence.api.service.content;

import com.atlassian.confluence.api.model.Expansion;
import com.atlassian.confluence.api.model.JsonString;
import com.atlassian.confluence.api.model.content.JsonSpaceProperty;

import java.util.HashMap;
import java.util.Map;

public class SpacePropertyService {

    private final Map<String, Map<String, String>> properties = new HashMap<>();

    public void setProperty(String spaceKey, String propertyKey, String value) {
        properties.computeIfAbsent(spaceKey, k -> new HashMap<>()).put(propertyKey, value);
    }

    /**
     * The expansions are ignored in this stub, while Confluence uses them to choose what the
     * fetched property includes.
     */
    public SpacePropertyFinder find(Expansion... expansions) {
        return new SpacePropertyFinder();
    }

    public class SpacePropertyFinder {

        private String spaceKey;

        private String propertyKey;

        public SpacePropertyFinder withSpaceKey(String spaceKey) {
            this.spaceKey = spaceKey;
            return this;
        }

        public SpacePropertyFinder withPropertyKey(String propertyKey) {
            this.propertyKey = propertyKey;
            return this;
        }

        public JsonSpaceProperty fetchOrNull() {
            String value = properties.getOrDefault(spaceKey, new HashMap<>()).get(propertyKey);
            return value != null ? new JsonSpaceProperty(new JsonString(value)) : null;
        }
    }
}
