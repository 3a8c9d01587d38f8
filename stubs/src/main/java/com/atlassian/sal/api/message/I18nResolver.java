// Stand-in for SAL's i18n resolver: the texts of the plug-in's i18n bundle.
package com.atlassian.sal.api.message;

import com.atlassian.confluence.core.ConfluenceActionSupport;

public class I18nResolver {

    public String getText(String key) {
        return ConfluenceActionSupport.getTextStatic(key);
    }
}
