/*
 * Carries one inspection report between the crawler, the local Lucene index and Solr: the SolrJ
 * binder maps each @Field member to the field of the same name, and the private fields are reached
 * only through their getters and setters.
 */
package com.lorverex.analysis.model;

import org.apache.solr.client.solrj.beans.Field;

/**
 * One inspection report, as stored in the Solr core reports.
 */
public class ReportInfo {

    /**
     * The tests find a report by this value with queryByURL and delete it with deleteReport.
     */
    @Field
    private String url;
    @Field
    private String title;
    @Field
    private String brand;
    @Field
    private String type;
    /**
     * Free text such as "2015年3月8日" in the tests, unlike updateTime, which they fill with epoch
     * milliseconds.
     */
    @Field
    private String time;
    @Field
    private String resource;
    @Field
    private String content;
    /**
     * ReportIndexWriter.index fills this in from the text: in the tests the content "本次抽查的空调产品不合格"
     * leaves "不合格" here.
     */
    @Field
    private String quality;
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

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
