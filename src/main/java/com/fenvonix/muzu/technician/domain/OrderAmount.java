/*
 * Holds a single order number string.
 */
package com.fenvonix.muzu.technician.domain;

public class OrderAmount {
    public String orderNum;
}
