// Stand-in for Atlassian Cache's settings; the in-memory caches keep their values.
package com.atlassian.cache;

public class CacheSettings {

}
