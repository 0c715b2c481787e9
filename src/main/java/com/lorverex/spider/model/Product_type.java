/*
 * Holds one product type as a mutable bean of String fields with plain getters and setters.
 * Besides the add and update fields it carries a delete author, time and flag, all free text.
 * Nothing here sets these together or limits the flag to fixed values.
 */
package com.lorverex.spider.model;

public class Product_type {

    private String puid;
    /**
     * The type name is not checked for uniqueness or emptiness.
     */
    private String product_type_name;
    private String add_author;
    private String add_time;
    private String delete_author;
    private String delete_time;
    /**
     * The flag is a String rather than a boolean, so any value, including null, can be stored, and
     * callers must agree on what it holds.
     */
    private String delete_flag;
    private String update_author;
    private String update_time;
    private String lableName;

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getProduct_type_name() {
        return product_type_name;
    }

    public void setProduct_type_name(String product_type_name) {
        this.product_type_name = product_type_name;
    }

    public String getAdd_author() {
        return add_author;
    }

    public void setAdd_author(String add_author) {
        this.add_author = add_author;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getDelete_author() {
        return delete_author;
    }

    public void setDelete_author(String delete_author) {
        this.delete_author = delete_author;
    }

    public String getDelete_time() {
        return delete_time;
    }

    public void setDelete_time(String delete_time) {
        this.delete_time = delete_time;
    }

    public String getDelete_flag() {
        return delete_flag;
    }

    public void setDelete_flag(String delete_flag) {
        this.delete_flag = delete_flag;
    }

    public String getUpdate_author() {
        return update_author;
    }

    public void setUpdate_author(String update_author) {
        this.update_author = update_author;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public String getLableName() {
        return lableName;
    }

    /**
     * The field keeps the spelling lableName, which is also the property name that name-based bean
     * mapping sees.
     */
    public void setLableName(String lableName) {
        this.lableName = lableName;
    }
}
