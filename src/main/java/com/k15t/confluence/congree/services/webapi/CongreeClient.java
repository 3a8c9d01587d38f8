package com.k15t.confluence.congree.services.webapi;

import com.k15t.confluence.congree.rest.model.JsonCongreeCheckedLevel;
import com.k15t.confluence.congree.rest.model.JsonProfile;

import java.util.List;

import javax.annotation.Nullable;

import org.apache.http.HttpResponse;

public interface CongreeClient {

    /**
     * Returns Congree checked score (scored model).
     */
    JsonCongreeCheckedLevel updateScore(String profileId, long pageId, @Nullable String languageKey);


    /**
     * Bulk check; not implemented.
     */
    List<String> updateScore();

    /**
     * Returns list of profiles/modules/dictionaries.
     */
    List<JsonProfile> getProfiles(@Nullable String language);

    /**
     * Returns the raw response so the caller can inspect the status; null if the request throws.
     */
    HttpResponse doAuthenticatedGetTest(String url, String token);
}
