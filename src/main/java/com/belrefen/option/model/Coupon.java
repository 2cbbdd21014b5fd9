/*
 * Holds one coupon as plain data. CouponListRequest fills it field by field through the setters
 * while it parses the list, and other code reads the values back through the getters.
 */
package com.belrefen.option.model;

/**
 * 优惠券实体类
 */
public class Coupon {
    private String keycode;//优惠券激活码
    private long startTime;//优惠券使用开始时间
    private long endTime;//优惠券使用结束时间
    private boolean timeValid;//优惠券时间是否有效
    private int offerPrice;//优惠券优惠(减免)价格
    private int needPrice;//可使用优惠券所需金额
    private String projDesc;//优惠券代表的项目名称
    private int useCount;//优惠券的使用次数，0为未使用，大于0为已使用
    private String yhMode;//优惠券模式

    public long getStartTime() {
        return startTime;
    }

    /**
     * Keeps only whether the server's integer flag equals 1. Any other value, such as 0 or 2, or a
     * missing key that was read as 0, stores false.
     */
    public void setTimeValid(int timeValid) {
        this.timeValid = timeValid == 1;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setKeycode(String keycode) {
        this.keycode = keycode;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setUseCount(int useCount) {
        this.useCount = useCount;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setProjDesc(String projDesc) {
        this.projDesc = projDesc;
    }

    public void setNeedPrice(int needPrice) {
        this.needPrice = needPrice;
    }

    public void setYhMode(String yhMode) {
        this.yhMode = yhMode;
    }

    /**
     * Returns the flag given to setTimeValid. It does not compare startTime or endTime with the
     * current time.
     */
    public boolean isTimeValid() {
        return timeValid;
    }

    public int getNeedPrice() {
        return needPrice;
    }

    public void setOfferPrice(int offerPrice) {
        this.offerPrice = offerPrice;
    }

    public int getOfferPrice() {
        return offerPrice;
    }

    public String getYhMode() {
        return yhMode;
    }
}
