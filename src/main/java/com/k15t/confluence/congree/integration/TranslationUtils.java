/*
 * Checks editor-format text for a table tag marked as the sv-translation macro with a single regex
 * search.
 */
package com.k15t.confluence.congree.integration;

import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class TranslationUtils {

    protected static final String MACRO_NAME = "sv-translation";

    /**
     * Greedy ".*" lets the match run across other tags, but "." stops at line breaks, so the table
     * tag and attribute must share a line.
     */
    private static final String TRANSLATION_MACRO_REGEX = "<table.*data-macro-name=\"sv-translation\"[^>]*>";

    private static final Pattern TRANSLATION_MACRO_PATTERN = Pattern.compile(TRANSLATION_MACRO_REGEX);

    /**
     * Null, empty or whitespace-only input gives false without running the regex.
     */
    public static final boolean hasTranslationMacro(String editorFormatContent) {
        return !StringUtils.isBlank(editorFormatContent) && TRANSLATION_MACRO_PATTERN.matcher(editorFormatContent).find();
    }
}
