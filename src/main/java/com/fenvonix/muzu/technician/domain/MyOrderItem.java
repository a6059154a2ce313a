/*
 * Serializable order record with public fields for cost, status, payment, remainder, driver and
 * rating. The fixed serialVersionUID of 1 keeps serialized forms compatible across builds.
 */
package com.fenvonix.muzu.technician.domain;

import java.io.Serializable;

public class MyOrderItem implements Serializable{

    private static final long serialVersionUID = 1L;
    
    public String orderid;
    public String pepoleNum;
    public String ordercost;
    public String jobnumber;
    public int status;
    public String firsttime;
    public String coupon;
    public String payway;
    public String remainder;
    public String id;
    public String readymoney;
    public String commentid;
    public String drivername;
    public String drivertel;
    public int rate;
    
    
}
