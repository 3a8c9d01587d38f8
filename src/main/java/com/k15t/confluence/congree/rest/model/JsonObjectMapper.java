/*
 * Converts page check data between JSON and maps of page contexts keyed by language, and merges
 * such maps in place. All methods share one static Jackson ObjectMapper. Merging works on two
 * levels: page contexts missing from the target are added as the source objects themselves, while
 * contexts present in both have their checked-profile maps merged so that each source profile
 * replaces the target's.
 */
package com.k15t.confluence.congree.rest.model;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class JsonObjectMapper {

    private static ObjectMapper mapper = new ObjectMapper();

    /**
     * Reads a JSON object holding exactly one profile entry, e.g. {"p1":{"score":0.8}} gives a
     * level with profile p1 and score 0.8; zero or several entries give null.
     */
    public static JsonCongreeCheckedLevel deserializeCongreeCheckedLevel(String json) throws IOException {
        TypeReference typeRef = new TypeReference<HashMap<String, JsonCongreeCheckedLevel>>() {
        };

        Map<String, JsonCongreeCheckedLevel> checkedLevels = mapper.readValue(json, typeRef);
        if (checkedLevels.size() == 1) {
            String key = checkedLevels.keySet().iterator().next();
            JsonCongreeCheckedLevel value = checkedLevels.get(key);
            value.setProfile(key);
            return value;
        } else {
            return null;
        }
    }

    public static Map<String, JsonLanguagePageContext> deserializeLanguagePageContextMap(final String json)
            throws IOException
    {
        TypeReference typeRef = new TypeReference<HashMap<String, JsonLanguagePageContext>>() {
        };

        return mapper.readValue(json, typeRef);
    }

    public static String serializeLanguagePageContextMap(Map<String, JsonLanguagePageContext> pageContexts)
            throws IOException
    {
        return mapper.writeValueAsString(pageContexts);
    }

    public static void merge(
            Map<String, JsonLanguagePageContext> source,
            Map<String, JsonLanguagePageContext> target)
    {
        // Null maps are swapped for fresh empty ones, so a null source adds nothing, and with a
        // null target the merged result is not visible to the caller.
        mergeJsonTranslatedPageMap(
                source != null ? source : new HashMap<>(),
                target != null ? target : new HashMap<>()
        );
    }

    private static void mergeJsonTranslatedPageMap(Map<String, JsonLanguagePageContext> source,
                                                   Map<String, JsonLanguagePageContext> target)
    {
        for (String sourceKey: source.keySet())
        {
            if (!target.containsKey(sourceKey))
            {
                target.put(sourceKey, source.get(sourceKey));
            }
            else
            {
                // E.g. target de holding profile A and source de holding A' and B leave target de
                // with A' and B, and any target-only profiles stay.
                mergeJsonTranslatedPage(source.get(sourceKey), target.get(sourceKey));
            }
        }
    }

    private static void mergeJsonTranslatedPage(JsonLanguagePageContext source, JsonLanguagePageContext target)
    {
        mergeJsonProfileCheckedLevelsMap(source.getCheckedProfiles(), target.getCheckedProfiles());
    }

    private static void mergeJsonProfileCheckedLevelsMap(Map<String, JsonCongreeCheckedLevel> source,
                                                         Map<String, JsonCongreeCheckedLevel> target)
    {
        for (String sourceKey: source.keySet())
        {
            if (!target.containsKey(sourceKey))
            {
                target.put(sourceKey, source.get(sourceKey));
            }
            else
            {
                // existing entries are replaced by the source entry
                target.put(sourceKey, source.get(sourceKey));
            }
        }
    }

    /**
     * Wraps the single page under its own key so it merges exactly like a one-entry map.
     */
    public static void merge(JsonLanguagePageContext translatedPage, Map<String, JsonLanguagePageContext> target)
    {
        Map<String, JsonLanguagePageContext> source = new HashMap<>();
        source.put(translatedPage.getKey(), translatedPage);

        mergeJsonTranslatedPageMap(
                source,
                target != null ? target : new HashMap<>()
        );
    }
}
