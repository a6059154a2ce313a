// Stand-in for the Baidu map SDK (a renderer that can't be had here): see README, "Stand-ins".
// A plain view: no tiles, only a dot and the coordinates of the centre it keeps.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class MapView extends View {
    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(232, 240, 224));
        paint.setTextSize(36);
    }

    public BaiduMap getMap() {
        return map;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        LatLng center = map.getCenter();
        if (center != null) {
            paint.setColor(Color.rgb(52, 120, 246));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, 20, paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawText(center.latitude + ", " + center.longitude, 24, getHeight() / 2f + 72, paint);
        }
    }
}
