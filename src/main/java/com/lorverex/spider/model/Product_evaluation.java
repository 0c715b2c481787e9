/*
 * Holds one product review as a mutable bean of String fields with plain getters and setters and
 * no validation. The underscore field names carry into the accessor names, so bean property
 * mapping sees names such as product_type and evaluation_time.
 */
package com.lorverex.spider.model;

public class Product_evaluation {

    /**
     * Unlike in Enterprise_Info, the getter returns an empty id unchanged rather than turning it
     * into null.
     */
    private String  puid;
    private String  product_type;
    private String  product_source;
    private String  evaluation_content;
    /**
     * The price is text, so nothing here rounds it or handles currency; it keeps whatever string
     * was set.
     */
    private String  product_price;
    private String  nickname;
    private String  evaluation_time;
    /**
     * Both timestamps are stored as strings and never parsed, so nothing checks that the capture
     * time comes after the review time.
     */
    private String  grab_time;
    private String  product_puid;

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getProduct_type() {
        return product_type;
    }

    public void setProduct_type(String product_type) {
        this.product_type = product_type;
    }

    public String getProduct_source() {
        return product_source;
    }

    public void setProduct_source(String product_source) {
        this.product_source = product_source;
    }

    public String getEvaluation_content() {
        return evaluation_content;
    }

    public void setEvaluation_content(String evaluation_content) {
        this.evaluation_content = evaluation_content;
    }

    public String getProduct_price() {
        return product_price;
    }

    public void setProduct_price(String product_price) {
        this.product_price = product_price;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getEvaluation_time() {
        return evaluation_time;
    }

    public void setEvaluation_time(String evaluation_time) {
        this.evaluation_time = evaluation_time;
    }

    public String getGrab_time() {
        return grab_time;
    }

    public void setGrab_time(String grab_time) {
        this.grab_time = grab_time;
    }

    public String getProduct_puid() {
        return product_puid;
    }

    public void setProduct_puid(String product_puid) {
        this.product_puid = product_puid;
    }
}
