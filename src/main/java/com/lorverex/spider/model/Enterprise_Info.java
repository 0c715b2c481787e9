/*
 * Holds one enterprise's profile as a mutable bean in which every field is a String, read and
 * written through paired getters and setters with no checks on format or length. Values come in
 * one at a time through setters or all at once through the long constructor, and go out through
 * getters. Only the id getter changes what it returns. Because the class implements Serializable,
 * a whole instance can be passed through standard Java object serialization.
 */
package com.lorverex.spider.model;

import java.io.Serializable;

public class Enterprise_Info implements Serializable {

    /**
     * Record id. The long constructor never sets it, so it stays null until setPuid is called, and
     * its getter turns an empty value into null.
     */
    private String puid;
    private String basicUser;
    private String classId;
    private String enterpriseLogo;
    private String enterpriseName;
    private String enterpriseEmail;
    private String enterpriseUrl;
    private String enterpriseAddress;
    private String zipCode;
    private String registeredNumber;
    private String registeredAddress;
    private String enterpriseStartTime;
    private String businessTerm;
    private String businessScope;
    private String registeredCapital;
    private String organizationCode;
    private String registeredName;
    private String registeredCard;
    private String positionInfo;
    /**
     * Phone, zip code, capital and the registration numbers are also text, so leading zeros and
     * separators are kept exactly as supplied.
     */
    private String phone;
    private String registeredBookPath;
    private String addAuthor;
    /**
     * Creation and update times, like the start time and business term, are kept as free text.
     * Nothing here parses them, so ordering or comparing them depends on whatever format the
     * caller writes.
     */
    private String addTime;
    private String updateAuthor;
    private String updateTime;

    /**
     * Leaves every field null, so a caller can build the object first and fill it in through
     * setters.
     */
    public Enterprise_Info() {
    }

    /**
     * Copies each of its 24 arguments into the field of the same name, in order from basicUser to
     * updateTime, and leaves puid out. Because every parameter is a String, two values passed in
     * swapped positions still compile and are silently stored in the wrong fields.
     */
    public Enterprise_Info(String basicUser, String classId, String enterpriseLogo, String enterpriseName, String enterpriseEmail, String enterpriseUrl, String enterpriseAddress, String zipCode, String registeredNumber, String registeredAddress, String enterpriseStartTime, String businessTerm, String businessScope, String registeredCapital, String organizationCode, String registeredName, String registeredCard, String positionInfo, String phone, String registeredBookPath, String addAuthor, String addTime, String updateAuthor, String updateTime) {
        this.basicUser = basicUser;
        this.classId = classId;
        this.enterpriseLogo = enterpriseLogo;
        this.enterpriseName = enterpriseName;
        this.enterpriseEmail = enterpriseEmail;
        this.enterpriseUrl = enterpriseUrl;
        this.enterpriseAddress = enterpriseAddress;
        this.zipCode = zipCode;
        this.registeredNumber = registeredNumber;
        this.registeredAddress = registeredAddress;
        this.enterpriseStartTime = enterpriseStartTime;
        this.businessTerm = businessTerm;
        this.businessScope = businessScope;
        this.registeredCapital = registeredCapital;
        this.organizationCode = organizationCode;
        this.registeredName = registeredName;
        this.registeredCard = registeredCard;
        this.positionInfo = positionInfo;
        this.phone = phone;
        this.registeredBookPath = registeredBookPath;
        this.addAuthor = addAuthor;
        this.addTime = addTime;
        this.updateAuthor = updateAuthor;
        this.updateTime = updateTime;
    }

    /**
     * Treats an empty id as absent. After setPuid("") this returns null, while null or any
     * non-empty value, even one made only of spaces, comes back unchanged.
     */
    public String getPuid() {
        // The constant comes first so that a null puid makes equals return false instead of
        // throwing, and the else branch then returns that null.
        if("".equals(puid)){
            return null;
        }else {
            return puid;
        }
    }

    /**
     * Stores the value as given, so the field itself may hold an empty string. Only getPuid maps
     * it to null, and any code in this class that reads the field directly still sees the empty
     * string.
     */
    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getBasicUser() {
        return basicUser;
    }

    public void setBasicUser(String basicUser) {
        this.basicUser = basicUser;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getEnterpriseLogo() {
        return enterpriseLogo;
    }

    public void setEnterpriseLogo(String enterpriseLogo) {
        this.enterpriseLogo = enterpriseLogo;
    }

    public String getEnterpriseName() {
        return enterpriseName;
    }

    public void setEnterpriseName(String enterpriseName) {
        this.enterpriseName = enterpriseName;
    }

    public String getEnterpriseEmail() {
        return enterpriseEmail;
    }

    public void setEnterpriseEmail(String enterpriseEmail) {
        this.enterpriseEmail = enterpriseEmail;
    }

    public String getEnterpriseUrl() {
        return enterpriseUrl;
    }

    public void setEnterpriseUrl(String enterpriseUrl) {
        this.enterpriseUrl = enterpriseUrl;
    }

    public String getEnterpriseAddress() {
        return enterpriseAddress;
    }

    public void setEnterpriseAddress(String enterpriseAddress) {
        this.enterpriseAddress = enterpriseAddress;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getRegisteredNumber() {
        return registeredNumber;
    }

    public void setRegisteredNumber(String registeredNumber) {
        this.registeredNumber = registeredNumber;
    }

    public String getRegisteredAddress() {
        return registeredAddress;
    }

    public void setRegisteredAddress(String registeredAddress) {
        this.registeredAddress = registeredAddress;
    }

    public String getEnterpriseStartTime() {
        return enterpriseStartTime;
    }

    public void setEnterpriseStartTime(String enterpriseStartTime) {
        this.enterpriseStartTime = enterpriseStartTime;
    }

    public String getBusinessTerm() {
        return businessTerm;
    }

    public void setBusinessTerm(String businessTerm) {
        this.businessTerm = businessTerm;
    }

    public String getBusinessScope() {
        return businessScope;
    }

    public void setBusinessScope(String businessScope) {
        this.businessScope = businessScope;
    }

    public String getRegisteredCapital() {
        return registeredCapital;
    }

    public void setRegisteredCapital(String registeredCapital) {
        this.registeredCapital = registeredCapital;
    }

    public String getOrganizationCode() {
        return organizationCode;
    }

    public void setOrganizationCode(String organizationCode) {
        this.organizationCode = organizationCode;
    }

    public String getRegisteredName() {
        return registeredName;
    }

    public void setRegisteredName(String registeredName) {
        this.registeredName = registeredName;
    }

    public String getRegisteredCard() {
        return registeredCard;
    }

    public void setRegisteredCard(String registeredCard) {
        this.registeredCard = registeredCard;
    }

    public String getPositionInfo() {
        return positionInfo;
    }

    public void setPositionInfo(String positionInfo) {
        this.positionInfo = positionInfo;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRegisteredBookPath() {
        return registeredBookPath;
    }

    public void setRegisteredBookPath(String registeredBookPath) {
        this.registeredBookPath = registeredBookPath;
    }

    public String getAddAuthor() {
        return addAuthor;
    }

    public void setAddAuthor(String addAuthor) {
        this.addAuthor = addAuthor;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getUpdateAuthor() {
        return updateAuthor;
    }

    public void setUpdateAuthor(String updateAuthor) {
        this.updateAuthor = updateAuthor;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    /**
     * Like the other setters, this overwrites its field without checking it or touching any other
     * field, so keeping addTime and updateTime consistent is up to the caller.
     */
    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

}
