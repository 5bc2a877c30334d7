// Stand-in for com.google.android.gms.maps.model.Marker (Google Maps, Play services): a marker
// that GoogleMap.addMarker put on the map.
package com.google.android.gms.maps.model;

/**
 * A marker on the map, with an object of the caller attached as its tag.
 */
public final class Marker {

    private final LatLng mPosition;
    private final String mTitle;
    private Object mTag;

    public Marker(MarkerOptions options) {
        mPosition = options.getPosition();
        mTitle = options.getTitle();
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    public Object getTag() {
        return mTag;
    }
}
