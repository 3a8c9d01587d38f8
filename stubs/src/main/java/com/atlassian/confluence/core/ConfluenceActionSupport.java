// Stand-in for Confluence's base action: its texts come from the i18n bundle that the plug-in descriptor names.
package com.atlassian.confluence.core;

import com.atlassian.sal.api.message.I18nResolver;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public class ConfluenceActionSupport {

    private static ResourceBundle bundle;

    public static void useBundle(String baseName) {
        bundle = ResourceBundle.getBundle(baseName);
    }

    public static String getTextStatic(String key, Object... args) {
        if (bundle == null || !bundle.containsKey(key)) {
            return key;
        }
        return MessageFormat.format(bundle.getString(key), args);
    }

    public String execute() {
        return "success";
    }

    public Locale getLocale() {
        return Locale.getDefault();
    }

    public I18nResolver getI18n() {
        return new I18nResolver();
    }
}
