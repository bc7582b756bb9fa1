/*
 * Holds one reward's details as a plain mutable bean with no validation: SKU identity and name,
 * the owning application and package, a status code, start and expiry times, an os value, and
 * sender and recipient email ids. Nothing here relates the fields to each other, so callers decide
 * what a status value or the time units mean.
 */
package com.dorvinex.gift.pojo;

public class Reward {
    String skuId;
    String skuName;
    String applicationName;
    /**
     * The status is a raw number; no meanings are defined for its values in this class.
     */
    int skuStatus;
    /**
     * Start and expiry are stored as long values, with no check that expiry comes after start.
     */
    long skuStartDate;
    long skuExpiryDate;
    long os;
    String pkgName;
    String fromEmailId;
    String toEmailId;

    public String getApplicationName() {
        return applicationName;
    }

    public String getFromEmailId() {
        return fromEmailId;
    }

    public long getOs() {
        return os;
    }

    public String getPkgName() {
        return pkgName;
    }

    public long getSkuExpiryDate() {
        return skuExpiryDate;
    }

    public String getSkuId() {
        return skuId;
    }

    public String getSkuName() {
        return skuName;
    }

    public long getSkuStartDate() {
        return skuStartDate;
    }

    public int getSkuStatus() {
        return skuStatus;
    }

    public String getToEmailId() {
        return toEmailId;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public void setFromEmailId(String fromEmailId) {
        this.fromEmailId = fromEmailId;
    }

    public void setOs(long os) {
        this.os = os;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setSkuExpiryDate(long skuExpiryDate) {
        this.skuExpiryDate = skuExpiryDate;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public void setSkuName(String skuName) {
        this.skuName = skuName;
    }

    public void setSkuStartDate(long skuStartDate) {
        this.skuStartDate = skuStartDate;
    }

    public void setSkuStatus(int skuStatus) {
        this.skuStatus = skuStatus;
    }

    public void setToEmailId(String toEmailId) {
        this.toEmailId = toEmailId;
    }

    @Override
    public String toString() {
        // Includes every field, the email ids too, so logging this string records them.
        return "Reward{" +
                "skuId='" + skuId + '\'' +
                ", skuName='" + skuName + '\'' +
                ", applicationName='" + applicationName + '\'' +
                ", skuStatus=" + skuStatus +
                ", skuStartDate=" + skuStartDate +
                ", skuExpiryDate=" + skuExpiryDate +
                ", os=" + os +
                ", pkgName='" + pkgName + '\'' +
                ", fromEmailId='" + fromEmailId + '\'' +
                ", toEmailId='" + toEmailId + '\'' +
                '}';
    }
}
