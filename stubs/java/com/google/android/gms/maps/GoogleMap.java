// Stand-in for com.google.android.gms.maps.GoogleMap of the Google Maps SDK (not served by any
// registry). Written from this project's calls only; it is not the library's code.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A map drawn as plain views: a background coloured by map type, the markers as a vertical list of
 * their titles (a click on one shows its info window), and the shown info window over them (a click
 * on it reaches the OnInfoWindowClickListener).
 */
public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final Context context;
    private final FrameLayout mapView;
    private final LinearLayout markerList;
    private final FrameLayout infoWindowFrame;
    private final List<Marker> markers = new ArrayList<>();
    private final List<TextView> markerViews = new ArrayList<>();
    private int mapType = MAP_TYPE_NORMAL;
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2.0f, 0.0f, 0.0f);
    private float minZoom = 2.0f;
    private float maxZoom = 21.0f;
    private boolean myLocationEnabled;
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private Marker infoWindowMarker;
    /** True while the adapter builds a window, so an adapter that re-shows it does not recurse. */
    private boolean buildingInfoWindow;
    private int nextMarkerId;

    GoogleMap(Context context) {
        this.context = context;
        mapView = new FrameLayout(context);
        mapView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoWindowMarker != null) {
                    hideInfoWindow(infoWindowMarker);
                }
            }
        });
        markerList = new LinearLayout(context);
        markerList.setOrientation(LinearLayout.VERTICAL);
        mapView.addView(markerList, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Touches on the window go to the frame, not to the views inside it, as on a real map.
        infoWindowFrame = new FrameLayout(context) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                return true;
            }
        };
        infoWindowFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoWindowMarker != null && onInfoWindowClickListener != null) {
                    onInfoWindowClickListener.onInfoWindowClick(infoWindowMarker);
                }
            }
        });
        infoWindowFrame.setVisibility(View.GONE);
        mapView.addView(infoWindowFrame, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        applyMapType();
    }

    View getView() {
        return mapView;
    }

    /**
     * Called once on the main thread, after the current work.
     */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapLoaded();
            }
        });
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
        applyMapType();
    }

    public int getMapType() {
        return mapType;
    }

    public void setMinZoomPreference(float minZoom) {
        this.minZoom = minZoom;
    }

    public void setMaxZoomPreference(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Only stored here; the real map needs a location permission for this call and throws
        // SecurityException without one, while this stub checks nothing and draws no location dot.
        this.myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition p = update.apply(cameraPosition);
        float zoom = Math.max(minZoom, Math.min(maxZoom, p.zoom));
        cameraPosition = new CameraPosition(p.target, zoom, p.tilt, p.bearing);
    }

    /**
     * Moves at once; there is nothing to animate.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        this.onInfoWindowClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(this, "m" + nextMarkerId++, options);
        TextView view = new TextView(context);
        view.setText(options.getTitle());
        view.setTextSize(12.0f);
        int pad = Math.round(4 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad / 2, pad, pad / 2);
        view.setCompoundDrawablePadding(pad);
        if (options.getIcon() != null && options.getIcon().getResourceId() != 0) {
            Drawable icon = ContextCompat.getDrawable(context, options.getIcon().getResourceId());
            if (icon != null) {
                icon.setBounds(0, 0, pad * 5, pad * 5);
                view.setCompoundDrawables(icon, null, null, null);
            }
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                marker.showInfoWindow();
            }
        });
        markers.add(marker);
        markerViews.add(view);
        // Markers are listed in the order they are added, and their positions play no part in the
        // layout, unlike the real map, which draws each marker at its position.
        markerList.addView(view);
        applyMapType();
        return marker;
    }

    /**
     * Removes every marker and the info window.
     */
    public void clear() {
        if (infoWindowMarker != null) {
            hideInfoWindow(infoWindowMarker);
        }
        markers.clear();
        markerViews.clear();
        markerList.removeAllViews();
    }

    /**
     * Used by Marker: shows the adapter's window (getInfoWindow, else getInfoContents, else the
     * title and snippet) for the marker.
     */
    public void showInfoWindow(Marker marker) {
        if (buildingInfoWindow || !markers.contains(marker)) {
            return;
        }
        View window = null;
        buildingInfoWindow = true;
        try {
            if (infoWindowAdapter != null) {
                window = infoWindowAdapter.getInfoWindow(marker);
                if (window == null) {
                    // Here the contents view becomes the whole window, whereas the real map wraps
                    // what getInfoContents returns in its default window frame.
                    window = infoWindowAdapter.getInfoContents(marker);
                }
            }
        } finally {
            buildingInfoWindow = false;
        }
        if (window == null) {
            TextView text = new TextView(context);
            text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
            text.setBackgroundColor(Color.WHITE);
            window = text;
        }
        infoWindowMarker = marker;
        if (infoWindowFrame.getChildCount() != 1 || infoWindowFrame.getChildAt(0) != window) {
            infoWindowFrame.removeAllViews();
            if (window.getParent() instanceof ViewGroup) {
                ((ViewGroup) window.getParent()).removeView(window);
            }
            infoWindowFrame.addView(window);
        }
        infoWindowFrame.setVisibility(View.VISIBLE);
    }

    /**
     * Used by Marker.
     */
    public void hideInfoWindow(Marker marker) {
        if (infoWindowMarker != marker) {
            return;
        }
        infoWindowMarker = null;
        infoWindowFrame.removeAllViews();
        infoWindowFrame.setVisibility(View.GONE);
    }

    /**
     * Used by Marker.
     */
    public boolean isInfoWindowShown(Marker marker) {
        return infoWindowMarker == marker;
    }

    private void applyMapType() {
        // Only satellite changes the look: every other type value gets the light background, while
        // the real map draws types such as terrain or hybrid differently.
        boolean satellite = mapType == MAP_TYPE_SATELLITE;
        mapView.setBackgroundColor(satellite ? Color.rgb(0x3b, 0x4a, 0x36) : Color.rgb(0xe8, 0xe4, 0xd8));
        for (TextView view : markerViews) {
            view.setTextColor(satellite ? Color.WHITE : Color.BLACK);
        }
    }
}
