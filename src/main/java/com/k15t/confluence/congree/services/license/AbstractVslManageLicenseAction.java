package com.k15t.confluence.congree.services.license;

import com.atlassian.confluence.core.ConfluenceActionSupport;

/**
 * Base action of the page on which administrators manage the app's licence.
 */
public abstract class AbstractVslManageLicenseAction extends ConfluenceActionSupport {

}
