// Stand-in for Atlassian Bandana's context of a stored value.
package com.atlassian.bandana;

public interface BandanaContext {

}
