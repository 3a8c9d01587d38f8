/*
 * Spring factory bean that supplies the SimpleLicenseService, built by
 * ConfluenceLicenseServiceFactory over a Bandana-backed license store under the plugin key.
 */
package com.k15t.confluence.congree.services.license.vsl;

import com.atlassian.bandana.BandanaManager;
import com.k15t.vsl.base.SimpleLicenseService;
import com.k15t.vsl.confluence.ConfluenceLicenseServiceFactory;

import org.joda.time.DateTime;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SimpleLicenseServiceFactoryBean implements FactoryBean<SimpleLicenseService> {

    @Autowired
    private BandanaManager bandanaManager;

    @Override
    public SimpleLicenseService getObject() {
        // The current time is passed when getObject runs; because isSingleton returns true, Spring
        // keeps the first object it gets from here.
        return ConfluenceLicenseServiceFactory.withBandanaLicenseStore(bandanaManager, "com.k15t.congree-connector-for-confluence",
                new DateTime(System.currentTimeMillis()));
    }

    @Override
    public Class<?> getObjectType() {
        return SimpleLicenseService.class;
    }

    @Override
    public boolean isSingleton() {
        return true;
    }

}
