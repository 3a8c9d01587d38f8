/*
 * Inherits all license-management behaviour from AbstractVslManageLicenseAction without adding any
 * members.
 */
package com.k15t.confluence.congree.services.license.vsl;

import com.k15t.confluence.congree.services.license.AbstractVslManageLicenseAction;

public class CongreeLicenseAction extends AbstractVslManageLicenseAction {

}
