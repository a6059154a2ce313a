package com.fenvonix.muzu.technician;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
