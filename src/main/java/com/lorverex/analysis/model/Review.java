/*
 * Carries one product review as a SolrJ bean for the reviews core and for the local review index;
 * each @Field member maps to the field of the same name.
 */
package com.lorverex.analysis.model;

import org.apache.solr.client.solrj.beans.Field;

/**
 * One product review, as stored in the Solr core reviews.
 */
public class Review {

    @Field
    private String id;
    @Field
    private String productName;
    @Field
    private String source;
    @Field
    private String publisher;
    /**
     * Epoch milliseconds in the tests, where review searches return the largest publishTime first,
     * so NOW-1000 comes before NOW-2000.
     */
    @Field
    private long publishTime;
    @Field
    private String content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
