// Stand-in for Google Maps' MapView (Google Maps is a renderer that can't be had here): draws the markers on a plain ground and takes taps.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * Positions are projected Web-Mercator style (a world 256 dp wide at zoom 0, doubling per zoom
 * level) around the camera target. Marker images hang above their point, centred; a tap on one is
 * a marker click, a tap elsewhere a map click.
 */
public class MapView extends FrameLayout {
    private static final String KEY_LATITUDE = "MapView.latitude";
    private static final String KEY_LONGITUDE = "MapView.longitude";
    private static final String KEY_ZOOM = "MapView.zoom";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private GoogleMap map;
    private CameraPosition savedCamera;
    private boolean destroyed;
    private float downX;
    private float downY;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_ZOOM)) {
            savedCamera = CameraPosition.fromLatLngZoom(new LatLng(savedInstanceState.getDouble(KEY_LATITUDE),
                    savedInstanceState.getDouble(KEY_LONGITUDE)), savedInstanceState.getFloat(KEY_ZOOM));
        }
    }

    /**
     * onStart to onLowMemory do nothing here, unlike Google Maps' MapView, which must be sent each
     * of them to run and free its renderer.
     */
    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        if (map != null) {
            map.release();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if (map != null) {
            CameraPosition camera = map.getCameraPosition();
            outState.putDouble(KEY_LATITUDE, camera.target.latitude);
            outState.putDouble(KEY_LONGITUDE, camera.target.longitude);
            outState.putFloat(KEY_ZOOM, camera.zoom);
        }
    }

    /** Hands the map to the callback on the main thread, unless the view is destroyed first. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        // Works from any thread here; Google Maps requires getMapAsync to be called on the main
        // thread.
        handler.post(() -> {
            if (!destroyed) {
                callback.onMapReady(getMap());
            }
        });
    }

    private GoogleMap getMap() {
        if (map == null) {
            map = new GoogleMap(this);
            if (savedCamera != null) {
                map.setCamera(savedCamera);
            }
        }
        return map;
    }

    private double worldSize() {
        return 256 * getResources().getDisplayMetrics().density * Math.pow(2, map.getCameraPosition().zoom);
    }

    /** The point in world pixels at the current zoom. */
    private PointF toWorld(LatLng position) {
        double world = worldSize();
        double sin = Math.sin(Math.toRadians(position.latitude));
        sin = Math.max(-0.9999, Math.min(0.9999, sin));
        double x = (position.longitude + 180) / 360 * world;
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
        return new PointF((float) x, (float) y);
    }

    private PointF toScreen(LatLng position) {
        PointF point = toWorld(position);
        PointF center = toWorld(map.getCameraPosition().target);
        return new PointF(point.x - center.x + getWidth() / 2f, point.y - center.y + getHeight() / 2f);
    }

    private LatLng fromScreen(float x, float y) {
        double world = worldSize();
        PointF center = toWorld(map.getCameraPosition().target);
        double worldX = x - getWidth() / 2f + center.x;
        double worldY = y - getHeight() / 2f + center.y;
        double longitude = worldX / world * 360 - 180;
        double latitude = 90 - 360 * Math.atan(Math.exp((worldY / world - 0.5) * 2 * Math.PI)) / Math.PI;
        return new LatLng(latitude, longitude);
    }

    private float pinRadius() {
        return 8 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (map == null) {
            return;
        }
        for (Marker marker : map.getMarkers()) {
            PointF point = toScreen(marker.getPosition());
            Bitmap icon = marker.getIcon() != null ? marker.getIcon().getBitmap() : null;
            if (icon != null) {
                canvas.drawBitmap(icon, point.x - icon.getWidth() / 2f, point.y - icon.getHeight(), paint);
            } else {
                paint.setColor(Color.rgb(0xEA, 0x43, 0x35));
                canvas.drawCircle(point.x, point.y - pinRadius(), pinRadius(), paint);
            }
        }
    }

    /** The topmost marker whose image covers the point, or null. */
    private Marker markerAt(float x, float y) {
        List<Marker> markers = new ArrayList<>(map.getMarkers());
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            PointF point = toScreen(marker.getPosition());
            Bitmap icon = marker.getIcon() != null ? marker.getIcon().getBitmap() : null;
            float halfWidth = icon != null ? icon.getWidth() / 2f : pinRadius();
            float height = icon != null ? icon.getHeight() : 2 * pinRadius();
            if (x >= point.x - halfWidth && x <= point.x + halfWidth && y >= point.y - height && y <= point.y) {
                return marker;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (map == null || destroyed) {
            return super.onTouchEvent(event);
        }
        // Only taps are handled; drags and pinches never move the camera, unlike Google Maps'
        // gestures.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
                    Marker marker = markerAt(event.getX(), event.getY());
                    if (marker != null) {
                        map.clickMarker(marker);
                    } else {
                        map.clickMap(fromScreen(event.getX(), event.getY()));
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
