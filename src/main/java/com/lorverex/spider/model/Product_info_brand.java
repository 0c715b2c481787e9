/*
 * Plain data holder for one brand: four string fields, each with a getter and a setter and no
 * other logic.
 */
package com.lorverex.spider.model;

/**
 * One brand, as stored in product_info_brand.
 */
public class Product_info_brand {

    /**
     * No field is checked or defaulted, so one that was never set reads as null.
     */
    private String puid;
    private String brandName;
    private String brandLogo;
    private String userName;

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getBrandLogo() {
        return brandLogo;
    }

    public void setBrandLogo(String brandLogo) {
        this.brandLogo = brandLogo;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
