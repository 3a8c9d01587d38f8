// Stand-in for Confluence's REST API expansion of a model object.
package com.atlassian.confluence.api.model;

public class Expansion {

}
