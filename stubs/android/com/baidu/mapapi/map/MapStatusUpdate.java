// Stand-in for the Baidu map SDK (a renderer that can't be had here): see README, "Stand-ins".
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
    final LatLng target;

    MapStatusUpdate(LatLng target) {
        this.target = target;
    }
}
