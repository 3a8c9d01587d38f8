/*
 * Renders HTML meta tags that pass license state, configuration and service URLs to client-side
 * code. getHtml checks the license, reads the integration config and appends the flags. Endpoint
 * and context tags appear only when the config is valid. A system property chooses between
 * exposing the configured service URLs directly and pointing the client at Confluence-hosted proxy
 * endpoints built from the canonical base URL. Text values pass through escape before they enter
 * attribute values.
 */
package com.k15t.confluence.congree.ui;

import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.web.model.AbstractWebPanel;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.UrlMode;
import com.atlassian.sal.api.message.I18nResolver;
import com.k15t.confluence.congree.services.config.ConfigurationManager;
import com.k15t.confluence.congree.services.config.IntegrationConfig;
import com.k15t.confluence.congree.services.license.LicenseManager;
import com.k15t.vsl.base.exception.LicenseException;

import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public class ConfigWebPanel extends AbstractWebPanel {

    private final LicenseManager congreeLicenseManager;
    private final ConfigurationManager configurationManager;
    private final I18nResolver i18n;
    private final ApplicationProperties applicationProperties;


    protected ConfigWebPanel(final PluginAccessor pluginAccessor,
                             final LicenseManager congreeLicenseManager,
                             final ConfigurationManager configurationManager,
                             final I18nResolver i18n,
                             final ApplicationProperties applicationProperties) {
        super(pluginAccessor);

        this.congreeLicenseManager = congreeLicenseManager;
        this.configurationManager = configurationManager;
        this.i18n = i18n;
        this.applicationProperties = applicationProperties;
    }

    @Override
    public String getHtml(Map<String, Object> context) {

        // A license failure does not stop rendering; it only turns the is-licensed and can-use
        // flags false.
        boolean isLicensed = true;
        try {
            congreeLicenseManager.validateLicense();
        } catch (LicenseException e) {
            isLicensed = false;
        }

        IntegrationConfig integrationConfig = configurationManager.getConfig();
        // A missing config counts as not configured, so the URL block below is skipped and
        // integrationConfig is never dereferenced while null.
        boolean isConfigured = false;

        if (integrationConfig != null) {
            isConfigured = integrationConfig.isValid();
        }

        StringBuffer result = new StringBuffer();

        result.append("<meta name=\"k15t-congree-name\" content=\"" + escape(i18n.getText("app-name")) + "\">\n");
        result.append("<meta name=\"k15t-congree-version\" content=\"" + escape(i18n.getText("app-version")) + "\">\n");
        result.append("<meta name=\"k15t-congree-is-licensed\" content=\"" + isLicensed + "\">\n");
        result.append("<meta name=\"k15t-congree-is-configured\" content=\"" + isConfigured + "\">\n");
        // can-use is true only when the license check passed and the config is valid.
        result.append("<meta name=\"k15t-congree-can-use\" content=\"" + (isLicensed && isConfigured) + "\">\n");

        if (isConfigured) {
            // disable reverse proxy server param is defined as system property
            if (StringUtils.equalsIgnoreCase(System.getProperty("k15t-congree-proxy-disable"), "true")) {
                // disable reverse proxy server
                result.append("<meta name=\"k15t-congree-proxy-disable\" content=\"true\">\n");
                result.append("<meta name=\"k15t-congree-server-url\" content=\"" + escape(integrationConfig.getRestApiUrl()) + "\">\n");
                result.append("<meta name=\"k15t-congree-cwi-url\" content=\"" + escape(integrationConfig.getCwiUrl()) + "\">\n");
                result.append("<meta name=\"k15t-congree-access-token-url\" content=\"" + escape(integrationConfig.getAccessTokenUrl()) + "\">\n");
                result.append("<meta name=\"k15t-congree-third-party-identifier\" content=\"" + escape(integrationConfig.getThirdPartyIdentifier()) + "\">\n");
                // Only this direct mode writes the trust CMS secret into the page; the proxy
                // branch leaves it out.
                result.append("<meta name=\"k15t-congree-trust-cms-secret\" content=\"" + escape(integrationConfig.getTrustCMSSecret()) + "\">\n");
            } else {
                // use the reverse proxy server
                result.append("<meta name=\"k15t-congree-server-url\" content=\"" +
                                      applicationProperties.getBaseUrl(UrlMode.CANONICAL) + "/plugins/servlet/congree/api/proxy\">\n");
                // Only the last path segment of the configured CWI URL is kept. For example, a URL
                // ending in /cwi/editor becomes the base URL plus
                // /plugins/servlet/congree/cwi/proxy/editor.
                result.append("<meta name=\"k15t-congree-cwi-url\" content=\"" +
                                      applicationProperties.getBaseUrl(UrlMode.CANONICAL) + "/plugins/servlet/congree/cwi/proxy/" + escape(StringUtils.substringAfterLast(integrationConfig.getCwiUrl(), "/")) + "\">\n");
                result.append("<meta name=\"k15t-congree-access-token-url\" content=\"" +
                                      applicationProperties.getBaseUrl(UrlMode.CANONICAL) + "/rest/congree/1.0/proxy/token\">\n");
                result.append("<meta name=\"k15t-congree-third-party-identifier\" content=\"" + escape(integrationConfig.getThirdPartyIdentifier()) + "\">\n");
            }

            // context
            result.append("<meta name=\"k15t-congree-context\" content=\"system:Confluence\" \\>\n");

            // The space key comes from the panel's render context; when it is absent, only the
            // system-wide context tag is written.
            Object spaceKey = context.get("spacekey");
            if(spaceKey != null) {
                result.append("<meta name=\"k15t-congree-context\" content=\"space:" + escape(spaceKey.toString()) + "\" \\>\n");
            }
        }

        return result.toString();
    }

    /**
     * A null value becomes the literal text "null" rather than failing, so a missing config field
     * still produces a tag.
     */
    private static String escape(final String value) {
        return value == null ? "null" : StringEscapeUtils.escapeHtml4(value);
    }

}
