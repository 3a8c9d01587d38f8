package com.k15t.confluence.congree.services.whitelist;

import java.util.List;

/**
 * Keeps a whitelist of space keys as one stored string. A space is allowed when the app is already
 * enabled for it, when the whitelist is empty, or when its key is listed.
 */
public interface WhitelistManager {

    /**
     * Returns the stored whitelist;
     *
     * @return stored whitelist.
     */
    String get();

    /**
     * Updates the stored whitelist if it is valid;
     *
     * @return stored whitelist (to test if that was correctly set).
     */
    String update(String whitelist);

    /**
     * Validates configuration in Json format;
     * Throws exception when configuration is invalid;
     *
     * @return provided whitelist serialized to a json in case it is in right format;
     */
    String validate(String whitelist);

    /**
     * Returns whitelist as an array of strings.
     *
     * @return List of Strings in format <spacekey>;
     */
    List<String> getWhiteList();

    /**
     * Validates space against stored whitelist;
     * whitelist containing ONLY empty spaces is considered as whitelist not applied;
     *
     * @param spaceKey space to be validated against whitelist.
     * @return true if the app is already enabled for the space, no whitelist is applied,
     * or the given space key is part of whitelist.
     */
    boolean isAllowedForSpace(String spaceKey);

}
