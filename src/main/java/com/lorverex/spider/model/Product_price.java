/*
 * Plain data holder for one shop's price entry: six string fields, each with a getter and a setter
 * and no logic of its own.
 */
package com.lorverex.spider.model;

/**
 * One shop's price for a product.
 */
public class Product_price {

    private String puid;
    /**
     * Points the entry at a product by that product's puid; nothing here checks that the product
     * exists.
     */
    private String product_puid;
    private String shop_name;
    /**
     * The price and add_time are kept as text, so parsing them as a number or a date is left to
     * the caller.
     */
    private String shop_price;
    private String add_time;
    private String shop_logo;

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getProduct_puid() {
        return product_puid;
    }

    public void setProduct_puid(String product_puid) {
        this.product_puid = product_puid;
    }

    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }

    public String getShop_price() {
        return shop_price;
    }

    public void setShop_price(String shop_price) {
        this.shop_price = shop_price;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getShop_logo() {
        return shop_logo;
    }

    public void setShop_logo(String shop_logo) {
        this.shop_logo = shop_logo;
    }
}
