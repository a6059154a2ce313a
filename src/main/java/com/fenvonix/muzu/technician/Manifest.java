/*
 * Holds the custom permission name string used for JPush messages.
 */
package com.fenvonix.muzu.technician;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.fenvonix.muzu.technician.permission.JPUSH_MESSAGE";
    }
}
