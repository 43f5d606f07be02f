/*
 * Data holder for one RTO entry read from JSON, where @SerializedName maps each snake_case key to
 * a camelCase field. @Expose marks every field for both reading and writing when a Gson instance
 * is built to honour that annotation. The getters and setters only read and write the fields.
 */
package com.acme.hsrpkyccustomer.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RtoListModel {

    /**
     * Kept as String; Gson reads a JSON number such as 12 into it as the text "12".
     */
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("zone_id")
    @Expose
    private String zoneId;
    @SerializedName("zone_rto")
    @Expose
    private String zoneRto;
    @SerializedName("zone_title")
    @Expose
    private String zoneTitle;
    @SerializedName("zone_rto_title")
    @Expose
    private String zoneRtoTitle;
    /**
     * Declared as Object, so Gson stores whatever JSON value arrives: null stays null, a string
     * stays a String, a number becomes a Double (5 becomes 5.0) and an object becomes a map.
     */
    @SerializedName("return_to_nic_date")
    @Expose
    private Object returnToNicDate;
    @SerializedName("rto_email")
    @Expose
    private String rtoEmail;
    @SerializedName("rto_id")
    @Expose
    private String rtoId;
    @SerializedName("mobile")
    @Expose
    private String mobile;
    @SerializedName("contact")
    @Expose
    private String contact;
    /**
     * The key p_rto maps to pRto, whose accessors are named getPRto and setPRto.
     */
    @SerializedName("p_rto")
    @Expose
    private String pRto;
    @SerializedName("vahan_flag")
    @Expose
    private String vahanFlag;
    @SerializedName("rto_flag")
    @Expose
    private String rtoFlag;
    /**
     * Typed as Object like returnToNicDate, so its runtime type follows the JSON value received.
     */
    @SerializedName("vahan4_start_date")
    @Expose
    private Object vahan4StartDate;
    /**
     * Also Object; a limit sent as 10 arrives as the Double 10.0, and one sent as "10" arrives as
     * a String.
     */
    @SerializedName("max_limit")
    @Expose
    private Object maxLimit;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneRto() {
        return zoneRto;
    }

    public void setZoneRto(String zoneRto) {
        this.zoneRto = zoneRto;
    }

    public String getZoneTitle() {
        return zoneTitle;
    }

    public void setZoneTitle(String zoneTitle) {
        this.zoneTitle = zoneTitle;
    }

    public String getZoneRtoTitle() {
        return zoneRtoTitle;
    }

    public void setZoneRtoTitle(String zoneRtoTitle) {
        this.zoneRtoTitle = zoneRtoTitle;
    }

    /**
     * Returns the value exactly as Gson produced it; casting it to String throws
     * ClassCastException when the reply held a number.
     */
    public Object getReturnToNicDate() {
        return returnToNicDate;
    }

    public void setReturnToNicDate(Object returnToNicDate) {
        this.returnToNicDate = returnToNicDate;
    }

    public String getRtoEmail() {
        return rtoEmail;
    }

    public void setRtoEmail(String rtoEmail) {
        this.rtoEmail = rtoEmail;
    }

    public String getRtoId() {
        return rtoId;
    }

    public void setRtoId(String rtoId) {
        this.rtoId = rtoId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getPRto() {
        return pRto;
    }

    public void setPRto(String pRto) {
        this.pRto = pRto;
    }

    public String getVahanFlag() {
        return vahanFlag;
    }

    public void setVahanFlag(String vahanFlag) {
        this.vahanFlag = vahanFlag;
    }

    public String getRtoFlag() {
        return rtoFlag;
    }

    public void setRtoFlag(String rtoFlag) {
        this.rtoFlag = rtoFlag;
    }

    public Object getVahan4StartDate() {
        return vahan4StartDate;
    }

    public void setVahan4StartDate(Object vahan4StartDate) {
        this.vahan4StartDate = vahan4StartDate;
    }

    public Object getMaxLimit() {
        return maxLimit;
    }

    public void setMaxLimit(Object maxLimit) {
        this.maxLimit = maxLimit;
    }

}
