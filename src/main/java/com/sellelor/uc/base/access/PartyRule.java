package com.sellelor.uc.base.access;

/**
 * 接入规则(PartyRule表的一行): 平台, 是否启用400用户限制, 是否CallerPay用户
 */
public class PartyRule {
    private int id;
    private String platform; // 平台
    private boolean limit400; // 是否启用400用户限制
    private boolean callerPay; // 是否CallerPay用户

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public boolean isLimit400() {
        return limit400;
    }

    public void setLimit400(boolean limit400) {
        this.limit400 = limit400;
    }

    public boolean isCallerPay() {
        return callerPay;
    }

    public void setCallerPay(boolean callerPay) {
        this.callerPay = callerPay;
    }
}
