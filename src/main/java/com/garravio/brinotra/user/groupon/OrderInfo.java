/*
 * Holds one group-buy order parsed from a server JSON object with short keys, and lets it travel
 * between Android components as a Parcelable. The JSON constructor fills every field except sid,
 * and builds the ticket list from the "cl" array; the setters then let screens change single
 * values. writeToParcel and the private Parcel constructor are a pair that must write and read the
 * same fields in the same order. Only the thirteen fields they list survive a parcel round trip.
 */
package com.garravio.brinotra.user.groupon;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfo implements Parcelable
{
    private int oid;    //订单id
    private int gid;    //套餐id
    private String imgUrl;
    private String grouponName;
    private int quantity;   //数量
    private double totalPrice;//总价格
    private double originalPrice;//原价
    private int payStatus; //支付状态
    private int isPaying;
    private String endTime;
    private int payWay;
    private int sid;
    private String phone;
    private String createTime;
    private String singlePrice;//单价
    private String no;//订单号
    private String buyerName;
    private int canRefund; //是否可以退款
    /**
     * Stays null unless the "cl" array is present and has at least one entry, so callers of
     * getmTicketInfo must handle null.
     */
    private ArrayList<TicketInfo> mTicketInfoList;

    /**
     * Raw strings from keys "b" and "tb", kept unparsed; a missing key gives an empty string
     * through optString.
     */
    private String point;
    private String totalPoint;
    /**
     * Set from the "bp" key in the JSON constructor; true only when that value is exactly 1.
     */
    private boolean isSupportPointPay = false;

    public boolean getIsSupportPointPay() {
        return isSupportPointPay;
    }

    public String getPoint(){
        return point;
    }
    public String getTotalPoint(){
        return totalPoint;
    }

    /**
     * Each field is read with an org.json opt getter, so a missing or mistyped key never throws:
     * ints fall back to 0, strings to an empty string and the two doubles to NaN. sid is not read
     * here and stays 0 until setSid is called.
     */
    public OrderInfo(JSONObject jobj)
    {
        this.gid = jobj.optInt("gid");
        this.imgUrl = jobj.optString("photo");
        this.grouponName = jobj.optString("gn");
        this.singlePrice = jobj.optString("up");
        this.oid = jobj.optInt("oid");
        this.no = jobj.optString("no");
        this.createTime = jobj.optString("ct");
        this.quantity = jobj.optInt("c");
        this.totalPrice = jobj.optDouble("p");
        this.buyerName = jobj.optString("un");
        this.phone = jobj.optString("mb");
        this.payStatus = jobj.optInt("ot");
        this.canRefund = jobj.optInt("cf");
        this.endTime = jobj.optString("ept");
        this.isPaying = jobj.optInt("pay");
        this.payWay = jobj.optInt("pt");
        this.originalPrice = jobj.optDouble("op");
        this.isSupportPointPay = jobj.optInt("bp") == 1? true: false;
        this.point = jobj.optString("b");
        this.totalPoint = jobj.optString("tb");

        try
        {
            // getJSONArray throws JSONException when "cl" is absent or not an array, and the catch
            // then leaves mTicketInfoList null. An empty array also leaves it null, because the
            // list is only created when there is at least one ticket.
            JSONArray ticketArray = jobj.getJSONArray("cl");
            if(ticketArray != null && ticketArray.length() > 0)
            {
                mTicketInfoList = new ArrayList<TicketInfo>();
                for(int i = 0;i < ticketArray.length();i++)
                {
                    // If an element is not an object, the exception ends the loop and the tickets
                    // already added stay in the list.
                    mTicketInfoList.add(new TicketInfo(ticketArray.getJSONObject(i)));
                }
            }
        }catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public int getOid() {
        return oid;
    }

    public void setOid(int oid) {
        this.oid = oid;
    }

    public int getGid() {
        return gid;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getGrouponName() {
        return grouponName;
    }

    public void setGrouponName(String grouponName) {
        this.grouponName = grouponName;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public double getOriginalPrice() {
        return originalPrice;
    }

    /**
     * The float argument is widened into the double field, so a value set here carries only float
     * precision, while values parsed from JSON keep full double precision.
     */
    public void setTotalPrice(float totalPrice) {
        this.totalPrice = totalPrice;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    /**
     * Returns the same value as getIsPaying: the raw int from the "pay" key, not a boolean.
     */
    public int isPaying() {
        return isPaying;
    }

    public void setIsPaying(int isPaying)
    {
        this.isPaying = isPaying;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getPayWay() {
        return payWay;
    }

    public void setPayWay(int payWay) {
        this.payWay = payWay;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getSinglePrice() {
        return singlePrice;
    }

    public void setSinglePrice(String singlePrice) {
        this.singlePrice = singlePrice;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getBuyerName()
    {
        return buyerName;
    }

    public void setBuyerName(String buyerName)
    {
        this.buyerName = buyerName;
    }

    public int getCanRefund()
    {
        return canRefund;
    }

    public void setCanRefund(int canRefund) {
        this.canRefund = canRefund;
    }

    public ArrayList<TicketInfo> getmTicketInfo()
    {
        return mTicketInfoList;
    }

    public void setmTicketInfo(ArrayList<TicketInfo> mTicketInfo)
    {
        this.mTicketInfoList = mTicketInfo;
    }

    public int getIsPaying() {
        return isPaying;
    }

    @Override
    public String toString() {
        return "oid: "+ oid+", " + "gid: "+ gid+", "+ "imgUrl: "+ imgUrl+", " + "grouponName: "+ grouponName+", "+ "quantity: "+ quantity+ ", " + "totalPrice: "+ totalPrice+", "+
                "payStatus: "+ payStatus+", " + "isPaying: "+ isPaying+ ", " +"endTime: "+ endTime+", "+ "payWay: "+ payWay+", " + "sid: "+ sid+", "+ "phone: "+ phone+", " +"CreateTime: "+ createTime ;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later value. Fields not in this list, such as originalPrice, canRefund,
     * the point fields and the ticket list, come back at their Java defaults.
     */
    private OrderInfo(Parcel in)
    {
        oid = in.readInt();
        gid = in.readInt();
        imgUrl = in.readString();
        grouponName = in.readString();
        quantity = in.readInt();
        totalPrice = in.readDouble();
        payStatus = in.readInt();
        isPaying = in.readInt();
        endTime = in.readString();
        payWay = in.readInt();
        sid = in.readInt();
        phone = in.readString();
        createTime = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(oid);
        dest.writeInt(gid);
        dest.writeString(imgUrl);
        dest.writeString(grouponName);
        dest.writeInt(quantity);
        dest.writeDouble(totalPrice);
        dest.writeInt(payStatus);
        dest.writeInt(isPaying);
        dest.writeString(endTime);
        dest.writeInt(payWay);
        dest.writeInt(sid);
        dest.writeString(phone);
        dest.writeString(createTime);


    }

    /**
     * Android uses this creator to rebuild orders from a Parcel, either one at a time or as a
     * typed array.
     */
    public static final Parcelable.Creator<OrderInfo> CREATOR = new Parcelable.Creator<OrderInfo>() {
        @Override
        public OrderInfo createFromParcel(Parcel source) {
            return new OrderInfo(source);
        }

        @Override
        public OrderInfo[] newArray(int size) {
            return new OrderInfo[size];
        }
    };

}
