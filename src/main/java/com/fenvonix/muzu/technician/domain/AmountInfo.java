/*
 * Plain public-field holder for an amount record with money, number, date and type.
 */
package com.fenvonix.muzu.technician.domain;

public class AmountInfo {
     public String id;
     public String money;
     public String rm_num;
     public String rm_date;
     public Integer type;

}
