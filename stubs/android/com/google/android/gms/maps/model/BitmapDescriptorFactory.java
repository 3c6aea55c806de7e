// Stand-in for Google Maps' BitmapDescriptorFactory: marker looks by hue.
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {

    public static final float HUE_ROSE = 330.0f;

    /** A text map draws no marker, so every hue gives the same look. */
    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor();
    }
}
