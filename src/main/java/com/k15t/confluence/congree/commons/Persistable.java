package com.k15t.confluence.congree.commons;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a POJO that may be stored in bandana by {@link AbstractBandanaDaoHelper}.
 * <p/>
 * Objects that are stored (directly, or as keys, values or elements of a <tt>Map</tt> or <tt>Collection</tt>) must
 * either be simple types or be annotated with this annotation; otherwise storing them fails with an
 * {@link IllegalArgumentException}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.FIELD })
public @interface Persistable {

}
