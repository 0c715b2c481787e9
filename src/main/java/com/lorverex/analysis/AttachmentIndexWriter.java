/*
 * Indexes one crawled page, replacing any earlier document with the same URL. It stores the page
 * URL, its tokenized but unstored content, and a quality label taken from
 * ReportIndexWriter.addQuality. IndexManager fills the writer field with the report writer's
 * writer; this class opens its own only if that field is still null.
 */
package com.lorverex.analysis;

import java.io.IOException;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.Term;

import us.codecraft.webmagic.ResultItems;

public class AttachmentIndexWriter extends AbstractIndexer {

    public AttachmentIndexWriter( String path) throws IOException {
        super(path);
    }

    public void index(ResultItems result) throws IOException {

    	Document doc = new Document();
    	doc.add(new StringField("url",result.getRequest().getUrl() , Field.Store.YES));
    	doc.add(new TextField("content", result.get("content").toString(), Field.Store.NO));
    	doc.add(new StringField("quality", ReportIndexWriter.addQuality(result.get("content").toString()), Field.Store.YES));
        
        if (writer == null) {
            writer = getWriter();
        }
        // updateDocument first deletes documents whose url term equals this URL, so re-crawling
        // keeps one copy, and the commit makes the page visible to searchers opened afterwards.
        writer.updateDocument(new Term("url", result.getRequest().getUrl()), doc);
        writer.commit();
    }
    
}
