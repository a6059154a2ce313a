// Stand-in for the Baidu map SDK (a renderer that can't be had here): see README, "Stand-ins".
// It keeps the centre it is given and has its view drawn again.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {
    private final MapView view;
    private LatLng center;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setMapStatus(MapStatusUpdate update) {
        center = update.target;
        view.invalidate();
    }

    public LatLng getCenter() {
        return center;
    }
}
