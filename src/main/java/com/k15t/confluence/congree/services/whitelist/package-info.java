/**
 * Makes JAXB bind classes in this package through their fields rather than accessors.
 */
@XmlAccessorType(XmlAccessType.FIELD)
package com.k15t.confluence.congree.services.whitelist;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
