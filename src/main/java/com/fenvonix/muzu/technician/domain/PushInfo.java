/*
 * Push payload holding order ID, message type, passenger code, head count and coordinates. Its
 * numeric fields are boxed types, so they can be null, and toString prints every field.
 */
package com.fenvonix.muzu.technician.domain;

public class PushInfo {
    
    /** 订单Id */
    public String orderid;
    
    /** 消息类型 */
    public String type;
    
    /** 乘客的标识码 */
    public String useMeid;
    
    /** 订单中的人数 */
    public Integer pepolenum;
    
    /** 消息发生位置的经度 */
    public Double longitude;
    
    /** 消息发生位置的纬度 */
    public Double latitude;
    
    public PushInfo() {
    }

    @Override
    public String toString() {
        return "PushInfo [orderid=" + orderid + ", type=" + type + ", useMeid=" + useMeid + ", pepolenum=" + pepolenum + ", longitude=" + longitude + ", latitude=" + latitude + "]";
    }

    
}
