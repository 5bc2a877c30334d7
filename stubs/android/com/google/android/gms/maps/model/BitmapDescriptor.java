// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Maps, Play services):
// the image of a marker, a drawable resource or a bitmap.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * The image of a marker. Made by BitmapDescriptorFactory.
 */
public final class BitmapDescriptor {

    private final int mResourceId;
    private final Bitmap mBitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        mResourceId = resourceId;
        mBitmap = bitmap;
    }

    /**
     * The drawable resource, or 0 for a bitmap.
     */
    public int getResourceId() {
        return mResourceId;
    }

    /**
     * The bitmap, or null for a drawable resource.
     */
    public Bitmap getBitmap() {
        return mBitmap;
    }
}
