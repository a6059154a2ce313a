/*
 * Driver profile read by MenuFragment to show name, sex, rating, comment and service counts,
 * deposit and portrait path.
 */
package com.fenvonix.muzu.technician.domain;

public class UserInfo {

    public String driverid;
    
    public String drivername;
    
    public String drivertel;
    
    public String jobnumber;
    
    public String times;
    
    public double score;
    
    public String commentCount;
    
    public Double deposit;
    
    public int driversex;
    
    public String portraiturl;
    
    
}
