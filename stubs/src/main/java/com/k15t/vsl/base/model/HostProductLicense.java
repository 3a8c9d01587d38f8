// Stand-in for K15t VSL's host product licence.
package com.k15t.vsl.base.model;

public interface HostProductLicense {

}
