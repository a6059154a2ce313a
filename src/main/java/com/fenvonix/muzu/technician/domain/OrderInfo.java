/*
 * Public-field order record with an empty constructor, so each field stays null until it is set.
 * toString lists the fields in its own order and leaves out agentername and ordercost.
 */
package com.fenvonix.muzu.technician.domain;

public class OrderInfo {
    public String id;

    public String orderno;

    public String agenterid;

    public String agentername;

    public String starttime;

    public String drivertel;

    public String customerMobile;

    public String drivercount;

    public String ordercost;

    public String origin;

    public OrderInfo() {

    }

    @Override
    public String toString() {
        return "OrderInfo [id=" + id + ", agenterid=" + agenterid + ", starttime=" + starttime
                + ", drivertel=" + drivertel + ", customerMobile=" + customerMobile
                + ", drivercount=" + drivercount + ", origin=" + origin + ", orderno=" + orderno
                + "]";
    }

}
