// Stand-in for Atlassian's repackaged org.json object: hands on to org.json.
package com.atlassian.json.jsonorg;

public class JSONObject extends org.json.JSONObject {

}
