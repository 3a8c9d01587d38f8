// Stand-in for K15t Spark's provider of an app's message bundle.
package com.k15t.spark.base;

public interface MessageBundleProvider {

}
