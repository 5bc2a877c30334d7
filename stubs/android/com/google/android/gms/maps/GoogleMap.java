// Stand-in for com.google.android.gms.maps.GoogleMap (Google Maps, Play services). No map tiles
// can be had here: the map keeps the markers it is given and lists them, one row per marker, in
// the plain view of its SupportMapFragment; tapping a row is a tap on the marker's info window.
package com.google.android.gms.maps;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map shown by a SupportMapFragment.
 */
public class GoogleMap {

    private final LinearLayout mView;
    private final List<Marker> mMarkers = new ArrayList<>();
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    /**
     * The last camera move and the my-location setting, kept as the state of the map.
     */
    private CameraUpdate mCamera;
    private boolean mMyLocationEnabled;

    GoogleMap(LinearLayout view) {
        mView = view;
    }

    /**
     * Adds a marker and its row.
     */
    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(options);
        mMarkers.add(marker);

        TextView row = new TextView(mView.getContext());
        row.setText(marker.getTitle() != null ? marker.getTitle() : marker.getPosition().toString());
        BitmapDescriptor icon = options.getIcon();
        if (icon != null) {
            if (icon.getBitmap() != null) {
                BitmapDrawable drawable = new BitmapDrawable(mView.getResources(), icon.getBitmap());
                row.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            } else {
                row.setCompoundDrawablesWithIntrinsicBounds(icon.getResourceId(), 0, 0, 0);
            }
        }
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnInfoWindowClickListener != null) {
                    mOnInfoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        mView.addView(row);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        mCamera = update;
    }

    public void animateCamera(CameraUpdate update) {
        mCamera = update;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    /**
     * Space in pixels kept free at the edges of the map.
     */
    public void setPadding(int left, int top, int right, int bottom) {
        mView.setPadding(left, top, right, bottom);
    }

    /**
     * Told when the info window of a marker is tapped.
     */
    public interface OnInfoWindowClickListener {

        void onInfoWindowClick(Marker marker);
    }
}
