/*
 * Holds old and new edition numbers with a URL.
 */
package com.fenvonix.muzu.technician.domain;

public class Update {
    public Integer oldEdition;
    
    public Integer newEdition;
    
    public String url;
}
