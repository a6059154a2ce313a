/*
 * Centres a Baidu map on the last location held by the application object. If none has been
 * obtained yet, it shows a toast and leaves the map at its default view.
 */
package com.fenvonix.muzu.technician.ui;

import android.os.Bundle;
import android.view.View;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.fenvonix.muzu.technician.R;
import com.fenvonix.muzu.technician.application.MuzuApp;

/**
 * 我的位置
 *
 */
public class MapActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        setNaviTitle("我的位置");
        setLeftNaviImageView(View.VISIBLE, 0, null);
        BDLocation location = MuzuApp.getInstance().getLocation();
        // Returning early keeps the screen open with the map unmoved.
        if (location == null) {
            showToast("暂未获取到当前位置");
            return;
        }
        MapView mapView = (MapView) findViewById(R.id.map_mapview);
        // Only the centre is changed; the zoom level is left as it was.
        mapView.getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(
                new LatLng(location.getLatitude(), location.getLongitude())));
    }
}
