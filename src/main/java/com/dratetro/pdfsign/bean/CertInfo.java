/*
 * Plain mutable holder of ten String values with one getter and one setter each. Nothing is
 * validated, converted or copied, so nulls, empty strings and any text layout of the two time
 * fields pass through exactly as set.
 */
package com.dratetro.pdfsign.bean;

/**
 * 证书信息
 */
public class CertInfo {

    /** 证书编号 */
    private String cerName;
    /** 证书序列号 */
    private String sn;
    /** 颁发者名称 */
    private String iuser;
    /** 证书起始时间 */
    private String begintime;
    /** 证书结束时间 */
    private String endtime;
    /** 纳税人名称 */
    private String username;
    /** 纳税人识别号 */
    private String sbh;
    /** 用户ID */
    private String userid;
    /** 主管机关代码 */
    private String taxcode;
    /** 税务机关名称 */
    private String taxname;

    public String getCerName() {
        return cerName;
    }

    public void setCerName(String cerName) {
        this.cerName = cerName;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getIuser() {
        return iuser;
    }

    public void setIuser(String iuser) {
        this.iuser = iuser;
    }

    public String getBegintime() {
        return begintime;
    }

    /**
     * Stored as text in whatever format the caller uses; no parsing happens here, and nothing
     * compares it with endtime.
     */
    public void setBegintime(String begintime) {
        this.begintime = begintime;
    }

    public String getEndtime() {
        return endtime;
    }

    /**
     * Same as begintime: raw text, with no check that it lies after the start.
     */
    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getSbh() {
        return sbh;
    }

    /**
     * Held as a string, so leading zeros or letters are kept unchanged.
     */
    public void setSbh(String sbh) {
        this.sbh = sbh;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getTaxcode() {
        return taxcode;
    }

    public void setTaxcode(String taxcode) {
        this.taxcode = taxcode;
    }

    public String getTaxname() {
        return taxname;
    }

    public void setTaxname(String taxname) {
        this.taxname = taxname;
    }
}
