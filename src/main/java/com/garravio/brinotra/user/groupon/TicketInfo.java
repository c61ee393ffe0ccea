/*
 * Wraps one coupon entry from an order's JSON in fixed fields: the constructor copies each key
 * once, and the getters only return those copies. A missing key gives 0 or an empty string through
 * optInt and optString, not an exception.
 */
package com.garravio.brinotra.user.groupon;

import org.json.JSONObject;

/**
 * 订单中的一张团购券（订单 "cl" 数组中的一项），字段与团购券接口一致：
 * cid 券id，s 券状态（1 未使用），pt 退款状态（0 正常，1 正在退款，2 退款成功，3 退款失败），
 * et 有效期，v 券码。
 */
public class TicketInfo {
    private int cid;        //券id
    private int status;     //券状态
    private int payStatus;  //退款状态
    private String passTime;//有效期
    private String vcode;   //券码

    public TicketInfo(JSONObject jobj) {
        this.cid = jobj.optInt("cid");
        this.status = jobj.optInt("s");
        this.payStatus = jobj.optInt("pt");
        this.passTime = jobj.optString("et");
        this.vcode = jobj.optString("v");
    }

    public int getCid() {
        return cid;
    }

    public int getStatus() {
        return status;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public String getPassTime() {
        return passTime;
    }

    public String getVcode() {
        return vcode;
    }
}
