/*
 * Holds one product record as a mutable bean of String fields, most with a getter and setter that
 * store and return the value unchanged. The product type appears twice, as product_type and as
 * product_type_id, and the class keeps the two independent, so setting one never updates the
 * other. The image path, colour and description are also plain text with no checks.
 */
package com.lorverex.spider.model;

public class Product_info {

    private String puid;                                         //主键
    private String enterprise_qualification_id;                  //企业资质ID
    private String product_name;                                 //产品名称
    private String manufacturers;                                //生产商
    private String product_type;                                 //产品类型
    private String brand;                                        //品牌
    private String file_path;                                    //图片地址
    private String product_color;                                //产品颜色
    private String product_detail;                               //产品介绍
    private String add_author;                                   //添加作者
    private String add_time;                                     //添加时间
    private String update_author;                                //更新作者
    private String update_time;                                  //更新时间
    /**
     * Kept alongside product_type with no link between them. Code that changes one must also set
     * the other if the two are to agree.
     */
    private String product_type_id;
    //条形码
    private String product_barCode;
    //百分比
    private String percentage;
    //手控
    private String handControl;
    /**
     * Its property name is labelName, while Product_type spells its own field lableName, so
     * mapping by name treats the two as different properties.
     */
    private String labelName;

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getEnterprise_qualification_id() {
        return enterprise_qualification_id;
    }

    /**
     * The id is stored as given; nothing here checks its format or whether it matches any other
     * record.
     */
    public void setEnterprise_qualification_id(String enterprise_qualification_id) {
        this.enterprise_qualification_id = enterprise_qualification_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getManufacturers() {
        return manufacturers;
    }

    public void setManufacturers(String manufacturers) {
        this.manufacturers = manufacturers;
    }

    public String getProduct_type() {
        return product_type;
    }

    public void setProduct_type(String product_type) {
        this.product_type = product_type;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getFile_path() {
        return file_path;
    }

    /**
     * Only the path string is kept; no file is opened or checked when it is set.
     */
    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public String getProduct_color() {
        return product_color;
    }

    public void setProduct_color(String product_color) {
        this.product_color = product_color;
    }

    public String getProduct_detail() {
        return product_detail;
    }

    public void setProduct_detail(String product_detail) {
        this.product_detail = product_detail;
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

    public String getUpdate_author() {
        return update_author;
    }

    public void setUpdate_author(String update_author) {
        this.update_author = update_author;
    }

    public String getUpdate_time() {
        return update_time;
    }

    /**
     * The update author and update time are set separately, so either can change without the
     * other.
     */
    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public String getProduct_type_id() {
        return product_type_id;
    }

    public void setProduct_type_id(String product_type_id) {
        this.product_type_id = product_type_id;
    }

    public String getLabelName() {
        return labelName;
    }

    /**
     * Like every other accessor here, it neither trims nor validates, so null and empty strings
     * pass through as given.
     */
    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }
}
