// Stand-in for the Baidu map SDK (a renderer that can't be had here): see README, "Stand-ins".
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
