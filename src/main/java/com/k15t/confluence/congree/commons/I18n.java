package com.k15t.confluence.congree.commons;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.util.GeneralUtil;
import com.atlassian.velocity.htmlsafe.HtmlSafe;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.annotation.Nullable;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides functions to get text for a specific key.
 *
 * @see #enableTestMode()
 */
public class I18n {

    private static Logger logger = LoggerFactory.getLogger(I18n.class);

    /**
     * Static state shared by the whole class loader. Once test mode is enabled, every caller uses
     * it, and nothing resets it.
     */
    private static boolean isTest = false;

    private static String baseName = null;

    private static ResourceBundle testModeBundle;

    public static void enableTestMode() {
        enableTestMode(null);
    }

    public static void enableTestMode(@Nullable String baseName) {
        isTest = true;
        I18n.baseName = baseName;

        // Loaded once with the JVM default locale. An unknown baseName throws
        // MissingResourceException here.
        testModeBundle = baseName != null ? ResourceBundle.getBundle(baseName) : null;
    }

    @HtmlSafe
    public static String getTextAsHtml(String key, Object... args) {
        // @HtmlSafe stops Velocity from escaping the result, including the formatted args, so
        // callers must pass markup-ready args.
        return getText(key, args);
    }

    public static String getText(String key, Object... args) {
        if (isTest) {
            return getTextInTestMode(key, args);
        }

        return ConfluenceActionSupport.getTextStatic(key, args);
    }

    public static Locale getRemoteUserLocale() {
        if (isTest) {
            // Test mode always reports English, whatever the JVM locale.
            return Locale.ENGLISH;
        }

        return GeneralUtil.newWiredConfluenceActionSupport().getLocale();
    }

    /**
     * Imitate the behavior of the {@link ResourceBundle}s loaded internally by {@link
     * ConfluenceActionSupport#getTextStatic(String, Object[])}, using the bundle loaded once in test mode. If no
     * baseName is set, we return the key, this is the default behavior when a resource is not found and it is a good
     * signal that something is wrong with i18n.
     */
    private static String getTextInTestMode(String key, Object... args) {
        if (baseName != null) {
            String formatString = null;
            try {
                formatString = testModeBundle.getString(key);
            } catch (MissingResourceException e) {
                // ignore, the key is returned instead
            }
            // An empty translation is treated like a missing one and yields the key.
            if (StringUtils.isEmpty(formatString)) {
                return key;
            }
            // MessageFormat treats single quotes as escapes. For example, "it's {0}" with "x"
            // gives "its {0}".
            return MessageFormat.format(formatString, args);
        }
        logger.warn("The baseName for the I18n class in test mode is not set, can only return the key " + key);
        return key;
    }

    public static class Internal {

        private final ResourceBundle resourceBundle;

        /**
         * The remote user's locale is fixed when the instance is created. With no fallback
         * control, a missing locale bundle falls back to the base bundle, not to the JVM default
         * locale.
         */
        public Internal(String baseName) {
            ResourceBundle.Control noFallBackLocale =
                    ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_DEFAULT);

            resourceBundle = ResourceBundle.getBundle(baseName, I18n.getRemoteUserLocale(), noFallBackLocale);
        }

        public String getText(String key, Object... args) {
            // Unlike I18n.getText, a missing key throws MissingResourceException instead of
            // returning the key.
            String message = resourceBundle.getString(key);
            String[] searchList = createSearchList(args);
            String[] replacementList = createReplacementList(args);
            // Single-pass replacement with no quote handling. "{0}-{1}" with args ("{1}", "b")
            // gives "{1}-b".
            return StringUtils.replaceEach(message, searchList, replacementList);
        }

        private String[] createSearchList(Object[] args) {
            String[] argsAsString = new String[args.length];
            for (int i = 0; i < args.length; i++) {
                // Only the bare "{i}" form is matched, so placeholders like "{0,number}" stay as
                // written.
                argsAsString[i] = "{" + i + "}";
            }
            return argsAsString;
        }

        // null arguments stay null so their placeholders are left untouched
        private String[] createReplacementList(Object[] args) {
            String[] replacements = new String[args.length];
            for (int i = 0; i < args.length; i++) {
                replacements[i] = args[i] != null ? args[i].toString() : null;
            }
            return replacements;
        }
    }

}
