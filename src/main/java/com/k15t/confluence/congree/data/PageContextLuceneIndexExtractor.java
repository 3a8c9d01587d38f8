/*
 * Adds the stored page-context JSON of a non-draft page to the search index as one stored,
 * analyzed field, read through PageContextManager.get, and adds no body text.
 * PageContextManager.update re-indexes a page after it writes the property, so this field tracks
 * the latest value.
 */
package com.k15t.confluence.congree.data;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.plugins.index.api.Extractor2;
import com.atlassian.confluence.plugins.index.api.FieldDescriptor;
import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsService;

import java.util.Collection;
import java.util.Collections;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang3.StringUtils;

@Named
@ExportAsService
public class PageContextLuceneIndexExtractor implements Extractor2
{
    @Inject
    private PageContextManager congreePageContextManager;

    @Override
    public StringBuilder extractText(Object o)
    {
        // An empty builder adds nothing to the page's full text; the data goes in only as the
        // separate field below.
        return new StringBuilder(0);
    }

    @Override
    public Collection<FieldDescriptor> extractFields(Object o)
    {
        if (o instanceof AbstractPage)
        {
            String value = congreePageContextManager.get((AbstractPage) o);
            // A page with no stored context, or an empty one, gets no field at all.
            if (StringUtils.isNotEmpty(value))
            {
                return Collections.singleton(new FieldDescriptor(PropertyConstants.PAGE_CONTEXT_LUCENE_INDEX_EXTRACTOR_KEY,
                                                                 value,
                                                                 FieldDescriptor.Store.YES,
                                                                 FieldDescriptor.Index.ANALYZED));
            }
        }
        // Reached for anything that is not a page or has no value; the caller gets null here, not
        // an empty collection.
        return null;
    }

}
