/*
 * Carries one crawled page as a SolrJ bean; each @Field member maps to the field of the same name.
 */
package com.lorverex.analysis.model;

import org.apache.solr.client.solrj.beans.Field;

/**
 * One crawled page, as stored in the Solr core trend.
 */
public class WebpageSnapshot {

    @Field
    private String url;
    @Field
    private String title;
    @Field
    private String content;
    /**
     * Epoch milliseconds: in the tests getTrend with 7 drops a page nine days old but keeps pages
     * a few seconds old.
     */
    @Field
    private long updateTime;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
