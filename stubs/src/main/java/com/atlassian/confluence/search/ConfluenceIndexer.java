// Stand-in for Confluence's indexer: builds a page's document from its own fields and the plug-in's extractors.
package com.atlassian.confluence.search;

import bucket.core.persistence.hibernate.HibernateHandle;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.plugins.index.api.Extractor2;
import com.atlassian.confluence.plugins.index.api.FieldDescriptor;
import com.atlassian.confluence.search.service.ContentTypeEnum;
import com.atlassian.confluence.search.v2.SearchResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

public class ConfluenceIndexer {

    private final Map<Long, SearchResult> documents = new ConcurrentSkipListMap<>();

    private final List<Extractor2> extractors = new ArrayList<>();

    public void addExtractor(Extractor2 extractor) {
        extractors.add(extractor);
    }

    public Collection<SearchResult> getDocuments() {
        return documents.values();
    }

    public void reIndex(ContentEntityObject entity) {
        // Only pages can be indexed in this stub: any other entity fails this cast with a
        // ClassCastException, whereas Confluence's indexer takes any searchable entity.
        AbstractPage page = (AbstractPage) entity;
        Map<String, String> fields = new HashMap<>(page.getIndexFields());
        fields.put(SearchResult.TYPE, ContentTypeEnum.PAGE.getRepresentation());
        fields.put(SearchResult.SPACE_KEY, page.getSpaceKey());
        fields.put(SearchResult.TITLE, page.getTitle());
        fields.put(SearchResult.URL_PATH, "/pages/viewpage.action?pageId=" + page.getId());
        for (Extractor2 extractor : extractors) {
            Collection<FieldDescriptor> extracted = extractor.extractFields(page);
            if (extracted != null) {
                extracted.forEach(field -> fields.put(field.getName(), field.getValue()));
            }
        }
        documents.put(page.getId(), new SearchResult(new HibernateHandle(page.getId()), page.getLastModificationDate(), fields));
    }
}
